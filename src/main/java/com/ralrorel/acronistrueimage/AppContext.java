/*
 * Holds process-wide application state: the Application, the dependency-injection component, the
 * lazily built analytics tracker and an enabled flag, all in static fields so any code can reach
 * them without a Context. initialize() must run first; its constructor builds the component,
 * injects the engine service into this object, sets up logging and crash reporting, cleans caches,
 * registers activity callbacks, binds the service and makes sure the backup alarms exist. Static
 * helpers then resolve database file locations, build type, support mode and the router server
 * address. Support mode and the router address are kept in shared preferences.
 */
package com.ralrorel.acronistrueimage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.ralrorel.acronistrueimage.screens.AnalyticsScreen;
import com.ralrorel.alarm.AlarmBackupReceiver;
import com.ralrorel.alarm.AlarmHelper;
import com.ralrorel.alarm.AlarmWatchdogBackupReceiver;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.injection.AppComponent;
import com.ralrorel.injection.DaggerAppComponent;
import com.ralrorel.app.inject.ApplicationModule;
import com.ralrorel.app.inject.ImageModule;
import com.ralrorel.app.inject.StorageModule;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.ConfigUtils;
import com.ralrorel.utils.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class AppContext
{
    //region Fields

    static final String TAG = AppContext.class.getName();

    /**
     * Kept so the object built by initialize() stays reachable; nothing else reads it here.
     */
    private static AppContext instance;
    private static AppComponent appComponent;

    /**
     * Weak references, so get() returns null once the referent is collected and callers must allow
     * for that.
     */
    private static WeakReference appRef = new WeakReference(null);
    static WeakReference activityRef = new WeakReference(null);

    private static com.google.android.gms.analytics.Tracker analyticsTracker;
    /**
     * Set after the first lazy setup even when analytics is disabled, so the disabled check runs
     * only once and later calls return null at once.
     */
    private static boolean trackerInitialized;
    private static boolean enabled;

    //endregion

    EngineServiceApi component;

    //region Public methods

    public static void initialize(Application application)
    {
        instance = new AppContext(application);
    }

    private AppContext(Application application)
    {
        // Stored first so that getApplication() works for the rest of startup.
        appRef = new WeakReference(application);

        AppComponent appComponent = DaggerAppComponent.builder()
                .setAppModule(new ApplicationModule(application))
                .setNetworkModule(new StorageModule())
                .setEngineModule(new ImageModule())
                .build();
        // Must come before component.bind() and checkAlarms(), which use the component field that
        // inject() fills in.
        setAppComponent(appComponent);

        LogUtils.Initialize();

        LogUtils.d(TAG, "--------------------------------------------- Application.onCreate");

        // The current default handler is passed into the new one so that it is not simply dropped.
        Thread.setDefaultUncaughtExceptionHandler(new LoggingExceptionHandler(this, Thread.getDefaultUncaughtExceptionHandler()));

        if (!ConfigUtils.isDisabledCrashlytics())
            io.fabric.sdk.android.Fabric.with(application, new com.crashlytics.android.Crashlytics(),
                    new com.crashlytics.android.ndk.CrashlyticsNdk());

        AppHelper.logVersion(TAG);
        AppHelper.logIps(TAG);
        AppHelper.cleanCache(application);
        AppHelper.cleanRecoveryTempFiles();

        application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener(this));

        // Binds the engine service before checkAlarms(), whose start() call goes through the same
        // service.
        component.bind();

        checkAlarms();

        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

    }

    public void setAppComponent(AppComponent appComponent)
    {
        this.appComponent = appComponent;
        appComponent.inject(this);
    }

    public static AppComponent getAppComponent()
    {
        return appComponent;
    }

    public static Application getApplication()
    {
        return (Application) appRef.get();
    }

    public static BackupActivity getCurrentActivity()
    {
        return (BackupActivity) activityRef.get();
    }

    /**
     * Synchronized so that concurrent first calls build only one tracker. Example: with analytics
     * disabled, the first call sets trackerInitialized and returns null, and every later call
     * returns null without checking the config again.
     */
    public synchronized static com.google.android.gms.analytics.Tracker getAnalyticsTracker()
    {
        if (analyticsTracker == null && !trackerInitialized)
        {
            if (!ConfigUtils.isDisabledAnalytics())
            {
                analyticsTracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance((Context) getApplication())
                        .newTracker(AppHelper.getXmlIdByName(getApplication(), "ga_tracker"));

                analyticsTracker.enableExceptionReporting(true);
                analyticsTracker.enableAdvertisingIdCollection(true);
                analyticsTracker.enableAutoActivityTracking(true);
            }

            trackerInitialized = true;
        }

        return analyticsTracker;
    }

    /**
     * Does nothing when there is no tracker, so callers need no analytics check of their own.
     */
    public static void trackScreen(AnalyticsScreen screen)
    {
        com.google.android.gms.analytics.Tracker tracker = getAnalyticsTracker();

        if (tracker != null)
        {
            tracker.setScreenName(screen.getAnalyticsScreenName());
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static void setEnabled(boolean enabled)
    {
        AppContext.enabled = enabled;
    }

    public static File getSettingsDatabaseFile()
    {
        File filesDir = AppContext.getApplication().getFilesDir();
        // Settings live in the ordinary files directory. State and index below use the no-backup
        // directory, which Android leaves out of automatic backup.
        return new File(filesDir, "Settings.sqlite");
    }

    public static File getStateDatabaseFile()
    {
        File dir = android.support.v4.content.ContextCompat.getNoBackupFilesDir(getApplication());
        return new File(dir, "State.sqlite");
    }

    public static File getIndexDatabaseFile()
    {
        File dir = android.support.v4.content.ContextCompat.getNoBackupFilesDir(getApplication());
        return new File(dir, "Index.sqlite");
    }

    public static boolean isDebugBuild()
    {
        // Masks the debuggable bit from the manifest flags. Example: with flags 0x2 and
        // FLAG_DEBUGGABLE 0x2 the result is nonzero, so true.
        return (getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isSupportMode()
    {
        return AppHelper.getBooleanSharedPreference("support_mode", false);
    }

    public static void setSupportMode(boolean supportMode)
    {
        AppHelper.putBooleanSharedPreference("support_mode", supportMode);
    }

    public static boolean shouldSaveLogsToSd()
    {
        // Logs go to external storage exactly when support mode is on.
        return isSupportMode();
    }

    //endregion

    //region Private methods

    private void checkAlarms()
    {
        LogUtils.d(TAG, "Check alarms");

        // Each alarm is checked on its own, so a missing watchdog is restored even when the backup
        // alarm already exists, and the other way round.
        if (!AlarmHelper.isAlarmSet(AlarmWatchdogBackupReceiver.class, AlarmHelper.WATCHDOG_BACKUP_ID))
        {
            AlarmWatchdogBackupReceiver.startWatchdog();
        }

        if (!AlarmHelper.isAlarmSet(AlarmBackupReceiver.class, AlarmHelper.BACKUP_ALARM_ID))
        {
             // With no backup alarm set, the engine service is started, so a backup schedule
             // exists after each application start.
             component.start();
        }

    }

    //endregion

    public static String getRouterServer()
    {
        String routerServer = AppHelper.getStringSharedPreference("GLOBAL_ROUTER_SERVER", null);

        // isEmpty covers null and "". The trimmed-length test also catches whitespace-only values
        // such as "  ", and all of these fall back to the built-in default address.
        if (TextUtils.isEmpty(routerServer) || TextUtils.getTrimmedLength(routerServer) <= 0) {
            routerServer = "default".equals("https://cloud.example")
                    ? null : "https://cloud.example";
        }

        return routerServer;
    }

    public static void setRouterServer(String router)
    {
        SharedPreferences.Editor editor = AppHelper.getAppPreferences().edit();
        editor.putString("GLOBAL_ROUTER_SERVER", router);
        // apply() writes asynchronously. Passing null clears the key, so getRouterServer falls
        // back to the default again.
        editor.apply();
    }
}
