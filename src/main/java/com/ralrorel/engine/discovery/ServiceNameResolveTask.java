/*
 * Finds a backend on the local network by browsing DNS-SD services of type _http._tcp through
 * Android's NsdManager and keeping only services whose name exactly matches mServiceName.
 * startTask registers the discovery listener. Each match is resolved on the supplied scheduled
 * executor, and a failed resolution is rescheduled after RETRY_TIMEOUT_MILLIS until one succeeds
 * or the task is cancelled. A successful resolution reports the host address and port to the
 * owning BackendDiscoveryService. The volatile mCancelled flag and this object's monitor keep
 * cancelTask and scheduling in step, so no new resolution is scheduled after cancelling and late
 * results are dropped; startTask must run before cancelTask.
 */
package com.ralrorel.engine.discovery;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.utils.LogUtils;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Discovery backend by servicename
 */
class ServiceNameResolveTask extends DiscoveryTask {

    private static final String SERVICE_TYPE = "_http._tcp";
    static final String LOG_TAG = ServiceNameResolveTask.class.getName();

    /**
     * Set by startTask; every resolution attempt, first or retry, is scheduled on it.
     */
    private ScheduledExecutorService mExecutor;
    NsdManager mNsdManager;
    private NsdManager.DiscoveryListener mDiscoveryListener;
    /**
     * Most recently scheduled attempt; each match or retry overwrites it, and it is null when
     * resolveService declined because the task was cancelled.
     */
    Future mFuture;
    /**
     * Volatile so resolver callbacks on other threads see a cancellation without taking the lock.
     */
    private volatile boolean mCancelled;
    final String mServiceName;

    /**
     * Constructor
     * @param discoveryService discovery service
     */
    public ServiceNameResolveTask(BackendDiscoveryService discoveryService, String serviceName) {
        super(discoveryService);
        mServiceName = serviceName;
    }

    /**
     * Start backend discovery task
     * @param executor tasks executor
     */
    @Override
    public void startTask(ScheduledExecutorService executor) {
        LogUtils.i(LOG_TAG, "Discovery serviceName '" + mServiceName + "'...");
        mExecutor = executor;
        mCancelled = false;
        mDiscoveryListener = createDiscoveryListener();
        mNsdManager = (NsdManager)AppContext.getApplication().getSystemService(Context.NSD_SERVICE);
        mNsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
    }

    @Override
    public void cancelTask() {
        LogUtils.i(LOG_TAG, "Cancel discovery serviceName '" + mServiceName + "'...");
        // Same monitor as resolveService, so an attempt is either scheduled before the flag is
        // set, and cancelled here, or never scheduled.
        synchronized (this) {
            mCancelled = true;
            if(mFuture != null && !mFuture.isDone()){
                // Passing false lets an attempt that is already running finish; its result is then
                // discarded by the mCancelled check in onServiceResolved.
                mFuture.cancel(false);
            }
        }
        // Relies on startTask having set mNsdManager and mDiscoveryListener.
        mNsdManager.stopServiceDiscovery(mDiscoveryListener);
    }

    private NsdManager.DiscoveryListener createDiscoveryListener(){
        return new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                LogUtils.i(LOG_TAG, "onStartDiscoveryFailed: " + serviceType);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                LogUtils.i(LOG_TAG, "onStopDiscoveryFailed: " + serviceType);
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
                LogUtils.i(LOG_TAG, "onDiscoveryStarted: " + serviceType);
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                LogUtils.i(LOG_TAG, "onDiscoveryStopped: " + serviceType);
            }

            @Override
            public void onServiceFound(final NsdServiceInfo serviceInfo) {
                LogUtils.i(LOG_TAG, "onServiceFound: " + serviceInfo);
                // Case-sensitive exact match; a null info or any other service name is only
                // logged.
                if (serviceInfo != null && mServiceName.equals(serviceInfo.getServiceName())) {
                    LogUtils.i(LOG_TAG, "resolveService: " + serviceInfo);
                    mFuture = resolveService(serviceInfo, 0);
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                LogUtils.i(LOG_TAG, "onServiceLost: " + serviceInfo);
            }
        };
    }

    final synchronized Future resolveService(final NsdServiceInfo nsdServiceInfo, long delay) {
        // After cancelTask nothing more is scheduled; its executor may be shut down.
        if (mCancelled)
            return null;
        return mExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                mNsdManager.resolveService(nsdServiceInfo, new NsdManager.ResolveListener() {
                    @Override
                    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                        LogUtils.i(LOG_TAG, "Resolve failed - " + errorCode + ". " + serviceInfo);
                        // Retries with the same info after a delay; the chain ends once
                        // resolveService returns null because the task was cancelled.
                        mFuture = resolveService(serviceInfo, RETRY_TIMEOUT_MILLIS);
                    }

                    @Override
                    public void onServiceResolved(NsdServiceInfo serviceInfo) {
                        LogUtils.i(LOG_TAG, "Service resolved. " + serviceInfo);
                        // Covers a resolution that was already in flight when cancelTask ran.
                        if (mCancelled) {
                            return;
                        }
                        getDiscoveryService().onComplete(serviceInfo.getHost().getHostAddress(), serviceInfo.getPort());
                    }
                });
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

}
