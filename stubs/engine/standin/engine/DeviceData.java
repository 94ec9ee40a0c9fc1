// Stands in for the part of the native engine library (RalrorelTrueImageEngine) that reads the
// device for a backup and for its analysis: it walks the app's own providers (engine.Device and its
// contact, calendar, media and message providers) and writes what they give into a backup folder.
package standin.engine;

import android.provider.Telephony;

import com.ralrorel.engine.Cursor;
import com.ralrorel.engine.Device;
import com.ralrorel.engine.MemoryFile;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.calendar.Calendar;
import com.ralrorel.engine.calendar.CalendarSource;
import com.ralrorel.engine.calendar.Event;
import com.ralrorel.engine.contacts.Contact;
import com.ralrorel.engine.contacts.ContactSource;
import com.ralrorel.engine.contacts.Group;
import com.ralrorel.engine.interfaces.FileNative;
import com.ralrorel.engine.media.MediaAsset;
import com.ralrorel.engine.media.MediaProvider;
import com.ralrorel.engine.media.MediaSource;
import com.ralrorel.engine.message.Message;
import com.ralrorel.engine.message.MessageSource;
import com.ralrorel.engine.message.MessageThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import static standin.engine.FakeEngine.json;

/**
 * The items of the protected kinds on this device, in the layout of an archive's backup folder
 * (Store). Reading lists every item with its id and modification tag; each item's metadata and
 * files are read when the backup reaches it ({@link Item#fill}).
 */
class DeviceData {

    /** The files of each kind in a backup folder; media bytes, video thumbnails and contact photos go under files/. */
    static final String CONTACTS = "contacts.json", CALENDARS = "calendars.json", MEDIA = "media.json", MESSAGES = "messages.json";

    /** One contact, calendar event, photo, video or message. */
    static class Item {
        final ProviderItem kind;
        /** Where it is: its source, its parents and its own id. */
        final String key;
        final String tag;
        final JSONObject record;
        private final Fill fill;

        Item(ProviderItem kind, String key, String tag, JSONObject record, Fill fill) {
            this.kind = kind;
            this.key = kind + "/" + key;
            this.tag = tag;
            this.record = record;
            this.fill = fill;
        }

        /** Reads the item's metadata and files into its record. */
        void fill() throws Exception {
            fill.into(record);
        }
    }

    interface Fill {
        void into(JSONObject record) throws Exception;
    }

    final List<Item> items = new ArrayList<>();
    /** The kinds read, and per kind the sources with their items, as the backup files hold them. */
    final Map<ProviderItem, JSONArray> kinds = new HashMap<>();
    final JSONArray contacts = new JSONArray(), calendars = new JSONArray(), media = new JSONArray(), messages = new JSONArray();

    /** Where the item files go: the backup folder being written, or null when only counting. */
    private final File folder;

    DeviceData(Set<ProviderItem> protections, File folder) throws Exception {
        this.folder = folder;
        Device device = Device.getInstance();
        if (protections.contains(ProviderItem.CONTACTS)) {
            readContacts(device);
        }
        if (protections.contains(ProviderItem.CALENDARS)) {
            readCalendars(device);
        }
        HashSet<ProviderItem> mediaKinds = new HashSet<>();
        for (ProviderItem kind : protections) {
            if (kind == ProviderItem.PHOTOS || kind == ProviderItem.VIDEOS) {
                mediaKinds.add(kind);
            }
        }
        MediaProvider mediaProvider = mediaKinds.isEmpty() ? null : device.CreateMediaProvider();
        if (mediaProvider != null) {
            readMedia(mediaProvider, mediaKinds);
        }
        if (protections.contains(ProviderItem.MESSAGES)) {
            readMessages(device);
        }
    }

