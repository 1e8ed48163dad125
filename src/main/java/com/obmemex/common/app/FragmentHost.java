/*
 * Declares the fragment operations a host exposes: its fragment, activity, parent, child manager
 * and view, a target-fragment link with request code, and menu and visibility hints.
 */
package com.obmemex.common.app;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public interface FragmentHost {
    Fragment getFragment();

    Activity getActivity();

    Fragment getParentFragment();

    FragmentManager getChildFragmentManager();

    View getView();

    Fragment getTargetFragment();

    int getTargetRequestCode();

    void setTargetFragment(Fragment fragment, int requestCode);

    void setMenuVisibility(boolean menuVisible);

    void setUserVisibleHint(boolean isVisibleToUser);

    boolean isResumed();
}
