/*
 * Binds and releases the view fields of SearchCollectionFragment. The constructor finds five views
 * under source by id and type, and unbind sets those fields back to null.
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

public class SearchCollectionFragment_ViewBinding implements Unbinder {
  private SearchCollectionFragment target;

  @UiThread
  public SearchCollectionFragment_ViewBinding(SearchCollectionFragment target, View source) {
    this.target = target;

    // Each view must exist and have the given type, otherwise the lookup throws. The quoted field
    // name goes into that error message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRetryBtn = Utils.findRequiredViewAsType(source, R.id.retry_btn, "field 'mRetryBtn'", AppCompatButton.class);
    target.mStateView = Utils.findRequiredViewAsType(source, R.id.state_view, "field 'mStateView'", LinearLayout.class);
    target.mStateTitle = Utils.findRequiredViewAsType(source, R.id.state_title, "field 'mStateTitle'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchCollectionFragment target = this.target;
    // unbind works only once. target is cleared first, so a second call throws rather than nulling
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.mRetryBtn = null;
    target.mStateView = null;
    target.mStateTitle = null;
  }
}
