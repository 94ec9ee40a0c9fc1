/*
 * BroadcastReceiver that, once registered, listens for connectivity and Wi‑Fi state broadcasts. On
 * each broadcast it classifies the active network and passes the result to a native handler, if
 * one has been set. The active network is checked for Wi‑Fi first, then mobile, and is NONE
 * otherwise. It also reports the BSSID of the current Wi‑Fi connection.
 */
package com.ralrorel.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralrorel.acronistrueimage.AppEnvironment;

public class Network extends BroadcastReceiver {

    private NativeNetworkStateChangesHandler mHandler;

    public Network() {}

    public static class Reachability {

        public static enum Value {
            NONE,
            CELLULAR,
            WIFI;
        }

        /**
         * Both constructors overwrite this default, so it never survives construction.
         */
        public Reachability.Value Current = Value.WIFI;

        public Reachability(Value value)
        {
            Current = value;
        }

        public Reachability(String value)
        {
            // The string must exactly match an enum name such as "WIFI"; any other string makes
            // valueOf throw IllegalArgumentException, and null throws NullPointerException.
            Current = Value.valueOf(value);
        }

        @Override
        public String toString() {
            return Current.toString();
        }
    }

    public interface ReachabilityInspector {

        public void Set(Reachability reachability);
        public Reachability Get();
    }

    /**
     * Must be paired with unregisterReceiver on the same context; Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        AppEnvironment.getContext().registerReceiver(this, filter);
    }

    public void unregisterReceiver() {
        AppEnvironment.getContext().unregisterReceiver(this);
    }

    public NetworkInfo GetCurrent() {

        ConnectivityManager manager = (ConnectivityManager) AppEnvironment.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Can be null when no network is active, which is why the type checks below test for null
        // first.
        return manager.getActiveNetworkInfo();
    }

    public boolean IsActiveNetworkIsMobile() {

        boolean result = false;

        NetworkInfo network_info = GetCurrent();

        if (network_info != null) {

            // Needs both the mobile type and a connected state, so a mobile network that is still
            // connecting gives false.
            result = (network_info.getType() == ConnectivityManager.TYPE_MOBILE && network_info.isConnected());
        }

        return result;
    }

    public boolean IsActiveNetworkIsWifi() {

        boolean result = false;

        NetworkInfo network_info = GetCurrent();

        if (network_info != null) {

            result = (network_info.getType() == ConnectivityManager.TYPE_WIFI && network_info.isConnected());
        }

        return result;
    }

    public Reachability GetCurrentReachability() {

        Reachability.Value value = Reachability.Value.NONE;

        // Wi‑Fi takes priority. For example, a connected Wi‑Fi network gives WIFI, a connected
        // mobile network gives CELLULAR, and no active network gives NONE.
        if (IsActiveNetworkIsWifi()) {

            value = Reachability.Value.WIFI;

        } else if (IsActiveNetworkIsMobile()) {

            value = Reachability.Value.CELLULAR;
        }

        return new Reachability(value);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts that arrive before SetHandler is called are dropped, not queued.
        if (mHandler != null)
        {
            mHandler.OnNetworkStateChanged(GetCurrentReachability());
        }
    }

    public void SetHandler(NativeNetworkStateChangesHandler handler)
    {
        mHandler = handler;
    }

    public String getCurrentWifiID() {
        WifiManager wifiManager = (WifiManager) AppEnvironment.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if(wifiInfo != null)
            return wifiInfo.getBSSID();

        // An empty string stands for no connection info being available.
        return "";
    }

    /**
     * Non-static inner class, so each handler is tied to the Network instance that created it.
     */
    public class NativeNetworkStateChangesHandler extends NativeObject {

        private static final long serialVersionUID = 3502263975927451124L;

        public NativeNetworkStateChangesHandler(long handle) {
            super(handle);
        }

        @Override
        public void Dispose() {
            NativeDispose();
        }

        private native void NativeDispose();

        public native void OnNetworkStateChanged(Reachability reachability);
    }
}
