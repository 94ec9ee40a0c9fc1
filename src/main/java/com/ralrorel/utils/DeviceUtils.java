/*
 * Maps an OS type, device type, archive type, notarized flag and size bucket to a drawable
 * resource id, where 0 means no icon was matched. The public entry point dispatches by OS to a
 * per-OS method, which dispatches by device type to a per-size table; unknown cases fall back to a
 * generic device icon. Separately, it reports whether the device has telephony and builds the HTTP
 * User-Agent string from the app name, a fixed version, OkHttp's token and the platform agent.
 */
package com.ralrorel.utils;

import android.content.pm.PackageManager;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.engine.DeviceType;
import com.ralrorel.engine.OSType;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser.ArchiveType;

import okhttp3.internal.Version;

import pt.ptempresas.cloudbackup.R;

/**
 * Helpers for device icons and device information.
 */
public class DeviceUtils
{

    /**
     * Size buckets; per-OS tables map Small, Medium, Large and XLarge to the _48, _96, _192 and
     * _384 variants.
     */
    public enum DeviceResourceSize
    {
        Small,
        Medium,
        Large,
        XLarge
    }

    /**
     * Getting a drawable resource for specific OS and device type.
     *
     * @param aOSType     OS type.
     * @param aDeviceType Device type.
     * @return a drawable resource for specific device.
     */
    public static int getOSTypeResource(OSType aOSType, DeviceType aDeviceType,
                                        ArchiveType aArchiveType, boolean aNotarized,
                                        DeviceResourceSize aResourceSize)
    {
        int resource = 0;
        // A null aOSType throws NullPointerException from the switch; OS values not listed leave
        // the result at 0.
        switch (aOSType)
        {
            case Android:
                resource = getAndroidResourceByTypeAndSize(aDeviceType, aResourceSize);
                break;
            case iOS:
                resource = getiOSResourceByTypeAndSize(aDeviceType, aResourceSize);
                break;
            case Windows:
                resource =  getWindowsResourceByTypeAndSize(aDeviceType, aResourceSize);
                break;
            case Unknown:
                // The archive type is needed because the desktop icon depends on it. Small is
                // passed, but getDesktopResourceByTypeAndSize never reads its size parameter, so
                // aResourceSize has no effect on this branch.
                if (aDeviceType == DeviceType.Desktop && aArchiveType != null)
                {
                    // Show Desktop icon when device type is detected
                    resource = getDesktopResourceByTypeAndSize(aArchiveType, aNotarized, DeviceResourceSize.Small);
                }
                else
                {
                    // Reached for Unknown OS with any non-desktop device or with no archive type,
                    // e.g. Unknown plus Phone gives the generic unknown icon.
                    resource = getUnknownResourceBySize(aResourceSize);
                }
                break;
        }

        return resource;
    }

    private static int getAndroidResourceByTypeAndSize(DeviceType aDeviceType, DeviceResourceSize aResourceSize)
    {
        int result = 0;
        // Only Phone, Tablet and Unknown are handled; another device type such as Desktop leaves
        // 0, so Android plus Desktop yields no icon.
        switch (aDeviceType)
        {
            case Phone:
                result = getAndroidPhoneResourceBySize(aResourceSize);
                break;
            case Tablet:
                result = getAndroidTabletResourceBySize(aResourceSize);
                break;

            case Unknown:
                result = getUnknownResourceBySize(aResourceSize);
                break;
        }
        return result;
    }

    /**
     * Generic fallback icon shared by all per-OS methods and by getOSTypeResource.
     */
    private static int getUnknownResourceBySize(DeviceResourceSize aResourceSize)
    {
        int result = 0;
        switch (aResourceSize)
        {
            case Small:
                result = R.drawable.ic_unknown_device_48;
                break;
            case Medium:
                result = R.drawable.ic_unknown_device_96;
                break;
            case Large:
            // Both XLarge and Large return the same _192 icon.
            case XLarge:
                    // in case of large resolution - return x192 icon because it is the max one
                result = R.drawable.ic_unknown_device_192;
                break;
        }
        return result;
    }

