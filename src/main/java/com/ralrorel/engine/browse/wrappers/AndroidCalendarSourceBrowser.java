/*
 * Wraps a native calendar source with an ID and a display name. Its list of calendars is fetched
 * from native code, which may throw NativeBrowseException.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;
import com.ralrorel.exceptions.NativeBrowseException;

import java.util.ArrayList;

public class AndroidCalendarSourceBrowser extends NativeObject {

    private static final long serialVersionUID = -2685201509005650518L;

    /**
     * Package-private, so Java code outside this package cannot construct it.
     */
    AndroidCalendarSourceBrowser(long pointer) {
        super(pointer);
    }

    private native void NativeDispose();

    public native String GetID();

    public native String GetDisplayName();

    public native ArrayList GetCalendars() throws NativeBrowseException;

    @Override
    public void Dispose() {
        NativeDispose();
    }
}
