/*
 * Fills StatsDialog's progress bar, three count labels and stats container from the inflated
 * dialog view, and nulls them again on unbind. No click listeners are involved, so the binding
 * keeps no view fields of its own, only the target.
 */
package com.obmemex.img.ui.fragments.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmemex.img.R;

public class StatsDialog_ViewBinding implements Unbinder {
  private StatsDialog target;

  @UiThread
  public StatsDialog_ViewBinding(StatsDialog target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is missing or the view has a different
    // type, so a layout mismatch fails when the dialog is created.
    target.mLoadProgress = Utils.findRequiredViewAsType(source, R.id.load_progress, "field 'mLoadProgress'", ProgressBar.class);
    target.mDownloadsTxt = Utils.findRequiredViewAsType(source, R.id.downloads_txt, "field 'mDownloadsTxt'", AppCompatTextView.class);
    target.mLikesTxt = Utils.findRequiredViewAsType(source, R.id.likes_txt, "field 'mLikesTxt'", AppCompatTextView.class);
    target.mViewsTxt = Utils.findRequiredViewAsType(source, R.id.views_txt, "field 'mViewsTxt'", AppCompatTextView.class);
    target.mStatsContainer = Utils.findRequiredViewAsType(source, R.id.stats_container, "field 'mStatsContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any second unbind throw at the check above.
    this.target = null;

    target.mLoadProgress = null;
    target.mDownloadsTxt = null;
    target.mLikesTxt = null;
    target.mViewsTxt = null;
    target.mStatsContainer = null;
  }
}