    private static int getDesktopResourceByTypeAndSize(ArchiveType aArchiveType, boolean aNotarized,
                                                       DeviceResourceSize aResourceSize)
    {
        // This starting value is replaced on every path, since both branches and the switch
        // default assign result.
        int result = R.drawable.ic_desktop_type_files_folders;

        // Notarized takes priority over the archive type, so any notarized archive gets the
        // notarized icon.
        if (aNotarized)
        {
            result = R.drawable.ic_desktop_type_notarized_backup;
        }
        else
        {
            // aArchiveType must be non-null here when not notarized; getOSTypeResource only calls
            // with a non-null value.
            switch (aArchiveType)
            {
                // ENTIRE_PC and IMAGE share the personal computer icon.
                case ENTIRE_PC:
                case IMAGE:
                    result = R.drawable.ic_desktop_type_personal_computer;
                    break;
                case DISK_BACKUP:
                    result = R.drawable.ic_disk_backup;
                    break;
                // Eight archive kinds share the files-and-folders icon.
                case FILES_AND_FOLDERS:
                case ARCHIVE:
                case BACKUP:
                case APPLICATION:
                case EXCHANGE:
                case FILE:
                case SQL:
                case SYS_STATE:
                    result = R.drawable.ic_desktop_type_files_folders;
                    break;
                case SYNC:
                    result = R.drawable.ic_desktop_type_sync;
                    break;
                // Any archive kind not listed returns 0.
                default:
                    result = 0;
                    break;
            }
        }

        return result;
    }

    /**
     * Small gives _48, Medium _96, Large _192 and XLarge _384; each bucket doubles the previous
     * pixel size.
     */
    private static int getAndroidPhoneResourceBySize(DeviceResourceSize aResourceSize)
    {
        int result = 0;
        switch (aResourceSize)
        {
            case Small:
                result = R.drawable.ic_android_phone_48;
                break;
            case Medium:
                result = R.drawable.ic_android_phone_96;
                break;
            case Large:
                result = R.drawable.ic_android_phone_192;
                break;
            case XLarge:
                result = R.drawable.ic_android_phone_384;
                break;
        }
        return result;
    }

    /**
     * Same size mapping as the Android phone table, using tablet artwork.
     */
    private static int getAndroidTabletResourceBySize(DeviceResourceSize aResourceSize)
    {
        int result = 0;
        switch (aResourceSize)
        {
            case Small:
                result = R.drawable.ic_android_tablet_48;
                break;
            case Medium:
                result = R.drawable.ic_android_tablet_96;
                break;
            case Large:
                result = R.drawable.ic_android_tablet_192;
                break;
            case XLarge:
                result = R.drawable.ic_android_tablet_384;
                break;
        }
        return result;
    }

    private static int getiOSResourceByTypeAndSize(DeviceType aDeviceType, DeviceResourceSize aResourceSize)
    {
        int result = 0;
        // Mirrors the Android dispatch; device types other than Phone, Tablet and Unknown give 0.
        switch (aDeviceType)
        {
            case Phone:
                result = getiOSPhoneResourceBySize(aResourceSize);
                break;
            case Tablet:
                result = getiOSTabletResourceBySize(aResourceSize);
                break;
            case Unknown:
                result = getUnknownResourceBySize(aResourceSize);
                break;
        }
        return result;
    }

    /**
     * Phone icons for iOS, following the same 48/96/192/384 ladder.
     */
    private static int getiOSPhoneResourceBySize(DeviceResourceSize aResourceSize)
    {
        int result = 0;
        switch (aResourceSize)
        {
            case Small:
                result = R.drawable.ic_iphone6_48;
                break;
            case Medium:
                result = R.drawable.ic_iphone6_96;
                break;
            case Large:
                result = R.drawable.ic_iphone6_192;
                break;
            case XLarge:
                result = R.drawable.ic_iphone6_384;
                break;
        }
        return result;
    }

