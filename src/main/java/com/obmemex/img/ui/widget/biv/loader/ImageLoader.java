package com.obmemex.img.ui.widget.biv.loader;

import android.net.Uri;

import java.io.File;

/**
 * Fetches an image to a local file and reports the steps on the main thread.
 */
public interface ImageLoader {

    void loadImage(Uri uri, Callback callback);

    interface Callback {
        void onCacheHit(File image);

        void onCacheMiss(File image);

        void onStart();

        void onProgress(int progress);

        void onFinish();

        void onSuccess(File image);

        void onFail(Exception error);
    }
}
