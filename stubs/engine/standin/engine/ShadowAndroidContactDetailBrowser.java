// Stands in for the native methods of
// com.ralrorel.engine.browse.wrappers.AndroidContactDetailBrowser, which the engine library
// (RalrorelTrueImageEngine) implements: one contact in a backup (Browse.Node).
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidContactDetailBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import org.json.JSONObject;

@Implements(AndroidContactDetailBrowser.class)
public class ShadowAndroidContactDetailBrowser {

    @RealObject AndroidContactDetailBrowser real;

    private Browse.Node node() { return Browse.peer(real.GetHandle()); }

    @Implementation
    protected String GetID() { return node().string("id"); }

    @Implementation
    protected String GetDisplayName() { return node().string("name"); }

    @Implementation
    protected JSONObject GetMetadata() { return node().meta(); }

    @Implementation
    protected byte[] GetImage() { return node().bytes("photo"); }
}
