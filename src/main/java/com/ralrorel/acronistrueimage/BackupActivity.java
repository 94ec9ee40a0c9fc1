/*
 * Runs the analysis, backup and restore flows on top of the injected engine service. Each entry
 * point first checks engine state, such as whether a password is required or the connection type
 * is known. It then asks PermissionUtil for the providers in Settings.GetProtections(), and a
 * finish method calls the engine and reports a TaskResult to the given TaskListener. The engine
 * accessors catch a missing engine and return null or a default value. A static permissions
 * callback, shared by every instance, is filled in by onRequestPermissionsResult and completed
 * with doDone.
 */
package com.ralrorel.acronistrueimage;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.engine.control.ListenerHolder;
import com.ralrorel.engine.control.TaskListener;
import com.ralrorel.engine.control.TaskResult;
import com.ralrorel.custom.view.ConnectionTypeDialogFragment;
import com.ralrorel.engine.DeviceReader;
import com.ralrorel.engine.Network;
import com.ralrorel.engine.Settings;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.exceptions.SetPermissionCallbackException;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.PermissionUtil;
import com.ralrorel.utils.ServiceHelper;

import java.util.Set;

import pt.ptempresas.cloudbackup.R;

public class BackupActivity extends AppCompatActivity implements ToolbarFinder, ListenerHolder {
    /**
     * Set by the app component in onCreate before super.onCreate runs; every engine call in this
     * class goes through it.
     */
    protected EngineServiceApi engine;
    private static final String TAG = BackupActivity.class.getName();
    /**
     * Static, so one pending permission request is shared by all instances of this activity;
     * non-null means a request is still waiting for onRequestPermissionsResult.
     */
    private static PermissionUtil.CheckPermissionsCallbackWrapper permissionsCallback;

    /**
     * The default listener returned by getListener; it forwards every result to handleResult.
     */
    protected final TaskListener resultCallback = (resultType, providers, e) ->
            handleResult(resultType, providers, e);

