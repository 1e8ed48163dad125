/*
 * Reads the saved "language" preference and makes it both the JVM default locale and the locale of
 * the context's resources, so strings loaded afterwards from those resources use it.
 */
package com.obmemex.img.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the language chosen on the settings page (preference "language"); with none chosen the
 * system language stays.
 */
public class LocaleUtils {

    public static void loadLocale(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString("language", "");
        // An empty or absent preference returns here and leaves both locales unchanged.
        if (TextUtils.isEmpty(language)) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
