package com.obmemex.common.app;

/**
 * A page the FragmentMaster shows: a fragment that takes the primary page's events.
 */
public interface Listener extends FragmentHost, EventDispatcher {
    Request getRequest();

    /**
     * Set by the master before the page is added, so it is there in onCreate.
     */
    void setRequest(Request request);

    boolean isSwipeBackAllowed();

    void onBackPressed();

    void finish();
}
