/*
 * Binds CustomApiKeyActivity's four view fields and routes clicks on the close and save buttons to
 * onViewClicked. The constructor looks each view up by id in the source view and keeps the two
 * clickable views so that unbind can detach their listeners. unbind may run only once.
 */
package com.obmemex.img.ui.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmemex.img.R;

public class CustomApiKeyActivity_ViewBinding implements Unbinder {
  private CustomApiKeyActivity target;

  private View closeView;
  private View saveView;

  @UiThread
  public CustomApiKeyActivity_ViewBinding(CustomApiKeyActivity target) {
    // With only an activity given, its window's decor view is the root searched for ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomApiKeyActivity_ViewBinding(final CustomApiKeyActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the view is missing; the string names the field and method for
    // that message.
    view = Utils.findRequiredView(source, R.id.custom_api_key_close, "field 'mCustomApiKeyClose' and method 'onViewClicked'");
    target.mCustomApiKeyClose = Utils.castView(view, R.id.custom_api_key_close, "field 'mCustomApiKeyClose'", AppCompatImageButton.class);
    closeView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before doClick forwards the view, so
    // onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mCustomApiKeyEditText = Utils.findRequiredViewAsType(source, R.id.custom_api_key_edit_text, "field 'mCustomApiKeyEditText'", EditText.class);
    target.mCustomApiSecretEditText = Utils.findRequiredViewAsType(source, R.id.custom_api_secret_edit_text, "field 'mCustomApiSecretEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.custom_api_key_save_btn, "field 'mCustomApiKeySaveBtn' and method 'onViewClicked'");
    target.mCustomApiKeySaveBtn = Utils.castView(view, R.id.custom_api_key_save_btn, "field 'mCustomApiKeySaveBtn'", Button.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomApiKeyActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCustomApiKeyClose = null;
    target.mCustomApiKeyEditText = null;
    target.mCustomApiSecretEditText = null;
    target.mCustomApiKeySaveBtn = null;

    // Detaching the listeners drops the anonymous classes that hold the activity.
    closeView.setOnClickListener(null);
    closeView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
