package com.ralrorel.app.inject;

import android.app.Application;

import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.servicebinding.EngineServiceManager;

/**
 * Dagger module that provides the engine service API.
 */
public class StorageModule {
    public EngineServiceApi provideStorage(Application app) {
            // Each call builds a new EngineServiceManager; nothing in this module caches it.
            return new EngineServiceManager(app);
    }
}
