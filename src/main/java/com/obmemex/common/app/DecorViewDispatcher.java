package com.obmemex.common.app;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Hands events to the activity's own handlers (onKeyDown/onKeyUp, onTouchEvent, ...), never to
 * its dispatch methods, which would run the chain again.
 */
final class DecorViewDispatcher implements EventDispatcher {
    private Activity activity;

    DecorViewDispatcher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The decor view's dispatcher state tracks down/up pairs, so a Back press reaches onKeyUp.
        return event.dispatch(activity, activity.getWindow().getDecorView().getKeyDispatcherState(), activity);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return activity.onKeyShortcut(event.getKeyCode(), event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return activity.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return activity.onTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return activity.onGenericMotionEvent(event);
    }
}
