/*
 * Logs each message under one tag, writing a null message as "null".
 */
package com.obmemex.img.logging.core;

import android.util.Log;

/**
 * Stand-in for the app's crash/log reporter: writes to android.util.Log.
 */
public final class ExceptionLogger {
    private static final String TAG = "Pixels";

    public static void log(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void log(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
