package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;

/**
 * Wraps a native handle. Child browsers come back as null when native code returns a zero handle.
 */
public class AndroidArchiveBrowser extends NativeObject {

    public AndroidArchiveBrowser(long pointer) {
        super(pointer);
    }

    private native void NativeDispose();

    public native String GetName();

    public native boolean isEncrypted();

    public native boolean isPasswordRequired();

    public native NativeTaskHandlerBoolean usePassword(String password, boolean decryptMetadata);

    public native void delete(String cryptoId);

    public native String getDeviceName();

    private native long GetLastBackup();

    /**
     * Returns null when there is no last backup (handle 0).
     */
    public AndroidBackupBrowser GetAndroidBackupBrowser() {
        final long h = GetLastBackup();
        return h != 0 ? new AndroidBackupBrowser(h) : null;
    }

    private native long GetBackups();

    /**
     * Returns null when the backup list handle is 0.
     */
    public BackupCursor GetBackupCursor() {
        final long h = GetBackups();
        return h != 0 ? new BackupCursor(h) : null;
    }

    @Override
    public void Dispose() {
        NativeDispose();
    }
}
