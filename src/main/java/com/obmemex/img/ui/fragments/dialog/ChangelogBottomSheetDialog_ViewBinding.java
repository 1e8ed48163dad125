/*
 * Binds ChangelogBottomSheetDialog's title, message and cancel fields to views found by id, and
 * routes taps on the ok view to onViewClicked through a debounced listener. unbind nulls those
 * fields and detaches the listener; after that, the dialog's view fields must not be touched.
 */
package com.obmemex.img.ui.fragments.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmemex.img.R;

public class ChangelogBottomSheetDialog_ViewBinding implements Unbinder {
  private ChangelogBottomSheetDialog target;

  private View okView;

  @UiThread
  public ChangelogBottomSheetDialog_ViewBinding(final ChangelogBottomSheetDialog target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException if the id is missing or the view is not of the
    // given class, so a layout change fails at bind time rather than later.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", AppCompatTextView.class);
    target.mMessage = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessage'", AppCompatTextView.class);
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", AppCompatButton.class);
    // The ok view needs only a click handler, so it is held here rather than in a dialog field.
    view = Utils.findRequiredView(source, R.id.ok, "method 'onViewClicked'");
    okView = view;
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
    ChangelogBottomSheetDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a repeated unbind throws at the check above instead of clearing
    // views twice.
    this.target = null;

    target.mTitle = null;
    target.mMessage = null;
    target.mCancel = null;

    // The anonymous listener holds target, so it is removed before the reference is dropped.
    okView.setOnClickListener(null);
    okView = null;
  }
}
