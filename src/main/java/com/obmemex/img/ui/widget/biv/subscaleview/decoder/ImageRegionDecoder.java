package com.obmemex.img.ui.widget.biv.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Decodes parts of a large image. Call init first to get its full size, and check isReady before
 * calling decodeRegion, since regions can only come from an initialised decoder.
 */
public interface ImageRegionDecoder {

    /**
     * Initialise and obtain the dimensions of the image.
     *
     * @param context is the current Android context.
     * @param uri is the URI of the file representing the image.
     * @return dimensions of the image.
     * @throws Exception if the decoder fails to initialise.
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * Decode a region of the image with the given sample size.
     *
     * @param sRect image area to decode.
     * @param sInSampleSize sample size for efficient decoding.
     * @return decoded bitmap.
     */
    Bitmap decodeRegion(Rect sRect, int sInSampleSize);

    /**
     * Method that indicates whether the implementation is ready to decode.
     *
     * @return true if the decoder is ready to decode the image.
     */
    boolean isReady();

    /**
     * Called once the decoder is no longer needed; do not decode afterwards.
     */
    void recycle();
}
