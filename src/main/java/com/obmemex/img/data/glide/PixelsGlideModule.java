package com.obmemex.img.data.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's compiler generates GlideApp, GlideRequests and GlideRequest from this module.
 */
@GlideModule
public final class PixelsGlideModule extends AppGlideModule {
}
