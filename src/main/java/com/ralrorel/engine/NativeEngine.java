/*
 * Java side of a native backup engine. It declares native calls for account sign-in, backup,
 * restore, cloud browsing, archive handling and state queries. The constructor builds the helper
 * objects, and the getters hand them to callers. The reachability inspector methods log and then
 * pass through to the native setter and getter. SendFeedback gathers log files on a one-slot
 * background queue, then moves to the main queue to add the optional upload and send everything
 * through Settings.
 */
package com.ralrorel.engine;

import android.net.Uri;

import com.ralrorel.acronistrueimage.AppEnvironment;
import com.ralrorel.engine.credentials.AccountOptions;
import com.ralrorel.engine.credentials.BackendEntryPoint;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.engine.discovery.BackendDiscoveryService;
import com.ralrorel.engine.interfaces.ISecurityStorage;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;
import com.ralrorel.engine.wrappers.AndroidFileLoadQueue;
import com.ralrorel.observers.NativeApplicationObserver;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.observers.NativeSessionObserver;
import com.ralrorel.utils.ConfigUtils;
import com.ralrorel.utils.LogUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NativeEngine implements Network.ReachabilityInspector{

    private static final String LOG_TAG = NativeEngine.class.getName();
    static {
        // Runs once when the class is initialised, before any native method here can be called; if
        // loading fails, the class and all of its native calls are unusable.
        System.loadLibrary("RalrorelTrueImageEngine");
    }

    /**
     * Callback handed to the native calls that take one (PasswordReset, GetCompanyInfo,
     * GetAccountInfo); those parameters use the raw type, so the type of the delivered value is
     * not checked.
     */
    public interface FutureCallback<T> {
        public void done(T value);
    }

    /**
     * All helper fields are final and assigned only in the constructor, so each getter returns the
     * same object for the life of this engine.
     */
    private final MainQueue mMainQueue;
    private final PersistentStorage mStorage;
    private final Settings mSettings;
    private final NativeApplicationObserver mObserver;
    private final Network mNetwork;
    private final ISecurityStorage mSecurityStorage;
    private final Scheduler mScheduler;
    private final Analytics mAnalytics;

    private final BackendDiscoveryService mBackendDiscoveryService;

    public native void PasswordReset(String login, FutureCallback callback);
    public native void SignUp(Credentials credentials, AccountOptions accountOptions);
    public native void SignIn(Credentials credentials);
    public native void SignInBackend(Credentials credentials, BackendEntryPoint entryPoint);
    public native void SignOut();
    public native LoginInfo GetLoginInfo();
    public native Credentials GetCredentials();
    public native boolean isPasswordRequired();
    public native BackendEntryPoint getBackendEntryPoint();
    public native void GetCompanyInfo(FutureCallback callback);
    public native void GetAccountInfo(FutureCallback callback);

    public native void StartEngine();

    public native void Pause();
    public native void Resume();

    public native void StartBackup();

    public native AndroidFileLoadQueue CreateFileLoadQueue(long handle);
    public native long BrowseCloud();

    public native void StartRestore(DeviceReader reader);

    public native void SuspendContinuousBackup();

    public native void Cancel();

    public native void ResumeContinuousBackup();

    public native void SetRequiredNetworkReachability(Network.Reachability reachability);
    public native Network.Reachability GetRequiredNetworkReachability();

    public native PropertyController GetDeviceAcquiredController();
    public native NativeEngineObserver.EngineState GetCurrentEngineState();
    public native NativeApplicationObserver.ApplicationState GetCurrentApplicationState();
    public native SessionProgress GetCurrentProgress();
    public native NativeSessionObserver.SessionState GetCurrentSessionState();

    public native NativeApplicationObserver.BackendConnectionStatus getBackendConnectionStatus();

    public native Analysis GetLastAnalysis();

    public native void Analyse();

    /**
     * Part of the ReachabilityInspector contract: logs the requested level, then stores it through
     * the native setter.
     */
    @Override
    public void Set(Network.Reachability reachability)
    {
        LogUtils.d(LOG_TAG, String.format("Set Network reachability: %s", reachability));
        SetRequiredNetworkReachability(reachability);
    }

    /**
     * Reads the level back from the native side and logs it before returning it.
     */
    @Override
    public Network.Reachability Get()
    {
        Network.Reachability reachability = GetRequiredNetworkReachability();
        LogUtils.d(LOG_TAG, String.format("Get Network reachability: %s", reachability));
        return reachability;
    }

    public native Map getAdditionalHeaders();
    public native DiscoveryManager getDiscoveryManager();

    public native Date getLastBackupTime();
    public native Date getNextBackupTime();
    public native NativePasswordAgentHandler getPasswordAgent();

    public native NativeTaskHandlerBoolean deleteArchive(String DeviceID);

    public native boolean archiveExists();

    public native void setArchivePassword(String archivePassword);

    public native void cleanUpArchiveBrowsePasswords();

    /**
     * Order matters: Settings must exist before the extended-logging flag is copied into it.
     */
    public NativeEngine(NativeApplicationObserver observer) {

        LogUtils.d(LOG_TAG, "Created.");

        mObserver = observer;

        mMainQueue = new MainQueue();
        mStorage = new PersistentStorage("Storage");
        mSettings = new Settings();

        // The flag is read once here, so later changes in LogUtils are not pushed into these
        // settings by this code.
        mSettings.SetExtendingLogging(LogUtils.GetExtendingLogging());

        mNetwork = new Network();
        mSecurityStorage = new SecurityStorage();
        mScheduler = new Scheduler();
        // Analytics is a shared singleton, unlike the other helpers, which are created new for
        // each engine.
        mAnalytics = Analytics.getInstance();

        mBackendDiscoveryService = new BackendDiscoveryService();
    }

    public Settings GetSettings() { return mSettings; }

    public DispatchQueue GetMainQueue() { return mMainQueue; }

    /**
     * Returns a fresh queue on every call; nothing here caches or reuses it.
     */
    public DispatchQueue CreateBackgroundQueue(int maxConcurrency) { return new BackgroundQueue(maxConcurrency); }

    public NativeApplicationObserver GetNativeApplicationObserver() { return mObserver; }

    public Device GetDevice() { return Device.getInstance(); }

    public PersistentStorage GetPersistentStorage() { return mStorage; }

    public String getSettingsStoragePath(){
        return AppEnvironment.getSettingsDirectory().getAbsolutePath();
    }

    public String getStateStoragePath(){
        return AppEnvironment.getStateDirectory().getAbsolutePath();
    }

    public String getIndexStoragePath(){
        return AppEnvironment.getIndexDirectory().getAbsolutePath();
    }

    /**
     * Unlike the other storage paths, which come from AppEnvironment directories, the temp path is
     * the app's cache directory.
     */
    public String getTempStoragePath(){
        return AppEnvironment.getContext().getCacheDir().getAbsolutePath();
    }

    public Network GetNetwork() { return mNetwork; }

    public ISecurityStorage GetSecurityStorage() { return mSecurityStorage; }
    public Analytics getAnalytics() { return mAnalytics; }

    public BackendDiscoveryService getBackendDiscoveryService() { return mBackendDiscoveryService; }

    public Scheduler GetScheduler() { return mScheduler; }

    /**
     * Only logs and forwards to the application observer; it does not touch engine state itself.
     */
    public void OnPasswordRequired() {

        LogUtils.d(LOG_TAG, "OnPasswordRequired");

        mObserver.onAccountPasswordRequired();
    }

    public boolean getCheckStorageFlag() {
        // The enabled "quotas" object defaults to an empty JSON object, and optBoolean gives false
        // when the key is missing. For example, {"storage":true} gives true, and no "storage" key
        // gives false.
        return ConfigUtils.getEnabledObject("quotas", new JSONObject()).optBoolean("storage", false);
    }

    public boolean getCheckDeviceFlag() {
        // Same lookup as the storage flag, but for the "device" key.
        return ConfigUtils.getEnabledObject("quotas", new JSONObject()).optBoolean("device", false);
    }

    public String getGlobalRouterServer(){
        return AppEnvironment.getGlobalRouterServer();
    }

    public void Start() {

        StartEngine();
    }

    public void RunBackup() {

        StartBackup();
    }

    public void RunRestore(DeviceReader reader) {

        StartRestore(reader);
    }

    /**
     * Returns at once; the report is sent later from the main queue. The callback is passed to
     * SendReport, and this code does not call it when a failure is caught.
     */
    public void SendFeedback(final String request, final File upload, final Settings.FeedbackCallback callback) {

        try {

            // Read on the caller's thread before anything is queued; if GetCredentials returns
            // null, the field access throws and the outer catch logs it.
            final String user = NativeEngine.this.GetCredentials().UserName;

            // A concurrency of 1 means the log collection runs as a single serial task.
            DispatchQueue background = CreateBackgroundQueue(1);

            background.Enqueue(new Runnable() {

                @Override
                public void run() {

                    // Keys are URI-encoded file names, so two files with the same name collapse
                    // into one entry, and the last one put wins.
                    final HashMap<String, BigFile> attachments = new HashMap<String, BigFile>();

                    for (File file : LogProvider.GetApplicationLogs(user)) {

                        // A step that failed left null in the list.
                        if (file == null) continue;
                        attachments.put(Uri.encode(file.getName()), new BigFile(file));
                    }

                    // Hands off to the main queue. The map is filled on the background thread
                    // first, then read on the main thread, so the two never touch it at the same
                    // time.
                    GetMainQueue().Enqueue(new Runnable() {

                        @Override
                        public void run() {
                            try {

                                if (upload != null) {

                                    // The upload goes in after the logs, so if its encoded name
                                    // matches a log file, it replaces that entry.
                                    attachments.put(Uri.encode(upload.getName()), new BigFile(upload));
                                }

                                GetSettings().SendReport(request, attachments, callback);
                            } catch (Exception e) {
                                // Catches only failures while building or sending the report on
                                // the main queue.
                                LogUtils.e(LOG_TAG, String.format("Failed to send report: %s", e.getMessage()), e);
                            }
                        }
                    });
                }
            });

        } catch (Exception e) {
            // Covers only the setup on the caller's thread; exceptions inside the queued runnables
            // are not seen here.
            LogUtils.d(LOG_TAG, String.format("Failed to send feedback: %s", e.getMessage()), e);
        }
    }
}
