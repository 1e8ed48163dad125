/*
 * Gson fills the single field from the answer's url key.
 */
package com.obmemex.img.data.model;

public class Download {
    public String url;
}
