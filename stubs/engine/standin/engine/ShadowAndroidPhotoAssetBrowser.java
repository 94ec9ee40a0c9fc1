// Stands in for the native methods of com.ralrorel.engine.browse.wrappers.AndroidPhotoAssetBrowser,
// which the engine library (RalrorelTrueImageEngine) implements: one photo or video in a backup
// (Browse.Node), its file served over HTTP (FileServer).
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidPhotoAssetBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import org.json.JSONObject;

@Implements(AndroidPhotoAssetBrowser.class)
public class ShadowAndroidPhotoAssetBrowser {

    @RealObject AndroidPhotoAssetBrowser real;

    private Browse.Node node() { return Browse.peer(real.GetHandle()); }

    @Implementation
    protected JSONObject GetMetadata() { return node().meta(); }

    @Implementation
    protected String GetContentUri() { return node().url("file"); }

    @Implementation
    protected String GetThumbnailUri() { return node().thumbnailUrl(); }
}
