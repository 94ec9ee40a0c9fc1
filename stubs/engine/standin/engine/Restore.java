// Stands in for the restore of the native engine library (RalrorelTrueImageEngine): it writes the
// items a DeviceReader names back to the device through the app's own providers (engine.Device and
// its contact, calendar, media and message providers), handing each its metadata from the backup.
package standin.engine;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralrorel.engine.Device;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.calendar.Calendar;
import com.ralrorel.engine.calendar.CalendarSource;
import com.ralrorel.engine.contacts.Contact;
import com.ralrorel.engine.contacts.ContactSource;
import com.ralrorel.engine.contacts.Group;
import com.ralrorel.engine.media.MediaSource;
import com.ralrorel.engine.message.MessageSource;
import com.ralrorel.engine.message.MessageThread;
import com.ralrorel.observers.NativeEngineObserver.EngineState;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * One restore: engine Restoring, session Connecting and Active, one step per contact, calendar
 * (with its events), photo or video and message thread, each taking FakeEngine.ITEM_MILLIS on
 * the main looper, then session Done (Error when a step failed) and engine Idle.
 */
class Restore {

    private static final String TAG = Restore.class.getSimpleName();

    /**
     * What a DeviceReader names: whole kinds (Filter), or the items the Add calls recorded
     * (CreateFilteredDevice), each as its kind and the ids from its source down.
     */
    static class Selection {
        final Browse.Archive archive;
        final Set<ProviderItem> kinds;
        final Set<List<String>> keys;

        Selection(Browse.Archive archive, Set<ProviderItem> kinds, Set<List<String>> keys) {
            this.archive = archive;
            this.kinds = kinds;
            this.keys = keys;
        }

        boolean has(ProviderItem kind, String... ids) {
            if (kinds != null) {
                return kinds.contains(kind);
            }
            List<String> key = new ArrayList<>();
            key.add(kind.name());
            key.addAll(Arrays.asList(ids));
            return keys.contains(key);
        }
    }

    interface Step {
        void run() throws Exception;
    }

    private final FakeEngine core;
    private final Selection selection;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Step> steps = new ArrayList<>();
    private final Runnable next = this::next;
    private int done;
    private int failed;

    Restore(FakeEngine core, Selection selection) {
        this.core = core;
        this.selection = selection;
    }

    /** On the main looper, while the engine is idle. */
    void start() {
        core.engine("Restoring", EngineState.NoDetails::new);
        core.session("Connecting");
        try {
            contacts();
            calendars();
            media();
            messages();
        } catch (Exception e) {
            Log.e(TAG, "Restore", e);
            core.restore = null;
            core.session("Error");
            core.engine("Idle", EngineState.NoDetails::new);
            return;
        }
        core.session("Active");
        core.progress(0, steps.size());
        main.postDelayed(next, FakeEngine.ITEM_MILLIS);
    }

    private void next() {
        if (done < steps.size()) {
            try {
                steps.get(done).run();
            } catch (Exception e) {
                Log.e(TAG, "Restore", e);
                failed++;
            }
            done++;
            core.progress(done, steps.size());
        }
        if (done < steps.size()) {
            main.postDelayed(next, FakeEngine.ITEM_MILLIS);
            return;
        }
        core.restore = null;
        core.session(failed > 0 ? "Error" : "Done");
        core.engine("Idle", EngineState.NoDetails::new);
    }

    /** Drops the steps not yet taken; what was written stays. */
    void cancel() {
        main.removeCallbacks(next);
        core.restore = null;
        core.session("Canceling");
        core.session("Canceled");
        core.engine("Idle", EngineState.NoDetails::new);
    }

    // region steps

