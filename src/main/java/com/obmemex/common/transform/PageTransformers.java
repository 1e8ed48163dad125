package com.obmemex.common.transform;

import android.view.View;

public final class PageTransformers {
    /**
     * Leaves each page where the pager lays it out, so pages slide side by side and a page below
     * never shows through the one above.
     */
    public static final PageTransformer DEFAULT = new PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
        }
    };
}
