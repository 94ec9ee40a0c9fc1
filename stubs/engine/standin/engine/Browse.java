// Stands in for the browsing part of the native engine library (RalrorelTrueImageEngine): the
// objects behind the handles of the cloud, archive, backup, device and per-kind browsers, which
// read the archives of the signed-in account from the Store.
package standin.engine;

import com.ralrorel.browse.items.PhotoItem;
import com.ralrorel.browse.items.SelectProviderItem;
import com.ralrorel.engine.DeviceReader;
import com.ralrorel.engine.DeviceType;
import com.ralrorel.engine.OSType;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidPhotoAssetBrowser;
import com.ralrorel.engine.task.NativeTaskHandlerBoolean;
import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.exceptions.NativeInvalidCredentialsException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The peers behind the browse handles (FakeEngine.put). A browser is a view of one archive folder:
 * its archive.json and the backup files in the layout Store describes.
 */
class Browse {

    /** A NativeObject of the given class for a new handle of the peer; some constructors are package-private. */
    static <T> T wrap(Class<T> type, Object peer) {
        return ReflectionHelpers.callConstructor(type, ClassParameter.from(long.class, FakeEngine.put(peer)));
    }

    @SuppressWarnings("unchecked")
    static <T> T peer(long handle) {
        return (T) FakeEngine.peer(handle);
    }

