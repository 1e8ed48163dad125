/*
 * Mirrors a collection's JSON for Gson; every nested type is Serializable too, so the whole object
 * can travel in a Request.
 */
package com.obmemex.img.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * A collection in a list; sent to the collection page in a Request.
 */
public class Collection implements Serializable {
    public int id;
    public String title;
    public String description;
    public String published_at;
    public int total_photos;
    public boolean curated;
    public CoverPhoto cover_photo;
    public List<Tags> tags;
    /**
     * Reuses the photo owner type, so only username, name and profile image are kept.
     */
    public Photos.User user;

    public static class CoverPhoto implements Serializable {
        public int width;
        public int height;
        public String color;
        public Photos.Urls urls;
    }

    public static class Tags implements Serializable {
        public String title;
    }
}
