package com.ralrorel.acronistrueimage.start.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ralrorel.acronistrueimage.DirectoryBrowseActivity;
import com.ralrorel.acronistrueimage.MainActivity;
import com.ralrorel.acronistrueimage.NewBackupsFoundActivity;
import com.ralrorel.acronistrueimage.start.StartActivity;
import com.ralrorel.adapter.BaseItemAdapter;
import com.ralrorel.browse.items.DirectoryItem;
import com.ralrorel.utils.FileUtils;
import com.ralrorel.utils.QrCodeHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Device;
import standin.Host;

/** Jobs 9-11 (back up to a computer: how-to, QR sign-in) and 42-43 (a computer's backups: browse, download). */
@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest {
    /** The engine's session: the sample phone's own (stubs/device.json). */
    static final String SESSION = "device/5c3f9a17e20b4d86/session.json";

    /** The QR code of the store's computer "Office PC" (stubs/computers.json). */
    static final String QR = "\\x1a\\x00\\x61\\x00{\"url\":\"http://127.0.0.1:44445/\",\"username\":\"office-pc\",\"password\":\"k7Rw2pQx\",\"ip\":[\"127.0.0.1\"]}";

    @Rule public TemporaryFolder store = new TemporaryFolder();
    Host host;

    @Before
    public void setUp() {
        System.setProperty("standin.store", store.getRoot().getPath());
        host = Device.host();
    }

    void write(String name, String text) throws Exception {
        File file = new File(store.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    String run(String... commands) {
        String screen = "";
        for (String c : commands) screen = host.command(c);
        return screen;
    }

    /** Runs the commands, then lets time pass, a command at a time, until the screen shows the text. */
    String until(String text, String... commands) {
        String screen = run(commands);
        for (int i = 0; i < 60 && !screen.contains(text); i++) screen = host.command("");
        return screen;
    }

    File content(String path) {
        return new File(store.getRoot(), "machines/office-pc/archives/Documents/content/" + path);
    }

    /** Signed in to a cloud account: Restore lists the computers' backups; opens the Documents archive of Office PC. */
    String documents() throws Exception {
        write("accounts.json", "{\"me@mail.com\": {\"password\": \"secret1\"}}");
        write(SESSION, "{\"user\": \"me@mail.com\", \"password\": \"secret1\"}");
        host.start();
        String list = run("tap Navigate up", "tap Restore");
        assertTrue(list.contains("sub_header AppCompatTextView \"Office PC\""));
        assertTrue(list.contains("archiveName AppCompatTextView \"Documents\""));
        return run("tap Documents");
    }

    static int at(String screen, String name) {
        return screen.indexOf("name AppCompatTextView \"" + name + "\"");
    }

    @Test
    public void job9_computerShowsHowToWithGuideLinks() {
        host.start();
        String screen = run("tap backup_to_local");
        assertTrue(screen.contains("How to back up to a computer"));
        assertTrue(run("tap NAS").contains("VIEW https://www.example.com/en/guide/nas/"));
        assertTrue(run("tap computer").contains("VIEW https://www.example.com/en/guide/computer/"));
        run("back");
        assertEquals(StartActivity.class, host.activity().getClass());
    }

    @Test
    public void job10_downloadLinkPageMailsTheLink() {
        // No caller starts the page (every one asks for the how-to): it is opened as its intent would.
        host.start();
        host.activity().startActivity(StartLocalActivity.createIntent(host.activity(), false));
        host.settle();
        assertTrue(run("tap get_download_link").contains("CHOOSER android.intent.extra.INTENT={android.intent.action.SEND message/rfc822"));
        assertTrue(run("tap already_have").contains("How to back up to a computer"));
    }

    @Test
    public void job11_scanSignsInToTheComputerAndListsItsBackups() throws Exception {
        write("local-office-pc/archives/tablet-1/archive.json", "{\"id\": \"tablet-1\", \"name\": \"Anna's tablet\", \"os\": \"Android\","
                + " \"type\": \"Tablet\", \"encrypted\": false, \"lastBackup\": 1714674600000}");
        host.start();
        assertTrue(run("tap backup_to_local", "tap scan_qr_code_button").contains("barcode_scanner"));
        until("== NewBackupsFoundActivity", "scan " + QR);
        assertEquals(NewBackupsFoundActivity.class, host.activity().getClass());
        JSONObject session = new JSONObject(new String(Files.readAllBytes(new File(store.getRoot(), SESSION).toPath()), StandardCharsets.UTF_8));
        assertEquals("local-office-pc", session.getString("user"));
        assertEquals("127.0.0.1:44445", session.getJSONObject("entryPoint").getString("host") + ":" + session.getJSONObject("entryPoint").getInt("port"));
        run("tap action_skip", "tap Navigate up");
        assertTrue(run("tap Restore").contains("archiveName AppCompatTextView \"Anna's tablet\""));
        assertEquals(MainActivity.class, host.activity().getClass());
    }

    @Test
    public void job11_foreignCodeOffersRetryScanThenBackOrCancelLeaves() {
        host.start();
        run("tap backup_to_local", "tap scan_qr_code_button");
        assertTrue(run("scan https://example.com/menu").contains("Cannot read the QR code"));
        assertTrue(run("tap Retry", "scan my wifi password is hunter2").contains("Cannot read the QR code"));
        // A code of the right form that lacks the password gets the same offer.
        assertTrue(run("tap Retry", "scan " + QR.replace("\"password\"", "\"passw0rd\"")).contains("Cannot read the QR code"));
        run("back");
        assertEquals(StartActivity.class, host.activity().getClass());
        run("tap backup_to_local", "tap scan_qr_code_button", "scan https://example.com/menu", "tap Cancel");
        assertEquals(StartActivity.class, host.activity().getClass());
    }

    @Test
    public void job11_wrongPasswordOrNoComputerOffersRetrySignIn() {
        host.start();
        run("tap backup_to_local", "tap scan_qr_code_button");
        assertTrue(until("Cannot connect to the computer", "scan " + QR.replace("k7Rw2pQx", "k7Rw2pQy")).contains("Cannot connect to the computer"));
        // Back: the scanner looks again.
        run("back");
        // Nothing listens at this port: the engine gives up looking for the computer.
        assertTrue(until("Cannot connect to the computer", "scan " + QR.replace("44445", "44446")).contains("Cannot connect to the computer"));
        assertTrue(run("tap Retry").contains("Signing in"));
    }

    @Test
    public void job11_deniedCameraOffersAppSettings() {
        host.start();
        run("tap backup_to_local");
        host.activity().onRequestPermissionsResult(0, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(run("").contains("The camera is needed"));
        assertTrue(run("tap Settings").contains("APPLICATION_DETAILS_SETTINGS"));
    }

    @Test
    public void qrCodeParsing() throws Exception {
        String json = "{\"url\":\"u\",\"username\":\"n\",\"password\":\"p\",\"destination\":{\"device_type\":\"NAS\"}}";
        QrCodeHelper code = new QrCodeHelper(result("\u001a\u0000" + (char) json.length() + "\u0000" + json));
        assertEquals("u", code.getUrl());
        assertTrue(code.isNas());
        String noDestination = "{\"url\":\"u\",\"username\":\"n\",\"password\":\"p\",\"destination\":null}";
        assertFalse(new QrCodeHelper(result("\u001a\u0000" + (char) noDestination.length() + "\u0000" + noDestination)).isNas());
        for (String bad : new String[]{"https://example.com", "\u001a\u0000\u00ff\u0000{}", "\u001a\u0001\u0002\u0000{}", "\u001a\u0000\u0002\u0000{}\u001a\u0000\u0002\u0000{}"}) {
            try {
                new QrCodeHelper(result(bad));
                throw new AssertionError("accepted " + bad);
            } catch (QrCodeHelper.QrCodeHelperException expected) {
                // no magic byte; data longer than the code; no JSON block; the JSON block twice
            }
        }
    }

    static BarcodeResult result(String text) {
        return new BarcodeResult(new Result(text, text.getBytes(StandardCharsets.ISO_8859_1), null, BarcodeFormat.QR_CODE), null);
    }

    @Test
    public void job42_foldersOpenAndBackGoesUp() throws Exception {
        String root = documents();
        assertEquals(DirectoryBrowseActivity.class, host.activity().getClass());
        assertTrue(at(root, "Letters") < at(root, "Recipes") && at(root, "Recipes") < at(root, "todo.txt"));
        String letters = run("tap Letters");
        assertTrue(letters.contains("\"landlord.txt\"") && letters.contains("\"school.txt\"") && !letters.contains("todo.txt"));
        assertTrue(run("back").contains("\"todo.txt\""));
        run("back");
        assertEquals(MainActivity.class, host.activity().getClass());
    }

    @Test
    public void job42_foldersFirstThenNamesWithNumbersByValue() throws Exception {
        documents();
        run("back");
        for (String name : new String[]{"photo10.jpg", "photo2.jpg", "Photo1.jpg", "zz/a.txt"}) write(content(name).getPath().substring(store.getRoot().getPath().length() + 1), "x");
        run("tap Documents");
        BaseItemAdapter list = (BaseItemAdapter) ((RecyclerView) host.find("list")).getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getItemCount(); i++) names.append(((DirectoryItem) list.getItem(i)).getName()).append(' ');
        assertEquals("Letters Projects Recipes zz Photo1.jpg photo2.jpg photo10.jpg todo.txt ", names.toString());
    }

    @Test
    public void job43_shareDownloadsWithProgressAndKeepsTheBytes() throws Exception {
        documents();
        run("tap Projects", "tap survey-data.bin");
        assertTrue(run("tap Share").contains("progressText"));
        Matcher shared = Pattern.compile("SEND application/octet-stream android.intent.extra.STREAM=file://(\\S+)\\}").matcher(until("CHOOSER", ""));
        assertTrue(shared.find());
        assertArrayEquals(Files.readAllBytes(content("Projects/survey-data.bin").toPath()), Files.readAllBytes(new File(shared.group(1)).toPath()));
        assertFalse(run("").contains("progressText"));
    }

    @Test
    public void job43_cancelStopsTheDownload() throws Exception {
        documents();
        run("tap Projects", "tap survey-data.bin", "tap Share");
        assertFalse(run("tap Cancel").contains("progressText"));
        Thread.sleep(5000);
        assertFalse(run("").contains("CHOOSER"));
        File partial = new File(FileUtils.getAvailableCacheDirectory(RuntimeEnvironment.getApplication(), "documents", true), "survey-data.bin");
        assertTrue(partial.length() < content("Projects/survey-data.bin").length());
    }

    @Test
    public void job43_saveToDeviceCopiesIntoDownloads() throws Exception {
        documents();
        run("tap todo.txt");
        Matcher saved = Pattern.compile("toast: Saved to (\\S+)").matcher(until("toast", "tap Save to device"));
        assertTrue(saved.find());
        assertTrue(saved.group(1).contains("/Download/"));
        assertArrayEquals(Files.readAllBytes(content("todo.txt").toPath()), Files.readAllBytes(new File(saved.group(1)).toPath()));
    }

    @Test
    public void job43_fileGoneFromTheComputerShowsError() throws Exception {
        documents();
        run("tap todo.txt");
        assertTrue(content("todo.txt").delete());
        assertTrue(until("alertTitle", "tap Share").contains("Could not load"));
    }
}
