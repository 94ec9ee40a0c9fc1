package com.ralrorel.utils;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.BackupSettingsActivity;
import com.ralrorel.acronistrueimage.LanguageConfig;
import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.browse.items.SelectProviderItem;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.engine.ContinuousBackup;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.Settings;
import com.ralrorel.exceptions.EngineNullException;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers shared by the whole app: preferences, resources by name, system UI, default SMS
 * app, logging of the device's addresses and the records of unfinished recovery downloads.
 */
public final class AppHelper {

    private static final String TAG = AppHelper.class.getName();

    /**
     * Local backup servers: each scanned server url is stored with its QR code data. Cleared on
     * sign-out.
     */
    private static final String LOCAL_PREFERENCES = "local";

    /**
     * Recovery downloads in progress: destination path to its temporary "download" path.
     */
    private static final String RECOVERY_TEMP_FILES_PREFERENCES = "recovery_temp_files";

    private static final long DEFAULT_REQUEST_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(30);

    /**
     * Request code of the default SMS app prompt, which onActivityResult of the callers expects.
     */
    private static final int REQUEST_DEFAULT_SMS_APP = 0;

    private AppHelper() {
    }

    //region Preferences

    public static SharedPreferences getAppPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication());
    }

    public static SharedPreferences getLocalPreference() {
        return AppContext.getApplication().getSharedPreferences(LOCAL_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanSharedPreference(String key, boolean defaultValue) {
        return getAppPreferences().getBoolean(key, defaultValue);
    }

    public static void putBooleanSharedPreference(String key, boolean value) {
        getAppPreferences().edit().putBoolean(key, value).apply();
    }

    public static String getStringSharedPreference(String key, String defaultValue) {
        return getAppPreferences().getString(key, defaultValue);
    }

    public static void putStringSharedPreference(String key, String value) {
        getAppPreferences().edit().putString(key, value).apply();
    }

    //endregion

    //region Resources by name

    /**
     * Each lookup returns 0 when the build has no resource of that name.
     */
    public static int getDrawableIdByName(Context context, String name) {
        return getIdByName(context, name, "drawable");
    }

    public static int getStringIdByName(Context context, String name) {
        return getIdByName(context, name, "string");
    }

    public static int getXmlIdByName(Context context, String name) {
        return getIdByName(context, name, "xml");
    }

    /**
     * Returns null when the build has no string of that name.
     */
    public static String getStringByName(Context context, String name) {
        int id = getStringIdByName(context, name);
        return id != 0 ? context.getString(id) : null;
    }

    private static int getIdByName(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static Certificate getCertificate(CertificateFactory certificateFactory, int rawId) throws IOException, CertificateException {
        InputStream is = AppContext.getApplication().getResources().openRawResource(rawId);
        try {
            return certificateFactory.generateCertificate(is);
        } finally {
            is.close();
        }
    }

    //endregion

    //region UI

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Full screen: the status and navigation bars are hidden while the layout stays behind them.
     */
    public static void hideSystemUI(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Shows the bars again over the same layout, so the content does not jump.
     */
    public static void showSystemUI(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * On-screen keys take part of the real display, so the usable size is smaller than the real
     * one.
     */
    public static boolean hasSoftKeys(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return (realMetrics.widthPixels - metrics.widthPixels) > 0
                || (realMetrics.heightPixels - metrics.heightPixels) > 0;
    }

    public static int getNavigationBarHeight() {
        return getSystemDimension("navigation_bar_height");
    }

    public static int getStatusBarHeight() {
        return getSystemDimension("status_bar_height");
    }

    private static int getSystemDimension(String name) {
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    public static Point getAppUsableScreenSize(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    public static void toggleKeepScreen(Activity activity, boolean keepScreenOn) {
        if (activity != null) {
            if (keepScreenOn) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    public static String getSelectedTitle(int selectedCount) {
        return String.format(Locale.getDefault(), "%d selected", selectedCount);
    }

    public static void startBackupSettingsActivity(Activity activity) {
        activity.startActivity(new Intent(activity, BackupSettingsActivity.class));
    }

    //endregion

    //region SMS

    public static boolean isDefaultSmsApp() {
        Context context = AppContext.getApplication();
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    /**
     * Asks the user to make this app the default SMS app; the answer comes to the activity's
     * onActivityResult with request code 0.
     */
    public static void setThisAsDefaultSystemSmsApp(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = activity.getSystemService(RoleManager.class);
            intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
        } else {
            intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, activity.getPackageName());
        }
        activity.startActivityForResult(intent, REQUEST_DEFAULT_SMS_APP);
    }

    //endregion

    //region Misc

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The locale's language if the app supports it, otherwise English.
     */
    public static String getValidLanguage(Locale locale) {
        String language = locale.getLanguage();
        return LanguageConfig.supportedLanguages.contains(language) ? language : "en";
    }

    /**
     * Whether the selection (SelectProviderItem objects) holds the given provider.
     */
    public static boolean hasItemType(Set selectedItems, ProviderItem providerItem) {
        for (Object item : selectedItems) {
            if (((SelectProviderItem) item).getProviderItem() == providerItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether any of the items (SelectProviderItem objects) can be restored.
     */
    public static boolean hasSupportedItems(List items) {
        for (Object item : items) {
            if (((SelectProviderItem) item).getSelectProviderType() == SelectProviderItem.Types.SUPPORTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resumes continuous backup on the engine when the settings have it on. Without a connected
     * engine nothing happens.
     */
    public static void tryTurnOnContinuousBackup(EngineServiceApi engineServiceApi) {
        try {
            EngineService engine = engineServiceApi.getEngine();
            Settings settings = engine.getSettings();
            if (settings != null && settings.GetContinuousBackup() == ContinuousBackup.Always) {
                engine.resumeContinuousBackup();
            }
        } catch (EngineNullException e) {
            LogUtils.e(TAG, "tryTurnOnContinuousBackup", e);
        }
    }

    public static void logIps(String tag) {
        LogUtils.i(tag, "Device IPs: " + getCurrentIpInfo());
    }

    public static void logVersion(String tag) {
        Context context = AppContext.getApplication();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            LogUtils.i(tag, String.format("Version: %s (%d)", info.versionName, info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(tag, "logVersion", e);
        }
    }

    /**
     * The active network's type and the device's addresses on it, e.g. "WIFI [192.168.1.5]".
     */
    public static String getCurrentIpInfo() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return "no active network";
        }
        try {
            return networkInfo.getTypeName() + " " + IpUtils.getDeviceIpByNetworkInfo(networkInfo);
        } catch (SocketException e) {
            LogUtils.e(TAG, "getCurrentIpInfo", e);
            return networkInfo.getTypeName();
        }
    }

    public static long getDefaultRequestTimeoutMillis() {
        return DEFAULT_REQUEST_TIMEOUT_MILLIS;
    }

    /**
     * Removes the downloaded documents kept for sharing.
     */
    public static void cleanCache(Context context) {
        FileUtils.cleanDirectory(FileUtils.getAvailableCacheDirectory(context, "documents", true));
    }

    //endregion

    //region Recovery temporary files

    private static SharedPreferences getRecoveryTempFilesPreference() {
        return AppContext.getApplication().getSharedPreferences(RECOVERY_TEMP_FILES_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Deletes the temporary files that recoveries cut short (crash or force stop) left behind.
     */
    public static void cleanRecoveryTempFiles() {
        SharedPreferences preferences = getRecoveryTempFilesPreference();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            FileUtils.delete(entry.getValue());
        }
        preferences.edit().clear().apply();
    }

    public static void addRecord4RecoveryTempFilename(String destinationFilename, String tempFilename) {
        getRecoveryTempFilesPreference().edit().putString(destinationFilename, tempFilename).apply();
    }

    public static void deleteRecord4RecoveryTempFilename(String destinationFilename) {
        getRecoveryTempFilesPreference().edit().remove(destinationFilename).apply();
    }

    //endregion
}
