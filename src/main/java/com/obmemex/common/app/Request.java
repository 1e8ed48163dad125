package com.obmemex.common.app;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Which page to start and the extras it reads back with getExtra.
 */
public class Request implements Serializable {
    final Class<?> pageClass;
    private final HashMap<String, Object> extras = new HashMap<>();

    public Request(Class<? extends Listener> pageClass) {
        this.pageClass = pageClass;
    }

    public Request putExtra(String key, Object value) {
        extras.put(key, value);
        return this;
    }

    /**
     * Null when the key was never put.
     */
    @SuppressWarnings("unchecked")
    public <T> T getExtra(String key) {
        return (T) extras.get(key);
    }
}
