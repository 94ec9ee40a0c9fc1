// Stands in for the native methods of com.ralrorel.engine.browse.wrappers.AndroidPhotoBrowser,
// which the engine library (RalrorelTrueImageEngine) implements: the sources of one kind's backup
// file (Browse.Kind).
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidPhotoBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidPhotoSourceBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;

@Implements(AndroidPhotoBrowser.class)
public class ShadowAndroidPhotoBrowser {

    @RealObject AndroidPhotoBrowser real;

    @Implementation
    protected ArrayList GetSources() { return ((Browse.Kind) Browse.peer(real.GetHandle())).sources(AndroidPhotoSourceBrowser.class); }
}
