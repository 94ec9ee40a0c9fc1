package com.ralrorel.utils;

import com.ralrorel.acronistrueimage.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Build options read from the "config.json" asset. Optional pages are objects keyed by name that
 * count as enabled unless they hold "enabled": false; a missing key gives the default of each
 * getter.
 */
public final class ConfigUtils {

    private static final String TAG = ConfigUtils.class.getName();

    private static final String CONFIG_FILE = "config.json";

    private static JSONObject config;

    private ConfigUtils() {
    }

    public static boolean isCustomBuild() {
        return getConfig().optBoolean("custom_build", false);
    }

    public static boolean isScreenGrabBuild() {
        return getConfig().optBoolean("screen_grab_build", false);
    }

    public static boolean isDisabledAnalytics() {
        return getConfig().optBoolean("disable_analytics", false);
    }

    public static boolean isDisabledCrashlytics() {
        return getConfig().optBoolean("disable_crashlytics", false);
    }

    /**
     * A flag of the "settings" object; off when absent.
     */
    public static boolean isEnabledSetting(String key) {
        JSONObject settings = getConfig().optJSONObject("settings");
        return settings != null && settings.optBoolean(key, false);
    }

    public static boolean isEnabled(String key) {
        return getEnabledObject(key, null) != null;
    }

    public static boolean isEnabledHelpPage() {
        return isEnabled("help_page");
    }

    public static boolean isEnabledSupportPage() {
        return isEnabled("support_page");
    }

    public static boolean isEnabledDeviceQuota() {
        return getEnabledObject("quotas", new JSONObject()).optBoolean("device", false);
    }

    public static boolean isEnabledStorageQuota() {
        return getEnabledObject("quotas", new JSONObject()).optBoolean("storage", false);
    }

    /**
     * Company info is fetched for custom builds only, so only they fill the support page from it.
     */
    public static boolean canLoadSupportPageData() {
        return isCustomBuild();
    }

    /**
     * The object under key, or defaultValue when it is missing or holds "enabled": false.
     */
    public static JSONObject getEnabledObject(String key, JSONObject defaultValue) {
        JSONObject object = getConfig().optJSONObject(key);
        return object != null && object.optBoolean("enabled", true) ? object : defaultValue;
    }

    /**
     * Read once. A missing or broken file is logged and read as empty, so every getter gives its
     * default.
     */
    private static synchronized JSONObject getConfig() {
        if (config == null) {
            try {
                InputStream is = AppContext.getApplication().getAssets().open(CONFIG_FILE);
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = is.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    config = new JSONObject(out.toString("UTF-8"));
                } finally {
                    is.close();
                }
            } catch (IOException | JSONException e) {
                LogUtils.e(TAG, "Failed to read " + CONFIG_FILE, e);
                config = new JSONObject();
            }
        }
        return config;
    }
}
