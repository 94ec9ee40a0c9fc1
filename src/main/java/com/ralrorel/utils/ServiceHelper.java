/*
 * Static wrappers around the engine reached through EngineServiceApi. Most of them fetch the
 * engine with getEngine, log EngineNullException and rethrow it wrapped in an unchecked
 * RuntimeException, so callers need no checked-exception handling. getCurrentEngineStateValue
 * instead swallows every failure and returns null. checkServiceBound sends the user back to the
 * splash screen when the service is disconnected. addOriginHeader adds an "Origin" header only for
 * a global-router backend that is not in local-backup mode.
 */
package com.ralrorel.utils;

import android.text.TextUtils;

import com.ralrorel.acronistrueimage.BackupActivity;
import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.engine.credentials.BackendEntryPoint;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.NativeEngineObserver;

import java.util.Date;
import java.util.Map;

public class ServiceHelper {
    private static final String LOG_TAG = ServiceHelper.class.getName();

    /**
     * When no engine is available the EngineNullException is logged and rethrown as
     * RuntimeException; the methods below follow the same pattern.
     */
    public static boolean isLocalLogin(EngineServiceApi engineService) {
        try {
            return engineService.getEngine().isLocalBackup();
        } catch (EngineNullException ex) {
            LogUtils.e(LOG_TAG, "isLocalLogin", ex);
            throw new RuntimeException(ex);
        }
    }

    public static boolean isLocalLoginNas(EngineServiceApi engineService) {
        try {
            return engineService.getEngine().isLocalBackupNas();
        } catch (EngineNullException ex) {
            LogUtils.e(LOG_TAG, "isLocalLoginNas", ex);
            throw new RuntimeException(ex);
        }
    }

    public static Date getLastBackupTime(EngineServiceApi engineService) {
        try {
            return engineService.getEngine().getLastBackupTime();
        } catch (EngineNullException ex) {
            LogUtils.e(LOG_TAG, "getLastBackupTime", ex);
            throw new RuntimeException(ex);
        }
    }

    public static boolean archiveExists(EngineServiceApi engineService) {
        try {
            return engineService.getEngine().archiveExists();
        } catch (EngineNullException ex) {
            LogUtils.e(LOG_TAG, "archiveExists", ex);
            throw new RuntimeException(ex);
        }
    }

    public static boolean isEncrypted(EngineServiceApi engineService) {
        try {
            return engineService.getEngine().getSettings().isEncrypted();
        } catch (EngineNullException ex) {
            LogUtils.e(LOG_TAG, "archiveExists", ex);
            throw new RuntimeException(ex);
        }
    }

    public static boolean isPasswordRequired(EngineServiceApi engineService) {
        try {
            return engineService.getEngine().isPasswordRequired();
        } catch (EngineNullException ex) {
            LogUtils.e(LOG_TAG, "isPasswordRequired", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Catches any Throwable, including errors, and returns null, so callers must handle a null
     * state.
     */
    public static NativeEngineObserver.EngineState.Value getCurrentEngineStateValue(EngineServiceApi engineService) {
        try {
            return engineService.getEngine().getEngineState().Current;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * When the service is not connected this starts the splash activity, finishes the given
     * activity and returns false; the caller should stop its own work then.
     */
    public static boolean checkServiceBound(EngineServiceApi engineService, BackupActivity activity) {
        if (!engineService.isConnected()) {
            LogUtils.i(LOG_TAG, "checkServiceBinding: isServiceBinding() == false");
            AppStartUtils.startSplashActivity(activity);
            activity.finish();
            return false;
        }
        return true;
    }


    /**
     * Leaves the map untouched unless the entry point exists, is of type GLOBAL_ROUTER_SERVER, is
     * not a local backup and has a non-empty address.
     */
    public static void addOriginHeader(EngineService engine, Map map) {
        BackendEntryPoint backendEntryPoint = engine.getBackendEntryPoint();
        if (backendEntryPoint == null || backendEntryPoint.getType() != BackendEntryPoint.BackendEntryPointType.GLOBAL_ROUTER_SERVER || backendEntryPoint.isLocalBackup()) {
            return;
        }
        String calculatedUrl = backendEntryPoint.getAddress();
        if (!TextUtils.isEmpty(calculatedUrl)) {
            map.put("Origin", calculatedUrl);
        }
    }

    /**
     * Passes the engine obtained from the service to the overload above; a missing engine becomes
     * a RuntimeException.
     */
    public static void addOriginHeader(EngineServiceApi engineService, Map map) {
        try {
            addOriginHeader(engineService.getEngine(), map);
        } catch (EngineNullException ex) {
            LogUtils.e(LOG_TAG, "getOriginHeader", ex);
            throw new RuntimeException(ex);
        }
    }
}
