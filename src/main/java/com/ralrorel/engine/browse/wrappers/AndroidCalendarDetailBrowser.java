/*
 * Wraps one native calendar entry, giving its ID and display name.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;

public class AndroidCalendarDetailBrowser extends NativeObject {

    private static final long serialVersionUID = -7853865366472073920L;

    /**
     * Package-private, so Java code outside this package cannot construct it.
     */
    AndroidCalendarDetailBrowser(long pointer) {
        super(pointer);
    }

    private native void NativeDispose();

    public native String GetID();

    public native String GetDisplayName();

    @Override
    public void Dispose() {
        NativeDispose();
    }
}
