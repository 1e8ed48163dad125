/*
 * Fills the five view fields of a UserLikesFragment by id from a root view and clears them on
 * unbind. Each lookup fails fast when an id is missing or of the wrong type, so the root passed in
 * must hold all five views. unbind clears the stored target before the fields, so a repeated call
 * throws.
 */
package com.obmemex.img.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmemex.img.R;

public class UserLikesFragment_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run, which is how a second unbind is detected.
     */
    private UserLikesFragment target;

    @UiThread
    public UserLikesFragment_ViewBinding(UserLikesFragment target, View source) {
        this.target = target;

        // The quoted field names are used only in the failure message when a view cannot be found
        // or cast.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRetryBtn = Utils.findRequiredViewAsType(source, R.id.retry_btn, "field 'mRetryBtn'", AppCompatButton.class);
        target.mStateView = Utils.findRequiredViewAsType(source, R.id.state_view, "field 'mStateView'", LinearLayout.class);
        target.mStateTitle = Utils.findRequiredViewAsType(source, R.id.state_title, "field 'mStateTitle'", AppCompatTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserLikesFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fragment's callbacks see null fields and skip their view updates.
        target.mRecyclerView = null;
        target.mSwipeRefreshLayout = null;
        target.mRetryBtn = null;
        target.mStateView = null;
        target.mStateTitle = null;
    }
}
