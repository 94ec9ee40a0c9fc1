/*
 * Entry point to a native cloud browse session. It opens an archive cursor or a desktop cloud
 * browser as new Java wrappers around native handles. It can also cancel the session, and Dispose
 * frees it.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;
import com.ralrorel.exceptions.NativeBrowseException;

public class AndroidCloudBrowser extends NativeObject {

    public AndroidCloudBrowser(long pointer) {
        super(pointer);
    }

    private native void nativeDispose();

    public native void cancel();

    private native long getArchiveCursor() throws NativeBrowseException;

    /**
     * Each call wraps a freshly fetched handle in a new object, without a zero check.
     */
    public ArchiveCursor getAndroidArchiveCursor() throws NativeBrowseException {
        return new ArchiveCursor(getArchiveCursor());
    }

    private native long getDesktopCloudBrowser();

    public AndroidDesktopCloudBrowser getAndroidDesktopCloudBrowser() {
        return new AndroidDesktopCloudBrowser(getDesktopCloudBrowser());
    }

    @Override
    public void Dispose() {
        nativeDispose();
    }
}
