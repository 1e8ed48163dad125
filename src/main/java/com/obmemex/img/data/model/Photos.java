package com.obmemex.img.data.model;

import java.io.Serializable;

/**
 * A photo in a list; sent to the photo page in a Request.
 */
public class Photos implements Serializable {
    public String id;
    public String created_at;
    public int width;
    public int height;
    public String color;
    public Urls urls;
    public User user;

    public static class Urls implements Serializable {
        public String regular;
        public String thumb;
    }

    public static class User implements Serializable {
        public String username;
        public String name;
        public Me.ProfileImage profile_image;
    }
}
