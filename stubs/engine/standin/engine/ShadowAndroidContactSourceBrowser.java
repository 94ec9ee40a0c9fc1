// Stands in for the native methods of
// com.ralrorel.engine.browse.wrappers.AndroidContactSourceBrowser, which the engine library
// (RalrorelTrueImageEngine) implements: one account's contacts in a backup (Browse.Node).
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidContactDetailBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidContactSourceBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;

@Implements(AndroidContactSourceBrowser.class)
public class ShadowAndroidContactSourceBrowser {

    @RealObject AndroidContactSourceBrowser real;

    private Browse.Node node() { return Browse.peer(real.GetHandle()); }

    @Implementation
    protected String GetID() { return node().sourceId; }

    @Implementation
    protected ArrayList GetDetailContacts() { return node().children("items", AndroidContactDetailBrowser.class); }
}
