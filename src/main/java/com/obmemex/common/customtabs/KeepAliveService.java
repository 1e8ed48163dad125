/*
 * Bindable service that hands every client one shared, static Binder, and does nothing else when
 * bound.
 */
package com.obmemex.common.customtabs;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class KeepAliveService extends Service {

    private static final Binder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
