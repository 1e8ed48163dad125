package com.obmemex.img.data.model;

/**
 * API totals of the last 30 days (GET stats/month).
 */
public class Month {
    public long new_photos;
    public long downloads;
    public long views;
    public long likes;
}
