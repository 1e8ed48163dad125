/*
 * Fills RandomFragment's five view fields from the given root view by resource id, and nulls them
 * again on unbind.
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

/**
 * Unbinder returned by ButterKnife.bind for RandomFragment.
 */
public class RandomFragment_ViewBinding implements Unbinder {
  private RandomFragment target;

  @UiThread
  public RandomFragment_ViewBinding(RandomFragment target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type. The string names the field in the
    // error message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRetryBtn = Utils.findRequiredViewAsType(source, R.id.retry_btn, "field 'mRetryBtn'", AppCompatButton.class);
    target.mStateView = Utils.findRequiredViewAsType(source, R.id.state_view, "field 'mStateView'", LinearLayout.class);
    target.mStateTitle = Utils.findRequiredViewAsType(source, R.id.state_title, "field 'mStateTitle'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RandomFragment target = this.target;
    // A second unbind fails here, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are null, the fragment's null checks see the views as gone.
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.mRetryBtn = null;
    target.mStateView = null;
    target.mStateTitle = null;
  }
}
