package com.obmemex.common.view;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page view made of one layout. Pages set their own toolbars and menus, so there are none here.
 */
public abstract class AppDelegate implements PageView {
    private View rootView;

    public abstract int getRootLayoutId();

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public int getOptionsMenuId() {
        return 0;
    }

    @Override
    public void create(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(getRootLayoutId(), parent, false);
    }

    @Override
    public View getRootView() {
        return rootView;
    }
}
