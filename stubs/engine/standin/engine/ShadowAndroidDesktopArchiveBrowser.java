// Stands in for the native methods of com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser,
// which the engine library (RalrorelTrueImageEngine) implements: one archive of a computer
// (Desktop.Archive).
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Date;

@Implements(AndroidDesktopArchiveBrowser.class)
public class ShadowAndroidDesktopArchiveBrowser {

    @RealObject AndroidDesktopArchiveBrowser real;

    private Desktop.Archive archive() { return Browse.peer(real.GetHandle()); }

    @Implementation
    protected String getName() { return archive().name(); }

    @Implementation
    protected String getMachineId() { return archive().machineId; }

    @Implementation
    protected AndroidDesktopArchiveBrowser.ArchiveType getType() { return archive().type(); }

    @Implementation
    protected boolean isEncrypted() { return archive().info().optBoolean("encrypted"); }

    @Implementation
    protected Date getLastBackupTime() { return archive().lastBackupTime(); }

    @Implementation
    protected boolean isNotarized() { return archive().info().optBoolean("notarized"); }

    @Implementation
    protected boolean isPasswordRequired() { return archive().isPasswordRequired(); }

    @Implementation
    protected NativeTaskHandlerBoolean usePassword(String password, boolean remember) { return archive().usePassword(password, remember); }

    @Implementation
    protected void startReceiveBackupBrowser(AndroidDesktopArchiveBrowser.IReceiverBackupBrowser receiver) {
        Desktop.Archive archive = archive();
        Desktop.receive(real.GetHandle(), "backups", receiver, archive::backups);
    }

    @Implementation
    protected void cancelReceiveBackupBrowser() { Desktop.cancel(real.GetHandle(), "backups"); }
}
