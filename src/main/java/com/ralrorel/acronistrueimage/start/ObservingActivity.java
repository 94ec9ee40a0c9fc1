/*
 * A fragment base class that gets its engine API injected in onCreate and registers itself as both
 * an application and an engine observer only between onStart and onStop, so subclasses receive
 * state callbacks only while started.
 */
package com.ralrorel.acronistrueimage.start;

import android.os.Bundle;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.observers.ApplicationObserver;
import com.ralrorel.observers.EngineObserver;

public abstract class ObservingActivity extends AnimatedFragment
        implements ApplicationObserver, EngineObserver {

    /**
     * Null until the injection in onCreate sets it, so it must be injected before onStart and
     * onStop use it.
     */
    EngineServiceApi observable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Daggerify
        AppContext.getAppComponent().inject(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        //Subscribe to notifications
        observable.addApplicationObserver(this);
        observable.addEngineObserver(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        //Unsubscribe from notifications
        observable.removeApplicationObserver(this);
        observable.removeEngineObserver(this);
    }
}
