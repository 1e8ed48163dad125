/*
 * Fills the ten view fields of a UserFragment with the views found by id under a given root view,
 * and clears them again on unbind. The constructor must run on the UI thread and fails fast if any
 * id is missing or has the wrong type. unbind nulls the stored target first, so a second call
 * throws instead of silently passing.
 */
package com.obmemex.img.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmemex.img.R;

public class UserFragment_ViewBinding implements Unbinder {
    /**
     * Held only between construction and unbind; null here means the bindings were already
     * cleared.
     */
    private UserFragment target;

    @UiThread
    public UserFragment_ViewBinding(UserFragment target, View source) {
        this.target = target;

        // Each lookup searches below source, so source must be the inflated root that contains all
        // ten ids; the quoted field name appears only in the failure message.
        target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
        target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'mUserAvatar'", AppCompatImageView.class);
        target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
        target.mUserLocation = Utils.findRequiredViewAsType(source, R.id.user_location, "field 'mUserLocation'", TextView.class);
        target.mUserUrl = Utils.findRequiredViewAsType(source, R.id.user_url, "field 'mUserUrl'", TextView.class);
        target.mUserBio = Utils.findRequiredViewAsType(source, R.id.user_bio, "field 'mUserBio'", TextView.class);
        target.mUserContainer = Utils.findRequiredViewAsType(source, R.id.user_container, "field 'mUserContainer'", LinearLayout.class);
        target.mUserProgress = Utils.findRequiredViewAsType(source, R.id.user_progress, "field 'mUserProgress'", ProgressBar.class);
        target.mUserTabs = Utils.findRequiredViewAsType(source, R.id.user_tabs, "field 'mUserTabs'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserFragment target = this.target;
        // Guards against a double unbind, which would otherwise write nulls into a fragment it no
        // longer tracks.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields lets the fragment drop its view tree while the fragment object
        // itself lives on.
        target.mAppBarLayout = null;
        target.mUserAvatar = null;
        target.mUserName = null;
        target.mUserLocation = null;
        target.mUserUrl = null;
        target.mUserBio = null;
        target.mUserContainer = null;
        target.mUserProgress = null;
        target.mUserTabs = null;
        target.mViewPager = null;
    }
}
