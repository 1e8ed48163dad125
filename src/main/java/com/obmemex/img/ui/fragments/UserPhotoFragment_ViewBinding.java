/*
 * Fills the fragment's five bound view fields from views found by id under a source view, and sets
 * them back to null on unbind. The constructor uses ButterKnife's required lookup for each view,
 * which throws if the id is missing or the view has another type. unbind drops its own reference
 * to the fragment before clearing the fields, so it works only once.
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

public class UserPhotoFragment_ViewBinding implements Unbinder {
  private UserPhotoFragment target;

  @UiThread
  public UserPhotoFragment_ViewBinding(UserPhotoFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRetryBtn = Utils.findRequiredViewAsType(source, R.id.retry_btn, "field 'mRetryBtn'", AppCompatButton.class);
    target.mStateView = Utils.findRequiredViewAsType(source, R.id.state_view, "field 'mStateView'", LinearLayout.class);
    target.mStateTitle = Utils.findRequiredViewAsType(source, R.id.state_title, "field 'mStateTitle'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserPhotoFragment target = this.target;
    // The reference is null after the first unbind, so a second call fails here instead of
    // silently clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.mRetryBtn = null;
    target.mStateView = null;
    target.mStateTitle = null;
  }
}
