// Stands in for the native methods of
// com.ralrorel.engine.browse.wrappers.AndroidCalendarSourceBrowser, which the engine library
// (RalrorelTrueImageEngine) implements: one account's calendars in a backup (Browse.Node).
package standin.engine;

import com.ralrorel.engine.browse.wrappers.AndroidCalendarDetailBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidCalendarSourceBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;

@Implements(AndroidCalendarSourceBrowser.class)
public class ShadowAndroidCalendarSourceBrowser {

    @RealObject AndroidCalendarSourceBrowser real;

    private Browse.Node node() { return Browse.peer(real.GetHandle()); }

    @Implementation
    protected String GetID() { return node().sourceId; }

    @Implementation
    protected String GetDisplayName() { return node().string("sourceName"); }

    @Implementation
    protected ArrayList GetCalendars() { return node().children("items", AndroidCalendarDetailBrowser.class); }
}
