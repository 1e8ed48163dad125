package com.obmemex.img.ui.widget.biv;

import com.obmemex.img.ui.widget.biv.loader.ImageLoader;

/**
 * Holds the one image loader that every BigImageView uses. Set once when the app starts.
 */
public final class BigImageViewer {
    private static ImageLoader sImageLoader;

    private BigImageViewer() {
    }

    public static void initialize(ImageLoader imageLoader) {
        sImageLoader = imageLoader;
    }

    public static ImageLoader imageLoader() {
        if (sImageLoader == null) {
            throw new IllegalStateException("BigImageViewer.initialize was not called");
        }
        return sImageLoader;
    }
}
