/*
 * Connects PhotoFragment's view fields to views found by ID under a given root, and clears them on
 * unbind. Every lookup in the constructor is required, so a layout that lacks one of these IDs, or
 * holds a view of another type under it, makes construction throw. The fields fall into groups:
 * app bar and toolbar, a large image with its progress bar, user name and avatar, title and
 * indicator button, a bottom sheet with location, date, likes, downloads and color, a detail area
 * with its progress bar, and the exif values. unbind nulls the same fields and throws if it is
 * called twice.
 */
package com.obmemex.img.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmemex.img.R;
import com.obmemex.img.ui.widget.biv.view.BigImageView;

public class PhotoFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which nulls it and uses that null to detect a repeated call.
   */
  private PhotoFragment target;

  /**
   * Must run on the UI thread. source is the root view that the IDs are searched under, and every
   * field is assigned before the constructor returns.
   */
  @UiThread
  public PhotoFragment_ViewBinding(PhotoFragment target, View source) {
    this.target = target;

    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mPreviewProgress = Utils.findRequiredViewAsType(source, R.id.preview_progress, "field 'mPreviewProgress'", ProgressBar.class);
    // BigImageView is the app's own widget type, and the lookup checks that the found view is one.
    target.mBigImage = Utils.findRequiredViewAsType(source, R.id.big_image, "field 'mBigImage'", BigImageView.class);
    target.mUserTxt = Utils.findRequiredViewAsType(source, R.id.user_txt, "field 'mUserTxt'", AppCompatTextView.class);
    target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'mUserAvatar'", AppCompatImageView.class);
    target.mIndicatorBtn = Utils.findRequiredViewAsType(source, R.id.indicator_btn, "field 'mIndicatorBtn'", AppCompatImageButton.class);
    target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.title_txt, "field 'mTitleTxt'", AppCompatTextView.class);
    target.mBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'mBottomSheet'", NestedScrollView.class);
    target.mInfoLocation = Utils.findRequiredViewAsType(source, R.id.info_location, "field 'mInfoLocation'", AppCompatTextView.class);
    target.mInfoDate = Utils.findRequiredViewAsType(source, R.id.info_date, "field 'mInfoDate'", AppCompatTextView.class);
    target.mInfoLikes = Utils.findRequiredViewAsType(source, R.id.info_likes, "field 'mInfoLikes'", AppCompatTextView.class);
    target.mInfoDownloads = Utils.findRequiredViewAsType(source, R.id.info_downloads, "field 'mInfoDownloads'", AppCompatTextView.class);
    target.mInfoColor = Utils.findRequiredViewAsType(source, R.id.info_color, "field 'mInfoColor'", AppCompatTextView.class);
    target.mDetailContent = Utils.findRequiredViewAsType(source, R.id.detail_content, "field 'mDetailContent'", LinearLayout.class);
    target.mDetailProgress = Utils.findRequiredViewAsType(source, R.id.detail_progress, "field 'mDetailProgress'", ProgressBar.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // The exif group covers dimensions, make, model, exposure, aperture, ISO and focal length,
    // each held in its own text view.
    target.mExifDimensions = Utils.findRequiredViewAsType(source, R.id.exif_dimensions, "field 'mExifDimensions'", AppCompatTextView.class);
    target.mExifMake = Utils.findRequiredViewAsType(source, R.id.exif_make, "field 'mExifMake'", AppCompatTextView.class);
    target.mExifModel = Utils.findRequiredViewAsType(source, R.id.exif_model, "field 'mExifModel'", AppCompatTextView.class);
    target.mExifExposure = Utils.findRequiredViewAsType(source, R.id.exif_exposure, "field 'mExifExposure'", AppCompatTextView.class);
    target.mExifAperture = Utils.findRequiredViewAsType(source, R.id.exif_aperture, "field 'mExifAperture'", AppCompatTextView.class);
    target.mExifIso = Utils.findRequiredViewAsType(source, R.id.exif_iso, "field 'mExifIso'", AppCompatTextView.class);
    target.mExifFocalLength = Utils.findRequiredViewAsType(source, R.id.exif_focal_length, "field 'mExifFocalLength'", AppCompatTextView.class);
  }

  /**
   * Subclasses that override unbind must call this one.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copies the target to a local before clearing the field, so the nulling below still reaches
    // the fragment.
    PhotoFragment target = this.target;
    // A second call finds target already null and throws instead of clearing anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each assignment from the constructor is undone here, so after unbind the fragment holds no
    // references to these views.
    target.mAppBarLayout = null;
    target.mPreviewProgress = null;
    target.mBigImage = null;
    target.mUserTxt = null;
    target.mUserAvatar = null;
    target.mIndicatorBtn = null;
    target.mTitleTxt = null;
    target.mBottomSheet = null;
    target.mInfoLocation = null;
    target.mInfoDate = null;
    target.mInfoLikes = null;
    target.mInfoDownloads = null;
    target.mInfoColor = null;
    target.mDetailContent = null;
    target.mDetailProgress = null;
    target.mToolbar = null;
    target.mExifDimensions = null;
    target.mExifMake = null;
    target.mExifModel = null;
    target.mExifExposure = null;
    target.mExifAperture = null;
    target.mExifIso = null;
    target.mExifFocalLength = null;
  }
}
