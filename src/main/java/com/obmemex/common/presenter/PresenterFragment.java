/*
 * Bases each page on a PageView delegate: onCreate builds the delegate, onCreateView inflates it,
 * optionally in a theme, and onViewCreated then hands over to bindEvenListener for subclasses.
 * Page navigation goes through the activity's FragmentMaster, reached by casting the host
 * activity, and finish marks the page before asking the master to remove it. Every input event
 * hook returns false, leaving events unconsumed unless a subclass overrides it.
 */
package com.obmemex.common.presenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obmemex.common.annotation.ViewId;
import com.obmemex.common.app.FragmentMaster;
import com.obmemex.common.app.FragmentMasterProvider;
import com.obmemex.common.app.Listener;
import com.obmemex.common.app.Request;
import com.obmemex.common.view.PageView;
import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * A page whose view is a PageView of the class getDelegateClass names, inflated in the theme of
 * its @ViewId. Pages started through a Request live in the activity's FragmentMaster; a child
 * page (a tab) reaches the same master.
 */
public abstract class PresenterFragment<T extends PageView> extends RxFragment implements Listener {
    protected T viewDelegate;
    private Request request;
    private boolean swipeBack = true;
    private boolean finishing;

    protected abstract Class<T> getDelegateClass();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The delegate class needs an accessible no-argument constructor; otherwise the
            // reflection error is rethrown unchecked and the page fails to be created.
            viewDelegate = getDelegateClass().newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewId viewId = getClass().getAnnotation(ViewId.class);
        // An id of -1 means no theme, and the inflater passed in is used as it is.
        if (viewId != null && viewId.id() != -1) {
            // Cloning the inflater makes the layout's theme attributes resolve against that theme
            // without changing the activity's theme.
            inflater = inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), viewId.id()));
        }
        viewDelegate.create(inflater, container, savedInstanceState);
        return viewDelegate.getRootView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, with the delegate's views already in place for subclasses to look up.
        bindEvenListener(savedInstanceState);
    }

    /**
     * Runs once the view exists and before onActivityCreated.
     */
    public void bindEvenListener(Bundle savedInstanceState) {
    }

    private FragmentMaster getFragmentMaster() {
        // Throws ClassCastException when the host activity does not provide a master, and fails
        // with a null activity once the page is detached.
        return ((FragmentMasterProvider) getActivity()).getFragmentMaster();
    }

    public void startFragment(Request request) {
        getFragmentMaster().startRequest(request);
    }

    @Override
    public void finish() {
        // Set before the master is asked, and it stays set even when the master ignores a page it
        // does not hold.
        finishing = true;
        getFragmentMaster().finish(this);
    }

    public boolean isFinishing() {
        return finishing;
    }

    /**
     * Back on the primary page; finishes it unless a subclass does otherwise.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The request that started this page; null for a child page.
     */
    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public void setRequest(Request request) {
        this.request = request;
    }

    /**
     * Only the top page's choice counts.
     */
    public void allowSwipeBack(boolean allow) {
        swipeBack = allow;
    }

    @Override
    public boolean isSwipeBackAllowed() {
        // True by default.
        return swipeBack;
    }

    public void setSoftInputMode(int mode) {
        // The mode is set on the activity's window, so it stays for pages shown after this one
        // until something changes it.
        getActivity().getWindow().setSoftInputMode(mode);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning false leaves the key event unconsumed; subclasses override these hooks to take
        // events.
        return false;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return false;
    }
}
