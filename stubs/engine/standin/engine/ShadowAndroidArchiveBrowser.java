// Stands in for the native methods of com.ralrorel.engine.browse.wrappers.AndroidArchiveBrowser,
// which the engine library (RalrorelTrueImageEngine) implements: one archive folder
// (Browse.Archive).
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidArchiveBrowser;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AndroidArchiveBrowser.class)
public class ShadowAndroidArchiveBrowser {

    @RealObject AndroidArchiveBrowser real;

    private Browse.Archive archive() { return Browse.peer(real.GetHandle()); }

    @Implementation
    protected String GetName() { return archive().id(); }

    @Implementation
    protected String getDeviceName() { return archive().deviceName(); }

    @Implementation
    protected boolean isEncrypted() { return archive().isEncrypted(); }

    @Implementation
    protected boolean isPasswordRequired() { return archive().isPasswordRequired(); }

    /** A saved unlock lasts until cleanUpArchiveBrowsePasswords, an unsaved one until the app ends. */
    @Implementation
    protected NativeTaskHandlerBoolean usePassword(String password, boolean save) { return archive().usePassword(password, save); }

    @Implementation
    protected void delete(String accountPassword) { archive().delete(accountPassword); }

    @Implementation
    protected long GetLastBackup() { return archive().lastBackup(); }
}
