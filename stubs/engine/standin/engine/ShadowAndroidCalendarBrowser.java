// Stands in for the native methods of com.ralrorel.engine.browse.wrappers.AndroidCalendarBrowser,
// which the engine library (RalrorelTrueImageEngine) implements: the sources of one kind's backup
// file (Browse.Kind).
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidCalendarBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidCalendarSourceBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;

@Implements(AndroidCalendarBrowser.class)
public class ShadowAndroidCalendarBrowser {

    @RealObject AndroidCalendarBrowser real;

    @Implementation
    protected ArrayList GetSources() { return ((Browse.Kind) Browse.peer(real.GetHandle())).sources(AndroidCalendarSourceBrowser.class); }
}
