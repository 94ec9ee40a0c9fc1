/*
 * Exercises the app's background work under Robolectric: the engine's foreground notification and
 * wake lock, backup and watchdog alarms, account storage, default-SMS components, media broadcasts
 * and analytics. setUp writes a device description with 30 photos and points "standin.device" and
 * "standin.store" at temporary paths before calling Device.host(). Tests seed a signed-in session
 * with signedIn(), start a backup with backUp(), which returns while it is still running, and call
 * idle() to let it finish. Alarms and notifications are read back from Robolectric's AlarmManager
 * and NotificationManager shadows, and analytics hits from ShadowLog.
 */
package com.ralrorel.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.util.Xml;

import com.ralrorel.account.AuthenticationService;
import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.MainActivity;
import com.ralrorel.fake.BroadcastSmsReceiver;
import com.ralrorel.fake.ComposeSmsActivity;
import com.ralrorel.fake.FileReceiver;
import com.ralrorel.fake.HeadlessSmsSendService;
import com.ralrorel.fake.MmsReceiver;
import com.ralrorel.fake.SmsReceiver;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.ConfigUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.stream.Stream;

import standin.Device;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /** The engine's session: the sample phone's own (stubs/device.json). */
    static final String SESSION = "device/5c3f9a17e20b4d86/session.json";

    /**
     * Holds both the store folder and device.json; each is new for every test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Host host;
    Application app;

    @Before
    public void setUp() throws IOException {
        // The store is a subfolder of the temporary folder, so the device description sits beside
        // it rather than inside it.
        System.setProperty("standin.store", tmp.newFolder("store").getPath());
        // Enough photos that a backup takes longer than one command.
        StringBuilder media = new StringBuilder();
        // Builds 30 media entries and skips the comma for i == 0 so the JSON array has no leading
        // separator. For example, i = 0 adds {IMG_0.png} and i = 1 adds ",{IMG_1.png}". The "30
        // changes in photos" check later rests on this count.
        for (int i = 0; i < 30; i++) media.append(i == 0 ? "" : ",").append("{\"path\": \"DCIM/Camera/IMG_").append(i).append(".png\"}");
        File device = tmp.newFile("device.json");
        Files.write(device.toPath(), ("{\"android_id\": \"5c3f9a17e20b4d86\", \"media\": [" + media + "]}").getBytes(StandardCharsets.UTF_8));
        // Set only after the file is written and before Device.host(), so the host sees the
        // complete description.
        System.setProperty("standin.device", device.getPath());
        host = Device.host();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Only the device property is cleared; the store property is overwritten by the next
        // setUp.
        System.clearProperty("standin.device");
    }

    void store(String name, String json) throws IOException {
        // Reads the store path back from the system property, so it always writes into the folder
        // setUp chose.
        File file = new File(System.getProperty("standin.store"), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    JSONObject store(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(System.getProperty("standin.store"), name).toPath()), StandardCharsets.UTF_8));
    }

    /** The archive this device's backups write. */
    JSONObject archive() throws Exception {
        // Walks everything under the account's folder and parses the first archive.json found.
        // get() throws NoSuchElementException when no backup has written one. Try-with-resources
        // closes the directory stream.
        try (Stream<Path> files = Files.walk(new File(System.getProperty("standin.store"), "ana@example.com").toPath())) {
            Path file = files.filter(p -> p.endsWith("archive.json")).findFirst().get();
            return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        }
    }

    /** Signed in on this device, as a run before this one left it. */
    void signedIn(String session) throws IOException {
        store("accounts.json", "{\"ana@example.com\": {\"password\": \"secret1\"}}");
        // The argument is spliced raw into the JSON object, so it must be empty or start with a
        // comma, e.g. ", \"continuous\": \"Disabled\"".
        store(SESSION, "{\"user\": \"ana@example.com\", \"password\": \"secret1\"" + session + "}");
    }

    /** Starts the app and backs up now; returns while the backup runs. */
    void backUp() {
        host.start();
        // Opens the backup choice, picks "Wi-Fi and cellular" as the network, and confirms with
        // the dialog's button1.
        host.command("tap backupButton");
        host.command("tap Wi-Fi and cellular");
        host.command("tap button1");
    }

    ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver) {
        // Matches each scheduled alarm by the receiver class in its PendingIntent's saved intent.
        // It returns the first match, or null, which tests use to assert that no alarm is set.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) return a;
        }
        return null;
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    void idle() {
        // Advances the main looper's clock by ten seconds, running any tasks that fall due, then
        // settles the host. The tests rely on this to see a started backup finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        host.settle();
    }

    // Job 57: the engine service's foreground notification, wake lock and observers.
    @Test
    public void backupShowsProgressNotificationWhoseTapOpensMainActivityAtBackup() throws Exception {
        signedIn("");
        backUp();
        // The notification is checked while the backup still runs, because backUp() returns
        // mid-run.
        assertTrue(host.screen().contains("-- notification: Backing up to the cloud"));
        Notification n = notifications().get(0);
        // A progress value above zero shows the backup has already advanced.
        assertTrue(n.extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        host.command("tap Backing up to the cloud");
        assertEquals(MainActivity.class, host.activity().getClass());
        // The tap's intent carries MenuPosition 0; a missing extra would read as the -1 default.
        assertEquals(0, host.activity().getIntent().getIntExtra("MenuPosition", -1));
        idle();
        // Once the backup ends, the foreground notification is gone and the wake lock is released.
        assertTrue(notifications().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNotNull(host.find("startBackupButton"));
    }

    // Jobs 58 and 65: Idle schedules the next backup a day on; when its alarm fires, it runs.
    @Test
    public void scheduledAlarmRunsTheDueBackup() throws Exception {
        signedIn("");
        backUp();
        idle();
        // The first run's lastBackup is kept to tell whether a later run happened.
        long first = archive().getLong("lastBackup");
        ShadowAlarmManager.ScheduledAlarm next = alarm(AlarmBackupReceiver.class);
        // The next backup must fall within an hour of now plus a day. For example, 23.5 h ahead
        // passes and 25.5 h fails. The trigger is compared with elapsedRealtime, the clock these
        // alarms use.
        long day = 24 * AlarmHelper.HOUR_MS;
        assertTrue(Math.abs(next.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime() - day) < AlarmHelper.HOUR_MS);

        host.command("alarm");    // the hourly watchdog: no backup is due yet
        // An unchanged lastBackup shows the watchdog alone did not start a backup.
        assertEquals(first, archive().getLong("lastBackup"));
        // Firing the backup receiver runs the due backup, and idle() lets it finish before
        // lastBackup is read.
        host.command("alarm AlarmBackupReceiver");
        idle();
        assertTrue(archive().getLong("lastBackup") > first);
    }

    // Job 65: with continuous backup off there is no next backup, so no alarm.
    @Test
    public void noBackupAlarmWhenContinuousBackupIsOff() throws Exception {
        // The session turns continuous backup off, so finishing a backup leaves no next one to
        // schedule.
        signedIn(", \"continuous\": \"Disabled\"");
        backUp();
        idle();
        assertNull(alarm(AlarmBackupReceiver.class));
    }

    // Job 59: the hourly watchdog, armed at start, turns continuous backup back on.
    @Test
    public void hourlyWatchdogResumesSuspendedContinuousBackup() throws Exception {
        // The session holds only the suspended flag, with no signed-in user.
        store(SESSION, "{\"suspended\": true}");
        host.start();
        // Starting the app alone arms the watchdog with a repeat interval of exactly one hour.
        assertEquals(AlarmHelper.HOUR_MS, alarm(AlarmWatchdogBackupReceiver.class).interval);
        host.command("alarm");
        // store(SESSION) re-reads the session file; the watchdog has removed the "suspended" key.
        assertFalse(store(SESSION).has("suspended"));
    }

    // Job 60: the ten-minute watchdog runs only while backing up.
    @Test
    public void backingUpWatchdogIsArmedWhileBackingUp() throws Exception {
        signedIn("");
        backUp();
        // Armed during the running backup with a ten-minute repeat, and gone once idle() lets the
        // backup end.
        assertEquals(AlarmHelper.TEN_MINUTES_MS, alarm(AlarmWatchdogBackingUpReceiver.class).interval);
        idle();
        assertNull(alarm(AlarmWatchdogBackingUpReceiver.class));
    }

    // Job 61: the login is kept in the device's accounts, under the type the authenticator declares.
    @Test
    public void signInKeepsPasswordInAccountOfDeclaredType() throws Exception {
        store("accounts.json", "{\"ana@example.com\": {\"password\": \"secret1\"}}");
        host.start();
        host.command("tap backup_to_cloud");
        host.command("tap loginButton");
        host.command("type loginEditText ana@example.com");
        host.command("type passwordEditText secret1");
        host.command("tap actionAccountButton");

        PackageManager pm = app.getPackageManager();
        // Finds the app's own authenticator service by the standard authenticator action and reads
        // its meta data to reach the authenticator XML.
        ServiceInfo service = pm.queryIntentServices(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA).get(0).serviceInfo;
        assertEquals(AuthenticationService.class.getName(), service.name);
        XmlResourceParser xml = app.getResources().getXml(service.metaData.getInt(AccountManager.AUTHENTICATOR_META_DATA_NAME));
        // Skips to the first start tag, whose attributes carry the declared accountType.
        while (xml.next() != XmlResourceParser.START_TAG) { }
        TypedArray declared = app.getResources().obtainAttributes(Xml.asAttributeSet(xml), new int[] {android.R.attr.accountType});
        AccountManager accounts = AccountManager.get(app);
        // The account of the declared type holds the typed password. Index 0 throws if no such
        // account exists.
        assertEquals("secret1", accounts.getPassword(accounts.getAccountsByType(declared.getString(0))[0]));
        // Binding with the authenticator action must return a binder.
        assertNotNull(Robolectric.buildService(AuthenticationService.class).create().get().onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
    }

    // Job 62: the app declares what the default SMS app needs, and the device lets it take the role.
    @Test
    public void appQualifiesAndBecomesDefaultSmsApp() {
        PackageManager pm = app.getPackageManager();
        String pkg = app.getPackageName();
        // Each query is limited to the app's package, and get(0) throws when no matching component
        // is declared.
        assertEquals(SmsReceiver.class.getName(), pm.queryBroadcastReceivers(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).setPackage(pkg), 0).get(0).activityInfo.name);
        assertEquals(MmsReceiver.class.getName(), pm.queryBroadcastReceivers(new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                .setType("application/vnd.wap.mms-message").setPackage(pkg), 0).get(0).activityInfo.name);
        assertEquals(ComposeSmsActivity.class.getName(), pm.resolveActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:123")).setPackage(pkg), 0).activityInfo.name);
        assertEquals(HeadlessSmsSendService.class.getName(), pm.queryIntentServices(new Intent(TelephonyManager.ACTION_RESPOND_VIA_MESSAGE,
                Uri.parse("smsto:123")).setPackage(pkg), 0).get(0).serviceInfo.name);

        host.start();
        // The app is not the default before the request; settle lets the role change complete.
        assertFalse(AppHelper.isDefaultSmsApp());
        AppHelper.setThisAsDefaultSystemSmsApp(host.activity());
        host.settle();
        assertTrue(AppHelper.isDefaultSmsApp());
    }

    // Job 63: a new file or message on the device makes the estimate analyse again.
    @Test
    public void newFileBroadcastReachesRelayAndReanalyses() throws Exception {
        signedIn("");
        host.start();
        // The screen text is passed as the assertion message so a failure shows what was on
        // screen.
        assertTrue(host.screen(), host.screen().contains("30 changes in photos"));
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_new.png");
        // Copying IMG_0.png adds a 31st photo beside the 30 from setUp.
        Files.copy(new File(photo.getParentFile(), "IMG_0.png").toPath(), photo.toPath());
        // The scan-file broadcast is what makes the estimate re-run and count the new photo.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(photo)));
        host.settle();
        assertTrue(host.screen(), host.screen().contains("31 changes in photos"));
        assertEquals(BroadcastSmsReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(
                new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).setPackage(app.getPackageName()), 0).get(0).activityInfo.name);
        assertEquals(FileReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(
                new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(photo)).setPackage(app.getPackageName()), 0).get(0).activityInfo.name);
    }

    // Job 64: screens and the engine's events reach analytics; crash reporting is started.
    @Test
    public void screensAndBackupsAreTrackedAndCrashReportingStarts() throws Exception {
        signedIn("");
        backUp();
        idle();
        // The crash reporting library must be initialised after a backup run.
        assertTrue(io.fabric.sdk.android.Fabric.isInitialized());
        // Analytics hits are logged under the tag "Analytics"; both a screen view and a Backup
        // event category must appear.
        String hits = ShadowLog.getLogsForTag("Analytics").toString();
        assertTrue(hits, hits.contains("&t=screenview"));
        assertTrue(hits, hits.contains("&ec=Backup"));
    }

    @Test
    public void disabledAnalyticsSendsNothing() throws Exception {
        // Replaces the static config to disable analytics, then clears the tracker and its
        // initialised flag so the app builds it fresh under that config.
        ReflectionHelpers.setStaticField(ConfigUtils.class, "config", new JSONObject("{\"disable_analytics\": true}"));
        ReflectionHelpers.setStaticField(AppContext.class, "analyticsTracker", null);
        ReflectionHelpers.setStaticField(AppContext.class, "trackerInitialized", false);
        try {
            signedIn("");
            host.start();
            assertTrue(host.screen().contains("changes in photos"));
            assertTrue(ShadowLog.getLogsForTag("Analytics").isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(ConfigUtils.class, "config", null);
            ReflectionHelpers.setStaticField(AppContext.class, "trackerInitialized", false);
        }
    }
}
