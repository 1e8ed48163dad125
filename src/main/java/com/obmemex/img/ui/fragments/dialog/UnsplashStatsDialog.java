/*
 * Inflates a stats view, starts loading the all-time totals, and loads the 30-day totals only
 * after they succeed. The spinner is replaced by both texts only when the second answer arrives.
 * The shared Callback closes the dialog on either failure, so it never keeps a spinner with half
 * the data.
 */
package com.obmemex.img.ui.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obmemex.common.annotation.ViewId;
import com.obmemex.img.R;
import com.obmemex.img.data.DataManager;
import com.obmemex.img.data.SubscriberCallBack;
import com.obmemex.img.data.model.Month;
import com.obmemex.img.data.model.Total;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * The photo API's totals: all time (stats/total), then the last 30 days (stats/month). Any failure
 * closes the dialog.
 */
@ViewId(id = R.style.Garras)
public class UnsplashStatsDialog extends RxDialogFragment {
    private View mLoadProgress;
    private View mStatsContainer;
    private TextView mTotalTxt;
    private TextView mMonthTxt;
    /**
     * Built per dialog in onCreateDialog and used for both calls.
     */
    private DataManager mDataManager;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_unsplash_stats, null, false);
        mLoadProgress = dialogView.findViewById(R.id.load_progress);
        mStatsContainer = dialogView.findViewById(R.id.stats_container);
        mTotalTxt = dialogView.findViewById(R.id.total_txt);
        mMonthTxt = dialogView.findViewById(R.id.month_txt);
        mDataManager = new DataManager();
        // Starts the chain once the views are found, since the callbacks write to them.
        total();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.photo_api_stats)
                .setView(dialogView)
                .create();
    }

    private void total() {
        // Work runs on the io scheduler and results come back on the main thread; bindUntilEvent
        // drops the answer if the fragment is destroyed first.
        mDataManager.total()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Callback<Total>() {
                    @Override
                    public void onSuccess(Total model) {
                        mTotalTxt.setText(lines(model.photos, model.downloads, model.views, model.likes));
                        // Chained here, so the month call starts only after a successful total
                        // call.
                        month();
                    }
                });
    }

    private void month() {
        mDataManager.month()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Callback<Month>() {
                    @Override
                    public void onSuccess(Month model) {
                        mMonthTxt.setText(lines(model.new_photos, model.downloads, model.views, model.likes));
                        // The container appears only at this step, so a partial result is never
                        // shown.
                        mLoadProgress.setVisibility(View.GONE);
                        mStatsContainer.setVisibility(View.VISIBLE);
                    }
                });
    }

    private String lines(long photos, long downloads, long views, long likes) {
        // Locale.CANADA groups digits with commas, e.g. 1234567 becomes "1,234,567".
        NumberFormat format = NumberFormat.getInstance(Locale.CANADA);
        // Gives four newline-joined lines, each from a format string resource filled with one
        // formatted number.
        return getString(R.string.photos, format.format(photos)) + "\n"
                + getString(R.string.downloads, format.format(downloads)) + "\n"
                + getString(R.string.views, format.format(views)) + "\n"
                + getString(R.string.likes, format.format(likes));
    }

    /**
     * Any failure closes the dialog instead of leaving the spinner up.
     */
    private abstract class Callback<T> extends SubscriberCallBack<T> {
        @Override
        public void onFailure(Throwable throwable) {
            // Allows state loss because the failure can arrive after the host has saved its state.
            dismissAllowingStateLoss();
        }

        @Override
        public void onCompleted() {
        }
    }
}
