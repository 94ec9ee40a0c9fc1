// Stands in for the native methods of com.ralrorel.engine.browse.wrappers.AndroidDirectoryItemBrowser,
// which the engine library (RalrorelTrueImageEngine) implements: a folder or file of a computer's
// backup (Desktop.Item).
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidDirectoryItemBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Date;

@Implements(AndroidDirectoryItemBrowser.class)
public class ShadowAndroidDirectoryItemBrowser {

    @RealObject AndroidDirectoryItemBrowser real;

    private Desktop.Item item() { return Browse.peer(real.GetHandle()); }

    @Implementation
    protected String getName() { return item().file.getName(); }

    @Implementation
    protected AndroidDirectoryItemBrowser.DirectoryItemType getType() { return item().type(); }

    @Implementation
    protected long getSize() { return item().size(); }

    @Implementation
    protected Date getModificationTime() { return new Date(item().file.lastModified()); }

    @Implementation
    protected String getContentUrl() { return item().contentUrl(); }

    @Implementation
    protected void startReceiveDirectoryItemBrowser(AndroidDirectoryItemBrowser.IReceiverDirectoryItemBrowser receiver) {
        Desktop.Item item = item();
        Desktop.receive(real.GetHandle(), "children", receiver, item::children);
    }

    @Implementation
    protected void cancelReceiveDirectoryItemBrowser() { Desktop.cancel(real.GetHandle(), "children"); }
}
