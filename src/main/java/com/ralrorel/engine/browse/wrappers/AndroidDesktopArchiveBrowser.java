/*
 * Wraps a native desktop archive and lets it act as an IDeviceBrowser. start and cancel forward to
 * the native backup-browser receive calls, and getBrowseType reports DESKTOP_ARCHIVE so callers
 * can tell this browser kind apart. It also reads archive properties such as name, machine ID,
 * type, size, notarization and encryption, and unlocks the archive with a password. ArchiveType
 * sorts archive kinds into browsable and ignored.
 */
package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;
import com.ralrorel.exceptions.NativeBrowseException;

import java.util.Date;

public class AndroidDesktopArchiveBrowser extends NativeObject implements IDeviceBrowser {

    public interface IReceiverBackupBrowser extends IDesktopReceiver{
    }

    private long mTaskArchiveHandle;

    private long getTaskArchiveHandle() {
        return mTaskArchiveHandle;
    }

    private void setTaskArchiveHandle(long value) {
        mTaskArchiveHandle = value;
    }

    public AndroidDesktopArchiveBrowser(long pointer) {
        super(pointer);
    }

    private native void nativeDispose();

    public native String getName() throws NativeBrowseException;

    public native String getMachineId();

    public native ArchiveType getType() throws NativeBrowseException;

    public native long getSize();

    public native void startReceiveBackupBrowser(IReceiverBackupBrowser receiver);

    public native void cancelReceiveBackupBrowser();

    public native boolean isPasswordRequired() throws NativeBrowseException;

    public native boolean isNotarized();

    public native NativeTaskHandlerBoolean usePassword(String password, boolean remember) throws NativeBrowseException;

    public native Date getLastBackupTime();

    public native boolean isEncrypted();

    @Override
    public void Dispose() {
        nativeDispose();
    }

    @Override
    public BrowseType getBrowseType() {
        return BrowseType.DESKTOP_ARCHIVE;
    }

    /**
     * The receiver must be an IReceiverBackupBrowser; any other IDesktopReceiver throws
     * ClassCastException here.
     */
    @Override
    public void start(IDesktopReceiver receiver) {
        startReceiveBackupBrowser((IReceiverBackupBrowser) receiver);
    }

    @Override
    public void cancel() {
        cancelReceiveBackupBrowser();
    }

    @Override
    public String toString() {
        // getType and getName may throw NativeBrowseException; in that case the default Object
        // description is returned, so toString does not pass that exception on.
        try {
            return "DesktopArchiveBrowser={" + getType() + ", " + getName() + "}";
        } catch (NativeBrowseException e) {
            return super.toString();
        }
    }

    public enum ArchiveType {
        ENTIRE_PC,
        DISK_BACKUP,
        FILES_AND_FOLDERS,
        ARCHIVE,
        SYNC,
        BACKUP,
        FILE,
        IMAGE,
        EXCHANGE,
        SQL,
        SYS_STATE,
        APPLICATION;

        /**
         * Exact complement of isBrowsable.
         */
        public boolean isIgnored() {
            return !isBrowsable();
        }

        /**
         * Four types are excluded: EXCHANGE, SQL, SYS_STATE and APPLICATION. For example, SQL is
         * ignored while DISK_BACKUP is browsable.
         */
        public boolean isBrowsable() {
            return this != EXCHANGE && this != SQL && this != SYS_STATE && this != APPLICATION;
        }
    }
}
