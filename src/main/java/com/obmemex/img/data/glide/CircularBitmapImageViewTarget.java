/*
 * A Glide bitmap target that shows a finished bitmap as a circular drawable instead of a square
 * one, using the context passed in for its resources.
 */
package com.obmemex.img.data.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Shows the loaded bitmap cut to a circle (avatars).
 */
public class CircularBitmapImageViewTarget extends BitmapImageViewTarget {
    private final Context mContext;

    public CircularBitmapImageViewTarget(Context context, ImageView view) {
        super(view);
        mContext = context;
    }

    @Override
    protected void setResource(Bitmap resource) {
        // The drawable wraps the bitmap as given, and setCircular crops it to a circle whose
        // diameter is the shorter side.
        RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
        circle.setCircular(true);
        view.setImageDrawable(circle);
    }
}