    /**
     * Tablet icons for iOS, following the same 48/96/192/384 ladder.
     */
    private static int getiOSTabletResourceBySize(DeviceResourceSize aResourceSize)
    {
        int result = 0;
        switch (aResourceSize)
        {
            case Small:
                result = R.drawable.ic_ipad_48;
                break;
            case Medium:
                result = R.drawable.ic_ipad_96;
                break;
            case Large:
                result = R.drawable.ic_ipad_192;
                break;
            case XLarge:
                result = R.drawable.ic_ipad_384;
                break;
        }
        return result;
    }

    private static int getWindowsResourceByTypeAndSize(DeviceType aDeviceType, DeviceResourceSize aResourceSize)
    {
        int result = 0;
        // Mirrors the Android and iOS dispatch; device types other than Phone, Tablet and Unknown
        // give 0.
        switch (aDeviceType)
        {
            case Phone:
                result = getWindowsPhoneResourceBySize(aResourceSize);
                break;
            case Tablet:
                result = getWindowsTabletResourceBySize(aResourceSize);
                break;
            case Unknown:
                result = getUnknownResourceBySize(aResourceSize);
                break;
        }
        return result;
    }

    /**
     * Phone icons for Windows, following the same 48/96/192/384 ladder.
     */
    private static int getWindowsPhoneResourceBySize(DeviceResourceSize aResourceSize)
    {
        int result = 0;
        switch (aResourceSize)
        {
            case Small:
                result = R.drawable.ic_windows_phone_48;
                break;
            case Medium:
                result = R.drawable.ic_windows_phone_96;
                break;
            case Large:
                result = R.drawable.ic_windows_phone_192;
                break;
            case XLarge:
                result = R.drawable.ic_windows_phone_384;
                break;
        }
        return result;
    }

    /**
     * Tablet icons for Windows, following the same 48/96/192/384 ladder.
     */
    private static int getWindowsTabletResourceBySize(DeviceResourceSize aResourceSize)
    {
        int result = 0;
        switch (aResourceSize)
        {
            case Small:
                result = R.drawable.ic_windows_tablet_48;
                break;
            case Medium:
                result = R.drawable.ic_windows_tablet_96;
                break;
            case Large:
                result = R.drawable.ic_windows_tablet_192;
                break;
            case XLarge:
                result = R.drawable.ic_windows_tablet_384;
                break;
        }
        return result;
    }

    /**
     * Method returns <code>true</code> if the device supports any kind of telephony apis.
     *
     * @return <code>true</code> if the device supports any kind of telephony apis. Otherwise,
     * <code>false</code>.
     */
    public static boolean hasTelephonySystemFeature()
    {
        // Asks the application's PackageManager for FEATURE_TELEPHONY, so it needs AppContext's
        // application to be set.
        return (AppContext.getApplication()).getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * The regex removes only space characters, e.g. "My App" becomes "MyApp", which keeps the
     * first User-Agent token free of spaces.
     */
    private static String getPackageNameForUA()
    {
        // Package name  that will be used in User agent.
        // Package name without spaces.
        return AppContext.getApplication()
                                        .getResources()
                                        .getString(R.string.package_name)
                                        .replaceAll(" ", "");
    }

    /**
     * Method that returns User-Agent String.
     *
     * @return String with User-Agent.
     */
    public static String getUserAgent()
    {
        // When the http.agent property is unset, string concatenation below writes the text "null"
        // in its place.
        String defaultUA = System.getProperty("http.agent");
        // Forms the product token as name/version with a version fixed in code.
        String versionUA = getPackageNameForUA() + "/" + "1.1.1.184";
        // OkHttp's own user-agent token.
        String os = Version.userAgent();

        // Result order is product token, OkHttp token, then the platform agent, separated by
        // single spaces.
        final String USER_AGENT = (versionUA + " " + os + " " + defaultUA);
        return USER_AGENT;
    }
}
