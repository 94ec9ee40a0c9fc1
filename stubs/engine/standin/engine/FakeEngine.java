// Stands in for the native engine library (RalrorelTrueImageEngine) that NativeEngine and Settings
// call into: one plain Java core that keeps the application, engine and session states, calls the
// app's observers on the main looper as EngineService expects, and keeps its data in a Store.
package standin.engine;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;

import com.ralrorel.acronistrueimage.AppEnvironment;
import com.ralrorel.engine.AccountInfo;
import com.ralrorel.engine.Analysis;
import com.ralrorel.engine.BigFile;
import com.ralrorel.engine.CompanyInfo;
import com.ralrorel.engine.ContinuousBackup;
import com.ralrorel.engine.CustomerType;
import com.ralrorel.engine.Device;
import com.ralrorel.engine.DeviceReader;
import com.ralrorel.engine.DeviceType;
import com.ralrorel.engine.DiscoveryManager;
import com.ralrorel.engine.LoginInfo;
import com.ralrorel.engine.NativeEngine;
import com.ralrorel.engine.NativePasswordAgentHandler;
import com.ralrorel.engine.Network;
import com.ralrorel.engine.OSType;
import com.ralrorel.engine.PropertyController;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.SessionProgress;
import com.ralrorel.engine.Settings;
import com.ralrorel.engine.credentials.AccountOptions;
import com.ralrorel.engine.credentials.BackendEntryPoint;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.engine.discovery.BackendDiscoveryService;
import com.ralrorel.engine.discovery.NativeTaskHandler;
import com.ralrorel.engine.task.NativeObserverBoolean;
import com.ralrorel.engine.task.NativeObserverHandlerBoolean;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;
import com.ralrorel.exceptions.PasswordResetException;
import com.ralrorel.observers.NativeApplicationObserver;
import com.ralrorel.observers.NativeApplicationObserver.ApplicationState;
import com.ralrorel.observers.NativeApplicationObserver.ApplicationState.SignUpFailureDetails;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.observers.NativeEngineObserver.EngineState;
import com.ralrorel.observers.NativeSessionObserver;
import com.ralrorel.observers.NativeSessionObserver.SessionState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * One core per NativeEngine. Every state change and callback is posted to the main looper; the
 * current state is set just before the observers hear it.
 */
public class FakeEngine {

    /** The sign-up form only asks for a non-empty password; the service asks for this many characters. */
    static final int MIN_PASSWORD_LENGTH = 6;

    private static final String TAG = FakeEngine.class.getSimpleName();

    /**
     * Each item of a backup takes this long, the time its upload would take: a few items take
     * longer than the host lets pass per command, so the progress shows.
     */
    static final long ITEM_MILLIS = 400;
    /** Continuous backup backs up this long after the last backup. */
    static final long BACKUP_INTERVAL_MILLIS = 24 * 60 * 60 * 1000L;

    /** The core whose engine was started: the one Settings, which has no engine, talks to. */
    private static volatile FakeEngine started;

    private final NativeEngine engine;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Store store = Store.open();

    private ApplicationState applicationState = new ApplicationState("Initializing", new ApplicationState.NoDetails());
    private EngineState engineState = new EngineState("Initializing", new EngineState.NoDetails());
    private SessionState sessionState = new SessionState("Done");
    private SessionProgress progress = new SessionProgress();

    /** Returned by the application observer for each application state. */
    private NativeEngineObserver engineObserver;
    /** Returned by the engine observer for each engine state; sessions report to it. */
    private NativeSessionObserver sessionObserver;

    /** The device's elapsed clock when this core was made. */
    private final long elapsedStart = android.os.SystemClock.elapsedRealtime();

    public FakeEngine(NativeEngine engine) {
        this.engine = engine;
    }

    /** The device's clock (the app's): the time of day, and later when the host lets time pass on the device. */
    Date now() {
        return new Date(ShadowSystem.currentTimeMillis());
    }

    // region states

    public ApplicationState applicationState() { return applicationState; }
    public EngineState engineState() { return engineState; }
    public SessionState sessionState() { return sessionState; }
    public SessionProgress progress() { return progress; }

    private void application(String value, ApplicationState.Details details) {
        main.post(() -> {
            applicationState = new ApplicationState(value, details);
            record(stateDatabase, "application", value);
            engineObserver = engine.GetNativeApplicationObserver().onStateChanged(applicationState);
        });
    }

    /** The details are made on delivery: InitialSetupDetails sets a static that observers read. */
    void engine(String value, Supplier<EngineState.Details> details) {
        main.post(() -> {
            engineState = new EngineState(value, details.get());
            record(stateDatabase, "engine", value);
            sessionObserver = engineObserver.OnStateChanged(engineState);
        });
    }

    // endregion

