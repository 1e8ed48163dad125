package com.obmemex.common.app;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Receives the activity's input events; true means the event was consumed.
 */
public interface EventDispatcher {
    boolean dispatchKeyEvent(KeyEvent event);

    boolean dispatchKeyShortcutEvent(KeyEvent event);

    boolean dispatchTouchEvent(MotionEvent event);

    boolean dispatchTrackballEvent(MotionEvent event);

    boolean dispatchGenericMotionEvent(MotionEvent event);
}
