package com.obmemex.img.utils;

import android.content.Context;

public final class MeasUtils {
    private MeasUtils() {
    }

    /**
     * Despite its name it turns dp into pixels, which is what its callers use the result as:
     * 10 dp is 30 px on a density of 3.
     */
    public static int pxToDp(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