    // region start, sign in, sign up, sign out

    /** Also runs the continuous backup when it is due, as when the backup alarm starts the service. */
    public void start() {
        started = this;
        // Like a real engine, it reports its states once it has started up, which is after the
        // service that runs it has been bound.
        main.postDelayed(this::startUp, 100);
    }

    private void startUp() {
        settingsDatabase = openDatabase(new File(AppEnvironment.getSettingsDirectory(), "Settings.sqlite"));
        stateDatabase = openDatabase(new File(AppEnvironment.getStateDirectory(), "State.sqlite"));
        Desktop.install(store);
        application("Initializing", new ApplicationState.NoDetails());
        String user = store.session().optString("user");
        if (user.isEmpty()) {
            application("SignedOut", new ApplicationState.NoDetails());
        } else {
            signedIn(user);
            runDueBackup();
        }
    }

    /**
     * Continuous backup: backs up when the next backup time has come. The app arms the backup alarm
     * by the real clock (java.util.Date) while the host moves only the device's clock on, so the time
     * has also come once the real clock, moved on as far as the device's has run here, reaches it.
     */
    private void runDueBackup() {
        Date next = nextBackupTime();
        long moved = System.currentTimeMillis() + android.os.SystemClock.elapsedRealtime() - elapsedStart;
        if (next != null && next.getTime() <= Math.max(now().getTime(), moved) && !locked()) {
            startBackup();
        }
    }

    public void signIn(Credentials credentials) {
        String user = credentials.UserName;
        application("SigningIn", new ApplicationState.SigningInDetails(user));
        JSONObject account = store.account(user);
        if (account == null || !account.optString("password").equals(credentials.Password)) {
            application("SignInFailed", new ApplicationState.SignInFailureDetails(user, "InvalidCredentials"));
            return;
        }
        putSession("user", user);
        putSession("password", credentials.Password);
        // Like the engine library, it also keeps the login in the app's security storage.
        engine.GetSecurityStorage().setPassword(user, credentials.Password);
        signedIn(user);
    }

    public void signUp(Credentials credentials, AccountOptions options) {
        String user = credentials.UserName;
        application("SigningUp", new ApplicationState.SigningInDetails(user));
        SignUpFailureDetails.Reason reason =
                !isEmail(user) ? SignUpFailureDetails.Reason.InvalidEmail
                : credentials.Password == null || credentials.Password.length() < MIN_PASSWORD_LENGTH ? SignUpFailureDetails.Reason.TooShortPassword
                : store.account(user) != null ? SignUpFailureDetails.Reason.AccountAlreadyExists
                : null;
        if (reason != null) {
            application("SignUpFailed", new SignUpFailureDetails(user, reason));
            return;
        }
        store.putAccount(user, json("password", credentials.Password, "customerType", CustomerType.Consumer.name(),
                "language", options.Language, "country", options.Country));
        signIn(credentials);
    }

    /** How long the engine looks for a computer on the network before it gives up signing in to it. */
    static final long DISCOVERY_MILLIS = 10_000;

