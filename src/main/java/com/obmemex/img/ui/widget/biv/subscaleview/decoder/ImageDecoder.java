package com.obmemex.img.ui.widget.biv.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Implementers can decode an image to a Bitmap, which will then be displayed by the view.
 */
public interface ImageDecoder {

    /**
     * Decode an image URI into a Bitmap. If you have opened a stream, shut it down before exiting!
     *
     * @param context is the current context.
     * @param uri is the URI of the image to be decoded.
     * @return the decoded bitmap.
     * @throws Exception if an error occurs.
     */
    Bitmap decode(Context context, Uri uri) throws Exception;
}
