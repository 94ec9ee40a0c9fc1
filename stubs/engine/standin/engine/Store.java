// Stands in for the cloud service behind the native engine library (RalrorelTrueImageEngine) and
// for the login the engine remembers: accounts, the signed-in session (each phone's own, kept with
// the app's data) and each account's archives, kept as plain JSON files in a folder that lasts between runs.
package standin.engine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Layout under the root folder:
 * <pre>
 * accounts.json                                  {user: {password, customerType, language, country,
 *                                                 storageTotal, deviceTotal}} (no total: unlimited)
 * company.json                                   {companyName, homeUrl, helpUrl, supportUrl, supportPhone,
 *                                                 termsUrl, userGuideUrl}
 * service.json                                   {down}: true while the cloud service does not answer
 * device/&lt;android id&gt;/session.json           {user, password, protections, continuous, suspended,
 *                                                 reachability, extendedLogging, archivePwSha256,
 *                                                 unlocked: {archive id: pwSha256}}; signing out keeps
 *                                                 only the settings
 * &lt;user&gt;/archives/&lt;device id&gt;/archive.json     one archive per backed-up device: {id, name, model, os,
 *                                                 type, encrypted, pwSha256, lastBackup (ms)}
 *   backup/contacts.json   [{sourceId, sourceName, sourceMeta, groups: [{id, name, tag, meta}],
 *                            items: [{id, tag, name, meta, groups: [group id], photo}]}]
 *   backup/calendars.json  [{sourceId, sourceName, sourceMeta, items: [{id, name, meta,
 *                            events: [{id, tag, name, meta}]}]}]
 *   backup/media.json      [{sourceId, sourceMeta, items: [{id, tag, kind, name, mime, album, ctime, mtime,
 *                            size, hash (MD5), meta, file, thumbnail (a video's)}]}]
 *   backup/messages.json   [{sourceId, threads: [{id, meta, messages: [{id, tag, meta, sent, type, address,
 *                            subject, body, date, dateSent}]}]}]
 *   backup/files/&lt;sha-256&gt;                        media bytes, video thumbnails and contact photos (photo,
 *                                                 file, thumbnail above)
 * reports/&lt;time&gt;/report.json, its attachments     {email, fields: [{name, file, size}]}
 * </pre>
 * Each meta is the very string the app's own GetMetadata() returned; restore hands it back.
 */
public class Store {

    /** The root folder: system property standin.store, else target/standin-store in the working directory. */
    public static Store open() {
        return new Store(new File(System.getProperty("standin.store", "target/standin-store")));
    }

    final File root;

    Store(File root) {
        this.root = root;
    }

    /** Account names are e-mail addresses, which the service matches without regard to case. */
    static String key(String user) {
        return user == null ? "" : user.trim().toLowerCase(Locale.ROOT);
    }

    JSONObject account(String user) {
        return read(new File(root, "accounts.json")).optJSONObject(key(user));
    }

    void putAccount(String user, JSONObject account) {
        File file = new File(root, "accounts.json");
        JSONObject accounts = read(file);
        try {
            accounts.put(key(user), account);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        write(file, accounts);
    }

    /** An empty object when no one is signed in. */
    JSONObject session() {
        return read(standin.Host.phoneFile("session.json"));
    }

    void writeSession(JSONObject session) {
        write(standin.Host.phoneFile("session.json"), session);
    }

    File archives(String user) {
        return new File(new File(root, key(user)), "archives");
    }

    File archiveFolder(String user, String deviceId) {
        return new File(archives(user), deviceId);
    }

    /** The archive of one device, or null when that device has none in this account. */
    JSONObject archive(String user, String deviceId) {
        File file = new File(new File(archives(user), deviceId), "archive.json");
        return file.isFile() ? read(file) : null;
    }

    boolean hasArchives(String user) {
        File[] devices = archives(user).listFiles();
        if (devices != null) {
            for (File device : devices) {
                if (new File(device, "archive.json").isFile()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The archive folders of the account that hold an archive. */
    List<File> archiveFolders(String user) {
        List<File> folders = new ArrayList<>();
        File[] devices = archives(user).listFiles();
        if (devices != null) {
            for (File device : devices) {
                if (new File(device, "archive.json").isFile()) {
                    folders.add(device);
                }
            }
        }
        return folders;
    }

    void writeArchive(String user, String deviceId, JSONObject archive) {
        write(new File(archiveFolder(user, deviceId), "archive.json"), archive);
    }

    void deleteArchive(String user, String deviceId) {
        delete(archiveFolder(user, deviceId));
    }

    JSONObject company() {
        return read(new File(root, "company.json"));
    }

    File reports() {
        return new File(root, "reports");
    }

    /** The bytes of the files under a folder. */
    static long size(File file) {
        long size = file.length();
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            size = 0;
            for (File child : children) {
                size += size(child);
            }
        }
        return size;
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** An empty array when the file is missing. */
    static JSONArray readArray(File file) {
        if (!file.isFile()) {
            return new JSONArray();
        }
        try {
            return new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    static void write(File file, JSONArray value) {
        try {
            write(file, value.toString(2));
        } catch (JSONException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    static JSONObject read(File file) {
        if (!file.isFile()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    static void write(File file, JSONObject value) {
        try {
            write(file, value.toString(2));
        } catch (JSONException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    private static void write(File file, String text) {
        File temp = new File(file.getPath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            Files.write(temp.toPath(), text.getBytes(StandardCharsets.UTF_8));
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }
}
