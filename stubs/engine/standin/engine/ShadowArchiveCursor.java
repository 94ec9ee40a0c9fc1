// Stands in for the native methods of com.ralrorel.engine.browse.wrappers.ArchiveCursor, which the
// engine library (RalrorelTrueImageEngine) implements: a cursor over the account's archive folders.
package standin.engine;

import com.ralrorel.engine.browse.wrappers.ArchiveCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(ArchiveCursor.class)
public class ShadowArchiveCursor {

    @RealObject ArchiveCursor real;

    private Browse.Cursor cursor() { return Browse.peer(real.GetHandle()); }

    @Implementation
    protected boolean Next() { return cursor().next(); }

    @Implementation
    protected long GetArchive() { return cursor().archive(); }
}
