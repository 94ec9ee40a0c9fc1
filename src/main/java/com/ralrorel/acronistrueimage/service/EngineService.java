/*
 * Runs a bound Android service that owns the native engine and acts as its application, engine and
 * session observer. Native callbacks fan out to weakly kept listener lists, which UI code
 * registers through the add and remove methods. Engine and session state changes also drive shared
 * service state: one foreground notification and one partial wake lock. Backup, restore and
 * sign-out calls are passed to the engine after that state is set up. The notification always uses
 * id 1, and notificationBuilder being non-null marks that a progress notification is live.
 */
package com.ralrorel.acronistrueimage.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.ralrorel.acronistrueimage.MainActivity;
import com.ralrorel.alarm.AlarmBackupReceiver;
import com.ralrorel.alarm.AlarmHelper;
import com.ralrorel.alarm.AlarmWatchdogBackingUpReceiver;
import com.ralrorel.engine.AccountInfoController;
import com.ralrorel.engine.Analysis;
import com.ralrorel.engine.DeviceReader;
import com.ralrorel.engine.DiscoveryManager;
import com.ralrorel.engine.LoginInfo;
import com.ralrorel.engine.NativeEngine;
import com.ralrorel.engine.NativePasswordAgentHandler;
import com.ralrorel.engine.Network;
import com.ralrorel.engine.SessionProgress;
import com.ralrorel.engine.Settings;
import com.ralrorel.engine.browse.wrappers.AndroidCloudBrowser;
import com.ralrorel.engine.credentials.AccountOptions;
import com.ralrorel.engine.credentials.BackendEntryPoint;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.engine.task.NativeObserverHandlerBoolean;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;
import com.ralrorel.observers.ApplicationObserver;
import com.ralrorel.observers.BackendConnectionStateChanged;
import com.ralrorel.observers.EngineObserver;
import com.ralrorel.observers.LogOutObserver;
import com.ralrorel.observers.NativeApplicationObserver;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.observers.NativeSessionObserver;
import com.ralrorel.observers.PasswordRequiredListener;
import com.ralrorel.observers.SessionObserver;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.ConfigUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.OperationMode;
import com.ralrorel.utils.WeakListenerList;

import java.io.File;
import java.util.Date;
import java.util.Map;

import pt.ptempresas.cloudbackup.R;

public class EngineService extends Service implements NativeApplicationObserver, NativeEngineObserver, NativeSessionObserver
{
    /**
     * Package-private so the forwarder classes in this package can log under the same tag.
     */
    static final String TAG = EngineService.class.getName();

    /**
     * Handed to every binding client, so all clients share this one service instance.
     */
    private final IBinder binder = new ServiceBinder(this);

    /**
     * One list per kind of listener, each filled by its add and remove methods and walked only by
     * the matching native callback below.
     */
    private final WeakListenerList applicationObservers = new WeakListenerList();
    private final WeakListenerList engineObservers = new WeakListenerList();
    private final WeakListenerList sessionObservers = new WeakListenerList();
    private final WeakListenerList backendConnectionObservers = new WeakListenerList();
    private final WeakListenerList passwordRequiredListeners = new WeakListenerList();
    private final WeakListenerList logOutObservers = new WeakListenerList();

    /**
     * Set in onCreate; nearly every public method delegates to it.
     */
    private NativeEngine engine;

    private AccountInfoController accountInfoController;

    /**
     * Non-null only while a progress notification is shown. The update, hide and progress methods
     * do nothing when it is null.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Created anew by each acquireWakeLock2 call and released, but never cleared, by
     * releaseWakeLock2.
     */
    private PowerManager.WakeLock wakeLock;

