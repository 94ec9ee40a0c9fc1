/*
 * Stand-in for the phone's SMS/MMS providers (authorities sms, mms and mms-sms, one database as on
 * the device): SMS, MMS with their addresses and parts, threads, canonical addresses and the
 * thread-id lookup that makes a thread for a set of recipients. A thread's date, snippet, count
 * and read state follow the messages added to it. mms-sms/conversations always gives the threads
 * table (what the device gives for ?simple=true).
 */
package standin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Telephony;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceMessages extends DeviceProvider {
    static final String AUTHORITIES = "sms;mms;mms-sms";

    static final int SMS = 1, MMS = 2, MMS_PART = 3, MMS_ADDR = 4, CONVERSATIONS = 5, CANONICAL_ADDRESSES = 6, THREAD_ID = 7;

    public DeviceMessages() {
        matcher.addURI("sms", null, SMS);
        matcher.addURI("mms", null, MMS);
        matcher.addURI("mms", "#/part", MMS_PART);
        matcher.addURI("mms", "#/addr", MMS_ADDR);
        matcher.addURI("mms-sms", "conversations", CONVERSATIONS);
        matcher.addURI("mms-sms", "canonical-addresses", CANONICAL_ADDRESSES);
        matcher.addURI("mms-sms", "threadID", THREAD_ID);
    }

    @Override
    String[] schema() {
        return new String[] {
            "CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)",
            "CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER NOT NULL DEFAULT 0,"
                + " message_count INTEGER NOT NULL DEFAULT 0, recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER NOT NULL DEFAULT 0,"
                + " read INTEGER NOT NULL DEFAULT 1, archived INTEGER NOT NULL DEFAULT 0, type INTEGER NOT NULL DEFAULT 0,"
                + " error INTEGER NOT NULL DEFAULT 0, has_attachment INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER,"
                + " date INTEGER, date_sent INTEGER NOT NULL DEFAULT 0, protocol INTEGER, read INTEGER NOT NULL DEFAULT 0,"
                + " status INTEGER NOT NULL DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT,"
                + " service_center TEXT, locked INTEGER NOT NULL DEFAULT 0, sub_id INTEGER NOT NULL DEFAULT -1,"
                + " error_code INTEGER NOT NULL DEFAULT 0, creator TEXT, seen INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER, date_sent INTEGER NOT NULL DEFAULT 0,"
                + " msg_box INTEGER, read INTEGER NOT NULL DEFAULT 0, seen INTEGER NOT NULL DEFAULT 0, m_id TEXT, sub TEXT,"
                + " sub_cs INTEGER, ct_t TEXT, m_type INTEGER, m_size INTEGER, st INTEGER, tr_id TEXT,"
                + " locked INTEGER NOT NULL DEFAULT 0, sub_id INTEGER NOT NULL DEFAULT -1, text_only INTEGER NOT NULL DEFAULT 0, creator TEXT)",
            "CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, contact_id INTEGER, address TEXT,"
                + " type INTEGER, charset INTEGER, sub_id INTEGER NOT NULL DEFAULT -1)",
            "CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER NOT NULL DEFAULT 0, ct TEXT, name TEXT,"
                + " chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT,"
                + " sub_id INTEGER NOT NULL DEFAULT -1)",
            // A thread shows its newest message, whatever order messages arrive in. MMS dates are in seconds.
            "CREATE TRIGGER sms_insert AFTER INSERT ON sms BEGIN UPDATE threads SET"
                + " snippet = CASE WHEN NEW.date >= date THEN NEW.body ELSE snippet END, date = MAX(date, NEW.date),"
                + " message_count = message_count + 1, read = CASE WHEN NEW.read = 0 THEN 0 ELSE read END"
                + " WHERE _id = NEW.thread_id; END",
            "CREATE TRIGGER pdu_insert AFTER INSERT ON pdu BEGIN UPDATE threads SET"
                + " snippet = CASE WHEN NEW.date * 1000 >= date THEN NEW.sub ELSE snippet END, date = MAX(date, NEW.date * 1000),"
                + " message_count = message_count + 1, read = CASE WHEN NEW.read = 0 THEN 0 ELSE read END"
                + " WHERE _id = NEW.thread_id; END",
        };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only the bare sms and mms URIs match for messages here, so box URIs such as sms/inbox
        // and item URIs such as sms/5 throw IllegalArgumentException in this stub, for query as
        // for insert, though the device's providers answer them.
        switch (match(uri)) {
            case SMS: return select("sms", null, projection, selection, args, sortOrder);
            case MMS: return select("pdu", null, projection, selection, args, sortOrder);
            case MMS_PART:
                return db.query("part", projection, and("mid = ?", selection), args(uri.getPathSegments().get(0), args), null, null, sortOrder);
            case MMS_ADDR:
                return db.query("addr", projection, and("msg_id = ?", selection), args(uri.getPathSegments().get(0), args), null, null, sortOrder);
            case CONVERSATIONS: return select("threads", null, projection, selection, args, sortOrder);
            case CANONICAL_ADDRESSES: return select("canonical_addresses", null, projection, selection, args, sortOrder);
            case THREAD_ID: {
                MatrixCursor cursor = new MatrixCursor(new String[] {Telephony.Threads._ID});
                cursor.addRow(new Object[] {threadFor(uri.getQueryParameters("recipient"))});
                return cursor;
            }
            default: throw new IllegalArgumentException("Cannot query " + uri);
        }
    }

    /**
     * An SMS without a thread goes to its address's thread; without a type it is received, without
     * a date it is dated now.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (match(uri)) {
            case SMS: {
                ContentValues row = new ContentValues(values);
                if (!row.containsKey(Telephony.Sms.THREAD_ID)) {
                    row.put(Telephony.Sms.THREAD_ID, threadFor(Collections.singletonList(row.getAsString(Telephony.Sms.ADDRESS))));
                }
                if (!row.containsKey(Telephony.Sms.TYPE)) row.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
                if (!row.containsKey(Telephony.Sms.DATE)) row.put(Telephony.Sms.DATE, System.currentTimeMillis());
                return insertInto("sms", uri, row);
            }
            case MMS: return insertInto("pdu", uri, values);
            case MMS_PART: {
                ContentValues row = new ContentValues(values);
                row.put(Telephony.Mms.Part.MSG_ID, uri.getPathSegments().get(0));
                return insertInto("part", uri, row);
            }
            case MMS_ADDR: {
                ContentValues row = new ContentValues(values);
                row.put(Telephony.Mms.Addr.MSG_ID, uri.getPathSegments().get(0));
                return insertInto("addr", uri, row);
            }
            default: throw new IllegalArgumentException("Cannot insert into " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Update always throws in this stub, unlike the device's SMS and MMS providers, which
        // update the matching rows, for example to mark messages read.
        throw new IllegalArgumentException("Cannot update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Delete throws here as well, while the device's providers remove the messages matched.
        throw new IllegalArgumentException("Cannot delete " + uri);
    }

    /**
     * The thread of exactly these recipients, made (empty, dated 0) if there is none. Its
     * recipient_ids are the recipients' canonical address ids, ascending, space-separated.
     */
    synchronized long threadFor(List<String> recipients) {
        List<Long> ids = new ArrayList<>();
        for (String address : recipients) {
            String id = firstString("SELECT _id FROM canonical_addresses WHERE address = ?", address);
            if (id == null) {
                ContentValues row = new ContentValues();
                row.put(Telephony.CanonicalAddressesColumns.ADDRESS, address);
                ids.add(db.insertOrThrow("canonical_addresses", null, row));
            } else {
                ids.add(Long.parseLong(id));
            }
        }
        Collections.sort(ids);
        StringBuilder recipientIds = new StringBuilder();
        for (Long id : ids) recipientIds.append(recipientIds.length() == 0 ? "" : " ").append(id);
        String thread = firstString("SELECT _id FROM threads WHERE recipient_ids = ?", recipientIds.toString());
        if (thread != null) return Long.parseLong(thread);
        ContentValues row = new ContentValues();
        row.put(Telephony.Threads.RECIPIENT_IDS, recipientIds.toString());
        return db.insertOrThrow("threads", null, row);
    }

    static String and(String condition, String selection) {
        return selection == null || selection.isEmpty() ? condition : condition + " AND (" + selection + ")";
    }
}
