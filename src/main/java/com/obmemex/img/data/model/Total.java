package com.obmemex.img.data.model;

/**
 * All-time API totals (GET stats/total).
 */
public class Total {
    public long photos;
    public long downloads;
    public long views;
    public long likes;
}
