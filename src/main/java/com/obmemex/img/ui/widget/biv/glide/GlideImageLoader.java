/*
 * Fetches a URI as a file with Glide's downloadOnly. The listener reports start, cache hit or
 * miss, progress, finish and then success or failure to the given callback. The empty target only
 * lets the request run.
 */
package com.obmemex.img.ui.widget.biv.glide;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.obmemex.img.ui.widget.biv.loader.ImageLoader;

import java.io.File;

/**
 * Downloads images through Glide into its disk cache and hands back the cached file. A file
 * served from the cache is a cache hit, one fetched from the network a miss.
 */
public final class GlideImageLoader implements ImageLoader {
    private final RequestManager mRequestManager;

    /**
     * Reached only through with(), which builds a new loader around the context's Glide request
     * manager.
     */
    private GlideImageLoader(Context context) {
        mRequestManager = Glide.with(context);
    }

    public static GlideImageLoader with(Context context) {
        return new GlideImageLoader(context);
    }

    @Override
    public void loadImage(Uri uri, final Callback callback) {
        // Called before the request, so onStart always comes before any other callback.
        callback.onStart();
        mRequestManager.downloadOnly().load(uri).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                // onFinish comes before onFail, in the same order as the success path.
                callback.onFinish();
                // Glide may pass a null exception; a new one naming the model is sent instead.
                callback.onFail(e != null ? e : new GlideException("Failed to load " + model));
                // Returning true tells Glide the failure is handled, so the target is not
                // notified.
                return true;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                // Only a network fetch counts as a miss; disk, memory and local sources count as
                // hits.
                if (dataSource == DataSource.REMOTE) {
                    callback.onCacheMiss(resource);
                } else {
                    callback.onCacheHit(resource);
                }
                // Glide reports no partial progress, so the whole file counts at once.
                callback.onProgress(100);
                callback.onFinish();
                callback.onSuccess(resource);
                // Returning true means Glide does not pass the file to the target.
                return true;
            }
        }).into(new SimpleTarget<File>() {
            // Left empty because the listener above already delivered the file.
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
            }
        });
    }
}
