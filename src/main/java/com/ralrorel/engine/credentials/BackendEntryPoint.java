/*
 * Describes one backend to reach: an address string, its kind and two backup flags, all fixed at
 * construction, plus an optional JSON discovery configuration that can be attached later.
 * Discovery code reads the address and the configuration's entries to decide which hosts and
 * service names to probe.
 */
package com.ralrorel.engine.credentials;

import org.json.JSONObject;

public class BackendEntryPoint {
    private final String mAddress;
    private final BackendEntryPointType mType;
    private final boolean mLocalBackup;
    private final boolean mLocalBackupNas;

    private JSONObject mDiscoveryConfig;

    public BackendEntryPoint(String address, BackendEntryPointType type, boolean sessionLocal, boolean localBackupNas) {
        mAddress = address;
        mType = type;
        mLocalBackup = sessionLocal;
        // The NAS flag can only be true when the session-local flag is; (false, true) gives false
        // here.
        mLocalBackupNas = sessionLocal && localBackupNas;
    }

    public String getAddress() {
        return mAddress;
    }

    public BackendEntryPointType getType() {
        return mType;
    }

    public boolean isLocalBackup() {
        return mLocalBackup;
    }

    public boolean isLocalBackupNas() {
        return mLocalBackupNas;
    }

    public JSONObject getDiscoveryConfig() {
        return mDiscoveryConfig;
    }

    public void setDiscoveryConfig(JSONObject config) {
        mDiscoveryConfig = config;
    }

    public String getDiscoveryConfigAsString() {
        return mDiscoveryConfig != null
                ? mDiscoveryConfig.toString()
                : null;
    }

    /**
     * Ordinal follows declaration order, so GLOBAL_ROUTER_SERVER is 0 and MOBILE_BACKUP_SERVER is
     * 1; reordering the constants changes these numbers.
     */
    public int getTypeAsInt() {
        return mType.ordinal();
    }

    public enum BackendEntryPointType {
        GLOBAL_ROUTER_SERVER,
        MOBILE_BACKUP_SERVER,
    }
}
