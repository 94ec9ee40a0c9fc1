/*
 * Maps each backup data provider to the Android runtime permission it needs for reading or
 * writing, and checks or requests those permissions. checkPermissions splits requested providers
 * into granted ones. requestPermissionsAsync groups the providers that are not granted by
 * permission, asks the current activity to show one system request for them, and hands the
 * activity a CheckPermissionsCallbackWrapper that gathers granted and blocked providers.
 * requestPermissionSync wraps that async flow for worker threads, blocking on a shared monitor
 * until the callback reports. The getDenied and isAllProvidersPresent helpers compare requested
 * providers against the granted result.
 */
package com.ralrorel.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.BackupActivity;
import com.ralrorel.browse.items.SelectProviderItem;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.exceptions.SyncPermissionRequestOnMainThreadException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionUtil {

    /**
     * PHOTOS and VIDEOS share one storage permission, so a single grant or denial covers both
     * providers.
     */
    public static final Map READ_PERMISSION_MAP = new HashMap() {{
        put(ProviderItem.CONTACTS, Manifest.permission.READ_CONTACTS);
        put(ProviderItem.PHOTOS, Manifest.permission.READ_EXTERNAL_STORAGE);
        put(ProviderItem.VIDEOS, Manifest.permission.READ_EXTERNAL_STORAGE);
        put(ProviderItem.CALENDARS, Manifest.permission.READ_CALENDAR);
        put(ProviderItem.MESSAGES, Manifest.permission.READ_SMS);
    }};

    public static final Map WRITE_PERMISSION_MAP = new HashMap() {{
        put(ProviderItem.CONTACTS, Manifest.permission.WRITE_CONTACTS);
        put(ProviderItem.PHOTOS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        put(ProviderItem.VIDEOS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        put(ProviderItem.CALENDARS, Manifest.permission.WRITE_CALENDAR);
        put(ProviderItem.MESSAGES, Manifest.permission.READ_SMS); // messages use the read permission for write access too
    }};

    public static boolean isMarshmallowAndOlder() {
        // True on API level M or newer, which is where permissions are granted at runtime.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean grantedPermission(String permission) {
        return ActivityCompat.checkSelfPermission(AppContext.getApplication(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public interface CheckPermissionsCallback {
        void done(Set possibleProviders, Set blockedProviders);
    }


    /**
     * Keeps input order through LinkedHashSet; a provider with no map entry is never returned,
     * even though no permission blocks it.
     */
    public static Set checkPermissions(Set providers, boolean isWriteAccessRequired) {
        Map permissionsMap = isWriteAccessRequired ? WRITE_PERMISSION_MAP : READ_PERMISSION_MAP;
        Set possibleProviders = new LinkedHashSet();
        for (Object provider : providers) {
            String permission = (String) permissionsMap.get(provider);
            if (permission != null && grantedPermission(permission)) {
                possibleProviders.add(provider);
            }
        }
        return possibleProviders;
    }

    /**
     * Below API M this returns true without looking anything up; from M on, the provider's mapped
     * permission is checked directly.
     */
    public static boolean hasPermission(ProviderItem providerItem, boolean isWriteAccessRequired) {
        boolean permitted = true;
        if (isMarshmallowAndOlder()) {
            Map permissionsMap = isWriteAccessRequired ? WRITE_PERMISSION_MAP : READ_PERMISSION_MAP;
            String permission = (String) permissionsMap.get(providerItem);
            permitted = ActivityCompat.checkSelfPermission(AppContext.getApplication(), permission) == PackageManager.PERMISSION_GRANTED;
        }
        return permitted;
    }

    public static Set providersFromList(List<SelectProviderItem> list) {
        Set providers = new LinkedHashSet();
        for (SelectProviderItem item : list) {
            providers.add(item.getProviderItem());
        }
        return providers;
    }

    public static void requestPermissionsAsync(Set providers, boolean isWriteAccessRequired, CheckPermissionsCallback callback) {
        requestPermissionsAsync(null, providers, isWriteAccessRequired, callback);
    }

    /**
     * Granted providers are reported at once; the rest are grouped by permission so each distinct
     * permission is requested only once.
     */
    public static void requestPermissionsAsync(BackupActivity activity, Set providers, boolean isWriteAccessRequired, CheckPermissionsCallback callback) {

        Map permissionsMap = isWriteAccessRequired ? WRITE_PERMISSION_MAP : READ_PERMISSION_MAP;
        Set possibleProviders = PermissionUtil.checkPermissions(providers, isWriteAccessRequired);
        Map permissionDeniedMap = new LinkedHashMap();

        // Example: PHOTOS and VIDEOS both not granted for read gives one key,
        // READ_EXTERNAL_STORAGE, mapping to the set of those two providers.
        for (Object provider : providers) {
            if (!possibleProviders.contains(provider)) {
                String permission = (String) permissionsMap.get(provider);
                if (permission != null) {
                    Set permissionProviders = (Set) permissionDeniedMap.get(permission);
                    if (permissionProviders == null) {
                        permissionProviders = new LinkedHashSet();
                        permissionDeniedMap.put(permission, permissionProviders);
                    }
                    permissionProviders.add(provider);
                }
            }
        }

        // The app's current activity, when there is one, replaces the activity argument, so the
        // argument only matters when no activity is current.
        if (AppContext.getCurrentActivity() != null) {
            activity = AppContext.getCurrentActivity();
        }

        final BackupActivity finalActivity = activity;
        // With nothing to request or no activity to request from, the callback gets the granted
        // providers and an empty blocked set right away.
        if (permissionDeniedMap.size() > 0 && activity != null) {
           // The request runs on the UI thread; the wrapper is stored on the activity first, so
           // the activity can reach it when the result arrives for request code 1.
           finalActivity.runOnUiThread(() -> {
                    CheckPermissionsCallbackWrapper wrapper = new CheckPermissionsCallbackWrapper(callback, possibleProviders, permissionDeniedMap);
                    String[] permissions = new String[permissionDeniedMap.size()];
                    permissionDeniedMap.keySet().toArray(permissions);
                    finalActivity.setPermissionsCallback(wrapper);
                    ActivityCompat.requestPermissions(finalActivity, permissions, 1);
           });
        } else {
            if (callback != null)
                callback.done(possibleProviders, new HashSet());
        }
    }

    /**
     * One monitor shared by every synchronous request; notifyAll wakes all waiters, and each
     * waiter rechecks only its own params flag.
     */
    private static final Object mSyncObject = new Object();

    /**
     * Holds one synchronous request's result between the callback thread and the waiting thread;
     * the flag is set only through setPossibleProviders.
     */
    static class RequestPermissionParams {
        private Set mPossibleProviders;
        private boolean mPermissionsChecked;

        public RequestPermissionParams(Set possibleProviders) {
            mPossibleProviders = possibleProviders;
        }

        public void setPossibleProviders(Set possibleProviders) {
            mPossibleProviders = possibleProviders;
            mPermissionsChecked = true;
        }

        public Set getPossibleProviders() {
            return mPossibleProviders;
        }

        public boolean isPermissionsChecked() {
            return mPermissionsChecked;
        }
    }

    /**
     * Must not be called on the main looper thread, since it blocks there until the permission
     * callback runs.
     */
    public static Set requestPermissionSync(Set providers, boolean isWriteAccessRequired) throws InterruptedException {
        // Starts with the requested set, so with no current activity the requested providers are
        // returned unchecked.
        final RequestPermissionParams permissionParams = new RequestPermissionParams(providers);

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new SyncPermissionRequestOnMainThreadException();
        }

        if (AppContext.getCurrentActivity() != null) {
            PermissionUtil.requestPermissionsAsync(permissionParams.getPossibleProviders(), isWriteAccessRequired, new CheckPermissionsCallback() {
                @Override
                public void done(Set possibleProviders, Set blockedProviders) {
                    synchronized (mSyncObject) {
                        permissionParams.setPossibleProviders(possibleProviders);
                        mSyncObject.notifyAll();
                    }
                }
            });

            synchronized (mSyncObject) {
                // The loop guards against spurious wakeups and against wakeups meant for other
                // requests sharing mSyncObject.
                while (!permissionParams.isPermissionsChecked()) {
                    mSyncObject.wait();
                }
            }
        }

        return permissionParams.getPossibleProviders();
    }

    public static boolean isAllProvidersPresent(Set requestedProviders, Set possibleProviders) {
        Set deniedProviders = getDenied(requestedProviders, possibleProviders);
        return deniedProviders.isEmpty();
    }

    /**
     * Works on a copy, so neither argument is modified; e.g. requested {CONTACTS, PHOTOS} with
     * possible {PHOTOS} yields {CONTACTS}.
     */
    public static Set getDenied(Set requestedProviders, Set possibleProviders) {
        Set deniedProviders = new LinkedHashSet(requestedProviders);
        deniedProviders.removeAll(possibleProviders);
        return deniedProviders;
    }

    /**
     * Collects the outcome of one permission request. mPossibleProviders is the same set object
     * built in requestPermissionsAsync, so addPermission adds granted providers into it;
     * addBlocked fills a separate set that starts empty.
     */
    public static class CheckPermissionsCallbackWrapper implements CheckPermissionsCallback {
        private Set mPossibleProviders;
        private Map mRequestPermissions;
        private CheckPermissionsCallback mCallback;
        private final HashSet mBlockedProviders = new HashSet();

        public CheckPermissionsCallbackWrapper(CheckPermissionsCallback callback, Set possibleProviders, Map requestPermissions) {
            mCallback = callback;
            mPossibleProviders = possibleProviders;
            mRequestPermissions = requestPermissions;
        }

        /**
         * Adds every provider that depended on this permission; a permission that was not part of
         * the request is ignored.
         */
        public void addPermission(String permission) {
            Set providers = (Set) mRequestPermissions.get(permission);
            if (providers != null) {
                mPossibleProviders.addAll(providers);
            }
        }


        public void addBlocked(String permission) {
            Set providers = (Set) mRequestPermissions.get(permission);
            if (providers != null) {
                mBlockedProviders.addAll(providers);
            }
        }

        /**
         * Reports the accumulated sets, whereas done forwards whatever sets it is given.
         */
        public void doDone() {
            done(mPossibleProviders, mBlockedProviders);
        }

        @Override
        public void done(Set possibleProviders, Set blockedProviders) {
            if (mCallback != null) {
                mCallback.done(possibleProviders, blockedProviders);
            }
        }
    }

    /**
     * Sorts the outcome into two hooks: allowAll when every requested provider was granted,
     * otherwise allowSome. Both hooks are empty here, so a subclass overrides the ones it acts on.
     */
    public static class ExtendPermissionsCallback implements CheckPermissionsCallback {
        private Set mRequestProviders;

        public ExtendPermissionsCallback(Set requestProviders) {
            this.mRequestProviders = requestProviders;
        }

        @Override
        public void done(Set possibleProviders, Set blockedProviders) {
            if (PermissionUtil.isAllProvidersPresent(mRequestProviders, possibleProviders)) {
                allowAll(possibleProviders);
            } else {
                allowSome(possibleProviders);
            }
        }

        public void allowAll(Set possibleProviders) {

        }

        public void allowSome(Set possibleProviders) {

        }
    }

}
