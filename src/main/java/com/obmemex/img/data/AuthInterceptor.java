/*
 * Signs every OkHttp request that passes through it with an Authorization header, using the user's
 * Bearer token when UserUtils reports a login and the app's Client-ID otherwise.
 */
package com.obmemex.img.data;

import android.support.annotation.NonNull;

import com.obmemex.img.utils.UserUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {

        // Checked on each request, so a login or logout takes effect on the very next call.
        boolean isAuthorized = UserUtils.isAuthorized();

        Request request = isAuthorized ?
                /* if so, send a request with access token */
                chain.request().newBuilder()
                        .header("Authorization", "Bearer " + UserUtils.getAccessToken().access_token)
                        .build()
                :
                chain.request().newBuilder()
                        .header("Authorization", "Client-ID " + PixelsServiceFactory.getUnsplashAppID())
                        .build();

        return chain.proceed(request);
    }
}
