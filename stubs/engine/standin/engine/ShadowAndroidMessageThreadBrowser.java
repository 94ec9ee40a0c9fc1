// Stands in for the native methods of
// com.ralrorel.engine.browse.wrappers.AndroidMessageThreadBrowser, which the engine library
// (RalrorelTrueImageEngine) implements: one message thread in a backup (Browse.Node).
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidMessageDetailBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidMessageThreadBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import org.json.JSONObject;

import java.util.ArrayList;

@Implements(AndroidMessageThreadBrowser.class)
public class ShadowAndroidMessageThreadBrowser {

    @RealObject AndroidMessageThreadBrowser real;

    private Browse.Node node() { return Browse.peer(real.GetHandle()); }

    @Implementation
    protected String GetID() { return node().string("id"); }

    @Implementation
    protected JSONObject GetMetadata() { return node().meta(); }

    @Implementation
    protected ArrayList GetDetailMessages() { return node().children("messages", AndroidMessageDetailBrowser.class); }
}
