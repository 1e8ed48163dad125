/*
 * Connects a DonateActivity to its layout. The constructor looks up each required view under a
 * root view and stores the price labels, the layout, the progress bar and the thanks text in the
 * activity's fields. It also routes clicks from the close button and the four item containers to
 * the activity's onViewClicked. The click views are kept here so unbind can detach their
 * listeners; unbind then clears every field it set and refuses to run twice.
 */
package com.obmemex.img.ui.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmemex.img.R;

public class DonateActivity_ViewBinding implements Unbinder {
  private DonateActivity target;

  /**
   * Held only so unbind can remove the listener set on each view; the activity gets no field for
   * these.
   */
  private View donateCloseView;
  private View containerDonateItem1View;
  private View containerDonateItem2View;
  private View containerDonateItem3View;
  private View containerDonateItem4View;

  @UiThread
  public DonateActivity_ViewBinding(DonateActivity target) {
    // Uses the window's decor view as the search root, so every id below must exist somewhere in
    // the activity's whole view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DonateActivity_ViewBinding(final DonateActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the target member in the exception thrown when the id is absent or the
    // view has another type, so a layout change fails here at bind time rather than later through
    // a null field.
    target.mProduct1Price = Utils.findRequiredViewAsType(source, R.id.donate_item1_price, "field 'mProduct1Price'", AppCompatTextView.class);
    target.mProduct2Price = Utils.findRequiredViewAsType(source, R.id.donate_item2_price, "field 'mProduct2Price'", AppCompatTextView.class);
    target.mProduct3Price = Utils.findRequiredViewAsType(source, R.id.donate_item3_price, "field 'mProduct3Price'", AppCompatTextView.class);
    target.mProduct4Price = Utils.findRequiredViewAsType(source, R.id.donate_item4_price, "field 'mProduct4Price'", AppCompatTextView.class);
    target.mDonateLayout = Utils.findRequiredViewAsType(source, R.id.donate_layout, "field 'mDonateLayout'", LinearLayout.class);
    target.mLoadingProgress = Utils.findRequiredViewAsType(source, R.id.donate_loading, "field 'mLoadingProgress'", ProgressBar.class);
    target.mDonateThanks = Utils.findRequiredViewAsType(source, R.id.donate_thanks, "field 'mDonateThanks'", AppCompatTextView.class);
    // The same local is reused for each clickable view, so it is copied into its field before the
    // next lookup overwrites it.
    view = Utils.findRequiredView(source, R.id.donate_close, "method 'onViewClicked'");
    donateCloseView = view;
    // The listener drops repeat clicks that arrive before the next frame, so a double tap calls
    // onViewClicked once. Each listener passes the tapped view on, and the activity tells the five
    // views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_donate_item1, "method 'onViewClicked'");
    containerDonateItem1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_donate_item2, "method 'onViewClicked'");
    containerDonateItem2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_donate_item3, "method 'onViewClicked'");
    containerDonateItem3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_donate_item4, "method 'onViewClicked'");
    containerDonateItem4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DonateActivity target = this.target;
    // Nulling target first makes a second unbind fail here rather than touch fields that are
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProduct1Price = null;
    target.mProduct2Price = null;
    target.mProduct3Price = null;
    target.mProduct4Price = null;
    target.mDonateLayout = null;
    target.mLoadingProgress = null;
    target.mDonateThanks = null;

    // Removing the listener drops the anonymous class's reference to the activity, so the view no
    // longer keeps it reachable.
    donateCloseView.setOnClickListener(null);
    donateCloseView = null;
    containerDonateItem1View.setOnClickListener(null);
    containerDonateItem1View = null;
    containerDonateItem2View.setOnClickListener(null);
    containerDonateItem2View = null;
    containerDonateItem3View.setOnClickListener(null);
    containerDonateItem3View = null;
    containerDonateItem4View.setOnClickListener(null);
    containerDonateItem4View = null;
  }
}
