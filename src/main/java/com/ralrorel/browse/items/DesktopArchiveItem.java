/*
 * Wraps one desktop archive behind the same interface as ArchiveItem, copying type, encryption,
 * last backup time, name, machine id and notarization from its single browser in the constructor.
 * That browser also serves as the device browser, so there is nothing separate to refresh; device
 * type is fixed to Desktop and OS type to Unknown. Password state uses the same nullable cache as
 * ArchiveItem, and deletion is refused.
 */
package com.ralrorel.browse.items;

import com.ralrorel.engine.DeviceType;
import com.ralrorel.engine.OSType;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser;
import com.ralrorel.engine.browse.wrappers.IDeviceBrowser;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;
import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ObjectUtils;

import java.util.Date;

public class DesktopArchiveItem implements IAmItem {
    private static final String LOG_TAG = DesktopArchiveItem.class.getName();

    private final AndroidDesktopArchiveBrowser mArchiveBrowser;
    private Boolean mIsPasswordRequired;

    private final Date mLastBackupTime;
    private final boolean mIsEncrypted;
    private final boolean mIsNotarized;
    private final DeviceType mDeviceType = DeviceType.Desktop;
    private final OSType mOSType = OSType.Unknown;
    private final AndroidDesktopArchiveBrowser.ArchiveType mArchiveType;
    private final String mArchiveName;
    private final String mMachineId;

    @Override
    public int compareTo(Object o) {
        // Only another DesktopArchiveItem is accepted; an ArchiveItem makes the cast throw
        // ClassCastException.
        return compareTo((DesktopArchiveItem) o);
    }

    public DesktopArchiveItem(AndroidDesktopArchiveBrowser archiveBrowser) throws NativeBrowseException {
        super();

        mArchiveBrowser = archiveBrowser;
        mArchiveType = mArchiveBrowser.getType();
        mIsEncrypted = archiveBrowser.isEncrypted();
        mLastBackupTime = mArchiveBrowser.getLastBackupTime();
        mArchiveName = mArchiveBrowser.getName();
        mMachineId = mArchiveBrowser.getMachineId();
        mIsNotarized = mArchiveBrowser.isNotarized();

        // refreshDeviceBrowser has no effect in this class; the useful step is
        // isPasswordRequired(true), which fills mIsPasswordRequired.
        if (!isPasswordRequired(true)) {
            refreshDeviceBrowser();
        }
    }

    @Override
    public CharSequence GetName() {
        // Returns null; the archive's name is exposed through getArchiveName.
        return null;
    }

    @Override
    public String getArchiveName() {
        return mArchiveName;
    }

    @Override
    public OSType getOSType() {
        return mOSType;
    }

    @Override
    public DeviceType getDeviceType() {
        return mDeviceType;
    }

    @Override
    public AndroidDesktopArchiveBrowser.ArchiveType getArchiveType() {
        return mArchiveType;
    }

    @Override
    public Date getLastBackupTime() {
        return mLastBackupTime;
    }

    @Override
    public String getMachineId() {
        return mMachineId;
    }

    @Override
    public IDeviceBrowser getDeviceBrowser() {
        // The archive browser doubles as the IDeviceBrowser, so disposeBrowsers also disposes what
        // this returns.
        return mArchiveBrowser;
    }

    @Override
    public boolean refreshDeviceBrowser() {
        return false;
    }

    @Override
    public boolean isEncrypted() {
        return mIsEncrypted;
    }

    @Override
    public boolean isPasswordRequired(boolean refresh) {
        if (refresh || mIsPasswordRequired == null) {
            try {
                mIsPasswordRequired = mArchiveBrowser.isPasswordRequired();
            } catch (NativeBrowseException e) {
                LogUtils.e(LOG_TAG, "isPasswordRequired", e);
            }
        }
        // Falls back to mIsEncrypted while the cache is null, for example when the query threw.
        return mIsPasswordRequired != null ? mIsPasswordRequired : mIsEncrypted;
    }

    @Override
    public boolean isNotarized() {
        return mIsNotarized;
    }

    @Override
    public NativeTaskHandlerBoolean usePassword(final String password, final boolean savePassword) throws NativeBrowseException {
        // Clearing the cache makes the next isPasswordRequired call re-query the browser.
        mIsPasswordRequired = null;
        return mArchiveBrowser.usePassword(password, savePassword);
    }

    @Override
    public boolean allowToDelete() {
        // Paired with the empty deleteArchive below: desktop archives cannot be deleted through
        // this item.
        return false;
    }

    @Override
    public void deleteArchive(String archiveFilename) {}

    @Override
    public void disposeBrowsers() {
        // Any pending backup-browser receive is cancelled before the browser is disposed.
        mArchiveBrowser.cancelReceiveBackupBrowser();
        mArchiveBrowser.Dispose();
    }

    public int compareTo(DesktopArchiveItem another) {
        // Same ordering as ArchiveItem: lower-cased name with null as the empty string, then newer
        // backup time first on a tie.
        int result = ObjectUtils.compare(getNonNullLowerCase(mArchiveName), getNonNullLowerCase(another.mArchiveName));
        if (result == 0) {
            // same archive name, put latest archive first
            result = -ObjectUtils.compare(mLastBackupTime, another.mLastBackupTime);
        }
        return result;
    }

    private static String getNonNullLowerCase(String s) {
        return s != null ? s.toLowerCase() : "";
    }
}
