// Stands in for the native methods of
// com.ralrorel.engine.browse.wrappers.AndroidPhotoSourceBrowser, which the engine library
// (RalrorelTrueImageEngine) implements: one storage's photos and videos in a backup (Browse.Node).
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidPhotoSourceBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.HashSet;

@Implements(AndroidPhotoSourceBrowser.class)
public class ShadowAndroidPhotoSourceBrowser {

    @RealObject AndroidPhotoSourceBrowser real;

    private Browse.Node node() { return Browse.peer(real.GetHandle()); }

    @Implementation
    protected String GetID() { return node().sourceId; }

    /** PhotoItems of the kinds (ProviderItem) asked for. */
    @Implementation
    protected ArrayList GetPhotoItems(HashSet kinds) { return node().photoItems(kinds); }
}
