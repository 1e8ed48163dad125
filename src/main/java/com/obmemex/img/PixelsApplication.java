/*
 * Application class that, on startup, keeps a reference to itself for global access and sets up
 * app-wide libraries: the crash screen, the locale, analytics with uncaught-exception reporting,
 * Hawk storage, the big image viewer with a Glide loader, and default fonts. It also holds the
 * paging sizes, the download path and file format, and builds the Unsplash OAuth authorize URL,
 * whose redirect target is the app's own callback scheme.
 */
package com.obmemex.img;

import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.obmemex.img.data.PixelsServiceFactory;
import com.orhanobut.hawk.Hawk;
import com.obmemex.img.ui.activitys.CrashErrorActivity;
import com.obmemex.img.ui.font.CustomViewWithTypefaceSupport;
import com.obmemex.img.ui.font.TextField;
import com.obmemex.img.ui.widget.biv.BigImageViewer;
import com.obmemex.img.ui.widget.biv.glide.GlideImageLoader;
import com.obmemex.img.utils.LocaleUtils;
import com.tendcloud.tenddata.TCAgent;

import java.lang.ref.WeakReference;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class PixelsApplication extends MultiDexApplication {

    public static final int DEFAULT_PER_PAGE = 30;

    /**
     * Begins and ends with a slash (for example /Pictures/Garras/), so a file name can be appended
     * directly.
     */
    public static final String DOWNLOAD_PATH = "/" + Environment.DIRECTORY_PICTURES + "/Garras/";

    public static final String DOWNLOAD_PHOTO_FORMAT = ".jpg";

    public static final int SEARCH_PER_PAGE = 20;

    /**
     * Held weakly so this static field does not pin the application; it is set in onCreate.
     */
    private static WeakReference<PixelsApplication> sApplicationRef;

    public static final String UNSPLASH_UTM_PARAMETERS = "?utm_source=garras&utm_medium=referral&utm_campaign=api-credit";
    public static final String UNSPLASH_LOGIN_CALLBACK = "unsplash-auth-callback";

    public static String getLoginUrl() {
        return BuildConfig.HTTP_OAUTH + "authorize?client_id=" + PixelsServiceFactory.getUnsplashAppID()
                + "&redirect_uri=garras%3A%2F%2F" + UNSPLASH_LOGIN_CALLBACK
                + "&response_type=code&scope=public+read_user+write_user+read_photos+write_photos+write_likes+read_collections+write_collections";
    }

    public static PixelsApplication getInstance() {
        // Throws NullPointerException if called before onCreate has set the reference.
        return sApplicationRef.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sApplicationRef = new WeakReference<>(this);

        // Crash screen: track activities, at most one handled crash each 2 s, shown in
        // CrashErrorActivity.
        CaocConfig.Builder.create().trackActivities(true).minTimeBetweenCrashesMs(2000)
                .errorActivity(CrashErrorActivity.class).apply();

        LocaleUtils.loadLocale(this);
        TCAgent.init(this.getApplicationContext());
        TCAgent.setReportUncaughtExceptions(true);
        Hawk.init(getApplicationContext()).build();
        BigImageViewer.initialize(GlideImageLoader.with(getApplicationContext()));

        // Sets the default font for text views. TextField takes its style from the textFieldStyle
        // attribute, and CustomViewWithTypefaceSupport gets its font through setTypeface.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/material-design-iconic-font-v2.2.0.ttf")
                .setFontAttrId(R.attr.fontPath)
                .addCustomStyle(TextField.class, R.attr.textFieldStyle)
                .addCustomViewWithSetTypeface(CustomViewWithTypefaceSupport.class).build());
    }

}
