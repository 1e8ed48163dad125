/*
 * Connects BoardContributorsDialog's developer row to its click handler and undoes that link. The
 * constructor finds the row in the inflated view, keeps it in a field and installs a debounced
 * listener that calls onViewClicked. unbind clears the listener and drops both references.
 */
package com.obmemex.img.ui.fragments.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmemex.img.R;

public class BoardContributorsDialog_ViewBinding implements Unbinder {
  private BoardContributorsDialog target;

  private View developerLayoutView;

  @UiThread
  public BoardContributorsDialog_ViewBinding(final BoardContributorsDialog target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException if the layout has no developer_layout view; the string only
    // labels that error.
    view = Utils.findRequiredView(source, R.id.developer_layout, "method 'onViewClicked'");
    developerLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoardContributorsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means any repeated unbind fails at the check above instead of touching
    // the view twice.
    this.target = null;

    // The listener captures target, so it is detached before the view reference is dropped.
    developerLayoutView.setOnClickListener(null);
    developerLayoutView = null;
  }
}
