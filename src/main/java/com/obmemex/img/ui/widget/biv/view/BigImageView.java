/*
 * Shows an image in two stages, a thumbnail and then the full file, both requested from the shared
 * BigImageViewer loader at the same moment. Each request gets its own Step, and every Step carries
 * the full image's URI, even the thumbnail's Step. Steps check that URI against mUri and the
 * shared mFullShown flag, so a reply from an earlier showImage call is dropped, and so is a
 * thumbnail that arrives after the full image. Only the full image's events for the current call
 * reach the listener.
 */
package com.obmemex.img.ui.widget.biv.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obmemex.img.ui.widget.biv.BigImageViewer;
import com.obmemex.img.ui.widget.biv.loader.ImageLoader;

import java.io.File;

/**
 * Shows a thumbnail first and then the full image, both fetched by the loader BigImageViewer was
 * initialised with. Only the full image's steps reach the callback.
 */
public class BigImageView extends FrameLayout {
    private final ImageView mImageView;
    private ImageLoader.Callback mCallback;
    /**
     * URI of the latest showImage call; any Step whose mFor differs belongs to an older call.
     */
    private Uri mUri;
    /**
     * True once the current call's full image is on screen; later thumbnails must not cover it.
     */
    private boolean mFullShown;

    public BigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageLoaderCallback(ImageLoader.Callback callback) {
        mCallback = callback;
    }

    public void showImage(Uri thumbnail, Uri uri) {
        mUri = uri;
        // Reset so the new call's thumbnail can show even if the previous image had finished.
        mFullShown = false;
        ImageLoader loader = BigImageViewer.imageLoader();
        loader.loadImage(thumbnail, new Step(uri, false));
        loader.loadImage(uri, new Step(uri, true));
    }

    /**
     * Shows a fetched file unless a newer showImage call or the full image came first.
     */
    private class Step implements ImageLoader.Callback {
        private final Uri mFor;
        private final boolean mFull;

        Step(Uri forUri, boolean full) {
            mFor = forUri;
            mFull = full;
        }

        private boolean report() {
            // Thumbnail steps, steps of older calls and a missing listener all yield false.
            return mFull && mCallback != null && mFor.equals(mUri);
        }

        @Override
        public void onCacheHit(File image) {
            if (report()) mCallback.onCacheHit(image);
        }

        @Override
        public void onCacheMiss(File image) {
            if (report()) mCallback.onCacheMiss(image);
        }

        @Override
        public void onStart() {
            if (report()) mCallback.onStart();
        }

        @Override
        public void onProgress(int progress) {
            if (report()) mCallback.onProgress(progress);
        }

        @Override
        public void onFinish() {
            if (report()) mCallback.onFinish();
        }

        @Override
        public void onSuccess(File image) {
            // After showImage(t1, u1) and then showImage(t2, u2), a late reply for u1 has mFor u1
            // but mUri u2, so it returns here.
            if (!mFor.equals(mUri) || (!mFull && mFullShown)) return;
            mImageView.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
            // A thumbnail writes false, which it already was; only the full image sets the flag.
            mFullShown = mFull;
            if (report()) mCallback.onSuccess(image);
        }

        @Override
        public void onFail(Exception error) {
            if (report()) mCallback.onFail(error);
        }
    }
}
