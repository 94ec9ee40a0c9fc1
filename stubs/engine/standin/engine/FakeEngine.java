// Stands in for the native engine library (RalrorelTrueImageEngine) that NativeEngine and Settings
// call into: one plain Java core that keeps the application, engine and session states, calls the
// app's observers on the main looper as EngineService expects, and keeps its data in a Store.
package standin.engine;

import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.ralrorel.engine.CustomerType;
import com.ralrorel.engine.LoginInfo;
import com.ralrorel.engine.NativeEngine;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.SessionProgress;
import com.ralrorel.engine.credentials.AccountOptions;
import com.ralrorel.engine.credentials.BackendEntryPoint;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.exceptions.PasswordResetException;
import com.ralrorel.observers.NativeApplicationObserver.ApplicationState;
import com.ralrorel.observers.NativeApplicationObserver.ApplicationState.SignUpFailureDetails;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.observers.NativeEngineObserver.EngineState;
import com.ralrorel.observers.NativeSessionObserver;
import com.ralrorel.observers.NativeSessionObserver.SessionState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * One core per NativeEngine. Every state change and callback is posted to the main looper; the
 * current state is set just before the observers hear it.
 */
public class FakeEngine {

    /** The sign-up form only asks for a non-empty password; the service asks for this many characters. */
    static final int MIN_PASSWORD_LENGTH = 6;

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

    public FakeEngine(NativeEngine engine) {
        this.engine = engine;
    }

    // region states

    public ApplicationState applicationState() { return applicationState; }
    public EngineState engineState() { return engineState; }
    public SessionState sessionState() { return sessionState; }
    public SessionProgress progress() { return progress; }

    private void application(String value, ApplicationState.Details details) {
        main.post(() -> {
            applicationState = new ApplicationState(value, details);
            engineObserver = engine.GetNativeApplicationObserver().onStateChanged(applicationState);
        });
    }

    /** The details are made on delivery: InitialSetupDetails sets a static that observers read. */
    private void engine(String value, Supplier<EngineState.Details> details) {
        main.post(() -> {
            engineState = new EngineState(value, details.get());
            sessionObserver = engineObserver.OnStateChanged(engineState);
        });
    }

    // endregion

    // region start, sign in, sign up, sign out

    public void start() {
        application("Initializing", new ApplicationState.NoDetails());
        String user = store.session().optString("user");
        if (user.isEmpty()) {
            application("SignedOut", new ApplicationState.NoDetails());
        } else {
            signedIn(user);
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
        store.writeSession(json("user", user, "password", credentials.Password));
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

    private void signedIn(String user) {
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

    /** Forgets the session; the engine is back where it starts. */
    public void signOut() {
        application("SigningOut", new ApplicationState.SigningOutDetails(user()));
        store.deleteSession();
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

    /** The cloud: the router server the app names, not a computer on the local network. */
    public BackendEntryPoint backendEntryPoint() {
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

    public boolean isPasswordRequired() {
        JSONObject archive = archive();
        return archive != null && archive.optBoolean("encrypted");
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

    // endregion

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
