/*
 * Wraps one Bundle, and put returns the builder itself so string arguments can be chained; end
 * returns that same Bundle instance.
 */
package com.obmemex.img.utils;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Builds fragment arguments: Bundler.start().put(key, value).end().
 */
public final class Bundler {
    private final Bundle mBundle = new Bundle();

    public static Bundler start() {
        return new Bundler();
    }

    public Bundler put(String key, @Nullable String value) {
        mBundle.putString(key, value);
        return this;
    }

    public Bundle end() {
        return mBundle;
    }
}
