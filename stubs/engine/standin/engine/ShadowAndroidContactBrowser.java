// Stands in for the native methods of com.ralrorel.engine.browse.wrappers.AndroidContactBrowser,
// which the engine library (RalrorelTrueImageEngine) implements: the sources of one kind's backup
// file (Browse.Kind).
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidContactBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidContactSourceBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;

@Implements(AndroidContactBrowser.class)
public class ShadowAndroidContactBrowser {

    @RealObject AndroidContactBrowser real;

    @Implementation
    protected ArrayList GetSources() { return ((Browse.Kind) Browse.peer(real.GetHandle())).sources(AndroidContactSourceBrowser.class); }
}
