/*
 * Connects the edit-profile screen's views to the fields of an EditProfileFragment, and later
 * releases them. The constructor finds each view by id in the given root and assigns it to its
 * field. The save button also gets a click listener that calls the fragment's onViewClicked.
 * unbind must run once after the constructor: it nulls every field it set and removes the
 * listener, and a second call throws.
 */
package com.obmemex.img.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmemex.img.R;

public class EditProfileFragment_ViewBinding implements Unbinder {
  private EditProfileFragment target;

  /**
   * Kept only so that unbind can remove the click listener from the save button after the
   * fragment's own field has been nulled.
   */
  private View viewSaveEditButton;

  @UiThread
  public EditProfileFragment_ViewBinding(final EditProfileFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if source lacks the id or the view has a different type; the quoted text
    // names the field in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mUsername = Utils.findRequiredViewAsType(source, R.id.username_edit_text, "field 'mUsername'", TextInputEditText.class);
    target.mFirstName = Utils.findRequiredViewAsType(source, R.id.first_name_edit_text, "field 'mFirstName'", AppCompatEditText.class);
    target.mLastName = Utils.findRequiredViewAsType(source, R.id.last_name_edit_text, "field 'mLastName'", AppCompatEditText.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email_edit_text, "field 'mEmail'", AppCompatEditText.class);
    target.mPortfolio = Utils.findRequiredViewAsType(source, R.id.portfolio_edit_text, "field 'mPortfolio'", AppCompatEditText.class);
    target.mInstagram = Utils.findRequiredViewAsType(source, R.id.instagram_edit_text, "field 'mInstagram'", AppCompatEditText.class);
    target.mLocation = Utils.findRequiredViewAsType(source, R.id.location_edit_text, "field 'mLocation'", AppCompatEditText.class);
    target.mBio = Utils.findRequiredViewAsType(source, R.id.bio_edit_text, "field 'mBio'", AppCompatEditText.class);
    // The save button is looked up once as a plain View, so the same reference serves the cast
    // field, the listener and viewSaveEditButton.
    view = Utils.findRequiredView(source, R.id.save_edit_button, "field 'mSaveButton' and method 'onViewClicked'");
    target.mSaveButton = Utils.castView(view, R.id.save_edit_button, "field 'mSaveButton'", AppCompatButton.class);
    viewSaveEditButton = view;
    // The debouncing listener lets a burst of quick taps reach onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.mEditLayout = Utils.findRequiredViewAsType(source, R.id.edit_layout, "field 'mEditLayout'", LinearLayout.class);
    target.mUserProgress = Utils.findRequiredViewAsType(source, R.id.user_progress, "field 'mUserProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileFragment target = this.target;
    // Because target is cleared before any field, a second unbind fails at once instead of nulling
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mUsername = null;
    target.mFirstName = null;
    target.mLastName = null;
    target.mEmail = null;
    target.mPortfolio = null;
    target.mInstagram = null;
    target.mLocation = null;
    target.mBio = null;
    target.mSaveButton = null;
    target.mEditLayout = null;
    target.mUserProgress = null;

    viewSaveEditButton.setOnClickListener(null);
    viewSaveEditButton = null;
  }
}
