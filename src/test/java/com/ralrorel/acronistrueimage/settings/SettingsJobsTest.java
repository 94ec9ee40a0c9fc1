/*
 * Drives the app through its own screens under Robolectric to check account, settings, feedback,
 * help, support and What's new behaviour, and reads the files the app leaves in a temporary store
 * to confirm what was kept. Each test starts with mainScreen(), which signs up and finishes a
 * first backup, and then uses open() to reach a screen from the navigation drawer. The helpers
 * config() and debugBuild() switch on rows that a shipped build hides; tearDown undoes config()
 * after each test. Tests that make the app call System.exit run that command through exitOf(),
 * which turns the exit into a ProcessExit exception that assertThrows can catch.
 */
package com.ralrorel.acronistrueimage.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.FeedbackActivity;
import com.ralrorel.acronistrueimage.MainActivity;
import com.ralrorel.acronistrueimage.account.AboutFragment;
import com.ralrorel.acronistrueimage.account.HelpFragment;
import com.ralrorel.acronistrueimage.account.LogViewFragment;
import com.ralrorel.acronistrueimage.start.StartActivity;
import com.ralrorel.acronistrueimage.start.whatsnew.WhatsNewActivity;
import com.ralrorel.observers.ApplicationObserver;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.ConfigUtils;
import com.ralrorel.utils.LogUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import standin.Device;
import standin.Host;

