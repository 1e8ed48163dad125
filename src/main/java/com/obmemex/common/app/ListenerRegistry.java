/*
 * Holds a publicly mutable list of Listener objects that starts out empty.
 */
package com.obmemex.common.app;

import java.util.ArrayList;

public final class ListenerRegistry {
    public ArrayList<Listener> listeners = new ArrayList<>();

    ListenerRegistry() {
    }
}
