/*
 * Gson target for a photo's three counters.
 */
package com.obmemex.img.data.model;

public class PhotoStats {
    public int likes;
    public int views;
    public int downloads;
}
