/*
 * Shows the like, view and download counts of one photo. The caller sets the photo id;
 * onCreateDialog then binds the layout, creates a DataManager and starts the stats request before
 * returning the dialog, so the id must be set before the dialog is created. The request runs on
 * the io scheduler and delivers on the main thread. Success fills the three labels and swaps the
 * progress bar for the stats container; failure dismisses the dialog.
 */
package com.obmemex.img.ui.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obmemex.common.annotation.ViewId;
import com.obmemex.img.R;
import com.obmemex.img.data.DataManager;
import com.obmemex.img.data.SubscriberCallBack;
import com.obmemex.img.data.model.PhotoStats;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

import java.text.NumberFormat;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@ViewId(id = R.style.Garras)
public class StatsDialog extends RxDialogFragment {
    @BindView(R.id.load_progress)
    ProgressBar mLoadProgress;
    @BindView(R.id.downloads_txt)
    AppCompatTextView mDownloadsTxt;
    @BindView(R.id.likes_txt)
    AppCompatTextView mLikesTxt;
    @BindView(R.id.views_txt)
    AppCompatTextView mViewsTxt;
    @BindView(R.id.stats_container)
    LinearLayout mStatsContainer;
    Unbinder unbinder;

    /**
     * Read only by photoStats, and assigned only through setPhotoId. If setPhotoId is never
     * called, null is passed to the stats request.
     */
    private String mPhotoId;
    /**
     * A new instance is created on each onCreateDialog call.
     */
    private DataManager mDataManager;

    public void setPhotoId(String photoId) {
        mPhotoId = photoId;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_stats, null, false);
        unbinder = ButterKnife.bind(this, dialogView);

        mDataManager = new DataManager();

        // The request starts before the dialog is returned; the progress bar stays visible until
        // onSuccess hides it.
        photoStats();

        return getActivity() == null ? new AlertDialog.Builder(getActivity())
                .setTitle(R.string.photo_stats)
                .setView(dialogView)
                .create() :
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setTitle(R.string.photo_stats)
                        .setView(dialogView)
                        .create();
    }

    private void photoStats() {
        // bindUntilEvent(DESTROY) disposes the subscription when the fragment reaches DESTROY. The
        // network work runs on the io scheduler, and the callbacks run on the main thread where
        // views can be touched.
        mDataManager.stats(mPhotoId)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallBack<PhotoStats>() {
                    @Override
                    public void onSuccess(PhotoStats model) {
                        // Counts are grouped by Locale.CANADA rules before being placed into each
                        // string. For example, a likes value of 1234567 becomes 1,234,567.
                        mLikesTxt.setText(getString(R.string.likes,
                                NumberFormat.getInstance(Locale.CANADA).format(model.likes)));
                        mViewsTxt.setText(getString(R.string.views,
                                NumberFormat.getInstance(Locale.CANADA).format(model.views)));
                        mDownloadsTxt.setText(getString(R.string.downloads,
                                NumberFormat.getInstance(Locale.CANADA).format(model.downloads)));
                        // The visibility swap happens only after all three labels are set, so
                        // partly filled values are never shown.
                        mLoadProgress.setVisibility(View.GONE);
                        mStatsContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // Any error closes the dialog rather than leaving the progress bar
                        // spinning. State loss is allowed because the result can arrive after the
                        // host has saved its state.
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
