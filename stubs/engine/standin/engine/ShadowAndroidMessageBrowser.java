// Stands in for the native methods of com.ralrorel.engine.browse.wrappers.AndroidMessageBrowser,
// which the engine library (RalrorelTrueImageEngine) implements: the sources of one kind's backup
// file (Browse.Kind).
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidMessageBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidMessageSourceBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;

@Implements(AndroidMessageBrowser.class)
public class ShadowAndroidMessageBrowser {

    @RealObject AndroidMessageBrowser real;

    @Implementation
    protected ArrayList GetSources() { return ((Browse.Kind) Browse.peer(real.GetHandle())).sources(AndroidMessageSourceBrowser.class); }
}
