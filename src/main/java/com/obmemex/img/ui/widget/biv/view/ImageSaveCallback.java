/*
 * Reports how an image save ended: with the saved path, or with the failure.
 */
package com.obmemex.img.ui.widget.biv.view;

public interface ImageSaveCallback {
    void onSuccess(String path);

    void onFail(Throwable throwable);
}
