// Stands in for the cloud service behind the native engine library (RalrorelTrueImageEngine) and
// for the login the engine remembers: accounts, the signed-in session and each account's archives,
// kept as plain JSON files in a folder that lasts between runs.
package standin.engine;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

/**
 * Layout under the root folder:
 * <pre>
 * accounts.json                                  {user: {password, customerType, language, country}}
 * session.json                                   {user, password, protections}
 * &lt;user&gt;/archives/&lt;device id&gt;/archive.json     one archive per backed-up device
 * </pre>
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
        return read(new File(root, "session.json"));
    }

    void writeSession(JSONObject session) {
        write(new File(root, "session.json"), session);
    }

    void deleteSession() {
        new File(root, "session.json").delete();
    }

    File archives(String user) {
        return new File(new File(root, key(user)), "archives");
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
        File temp = new File(file.getPath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            Files.write(temp.toPath(), value.toString(2).getBytes(StandardCharsets.UTF_8));
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }
}