    /** The engine's own clock for giving up: the discovery service looks in real time, on its own threads. */
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "standin-discovery-timeout");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Signs in to the computer a QR code names: the app's discovery service looks for it at the
     * code's addresses, and the computer found there checks the credentials. The session is then
     * that computer's.
     */
    public void signInBackend(Credentials credentials, BackendEntryPoint entryPoint) {
        String user = credentials.UserName;
        application("SigningIn", new ApplicationState.SigningInDetails(user));
        Desktop.online(store);
        BackendDiscoveryService discovery = engine.getBackendDiscoveryService();
        AtomicBoolean answered = new AtomicBoolean();
        Discovery found = new Discovery() {
            @Override
            public void complete(String host, int port) {
                if (!answered.compareAndSet(false, true)) {
                    return;
                }
                main.post(() -> {
                    JSONObject machine = Desktop.machineAt(store, host, port);
                    if (machine == null) {
                        application("SignInFailed", new ApplicationState.SignInFailureDetails(user, "UnknownFailure"));
                    } else if (!machine.optString("username").equals(user) || !machine.optString("password").equals(credentials.Password)) {
                        application("SignInFailed", new ApplicationState.SignInFailureDetails(user, "InvalidCredentials"));
                    } else {
                        String account = "local-" + machine.optString("id");
                        putSession("user", account);
                        putSession("password", credentials.Password);
                        putSession("entryPoint", json("address", entryPoint.getAddress(),
                                "type", entryPoint.getType().name(), "local", entryPoint.isLocalBackup(), "nas", entryPoint.isLocalBackupNas(),
                                "discovery", entryPoint.getDiscoveryConfig(), "host", host, "port", port));
                        signedIn(account);
                    }
                });
            }

            @Override
            public void fail(String message) {
                if (answered.compareAndSet(false, true)) {
                    application("SignInFailed", new ApplicationState.SignInFailureDetails(user, "UnknownFailure"));
                }
            }
        };
        cancelSignIn = () -> {
            if (answered.compareAndSet(false, true)) {
                discovery.cancelDiscover();
            }
        };
        discovery.startDiscover(new NativeTaskHandler(put(found)), entryPoint);
        timer.schedule(() -> {
            if (!answered.get()) {
                discovery.cancelDiscover();
                found.fail("Discovery timed out");
            }
        }, DISCOVERY_MILLIS, TimeUnit.MILLISECONDS);
    }

    /** Ends the computer sign-in under way, if one is, so that it reports nothing: signing out does. */
    private volatile Runnable cancelSignIn = () -> { };

    /** Where the discovery service reports to (NativeTaskHandler), from its own threads. */
    interface Discovery {
        void complete(String host, int port);

        void fail(String message);
    }

    /** The computer signed in to, where discovery found it; null for the cloud. */
    public DiscoveryManager.DiscoveryResult discovered() {
        JSONObject local = store.session().optJSONObject("entryPoint");
        return local == null || !local.has("host") ? null : new DiscoveryManager.DiscoveryResult(local.optString("host"), local.optInt("port"));
    }

    /** Tells its observers where the computer signed in to is (DiscoveryManager). */
    public DiscoveryManager discoveryManager() {
        return new DiscoveryManager(put(this));
    }

    private final Set<DiscoveryManager.DiscoveryObserver> discoveryObservers = ConcurrentHashMap.newKeySet();

    void subscribe(DiscoveryManager.DiscoveryObserver observer) {
        discoveryObservers.add(observer);
        DiscoveryManager.DiscoveryResult result = discovered();
        main.post(() -> {
            if (result != null && discoveryObservers.contains(observer)) {
                observer.onChanged(result);
            }
        });
    }

    void unsubscribe(DiscoveryManager.DiscoveryObserver observer) {
        discoveryObservers.remove(observer);
    }

    private void signedIn(String user) {
        passwordRefused = false;
        application("SignedIn", new ApplicationState.SignedInDetails(user));
        synchronize(user);
    }

    /** Looks for this device's archive in the account: none means the engine waits for its first backup. */
    private void synchronize(String user) {
        engine("Synchronizing", EngineState.NoDetails::new);
        if (store.archive(user, deviceId()) != null) {
            engine("Idle", EngineState.NoDetails::new);
        } else {
            boolean recoveryPossible = store.hasArchives(user);
            engine("InitialSetup", () -> new EngineState.InitialSetupDetails(recoveryPossible));
        }
    }

    /**
     * Forgets the login and the passwords given; the engine is back where it starts. Its settings
     * stay, as they do in its settings database.
     */
    public void signOut() {
        cancelSignIn.run();
        application("SigningOut", new ApplicationState.SigningOutDetails(user()));
        main.post(() -> {
            if (backup != null) {
                drop();
            }
        });
        JSONObject session = store.session();
        for (String key : new String[] {"user", "password", "entryPoint", "archivePwSha256", "unlocked"}) {
            session.remove(key);
        }
        store.writeSession(session);
        givenPwSha256 = null;
        unlocked.clear();
        application("SignedOut", new ApplicationState.NoDetails());
        engine("Initializing", EngineState.NoDetails::new);
    }

    public void passwordReset(String login, NativeEngine.FutureCallback<? super PasswordResetException> callback) {
        PasswordResetException.Reason reason =
                !isEmail(login) ? PasswordResetException.Reason.InvalidEmail
                : store.account(login) == null ? PasswordResetException.Reason.AccountDoesNotExist
                : null;
        main.post(() -> callback.done(reason == null ? null : new PasswordResetException(reason)));
    }

    // endregion

    // region account

    /** Null when no one is signed in. */
    private String user() {
        String user = store.session().optString("user");
        return user.isEmpty() ? null : user;
    }

    public Credentials credentials() {
        JSONObject session = store.session();
        String user = session.optString("user");
        return user.isEmpty() ? null : new Credentials(user, session.optString("password"));
    }

    public LoginInfo loginInfo() {
        String user = user();
        if (user == null) {
            return null;
        }
        LoginInfo info = new LoginInfo();
        JSONObject account = store.account(user);
        if (account != null) {
            info.setCustomerType(CustomerType.valueOf(account.optString("customerType", CustomerType.Consumer.name())));
        }
        return info;
    }

    /** The computer signed in to (SignInBackend), else the cloud: the router server the app names. */
    public BackendEntryPoint backendEntryPoint() {
        JSONObject local = store.session().optJSONObject("entryPoint");
        if (local != null) {
            BackendEntryPoint entryPoint = new BackendEntryPoint(local.optString("address"),
                    BackendEntryPoint.BackendEntryPointType.valueOf(local.optString("type")), local.optBoolean("local"), local.optBoolean("nas"));
            entryPoint.setDiscoveryConfig(local.optJSONObject("discovery"));
            return entryPoint;
        }
        return new BackendEntryPoint(engine.getGlobalRouterServer(), BackendEntryPoint.BackendEntryPointType.GLOBAL_ROUTER_SERVER, false, false);
    }

    public Map<String, String> additionalHeaders() {
        return new HashMap<>();
    }

    // endregion

    // region archive of this device

    private String deviceId() {
        return engine.GetDevice().GetID();
    }

    private JSONObject archive() {
        String user = user();
        return user == null ? null : store.archive(user, deviceId());
    }

    public boolean archiveExists() {
        return archive() != null;
    }

    /** The archive is encrypted and this engine was not given its password (setArchivePassword). */
    private boolean locked() {
        JSONObject archive = archive();
        return archive != null && archive.optBoolean("encrypted")
                && !archive.optString("pwSha256").equals(store.session().optString("archivePwSha256"))
                && !archive.optString("pwSha256").equals(givenPwSha256);
    }

    /** While the app's answer is awaited; after no password was given, the engine asks again only when started anew. */
    private boolean asking, passwordRefused;

    /** The archive is locked and the app gave no password when the engine asked for it. */
    public boolean isPasswordRequired() {
        return locked() && passwordRefused;
    }

    /** The password agent the engine hands the app with its question. */
    interface PasswordAgent {
        NativeTaskHandlerBoolean setPassword(String password, boolean save);
    }

    /**
     * This device's archive opens: its password is known, or the engine asks the app for it and
     * goes on with then once it is given.
     */
    private boolean unlocked(Runnable then) {
        if (!locked()) {
            return true;
        }
        if (!asking && !passwordRefused) {
            asking = true;
            JSONObject archive = archive();
            PasswordAgent agent = this::checkArchivePassword;
            engine.GetNativeApplicationObserver().onArchivePasswordRequired(
                    new NativeApplicationObserver.ArchiveInfo(deviceId(), archive.optString("name"), new Date(archive.optLong("lastBackup"))),
                    new NativePasswordAgentHandler(put(agent)), new NativeObserverHandlerBoolean(put(new NativeObserverBoolean() {
                        @Override
                        public void onComplete(boolean given) {
                            asking = false;
                            passwordRefused = !given;
                            if (given) {
                                then.run();
                            }
                        }

                        @Override
                        public void onException(String message) {
                            onComplete(false);
                        }
                    }), 0));
        }
        return false;
    }

    /** This device's archive password, given without saving it: kept until the app ends. */
    private volatile String givenPwSha256;

    /**
     * The password the app gives for this device's archive: when it is right, the engine keeps it,
     * saved in the session or, unsaved, until the app ends.
     */
    private NativeTaskHandlerBoolean checkArchivePassword(String password, boolean save) {
        return new NativeTaskHandlerBoolean(put(new Task(() -> {
            JSONObject archive = archive();
            boolean right = archive != null && password != null && sha256(password).equals(archive.optString("pwSha256"));
            if (right && save) {
                putSession("archivePwSha256", sha256(password));
            } else if (right) {
                givenPwSha256 = sha256(password);
            }
            return right;
        })));
    }

    // endregion

    // region settings (Settings has no engine of its own: they live in the session)

    /** The kinds to back up: the session's choice, else every kind the device supports. */
    @SuppressWarnings("unchecked")
    public static Set<ProviderItem> protections() {
        JSONArray names = Store.open().session().optJSONArray("protections");
        if (names == null) {
            return ProviderItem.GetSupportedItems();
        }
        Set<ProviderItem> protections = new LinkedHashSet<>();
        for (int i = 0; i < names.length(); i++) {
            protections.add(ProviderItem.Create(names.optString(i)));
        }
        return protections;
    }

    public static void setProtections(Set<?> protections) {
        Store store = Store.open();
        JSONArray names = new JSONArray();
        for (Object item : protections) {
            names.put(((ProviderItem) item).name());
        }
        JSONObject session = store.session();
        try {
            session.put("protections", names);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        store.writeSession(session);
    }

    public static ContinuousBackup continuousBackup() {
        return ContinuousBackup.Create(Store.open().session().optString("continuous", ContinuousBackup.Always.name()));
    }

    public static void setContinuousBackup(ContinuousBackup value) {
        putSession("continuous", value.name());
        recordSetting("continuous", value.name());
    }

    public static void setExtendedLogging(boolean value) {
        putSession("extendedLogging", value);
        recordSetting("extendedLogging", String.valueOf(value));
    }

    /** This device's archive is encrypted, or will be at its first backup (setArchivePassword). */
    public static boolean isEncrypted() {
        Store store = Store.open();
        JSONObject session = store.session();
        String user = session.optString("user");
        JSONObject archive = user.isEmpty() ? null : store.archive(user, Device.getInstance().GetID());
        return archive != null ? archive.optBoolean("encrypted") : !session.optString("archivePwSha256").isEmpty();
    }

    /**
     * The account password given again after the service refused the remembered one: a backup
     * that stopped there goes on.
     */
    public static void setPassword(String password) {
        putSession("password", password);
        FakeEngine core = started;
        if (core != null) {
            core.main.post(() -> {
                if (core.backup != null && core.backup.data == null) {
                    core.connect();
                }
            });
        }
    }

    /** Files the report with its attachments under the store's reports folder. */
    public static void sendReport(String email, Map<String, BigFile> fields, Settings.FeedbackCallback callback) {
        File folder = new File(Store.open().reports(), new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date()));
        Exception failure = null;
        try {
            JSONArray files = new JSONArray();
            for (Map.Entry<String, BigFile> field : fields.entrySet()) {
                File file = new File(folder, field.getKey());
                file.getParentFile().mkdirs();
                Files.copy(field.getValue().GetFile().toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                files.put(json("name", field.getKey(), "file", file.getName(), "size", file.length()));
            }
            Store.write(new File(folder, "report.json"), json("email", email, "fields", files));
        } catch (IOException e) {
            failure = e;
        }
        Exception result = failure;
        new Handler(Looper.getMainLooper()).post(() -> callback.done(result));
    }

    public void setRequiredReachability(Network.Reachability reachability) {
        putSession("reachability", reachability.Current.name());
        recordSetting("reachability", reachability.Current.name());
    }

    public Network.Reachability requiredReachability() {
        return new Network.Reachability(store.session().optString("reachability", Network.Reachability.Value.WIFI.name()));
    }

    // endregion

    // region continuous backup

    public Date lastBackupTime() {
        JSONObject archive = archive();
        return archive == null ? null : new Date(archive.optLong("lastBackup"));
    }

    /** A day after the last backup, while continuous backup is on and not suspended. */
    public Date nextBackupTime() {
        Date last = lastBackupTime();
        if (last == null || continuousBackup() != ContinuousBackup.Always || store.session().optBoolean("suspended")) {
            return null;
        }
        return new Date(last.getTime() + BACKUP_INTERVAL_MILLIS);
    }

    public void suspendContinuousBackup() {
        putSession("suspended", true);
    }

    public void resumeContinuousBackup() {
        putSession("suspended", null);
        runDueBackup();
    }

    // endregion

    // region analysis

    private Analysis lastAnalysis;

    /** Before the first analysis: no counters, taken at time 0. */
    public Analysis lastAnalysis() {
        Analysis analysis = lastAnalysis;
        return analysis != null ? analysis : new Analysis(0, false, new LinkedHashMap<>(), new HashSet<>(protections()));
    }

    /**
     * Counts, per protected kind, the items on the device that are new or changed since this
     * device's backup.
     */
    public void analyse() {
        main.post(() -> {
            String user = user();
            if (user == null || backup != null || !isIdle() || !unlocked(this::analyse)) {
                return;
            }
            engine("Analysing", EngineState.NoDetails::new);
            Set<ProviderItem> protections = protections();
            LinkedHashMap<ProviderItem, Long> counters = new LinkedHashMap<>();
            long changes = 0;
            try {
                DeviceData data = new DeviceData(protections, null);
                Map<String, String> saved = DeviceData.tags(new File(store.archiveFolder(user, deviceId()), "backup"));
                for (ProviderItem kind : protections) {
                    if (data.kinds.containsKey(kind)) {
                        counters.put(kind, 0L);
                    }
                }
                for (DeviceData.Item item : data.items) {
                    if (!item.tag.equals(saved.get(item.key))) {
                        counters.put(item.kind, counters.get(item.kind) + 1);
                        changes++;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Analyse", e);
            }
            lastAnalysis = new Analysis(now().getTime(), changes > 0, counters, new HashSet<>(protections));
            engine("Idle", EngineState.NoDetails::new);
        });
    }

    private boolean isIdle() {
        return engineState.Current == EngineState.Value.Idle || engineState.Current == EngineState.Value.InitialSetup;
    }

    // endregion

    // region backup

    /** The backup being made: written to backup.partial in the archive's folder, which replaces backup/ when done. */
    private static class Backup {
        final String user;
        final File folder;
        /** Read once the session has connected. */
        DeviceData data;
        int done;
        /** Waiting for the device's network. */
        boolean waiting;

        Backup(String user, File folder) {
            this.user = user;
            this.folder = folder;
        }
    }

    private Backup backup;
    private final Runnable step = this::step;

    void session(String value) {
        main.post(() -> {
            sessionState = new SessionState(value);
            record(stateDatabase, "session", value);
            sessionObserver.OnStateChanged(sessionState);
        });
    }

    void progress(long done, long total) {
        SessionProgress value = new SessionProgress(total == 0 ? 1 : (double) done / total, done, total);
        main.post(() -> {
            progress = value;
            sessionObserver.OnProgress(value);
        });
    }

    public void startBackup() {
        main.post(() -> {
            String user = user();
            if (user == null || backup != null || !isIdle() || !unlocked(this::startBackup)) {
                return;
            }
            backup = new Backup(user, new File(store.archiveFolder(user, deviceId()), "backup.partial"));
            progress = new SessionProgress();
            engine("BackingUp", EngineState.NoDetails::new);
            connect();
        });
    }

    /** The session signs in with the remembered password, then reads the device. */
    private void connect() {
        if (offline()) {
            return;
        }
        session("Connecting");
        if (!answering()) {
            main.postDelayed(step, 1000);
            return;
        }
        if (!backendEntryPoint().isLocalBackup() && !store.session().optString("password").equals(accountPassword())) {
            session("AuthenticationFailed");
            return;
        }
        // The quotas (no total: unlimited) of the account, or of the computer backed up to: a new
        // device needs a free device place.
        JSONObject local = store.session().optJSONObject("entryPoint");
        JSONObject account = local != null ? Desktop.machineAt(store, local.optString("host"), local.optInt("port")) : store.account(backup.user);
        List<File> archives = store.archiveFolders(backup.user);
        long used = 0;
        for (File archive : archives) {
            used += Store.size(archive);
        }
        if (account != null && archive() == null && account.optLong("deviceTotal", -1) >= 0 && archives.size() >= account.optLong("deviceTotal")) {
            session("OutOfDevices");
            return;
        }
        if (account != null && account.optLong("storageTotal", -1) >= 0 && used >= account.optLong("storageTotal")) {
            session("OutOfStorage");
            return;
        }
        try {
            Store.delete(backup.folder);
            backup.data = new DeviceData(protections(), backup.folder);
        } catch (Exception e) {
            Log.e(TAG, "Backup", e);
            session("Error");
            return;
        }
        session("Active");
        progress(0, backup.data.items.size());
        main.postDelayed(step, ITEM_MILLIS);
    }

    /**
     * The server backed up to answers, unless the store says it is down: "down": true in the
     * store's service.json (the cloud service) or in the signed-in computer's machine.json. While
     * it is, the session stays connecting and tries again each second.
     */
    private boolean answering() {
        JSONObject local = store.session().optJSONObject("entryPoint");
        JSONObject server = local == null ? Store.read(new File(store.root, "service.json"))
                : Desktop.machineAt(store, local.optString("host"), local.optInt("port"));
        return server == null || !server.optBoolean("down");
    }

    private void step() {
        Backup b = backup;
        if (offline()) {
            return;
        }
        if (b.data == null) {
            connect();
            return;
        }
        List<DeviceData.Item> items = b.data.items;
        if (b.done < items.size()) {
            try {
                items.get(b.done).fill();
            } catch (Exception e) {
                Log.e(TAG, "Backup", e);
                session("Error");
                return;
            }
            b.done++;
            progress(b.done, items.size());
        }
        if (b.done < items.size()) {
            main.postDelayed(step, ITEM_MILLIS);
            return;
        }
        b.data.write();
        String id = deviceId();
        File backupFolder = new File(store.archiveFolder(b.user, id), "backup");
        Store.delete(backupFolder);
        b.folder.renameTo(backupFolder);
        // A new archive takes the password set for it; an archive keeps its own.
        JSONObject archive = store.archive(b.user, id);
        String pwSha256 = archive != null ? archive.optString("pwSha256") : store.session().optString("archivePwSha256");
        boolean encrypted = archive != null ? archive.optBoolean("encrypted") : !pwSha256.isEmpty();
        Device device = engine.GetDevice();
        store.writeArchive(b.user, id, json("id", id, "name", device.GetDisplayName(), "model", device.GetModel(),
                "os", OSType.Android.name(), "type", (Device.isTablet() ? DeviceType.Tablet : DeviceType.Phone).name(),
                "encrypted", encrypted, "pwSha256", encrypted ? pwSha256 : null, "lastBackup", now().getTime()));
        backup = null;
        engine.getAnalytics().trackEvent("Backup", "Done", backendEntryPoint().isLocalBackup() ? "Local" : "Cloud", items.size());
        session("Done");
        engine("Idle", EngineState.NoDetails::new);
    }

    /**
     * Without a network that backups may use (any; Wi-Fi only when the app asks for it:
     * SetRequiredNetworkReachability) the session waits for one, looking again each second, and
     * then goes on where it stopped.
     */
    private boolean offline() {
        Network.Reachability.Value current = engine.GetNetwork().GetCurrentReachability().Current;
        boolean offline = current == Network.Reachability.Value.NONE
                || current == Network.Reachability.Value.CELLULAR && requiredReachability().Current == Network.Reachability.Value.WIFI;
        if (offline) {
            if (!backup.waiting) {
                session("WaitingForNetwork");
            }
            main.postDelayed(step, 1000);
        } else if (backup.waiting && backup.data != null) {
            session("Active");
        }
        backup.waiting = offline;
        return offline;
    }

    public void pause() {
        main.post(() -> {
            if (backup != null) {
                main.removeCallbacks(step);
                session("Paused");
            }
        });
    }

    /** Goes on from where the session stopped: paused, or after an error. */
    public void resume() {
        main.post(() -> {
            if (backup == null) {
                return;
            }
            main.removeCallbacks(step);
            if (backup.data == null) {
                connect();
            } else {
                session("Active");
                main.postDelayed(step, ITEM_MILLIS);
            }
        });
    }

    /** Drops what the session wrote; the archive stays as the last finished backup left it. */
    public void cancel() {
        main.post(() -> {
            if (restore != null) {
                restore.cancel();
                return;
            }
            if (backup == null) {
                return;
            }
            session("Canceling");
            drop();
            session("Canceled");
            engine("Idle", EngineState.NoDetails::new);
        });
    }

    private void drop() {
        main.removeCallbacks(step);
        Store.delete(backup.folder);
        backup = null;
    }

    // endregion

    // region passwords and delete

    /** The account's password as the service knows it: "" on a computer on the network, null when there is no such account. */
    String accountPassword() {
        if (backendEntryPoint().isLocalBackup()) {
            return "";
        }
        JSONObject account = store.account(user());
        return account == null ? null : account.optString("password");
    }

    /** Null or empty: the next new archive is not encrypted. */
    public void setArchivePassword(String password) {
        putSession("archivePwSha256", password == null || password.isEmpty() ? null : sha256(password));
    }

    /** Forgets the saved passwords of the archives unlocked for browsing. */
    public void cleanUpArchiveBrowsePasswords() {
        putSession("unlocked", null);
    }

    /** The archives unlocked for browsing without saving their passwords, by key: kept until the app ends. */
    private final Map<String, String> unlocked = new ConcurrentHashMap<>();

    /** Whether the archive under this key (a device id, or a computer's id and archive name) was unlocked with this password. */
    boolean isUnlocked(String key, String pwSha256) {
        JSONObject saved = store.session().optJSONObject("unlocked");
        return pwSha256.equals(unlocked.get(key)) || saved != null && pwSha256.equals(saved.optString(key));
    }

    /** Unlocks an archive for browsing: saved, until the saved passwords are forgotten; else until the app ends. */
    void unlock(String key, String pwSha256, boolean save) {
        if (!save) {
            unlocked.put(key, pwSha256);
            return;
        }
        JSONObject saved = store.session().optJSONObject("unlocked");
        try {
            putSession("unlocked", (saved != null ? saved : new JSONObject()).put(key, pwSha256));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Deletes this device's archive when the password is the account's. */
    public NativeTaskHandlerBoolean deleteArchive(String password) {
        String user = user();
        String id = deviceId();
        return new NativeTaskHandlerBoolean(put(new Task(() -> {
            if (user == null || password == null || !password.equals(accountPassword())) {
                return false;
            }
            store.deleteArchive(user, id);
            return true;
        })));
    }

    /** The work behind a NativeTaskHandlerBoolean: run on the main looper when started, unless canceled. */
    class Task {
        private final BooleanSupplier work;
        private volatile boolean canceled;

        Task(BooleanSupplier work) {
            this.work = work;
        }

        void start(NativeObserverBoolean observer) {
            main.post(() -> {
                if (!canceled) {
                    observer.onComplete(work.getAsBoolean());
                }
            });
        }

        void cancel() {
            canceled = true;
        }
    }

    // endregion

    // region account and company

    public void accountInfo(NativeEngine.FutureCallback<? super AccountInfo> callback) {
        String user = user();
        JSONObject account = user == null ? null : store.account(user);
        if (account == null) {
            account = new JSONObject();
        }
        AccountInfo info = new AccountInfo();
        info.setUserName(user);
        info.setCustomerType(CustomerType.valueOf(account.optString("customerType", CustomerType.Consumer.name())));
        List<File> archives = user == null ? new ArrayList<>() : store.archiveFolders(user);
        long used = 0;
        for (File archive : archives) {
            used += Store.size(archive);
        }
        AccountInfo.Quota storage = new AccountInfo.Quota();
        storage.setTotal(account.optLong("storageTotal", -1));
        storage.setUsed(used);
        info.setStorageQuota(storage);
        AccountInfo.Quota devices = new AccountInfo.Quota();
        devices.setTotal(account.optLong("deviceTotal", -1));
        devices.setUsed(archives.size());
        info.setDeviceCountQuota(devices);
        main.post(() -> callback.done(info));
    }

    public void companyInfo(NativeEngine.FutureCallback<? super CompanyInfo> callback) {
        JSONObject company = store.company();
        CompanyInfo info = new CompanyInfo();
        info.setCompanyName(company.optString("companyName", null));
        info.setHomeUrl(company.optString("homeUrl", null));
        info.setHelpUrl(company.optString("helpUrl", null));
        info.setSupportUrl(company.optString("supportUrl", null));
        info.setSupportPhone(company.optString("supportPhone", null));
        info.setTermsUrl(company.optString("termsUrl", null));
        info.setUserGuideUrl(company.optString("userGuideUrl", null));
        main.post(() -> callback.done(info));
    }

    private PropertyController deviceAcquired;

    /** Whether this device has its archive in the account. */
    public synchronized PropertyController deviceAcquiredController() {
        if (deviceAcquired == null) {
            deviceAcquired = new PropertyController(archiveExists());
            ((ShadowPropertyController) Shadow.extract(deviceAcquired)).core = this;
        }
        return deviceAcquired;
    }

    /**
     * The value goes to the success listener that the caller sets once Refresh has returned,
     * possibly on another thread: the answer waits for it, a second at most.
     */
    void refresh(PropertyController controller) {
        Boolean value = archiveExists();
        Object before = ReflectionHelpers.getField(controller, "SuccessListener");
        long until = System.nanoTime() + 1_000_000_000L;
        main.post(new Runnable() {
            @Override
            public void run() {
                Object listener = ReflectionHelpers.getField(controller, "SuccessListener");
                if (listener == before && System.nanoTime() < until) {
                    main.postDelayed(this, 10);
                } else {
                    ((PropertyController.OnSuccessListener) listener).onSuccess(value);
                }
            }
        });
    }

    // endregion

    // region browse and restore

    /** The restore under way, null when none. */
    Restore restore;

    /** A browser of the signed-in account's archives (Browse). */
    public long browseCloud() {
        return put(new Browse.Cloud(this, user()));
    }

    /** Writes back what the reader names (Restore), when the engine is idle. */
    public void startRestore(DeviceReader reader) {
        main.post(() -> {
            if (user() == null || backup != null || restore != null || !isIdle()) {
                return;
            }
            restore = new Restore(this, (Restore.Selection) peer(reader.GetHandle()));
            restore.start();
        });
    }

    // endregion

    // region handles

    private static final Map<Long, Object> peers = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong();

    /** A new handle for the peer of a NativeObject. */
    static long put(Object peer) {
        long handle = handles.incrementAndGet();
        peers.put(handle, peer);
        return handle;
    }

    /** The peer behind a NativeObject's handle; wrappers that share a handle share the peer. */
    static Object peer(long handle) {
        return peers.get(handle);
    }

    // endregion

    // region the engine's databases

    /**
     * The library keeps its settings and its states in SQLite databases in the folders that
     * AppEnvironment names, open in WAL mode while it runs (feedback zips them with their -shm and
     * -wal files). Here they hold the settings set and the states gone through, name to last value.
     */
    private SQLiteDatabase settingsDatabase;
    private SQLiteDatabase stateDatabase;

    private static SQLiteDatabase openDatabase(File file) {
        file.getParentFile().mkdirs();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        database.enableWriteAheadLogging();
        database.execSQL("CREATE TABLE IF NOT EXISTS value (name TEXT PRIMARY KEY, value TEXT)");
        return database;
    }

    private static void record(SQLiteDatabase database, String name, String value) {
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("value", value);
            database.insertWithOnConflict("value", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    private static void recordSetting(String name, String value) {
        FakeEngine core = started;
        if (core != null) {
            record(core.settingsDatabase, name, value);
        }
    }

    // endregion

    /** Sets one value of the session; null removes it. */
    private static void putSession(String name, Object value) {
        Store store = Store.open();
        JSONObject session = store.session();
        if (value == null) {
            session.remove(name);
        } else {
            try {
                session.put(name, value);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        store.writeSession(session);
    }

    static String sha256(String text) {
        try {
            return DeviceData.sha256(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /** Name, value, name, value...; null values are left out. */
    static JSONObject json(Object... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                object.putOpt((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }
}
