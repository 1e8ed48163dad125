package com.obmemex.common.presenter;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;

import com.obmemex.common.app.FragmentMaster;
import com.obmemex.common.app.FragmentMasterProvider;
import com.obmemex.common.app.MasterHolder;
import com.obmemex.common.view.PageView;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * An activity whose view is a PageView of the class getDelegateClass names, and whose pages a
 * FragmentMaster keeps.
 */
public abstract class ActivityPresenter<T extends PageView> extends RxAppCompatActivity implements FragmentMasterProvider {
    protected T viewDelegate;
    private MasterHolder masterHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pages are not restored: each start builds them again from its requests (a page's
        // request is not saved), so the fragment manager gets no saved state.
        super.onCreate(null);
        masterHolder = new MasterHolder(this);
        try {
            viewDelegate = getDelegateClass().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        viewDelegate.create(getLayoutInflater(), null, savedInstanceState);
        setContentView(viewDelegate.getRootView());
        if (viewDelegate.getToolbar() != null) {
            setSupportActionBar(viewDelegate.getToolbar());
        }
        bindEvenListener(savedInstanceState);
    }

    protected abstract Class<T> getDelegateClass();

    /**
     * Runs once the view is set, so subclasses can bind and look up views here.
     */
    protected void bindEvenListener(Bundle savedInstanceState) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (viewDelegate.getOptionsMenuId() != 0) {
            getMenuInflater().inflate(viewDelegate.getOptionsMenuId(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public FragmentMaster getFragmentMaster() {
        return masterHolder.master;
    }

    @Override
    public void onBackPressed() {
        if (!getFragmentMaster().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return getFragmentMaster().eventDispatcher.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return getFragmentMaster().eventDispatcher.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return getFragmentMaster().eventDispatcher.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return getFragmentMaster().eventDispatcher.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return getFragmentMaster().eventDispatcher.dispatchGenericMotionEvent(event);
    }
}
