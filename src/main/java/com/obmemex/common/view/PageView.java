/*
 * Page view contract: build the view from an inflater and a parent, then expose its root view,
 * toolbar and options menu id.
 */
package com.obmemex.common.view;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface PageView {
    Toolbar getToolbar();
    int getOptionsMenuId();
    void create(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);
    View getRootView();
}
