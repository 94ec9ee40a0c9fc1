// Stands in for the native methods of
// com.ralrorel.engine.browse.wrappers.AndroidMessageDetailBrowser, which the engine library
// (RalrorelTrueImageEngine) implements: one message in a backup (Browse.Node).
package standin.engine;

import com.ralrorel.engine.MessageType;
import com.ralrorel.engine.browse.wrappers.AndroidMessageDetailBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Date;

@Implements(AndroidMessageDetailBrowser.class)
public class ShadowAndroidMessageDetailBrowser {

    @RealObject AndroidMessageDetailBrowser real;

    private Browse.Node node() { return Browse.peer(real.GetHandle()); }

    @Implementation
    protected String GetID() { return node().string("id"); }

    @Implementation
    protected String GetAddress() { return node().string("address"); }

    @Implementation
    protected String GetBody() { return node().string("body"); }

    @Implementation
    protected MessageType GetType() { return node().json.optBoolean("sent") ? MessageType.Outgoing : MessageType.Incoming; }

    @Implementation
    protected Date GetDateSent() { return node().date("dateSent"); }

    @Implementation
    protected Date GetDateReceived() { return node().date("date"); }
}
