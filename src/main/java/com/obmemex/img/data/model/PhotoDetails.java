/*
 * Gson target for one photo's full answer: size, color, counts, the user's like flag, place,
 * camera data and a links object.
 */
package com.obmemex.img.data.model;

public class PhotoDetails {
    public String created_at;
    public int width;
    public int height;
    public String color;
    public int likes;
    public int downloads;
    public boolean liked_by_user;
    public Location location;
    /**
     * Reuses User.Links, so only the html link is read.
     */
    public User.Links links;
    public Exif exif;

    public static class Location {
        public String city;
        public String country;
    }

    public static class Exif {
        public String make;
        public String model;
        public String exposure_time;
        public String aperture;
        public String focal_length;
        public int iso;
    }
}
