/*
 * A fixed dialog for a wallpaper download: the page sets a listener for its cancel button and
 * calls setDownloadFinished to change the status text. Back press and outside touches cannot close
 * it.
 */
package com.obmemex.img.ui.fragments.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obmemex.img.R;

/**
 * Shown while the wallpaper file downloads. It cannot be dismissed from outside, only by its
 * cancel button (which reports onCancel) or by the page once the download ended.
 */
public class WallpaperDialog extends DialogFragment {

    public interface WallpaperDialogListener {
        void onCancel();
    }

    /**
     * Stays null until setListener is called; a click without a listener only closes the dialog.
     */
    private WallpaperDialogListener mListener;
    private TextView mStatusTxt;

    public void setListener(WallpaperDialogListener listener) {
        mListener = listener;
    }

    /**
     * Before onCreateDialog has run the text view is null and the call is dropped.
     */
    public void setDownloadFinished() {
        if (mStatusTxt != null) {
            mStatusTxt.setText(R.string.wallpaper_setting);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_wallpaper, null, false);
        mStatusTxt = view.findViewById(R.id.wallpaper_status);
        // Blocks both back press and outside touch, so the negative button and the page are the
        // only ways to close it.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The AlertDialog closes itself after the button click whether or not a
                        // listener is set.
                        if (mListener != null) {
                            mListener.onCancel();
                        }
                    }
                })
                .create();
    }
}
