// Stands in for the native methods of com.ralrorel.engine.Settings, which the engine library
// (RalrorelTrueImageEngine) implements: the settings live in the signed-in session (FakeEngine).
package standin.engine;

import com.ralrorel.engine.ContinuousBackup;
import com.ralrorel.engine.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Set;

@Implements(Settings.class)
public class ShadowEngineSettings {

    @Implementation
    protected Set GetProtections() { return FakeEngine.protections(); }

    @Implementation
    protected void SetProtection(Set value) { FakeEngine.setProtections(value); }

    @Implementation
    protected ContinuousBackup GetContinuousBackup() { return FakeEngine.continuousBackup(); }

    @Implementation
    protected void SetContinuousBackup(ContinuousBackup value) { FakeEngine.setContinuousBackup(value); }

    @Implementation
    protected void SetExtendingLogging(boolean value) { FakeEngine.setExtendedLogging(value); }

    @Implementation
    protected void SetPassword(String password) { FakeEngine.setPassword(password); }

    @Implementation
    protected boolean isEncrypted() { return FakeEngine.isEncrypted(); }

    @Implementation
    @SuppressWarnings("unchecked")
    protected void SendReport(String email, HashMap fields, Settings.FeedbackCallback callback) { FakeEngine.sendReport(email, fields, callback); }
}