    private void readContacts(Device device) throws Exception {
        kinds.put(ProviderItem.CONTACTS, contacts);
        Cursor sources = device.CreateContactProvider().GetSources();
        for (ContactSource source; (source = (ContactSource) sources.Next()) != null; ) {
            JSONArray groups = new JSONArray();
            Cursor groupCursor = source.GetGroups();
            for (Group group; (group = (Group) groupCursor.Next()) != null; ) {
                groups.put(json("id", group.GetID(), "name", group.GetDisplayName(), "tag", group.GetModificationTag(), "meta", group.GetMetadata()));
            }
            JSONArray list = new JSONArray();
            contacts.put(json("sourceId", source.GetID(), "sourceName", source.GetDisplayName(), "sourceMeta", source.GetMetadata(),
                    "groups", groups, "items", list));
            Cursor contactCursor = source.GetContacts();
            for (Contact contact; (contact = (Contact) contactCursor.Next()) != null; ) {
                Contact c = contact;
                add(list, ProviderItem.CONTACTS, source.GetID() + "/" + c.GetID(), c.GetID(), c.GetModificationTag(), record -> {
                    record.put("name", c.GetDisplayName());
                    record.put("meta", c.GetMetadata());
                    record.put("groups", new JSONArray(c.GetGroupIDs()));
                    MemoryFile photo = c.OpenDisplayPhoto();
                    if (photo != null) {
                        record.put("photo", save(photo.Read(0, photo.GetSize())));
                    }
                });
            }
        }
    }

    private void readCalendars(Device device) throws Exception {
        kinds.put(ProviderItem.CALENDARS, calendars);
        Cursor sources = device.CreateCalendarProvider().GetSources();
        for (CalendarSource source; (source = (CalendarSource) sources.Next()) != null; ) {
            JSONArray list = new JSONArray();
            calendars.put(json("sourceId", source.GetID(), "sourceName", source.GetDisplayName(), "sourceMeta", source.GetMetadata(), "items", list));
            Cursor calendarCursor = source.GetCalendars();
            for (Calendar calendar; (calendar = (Calendar) calendarCursor.Next()) != null; ) {
                JSONArray events = new JSONArray();
                list.put(json("id", calendar.GetID(), "name", calendar.GetDisplayName(), "meta", calendar.GetMetadata(), "events", events));
                Cursor eventCursor = calendar.GetEvents();
                for (Event event; (event = (Event) eventCursor.Next()) != null; ) {
                    Event e = event;
                    add(events, ProviderItem.CALENDARS, source.GetID() + "/" + calendar.GetID() + "/" + e.GetID(), e.GetID(), e.GetModificationTag(), record -> {
                        record.put("name", e.GetDisplayName());
                        record.put("meta", e.GetMetadata());
                    });
                }
            }
        }
    }

    private void readMedia(MediaProvider provider, HashSet<ProviderItem> mediaKinds) throws Exception {
        for (ProviderItem kind : mediaKinds) {
            kinds.put(kind, media);
        }
        Cursor sources = provider.GetSources();
        for (MediaSource source; (source = (MediaSource) sources.Next()) != null; ) {
            JSONArray list = new JSONArray();
            media.put(json("sourceId", source.GetID(), "sourceMeta", source.GetMetadata(), "items", list));
            Cursor assets = source.GetAssets(mediaKinds);
            for (MediaAsset asset; (asset = (MediaAsset) assets.Next()) != null; ) {
                MediaAsset a = asset;
                add(list, a.GetResourceKind(), source.GetID() + "/" + a.GetID(), a.GetID(), a.GetModificationTag(), record -> {
                    Object[] albums = a.GetAlbums();
                    record.put("kind", a.GetResourceKind().name());
                    record.put("name", a.GetDisplayName());
                    record.put("mime", a.GetMediaType());
                    record.putOpt("album", albums.length > 0 ? albums[0] : null);
                    record.put("ctime", a.GetCreationTime());
                    record.put("mtime", a.GetModificationTime());
                    record.put("size", a.getSize());
                    record.put("hash", a.GetFile().GetHash());
                    record.put("meta", a.GetMetadata());
                    record.put("file", save(a.GetFile().GetFile()));
                    // A video's picture, as the device's media provider gives it; a photo is its own.
                    FileNative thumbnail = a.GetResourceKind() == ProviderItem.VIDEOS ? a.GetThumbnail() : null;
                    if (thumbnail != null) {
                        record.put("thumbnail", save(thumbnail.Read(0, thumbnail.GetSize())));
                    }
                });
            }
        }
    }