    /**
     * Results not listed, such as SUCCESS and SKIP, are ignored. For FAIL_SECURITY_EXCEPTION,
     * providers is the denied set built by PermissionUtil.getDenied in the finish methods.
     */
    void handleResult(TaskResult resultType, Set providers, Throwable e) {
        switch (resultType) {
            case FAIL_NO_SELECTED_ITEMS:
                new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setTitle(R.string.error_operation_header)
                        .setMessage(R.string.no_selected_items_to_backup)
                        .setPositiveButton(R.string.ok, null)
                        .show();
                break;
            case FAIL_ENGINE_EXCEPTION:
                LogUtils.e(TAG, e.getMessage(), e);
                break;
            case FAIL_SECURITY_EXCEPTION:
                LogUtils.w(TAG, "Some permissions are denied=" + providers);
                // A new request is made only when none is pending, so a callback still in use is
                // not replaced.
                if (permissionsCallback == null) {
                    PermissionUtil.requestPermissionsAsync(this, providers, false, null);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Injection must come first, because the next line already reads engine.
        AppContext.getAppComponent().inject(this);
        // When the engine is not connected the saved bundle is dropped, so the activity starts
        // fresh instead of being restored from it.
        super.onCreate(!engine.isConnected() ? null : bundle);
        ServiceHelper.checkServiceBound(engine, this);
    }

    /**
     * Throws EngineNullException when the engine is missing; the accessors below catch it and fall
     * back to null, NONE or -1.
     */
    public EngineService getService() throws EngineNullException {
        return engine.getEngine();
    }

    public Settings getSettings() {
        Settings settings = null;
        try {
            settings = getService().getSettings();
        } catch (EngineNullException e) {
            e.printStackTrace();
        }
        return settings;
    }

    public Network getNetwork() {
        Network network = null;
        try {
            network = getService().getNetwork();
        } catch (EngineNullException e) {
            e.printStackTrace();
        }
        return network;
    }

    public Network.Reachability.Value getCurrentReachability() {
        Network.Reachability.Value result = Network.Reachability.Value.NONE;
        try {
            result = getService().getNetwork().GetCurrentReachability().Current;
        } catch (EngineNullException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * -1 means no timestamp could be read because the engine was missing.
     */
    public long getTimestamp() {
        long timestamp = -1;
        try {
            timestamp = getService().getLastAnalysis().Timestamp;
        } catch (EngineNullException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * A callback that is still pending is logged as an error and completed with doDone before the
     * new one takes its place.
     */
    public void setPermissionsCallback(PermissionUtil.CheckPermissionsCallbackWrapper permissionsCallback) {
        if (BackupActivity.permissionsCallback != null) {
            LogUtils.e(TAG, "mPermissionsCallback is not null", new SetPermissionCallbackException());
            BackupActivity.permissionsCallback.doDone();
        }
        BackupActivity.permissionsCallback = permissionsCallback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results that arrive while no callback is pending are dropped.
        if (permissionsCallback != null) {
            // permissions and grantResults are parallel arrays, so index i pairs each permission
            // with its own result.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionsCallback.addPermission(permissions[i]);
                } else {
                    // A denied permission without rationale counts as blocked
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    // A denied permission that can still show a rationale is added neither as
                    // granted nor as blocked.
                    if(!showRationale){
                        permissionsCallback.addBlocked(permissions[i]);
                    }
                }
            }
            permissionsCallback.doDone();
            // Clearing the field after doDone lets the next request set a callback without the
            // replacement error.
            permissionsCallback = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public Toolbar createToolbar(View parentView, CharSequence title) {
        // The passed view is used directly when it is itself a Toolbar; otherwise its child with
        // id toolbar is looked up, and null is returned if there is none.
        Toolbar result = (Toolbar) (parentView instanceof Toolbar ? parentView : parentView.findViewById(R.id.toolbar));
        if (result != null) {
            setSupportActionBar(result);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
                // Up is shown unless this is the task root with an empty back stack; for example,
                // a root activity with no entries gets false, and with one fragment entry gets
                // true.
                actionBar.setDisplayHomeAsUpEnabled(!isTaskRoot() || getSupportFragmentManager().getBackStackEntryCount() > 0);
            }
        }
        return result;
    }

    /**
     * Analysis skips the connection-type check that backup and restore use. It still ends with
     * SKIP when a password is required and with FAIL_ENGINE_EXCEPTION when settings are null.
     */
    public void startAnalyse(TaskListener listener) {
        Settings settings = getSettings();
        if (settings != null) {
            if(ServiceHelper.isPasswordRequired(engine)){
                LogUtils.i(TAG, "startAnalyse isPasswordRequired=true; skip analysing");
                listener.onTaskFinished(TaskResult.SKIP, null, null);
            } else {
                final Set providers = settings.GetProtections();
                LogUtils.i(TAG, "startAnalyse providers=" + providers);

                // The callback receives the granted and blocked provider sets, and finishAnalyse
                // decides the result from them.
                PermissionUtil.requestPermissionsAsync(providers, false,
                        (possibleProviders, blockedProviders) -> finishAnalyse(providers, listener, possibleProviders, blockedProviders));
            }
        } else {
            listener.onTaskFinished(TaskResult.FAIL_ENGINE_EXCEPTION, null, new NullPointerException("Engine Settings is null"));
        }
    }

    void finishAnalyse(Set providers, TaskListener listener, Set possibleProviders, Set blockedProviders) {

        LogUtils.i(TAG, "startAnalyse possibleProviders=" + possibleProviders);
        LogUtils.i(TAG, "startAnalyse blockedProviders=" + blockedProviders);
        // The engine is called only when isAllProvidersPresent accepts the granted set; otherwise
        // the listener gets the denied subset.
        if (PermissionUtil.isAllProvidersPresent(providers, possibleProviders)) {
            try {
                getService().analyse();
                listener.onTaskFinished(TaskResult.SUCCESS, null, null);
            } catch (EngineNullException e) {
                listener.onTaskFinished(TaskResult.FAIL_ENGINE_EXCEPTION, null, e);
            }
        } else {
            listener.onTaskFinished(TaskResult.FAIL_SECURITY_EXCEPTION, PermissionUtil.getDenied(providers, possibleProviders), null);
        }
    }

    /**
     * Entry point of the backup flow: password check, then connection type, then permissions,
     * ending in finishBackup.
     */
    @Override
    public void setListener(TaskListener listener) {
        // With a password required, the backup is skipped before any dialog or permission request.
        if(ServiceHelper.isPasswordRequired(engine)){
            LogUtils.i(TAG, "startBackup isPasswordRequired=true; skip backup");
            listener.onTaskFinished(TaskResult.SKIP, null, null);
        } else {
            checkConnectionType(() -> startBackup(listener));
        }
    }

    void startBackup(TaskListener listener) {
        requestBackupPermissions(listener);
    }

    private void requestBackupPermissions(TaskListener listener) {
        Settings settings = getSettings();
        if (settings != null) {
            final Set providers = settings.GetProtections();
            LogUtils.i(TAG, "startBackup providers=" + providers);
            PermissionUtil.requestPermissionsAsync(providers, false,
                    (possibleProviders, blockedProviders) -> finishBackup(providers, listener, possibleProviders, blockedProviders));
        } else {
            listener.onTaskFinished(TaskResult.FAIL_ENGINE_EXCEPTION, null, new NullPointerException("Engine Settings is null"));
        }
    }

    void finishBackup(Set providers, TaskListener listener, Set possibleProviders, Set blockedProviders) {
        LogUtils.i(TAG, "startBackup possibleProviders=" + possibleProviders);
        LogUtils.i(TAG, "startBackup blockedProviders=" + blockedProviders);
        if (PermissionUtil.isAllProvidersPresent(providers, possibleProviders)) {
            // An empty protection set means nothing is selected. This is checked only after the
            // permission check passes, and handleResult turns it into the no-items dialog.
            if (!providers.isEmpty()) {
                try {
                    getService().startBackup();
                    listener.onTaskFinished(TaskResult.SUCCESS, null, null);
                } catch (Exception e) {
                    listener.onTaskFinished(TaskResult.FAIL_ENGINE_EXCEPTION, null, e);
                }
            } else {
                listener.onTaskFinished(TaskResult.FAIL_NO_SELECTED_ITEMS, null, null);
            }
        } else {
            listener.onTaskFinished(TaskResult.FAIL_SECURITY_EXCEPTION, PermissionUtil.getDenied(providers, possibleProviders), null);
        }
    }

    /**
     * Restore checks the connection type but, unlike backup, has no password check.
     */
    public void startRestore(DeviceReader device, TaskListener listener) {
        checkConnectionType(() -> requestRestore(device, listener));
    }

    void requestRestore(DeviceReader device, TaskListener listener) {
        requestRestorePermissions(device, listener);
    }

    private void requestRestorePermissions(DeviceReader device, TaskListener listener) {
        Settings settings = getSettings();
        if (settings != null) {
            final Set providers = settings.GetProtections();
            LogUtils.i(TAG, "startRestore providers=" + providers);
            // Restore passes true where backup and analysis pass false.
            PermissionUtil.requestPermissionsAsync(providers, true,
                    (possibleProviders, blockedProviders) -> finishRestore(providers, device, listener, possibleProviders, blockedProviders));
        } else {
            listener.onTaskFinished(TaskResult.FAIL_ENGINE_EXCEPTION, null, new NullPointerException("Engine Settings is null"));
        }
    }

    void finishRestore(Set providers, DeviceReader device, TaskListener listener, Set possibleProviders, Set blockedProviders) {
        LogUtils.i(TAG, "startRestore possibleProviders=" + possibleProviders);
        LogUtils.i(TAG, "startRestore blockedProviders=" + blockedProviders);
        if (PermissionUtil.isAllProvidersPresent(providers, possibleProviders)) {
            try {
                getService().startRestore(device);
                listener.onTaskFinished(TaskResult.SUCCESS, null, null);
            } catch (Exception e) {
                listener.onTaskFinished(TaskResult.FAIL_ENGINE_EXCEPTION, null, e);
            }
        } else {
            listener.onTaskFinished(TaskResult.FAIL_SECURITY_EXCEPTION, PermissionUtil.getDenied(providers, possibleProviders), null);
        }
    }

    // Runs the action once the connection type is known; on Wi-Fi it is set without asking
    private void checkConnectionType(Action t) {
        try {
            EngineService engine = getService();
            // While the stored flag is true, the question is skipped and the action runs at once.
            if (AppHelper.getBooleanSharedPreference("connection_type_set_flag", false)) {
                t.execute();
            } else {
                if (engine.getNetwork().IsActiveNetworkIsWifi()) {
                    // On Wi-Fi the reachability is recorded as WIFI and the flag is saved, so
                    // later calls take the first branch.
                    engine.getReachabilityInspector().Set(new Network.Reachability(Network.Reachability.Value.WIFI));
                    AppHelper.putBooleanSharedPreference("connection_type_set_flag", true);
                    t.execute();
                } else {
                    // On any other network the action waits for the user's answer in the dialog.
                    showConnectionDialog(t);
                }
            }
        } catch (EngineNullException e) {
            // The action still runs, so its listener gets FAIL_ENGINE_EXCEPTION from the missing settings.
            LogUtils.e(TAG, "checkConnectionType", e);
            t.execute();
        }
    }

    private void showConnectionDialog(Action t) {
        ConnectionTypeDialogFragment dialog = new ConnectionTypeDialogFragment();
        // Not cancelable, so the dialog cannot be dismissed without answering, and the flow
        // continues only through OK.
        dialog.setCancelable(false);
        // connection_type_set_flag is not written in this method.
        dialog.setOnOkListener(t::execute);
        dialog.show(getSupportFragmentManager(), "connectionDialog");
    }

    @Override
    public TaskListener getListener() {
        return resultCallback;
    }

    public Fragment getContentFragment() {
        Fragment result = null;
        // Returns null when the current layout has no content_frame, without searching the
        // fragment manager.
        if (findViewById(R.id.content_frame) != null) {
            result = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }
        return result;
    }
}
