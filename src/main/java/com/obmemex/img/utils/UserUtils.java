/*
 * Reads and clears the signed-in user's state, kept in Hawk storage under fixed keys. Getters fall
 * back to false or null when a key is absent. Logout removes the profile and token, and resets
 * both flags to false rather than deleting them.
 */
package com.obmemex.img.utils;

import com.orhanobut.hawk.Hawk;
import com.obmemex.img.data.model.AccessToken;
import com.obmemex.img.data.model.Me;

public class UserUtils
{
    /**
     * @return if user is authorized
     */
    public static boolean isAuthorized()
    {
        return Hawk.get("IS_AUTHORIZED", false);
    }

    /**
     * @return is self profile
     */
    public static boolean isSelf()
    {
        return Hawk.get("IS_SELF", false);
    }

    /**
     * @return access token
     */
    public static AccessToken getAccessToken()
    {
        return Hawk.get("ACCESS_TOKEN", null);
    }

    /**
     * @return user profile
     */
    public static Me getMeProfile()
    {
        return Hawk.get("ME_PROFILE", null);
    }

    /**
     * logout
     */
    public static void logout()
    {
        Hawk.delete("ME_PROFILE");
        Hawk.delete("ACCESS_TOKEN");
        Hawk.put("IS_AUTHORIZED", false);
        Hawk.put("IS_SELF", false);
    }
}
