/*
 * Contract for reaching the engine service: starting or binding it, checking whether a connection
 * exists or the service is running, fetching the engine, and adding or removing five kinds of
 * observers and listeners. getEngine reports an absent engine by throwing EngineNullException
 * instead of returning null, so callers must handle that case.
 */
package com.ralrorel.contracts;

import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.ApplicationObserver;
import com.ralrorel.observers.BackendConnectionStateChanged;
import com.ralrorel.observers.EngineObserver;
import com.ralrorel.observers.PasswordRequiredListener;
import com.ralrorel.observers.SessionObserver;

public interface EngineServiceApi {
    void start();

    void bind();

    boolean isConnected();

    boolean isServiceRunning();

    EngineService getEngine() throws EngineNullException;

    void addApplicationObserver(ApplicationObserver o);

    void removeApplicationObserver(ApplicationObserver o);

    void addEngineObserver(EngineObserver o);

    void removeEngineObserver(EngineObserver o);

    void addSessionObserver(SessionObserver o);

    void removeSessionObserver(SessionObserver o);

    void addBackendConnectionListener(BackendConnectionStateChanged l);

    void removeBackendConnectionListener(BackendConnectionStateChanged l);

    void addPasswordRequiredListener(PasswordRequiredListener listener);

    void removePasswordRequiredListener(PasswordRequiredListener listener);
}
