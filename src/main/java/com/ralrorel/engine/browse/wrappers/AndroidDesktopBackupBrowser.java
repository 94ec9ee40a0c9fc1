/*
 * Wraps a native desktop backup, giving its creation and completion times and access to its
 * content.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;
import com.ralrorel.exceptions.NativeBrowseException;

import java.util.Date;

public class AndroidDesktopBackupBrowser extends NativeObject {

    public AndroidDesktopBackupBrowser(long pointer) {
        super(pointer);
    }

    private native void nativeDispose();

    public native Date getCreationTime();

    public native Date getCompletionTime();

    private native long getContent() throws NativeBrowseException;

    /**
     * Wraps the native content handle in a new AndroidDirectoryItemBrowser on each call, without a
     * zero check; a native failure throws NativeBrowseException.
     */
    public AndroidDirectoryItemBrowser getAndroidContent() throws NativeBrowseException {
        return new AndroidDirectoryItemBrowser(getContent());
    }

    @Override
    public void Dispose() {
        nativeDispose();
    }
}
