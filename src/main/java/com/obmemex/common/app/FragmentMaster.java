package com.obmemex.common.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps an activity's stack of pages. The top page is the primary one: it alone gets the menu,
 * the user-visible hint, the Back press and the events the window leaves unconsumed.
 */
public abstract class FragmentMaster {
    /**
     * Guarded by its own monitor.
     */
    public final List<LifecycleCallbacks> lifecycleCallbacks = new ArrayList<>();
    /**
     * The activity sends its input events here.
     */
    public final ActivityEventDispatcher eventDispatcher;

    FragmentMaster(Activity activity) {
        eventDispatcher = new ActivityEventDispatcher(activity);
    }

    /**
     * Shows the requested page on top of the others.
     */
    public abstract void startRequest(Request request);

    /**
     * Removes the page and shows the one below; the activity finishes with its last page.
     */
    public abstract void finish(Listener page);

    /**
     * Hands Back to the primary page; false when there is none.
     */
    public abstract boolean onBackPressed();

    static final int RESUMED = 0, ACTIVATED = 1, DEACTIVATED = 2, PAUSED = 3;

    void notifyCallbacks(Listener page, int event) {
        synchronized (lifecycleCallbacks) {
            for (LifecycleCallbacks callbacks : lifecycleCallbacks) {
                switch (event) {
                    case RESUMED: callbacks.onFragmentResumed(page); break;
                    case ACTIVATED: callbacks.onFragmentActivated(page); break;
                    case DEACTIVATED: callbacks.onFragmentDeactivated(page); break;
                    default: callbacks.onFragmentPaused(page); break;
                }
            }
        }
    }

    /**
     * Activated and deactivated follow the primary page; resumed and paused the page's fragment.
     */
    public interface LifecycleCallbacks {
        void onFragmentResumed(Listener fragment);

        void onFragmentActivated(Listener fragment);

        void onFragmentDeactivated(Listener fragment);

        void onFragmentPaused(Listener fragment);
    }

    public static class LifecycleCallbacksAdapter implements LifecycleCallbacks {
        @Override
        public void onFragmentResumed(Listener fragment) {
        }

        @Override
        public void onFragmentActivated(Listener fragment) {
        }

        @Override
        public void onFragmentDeactivated(Listener fragment) {
        }

        @Override
        public void onFragmentPaused(Listener fragment) {
        }
    }
}
