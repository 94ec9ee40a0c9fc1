package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;

import java.util.Date;

/**
 * The fixed serialVersionUID keeps the serialized form stable across builds.
 */
public class AndroidBackupBrowser extends NativeObject {

    private static final long serialVersionUID = 6808984361224599510L;

    public AndroidBackupBrowser(long pointer) {
        super(pointer);
    }

    private native void NativeDispose();

    public native Date GetLastBackupTime();

    private native long GetFilterDevice();

    /**
     * The returned handle is wrapped without a zero check.
     */
    public AndroidDeviceBrowser GetFilterAndroidDevice() {
        return new AndroidDeviceBrowser(GetFilterDevice());
    }

    @Override
    public void Dispose() {
        NativeDispose();
    }
}