/** Account, settings and support (jobs 15, 44-56), each reached from the start as a person would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobsTest {
    /** The engine's session: the sample phone's own (stubs/device.json). */
    static final String SESSION = "device/5c3f9a17e20b4d86/session.json";

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so files written to the
     * store never carry over from one test to the next.
     */
    @Rule public TemporaryFolder store = new TemporaryFolder();
    /**
     * Every tap, typed text and screen read goes through this object, which is made anew in setUp
     * for each test.
     */
    Host host;

    @Before
    public void setUp() {
        // The property is set before Device.host() is called, so each host is built against this
        // test's own empty folder.
        System.setProperty("standin.store", store.getRoot().getPath());
        host = Device.host();
    }

    /** ConfigUtils reads its build options once: a test that sets them puts the shipped ones back. */
    @After
    public void tearDown() {
        // Runs after every test, whether or not it called config(), so a JSON object set by one
        // test never shapes the rows in the next.
        ReflectionHelpers.setStaticField(ConfigUtils.class, "config", null);
    }

    /** Signs up and makes the first backup through onboarding, then waits for it to end. */
    void mainScreen(String... encryptWith) {
        // Onboarding: choose cloud backup, create the account, grant access, then go on to the
        // backup choice.
        host.start();
        run("tap backup_to_cloud", "tap createAccount", "type loginEditText ana@example.com", "type passwordEditText secret123",
                "tap actionAccountButton", "tap allow_access_button", "tap next_button");
        // Only the first extra argument is used, as the encryption password; with no arguments the
        // backup is made unencrypted.
        if (encryptWith.length > 0) {
            run("tap encrypt_backup_button", "type password " + encryptWith[0], "type confirm_password " + encryptWith[0], "tap ok_button");
        } else {
            run("tap backup_button");
        }
        // Chooses the connection and then presses the dialog's positive button (android's button1)
        // to start the backup.
        run("tap Wi-Fi and cellular", "tap button1");
        backedUp();
    }

    /** A backup runs on the main screen until it shows its end. */
    void backedUp() {
        // Sends at most ten empty commands, stopping early once "Last backup" is on screen; the
        // assertion below checks only which activity is showing, not that text.
        for (int i = 0; i < 10 && !host.screen().contains("Last backup"); i++) host.command("");
        assertEquals(MainActivity.class, host.activity().getClass());
    }

    /**
     * Commands run in the order given, each one finishing before the next is sent.
     */
    void run(String... commands) {
        for (String command : commands) host.command(command);
    }

    /**
     * Opens the drawer with the toolbar's navigation button, then taps the named drawer item.
     */
    void open(String drawerItem) {
        run("tap Navigate up", "tap left_drawer/" + drawerItem);
    }

    /** The build options the code reads (config.json), for rows the shipped ones hide. */
    static void config(String json) throws Exception {
        // Replaces the cached options directly. The JSON may use relaxed syntax such as unquoted
        // keys, which org.json accepts, e.g. {help_page: {}}.
        ReflectionHelpers.setStaticField(ConfigUtils.class, "config", new JSONObject(json));
    }

    /** The build type the code reads (AppContext.isDebugBuild). */
    static void debugBuild() {
        // ORs in the debuggable bit and keeps the other flags; every test that uses it calls it
        // before mainScreen(), so it is set before the app starts.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    /**
     * The path is relative to the store root; a missing file makes Files.readAllBytes throw
     * instead of returning null.
     */
    JSONObject storeFile(String path) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(store.getRoot(), path).toPath()), StandardCharsets.UTF_8));
    }

    /** This device's archive in the store, null when there is none. */
    JSONObject archive() throws Exception {
        // Written out in full because the imported Device is a different class; the archive folder
        // is named by the engine's device ID.
        String path = "ana@example.com/archives/" + com.ralrorel.engine.Device.getInstance().GetID() + "/archive.json";
        // Returns null for a missing file instead of throwing, so a test can assert that a deleted
        // backup is gone.
        return new File(store.getRoot(), path).isFile() ? storeFile(path) : null;
    }

    String text(String key) {
        return ((TextView) host.find(key)).getText().toString();
    }

    Object content() {
        // The cast needs MainActivity to be showing; the result is whichever fragment currently
        // fills the content frame.
        return ((MainActivity) host.activity()).getSupportFragmentManager().findFragmentById(pt.ptempresas.cloudbackup.R.id.content_frame);
    }

    @Test
    public void whatsNewEncryptsTheExistingBackup() throws Exception {
        mainScreen();
        // Sets the What's new flag again after onboarding, so the next start shows that screen
        // before the main one.
        WhatsNewActivity.setShowWhatsNew(true);
        host.start();
        assertEquals(WhatsNewActivity.class, host.activity().getClass());
        // Deletes the existing backup, which first asks for the account password, then sets a new
        // encryption password for later backups.
        run("tap encrypt_button", "tap Delete", "type password secret123", "tap delete_button",
                "type password lock123", "type confirm_password lock123", "tap ok_button");
        assertEquals(MainActivity.class, host.activity().getClass());
        // Between the deletion and the next backup there is no archive file, so archive() returns
        // null.
        assertEquals(null, archive());
        run("tap backupButton");
        backedUp();
        // The new backup made after the deletion is the one that carries the encryption flag.
        assertTrue(archive().getBoolean("encrypted"));
    }

    @Test
    public void feedbackWithAFileLandsInTheStoreWithTheLogs() throws Exception {
        mainScreen();
        open("Settings");
        File file = store.newFile("notes.txt");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // The picked file is given by its full path inside the store folder.
        run("tap Send feedback", "type feedback_text It stopped at 53%", "tap attach_button", "pick " + file, "tap send_feedback");
        assertEquals(MainActivity.class, host.activity().getClass());
        // Only one feedback is sent, so the single entry in reports is taken; if the folder were
        // missing, listFiles would return null and this line would throw.
        File report = new File(store.getRoot(), "reports").listFiles()[0];
        // List.toString joins the lines with commas inside brackets, so the substring check works
        // on the whole file.
        assertTrue(Files.readAllLines(new File(report, "report.json").toPath()).toString().contains("It stopped at 53%"));
        // The attached file plus the device info and the two zipped databases that the app adds to
        // each report.
        for (String sent : new String[]{"notes.txt", "device-info.txt", "Settings.sqlite.zip", "State.sqlite.zip"}) {
            assertTrue(sent, new File(report, sent).isFile());
        }
    }

    @Test
    public void accountShowsTheUserAndTheQuotas() throws Exception {
        mainScreen();
        JSONObject accounts = storeFile("accounts.json");
        // Quotas are written into accounts.json after sign-up, so the Account screen reads 3
        // devices and 1,000,000,000 bytes, shown as 1.00 GB.
        accounts.getJSONObject("ana@example.com").put("deviceTotal", 3).put("storageTotal", 1_000_000_000L);
        Files.write(new File(store.getRoot(), "accounts.json").toPath(), accounts.toString().getBytes(StandardCharsets.UTF_8));
        // Both flags are needed for the quota rows; without them the asserts below would not find
        // the rows filled in.
        config("{custom_build: true, quotas: {device: true, storage: true}}");
        open("Account");
        assertEquals("ana@example.com", text("account_name"));
        // One device (this phone) of the three allowed, e.g. "1 of 3 used".
        assertEquals("1 of 3 used", text("account_mobile_devices_info"));
        assertTrue(text("account_cloud_storage_info").endsWith("of 1.00 GB used"));
    }

    @Test
    public void signOutReturnsToTheStartScreen() throws Exception {
        mainScreen();
        open("Account");
        run("menu sign_out_action");
        assertEquals(StartActivity.class, host.activity().getClass());
        // Signing out removes the user key from the engine's session file.
        assertFalse(storeFile(SESSION).has("user"));
    }

    @Test
    public void continuousBackupOffIsKept() throws Exception {
        mainScreen();
        open("Settings");
        run("tap Continuous backup", "tap Off");
        // The Off choice is stored as "Disabled"; moving to Backup and back makes the row read its
        // value again after navigation.
        assertEquals("Disabled", storeFile(SESSION).getString("continuous"));
        open("Backup");
        open("Settings");
        assertNotNull(host.find("Off"));
    }

    @Test
    public void connectionWithCellularIsKept() throws Exception {
        mainScreen();
        open("Settings");
        run("tap Connection for backup", "tap Wi-Fi and cellular");
        // "Wi-Fi and cellular" is stored as CELLULAR, and the row's summary reflects it after
        // navigation.
        assertEquals("CELLULAR", storeFile(SESSION).getString("reachability"));
        open("Backup");
        open("Settings");
        assertNotNull(host.find("Back up over Wi-Fi and cellular"));
    }

    @Test
    public void detailedLogIsKept() throws Exception {
        mainScreen();
        open("Settings");
        run("tap Detailed log messages");
        assertTrue(storeFile(SESSION).getBoolean("extendedLogging"));
        open("Backup");
        open("Settings");
        assertTrue(((CheckBox) host.find("detailedLogCheckBox")).isChecked());
    }

    @Test
    public void helpOpensTheHelpPage() throws Exception {
        mainScreen();
        config("{help_page: {}}");
        open("Settings");
        run("tap Help");
        assertTrue(content() instanceof HelpFragment);
        assertEquals("Help", String.valueOf(((Toolbar) host.find("toolbar")).getTitle()));
        assertEquals("https://www.example.com/en/help/", shadowOf((WebView) host.find("web_view")).getLastLoadedUrl());
        run("back");
        // Back returns to the Settings title, so Help was shown on top of Settings rather than in
        // place of it.
        assertEquals("Settings", String.valueOf(((Toolbar) host.find("toolbar")).getTitle()));
    }

    @Test
    public void supportOpensAboutWithTheCompanyInfo() throws Exception {
        mainScreen();
        // Company details come from company.json in the store; the relaxed JSON uses single
        // quotes, which org.json accepts.
        Files.write(new File(store.getRoot(), "company.json").toPath(),
                "{companyName: 'Example Cloud', supportPhone: '+351 210 000 000', termsUrl: 'https://example.com/terms'}".getBytes(StandardCharsets.UTF_8));
        config("{custom_build: true, support_page: {}}");
        open("Settings");
        run("tap Support");
        assertTrue(content() instanceof AboutFragment);
        assertEquals("Example Cloud", String.valueOf(((Toolbar) host.find("toolbar")).getTitle()));
        // The command's output reports the intent the tap sent: a VIEW action with a tel: number.
        assertTrue(host.command("tap Call us").contains("android.intent.action.VIEW tel:+351 210 000 000"));
        assertNotNull(host.find("Terms of use"));
    }

    @Test
    public void logsShowTheLiveLogInDebugBuilds() {
        debugBuild();
        mainScreen();
        open("Settings");
        run("tap Logs");
        assertTrue(content() instanceof LogViewFragment);
        assertTrue(text("progress").contains("Engine state: Idle"));
        assertNotNull(host.find("log_item_message"));

        // Read back: the list keeps its place as entries arrive, and a tap on a row still lays it out.
        ListView list = (ListView) host.find("list");
        // Scrolls the list away from its end and records where it is before a new entry arrives.
        run("swipe list down");
        int first = list.getFirstVisiblePosition();
        LogUtils.i("SettingsJobsTest", "an entry that arrives while reading");
        // The empty command lets the new log entry reach the list; the first visible row must stay
        // where it was.
        run("");
        assertEquals(first, list.getFirstVisiblePosition());
        // Touches a middle row 1px below its top, with a down and an up 50 ms apart, then checks
        // that the list still shows every buffered entry.
        View row = list.getChildAt(list.getChildCount() / 2);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getTop() + 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getTop() + 1, 0));
        assertEquals(LogUtils.logcatHandler.getLogBuffer().size(), list.getCount());
    }

    /** The change signs out, and the app ends its process once the engine reports SignedOut. */
    @Test
    public void changeServerStoresTheRouterServer() throws Exception {
        debugBuild();
        mainScreen();
        open("Settings");
        run("tap Change server", "type https://cloud.example https://test.example");
        // The app exits after the change; exitOf turns that exit into ProcessExit, and the new
        // router server and signed-out session are checked after it.
        assertThrows(ProcessExit.class, () -> exitOf("tap Change"));
        assertEquals("https://test.example", AppContext.getRouterServer());
        assertFalse(storeFile(SESSION).has("user"));
    }

    @Test
    public void clearPasswordsMakesAnUnlockedArchiveAskAgain() {
        // The backup is encrypted with lock123, so opening it in Restore asks for that password.
        mainScreen("lock123");
        open("Restore");
        // Unlocks the archive once with "save password" ticked, then leaves.
        run("tap archiveName", "type password lock123", "tap save_password", "tap ok_button", "back");
        run("tap archiveName");
        // With the password saved, the second open shows no prompt and so no ok_button.
        assertFalse(host.screen().contains("ok_button"));
        run("back");
        open("Settings");
        // Confirms the clear; after it the archive prompts for its password again.
        run("tap Clear saved passwords", "tap Yes");
        open("Restore");
        run("tap archiveName");
        assertNotNull(host.find("password"));
    }

    @Test
    public void eightQuickTapsOnTheVersionSwitchSupportMode() {
        mainScreen();
        open("Settings");
        // Eight taps in one command turn support mode on and show a toast.
        assertTrue(host.command("taps 8 Version").contains("toast: Begin support"));
        assertTrue(AppContext.isSupportMode());
        // Eight more taps, split over two commands, leave support mode on.
        run("taps 7 Version", "tap Version");
        assertTrue(AppContext.isSupportMode());
    }

    // Rules and branches the jobs rest on.

    @Test
    public void anEmptyFeedbackIsNotSent() {
        mainScreen();
        open("Settings");
        // Text made only of spaces counts as empty: the send button stays disabled and no reports
        // folder is created.
        run("tap Send feedback", "type feedback_text    ", "tap send_feedback");
        assertEquals(FeedbackActivity.class, host.activity().getClass());
        assertFalse(host.find("send_feedback").isEnabled());
        assertFalse(new File(store.getRoot(), "reports").exists());
    }

    @Test
    public void shippedBuildShowsFeedbackButHidesHelpSupportAndDebugRows() {
        mainScreen();
        open("Settings");
        String screen = host.screen();
        // Names are matched with their quotes so that words inside longer labels do not count.
        assertTrue(screen.contains("\"Send feedback\""));
        for (String hidden : new String[]{"\"Help\"", "\"Logs\"", "\"Change server\""}) {
            assertFalse(hidden, screen.contains(hidden));
        }
        // Splitting on the quoted word gives one more piece than the number of matches, e.g.
        // a"Support"b splits into 2 pieces, which counts as 1 match.
        assertEquals("one Support title, no Support row", 1, screen.split("\"Support\"").length - 1);
    }

    @Test
    public void connectionRowNeedsTelephony() {
        // Telephony is switched off before the app starts, so the Settings screen is built without
        // the connection row.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        mainScreen();
        open("Settings");
        assertFalse(host.screen().contains("Connection for backup"));
    }

    @Test
    public void whatsNewSkipKeepsTheBackup() throws Exception {
        mainScreen();
        WhatsNewActivity.setShowWhatsNew(true);
        host.start();
        run("tap skip_button");
        assertEquals(MainActivity.class, host.activity().getClass());
        assertFalse(archive().getBoolean("encrypted"));
        // Skip stores this preference as false; the default of true means a missing preference
        // would make the assertion fail.
        assertFalse(AppHelper.getBooleanSharedPreference("pref_show_whats_new_2", true));
    }

    @Test
    public void defaultServerGoesBackToTheBuiltInOne() {
        debugBuild();
        mainScreen();
        // A non-default server is stored first, so Default has something to put back.
        AppContext.setRouterServer("https://test.example");
        open("Settings");
        run("tap Change server");
        assertThrows(ProcessExit.class, () -> exitOf("tap Default"));
        assertEquals("https://cloud.example", AppContext.getRouterServer());
    }

    /** System.exit as an exception, so that the test's JVM goes on (not instrumented: it checks every permission). */
    @DoNotInstrument
    static class ExitCatcher extends SecurityManager {
        /**
         * Does nothing, so every other permission check passes and only exit is turned into an
         * exception.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // Thrown before the JVM can stop, so the exit becomes an exception in the calling
            // thread.
            throw new ProcessExit();
        }
    }

    /**
     * Extends SecurityException so that it is unchecked and is the kind of exception checkExit may
     * throw.
     */
    static class ProcessExit extends SecurityException {
    }

    /** Runs the command; the app's System.exit comes out as a ProcessExit. */
    void exitOf(String command) {
        // The previous manager is kept so that finally can put it back.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new ExitCatcher());
        try {
            host.command(command);
        } catch (RuntimeException e) {
            // Follows the cause chain because the exit can come out wrapped in another
            // RuntimeException.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof ProcessExit) {
                    // The row stays listening in the app's static observer lists, which outlive the
                    // process here: it goes as it would with the process.
                    ListAdapter rows = ((ListView) host.find("list")).getAdapter();
                    // Every adapter item that is an ApplicationObserver is removed from the
                    // engine's observers before the exception is passed on.
                    for (int i = 0; i < rows.getCount(); i++) {
                        if (rows.getItem(i) instanceof ApplicationObserver) {
                            AppContext.getAppComponent().getEngine().removeApplicationObserver((ApplicationObserver) rows.getItem(i));
                        }
                    }
                    // The ProcessExit itself is rethrown, unwrapped, so assertThrows matches its
                    // type.
                    throw (ProcessExit) t;
                }
            }
            // Any other failure is rethrown unchanged.
            throw e;
        } finally {
            // Runs on every path, so code after the command goes back to the previous exit
            // handling.
            System.setSecurityManager(before);
        }
    }
}
