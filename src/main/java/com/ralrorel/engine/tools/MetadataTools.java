package com.ralrorel.engine.tools;

import android.media.ExifInterface;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Reads the common parts of resource metadata: the "Platform" that wrote it ("Android", "iOS" or
 * "Windows") and the Android layout's "android_specific" values.
 */
public class MetadataTools {
    private static final String PLATFORM = "Platform";
    private static final String ANDROID_SPECIFIC = "android_specific";

    public static boolean IsiOSMetadata(JSONObject metadata) {
        return TextUtils.equals(metadata.optString(PLATFORM), "iOS");
    }

    public static boolean isWindowsMetadata(JSONObject metadata) {
        return TextUtils.equals(metadata.optString(PLATFORM), "Windows");
    }

    /**
     * The orientation MediaAsset.GetMetadata stores under "android_specific". Metadata without it
     * (other platforms, or none) gives ORIENTATION_UNDEFINED, which shows the picture unrotated.
     */
    public static int getExifOrientationFromMeta(JSONObject metadata) {
        JSONObject androidSpecific = metadata != null ? metadata.optJSONObject(ANDROID_SPECIFIC) : null;
        return androidSpecific != null
                ? androidSpecific.optInt("exif_orientation", ExifInterface.ORIENTATION_UNDEFINED)
                : ExifInterface.ORIENTATION_UNDEFINED;
    }
}
