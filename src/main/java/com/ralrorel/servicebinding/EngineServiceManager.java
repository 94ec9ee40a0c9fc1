/*
 * Implements EngineServiceApi by binding the application to EngineService and passing observer
 * registrations on to it. Observers are kept in static lists that outlive any one connection, and
 * EngineServiceConnection hands those lists to the engine each time a connection is made. Each add
 * or remove updates the list first and then, if connected, the engine as well. Being connected
 * means only that the weak engine reference still resolves. Adding an application, engine or
 * session observer while connected also pushes the current state to it at once, so it does not
 * have to wait for the next change.
 */
package com.ralrorel.servicebinding;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.ApplicationObserver;
import com.ralrorel.observers.BackendConnectionStateChanged;
import com.ralrorel.observers.EngineObserver;
import com.ralrorel.observers.NativeApplicationObserver;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.observers.NativeSessionObserver;
import com.ralrorel.observers.PasswordRequiredListener;
import com.ralrorel.observers.SessionObserver;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.WeakListenerList;

import java.lang.ref.WeakReference;

/**
 * The service manager.
 */
public class EngineServiceManager implements EngineServiceApi {
    /**
     * The tag is AppContext's class name; EngineServiceConnection logs under it too.
     */
    final static String LOG_TAG = AppContext.class.getName();
    /**
     * Static, so every manager instance shares these registrations and they are kept across
     * disconnects; EngineServiceConnection passes them to each newly connected engine.
     */
    final static WeakListenerList applicationObservers = new WeakListenerList();
    final static WeakListenerList engineObservers = new WeakListenerList();
    final static WeakListenerList sessionObservers = new WeakListenerList();
    final static WeakListenerList backendConnectionListeners = new WeakListenerList();
    final static WeakListenerList passwordListeners = new WeakListenerList();

    final private Application application;

    public EngineServiceManager(Application application) {
        this.application = application;
    }

    /**
     * Package-visible so EngineServiceConnection can replace it; it resolves to null before the
     * first connection and after a disconnect, and being weak it does not by itself keep the
     * engine reachable.
     */
    WeakReference engineRef = new WeakReference(null);
    private ServiceConnection connection = new EngineServiceConnection(this);

    @Override
    public void start() {
        LogUtils.d(LOG_TAG, "Start service");
        Intent intent = new Intent(application, EngineService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; BIND_IMPORTANT asks for it to
        // be raised to the foreground level when the client is.
        application.bindService(intent, connection,
                Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    }

    @Override
    public void bind() {
        LogUtils.d(LOG_TAG, "Bind service");
        Intent intent = new Intent(application, EngineService.class);
        // Flags 0 do not create the service: the connection callbacks fire only once something
        // else, such as start, creates it.
        application.bindService(intent, connection, 0);
    }

    @Override
    public boolean isConnected() {
        // True from onServiceConnected until onServiceDisconnected, as long as the engine object
        // has not been garbage-collected.
        return engineRef.get() != null;
    }

    @Override
    public boolean isServiceRunning() {
        boolean isServiceRunning = false;
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        String className = EngineService.class.getName();
        // Searches the services ActivityManager reports as running for EngineService's class name;
        // no match gives false.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                LogUtils.d(LOG_TAG, "Service is running...");
                return true;
            }
        }
        LogUtils.d(LOG_TAG, "Service is not running");
        return isServiceRunning;
    }

    @Override
    public EngineService getEngine() throws EngineNullException {
        // The reference can clear between isConnected and this call, which is why every caller
        // below catches EngineNullException.
        EngineService engine = (EngineService) engineRef.get();
        if (engine == null) {
            throw new EngineNullException();
        }
        return engine;
    }

    @Override
    public void addApplicationObserver(ApplicationObserver o) {
        // Kept in the list first, so the observer is not lost while disconnected and reaches the
        // engine on the next connection.
        applicationObservers.register(o);
        if (isConnected()) {
            try {
                EngineService engine = getEngine();
                engine.addApplicationObserver(o);
                // The current state is delivered right away; a null state is not delivered.
                NativeApplicationObserver.ApplicationState state = engine.getApplicationState();
                if (state != null) {
                    o.onStateChanged(state);
                }
            } catch (EngineNullException e) {
                // Only printed: the observer stays in the list and is added to the engine on the
                // next connection.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void removeApplicationObserver(ApplicationObserver o) {
        // Removed from the list even while disconnected, so a later connection does not add it
        // back.
        applicationObservers.unregister(o);
        if (isConnected()) {
            try {
                getEngine().removeApplicationObserver(o);
            } catch (EngineNullException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void addEngineObserver(EngineObserver o) {
        engineObservers.register(o);
        if (isConnected()) {
            try {
                EngineService engine = getEngine();
                engine.addEngineObserver(o);
                NativeEngineObserver.EngineState state = engine.getEngineState();
                if (state != null) {
                    o.onStateChanged(state);
                }
            } catch (EngineNullException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void removeEngineObserver(EngineObserver o) {
        engineObservers.unregister(o);
        if (isConnected()) {
            try {
                getEngine().removeEngineObserver(o);
            } catch (EngineNullException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void addSessionObserver(SessionObserver o) {
        sessionObservers.register(o);
        if (isConnected()) {
            try {
                EngineService engine = getEngine();
                engine.addSessionObserver(o);
                NativeSessionObserver.SessionState state = engine.getSessionState();
                if (state != null) {
                    o.onStateChanged(state);
                    // Progress is sent only together with a non-null session state.
                    o.onProgress(engine.getProgress());
                }
            } catch (EngineNullException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void removeSessionObserver(SessionObserver o) {
        sessionObservers.unregister(o);
        if (isConnected()) {
            try {
                getEngine().removeSessionObserver(o);
            } catch (EngineNullException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void addBackendConnectionListener(BackendConnectionStateChanged l) {
        backendConnectionListeners.register(l);
        if (isConnected()) {
            try {
                // Backend connection and password listeners receive no initial state here, only
                // later events.
                getEngine().addBackendConnectionObserver(l);
            } catch (EngineNullException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void removeBackendConnectionListener(BackendConnectionStateChanged l) {
        backendConnectionListeners.unregister(l);
        if (isConnected()) {
            try {
                getEngine().removeBackendConnectionObserver(l);
            } catch (EngineNullException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void addPasswordRequiredListener(PasswordRequiredListener listener) {
        passwordListeners.register(listener);
        if (isConnected()) {
            try {
                getEngine().addPasswordRequiredListener(listener);
            } catch (EngineNullException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void removePasswordRequiredListener(PasswordRequiredListener listener) {
        passwordListeners.unregister(listener);
        if (isConnected()) {
            try {
                getEngine().removePasswordRequiredListener(listener);
            } catch (EngineNullException e) {
                e.printStackTrace();
            }
        }
    }
}
