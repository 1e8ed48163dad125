/*
 * Activity presenter base that gets a DataBinder from its subclass while the activity is being
 * created.
 */
package com.obmemex.common.databind;

import android.os.Bundle;

import com.obmemex.common.view.PageView;
import com.obmemex.common.presenter.ActivityPresenter;

public abstract class DataBindActivity<T extends PageView> extends ActivityPresenter<T>{
    protected DataBinder binder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate returns, so binder is null before that point.
        binder=createBinder();
    }

    public  abstract DataBinder createBinder();
}
