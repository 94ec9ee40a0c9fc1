/*
 * Finds a named HTTP service on the local network through multicast DNS over Wi-Fi; the service
 * uses it on releases before Lollipop. startTask schedules startJmDNS, which waits for Wi-Fi and
 * its address, takes a multicast lock and registers this object as a listener for the service
 * type. Any unmet step reschedules the start after five seconds. serviceResolved reports a
 * matching service that has an address, and otherwise restarts JmDNS. Start and stop both run on
 * the shared executor and lock this object, so a stop never interleaves with a half-done start.
 */
package com.ralrorel.engine.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ralrorel.utils.LogUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

class ServiceNameResolveByJmDnsTask extends DiscoveryTask implements ServiceListener {

    private final static String LOG_TAG = ServiceNameResolveByJmDnsTask.class.getName();
    private final static String SERVICE_TYPE = "_http._tcp.local.";
    private final static String TASK_NAME = ServiceNameResolveByJmDnsTask.class.getSimpleName();

    private final String mServiceName;
    private final Context mContext;

    /**
     * Latest scheduled start; every retry replaces it, so cancelTask cancels the pending one.
     */
    private Future mFuture;
    private ScheduledExecutorService mExecutor;
    private JmDNS mJmDNS;
    private WifiManager mWifiManager;
    /**
     * Held while JmDNS runs so the device receives multicast packets on Wi-Fi.
     */
    private WifiManager.MulticastLock mMulticastLock;

    public ServiceNameResolveByJmDnsTask(BackendDiscoveryService discoveryService, String serviceName, Context context) {
        super(discoveryService);
        mServiceName = serviceName;
        mContext = context;
    }

    @Override
    public void startTask(ScheduledExecutorService executor) {
        LogUtils.i(LOG_TAG, "Discovery serviceName '" + mServiceName + "'...");
        mExecutor = executor;

        mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mMulticastLock = mWifiManager.createMulticastLock(TASK_NAME);
        mFuture = startJmDNS(0);
    }

    @Override
    public void cancelTask() {
        LogUtils.i(LOG_TAG, "Cancel discovery serviceName '" + mServiceName + "'...");
        // A start that has already run is not cancelled; stopJmDNS below undoes whatever it set
        // up.
        if (mFuture != null && !mFuture.isDone()) {
            mFuture.cancel(false);
        }
        stopJmDNS();
    }

    private Future startJmDNS(final long delay) {
        return mExecutor.schedule(() -> {
                    // Inside the lambda this is the task itself, so starts and stops share one
                    // lock.
                    synchronized (this) {
                        LogUtils.i(LOG_TAG, "Start JmDNS...");

                        if (!mWifiManager.isWifiEnabled()) {
                            LogUtils.i(LOG_TAG, "Wifi is disabled. Retrying...");
                            mFuture = startJmDNS(RETRY_TIMEOUT_MILLIS);
                            return;
                        }

                        // getWifiInetAddress returns null when the reported address gives no valid
                        // byte array; that case is retried like disabled Wi-Fi.
                        InetAddress wifiInetAddress = getWifiInetAddress(mWifiManager);
                        if (wifiInetAddress == null) {
                            LogUtils.i(LOG_TAG, "Wifi InetAddress is null. Retrying...");
                            mFuture = startJmDNS(RETRY_TIMEOUT_MILLIS);
                            return;
                        }

                        // The lock is taken before JmDNS.create and released again if creation
                        // fails, so a failed attempt leaves it unheld.
                        wifiLock();

                        try {
                            mJmDNS = JmDNS.create(wifiInetAddress, TASK_NAME);
                        } catch (IOException e) {
                            LogUtils.e(LOG_TAG, "JmDNS.create(). Retrying...", e);
                            wifiUnlock();
                            mFuture = startJmDNS(RETRY_TIMEOUT_MILLIS);
                            return;
                        }

                        // Events arrive for any service of this type; serviceResolved filters them
                        // by name.
                        mJmDNS.addServiceListener(SERVICE_TYPE, ServiceNameResolveByJmDnsTask.this);

                        LogUtils.i(LOG_TAG, "JmDNS started.");
                    }
                },
                delay,
                TimeUnit.MILLISECONDS);
    }

    private Future stopJmDNS() {
        // Submitted without delay; it still runs if cancelDiscover shuts the executor down right
        // after, since shutdown lets already submitted tasks run.
        return mExecutor.submit(() -> {
            synchronized (this) {
                LogUtils.i(LOG_TAG, "Stop JmDNS...");

                wifiUnlock();

                // mJmDNS is null if no start reached JmDNS.create, so a stop before any start, or
                // a second stop, only releases the lock.
                if (mJmDNS != null) {
                    mJmDNS.removeServiceListener(SERVICE_TYPE, ServiceNameResolveByJmDnsTask.this);
                    try {
                        mJmDNS.close();
                    } catch (IOException e) {
                        LogUtils.e(LOG_TAG, "mJmDNS.close()", e);
                    }
                    mJmDNS = null;
                }

                LogUtils.i(LOG_TAG, "JmDNS stopped.");
            }
        });
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        LogUtils.i(LOG_TAG, "serviceAdded: " + event.getName());
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
        LogUtils.i(LOG_TAG, "serviceRemoved: " + event.getName());
    }

    @Override
    public void serviceResolved(ServiceEvent event) {
        LogUtils.i(LOG_TAG, "serviceResolved: " + event.getName());

        // Events for other names of the same type are ignored without a restart.
        if (!mServiceName.equals(event.getName())) {
            return;
        }
        ServiceInfo info = event.getInfo();

        if (info != null) {
            String host = getHostAddress(info);
            if (host != null) {
                int port = info.getPort();
                LogUtils.i(LOG_TAG, "serviceFound: " + event.getName() + ": " + host + ":" + port);
                getDiscoveryService().onComplete(host, port);
                return;
            }
        }

        // A matching service with no usable address restarts JmDNS after 5 s, unless the discovery
        // was cancelled and its executor shut down.
        if (mExecutor.isShutdown()) {
            return;
        }
        // The stop runs now and the new start 5 s later, each under this task's lock.
        stopJmDNS();
        mFuture = startJmDNS(RETRY_TIMEOUT_MILLIS);
    }

    private void wifiLock() {
        mMulticastLock.acquire();
    }

    private void wifiUnlock() {
        // Releasing a lock that is not held throws, so this check lets both a failed start and
        // every stop call wifiUnlock.
        if (mMulticastLock.isHeld()) {
            mMulticastLock.release();
        }
    }

    private InetAddress getWifiInetAddress(WifiManager wifiManager) {
        // WifiInfo reports the address with its bytes reversed; put it in network byte order
        int ipAddress = Integer.reverseBytes(wifiManager.getConnectionInfo().getIpAddress());
        // toByteArray gives the shortest two's-complement form. 0x0A000001 gives four bytes, but
        // 0x00A80105 gives three, which getByAddress rejects with UnknownHostException, so the
        // method returns null.
        byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

        InetAddress address;
        try {
            address = InetAddress.getByAddress(ipByteArray);
        } catch (UnknownHostException ex) {
            LogUtils.i(LOG_TAG, "getWifiInetAddress error: " + ex.getMessage());
            address = null;
        }

        return address;
    }

    private String getHostAddress(ServiceInfo info) {
        String res = null;
        InetAddress[] inetAddresses = info.getInetAddresses();
        // Returns null when the service lists no addresses, which makes serviceResolved restart
        // JmDNS.
        if (inetAddresses.length > 0) {
            res = inetAddresses[0].getHostAddress();
        }
        return res;
    }
}
