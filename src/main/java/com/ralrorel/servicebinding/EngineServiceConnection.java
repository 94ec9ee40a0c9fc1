/*
 * Receives the bind callbacks for the engine service and keeps the manager's engine reference in
 * step with them. On connect it takes the EngineService from the binder, stores it weakly in the
 * manager and registers every observer and listener the manager has collected so far, so observers
 * added before binding also get events. On disconnect it clears the reference, which makes the
 * manager report not connected.
 */
package com.ralrorel.servicebinding;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.acronistrueimage.service.ServiceBinder;
import com.ralrorel.utils.LogUtils;

import java.lang.ref.WeakReference;

/**
 * The service connection.
 */
class EngineServiceConnection implements ServiceConnection {
    final EngineServiceManager manager;

    EngineServiceConnection(EngineServiceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        LogUtils.d(EngineServiceManager.LOG_TAG, "--------------------------------------------- onServiceConnected");
        // The cast holds only when the binder is a ServiceBinder from this process.
        EngineService engine = ((ServiceBinder) service).getService();
        manager.engineRef = new WeakReference(engine);
        if (engine != null) {
            engine.addApplicationObservers(EngineServiceManager.applicationObservers);
            engine.addEngineObservers(EngineServiceManager.engineObservers);
            engine.addSessionObservers(EngineServiceManager.sessionObservers);
            engine.addBackendConnectionObservers(EngineServiceManager.backendConnectionListeners);
            engine.addPasswordRequiredListeners(EngineServiceManager.passwordListeners);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        LogUtils.d(EngineServiceManager.LOG_TAG, "--------------------------------------------- onServiceDisconnected");
        manager.engineRef = new WeakReference(null);
    }
}
