package com.ralrorel.utils;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keys are weakly held, so a listener that nothing else references drops out by itself.
 * Registering the same listener twice has no effect.
 */
public class WeakListenerList implements Iterable {
    private final Map mListeners = new WeakHashMap();

    public void register(final Object listener) {
        mListeners.put(listener, null);
    }

    public void registerAll(final WeakListenerList listener) {
        for (final Object object : listener) {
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
    public Iterator iterator() {
        // This iterator fails fast if the list is modified during iteration.
        return mListeners.keySet().iterator();
    }
}
