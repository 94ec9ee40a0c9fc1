/*
 * Java handle over a native archive object. It reads the archive's name, device name and
 * encryption state, unlocks the archive with a password and returns a NativeTaskHandlerBoolean,
 * and deletes it. It also opens wrappers for the last backup or for a cursor over all backups.
 * Dispose releases the native side.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;
import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.exceptions.NativeInvalidCredentialsException;

public class AndroidArchiveBrowser extends NativeObject {

    public AndroidArchiveBrowser(long pointer) {
        super(pointer);
    }

    private native void NativeDispose();

    public native String GetName() throws NativeBrowseException;

    public native boolean isEncrypted();

    public native boolean isPasswordRequired() throws NativeBrowseException;

    public native NativeTaskHandlerBoolean usePassword(String password, boolean decryptMetadata) throws NativeBrowseException;

    public native void delete(String cryptoId) throws NativeInvalidCredentialsException, NativeBrowseException;

    public native String getDeviceName() throws NativeBrowseException;

    private native long GetLastBackup() throws NativeBrowseException;

    /**
     * A zero native handle means there is no backup, so this returns null and callers must check
     * for it; GetBackupCursor follows the same rule.
     */
    public AndroidBackupBrowser GetAndroidBackupBrowser() throws NativeBrowseException {
        final long h = GetLastBackup();
        return h != 0 ? new AndroidBackupBrowser(h) : null;
    }

    private native long GetBackups();

    public BackupCursor GetBackupCursor() {
        final long h = GetBackups();
        return h != 0 ? new BackupCursor(h) : null;
    }

    @Override
    public void Dispose() {
        NativeDispose();
    }
}
