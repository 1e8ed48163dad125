/*
 * Binds the eight view fields of CollectionDetailsFragment from a root view by id and clears them
 * again. ButterKnife.bind in the fragment creates it, and the Unbinder it returns is what
 * onDestroyView calls; after that every field it set is null.
 */
package com.obmemex.img.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmemex.img.R;

public class CollectionDetailsFragment_ViewBinding implements Unbinder {
  private CollectionDetailsFragment target;

  @UiThread
  public CollectionDetailsFragment_ViewBinding(CollectionDetailsFragment target, View source) {
    this.target = target;

    // Each lookup finds the view by id and casts it to the given type; the quoted field name is
    // used in the error raised when the view is missing or of another type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mCollectionDescription = Utils.findRequiredViewAsType(source, R.id.collection_description, "field 'mCollectionDescription'", AppCompatTextView.class);
    target.mUserCollection = Utils.findRequiredViewAsType(source, R.id.user_collection, "field 'mUserCollection'", AppCompatTextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mTagLayout = Utils.findRequiredViewAsType(source, R.id.tag_layout, "field 'mTagLayout'", LinearLayout.class);
    target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.title_txt, "field 'mTitleTxt'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionDetailsFragment target = this.target;
    // A second unbind throws rather than silently doing nothing, since target is dropped on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields is what lets the fragment's request callbacks detect that the views are
    // gone.
    target.mToolbar = null;
    target.mAppBarLayout = null;
    target.mCollectionDescription = null;
    target.mUserCollection = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.mTagLayout = null;
    target.mTitleTxt = null;
  }
}
