/*
 * Gson fills the single field from the token answer's access_token key.
 */
package com.obmemex.img.data.model;

public class AccessToken {
    public String access_token;
}
