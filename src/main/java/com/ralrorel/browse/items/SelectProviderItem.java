/*
 * Decides how far a provider type, such as contacts or messages, is supported for data coming from
 * a given OS, and carries a selection flag for that provider. getSelectProviderType dispatches on
 * the OS to one per-platform table; each table starts at UNSUPPORTED, so a provider it does not
 * list stays unsupported. Types maps each level to an int code and back.
 */
package com.ralrorel.browse.items;

import android.util.SparseArray;

import com.ralrorel.engine.OSType;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.utils.DeviceUtils;

import java.io.Serializable;

public class SelectProviderItem implements Serializable {
    /**
     * Public and mutable, so callers toggle selection directly; it is serialized along with the
     * object.
     */
    public boolean mIsSelect = false;
    private ProviderItem mProviderItem;
    private OSType mOsType;

    public SelectProviderItem(ProviderItem providerItem, OSType osType) {
        mProviderItem = providerItem;
        mOsType = osType;
    }

    public ProviderItem getProviderItem() {
        return mProviderItem;
    }

    /**
     * An OS constant not named in the switch keeps SUPPORTED, while Unknown gives UNSUPPORTED; a
     * null OS type throws NullPointerException in the switch.
     */
    public Types getSelectProviderType() {
        Types selectProviderType = Types.SUPPORTED;
        switch (mOsType) {
            case Android:
                selectProviderType = GetAndroidProviderType();
                break;
            case iOS:
                selectProviderType = GetiOSProviderType();
                break;
            case Windows:
                selectProviderType = GetWindowsProviderType();
                break;
            case Unknown:
                selectProviderType = Types.UNSUPPORTED;
                break;
            default:
        }
        return selectProviderType;
    }

    private Types GetAndroidProviderType() {
        Types selectProviderType = Types.UNSUPPORTED;
        switch (mProviderItem) {
            case CALENDARS:
            case CONTACTS:
            case PHOTOS:
            case VIDEOS:
                selectProviderType = Types.SUPPORTED;
                break;
            case MESSAGES:
                // On Android, messages depend on telephony: a device without that feature gets
                // UNSUPPORTED_TO_RESTORE rather than UNSUPPORTED.
                selectProviderType = DeviceUtils.hasTelephonySystemFeature() ? Types.SUPPORTED : Types.UNSUPPORTED_TO_RESTORE;
                break;
            case REMINDERS:
                selectProviderType = Types.UNSUPPORTED;
                break;
            default:
        }
        return selectProviderType;
    }

    private Types GetiOSProviderType() {
        Types selectProviderType = Types.UNSUPPORTED;
        switch (mProviderItem) {
            case CONTACTS:
            case PHOTOS:
            case VIDEOS:
                selectProviderType = Types.SUPPORTED;
                break;
            case CALENDARS:
            case REMINDERS:
            case MESSAGES:
                selectProviderType = Types.UNSUPPORTED;
                break;
            default:
        }
        return selectProviderType;
    }

    private Types GetWindowsProviderType() {
        Types selectProviderType = Types.UNSUPPORTED;
        switch (mProviderItem) {
            case CALENDARS:
            case CONTACTS:
            case PHOTOS:
            case VIDEOS:
            case MESSAGES:
                selectProviderType = Types.SUPPORTED;
                break;
            case REMINDERS:
                selectProviderType = Types.UNSUPPORTED;
                break;
            default:
        }
        return selectProviderType;
    }

    public enum Types {
        SUPPORTED(0),
        UNSUPPORTED(1),
        UNSUPPORTED_TO_RESTORE(2);

        /**
         * Filled in the static block once all constants exist, keyed by each constant's int code.
         */
        final static SparseArray typesValues = new SparseArray();

        static {
            for (Types i : Types.values()) {
                typesValues.put(i.type, i);
            }
        }

        private final int type;

        Types(int type) {
            this.type = type;
        }

        public int getValue() {
            return type;
        }

        /**
         * Maps a code back to its level, so 2 gives UNSUPPORTED_TO_RESTORE; a code with no
         * constant gives null, and a null argument throws NullPointerException at intValue.
         */
        public static Types fromTypeValue(Integer type) {
            return (Types) typesValues.get(type.intValue());
        }
    }
}
