/*
 * Creates one FragmentMasterImpl for the given activity and keeps it in a public field.
 */
package com.obmemex.common.app;

import android.support.v7.app.AppCompatActivity;

public final class MasterHolder {
    public FragmentMaster master;

    public MasterHolder(AppCompatActivity activity) {
        this.master = new FragmentMasterImpl(activity);
    }
}
