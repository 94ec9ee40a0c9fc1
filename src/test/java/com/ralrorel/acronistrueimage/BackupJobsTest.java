/*
 * Robolectric tests that walk the app from its first screen through sign-up, onboarding, the main
 * screen and backups, all by text commands sent to a Host. setUp points the standin.store property
 * at a fresh temporary folder, so accounts, sessions and archives live under one root that file()
 * resolves. Most tests sign up with SIGN_UP or use firstBackup, then reach a state through more
 * commands and read the main screen's content fragment or the stored JSON. waitFor advances time
 * with empty commands until the expected fragment shows. Errors are brought about by editing files
 * in the store, switching the host's network or deleting a media file, and the tests then check
 * how the app recovers.
 */
package com.ralrorel.acronistrueimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.account.AccountFragment;
import com.ralrorel.acronistrueimage.account.FinishProgressFragment;
import com.ralrorel.acronistrueimage.account.LocalErrorFragment;
import com.ralrorel.acronistrueimage.account.NoConnectionFragment;
import com.ralrorel.acronistrueimage.account.NoNetworkFragment;
import com.ralrorel.acronistrueimage.account.OperationErrorFragment;
import com.ralrorel.acronistrueimage.account.PasswordDialogFragment;
import com.ralrorel.acronistrueimage.account.ProgressFragment;
import com.ralrorel.acronistrueimage.account.QuotasErrorFragment;
import com.ralrorel.acronistrueimage.account.password.ArchivePasswordFragment;
import com.ralrorel.acronistrueimage.estimate.EstimateFragment;
import com.ralrorel.acronistrueimage.estimate.EstimateTabletFragment;
import com.ralrorel.acronistrueimage.settings.SettingsFragment;
import com.ralrorel.acronistrueimage.start.onboarding.OnBoardingDataToBackupActivity;
import com.ralrorel.browse.fragments.ArchiveBrowserFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import standin.Device;
import standin.Host;

