// Stands in for the native methods of com.ralrorel.engine.browse.wrappers.AndroidDesktopCloudBrowser,
// which the engine library (RalrorelTrueImageEngine) implements: the computers of the store and
// their archives (Desktop), for the signed-in account's browser (Browse.Cloud).
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidDesktopCloudBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AndroidDesktopCloudBrowser.class)
public class ShadowAndroidDesktopCloudBrowser {

    @RealObject AndroidDesktopCloudBrowser real;

    private Browse.Cloud cloud() { return Browse.peer(real.GetHandle()); }

    @Implementation
    protected void startReceiveArchiveBrowser(AndroidDesktopCloudBrowser.IReceiverArchiveBrowser receiver) {
        Browse.Cloud cloud = cloud();
        Desktop.receive(real.GetHandle(), "archives", receiver, () -> Desktop.archiveBrowsers(cloud));
    }

    @Implementation
    protected void cancelReceiveArchiveBrowser() { Desktop.cancel(real.GetHandle(), "archives"); }

    @Implementation
    protected void startReceiveMachineItem(AndroidDesktopCloudBrowser.IReceiverMachineItem receiver) {
        Browse.Cloud cloud = cloud();
        Desktop.receive(real.GetHandle(), "machines", receiver, () -> Desktop.machineItems(cloud));
    }

    @Implementation
    protected void cancelReceiveMachineItem() { Desktop.cancel(real.GetHandle(), "machines"); }
}