    /** Throws the NativeBrowseException that the natives declare (its constructor is package-private). */
    static RuntimeException failure(String message) {
        throw Browse.<RuntimeException>sneaky(ReflectionHelpers.callConstructor(NativeBrowseException.class,
                ClassParameter.from(String.class, message)));
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> T sneaky(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /** The archives of the account signed in when BrowseCloud was called. */
    static class Cloud {
        final FakeEngine core;
        final Store store = Store.open();
        final String user;

        Cloud(FakeEngine core, String user) {
            this.core = core;
            this.user = user;
        }

        /** A cursor over the archive folders, by device id. */
        long archiveCursor() {
            List<File> folders = user == null ? new ArrayList<>() : store.archiveFolders(user);
            Collections.sort(folders);
            return FakeEngine.put(new Cursor(this, folders));
        }
    }

    static class Cursor {
        final Cloud cloud;
        final List<File> folders;
        int index = -1;

        Cursor(Cloud cloud, List<File> folders) {
            this.cloud = cloud;
            this.folders = folders;
        }

        boolean next() {
            return ++index < folders.size();
        }

        long archive() {
            if (index < 0 || index >= folders.size()) {
                throw failure("The archive cursor is not on an archive");
            }
            return FakeEngine.put(new Archive(cloud, folders.get(index)));
        }
    }

    /** One device's archive; also the peer of its last (and only) backup. */
    static class Archive {
        final Cloud cloud;
        final File folder;

        Archive(Cloud cloud, File folder) {
            this.cloud = cloud;
            this.folder = folder;
        }

        JSONObject info() {
            return Store.read(new File(folder, "archive.json"));
        }

        /** The device id, which the backup took from engine.Device.GetID(). */
        String id() {
            return folder.getName();
        }

        /** The device's name at its last backup. */
        String deviceName() {
            return info().optString("name");
        }

        boolean isEncrypted() {
            return info().optBoolean("encrypted");
        }

        /** Encrypted and not unlocked with its password (usePassword) since the unlocks were last forgotten. */
        boolean isPasswordRequired() {
            return isEncrypted() && !cloud.core.isUnlocked(id(), info().optString("pwSha256"));
        }

        /** The last backup's peer (this archive), or 0 when the archive holds no backup. */
        long lastBackup() {
            return info().optLong("lastBackup") == 0 ? 0 : FakeEngine.put(this);
        }

        Date lastBackupTime() {
            return new Date(info().optLong("lastBackup"));
        }

        long filterDevice() {
            if (isPasswordRequired()) {
                throw failure("The archive " + id() + " is encrypted");
            }
            return FakeEngine.put(new Device(this));
        }

        /** Reports whether the password is the archive's, and unlocks the archive when it is (FakeEngine.unlock). */
        NativeTaskHandlerBoolean usePassword(String password, boolean save) {
            return new NativeTaskHandlerBoolean(FakeEngine.put(cloud.core.new Task(() -> {
                String pwSha256 = info().optString("pwSha256");
                if (password == null || !pwSha256.equals(FakeEngine.sha256(password))) {
                    return false;
                }
                cloud.core.unlock(id(), pwSha256, save);
                return true;
            })));
        }

        /** Deletes the archive when the password is the account's. */
        void delete(String password) {
            if (password == null || !password.equals(cloud.core.accountPassword())) {
                throw Browse.<RuntimeException>sneaky(new NativeInvalidCredentialsException("The password is not the account's"));
            }
            Store.delete(folder);
            if (folder.exists()) {
                throw failure("Cannot delete the archive " + id());
            }
        }

        /** The sources of one kind's backup file (Store). */
        JSONArray sources(String name) {
            return Store.readArray(new File(new File(folder, "backup"), name));
        }

        File file(String name) {
            return new File(new File(new File(folder, "backup"), "files"), name);
        }
    }

    /**
     * The device an archive was made from; a clone records the items to restore (the Add calls),
     * which CreateFilteredDevice hands over as a DeviceReader.
     */
    static class Device {
        final Archive archive;
        final Set<List<String>> keys = new LinkedHashSet<>();

        Device(Archive archive) {
            this.archive = archive;
        }

        DeviceType type() {
            return DeviceType.valueOf(archive.info().optString("type", DeviceType.Unknown.name()));
        }

        OSType osType() {
            return OSType.valueOf(archive.info().optString("os", OSType.Unknown.name()));
        }

        /** The kinds of which the backup holds at least one item, in ProviderItem's order. */
        ArrayList<SelectProviderItem> possibleResources() {
            Set<ProviderItem> present = new HashSet<>();
            if (hasItems(DeviceData.CONTACTS, "items")) {
                present.add(ProviderItem.CONTACTS);
            }
            if (hasItems(DeviceData.CALENDARS, "items")) {
                present.add(ProviderItem.CALENDARS);
            }
            if (hasItems(DeviceData.MESSAGES, "threads")) {
                present.add(ProviderItem.MESSAGES);
            }
            JSONArray media = archive.sources(DeviceData.MEDIA);
            for (int i = 0; i < media.length(); i++) {
                JSONArray items = media.optJSONObject(i).optJSONArray("items");
                for (int j = 0; items != null && j < items.length(); j++) {
                    present.add(ProviderItem.valueOf(items.optJSONObject(j).optString("kind")));
                }
            }
            OSType os = osType();
            ArrayList<SelectProviderItem> resources = new ArrayList<>();
            for (ProviderItem kind : ProviderItem.values()) {
                if (present.contains(kind)) {
                    resources.add(new SelectProviderItem(kind, os));
                }
            }
            return resources;
        }

        private boolean hasItems(String name, String key) {
            JSONArray sources = archive.sources(name);
            for (int i = 0; i < sources.length(); i++) {
                JSONArray items = sources.optJSONObject(i).optJSONArray(key);
                if (items != null && items.length() > 0) {
                    return true;
                }
            }
            return false;
        }

        /** A fresh handle on one kind's backup file. */
        long provider(String name) {
            return FakeEngine.put(new Kind(archive, name));
        }

        Device copy() {
            return new Device(archive);
        }

        /** Records one item to restore: the kind, then the ids from its source down. */
        void add(ProviderItem kind, String... ids) {
            List<String> key = new ArrayList<>();
            key.add(kind.name());
            key.addAll(Arrays.asList(ids));
            keys.add(key);
        }

        DeviceReader filtered() {
            return new DeviceReader(FakeEngine.put(new Restore.Selection(archive, null, new LinkedHashSet<>(keys))));
        }

        /** The whole kinds selected (a set of SelectProviderItem). */
        DeviceReader filter(Set<?> selected) {
            Set<ProviderItem> kinds = new HashSet<>();
            for (Object item : selected) {
                kinds.add(((SelectProviderItem) item).getProviderItem());
            }
            return new DeviceReader(FakeEngine.put(new Restore.Selection(archive, kinds, null)));
        }
    }

    /** A kind's browser: the sources of its backup file. */
    static class Kind {
        final Archive archive;
        final String name;

        Kind(Archive archive, String name) {
            this.archive = archive;
            this.name = name;
        }

        <T> ArrayList<T> sources(Class<T> type) {
            return new Node(archive, null, new JSONObject()).list(archive.sources(name), type);
        }
    }

    /** A source, item or message of a backup file, with the id of the source it belongs to. */
    static class Node {
        final Archive archive;
        final String sourceId;
        final JSONObject json;

        Node(Archive archive, String sourceId, JSONObject json) {
            this.archive = archive;
            this.sourceId = sourceId;
            this.json = json;
        }

        String string(String key) {
            return json.optString(key, null);
        }

        Date date(String key) {
            return new Date(json.optLong(key));
        }

        /** A time the media provider gave in seconds (MediaAsset's creation and modification times). */
        Date seconds(String key) {
            return new Date(json.optLong(key) * 1000);
        }

        /** The metadata the app's GetMetadata() gave at backup. */
        JSONObject meta() {
            try {
                return new JSONObject(json.getString("meta"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The children under the key, each wrapped in a new NativeObject of the type. */
        <T> ArrayList<T> children(String key, Class<T> type) {
            JSONArray children = json.optJSONArray(key);
            return list(children != null ? children : new JSONArray(), type);
        }

        private <T> ArrayList<T> list(JSONArray children, Class<T> type) {
            ArrayList<T> list = new ArrayList<>();
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.optJSONObject(i);
                list.add(wrap(type, new Node(archive, child.has("sourceId") ? child.optString("sourceId") : sourceId, child)));
            }
            return list;
        }

        /** The bytes of the backup file the key names, or null when it names none. */
        byte[] bytes(String key) {
            String name = string(key);
            try {
                return name == null ? null : Files.readAllBytes(archive.file(name).toPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Where the app downloads the backup file the key names. */
        String url(String key) {
            return FileServer.url(archive.cloud.store.root, archive.file(string(key)));
        }

        /** Where the app downloads a video's thumbnail, kept at backup; a photo is its own, which the viewer scales down. */
        String thumbnailUrl() {
            return url(string("thumbnail") != null ? "thumbnail" : "file");
        }

        /** The photos and videos of a media source, of the kinds asked for. */
        ArrayList<PhotoItem> photoItems(Set<?> kinds) {
            ArrayList<PhotoItem> photos = new ArrayList<>();
            JSONArray items = json.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                Node item = new Node(archive, sourceId, items.optJSONObject(i));
                ProviderItem kind = ProviderItem.valueOf(item.string("kind"));
                if (kinds.contains(kind)) {
                    photos.add(new PhotoItem(sourceId, item.string("id"), kind, wrap(AndroidPhotoAssetBrowser.class, item),
                            item.string("name"), item.thumbnailUrl(), item.seconds("ctime"), item.seconds("mtime"), item.meta()));
                }
            }
            return photos;
        }
    }
}
