/*
 * Receives broadcasts, logs each one's action and data, and hands the intent to a single static
 * observable shared by this class and every subclass. Observers registered through the static
 * methods therefore see intents from all relay receivers.
 */
package com.ralrorel.fake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Locale;
import java.util.Observer;

/**
 * A generic Intent catcher that relays what it's given into various observers.
 */
public class BroadcastRelay extends BroadcastReceiver {
    private final static String TAG = BroadcastRelay.class.getSimpleName();
    /**
     * Static, so one observer list serves every BroadcastRelay subclass.
     */
    protected final static IntentObservable observable = new IntentObservable();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, String.format(Locale.US, "onReceive action=%s, data=%s", intent.getAction(), intent.getDataString()));

        observable.dispatch(intent);
    }

    public static void addObserver(Observer o) {
        observable.addObserver(o);
    }

    public static void removeObserver(Observer o) {
        observable.deleteObserver(o);
    }

    /**
     * Same effect as addObserver; Observable ignores an observer that is already registered.
     */
    public static void subscribeObserver(Observer o) {
        observable.addObserver(o);
    }
}
