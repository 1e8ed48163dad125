/*
 * Routes each input event through up to three dispatchers in turn and stops at the first that
 * reports it handled: the window's view hierarchy, then an optional extra dispatcher, then the
 * decor view. Before dispatching, each method notifies the activity of user interaction. Touch is
 * the exception and notifies only on the initial press. The two fixed dispatchers are built once
 * from the activity. The extra one can be assigned later from within the package.
 */
package com.obmemex.common.app;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

public final class ActivityEventDispatcher implements EventDispatcher {
    private Activity activity;
    /**
     * Package-visible and null until assigned; while null, the middle step of every chain is
     * skipped.
     */
    EventDispatcher extraDispatcher;
    private WindowEventDispatcher windowDispatcher; // first resort
    private DecorViewDispatcher decorDispatcher; // last resort

    /**
     * Both fixed dispatchers wrap the same activity, so all steps of a chain act on the same
     * window.
     */
    ActivityEventDispatcher(Activity activity) {
        this.activity = activity;
        windowDispatcher = new WindowEventDispatcher(activity);
        decorDispatcher = new DecorViewDispatcher(activity);
    }

    private boolean hasExtraDispatcher() {
        return extraDispatcher != null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        activity.onUserInteraction();
        // Short-circuit evaluation means a later dispatcher runs only if every earlier one
        // returned false; if the window consumes a key, neither the extra nor the decor dispatcher
        // sees it.
        return windowDispatcher.dispatchKeyEvent(event) ||
                (hasExtraDispatcher() && extraDispatcher.dispatchKeyEvent(event)) ||
                decorDispatcher.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        activity.onUserInteraction();
        return windowDispatcher.dispatchKeyShortcutEvent(event) ||
                (hasExtraDispatcher() && extraDispatcher.dispatchKeyShortcutEvent(event)) ||
                decorDispatcher.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN counts, so a drag made of one DOWN and many MOVE events yields a single
        // onUserInteraction call rather than one per event.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            activity.onUserInteraction();
        return windowDispatcher.dispatchTouchEvent(event) ||
                (hasExtraDispatcher() && extraDispatcher.dispatchTouchEvent(event)) ||
                decorDispatcher.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        activity.onUserInteraction();
        return windowDispatcher.dispatchTrackballEvent(event) ||
                (hasExtraDispatcher() && extraDispatcher.dispatchTrackballEvent(event)) ||
                decorDispatcher.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        activity.onUserInteraction();
        return windowDispatcher.dispatchGenericMotionEvent(event) ||
                (hasExtraDispatcher() && extraDispatcher.dispatchGenericMotionEvent(event)) ||
                decorDispatcher.dispatchGenericMotionEvent(event);
    }

}