    @Override public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override public void onCreate()
    {
        super.onCreate();

        LogUtils.d(TAG, "--------------------------------------------- onCreate");

        try
        {
            // Any exception from creating or starting the engine, or from the account controller,
            // is only logged below. The service is still created, and whichever fields were not
            // yet assigned stay null.
            engine = new NativeEngine(this);
            engine.Start();
            accountInfoController = new AccountInfoController(this);
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, String.format("Failed to start native engine: %s", e.getMessage()), e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LogUtils.d(TAG, "--------------------------------------------- onStartCommand");
        // START_NOT_STICKY means the system will not recreate the service after killing it unless
        // new start intents are pending, so the service lives mainly through bindings.
        return START_NOT_STICKY;
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        // Drops any held wake lock and the foreground notification, so neither outlives the
        // service.
        releaseAll();
        LogUtils.d(TAG, "--------------------------------------------- onDestroy");
    }

    public void addApplicationObserver(ApplicationObserver applicationObserver)
    {
        applicationObservers.register(applicationObserver);
    }
    /**
     * Bulk variants copy every listener from another list, for example one gathered before the
     * service was bound.
     */
    public void addApplicationObservers(WeakListenerList observers)
    {
        applicationObservers.registerAll(observers);
    }
    public void removeApplicationObserver(ApplicationObserver applicationObserver)
    {
        applicationObservers.unregister(applicationObserver);
    }

    public void addEngineObserver(EngineObserver engineObserver)
    {
        engineObservers.register(engineObserver);
    }
    public void addEngineObservers(WeakListenerList observers)
    {
        engineObservers.registerAll(observers);
    }
    public void removeEngineObserver(EngineObserver engineObserver)
    {
        engineObservers.unregister(engineObserver);
    }

    public void addSessionObserver(SessionObserver sessionObserver)
    {
        sessionObservers.register(sessionObserver);
    }
    public void addSessionObservers(WeakListenerList observers)
    {
        sessionObservers.registerAll(observers);
    }
    public void removeSessionObserver(SessionObserver sessionObserver)
    {
        sessionObservers.unregister(sessionObserver);
    }

    public void addBackendConnectionObserver(BackendConnectionStateChanged observer) { backendConnectionObservers.register(observer); }
    public void addBackendConnectionObservers(WeakListenerList observers) {backendConnectionObservers.registerAll(observers); }
    public void removeBackendConnectionObserver(BackendConnectionStateChanged observer) { backendConnectionObservers.unregister(observer); }

    public void addPasswordRequiredListener(PasswordRequiredListener listener) { passwordRequiredListeners.register(listener); }
    public void addPasswordRequiredListeners(WeakListenerList listeners) { passwordRequiredListeners.registerAll(listeners); }
    public void removePasswordRequiredListener(PasswordRequiredListener listener) { passwordRequiredListeners.unregister(listener); }

    public void addLogOutObserver(LogOutObserver logOutObserver)
    {
        logOutObservers.register(logOutObserver);
    }
    public void removeLogOutObserver(LogOutObserver logOutObserver)
    {
        logOutObservers.unregister(logOutObserver);
    }

    @Override public NativeEngineObserver onStateChanged(NativeApplicationObserver.ApplicationState state)
    {
        // Listeners are told first, then the sign-in and sign-out side effects below run.
        for (ApplicationObserver observer : (Iterable<ApplicationObserver>) applicationObservers)
        {
            observer.onStateChanged(state);
        }

        // Only custom builds fetch company info on sign-in. With a null callback, the wrapper only
        // stores the result in shared preferences.
        if (ConfigUtils.isCustomBuild() && state.Current == ApplicationState.Value.SignedIn) {
            fetchCompanyInfo(null);
            accountInfoController.initialize();
        }

        // Signing out clears the connection-type flag and every local preference, so the next
        // account starts with defaults.
        if (state.Current == ApplicationState.Value.SignedOut) {
            AppHelper.putBooleanSharedPreference("connection_type_set_flag", false);
            AppHelper.getLocalPreference().edit().clear().apply();
        }

        // Returns this service as the engine observer, which it also implements.
        return this;
    }

    @Override
    public void onBackendConnectionStatusChanged(BackendConnectionStatus status)
    {
        for (BackendConnectionStateChanged observer : (Iterable<BackendConnectionStateChanged>) backendConnectionObservers)
        {
            observer.onBackendConnectionStateChanged(status);
        }
    }

    @Override
    public void onArchivePasswordRequired(NativeApplicationObserver.ArchiveInfo archiveInfo, NativePasswordAgentHandler passwordAgent,
                                          NativeObserverHandlerBoolean isRecoveryRootHandler)
    {
        LogUtils.d(TAG, ("onArchivePasswordRequired: " + archiveInfo));

        // The first listener that returns true claims the request, and the rest are not asked.
        for(PasswordRequiredListener listener : (Iterable<PasswordRequiredListener>) passwordRequiredListeners)
        {
            if(listener.onArchivePasswordRequired(archiveInfo, passwordAgent, isRecoveryRootHandler))
            {
                return;
            }
        }

        // Reached only when no listener claimed the request; answering false still completes the
        // handler.
        isRecoveryRootHandler.onComplete(false);
    }

    @Override
    public void onAccountPasswordRequired() {
        // Stops at the first listener that returns true. If none does, nothing else happens.
        for(PasswordRequiredListener listener : (Iterable<PasswordRequiredListener>) passwordRequiredListeners) {
            if(listener.onAccountPasswordRequired())
                break;
        }
    }

    @Override public NativeSessionObserver OnStateChanged(NativeEngineObserver.EngineState state)
    {
        // Service-side effects run before listeners are told. States other than the three handled
        // cases change nothing here.
        switch (state.Current)
        {
            case BackingUp:
                // A backup that the engine starts by itself, for example a scheduled one, gets its
                // foreground notification and watchdog alarm here.
                showForegroundNotification(OperationMode.BACKUP);
                AlarmWatchdogBackingUpReceiver.startWatchdog();
                break;
            case Analysing:
                // Analysis drops the wake lock and the notification that any earlier operation
                // still held.
                releaseAll();
                break;
            case Idle:
                releaseAll();

                // Back to idle: the backup watchdog is no longer needed, and the next scheduled
                // backup is set from the engine's own next-backup time.
                AlarmHelper.cancelAlarm(AlarmWatchdogBackingUpReceiver.class, AlarmHelper.WATCHDOG_BACKING_UP_ID);

                AlarmBackupReceiver.setNextBackup(engine.getNextBackupTime());
                break;
        }

        for (EngineObserver observer : (Iterable<EngineObserver>) engineObservers)
        {
            observer.onStateChanged(state);
        }

        return this;
    }

    @Override public void OnStateChanged(NativeSessionObserver.SessionState state)
    {
        // The notification is updated before session listeners see the new state.
        updateNotificationForState(state);

        for (SessionObserver observer : (Iterable<SessionObserver>) sessionObservers)
        {
            observer.onStateChanged(state);
        }
    }

    @Override public void OnProgress(SessionProgress progress)
    {
        // The notification shows progress only while a builder exists; listeners get every
        // progress event either way.
        updateNotificationProgress(progress);

        for (SessionObserver observer : (Iterable<SessionObserver>) sessionObservers)
        {
            observer.onProgress(progress);
        }
    }

    public NativeApplicationObserver.ApplicationState getApplicationState() { return engine.GetCurrentApplicationState(); }
    public NativeEngineObserver.EngineState getEngineState() { return engine.GetCurrentEngineState(); }
    public NativeSessionObserver.SessionState getSessionState() { return engine.GetCurrentSessionState(); }
    public SessionProgress getProgress() { return engine.GetCurrentProgress(); }

    public AndroidCloudBrowser browseCloud() { return new AndroidCloudBrowser(engine.BrowseCloud()); }

    public void cleanUpArchivePasswords() { engine.cleanUpArchiveBrowsePasswords();}

    /**
     * The engine itself serves as the reachability inspector.
     */
    public Network.ReachabilityInspector getReachabilityInspector() { return engine; }

    public Credentials getCredentials() { return engine.GetCredentials(); }
    public Settings getSettings() { return engine.GetSettings(); }
    public Network getNetwork() { return engine.GetNetwork(); }

    public void signIn(Credentials credentials)
    {
        LogUtils.d(TAG, "--------------------------------------------- SignIn");
        engine.SignIn(credentials);
    }

    public void signInBackend(Credentials credentials, BackendEntryPoint backendEntryPoint)
    {
        LogUtils.d(TAG, "--------------------------------------------- SignInBackend");
        engine.SignInBackend(credentials, backendEntryPoint);
    }

    public void signUp(Credentials credentials, AccountOptions accountOptions)
    {
        LogUtils.d(TAG, "--------------------------------------------- SignUp");
        engine.SignUp(credentials, accountOptions);
    }

    public void setArchivePassword(String password)
    {
        LogUtils.d(TAG, "--------------------------------------------- setArchivePassword");
        engine.setArchivePassword(password);
    }

    public boolean archiveExists() {
        boolean archiveExists = engine.archiveExists();
        LogUtils.d(TAG, "--------------------------------------------- archiveExists: " + archiveExists);
        return archiveExists;
    }

    public boolean isPasswordRequired()
    {
        boolean isPasswordRequired = engine.isPasswordRequired();
        LogUtils.d(TAG, "--------------------------------------------- isPasswordRequired: " + isPasswordRequired);
        return isPasswordRequired;
    }

    public NativePasswordAgentHandler getPasswordAgent() {
        LogUtils.d(TAG, "--------------------------------------------- getPasswordAgent");
        return engine.getPasswordAgent();
    }

    public NativeTaskHandlerBoolean deleteArchive(String archivePath)
    {
        LogUtils.d(TAG, "--------------------------------------------- deleteArchive");
        return engine.deleteArchive(archivePath);
    }

    public void startBackup()
    {
        LogUtils.d(TAG, "--------------------------------------------- Backup");

        // A missing archive means this run is a full backup. For example, archiveExists() false
        // gives isFullBackup true, and a wake lock is taken.
        boolean isFullBackup = !archiveExists();
        LogUtils.i(TAG, "***isFullBackup=" + isFullBackup);
        if (isFullBackup)
        {
            // Full backups hold a partial wake lock and a foreground notification for their whole
            // run.
            acquireWakeLock2(OperationMode.BACKUP);
        }
        else
        {
            // Incremental backups get only a fresh foreground notification with no wake lock.
            // Cancelling first clears any older notification.
            cancelNotification2();
            showForegroundNotification(OperationMode.BACKUP);
        }

        engine.RunBackup();
    }

    public void startRestore(DeviceReader deviceReader)
    {
        LogUtils.d(TAG, "--------------------------------------------- Restore");
        // A restore always holds a wake lock, whatever the archive state.
        acquireWakeLock2(OperationMode.RESTORE);
        engine.RunRestore(deviceReader);
    }

    public void resume()
    {
        LogUtils.d(TAG, "--------------------------------------------- Resume");
        engine.Resume();
    }

    public void cancel()
    {
        LogUtils.d(TAG, "--------------------------------------------- Cancel");
        engine.Cancel();
    }

    public void analyse()
    {
        LogUtils.d(TAG, "--------------------------------------------- Analyse");
        engine.Analyse();
    }

    public void suspendContinuousBackup()
    {
        LogUtils.d(TAG, "--------------------------------------------- SuspendContinuousBackup");
        engine.SuspendContinuousBackup();
    }

    public void resumeContinuousBackup()
    {
        LogUtils.d(TAG, "--------------------------------------------- ResumeContinuousBackup");
        engine.ResumeContinuousBackup();
    }

    public Date getLastBackupTime()
    {
        return engine.getLastBackupTime();
    }

    public Analysis getLastAnalysis()
    {
        return engine.GetLastAnalysis();
    }

    public void logOut()
    {
        LogUtils.d(TAG, "--------------------------------------------- LogOut");

        // Listeners hear about the log-out before the wake lock and notification are released and
        // the engine signs out.
        for (LogOutObserver observer : (Iterable<LogOutObserver>) logOutObservers)
        {
            observer.onLogOutRequested();
        }

        releaseAll();

        engine.SignOut();
    }

    public void sendFeedback(String feedback, File logsArchive, Settings.FeedbackCallback feedbackCallback)
    {
        engine.SendFeedback(feedback, logsArchive, feedbackCallback);
    }

    public void resetPassword(String login, NativeEngine.FutureCallback callback)
    {
        engine.PasswordReset(login, callback);
    }

    public void fetchCompanyInfo(NativeEngine.FutureCallback callback)
    {
        // The wrapper stores the company info in shared preferences before passing it on, so the
        // callback may be null.
        engine.GetCompanyInfo(new GetCompanyInfoCallback(callback));
    }
    public void fetchAccountInfo(NativeEngine.FutureCallback callback)
    {
        // The wrapper passes the account info on only when a callback was given.
        engine.GetAccountInfo(new GetAccountInfoCallback(callback));
    }

    public LoginInfo getLoginInfo()
    {
        return engine.GetLoginInfo();
    }

    public boolean isLocalBackup()
    {
        BackendEntryPoint backendEntryPoint = engine.getBackendEntryPoint();
        // With no backend entry point yet, both local-backup checks return false.
        return backendEntryPoint != null && backendEntryPoint.isLocalBackup();
    }

    public boolean isLocalBackupNas()
    {
        BackendEntryPoint backendEntryPoint = engine.getBackendEntryPoint();
        return backendEntryPoint != null && backendEntryPoint.isLocalBackupNas();
    }

    public void fetchDeviceAcquired(NativeEngine.FutureCallback callback)
    {
        // A refresh failure reaches the callback as false, and success as the refreshed value.
        // Either listener skips the callback when it is null.
        engine.GetDeviceAcquiredController().Refresh()
                .setOnFailureListener(DeviceFailureForwarder.create(callback))
                .setOnSuccessListener(DeviceSuccessForwarder.create(callback));
    }

    public Map getAdditionalHeaders()
    {
        return engine.getAdditionalHeaders();
    }

    public BackendEntryPoint getBackendEntryPoint()
    {
        return engine.getBackendEntryPoint();
    }

    public AccountInfoController getAccountInfoController()
    {
        return accountInfoController;
    }

    public DiscoveryManager getDiscoveryManager()
    {
        return engine.getDiscoveryManager();
    }

    private void acquireWakeLock2(OperationMode operationMode)
    {
        LogUtils.i(TAG, "acquireWakeLock()");

        // Releases any lock still held, and removes the current notification, before this field is
        // overwritten with a new lock.
        releaseAll();

        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off. It is acquired with
        // no timeout, so only releaseWakeLock2 ends it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getSimpleName());
        wakeLock.acquire();

        // The notification is shown after the lock, because releaseAll above has just cleared the
        // previous one.
        showForegroundNotification(operationMode);
        LogUtils.d(TAG, "*** WakeLock acquired");
    }

    private void releaseAll()
    {
        releaseWakeLock2();
        cancelNotification2();
    }

    private void releaseWakeLock2()
    {
        LogUtils.i(TAG, "releaseWakeLock()");

        // isHeld guards against releasing twice, since the field keeps pointing at a released
        // lock.
        if (wakeLock != null && wakeLock.isHeld())
        {
            wakeLock.release();
            LogUtils.d(TAG, "*** WakeLock released");
        }
        else
        {
            LogUtils.d(TAG, "*** WakeLock isn't held");
        }
    }

    private void showForegroundNotification(OperationMode operationMode)
    {
        // Each call builds a new builder, dropping any earlier content text or progress.
        notificationBuilder = new NotificationCompat.Builder(this);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // MenuPosition is 0 for a backup and 1 for any other mode, telling the main activity which
        // screen to open.
        notificationIntent.putExtra("MenuPosition", operationMode == OperationMode.BACKUP ? 0 : 1);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras, so the latest mode wins.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder
                .setShowWhen(false)
                .setCategory("progress")
                .setContentTitle(getNotificationTitle(operationMode))
                .setContentIntent(pendingIntent)
                .setSmallIcon(getNotificationIcon(operationMode))
                .setSubText(getString(R.string.app_name))
                .setProgress(1, 1, true);

        // Id 1 is the same id that updateNotification and hideNotification use, so all three must
        // stay in step.
        startForeground(1, notificationBuilder.build());
    }

    private int getNotificationIcon(OperationMode operationMode) {
        return operationMode == OperationMode.BACKUP ? R.drawable.ic_stat_backup : R.drawable.ic_stat_restore;
    }

    private CharSequence getNotificationTitle(OperationMode operationMode) {
        // Backups are titled by destination: local backups use the PC string, the rest use the
        // cloud string. Any other mode is titled as a device recovery.
        return operationMode == OperationMode.BACKUP
                ? isLocalBackup()
                    ? getString(R.string.backup_to_pc)
                    : getString(R.string.backup_to_cloud)
                : getString(R.string.recover_device);
    }

    private void cancelNotification2()
    {
        LogUtils.i(TAG, "cancelNotification()");
        // stopForeground(true) also removes the notification. Clearing the builder turns later
        // progress and state updates into no-ops until a new notification is shown.
        stopForeground(true);
        notificationBuilder = null;
    }

    private void updateNotification()
    {
        // Reposts id 1 with the builder's current content, replacing the visible notification.
        if (notificationBuilder != null)
        {
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(1, notificationBuilder.build());
        }
    }

    private void hideNotification()
    {
        // Cancels the notification only while a builder exists. The builder is kept, so a later
        // update can show it again.
        if(notificationBuilder != null)
        {
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
        }
    }

    private void updateNotificationProgress(SessionProgress sessionProgress) {
        if (notificationBuilder != null) {
            // Progress is scaled to 100000 steps, and a value of 0 shows as indeterminate. An item
            // count such as 3 of 10 appears as "3/10", and only when the total is above zero.
            int max = 100000;
            int prog = sessionProgress.getValueAsInt(max);
            notificationBuilder.setProgress(max, prog, prog == 0);
            if (sessionProgress.getItemsTotal() > 0) {
                notificationBuilder.setContentText(String.format("%s/%s", sessionProgress.getItemsProgress(), sessionProgress.getItemsTotal()));
            }
            updateNotification();
        }
    }

    private void updateNotificationForState(NativeSessionObserver.SessionState sessionState)
    {
        // Does nothing unless a notification is live, so a session that changes state after a
        // cancel cannot bring one back.
        if (notificationBuilder != null && sessionState != null)
        {
            EngineState engineState;
            switch (sessionState.Current)
            {
                case AuthenticationFailed:
                case OutOfDevices:
                case OutOfStorage:
                case WaitingForNetwork:
                case Error:
                case Connecting:
                    // Waiting and failure states give up the wake lock and foreground status, then
                    // cancel the notification. The builder stays so that a later Active state can
                    // reuse it.
                    releaseWakeLock2();
                    stopForeground(false);
                    hideNotification();
                    break;
                case Canceled:
                    // A cancel drops everything, including the builder, so later session states
                    // leave the notification alone.
                    releaseAll();
                    break;
                case Active:
                    // Going back to Active takes the wake lock again to match the engine's
                    // operation. Other engine states keep the current builder unchanged.
                    engineState = engine.GetCurrentEngineState();
                    switch (engineState.Current)
                    {
                        case BackingUp:
                            // acquireWakeLock2 replaces notificationBuilder with a new one, so the
                            // lines after this switch act on that new builder.
                            acquireWakeLock2(OperationMode.BACKUP);
                            break;
                        case Restoring:
                            acquireWakeLock2(OperationMode.RESTORE);
                            break;
                    }

                    // Clears the item count left by the last progress event before reposting.
                    notificationBuilder.setContentText(null);
                    updateNotification();
                    break;
            }
        }
    }
}
