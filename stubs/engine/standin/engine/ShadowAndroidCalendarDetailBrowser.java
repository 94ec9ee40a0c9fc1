// Stands in for the native methods of
// com.ralrorel.engine.browse.wrappers.AndroidCalendarDetailBrowser, which the engine library
// (RalrorelTrueImageEngine) implements: one calendar in a backup (Browse.Node).
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidCalendarDetailBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AndroidCalendarDetailBrowser.class)
public class ShadowAndroidCalendarDetailBrowser {

    @RealObject AndroidCalendarDetailBrowser real;

    private Browse.Node node() { return Browse.peer(real.GetHandle()); }

    @Implementation
    protected String GetID() { return node().string("id"); }

    @Implementation
    protected String GetDisplayName() { return node().string("name"); }
}
