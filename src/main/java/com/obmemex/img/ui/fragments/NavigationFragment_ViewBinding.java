/*
 * Connects NavigationFragment to its layout: the constructor finds the avatar, toolbar and bottom
 * bar by id in the given root view and writes them into the fragment's fields, and unbind nulls
 * those fields again. The instance keeps the target only until unbind, so a second unbind call
 * throws.
 */
package com.obmemex.img.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmemex.img.R;
import com.obmemex.img.ui.widget.CircleImageView;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

public class NavigationFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the bindings as released.
     */
    private NavigationFragment target;

    @UiThread
    public NavigationFragment_ViewBinding(NavigationFragment target, View source) {
        this.target = target;

        // Throws if a view is missing or of the wrong type, so a layout without these ids fails at
        // bind time rather than later.
        target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'mUserAvatar'", CircleImageView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mBottomNavigation = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'mBottomNavigation'", BottomNavigation.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NavigationFragment target = this.target;
        // Guards against a second unbind on the same binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUserAvatar = null;
        target.mToolbar = null;
        target.mBottomNavigation = null;
    }
}
