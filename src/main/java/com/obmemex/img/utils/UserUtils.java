package com.obmemex.img.utils;

import com.b.a.g;
import com.obmemex.img.data.model.AccessToken;
import com.obmemex.img.data.model.Me;

public class UserUtils
{
    /**
     * @return if user is authorized
     */
    public static boolean isAuthorized()
    {
        // These key strings must match those in logout, or logout would leave stale entries.
        return g.b("IS_AUTHORIZED", false);
    }

    /**
     * @return is self profile
     */
    public static boolean isSelf()
    {
        return g.b("IS_SELF", false);
    }

    /**
     * @return access token
     */
    public static AccessToken getAccessToken()
    {
        return g.b("ACCESS_TOKEN", null);
    }

    /**
     * @return user profile
     */
    public static Me getMeProfile()
    {
        return g.b("ME_PROFILE", null);
    }

    /**
     * logout
     */
    public static void logout()
    {
        // The two flags are reset to false, the same defaults the getters above pass.
        g.a("ME_PROFILE");
        g.a("ACCESS_TOKEN");
        g.a("IS_AUTHORIZED", false);
        g.a("IS_SELF", false);
    }
}
