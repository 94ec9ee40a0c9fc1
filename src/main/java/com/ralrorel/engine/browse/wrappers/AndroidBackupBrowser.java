/*
 * Wraps a native backup object, exposing its last backup time and a device browser for it; Dispose
 * frees the native object.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;
import com.ralrorel.exceptions.NativeBrowseException;

import java.util.Date;

public class AndroidBackupBrowser extends NativeObject {

    private static final long serialVersionUID = 6808984361224599510L;

    public AndroidBackupBrowser(long pointer) {
        super(pointer);
    }

    private native void NativeDispose();

    public native Date GetLastBackupTime();

    private native long GetFilterDevice() throws NativeBrowseException;

    /**
     * Wraps the native handle directly, with no zero check, and makes a new wrapper on every call.
     */
    public AndroidDeviceBrowser GetFilterAndroidDevice() throws NativeBrowseException {
        return new AndroidDeviceBrowser(GetFilterDevice());
    }

    @Override
    public void Dispose() {
        NativeDispose();
    }
}
