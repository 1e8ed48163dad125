/*
 * Links each of LicensesDialog's ten library rows to its shared onViewClicked(View) handler and
 * removes those links on unbind. The constructor looks up every row by id, stores it in its own
 * field and gives it a debounced listener that forwards the tapped view, so the handler can switch
 * on its id. unbind walks the same ten fields, detaching each listener and dropping the reference.
 */
package com.obmemex.img.ui.fragments.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmemex.img.R;

public class LicensesDialog_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by the first unbind; a null value marks the bindings as
   * released.
   */
  private LicensesDialog target;

  /**
   * Each row has its own field only so that unbind can reach the view again to clear its listener.
   */
  private View okhttpLayoutView;

  private View retrofitLayoutView;

  private View rxbindingLayoutView;

  private View rxlifecycleLayoutView;

  private View easypermissionsLayoutView;

  private View hawkLayoutView;

  private View customactivityoncrashLayoutView;

  private View butterknifeLayoutView;

  private View glideLayoutView;

  private View bottomnavigationLayoutView;

  @UiThread
  public LicensesDialog_ViewBinding(final LicensesDialog target, View source) {
    this.target = target;

    View view;
    // The lookup throws IllegalStateException when the id is absent, naming the method that needed
    // it. Every one of the ten rows must therefore exist in dialog_licenses.
    view = Utils.findRequiredView(source, R.id.okhttp_layout, "method 'onViewClicked'");
    okhttpLayoutView = view;
    // Debouncing filters rapid repeat taps, so a quick double tap does not launch two tabs. p0 is
    // the clicked row, passed on for the id switch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.retrofit_layout, "method 'onViewClicked'");
    retrofitLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rxbinding_layout, "method 'onViewClicked'");
    rxbindingLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rxlifecycle_layout, "method 'onViewClicked'");
    rxlifecycleLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.easypermissions_layout, "method 'onViewClicked'");
    easypermissionsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.hawk_layout, "method 'onViewClicked'");
    hawkLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.customactivityoncrash_layout, "method 'onViewClicked'");
    customactivityoncrashLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.butterknife_layout, "method 'onViewClicked'");
    butterknifeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.glide_layout, "method 'onViewClicked'");
    glideLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This is the last of the ten rows. Their order here does not matter to the handler, which
    // relies only on the view id.
    view = Utils.findRequiredView(source, R.id.bottomnavigation_layout, "method 'onViewClicked'");
    bottomnavigationLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LicensesDialog target = this.target;
    // A second call fails here because target was nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each listener captures target, so it is removed before its field is dropped. The views then
    // no longer hold a path back to the dialog.
    okhttpLayoutView.setOnClickListener(null);
    okhttpLayoutView = null;
    retrofitLayoutView.setOnClickListener(null);
    retrofitLayoutView = null;
    rxbindingLayoutView.setOnClickListener(null);
    rxbindingLayoutView = null;
    rxlifecycleLayoutView.setOnClickListener(null);
    rxlifecycleLayoutView = null;
    easypermissionsLayoutView.setOnClickListener(null);
    easypermissionsLayoutView = null;
    hawkLayoutView.setOnClickListener(null);
    hawkLayoutView = null;
    customactivityoncrashLayoutView.setOnClickListener(null);
    customactivityoncrashLayoutView = null;
    butterknifeLayoutView.setOnClickListener(null);
    butterknifeLayoutView = null;
    glideLayoutView.setOnClickListener(null);
    glideLayoutView = null;
    bottomnavigationLayoutView.setOnClickListener(null);
    bottomnavigationLayoutView = null;
  }
}