    private void contacts() throws Exception {
        JSONArray sources = selection.archive.sources(DeviceData.CONTACTS);
        for (int i = 0; i < sources.length(); i++) {
            JSONObject source = sources.getJSONObject(i);
            JSONArray items = source.getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                Browse.Node contact = new Browse.Node(selection.archive, source.getString("sourceId"), items.getJSONObject(j));
                if (selection.has(ProviderItem.CONTACTS, contact.sourceId, contact.string("id"))) {
                    steps.add(() -> {
                        ContactSource target = Device.getInstance().CreateContactProvider().CreateSource(new JSONObject(source.getString("sourceMeta")));
                        JSONObject meta = contact.meta();
                        Vector<String> groups = groups(target, source, contact.json.optJSONArray("groups"));
                        Contact found = target.FindContact(meta);
                        if (found == null) {
                            target.CreateContact(meta, groups, contact.bytes("photo"));
                        } else {
                            target.RestoreGroupLink(found.GetID(), groups);
                        }
                    });
                }
            }
        }
    }

    /** The device's groups that this restore found or made again, by source and backed-up group id. */
    private final Map<String, String> restoredGroups = new HashMap<>();

    /** The device's ids of the groups a contact was in at backup: each found by its account and title, else made again. */
    private Vector<String> groups(ContactSource target, JSONObject source, JSONArray ids) throws Exception {
        Vector<String> groups = new Vector<>();
        JSONArray backedUp = source.getJSONArray("groups");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String key = source.getString("sourceId") + "/" + ids.getString(i);
            for (int j = 0; j < backedUp.length() && !restoredGroups.containsKey(key); j++) {
                if (backedUp.getJSONObject(j).getString("id").equals(ids.getString(i))) {
                    ContentValues values = target.ParseContactGroupMeta(new JSONObject(backedUp.getJSONObject(j).getString("meta")));
                    Group group = target.FindGroup(values);
                    if (group == null) {
                        group = target.RestoreGroup(values);
                    }
                    restoredGroups.put(key, group == null ? null : group.GetID());
                }
            }
            if (restoredGroups.get(key) != null) {
                groups.add(restoredGroups.get(key));
            }
        }
        return groups;
    }

    private void calendars() throws Exception {
        JSONArray sources = selection.archive.sources(DeviceData.CALENDARS);
        for (int i = 0; i < sources.length(); i++) {
            JSONObject source = sources.getJSONObject(i);
            JSONArray items = source.getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                Browse.Node calendar = new Browse.Node(selection.archive, source.getString("sourceId"), items.getJSONObject(j));
                if (selection.has(ProviderItem.CALENDARS, calendar.sourceId, calendar.string("id"))) {
                    steps.add(() -> {
                        CalendarSource target = Device.getInstance().CreateCalendarProvider().CreateSource(new JSONObject(source.getString("sourceMeta")));
                        Calendar created = target.CreateCalendar(calendar.meta());
                        JSONArray events = calendar.json.getJSONArray("events");
                        for (int k = 0; k < events.length(); k++) {
                            created.CreateEvent(new JSONObject(events.getJSONObject(k).getString("meta")));
                        }
                    });
                }
            }
        }
    }

    private void media() throws Exception {
        JSONArray sources = selection.archive.sources(DeviceData.MEDIA);
        for (int i = 0; i < sources.length(); i++) {
            JSONObject source = sources.getJSONObject(i);
            JSONArray items = source.getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                Browse.Node asset = new Browse.Node(selection.archive, source.getString("sourceId"), items.getJSONObject(j));
                ProviderItem kind = ProviderItem.valueOf(asset.string("kind"));
                if (selection.has(kind, asset.sourceId, asset.string("id"))) {
                    steps.add(() -> {
                        MediaSource target = Device.getInstance().CreateMediaProvider().CreateSource();
                        JSONObject meta = asset.meta();
                        String album = asset.string("album");
                        String name = asset.string("name");
                        String mime = asset.string("mime");
                        Date ctime = asset.seconds("ctime");
                        Date mtime = asset.seconds("mtime");
                        if (target.FindAsset(meta, asset.string("hash"), album, name, ctime, mtime, mime, kind) == null) {
                            Uri uri = target.GetAssetUri(meta, album, name, ctime, mtime, mime, kind);
                            File file = new File(uri.getPath());
                            file.getParentFile().mkdirs();
                            Files.copy(selection.archive.file(asset.string("file")).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                            target.CreateAsset(uri.toString(), ctime, mtime, mime, kind);
                        }
                    });
                }
            }
        }
    }

    /** One step per thread: the thread is found by its recipients or made, then gets the messages chosen. */
    private void messages() throws Exception {
        JSONArray sources = selection.archive.sources(DeviceData.MESSAGES);
        for (int i = 0; i < sources.length(); i++) {
            JSONObject source = sources.getJSONObject(i);
            String sourceId = source.getString("sourceId");
            JSONArray threads = source.getJSONArray("threads");
            for (int j = 0; j < threads.length(); j++) {
                Browse.Node thread = new Browse.Node(selection.archive, sourceId, threads.getJSONObject(j));
                String threadId = thread.string("id");
                boolean whole = selection.has(ProviderItem.MESSAGES, sourceId, threadId);
                List<Browse.Node> chosen = new ArrayList<>();
                JSONArray messages = thread.json.getJSONArray("messages");
                for (int k = 0; k < messages.length(); k++) {
                    Browse.Node message = new Browse.Node(selection.archive, sourceId, messages.getJSONObject(k));
                    if (whole || selection.has(ProviderItem.MESSAGES, sourceId, threadId, message.string("id"))) {
                        chosen.add(message);
                    }
                }
                if (!chosen.isEmpty()) {
                    steps.add(() -> {
                        MessageSource target = Device.getInstance().CreateMessageProvider().CreateSource();
                        JSONObject meta = thread.meta();
                        MessageThread restored = target.FindThread(meta);
                        if (restored == null) {
                            restored = target.CreateThread(meta);
                        }
                        for (Browse.Node message : chosen) {
                            restored.AddMessage(message.meta(), message.json.optBoolean("sent"));
                        }
                    });
                }
            }
        }
    }

    // endregion
}
