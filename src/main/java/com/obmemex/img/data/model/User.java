/*
 * Gson target for a user's profile and totals; links keeps only the html link.
 */
package com.obmemex.img.data.model;

public class User {
    public String username;
    public String name;
    public String first_name;
    public String location;
    public String bio;
    public int total_photos;
    public int total_likes;
    public int total_collections;
    public Me.ProfileImage profile_image;
    public Links links;

    public static class Links {
        public String html;
    }
}
