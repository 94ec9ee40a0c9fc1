// Stands in for the native methods of com.ralrorel.engine.NativeEngine, which the engine library
// (RalrorelTrueImageEngine) implements: under Robolectric each one hands over to a FakeEngine.
package standin.engine;

import com.ralrorel.engine.LoginInfo;
import com.ralrorel.engine.NativeEngine;
import com.ralrorel.engine.SessionProgress;
import com.ralrorel.engine.credentials.AccountOptions;
import com.ralrorel.engine.credentials.BackendEntryPoint;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.observers.NativeApplicationObserver;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.observers.NativeSessionObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Map;

@Implements(NativeEngine.class)
public class ShadowNativeEngine {

    @RealObject NativeEngine real;

    private FakeEngine core;

    /** The core of this engine, made on first use. */
    public FakeEngine core() {
        if (core == null) {
            core = new FakeEngine(real);
        }
        return core;
    }

    @Implementation
    protected void StartEngine() { core().start(); }

    @Implementation
    protected NativeApplicationObserver.ApplicationState GetCurrentApplicationState() { return core().applicationState(); }

    @Implementation
    protected NativeEngineObserver.EngineState GetCurrentEngineState() { return core().engineState(); }

    @Implementation
    protected NativeSessionObserver.SessionState GetCurrentSessionState() { return core().sessionState(); }

    @Implementation
    protected SessionProgress GetCurrentProgress() { return core().progress(); }

    @Implementation
    protected void SignUp(Credentials credentials, AccountOptions options) { core().signUp(credentials, options); }

    @Implementation
    protected void SignIn(Credentials credentials) { core().signIn(credentials); }

    @Implementation
    protected void SignOut() { core().signOut(); }

    @Implementation
    @SuppressWarnings("unchecked")
    protected void PasswordReset(String login, NativeEngine.FutureCallback callback) { core().passwordReset(login, callback); }

    @Implementation
    protected Credentials GetCredentials() { return core().credentials(); }

    @Implementation
    protected LoginInfo GetLoginInfo() { return core().loginInfo(); }

    @Implementation
    protected BackendEntryPoint getBackendEntryPoint() { return core().backendEntryPoint(); }

    @Implementation
    protected Map getAdditionalHeaders() { return core().additionalHeaders(); }

    @Implementation
    protected boolean archiveExists() { return core().archiveExists(); }

    @Implementation
    protected boolean isPasswordRequired() { return core().isPasswordRequired(); }
}
