/*
 * Common contract for archive list entries, implemented by ArchiveItem and DesktopArchiveItem,
 * covering metadata, password handling, deletion and browser disposal.
 */
package com.ralrorel.browse.items;

import com.ralrorel.engine.DeviceType;
import com.ralrorel.engine.OSType;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser;
import com.ralrorel.engine.browse.wrappers.IDeviceBrowser;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;
import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.exceptions.NativeInvalidCredentialsException;

import java.util.Date;

/**
 * Raw Comparable: each implementation casts the argument to its own class, so a sorted list must
 * hold only one kind.
 */
public interface IAmItem extends Comparable {
    CharSequence GetName() throws NativeBrowseException;

    String getArchiveName();

    OSType getOSType();

    DeviceType getDeviceType();

    AndroidDesktopArchiveBrowser.ArchiveType getArchiveType();

    Date getLastBackupTime();

    String getMachineId();

    IDeviceBrowser getDeviceBrowser();

    boolean refreshDeviceBrowser();

    boolean isEncrypted();

    /**
     * Passing true makes both implementations re-query rather than use their cached answer.
     */
    boolean isPasswordRequired(boolean refresh);

    NativeTaskHandlerBoolean usePassword(final String password, final boolean savePassword) throws NativeBrowseException;

    boolean allowToDelete();

    @Deprecated
    void deleteArchive(String archiveFilename) throws NativeInvalidCredentialsException, NativeBrowseException;

    void disposeBrowsers();

    boolean isNotarized();
}
