/*
 * Binds LoginActivity's views from a root view into its fields and wires three of them to the
 * activity's onViewClicked. unbind undoes all of it. The constructor must run after the layout is
 * in place, since every lookup here is required. unbind clears the activity's fields, detaches the
 * three listeners, and may be called only once.
 */
package com.obmemex.img.ui.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmemex.img.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, so a null here marks the bindings as already
   * cleared.
   */
  private LoginActivity target;

  /**
   * The three clickable views are kept so unbind can remove the listeners, which capture the
   * activity.
   */
  private View loginCloseView;

  private View loginBtnView;

  private View joinBtnView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.login_close, "field 'mLoginClose' and method 'onViewClicked'");
    target.mLoginClose = Utils.castView(view, R.id.login_close, "field 'mLoginClose'", AppCompatImageButton.class);
    loginCloseView = view;
    // The debouncing listener drops rapid repeat clicks. All three views share onViewClicked,
    // which must tell them apart by the view it is passed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_btn, "field 'mLoginBtn' and method 'onViewClicked'");
    target.mLoginBtn = Utils.castView(view, R.id.login_btn, "field 'mLoginBtn'", AppCompatButton.class);
    loginBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.join_btn, "field 'mJoinBtn' and method 'onViewClicked'");
    target.mJoinBtn = Utils.castView(view, R.id.join_btn, "field 'mJoinBtn'", AppCompatButton.class);
    joinBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // These four views are bound by type only and get no listener.
    target.mLoginProgress = Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'mLoginProgress'", ProgressBar.class);
    target.mLogoImg = Utils.findRequiredViewAsType(source, R.id.logo_img, "field 'mLogoImg'", AppCompatImageView.class);
    target.mTextWelcome0 = Utils.findRequiredViewAsType(source, R.id.text_welcome0, "field 'mTextWelcome0'", AppCompatTextView.class);
    target.mTextWelcome2 = Utils.findRequiredViewAsType(source, R.id.text_welcome2, "field 'mTextWelcome2'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoginClose = null;
    target.mLoginBtn = null;
    target.mJoinBtn = null;
    target.mLoginProgress = null;
    target.mLogoImg = null;
    target.mTextWelcome0 = null;
    target.mTextWelcome2 = null;

    // Removing the listeners drops the anonymous classes' hold on the activity, which they reach
    // through the final target parameter.
    loginCloseView.setOnClickListener(null);
    loginCloseView = null;
    loginBtnView.setOnClickListener(null);
    loginBtnView = null;
    joinBtnView.setOnClickListener(null);
    joinBtnView = null;
  }
}
