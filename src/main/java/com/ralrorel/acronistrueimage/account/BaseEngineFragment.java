/*
 * Base for fragments that drive the engine. The hosting activity must implement EngineController;
 * backup, analysis and state requests are forwarded to it, and engineProvider is filled by the app
 * component in onCreate.
 */
package com.ralrorel.acronistrueimage.account;

import android.content.Context;
import android.os.Bundle;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.screens.AnalyticsFragment;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.engine.control.EngineController;
import com.ralrorel.observers.NativeEngineObserver;

import javax.inject.Inject;

@SuppressWarnings("WeakerAccess")
public class BaseEngineFragment extends AnalyticsFragment {

    @Inject
    protected EngineServiceApi engineProvider;

    private EngineController listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // listener stays null until onAttach, so the request methods must not be called before
            // then. A host that does not implement EngineController fails here with a
            // ClassCastException naming the context.
            listener = (EngineController) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentEventListener interface.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.getAppComponent().inject(this);
    }

    public EngineController getListener() {
        return listener;
    }

    protected void requestBackup() {
        listener.backUp();
    }

    protected void requestAnalysis() {
        listener.analyse();
    }

    protected NativeEngineObserver.EngineState.Value getEngineState() {
        return listener.getState();
    }
}
