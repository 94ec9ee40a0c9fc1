// Stands in for the native methods of com.ralrorel.engine.Settings, which the engine library
// (RalrorelTrueImageEngine) implements: the settings live in the signed-in session (FakeEngine).
package standin.engine;

import com.ralrorel.engine.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Set;

@Implements(Settings.class)
public class ShadowEngineSettings {

    @Implementation
    protected Set GetProtections() { return FakeEngine.protections(); }

    @Implementation
    protected void SetProtection(Set value) { FakeEngine.setProtections(value); }
}
