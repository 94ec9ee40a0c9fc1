// Stands in for the native methods of com.ralrorel.engine.browse.wrappers.AndroidBackupBrowser,
// which the engine library (RalrorelTrueImageEngine) implements: an archive's last backup
// (Browse.Archive).
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidBackupBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Date;

@Implements(AndroidBackupBrowser.class)
public class ShadowAndroidBackupBrowser {

    @RealObject AndroidBackupBrowser real;

    private Browse.Archive archive() { return Browse.peer(real.GetHandle()); }

    @Implementation
    protected Date GetLastBackupTime() { return archive().lastBackupTime(); }

    @Implementation
    protected long GetFilterDevice() { return archive().filterDevice(); }
}
