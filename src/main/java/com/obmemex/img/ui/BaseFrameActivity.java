/*
 * Base activity for presenter pages that wraps its context for Calligraphy and rebuilds itself
 * when a local "language" broadcast arrives. onCreate registers the receiver and onDestroy removes
 * it through the same LocalBroadcastManager, so it only fires while the activity exists.
 */
package com.obmemex.img.ui;

import com.obmemex.img.logging.core.ExceptionLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.obmemex.common.presenter.ActivityPresenter;
import com.obmemex.common.view.PageView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * @describe 基类Activity
 */
public abstract class BaseFrameActivity<T extends PageView> extends ActivityPresenter<T> {

    private LocalBroadcastManager mLocalBroadcastManager;
    private LanguageBroadcastReceiver mLanguageBroadcastReceiver;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before any view is inflated, lets Calligraphy apply to every layout in
        // the activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mLanguageBroadcastReceiver = new LanguageBroadcastReceiver();
        mLocalBroadcastManager.registerReceiver(mLanguageBroadcastReceiver, new IntentFilter("language"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is null only if onCreate stopped before registering it, and this check
        // skips unregistering a receiver that was never added.
        if (mLanguageBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mLanguageBroadcastReceiver);
        }
    }

    /**
     * 沉浸式状态栏
     */
    public void supportUI() {
        // OR-ing keeps the existing flags; the added ones lay content out behind the status and
        // navigation bars.
        findViewById(android.R.id.content).setSystemUiVisibility(findViewById(android.R.id.content).getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Language change broadcast receiver
     */
    private class LanguageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("language".equals(intent.getAction())) {
                ExceptionLogger.info("======language changed："+Thread.currentThread().getName());
                // recreate rebuilds the activity so that its views load again with the new
                // language.
                recreate();
            }
        }
    }

}