    private void readMessages(Device device) throws Exception {
        kinds.put(ProviderItem.MESSAGES, messages);
        Cursor sources = device.CreateMessageProvider().GetSources();
        for (MessageSource source; (source = (MessageSource) sources.Next()) != null; ) {
            JSONArray threads = new JSONArray();
            messages.put(json("sourceId", source.GetID(), "threads", threads));
            Cursor threadCursor = source.GetThreads();
            for (MessageThread thread; (thread = (MessageThread) threadCursor.Next()) != null; ) {
                JSONArray list = new JSONArray();
                threads.put(json("id", thread.GetID(), "meta", thread.GetMetadata(), "messages", list));
                Cursor messageCursor = thread.GetMessages();
                for (Message message; (message = (Message) messageCursor.Next()) != null; ) {
                    Message m = message;
                    add(list, ProviderItem.MESSAGES, thread.GetID() + "/" + m.GetID(), m.GetID(), m.GetModificationTag(), record -> {
                        record.put("meta", m.GetMetadata());
                        record.put("sent", m.GetType() == Telephony.Sms.MESSAGE_TYPE_SENT);
                        record.put("type", m.GetType());
                        record.putOpt("address", m.GetAddress());
                        record.putOpt("subject", m.GetSubject());
                        record.putOpt("body", m.GetBody());
                        record.put("date", m.GetDateReceived());
                        record.put("dateSent", m.GetDateSent());
                    });
                }
            }
        }
    }

    private void add(JSONArray list, ProviderItem kind, String key, String id, String tag, Fill fill) {
        JSONObject record = json("id", id, "tag", Objects.toString(tag, ""));
        list.put(record);
        items.add(new Item(kind, key, Objects.toString(tag, ""), record, fill));
    }

    // region files

    /** Keeps the bytes under files/ by their SHA-256; returns the file's name. */
    private String save(byte[] data) throws IOException, NoSuchAlgorithmException {
        String name = sha256(data);
        File file = new File(new File(folder, "files"), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return name;
    }

    private String save(File source) throws IOException, NoSuchAlgorithmException {
        String name = sha256(Files.readAllBytes(source.toPath()));
        File file = new File(new File(folder, "files"), name);
        file.getParentFile().mkdirs();
        Files.copy(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return name;
    }

    static String sha256(byte[] data) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // endregion

    /** Writes the kinds read into the backup folder, one file per kind. */
    void write() {
        write(CONTACTS, ProviderItem.CONTACTS);
        write(CALENDARS, ProviderItem.CALENDARS);
        write(MEDIA, kinds.containsKey(ProviderItem.PHOTOS) ? ProviderItem.PHOTOS : ProviderItem.VIDEOS);
        write(MESSAGES, ProviderItem.MESSAGES);
    }

    private void write(String name, ProviderItem kind) {
        JSONArray sources = kinds.get(kind);
        if (sources != null) {
            Store.write(new File(folder, name), sources);
        }
    }

    /** The modification tag of each item a backup folder holds, by the key of {@link Item}. */
    static Map<String, String> tags(File backup) throws JSONException {
        Map<String, String> tags = new HashMap<>();
        JSONArray sources = Store.readArray(new File(backup, CONTACTS));
        for (int i = 0; i < sources.length(); i++) {
            JSONObject source = sources.getJSONObject(i);
            put(tags, ProviderItem.CONTACTS + "/" + source.getString("sourceId"), source.getJSONArray("items"));
        }
        sources = Store.readArray(new File(backup, CALENDARS));
        for (int i = 0; i < sources.length(); i++) {
            JSONObject source = sources.getJSONObject(i);
            JSONArray calendars = source.getJSONArray("items");
            for (int j = 0; j < calendars.length(); j++) {
                JSONObject calendar = calendars.getJSONObject(j);
                put(tags, ProviderItem.CALENDARS + "/" + source.getString("sourceId") + "/" + calendar.getString("id"), calendar.getJSONArray("events"));
            }
        }
        sources = Store.readArray(new File(backup, MEDIA));
        for (int i = 0; i < sources.length(); i++) {
            JSONObject source = sources.getJSONObject(i);
            JSONArray assets = source.getJSONArray("items");
            for (int j = 0; j < assets.length(); j++) {
                JSONObject asset = assets.getJSONObject(j);
                tags.put(asset.getString("kind") + "/" + source.getString("sourceId") + "/" + asset.getString("id"), asset.getString("tag"));
            }
        }
        sources = Store.readArray(new File(backup, MESSAGES));
        for (int i = 0; i < sources.length(); i++) {
            JSONArray threads = sources.getJSONObject(i).getJSONArray("threads");
            for (int j = 0; j < threads.length(); j++) {
                JSONObject thread = threads.getJSONObject(j);
                put(tags, ProviderItem.MESSAGES + "/" + thread.getString("id"), thread.getJSONArray("messages"));
            }
        }
        return tags;
    }

    private static void put(Map<String, String> tags, String parent, JSONArray items) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            tags.put(parent + "/" + item.getString("id"), item.getString("tag"));
        }
    }
}
