/*
 * Maps the signed-in user's JSON through Gson; its ProfileImage is Serializable because
 * serializable photos and collections embed it.
 */
package com.obmemex.img.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signed-in user (GET/PUT me).
 */
public class Me {
    /**
     * The JSON key id lands here as a String under the name uid.
     */
    @SerializedName("id")
    public String uid;
    public String username;
    public String name;
    public String first_name;
    public String last_name;
    public String email;
    public String portfolio_url;
    public String instagram_username;
    public String location;
    public String bio;
    public ProfileImage profile_image;

    public static class ProfileImage implements Serializable {
        public String small;
        public String large;
    }
}
