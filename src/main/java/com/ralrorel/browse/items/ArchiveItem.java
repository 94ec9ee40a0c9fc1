/*
 * Wraps one Android backup archive for listing. The constructor copies encryption, last backup
 * time and device name from the archive and backup browsers, checks whether a password is needed,
 * and opens a filtered device browser, which supplies device and OS type, only when no password is
 * needed. Password state is cached in a nullable Boolean that usePassword clears. Items sort by
 * case-insensitive name, then newest backup first, and disposeBrowsers releases the native
 * browsers the item holds.
 */
package com.ralrorel.browse.items;

import com.ralrorel.engine.DeviceType;
import com.ralrorel.engine.OSType;
import com.ralrorel.engine.browse.wrappers.AndroidArchiveBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidBackupBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.engine.browse.wrappers.IDeviceBrowser;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;
import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.exceptions.NativeInvalidCredentialsException;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ObjectUtils;

import java.util.Date;

public class ArchiveItem implements IAmItem {
    private static final String LOG_TAG = ArchiveItem.class.getName();

    private final AndroidArchiveBrowser mArchiveBrowser;
    private final AndroidBackupBrowser mBackupBrowser;
    /**
     * Replaced by each refreshDeviceBrowser call and null until one succeeds, which the
     * constructor skips while a password is required.
     */
    private AndroidDeviceBrowser mDeviceBrowser;
    /**
     * Cached answer of the archive browser; null means not yet known or reset by usePassword, and
     * isPasswordRequired then falls back to mIsEncrypted.
     */
    private Boolean mIsPasswordRequired;
    private final String mArchiveName;

    private final Date mLastBackupTime;
    private final boolean mIsEncrypted;

    /**
     * Keeps Unknown until refreshDeviceBrowser succeeds, so a locked archive reports Unknown for
     * both types.
     */
    private DeviceType mDeviceType = DeviceType.Unknown;
    private OSType mOSType = OSType.Unknown;

    @Override
    public int compareTo(Object o) {
        // The argument must be an ArchiveItem; any other type makes the cast throw
        // ClassCastException.
        return compareTo((ArchiveItem) o);
    }

    public ArchiveItem(AndroidArchiveBrowser archiveBrowser, AndroidBackupBrowser backupBrowser) throws NativeBrowseException {
       super();

        mArchiveBrowser = archiveBrowser;
        mBackupBrowser = backupBrowser;

        mIsEncrypted = archiveBrowser.isEncrypted();
        mLastBackupTime = mBackupBrowser.GetLastBackupTime();
        mArchiveName = mArchiveBrowser.getDeviceName();

        // Forcing the refresh fills mIsPasswordRequired before anything reads it; a locked archive
        // gets no device browser here.
        if (!isPasswordRequired(true)) {
            refreshDeviceBrowser();
        }
    }

    @Override
    public CharSequence GetName() throws NativeBrowseException {
        return mArchiveBrowser.GetName();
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
        return null;
    }

    @Override
    public Date getLastBackupTime() {
        return mLastBackupTime;
    }

    @Override
    public String getMachineId() {
        return null;
    }

    @Override
    public IDeviceBrowser getDeviceBrowser() {
        return mDeviceBrowser;
    }

    @Override
    public boolean refreshDeviceBrowser() {
        try {
            if (mDeviceBrowser != null) {
                mDeviceBrowser.Dispose();
                // Cleared before fetching so that if GetFilterAndroidDevice throws, the field
                // holds null rather than the browser just disposed; device and OS type then keep
                // their previous values.
                mDeviceBrowser = null;
            }
            mDeviceBrowser = mBackupBrowser.GetFilterAndroidDevice();
            mDeviceType = mDeviceBrowser.GetType();
            mOSType = mDeviceBrowser.GetOSType();
            return true;
        } catch (NativeBrowseException e) {
            LogUtils.e(LOG_TAG, "refreshDeviceBrowser", e);
            return false;
        }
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
        // Example: if the first query throws, the cache stays null and an encrypted archive
        // reports true; after a successful query the cached value wins over mIsEncrypted.
        return mIsPasswordRequired != null ? mIsPasswordRequired : mIsEncrypted;
    }

    @Override
    public boolean isNotarized() {
        return false;
    }

    @Override
    public NativeTaskHandlerBoolean usePassword(final String password, final boolean savePassword) throws NativeBrowseException {
        // Dropping the cached answer makes the next isPasswordRequired call re-query even with
        // refresh false.
        mIsPasswordRequired = null;
        return mArchiveBrowser.usePassword(password, savePassword);
    }

    @Override
    public boolean allowToDelete() {
        return true;
    }

    @Override
    public void deleteArchive(String archiveFilename) throws NativeInvalidCredentialsException, NativeBrowseException {
        mArchiveBrowser.delete(archiveFilename);
        // The item's browsers are unusable after this; if delete throws, disposal is skipped.
        disposeBrowsers();
    }

    @Override
    public void disposeBrowsers() {
        mArchiveBrowser.Dispose();
        mBackupBrowser.Dispose();
        if (mDeviceBrowser != null) {
            mDeviceBrowser.Dispose();
        }
    }

    public int compareTo(ArchiveItem another) {
        // Example: names "Phone" and "phone" both become "phone", so the result is 0 and backup
        // times decide; a null name sorts as the empty string.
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
