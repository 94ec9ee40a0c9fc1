// Stands in for the native methods of com.ralrorel.engine.NativeEngine, which the engine library
// (RalrorelTrueImageEngine) implements: under Robolectric each one hands over to a FakeEngine.
package standin.engine;

import com.ralrorel.engine.Analysis;
import com.ralrorel.engine.DeviceReader;
import com.ralrorel.engine.DiscoveryManager;
import com.ralrorel.engine.LoginInfo;
import com.ralrorel.engine.NativeEngine;
import com.ralrorel.engine.Network;
import com.ralrorel.engine.PropertyController;
import com.ralrorel.engine.SessionProgress;
import com.ralrorel.engine.credentials.AccountOptions;
import com.ralrorel.engine.credentials.BackendEntryPoint;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;
import com.ralrorel.observers.NativeApplicationObserver;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.observers.NativeSessionObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Date;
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
    protected void SignInBackend(Credentials credentials, BackendEntryPoint entryPoint) { core().signInBackend(credentials, entryPoint); }

    @Implementation
    protected void SignOut() { core().signOut(); }

    @Implementation
    protected DiscoveryManager getDiscoveryManager() { return core().discoveryManager(); }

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

    @Implementation
    protected void Analyse() { core().analyse(); }

    @Implementation
    protected Analysis GetLastAnalysis() { return core().lastAnalysis(); }

    @Implementation
    protected void StartBackup() { core().startBackup(); }

    @Implementation
    protected void Pause() { core().pause(); }

    @Implementation
    protected void Resume() { core().resume(); }

    @Implementation
    protected void Cancel() { core().cancel(); }

    @Implementation
    protected Date getLastBackupTime() { return core().lastBackupTime(); }

    @Implementation
    protected Date getNextBackupTime() { return core().nextBackupTime(); }

    @Implementation
    protected void SuspendContinuousBackup() { core().suspendContinuousBackup(); }

    @Implementation
    protected void ResumeContinuousBackup() { core().resumeContinuousBackup(); }

    @Implementation
    protected void setArchivePassword(String archivePassword) { core().setArchivePassword(archivePassword); }

    @Implementation
    protected void SetRequiredNetworkReachability(Network.Reachability reachability) { core().setRequiredReachability(reachability); }

    @Implementation
    protected Network.Reachability GetRequiredNetworkReachability() { return core().requiredReachability(); }

    @Implementation
    protected NativeTaskHandlerBoolean deleteArchive(String accountPassword) { return core().deleteArchive(accountPassword); }

    @Implementation
    protected void cleanUpArchiveBrowsePasswords() { core().cleanUpArchiveBrowsePasswords(); }

    @Implementation
    @SuppressWarnings("unchecked")
    protected void GetAccountInfo(NativeEngine.FutureCallback callback) { core().accountInfo(callback); }

    @Implementation
    @SuppressWarnings("unchecked")
    protected void GetCompanyInfo(NativeEngine.FutureCallback callback) { core().companyInfo(callback); }

    @Implementation
    protected PropertyController GetDeviceAcquiredController() { return core().deviceAcquiredController(); }

    @Implementation
    protected long BrowseCloud() { return core().browseCloud(); }

    @Implementation
    protected void StartRestore(DeviceReader reader) { core().startRestore(reader); }
}
