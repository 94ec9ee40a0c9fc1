/*
 * Runs discovery tasks side by side to find one reachable backend host and port for an entry
 * point, then reports the outcome to a native handler. startDiscover builds service-name and
 * host-reachability tasks from the entry point's address and discovery configuration, then starts
 * each one on a shared scheduled pool. Tasks call back onComplete or onException. The first
 * onComplete reports its result and cancels everything, while failure is reported only after every
 * task has called onException. All public methods synchronize on the service, so the canceled
 * flag, running count and task list share one lock.
 */
package com.ralrorel.engine.discovery;

import android.app.Application;
import android.net.Uri;
import android.os.Build;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.engine.credentials.BackendEntryPoint;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendDiscoveryService {

    public final static String JSON_IP_LIST = "ip_list";
    public final static String JSON_SERVICE_NAME = "service_name";

    private final static String LOG_TAG = BackendDiscoveryService.class.getName();

    /**
     * Set by each startDiscover call; it receives at most one outcome per round, because both
     * outcome paths cancel the round.
     */
    private NativeTaskHandler mNativeTaskHandler;
    private boolean mCanceled;

    /**
     * Number of tasks that have not yet reported failure; onException counts it down.
     */
    private int mTaskRunningCount;

    private ScheduledExecutorService mExecutor;

    private final List mDiscoveryTasks = new ArrayList();

    public synchronized void startDiscover(NativeTaskHandler nativeTaskHandler, BackendEntryPoint entryPoint) {
        LogUtils.i(LOG_TAG, "startDiscover");

        AppHelper.logIps(LOG_TAG);

        mNativeTaskHandler = nativeTaskHandler;

        mDiscoveryTasks.addAll(getServiceNameResolveTasks(entryPoint));
        mDiscoveryTasks.addAll(getHostReachableTasks(entryPoint));
        mTaskRunningCount = mDiscoveryTasks.size();
        mCanceled = false;

        // With no service name and no usable address there is nothing to try, so failure is
        // reported at once.
        if (mTaskRunningCount == 0) {
            mNativeTaskHandler.onException("Discovery failed.");
            cancelDiscover();
            return;
        }

        // One thread per task, so a task's repeated or blocking work does not hold up the others.
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(mTaskRunningCount);
        mExecutor = executor;

        for (DiscoveryTask discoveryTask : (List<DiscoveryTask>) mDiscoveryTasks) {
            discoveryTask.startTask(executor);
        }
    }

    public synchronized void cancelDiscover() {
        LogUtils.i(LOG_TAG, "cancelDiscover");

        mCanceled = true;

        for (DiscoveryTask discoveryTask : (List<DiscoveryTask>) mDiscoveryTasks) {
            discoveryTask.cancelTask();
        }
        // Clearing the list lets the next startDiscover begin with only its own tasks.
        mDiscoveryTasks.clear();
        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    public synchronized void onComplete(String host, Integer port) {
        LogUtils.i(LOG_TAG, "onComplete: " + host + ":" + port);

        // Successes after the first one, or after a cancel, are ignored.
        if (!mCanceled) {
            mNativeTaskHandler.onComplete(new BackendDiscoveryResult(host, port));
            cancelDiscover();
        }
    }

    public synchronized void onException(String message) {
        LogUtils.i(LOG_TAG, "onException: " + message);

        mTaskRunningCount -= 1;
        if (!mCanceled && mTaskRunningCount == 0) {
            mNativeTaskHandler.onException("Discovery failed.");
            cancelDiscover();
        }
    }

    private List getHostReachableTasks(BackendEntryPoint entryPoint) {
        Map<String, Integer> hosts = new LinkedHashMap<>();
        // Stays -1 when the address is null, which also disables the ip_list hosts below, since
        // they reuse the address's port.
        Integer port = -1;

        String address = entryPoint.getAddress();
        if (address != null) {
            Uri uri = Uri.parse(address);
            String host = uri.getHost();
            port = uri.getPort();
            // Uri.getPort gives -1 when the address has no explicit port, so such an address adds
            // no host.
            if (host == null || port <= -1) {
                LogUtils.i(LOG_TAG, "Invalid URL: " + address);
            } else {
                hosts.put(host, port);
            }
        }

        JSONObject discoveryConfig = entryPoint.getDiscoveryConfig();
        if (discoveryConfig != null) {
            JSONArray ips = discoveryConfig.optJSONArray(JSON_IP_LIST);
            // Each ip_list entry is tried on the address's port. With port 8080 and ip_list [a,
            // b], the map holds the address host, a and b, all on 8080, keeping each host once in
            // insertion order.
            if (ips != null && port > -1) {
                for(int i = 0; i < ips.length(); i++){
                    String ip = ips.optString(i, null);
                    if (ip != null) {
                        hosts.put(ip, port);
                    }
                }
            }
        }

        List result = new ArrayList(hosts.size());

        for (Map.Entry<String, Integer> host : hosts.entrySet()) {
            result.add(new HostReachableTask(this, host.getKey(), host.getValue()));
        }
        return result;
    }

    private List getServiceNameResolveTasks(BackendEntryPoint entryPoint) {
        if (entryPoint.getDiscoveryConfig() != null) {
            String serviceName = entryPoint.getDiscoveryConfig().optString(JSON_SERVICE_NAME, null);
            if (serviceName != null) {
                // Lollipop and later use ServiceNameResolveTask; older releases use the
                // JmDNS-based task, which needs the application context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return Collections.singletonList(new ServiceNameResolveTask(this, serviceName));
                } else {
                    Application context = AppContext.getApplication();
                    return Collections.singletonList(new ServiceNameResolveByJmDnsTask(this, serviceName, context));
                }
            }
        }
        return Collections.emptyList();
    }
}
