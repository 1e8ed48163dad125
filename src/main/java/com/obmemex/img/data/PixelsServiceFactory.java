package com.obmemex.img.data;

import android.text.TextUtils;

import com.obmemex.img.BuildConfig;
import com.orhanobut.hawk.Hawk;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service and picks the API key (a stored custom one, else the app's).
 */
public final class PixelsServiceFactory {

    /**
     * When the system property pixels.api is set (e.g. "http://127.0.0.1:8080/"), every request of
     * the client, the absolute OAuth token URL included, goes to that scheme, host and port.
     */
    public static PixelsApis makeBourbonService() {
        OkHttpClient.Builder client = new OkHttpClient.Builder().addInterceptor(new AuthInterceptor());
        String api = System.getProperty("pixels.api");
        if (api != null) {
            final HttpUrl host = HttpUrl.get(api);
            client.addInterceptor(chain -> {
                Request request = chain.request();
                return chain.proceed(request.newBuilder().url(request.url().newBuilder()
                        .scheme(host.scheme()).host(host.host()).port(host.port()).build()).build());
            });
        }
        return new Retrofit.Builder()
                .baseUrl(BuildConfig.HTTP_BASE)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(PixelsApis.class);
    }

    public static String getUnsplashAppID() {
        return hasCustomKey() ? Hawk.get("CUSTOM_UNSPLASH_APP_ID") : BuildConfig.APP_ID;
    }

    public static String getUnsplashSecret() {
        return hasCustomKey() ? Hawk.get("CUSTOM_UNSPLASH_SECRET") : BuildConfig.SECRET_ID;
    }

    /**
     * CustomApiKeyActivity stores or deletes the id and the secret together; only both count.
     */
    private static boolean hasCustomKey() {
        return !TextUtils.isEmpty(Hawk.get("CUSTOM_UNSPLASH_APP_ID", ""))
                && !TextUtils.isEmpty(Hawk.get("CUSTOM_UNSPLASH_SECRET", ""));
    }
}
