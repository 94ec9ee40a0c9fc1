/*
 * Holds listeners as WeakHashMap keys, so registering a listener does not keep it alive; collected
 * listeners silently drop out. Equal listeners collapse into one entry, and iteration walks the
 * current live keys.
 */
package com.ralrorel.utils;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class WeakListenerList<T> implements Iterable<T> {
    /**
     * Values are always null; only the weakly held keys matter.
     */
    private final Map<T, Object> mListeners = new WeakHashMap<T, Object>();

    public void register(final T listener) {
        mListeners.put(listener, null);
    }

    public void registerAll(final WeakListenerList<T> listener) {
        for (final T object : listener) {
            register(object);
        }
    }

    public void unregister(final Object listener) {
        mListeners.remove(listener);
    }

    public boolean isEmpty() {
        return mListeners.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return mListeners.keySet().iterator();
    }
}
