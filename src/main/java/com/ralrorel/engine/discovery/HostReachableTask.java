/*
 * Probes one host and port by opening a TCP socket, repeating every five seconds until cancelled.
 * Each attempt first checks that Android reports an active network, then tries to connect with a
 * one-second timeout. A success is reported to the discovery service, which then cancels all
 * tasks.
 */
package com.ralrorel.engine.discovery;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.LogUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class HostReachableTask extends DiscoveryTask {

    private final static String LOG_TAG = HostReachableTask.class.getName();

    private final String mHost;
    private final int mPort;
    private Future mFuture;

    public HostReachableTask(BackendDiscoveryService discoveryService, String host, Integer port) {
        super(discoveryService);

        mHost = host;
        mPort = port;
    }

    @Override
    public void startTask(ScheduledExecutorService executor) {
        // Runs at once and then every RETRY_TIMEOUT_MILLIS. A failed attempt only logs and waits
        // for the next run, so this task never calls onException.
        mFuture = executor.scheduleAtFixedRate(() -> {
                    String connectMessage = String.format("Attempt to connect to '%s'...", mHost);

                    if (isNetworkActive()) {
                        connectMessage += String.format(" from %s", AppHelper.getCurrentIpInfo());
                        LogUtils.i(LOG_TAG, connectMessage);

                        // The 1000 ms timeout keeps one attempt well inside the 5 s period.
                        if (isReachable(mHost, mPort, 1000)) {
                            LogUtils.i(LOG_TAG, "'" + mHost + "' is reachable");
                            getDiscoveryService().onComplete(mHost, mPort);
                        }
                    } else {
                        connectMessage += " No active network. Retrying...";
                        LogUtils.i(LOG_TAG, connectMessage);
                    }
                },
                0,
                RETRY_TIMEOUT_MILLIS,
                TimeUnit.MILLISECONDS);
    }

    @Override
    public void cancelTask() {
        LogUtils.i(LOG_TAG, "Cancel attempts to connect to '" + mHost + "'");
        // Passing false lets an attempt that is already connecting finish; its onComplete is then
        // ignored because the service has already set its canceled flag.
        mFuture.cancel(false);
    }

    /**
     * Any exception while querying connectivity counts as no network, so the attempt is skipped
     * and retried on the next run.
     */
    private boolean isNetworkActive() {
        boolean res = false;
        try {
            ConnectivityManager connManager = (ConnectivityManager) AppContext.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            res = connManager.getActiveNetworkInfo() != null;
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "isNetworkActive", e);
        }
        return res;
    }

    /**
     * Returns true only if the connect succeeds; the socket is closed in every case, since only
     * reachability is needed.
     */
    private boolean isReachable(String host, int port, int timeout) {
        SocketAddress socketAddress = new InetSocketAddress(host, port);
        Socket socket = new Socket();
        boolean res = false;
        try {
            socket.connect(socketAddress, timeout);
            res = true;
        } catch (IOException e) {
            LogUtils.i(LOG_TAG, "Socket connect IOException: " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                LogUtils.i(LOG_TAG, "Socket close IOException: " + e.getMessage());
            }
        }
        return res;
    }
}
