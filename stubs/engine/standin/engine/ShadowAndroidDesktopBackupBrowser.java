// Stands in for the native methods of com.ralrorel.engine.browse.wrappers.AndroidDesktopBackupBrowser,
// which the engine library (RalrorelTrueImageEngine) implements: the last backup of a computer's
// archive (Desktop.Archive).
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidDesktopBackupBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AndroidDesktopBackupBrowser.class)
public class ShadowAndroidDesktopBackupBrowser {

    @RealObject AndroidDesktopBackupBrowser real;

    @Implementation
    protected long getContent() { return ((Desktop.Archive) Browse.peer(real.GetHandle())).content(); }
}
