/*
 * Forwards each event type directly to the activity window's matching superDispatch method. That
 * method delivers the event into the window's view hierarchy without passing back through the
 * activity's own dispatch methods. Each result tells whether the hierarchy consumed the event.
 * ActivityEventDispatcher uses this class as its first step and falls through to its next
 * dispatcher on false.
 */
package com.obmemex.common.app;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

final class WindowEventDispatcher implements EventDispatcher {
    private Activity activity;

    WindowEventDispatcher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The window is fetched from the activity on every call rather than stored at
        // construction.
        return activity.getWindow().superDispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return activity.getWindow().superDispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return activity.getWindow().superDispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return activity.getWindow().superDispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return activity.getWindow().superDispatchGenericMotionEvent(event);
    }
}
