/*
 * Connects AboutFragment's annotated fields and its click handler to views inside a given root.
 * The constructor looks up each required id in the source view and stores it in the fragment's
 * field when one is declared. It also keeps its own reference to every clickable view and installs
 * a debounced listener that passes the tapped view to onViewClicked. unbind reverses all of that:
 * it drops the target, nulls the fragment's fields and detaches each listener. It can succeed only
 * once per binding.
 */
package com.obmemex.img.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmemex.img.R;

public class AboutFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private AboutFragment target;

  /**
   * Own references to every clicked view, kept so unbind can still remove the listeners after the
   * fragment's fields are nulled. unsplashStatsBtnView is the only one without a matching fragment
   * field.
   */
  private View unsplashBtnView;
  private View versionBtnView;
  private View contactBtnView;
  private View rateBtnView;
  private View donateBtnView;
  private View bugBtnView;
  private View openSourceBtnView;
  private View contributorsBtnView;
  private View githubBtnView;
  private View urlBtnView;
  private View emailBtnView;
  private View unsplashStatsBtnView;

  /**
   * Must run on the main thread because it touches views.
   */
  @UiThread
  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    // Scratch holder reused for each looked-up view before it is cast and stored.
    View view;
    // The toolbar gets a field but no listener. The lookup throws if the id is missing from source
    // or the view is not a Toolbar, and the description string names the field in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // The description covers both the field and the method, so a missing view's error names
    // everything that needed it.
    view = Utils.findRequiredView(source, R.id.unsplash_btn, "field 'mUnsplashBtn' and method 'onViewClicked'");
    // Casting is separate from lookup so the same View can also take the listener. A wrong type
    // fails here with the field named.
    target.mUnsplashBtn = Utils.castView(view, R.id.unsplash_btn, "field 'mUnsplashBtn'", AppCompatButton.class);
    unsplashBtnView = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable has been posted to the
    // main thread, so rapid taps run the handler once. The tapped view, not the field, is passed
    // on so the switch can key on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Uses the final constructor parameter, not the field, so it stays valid until unbind
        // removes the listener.
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.version_btn, "field 'mVersionBtn' and method 'onViewClicked'");
    target.mVersionBtn = Utils.castView(view, R.id.version_btn, "field 'mVersionBtn'", AppCompatButton.class);
    versionBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_btn, "field 'mContactBtn' and method 'onViewClicked'");
    target.mContactBtn = Utils.castView(view, R.id.contact_btn, "field 'mContactBtn'", AppCompatButton.class);
    contactBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rate_btn, "field 'mRateBtn' and method 'onViewClicked'");
    target.mRateBtn = Utils.castView(view, R.id.rate_btn, "field 'mRateBtn'", AppCompatButton.class);
    rateBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.donate_btn, "field 'mDonateBtn' and method 'onViewClicked'");
    target.mDonateBtn = Utils.castView(view, R.id.donate_btn, "field 'mDonateBtn'", AppCompatButton.class);
    donateBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bug_btn, "field 'mBugBtn' and method 'onViewClicked'");
    target.mBugBtn = Utils.castView(view, R.id.bug_btn, "field 'mBugBtn'", AppCompatButton.class);
    bugBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.open_source_btn, "field 'mOpenSourceBtn' and method 'onViewClicked'");
    target.mOpenSourceBtn = Utils.castView(view, R.id.open_source_btn, "field 'mOpenSourceBtn'", AppCompatButton.class);
    openSourceBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.contributors_btn, "field 'mContributorsBtn' and method 'onViewClicked'");
    target.mContributorsBtn = Utils.castView(view, R.id.contributors_btn, "field 'mContributorsBtn'", AppCompatButton.class);
    contributorsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Image buttons are cast to AppCompatImageButton; the others to AppCompatButton.
    view = Utils.findRequiredView(source, R.id.github_btn, "field 'mGithubBtn' and method 'onViewClicked'");
    target.mGithubBtn = Utils.castView(view, R.id.github_btn, "field 'mGithubBtn'", AppCompatImageButton.class);
    githubBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.url_btn, "field 'mUrlBtn' and method 'onViewClicked'");
    target.mUrlBtn = Utils.castView(view, R.id.url_btn, "field 'mUrlBtn'", AppCompatImageButton.class);
    urlBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.email_btn, "field 'mEmailBtn' and method 'onViewClicked'");
    target.mEmailBtn = Utils.castView(view, R.id.email_btn, "field 'mEmailBtn'", AppCompatImageButton.class);
    emailBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Only a click handler is bound for this id, so the description names just the method and no
    // cast is done.
    view = Utils.findRequiredView(source, R.id.unsplash_stats_btn, "method 'onViewClicked'");
    unsplashStatsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  /**
   * Subclasses that override this must call super.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the field can be nulled at once; a second call finds null and throws.
    AboutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields stops them pointing at views of a destroyed layout.
    target.mToolbar = null;
    target.mUnsplashBtn = null;
    target.mVersionBtn = null;
    target.mContactBtn = null;
    target.mRateBtn = null;
    target.mDonateBtn = null;
    target.mBugBtn = null;
    target.mOpenSourceBtn = null;
    target.mContributorsBtn = null;
    target.mGithubBtn = null;
    target.mUrlBtn = null;
    target.mEmailBtn = null;

    // Each listener is removed before its reference is dropped, so later clicks on a
    // still-attached view no longer reach the fragment through the captured target.
    unsplashBtnView.setOnClickListener(null);
    unsplashBtnView = null;
    versionBtnView.setOnClickListener(null);
    versionBtnView = null;
    contactBtnView.setOnClickListener(null);
    contactBtnView = null;
    rateBtnView.setOnClickListener(null);
    rateBtnView = null;
    donateBtnView.setOnClickListener(null);
    donateBtnView = null;
    bugBtnView.setOnClickListener(null);
    bugBtnView = null;
    openSourceBtnView.setOnClickListener(null);
    openSourceBtnView = null;
    contributorsBtnView.setOnClickListener(null);
    contributorsBtnView = null;
    githubBtnView.setOnClickListener(null);
    githubBtnView = null;
    urlBtnView.setOnClickListener(null);
    urlBtnView = null;
    emailBtnView.setOnClickListener(null);
    emailBtnView = null;
    unsplashStatsBtnView.setOnClickListener(null);
    unsplashStatsBtnView = null;
  }
}
