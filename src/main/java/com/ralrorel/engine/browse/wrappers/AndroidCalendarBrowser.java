/*
 * Wraps a native calendar browser whose GetSources returns a raw ArrayList built by native code
 * and may throw NativeBrowseException; Dispose releases the native object.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;
import com.ralrorel.exceptions.NativeBrowseException;

import java.util.ArrayList;

public class AndroidCalendarBrowser extends NativeObject {

    private static final long serialVersionUID = -5269374868713088592L;

    public AndroidCalendarBrowser(long pointer) {
        super(pointer);
    }

    private native void NativeDispose();

    public native ArrayList GetSources() throws NativeBrowseException;

    @Override
    public void Dispose() {
        NativeDispose();
    }
}
