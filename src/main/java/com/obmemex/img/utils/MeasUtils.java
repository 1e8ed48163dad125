package com.obmemex.img.utils;

import android.content.Context;

public final class MeasUtils {
    private MeasUtils() {
    }

    /**
     * Turns dp into pixels: 10 dp is 30 px on a density of 3.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
