// Stands in for the part of the native engine library (RalrorelTrueImageEngine) that deals with
// computers on the network: the computers a QR code can sign in to, and the browsing of the
// computers' own backups (desktop archives, their folders and files, downloaded over HTTP).
package standin.engine;

import android.os.Handler;
import android.os.Looper;

import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopBackupBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopMachineItem;
import com.ralrorel.engine.browse.wrappers.AndroidDirectoryItemBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidDirectoryItemBrowser.DirectoryItemType;
import com.ralrorel.engine.browse.wrappers.IDesktopReceiver;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Layout under the store's root folder:
 * <pre>
 * machines/&lt;id&gt;/machine.json                    {id, name, os, address, username, password}: the url and
 *                                                 credentials of its QR code; storageTotal, deviceTotal: its
 *                                                 quotas, as an account's (no total: unlimited); account: the
 *                                                 cloud account that holds its backups (none: no account's);
 *                                                 down: true while it does not answer
 *   archives/&lt;name&gt;/archive.json               {type (ArchiveType), encrypted, pwSha256, notarized, lastBackup (ms)}
 *   archives/&lt;name&gt;/content/**                  the backed-up folders and files
 * </pre>
 * The computers come from a JSON file (system property standin.computers, else stubs/computers.json):
 * [{id, name, os, address, username, password, qr, account, archives: [{name, type, lastBackup, notarized, password,
 * content}]}], where qr is the text of the computer's QR code (as typed after the start's scan), account
 * the cloud account whose "Computer backups" list it (if any), and content maps a name to a folder (an object), to a file's text (a string) or to a file's size in bytes
 * (a number; its bytes count up from 0). Each computer the store lacks is copied into it when the
 * engine starts. The computers are on the network while the engine looks for one: each listens at
 * its address, and sends its files at LAN speed.
 */
class Desktop {

    /** How fast a computer sends its files. */
    static final int LAN_BYTES_PER_SECOND = 512 * 1024;

    /** One main-looper handler per handle and receive, which the cancel natives empty. */
    private static final Map<String, Handler> receiving = new ConcurrentHashMap<>();

    static File machines(Store store) {
        return new File(store.root, "machines");
    }

    static void install(Store store) {
        File file = new File(System.getProperty("standin.computers", "stubs/computers.json"));
        if (!file.isFile()) {
            return;
        }
        JSONArray computers = Store.readArray(file);
        try {
            for (int i = 0; i < computers.length(); i++) {
                JSONObject computer = computers.getJSONObject(i);
                File folder = new File(machines(store), computer.getString("id"));
                if (folder.exists()) {
                    continue;
                }
                Store.write(new File(folder, "machine.json"), FakeEngine.json("id", computer.getString("id"),
                        "name", computer.optString("name"), "os", computer.optString("os"), "address", computer.getString("address"),
                        "username", computer.optString("username"), "password", computer.optString("password"),
                        "account", computer.optString("account", null)));
                JSONArray archives = computer.optJSONArray("archives");
                for (int j = 0; archives != null && j < archives.length(); j++) {
                    JSONObject archive = archives.getJSONObject(j);
                    File archiveFolder = new File(new File(folder, "archives"), archive.getString("name"));
                    String password = archive.optString("password", null);
                    long lastBackup = archive.optLong("lastBackup", System.currentTimeMillis());
                    Store.write(new File(archiveFolder, "archive.json"), FakeEngine.json("type", archive.getString("type"),
                            "encrypted", password != null, "pwSha256", password == null ? null : FakeEngine.sha256(password),
                            "notarized", archive.optBoolean("notarized"), "lastBackup", lastBackup));
                    content(new File(archiveFolder, "content"), archive.optJSONObject("content"), lastBackup);
                }
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("Cannot copy the computers of " + file, e);
        }
    }

    private static void content(File folder, JSONObject entries, long time) throws JSONException, IOException {
        folder.mkdirs();
        for (Iterator<String> names = entries == null ? Collections.emptyIterator() : entries.keys(); names.hasNext(); ) {
            String name = names.next();
            File file = new File(folder, name);
            JSONObject children = entries.optJSONObject(name);
            if (children != null) {
                content(file, children, time);
            } else if (entries.get(name) instanceof Number) {
                byte[] bytes = new byte[entries.getInt(name)];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) i;
                }
                Files.write(file.toPath(), bytes);
            } else {
                Files.write(file.toPath(), entries.getString(name).getBytes(StandardCharsets.UTF_8));
            }
            file.setLastModified(time);
        }
        folder.setLastModified(time);
    }

    /** The computer that listens at host and port, or null when no computer does. */
    static JSONObject machineAt(Store store, String host, int port) {
        for (File folder : folders(machines(store), "machine.json")) {
            JSONObject machine = Store.read(new File(folder, "machine.json"));
            URI address = URI.create(machine.optString("address"));
            if (host.equals(address.getHost()) && port == address.getPort()) {
                return machine;
            }
        }
        return null;
    }

    /** The ports listened at, so that each computer is put on the network once. */
    private static final Set<Integer> listening = ConcurrentHashMap.newKeySet();

    /**
     * Puts the store's computers on the network: each accepts connections at its address, as its
     * desktop app does. When something else holds the port already, it answers there.
     */
    static void online(Store store) {
        for (File folder : folders(machines(store), "machine.json")) {
            URI address = URI.create(Store.read(new File(folder, "machine.json")).optString("address"));
            if (address.getHost() == null || address.getPort() < 0 || !listening.add(address.getPort())) {
                continue;
            }
            ServerSocket server;
            try {
                server = new ServerSocket(address.getPort(), 50, InetAddress.getByName(address.getHost()));
            } catch (IOException e) {
                continue;
            }
            Thread thread = new Thread(() -> {
                while (true) {
                    try {
                        server.accept().close();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "standin-computer-" + folder.getName());
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** The subfolders that hold the named file, by name. */
    private static List<File> folders(File parent, String file) {
        List<File> folders = new ArrayList<>();
        File[] children = parent.listFiles();
        if (children != null) {
            for (File child : children) {
                if (new File(child, file).isFile()) {
                    folders.add(child);
                }
            }
        }
        Collections.sort(folders);
        return folders;
    }

    /**
     * Hands the list, then the end, to the receiver on the main looper, as the engine's receive
     * tasks do, unless the receive is canceled before. The list is read when it is handed over.
     */
    static void receive(long handle, String what, IDesktopReceiver receiver, Supplier<List<?>> list) {
        receiving.computeIfAbsent(handle + what, key -> new Handler(Looper.getMainLooper())).post(() -> {
            List<?> items;
            try {
                items = list.get();
            } catch (RuntimeException e) {
                receiver.onError(String.valueOf(e.getMessage()));
                return;
            }
            receiver.onReceive(items);
            receiver.onComplete();
        });
    }

    static void cancel(long handle, String what) {
        Handler handler = receiving.get(handle + what);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /** The computers whose backups the signed-in account holds (Browse.Cloud): those that name it as their account. */
    private static List<File> machines(Browse.Cloud cloud) {
        List<File> held = new ArrayList<>();
        for (File folder : folders(machines(cloud.store), "machine.json")) {
            String account = Store.read(new File(folder, "machine.json")).optString("account", null);
            if (account != null && Store.key(account).equals(Store.key(cloud.user))) {
                held.add(folder);
            }
        }
        return held;
    }

    /** The computers of the signed-in account and their archives (Browse.Cloud). */
    static List<AndroidDesktopMachineItem> machineItems(Browse.Cloud cloud) {
        List<AndroidDesktopMachineItem> items = new ArrayList<>();
        for (File folder : machines(cloud)) {
            items.add(new AndroidDesktopMachineItem(FakeEngine.put(new Machine(folder))));
        }
        return items;
    }

    static List<AndroidDesktopArchiveBrowser> archiveBrowsers(Browse.Cloud cloud) {
        List<AndroidDesktopArchiveBrowser> browsers = new ArrayList<>();
        for (File machine : machines(cloud)) {
            for (File folder : folders(new File(machine, "archives"), "archive.json")) {
                browsers.add(new AndroidDesktopArchiveBrowser(FakeEngine.put(new Archive(cloud, machine.getName(), folder))));
            }
        }
        return browsers;
    }

    static class Machine {
        final File folder;

        Machine(File folder) {
            this.folder = folder;
        }

        JSONObject info() {
            return Store.read(new File(folder, "machine.json"));
        }
    }

    /** One archive of a computer; also the peer of its last (and only) backup. */
    static class Archive {
        final Browse.Cloud cloud;
        final String machineId;
        final File folder;

        Archive(Browse.Cloud cloud, String machineId, File folder) {
            this.cloud = cloud;
            this.machineId = machineId;
            this.folder = folder;
        }

        JSONObject info() {
            return Store.read(new File(folder, "archive.json"));
        }

        String name() {
            return folder.getName();
        }

        AndroidDesktopArchiveBrowser.ArchiveType type() {
            return AndroidDesktopArchiveBrowser.ArchiveType.valueOf(info().optString("type"));
        }

        Date lastBackupTime() {
            return new Date(info().optLong("lastBackup"));
        }

        /** The key of its unlock among the session's, beside the mobile archives' device ids. */
        private String key() {
            return machineId + "/" + name();
        }

        boolean isPasswordRequired() {
            return info().optBoolean("encrypted") && !cloud.core.isUnlocked(key(), info().optString("pwSha256"));
        }

        /** Reports whether the password is the archive's, and unlocks the archive when it is (FakeEngine.unlock). */
        NativeTaskHandlerBoolean usePassword(String password, boolean remember) {
            return new NativeTaskHandlerBoolean(FakeEngine.put(cloud.core.new Task(() -> {
                String pwSha256 = info().optString("pwSha256");
                if (password == null || !pwSha256.equals(FakeEngine.sha256(password))) {
                    return false;
                }
                cloud.core.unlock(key(), pwSha256, remember);
                return true;
            })));
        }

        List<AndroidDesktopBackupBrowser> backups() {
            return Collections.singletonList(new AndroidDesktopBackupBrowser(FakeEngine.put(this)));
        }

        long content() {
            if (isPasswordRequired()) {
                throw Browse.failure("The archive " + key() + " is encrypted");
            }
            return FakeEngine.put(new Item(this, new File(folder, "content"), true));
        }
    }

    /** A folder or file of an archive's content; the root is the content folder itself. */
    static class Item {
        final Archive archive;
        final File file;
        final boolean root;

        Item(Archive archive, File file, boolean root) {
            this.archive = archive;
            this.file = file;
            this.root = root;
        }

        DirectoryItemType type() {
            return root ? DirectoryItemType.ROOT : file.isDirectory() ? DirectoryItemType.DIRECTORY : DirectoryItemType.FILE;
        }

        long size() {
            return file.isFile() ? file.length() : 0;
        }

        /** Where the app downloads a file; folders have none. */
        String contentUrl() {
            return file.isFile() ? FileServer.url(archive.cloud.store.root, file, LAN_BYTES_PER_SECOND) : null;
        }

        List<AndroidDirectoryItemBrowser> children() {
            File[] files = file.listFiles();
            if (files == null) {
                throw new IllegalStateException("Cannot list " + file.getName());
            }
            Arrays.sort(files);
            List<AndroidDirectoryItemBrowser> children = new ArrayList<>();
            for (File child : files) {
                children.add(new AndroidDirectoryItemBrowser(FakeEngine.put(new Item(archive, child, false))));
            }
            return children;
        }
    }
}