/** The main screen and backing up (jobs 12-29), each driven from the start as a person would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackupJobsTest {
    /** The engine's session: the sample phone's own (stubs/device.json). */
    static final String SESSION = "device/5c3f9a17e20b4d86/session.json";

    /**
     * A new folder per test, so no account, session or archive leaks into the next test.
     */
    @Rule public TemporaryFolder store = new TemporaryFolder();
    Host host;

    static final String[] SIGN_UP = {"tap backup_to_cloud", "tap createAccount", "type loginEditText ana@example.com",
            "type passwordEditText secret123", "tap actionAccountButton", "tap allow_access_button", "tap next_button"};

    @Before
    public void setUp() {
        System.setProperty("standin.store", store.getRoot().getPath());
        host = Device.host();
    }

    /**
     * Returns the screen after the last command, or "" when no command is given.
     */
    String run(String... commands) {
        String screen = "";
        for (String c : commands) screen = host.command(c);
        return screen;
    }

    /** Signs up and backs up without encryption through onboarding, to the finish screen. */
    void firstBackup() {
        // Its three command groups run in this order: start, sign-up, then a backup on Wi-Fi and
        // cellular confirmed with button1; it ends only once the finish fragment shows.
        host.start();
        run(SIGN_UP);
        run("tap backup_button", "tap Wi-Fi and cellular", "tap button1");
        waitFor(FinishProgressFragment.class);
    }

    /** Lets time pass on the device until the main screen shows this content. */
    void waitFor(Class<?> type) {
        // At most ten empty commands; if the fragment still is not there, the assertEquals fails
        // and reports the class that is showing.
        for (int i = 0; i < 10 && !type.isInstance(content()); i++) host.command("");
        assertEquals(type, content().getClass());
    }

    Fragment content() {
        // The cast holds only while the main screen is the current activity.
        return ((MainActivity) host.activity()).getContentFragment();
    }

    String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    File file(String path) {
        // <device> is replaced by the engine's device id, so archive paths match the folder the
        // app writes for this device.
        return new File(store.getRoot(), path.replace("<device>", com.ralrorel.engine.Device.getInstance().GetID()));
    }

    String read(String path) throws Exception {
        return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }

    void write(String path, String text) throws Exception {
        file(path).getParentFile().mkdirs();
        Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Prefix of this device's archive folder under the account; file() fills in <device>.
     */
    static final String ARCHIVE = "ana@example.com/archives/<device>/";

    static String sha256(String text) throws Exception {
        // %064x pads to 64 hex digits, keeping the leading zeros that BigInteger would drop when a
        // digest starts with a zero byte.
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void onboardingBacksUpTheChosenDataEncrypted() throws Exception {
        host.start();
        // Only the first five sign-up commands run, so the test stops on the onboarding
        // data-choice screen.
        run(SIGN_UP[0], SIGN_UP[1], SIGN_UP[2], SIGN_UP[3], SIGN_UP[4]);
        assertEquals(OnBoardingDataToBackupActivity.class, host.activity().getClass());
        // Turning Videos off in backup settings keeps the video out of media.json; a confirm
        // password that differs is entered first to bring up the mismatch error.
        run("tap allow_access_button", "tap backup_settings", "tap provider_list/Videos", "back", "tap next_button", "tap encrypt_backup_button",
                "type password secret99", "type confirm_password secret98", "tap ok_button");
        assertEquals("Passwords do not match", text("textinput_error"));
        run("type confirm_password secret99", "tap ok_button", "tap Wi-Fi and cellular", "tap button1");
        waitFor(FinishProgressFragment.class);
        JSONObject archive = new JSONObject(read(ARCHIVE + "archive.json"));
        assertTrue(archive.getBoolean("encrypted"));
        // The archive stores the SHA-256 of the archive password, which must match secret99.
        assertEquals(sha256("secret99"), archive.getString("pwSha256"));
        assertTrue(read(ARCHIVE + "backup/contacts.json").contains("Bruno Costa"));
        assertTrue(read(ARCHIVE + "backup/media.json").contains("IMG_20250601_101500.png"));
        assertFalse(read(ARCHIVE + "backup/media.json").contains("VID_20250620_120000.mp4"));
    }

    /** An account that holds a backup of another phone. */
    void otherPhonesBackup() throws Exception {
        // The account exists before the app starts, so signing in instead of signing up finds the
        // archive that follows.
        write("accounts.json", "{\"ana@example.com\": {\"password\": \"secret123\"}}");
        // A backup of another phone under the account makes sign-in go to NewBackupsFoundActivity.
        write("ana@example.com/archives/other-phone/archive.json", "{\"id\": \"other-phone\", \"name\": \"Old phone\", \"os\": \"Android\", \"type\": \"Phone\", \"lastBackup\": 1714674600000}");
        host.start();
        run("tap backup_to_cloud", "tap loginButton", "type loginEditText ana@example.com", "type passwordEditText secret123", "tap actionAccountButton");
        assertEquals(NewBackupsFoundActivity.class, host.activity().getClass());
    }

    @Test
    public void mobileBackupsFoundLeadsToOnboarding() throws Exception {
        otherPhonesBackup();
        run("tap createBackupButton");
        assertEquals(OnBoardingDataToBackupActivity.class, host.activity().getClass());
    }

    @Test
    public void estimateShowsWhatTheDeviceHolds() throws Exception {
        otherPhonesBackup();
        String screen = run("menu action_skip");
        assertEquals(EstimateFragment.class, content().getClass());
        // The counts match the sample device: 3 contacts, 2 photos, 1 video, 2 calendars and 5
        // messages; a count of one is written as "1 change".
        for (String count : new String[]{"3 changes in contacts", "2 changes in photos", "1 change in videos", "2 changes in calendars", "5 changes in messages"}) {
            assertTrue(screen, screen.contains(count));
        }
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
    public void tabletEstimateShowsWhatTheDeviceHoldsAndBacksUp() throws Exception {
        otherPhonesBackup();
        String screen = run("menu action_skip");
        assertEquals(EstimateTabletFragment.class, content().getClass());
        String[][] counts = {{"Contacts", "3"}, {"Photos", "2"}, {"Videos", "1"}, {"Calendars", "2"}, {"Messages", "5"}};
        for (String[] count : counts) {
            // (?s) lets .* span lines; the quoted kind label must be followed, after whitespace,
            // by countText, one word and the quoted count, e.g. "Videos" then countText, a word,
            // then "1".
            assertTrue(screen, screen.matches("(?s).*\"" + count[0] + "\"\\s+countText \\w+ \"" + count[1] + "\".*"));
        }
        run("tap startBackupButton", "tap Wi-Fi and cellular", "tap button1");
        waitFor(FinishProgressFragment.class);
    }

    @Test
    public void drawerShowsEachItemsScreen() {
        firstBackup();
        // Each drawer entry must show its fragment and set the toolbar title to the entry's label.
        Object[][] items = {{"Restore", ArchiveBrowserFragment.class}, {"Account", AccountFragment.class},
                {"Settings", SettingsFragment.class}, {"Backup", EstimateFragment.class}};
        for (Object[] item : items) {
            run("tap Navigate up", "tap " + item[0]);
            assertEquals(item[1], content().getClass());
            assertEquals(item[0], String.valueOf(((Toolbar) host.find("toolbar")).getTitle()));
        }
    }

    @Test
    public void backUpNowStoresAChangedContact() throws Exception {
        firstBackup();
        ContentValues phone = new ContentValues();
        // The phone row is added to raw contact 1 of the sample device, which the estimate then
        // counts as one change in contacts.
        phone.put(ContactsContract.Data.RAW_CONTACT_ID, 1);
        phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+351 900 000 001");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
        assertTrue(run("tap Navigate up", "tap left_drawer/Backup").contains("1 change in contacts"));
        run("tap backupButton");
        assertEquals(ProgressFragment.class, content().getClass());
        waitFor(FinishProgressFragment.class);
        // The new number must end up in the stored contacts backup.
        assertTrue(read(ARCHIVE + "backup/contacts.json").contains("+351 900 000 001"));
    }

    @Test
    public void connectionTypeIsAskedOffWifiAndKept() throws Exception {
        host.start();
        run(SIGN_UP);
        run("tap backup_button", "tap Wi-Fi and cellular", "tap button1");
        // Choosing Wi-Fi and cellular stores CELLULAR in the session, and a later backup does not
        // ask for the connection type again.
        assertEquals("CELLULAR", new JSONObject(read(SESSION)).getString("reachability"));
        waitFor(FinishProgressFragment.class);
        assertFalse(run("tap startBackupButton").contains("Connection type"));
    }

    @Test
    public void connectionTypeIsWifiOnWifi() throws Exception {
        host.start();
        // On Wi-Fi no connection-type dialog is shown, and the session records WIFI.
        host.network("wifi");
        run(SIGN_UP);
        assertFalse(run("tap backup_button").contains("Connection type"));
        assertEquals("WIFI", new JSONObject(read(SESSION)).getString("reachability"));
    }

    @Test
    public void progressShowsAndCancelDropsTheFirstBackup() {
        host.start();
        run(SIGN_UP);
        String screen = run("tap backup_button", "tap Wi-Fi and cellular", "tap button1");
        assertEquals(ProgressFragment.class, content().getClass());
        // 13 is the sum of the device's items, 3+2+1+2+5; the progress text shows how many of them
        // are done.
        assertTrue(screen, screen.matches("(?s).*\"\\d+ of 13 items\".*"));
        run("tap cancelButton");
        assertEquals(EstimateFragment.class, content().getClass());
        // Cancelling the first backup returns to the estimate and leaves no archive.json.
        assertFalse(file(ARCHIVE + "archive.json").exists());
    }

    @Test
    public void finishShowsTheLastBackupTime() {
        firstBackup();
        // Matches both "1 second ago" and, e.g., "4 seconds ago".
        assertTrue(text("informationText"), text("informationText").matches("Last backup: \\d+ seconds? ago"));
    }

    @Test
    public void backupSettingsKindTurnedOffIsNotBackedUp() throws Exception {
        firstBackup();
        // Messages is turned off in backup settings, and back returns to the main screen.
        run("menu settings_menu", "tap Messages", "back");
        assertEquals(MainActivity.class, host.activity().getClass());
        run("tap backupButton");
        waitFor(FinishProgressFragment.class);
        // After the next backup, messages.json is absent while contacts.json is still written.
        assertFalse(file(ARCHIVE + "backup/messages.json").exists());
        assertTrue(file(ARCHIVE + "backup/contacts.json").exists());
    }

    @Test
    public void backupSettingsEncryptionReplacesTheBackup() throws Exception {
        firstBackup();
        // Turning protection on first deletes the current backup, which needs the account password
        // secret123.
        run("menu settings_menu", "tap protection_item", "tap button1", "type password secret123", "tap delete_button");
        assertFalse(file(ARCHIVE + "archive.json").exists());
        run("type password pw1", "type confirm_password pw1", "tap ok_button");
        waitFor(FinishProgressFragment.class);
        // The new backup is written with the hash of pw1.
        assertEquals(sha256("pw1"), new JSONObject(read(ARCHIVE + "archive.json")).getString("pwSha256"));
    }

    @Test
    public void deleteAsksForTheAccountPassword() throws Exception {
        firstBackup();
        // A wrong account password shows an error and leaves the archive in place; the right one
        // deletes it and returns to the main screen.
        run("menu settings_menu", "menu action_delete", "type password wrong1", "tap delete_button");
        assertEquals("Password is not valid", text("textinput_error"));
        assertTrue(file(ARCHIVE + "archive.json").exists());
        run("type password secret123", "tap delete_button");
        assertEquals(MainActivity.class, host.activity().getClass());
        assertFalse(file(ARCHIVE + "archive.json").exists());
    }

    @Test
    public void noNetworkPausesUntilTheNetworkIsBack() {
        host.start();
        run(SIGN_UP);
        // With no network the backup pauses on NoNetworkFragment, and once the network returns it
        // finishes without further input.
        host.network("none");
        run("tap backup_button", "tap Wi-Fi and cellular", "tap button1");
        assertEquals(NoNetworkFragment.class, content().getClass());
        assertEquals("Backup is paused", text("pausedContentText"));
        host.network("mobile");
        waitFor(FinishProgressFragment.class);
    }

    @Test
    public void noNetworkCancelEndsTheSession() {
        host.start();
        run(SIGN_UP);
        host.network("none");
        // Cancelling the paused backup goes back to the estimate.
        run("tap backup_button", "tap button1", "tap cancelButton");
        assertEquals(EstimateFragment.class, content().getClass());
    }

    @Test
    public void wifiOnlyWaitsOnACellularNetwork() {
        host.start();
        run(SIGN_UP);
        // Wi-Fi only waits on NoNetworkFragment until host.network switches to wifi, and then it
        // finishes.
        run("tap backup_button", "tap Wi-Fi only", "tap button1");
        assertEquals(NoNetworkFragment.class, content().getClass());
        host.network("wifi");
        waitFor(FinishProgressFragment.class);
    }

    @Test
    public void noConnectionShowsUntilTheServiceAnswers() throws Exception {
        host.start();
        run(SIGN_UP);
        // While service.json marks the service down, the backup shows NoConnectionFragment;
        // deleting the file lets it finish.
        write("service.json", "{\"down\": true}");
        run("tap backup_button", "tap Wi-Fi and cellular", "tap button1");
        assertEquals(NoConnectionFragment.class, content().getClass());
        assertTrue(file("service.json").delete());
        waitFor(FinishProgressFragment.class);
    }

    @Test
    public void quotaExceededStopsTheBackup() throws Exception {
        host.start();
        run(SIGN_UP);
        // The account's deviceTotal is set to 0, which makes the backup stop with the quota error.
        write("accounts.json", new JSONObject(read("accounts.json")).put("ana@example.com",
                new JSONObject(read("accounts.json")).getJSONObject("ana@example.com").put("deviceTotal", 0)).toString());
        run("tap backup_button", "tap Wi-Fi and cellular", "tap button1");
        assertEquals(QuotasErrorFragment.class, content().getClass());
        run("tap quotasButton");
        assertEquals(EstimateFragment.class, content().getClass());
        // Leaving the quota error goes back to the estimate and marks the session suspended.
        assertTrue(new JSONObject(read(SESSION)).getBoolean("suspended"));
    }

    @Test
    public void operationErrorRetryGoesOn() throws Exception {
        host.start();
        run(SIGN_UP);
        // The photo's bytes are kept and the file deleted, so the backup hits an operation error;
        // writing the bytes back lets Retry finish and store the photo.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_20250615_193000.png");
        byte[] bytes = Files.readAllBytes(photo.toPath());
        assertTrue(photo.delete());
        run("tap backup_button", "tap Wi-Fi and cellular", "tap button1");
        waitFor(OperationErrorFragment.class);
        Files.write(photo.toPath(), bytes);
        run("tap retryButton");
        waitFor(FinishProgressFragment.class);
        assertTrue(read(ARCHIVE + "backup/media.json").contains("IMG_20250615_193000.png"));
    }

    @Test
    public void localErrorOffersTheCloud() throws Exception {
        host.start();
        // The QR text of the first computer in stubs/computers.json, read from the working
        // directory, is scanned to pair with that computer.
        String qr = new JSONArray(new String(Files.readAllBytes(new File("stubs/computers.json").toPath()), StandardCharsets.UTF_8)).getJSONObject(0).getString("qr");
        run("tap backup_to_local", "tap scan_qr_code_button", "scan " + qr, "tap allow_access_button", "tap next_button");
        // deviceTotal 0 on the machine gives LocalErrorFragment, and Retry keeps giving it.
        write("machines/office-pc/machine.json", new JSONObject(read("machines/office-pc/machine.json")).put("deviceTotal", 0).toString());
        run("tap backup_button", "tap Wi-Fi and cellular", "tap button1");
        assertEquals(LocalErrorFragment.class, content().getClass());
        run("tap retry_button");
        assertEquals(LocalErrorFragment.class, content().getClass());
        run("tap backup_to_cloud_button");
        assertEquals(com.ralrorel.acronistrueimage.start.cloud.StartCloudActivity.class, host.activity().getClass());
        // Switching to the cloud opens the cloud start screen and removes the user from the
        // session.
        assertFalse(new JSONObject(read(SESSION)).has("user"));
    }

    @Test
    public void accountPasswordIsAskedAgainAfterItChanged() throws Exception {
        firstBackup();
        // The account password is changed in the store, so the next backup shows exactly one
        // password dialog.
        write("accounts.json", new JSONObject(read("accounts.json")).put("ana@example.com",
                new JSONObject(read("accounts.json")).getJSONObject("ana@example.com").put("password", "changed1")).toString());
        run("tap startBackupButton");
        assertEquals(1, ((MainActivity) host.activity()).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PasswordDialogFragment).count());
        run("type passwordEditText changed1", "tap Apply");
        waitFor(FinishProgressFragment.class);
        assertFalse(host.screen().contains("passwordEditText"));
        // Entering the new password lets the backup finish, closes the dialog and saves changed1
        // in the session.
        assertEquals("changed1", new JSONObject(read(SESSION)).getString("password"));
    }

    @Test
    public void archivePasswordIsAskedAfterSigningInAgain() throws Exception {
        host.start();
        run(SIGN_UP);
        // An encrypted first backup is made, so signing in again needs the archive password before
        // the main screen shows.
        run("tap encrypt_backup_button", "type password secret99", "type confirm_password secret99", "tap ok_button", "tap Wi-Fi and cellular", "tap button1");
        waitFor(FinishProgressFragment.class);
        run("tap Navigate up", "tap Account", "menu sign_out_action", "tap backup_to_cloud", "tap loginButton",
                "type loginEditText ana@example.com", "type passwordEditText secret123", "tap actionAccountButton");
        assertEquals(ArchivePasswordFragment.class, content().getClass());
        run("type password wrong99", "tap ok_button");
        assertEquals("Password is not valid", text("textinput_error"));
        String screen = run("type password secret99", "tap ok_button");
        assertEquals(EstimateFragment.class, content().getClass());
        // After unlocking, the estimate shows no changes in contacts, since they were all in the
        // encrypted backup.
        assertTrue(screen, screen.contains("0 changes in contacts"));
    }
}
