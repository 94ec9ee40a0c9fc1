// Stands in for the native methods of
// com.ralrorel.engine.browse.wrappers.AndroidMessageSourceBrowser, which the engine library
// (RalrorelTrueImageEngine) implements: the message threads in a backup (Browse.Node).
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidMessageSourceBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidMessageThreadBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;

@Implements(AndroidMessageSourceBrowser.class)
public class ShadowAndroidMessageSourceBrowser {

    @RealObject AndroidMessageSourceBrowser real;

    private Browse.Node node() { return Browse.peer(real.GetHandle()); }

    @Implementation
    protected String GetID() { return node().sourceId; }

    @Implementation
    protected ArrayList GetMessageThreads() { return node().children("threads", AndroidMessageThreadBrowser.class); }
}
