/*
 * Base for one discovery attempt on the service's shared executor; it keeps the owning service for
 * callbacks and must support starting and later cancelling.
 */
package com.ralrorel.engine.discovery;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

abstract class DiscoveryTask {

    protected final static long RETRY_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(5);

    private final BackendDiscoveryService mDiscoveryService;

    public DiscoveryTask(BackendDiscoveryService discoveryService) {
        mDiscoveryService = discoveryService;
    }

    public BackendDiscoveryService getDiscoveryService() {
        return mDiscoveryService;
    }

    public abstract void startTask(ScheduledExecutorService executor);

    public abstract void cancelTask();
}
