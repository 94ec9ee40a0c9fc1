/*
 * Robolectric tests that drive the app through a Host, one text command at a time, and check the
 * archive list, unlocking and deleting archives, browsing backed-up kinds and restoring them.
 * setUp points the standin.store property at a fresh temporary folder and writes an account and a
 * session there before each test. Most tests call backedUp to run a first backup and reach the
 * archive list. Restore tests then call wipeDevice before restoring, and check the device's
 * content providers through list, contacts and memberships. Each command's return value is the
 * screen text that the assertions search.
 */
package com.ralrorel.acronistrueimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v7.widget.Toolbar;

import com.ralrorel.acronistrueimage.start.StartActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.Device;
import standin.Host;

/** Jobs 14 and 30-41: the archive list, unlocking and deleting archives, browsing and restoring a backup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArchiveJobsTest {
    /** The engine's session: the sample phone's own (stubs/device.json). */
    static final String SESSION = "device/5c3f9a17e20b4d86/session.json";

    /**
     * The label under which this device's archive shows in the list, and the text that the tap and
     * long commands aim at.
     */
    static final String ARCHIVE = "DefaultBluetoothDeviceName";
    /**
     * A new folder per test, so archives and accounts never carry over between tests.
     */
    @Rule public TemporaryFolder store = new TemporaryFolder();
    Host host;

    @Before
    public void setUp() throws Exception {
        // The property is set before Device.host() is called, and write() and archives() build
        // their paths on the same root that the app's archive files are checked under.
        System.setProperty("standin.store", store.getRoot().getPath());
        host = Device.host();
        // The account password secret1 is what the delete dialog in job32 and the sign-in in job14
        // expect.
        write("accounts.json", "{\"ana@example.com\": {\"password\": \"secret1\"}}");
        // The session sits under the device id that wipeDevice's data file repeats, with the same
        // user and password as the account.
        write(SESSION, "{\"user\": \"ana@example.com\", \"password\": \"secret1\"}");
    }

    void write(String name, String json) throws Exception {
        File file = new File(store.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the screen after the last command only; with no commands it returns null.
     */
    String run(String... commands) {
        String screen = null;
        for (String c : commands) screen = host.command(c);
        return screen;
    }

    /** Backs up this device from the main screen, then opens the archive list. */
    String backedUp() {
        host.start();
        // The empty command lets the device run until the backup finishes, before the drawer opens
        // the Restore list.
        return run("tap backupButton", "tap Wi-Fi and cellular", "tap button1", "", "tap Navigate up", "tap left_drawer/Restore");
    }

    /** The device now holds none of the data it was backed up with (a device data file without it). */
    void wipeDevice() throws Exception {
        File empty = new File(store.getRoot(), "empty-device.json");
        // Only the android_id is kept, the same id that SESSION's path uses, so the device stays
        // the one the session and archive belong to.
        Files.write(empty.toPath(), "{\"android_id\": \"5c3f9a17e20b4d86\"}".getBytes(StandardCharsets.UTF_8));
        String before = System.getProperty("standin.device");
        // The property is swapped just around the Device.host() call and restored in finally, so
        // later calls and tests read the earlier value even if that call throws.
        System.setProperty("standin.device", empty.getPath());
        try {
            Device.host();
        } finally {
            if (before == null) System.clearProperty("standin.device");
            else System.setProperty("standin.device", before);
        }
    }

    /** One column of every row of a device provider. */
    static List<String> list(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        // The query has no selection and no sort order, so rows come in the provider's own order,
        // which the list assertions depend on.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] {column}, null, null, null)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    static List<String> contacts() {
        return list(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.DISPLAY_NAME);
    }

    File archives() {
        return new File(store.getRoot(), "ana@example.com/archives");
    }

    @Test
    public void job30_archiveListShowsBackupAndRefreshes() throws Exception {
        String screen = backedUp();
        // "seconds ago" holds only because the backup ran a moment before.
        assertTrue(screen, screen.contains("\"This device\"") && screen.contains("\"" + ARCHIVE + "\"") && screen.contains("seconds ago"));
        // Another phone of the account backs up; a pull on the list shows it.
        write("ana@example.com/archives/02428699-0B2E-4750-0000-000000000042/archive.json",
                "{\"name\": \"Work phone\", \"os\": \"Android\", \"type\": \"Phone\", \"lastBackup\": 1750000000000}");
        screen = run("swipe refresh_layout down");
        assertTrue(screen, screen.contains("\"Mobile backups\"") && screen.contains("\"Work phone\""));
    }

    @Test
    public void job30_emptyListOffersFirstBackup() {
        // Cleared in finally so the other tests run without it.
        System.setProperty("standin.computers", "none");
        try {
            host.start();
            String screen = run("tap Navigate up", "tap left_drawer/Restore");
            assertTrue(screen, screen.contains("createBackupButton"));
            run("tap createBackupButton", "tap Wi-Fi and cellular", "tap button1", "");
            // One folder under the archives directory after the first backup.
            assertEquals(1, archives().list().length);
        } finally {
            System.clearProperty("standin.computers");
        }
    }

    @Test
    public void job31_encryptedArchiveAsksForItsPassword() throws Exception {
        host.start();
        // The engine gets its archive password before the backup, so the archive made below needs
        // vault42 to open.
        AppContext.getAppComponent().getEngine().getEngine().setArchivePassword("vault42");
        run("tap backupButton", "tap Wi-Fi and cellular", "tap button1", "", "tap Navigate up", "tap left_drawer/Restore");
        String screen = run("tap " + ARCHIVE, "type password wrong1", "tap ok_button");
        assertTrue(screen, screen.contains("Password is not valid"));
        screen = run("tap cancelButton");
        // Cancel closes the password prompt and leaves the list, with no ok_button left on screen.
        assertTrue(screen, screen.contains("\"" + ARCHIVE + "\"") && !screen.contains("ok_button"));
        run("tap " + ARCHIVE, "type password vault42", "tap ok_button");
        assertEquals(DeviceBrowseActivity.class, host.activity().getClass());
        // Back from the browse, the list is there again.
        screen = run("back");
        assertTrue(screen, screen.contains("\"" + ARCHIVE + "\""));
    }

    @Test
    public void job32_deleteArchiveNeedsTheAccountPassword() {
        backedUp();
        // A long press opens the menu with Delete; the wrong account password keeps the Delete
        // backup dialog open with an error.
        String screen = run("long " + ARCHIVE, "tap Delete", "type password wrong1", "tap delete_button");
        assertTrue(screen, screen.contains("Password is not valid") && screen.contains("\"Delete backup\""));
        screen = run("type password secret1", "tap delete_button");
        // With secret1 the archive leaves the list, the dialog closes, the title stays Restore and
        // the archive folder is removed.
        assertFalse(screen, screen.contains(ARCHIVE) || screen.contains("\"Delete backup\""));
        assertEquals("Restore", String.valueOf(((Toolbar) host.find("toolbar")).getTitle()));
        assertFalse(screen, screen.contains("-- dialog"));
        assertEquals(0, archives().list().length);
    }

    @Test
    public void job33_openArchiveListsItsDataKinds() {
        backedUp();
        String screen = run("tap " + ARCHIVE);
        // Opening an archive lists these five kinds, and each must appear as a quoted label.
        for (String kind : new String[] {"Contacts", "Photos", "Videos", "Calendars", "Messages"}) {
            assertTrue(screen, screen.contains("\"" + kind + "\""));
        }
        run("tap Contacts");
        assertEquals(ContactBrowseActivity.class, host.activity().getClass());
    }

    @Test
    public void job34_recoverChosenKinds() throws Exception {
        backedUp();
        wipeDevice();
        // After Select, tapping the four other kinds leaves only Contacts, so after recovery the
        // three contacts are back and the SMS provider is still empty.
        String screen = run("tap " + ARCHIVE, "tap Select", "tap Photos", "tap Videos", "tap Calendars", "tap Messages", "tap recoverButton");
        assertTrue(screen, screen.contains("Recover to this device?"));
        screen = run("tap Recover anyway");
        assertTrue(screen, screen.contains("Recovery is complete."));
        assertEquals(3, contacts().size());
        assertTrue(list(Telephony.Sms.CONTENT_URI, Telephony.Sms.BODY).isEmpty());
    }

    @Test
    public void job35_contactsListAndDetail() {
        backedUp();
        String screen = run("tap " + ARCHIVE, "tap Contacts");
        // The three contact names of the sample phone, as listed from the archive.
        assertTrue(screen, screen.contains("\"Bruno Costa\"") && screen.contains("\"Carla Mendes\"") && screen.contains("\"Diogo Santos\""));
        screen = run("tap Carla Mendes");
        assertTrue(screen, screen.contains("\"+351 936 111 222\"") && screen.contains("\"carla.mendes@example.org\"") && screen.contains("\"Architect\""));
    }

    @Test
    public void job36_restoreOneContactThenAll() throws Exception {
        backedUp();
        wipeDevice();
        // Restoring from one contact's detail brings back only that contact.
        run("tap " + ARCHIVE, "tap Contacts", "tap Bruno Costa", "tap button_restore");
        assertEquals(List.of("Bruno Costa"), contacts());
        // Select all through the popup menu, then restore, brings the rest back, for three in all.
        run("tap Navigate up", "tap left_drawer/Restore", "tap " + ARCHIVE, "tap Contacts", "tap Select",
                "tap popup_menu", "tap Select all", "tap button_restore");
        assertEquals(3, contacts().size());
    }

    /** The titles of the groups that the device's contacts are in, one per membership. */
    static List<String> memberships() {
        // Each membership row is looked up in the groups table by its group row id; a membership
        // whose group is missing adds nothing, and repeated memberships add repeated titles.
        List<String> titles = new ArrayList<>();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {GroupMembership.GROUP_ROW_ID},
                ContactsContract.Data.MIMETYPE + " = ?", new String[] {GroupMembership.CONTENT_ITEM_TYPE}, null)) {
            while (c.moveToNext()) {
                try (Cursor g = resolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {ContactsContract.Groups.TITLE},
                        ContactsContract.Groups._ID + " = ?", new String[] {c.getString(0)}, null)) {
                    if (g.moveToFirst()) titles.add(g.getString(0));
                }
            }
        }
        return titles;
    }

    @Test
    public void job36_restoredContactIsBackInItsGroups() throws Exception {
        backedUp();
        wipeDevice();
        run("tap " + ARCHIVE, "tap Contacts", "tap Bruno Costa", "tap button_restore");
        // Exactly one membership, in Friends, after restoring Bruno alone.
        assertEquals(List.of("Friends"), memberships());
        wipeDevice();
        run("tap Navigate up", "tap left_drawer/Restore", "tap " + ARCHIVE, "tap Select", "tap Photos", "tap Videos", "tap Calendars",
                "tap Messages", "tap recoverButton", "tap Recover anyway");
        assertEquals(3, contacts().size());
        // After a full recovery on a wiped device the list is still exactly ["Friends"], so the
        // recovered contacts hold one membership in all.
        assertEquals(List.of("Friends"), memberships());
    }

    @Test
    public void job37_calendarsListAndRestore() throws Exception {
        backedUp();
        wipeDevice();
        String screen = run("tap " + ARCHIVE, "tap Calendars");
        assertTrue(screen, screen.contains("\"Personal\"") && screen.contains("\"Select\""));
        screen = run("tap Personal");
        assertTrue(screen, screen.contains("\"ana.ribeiro@example.com\""));
        run("tap button_restore");
        // Both events of the Personal calendar are restored, in provider order.
        assertEquals(List.of("Dentist", "Lunch with Bruno"), list(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE));
    }

    @Test
    public void job38_messagesBecomeDefaultSmsAppAndRestore() throws Exception {
        backedUp();
        String screen = run("tap " + ARCHIVE, "tap Messages");
        assertTrue(screen, screen.contains("\"Bruno Costa\"") && screen.contains("\"Thanks, I'll look tonight.\""));
        screen = run("tap Bruno Costa");
        assertTrue(screen, screen.contains("\"Lunch on Friday?\"") && screen.contains("\"Great, see you there.\""));
        wipeDevice();
        run("back", "tap Select", "tap Carla Mendes", "tap button_restore");
        // Restoring messages makes this app the default SMS package, and exactly the two messages
        // of Carla Mendes's thread are written.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), Telephony.Sms.getDefaultSmsPackage(RuntimeEnvironment.getApplication()));
        assertEquals(2, list(Telephony.Sms.CONTENT_URI, Telephony.Sms.BODY).size());
    }

    @Test
    public void job39_photosGridAndPager() {
        backedUp();
        run("tap " + ARCHIVE, "tap Photos");
        // The first selectable item opens the pager on IMG_20250615_193000.png; a swipe moves to
        // IMG_20250601_101500.png.
        String screen = run("tap selectableItem");
        assertEquals(ImagesViewActivity.class, host.activity().getClass());
        assertTrue(screen, screen.contains("\"IMG_20250615_193000.png\""));
        screen = run("swipe pager");
        assertTrue(screen, screen.contains("\"IMG_20250601_101500.png\""));
    }

    @Test
    public void job40_videoPlaysToItsEnd() {
        backedUp();
        String screen = run("tap " + ARCHIVE, "tap Videos", "tap selectableItem");
        // The screen text reports the player's state, which must read "video ended" after
        // playback.
        assertTrue(screen, screen.contains("player_container SimpleExoPlayerView [video ended]"));
    }

    @Test
    public void job41_restoreOnePhoto() throws Exception {
        backedUp();
        wipeDevice();
        run("tap " + ARCHIVE, "tap Photos", "tap selectableItem", "tap button_restore");
        // Exactly one image is restored, the one opened in the pager.
        assertEquals(List.of("IMG_20250615_193000.png"), list(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DISPLAY_NAME));
    }

    @Test
    public void job14_newDeviceRecoversAnotherDevicesBackup() throws Exception {
        backedUp();
        // The account's backup is now another phone's, and this phone is new to it.
        File mine = archives().listFiles()[0];
        assertTrue(mine.renameTo(new File(archives(), "02428699-0B2E-4750-0000-000000000042")));
        wipeDevice();
        run("tap Navigate up", "tap left_drawer/Account", "menu sign_out_action");
        assertEquals(StartActivity.class, host.activity().getClass());
        // After signing out, the app starts from StartActivity; signing in again and choosing
        // recovery offers the other device's archive.
        String screen = run("tap backup_to_cloud", "tap loginButton", "type loginEditText ana@example.com",
                "type passwordEditText secret1", "tap actionAccountButton", "tap recoverDataButton", "tap selectDeviceButton");
        assertTrue(screen, screen.contains("Data to recover"));
        // Photos and Videos are deselected; contacts, calendars and all five messages come back.
        screen = run("tap Photos", "tap Videos", "tap recoverButton", "tap button1");
        assertTrue(screen, screen.contains("Recovery is complete."));
        assertEquals(3, contacts().size());
        assertEquals(List.of("Dentist", "Lunch with Bruno"), list(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE));
        assertEquals(5, list(Telephony.Sms.CONTENT_URI, Telephony.Sms.BODY).size());
    }
}
