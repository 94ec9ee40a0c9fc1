// Stands in for the native methods of com.ralrorel.engine.browse.wrappers.AndroidCloudBrowser,
// which the engine library (RalrorelTrueImageEngine) implements: the handle names the signed-in
// account's archives (Browse.Cloud); the desktop browser gets a handle on the same account.
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidCloudBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AndroidCloudBrowser.class)
public class ShadowAndroidCloudBrowser {

    @RealObject AndroidCloudBrowser real;

    private Browse.Cloud cloud() { return Browse.peer(real.GetHandle()); }

    @Implementation
    protected long getArchiveCursor() { return cloud().archiveCursor(); }

    @Implementation
    protected long getDesktopCloudBrowser() { return FakeEngine.put(cloud()); }
}
