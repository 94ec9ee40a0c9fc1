/*
 * Reads and writes the device's SMS and MMS through Android's Telephony content providers, turning
 * rows into ContentValues that keep each column's SQLite type. GetThreads joins the threads table
 * with the canonical-addresses table so that each thread carries its recipients' phone numbers.
 * FindThread and CreateThread use those numbers to find or make a matching thread, GetMessages
 * gathers a thread's SMS and MMS, and AddMessage inserts an SMS into a chosen thread. Every query
 * goes through DatabaseTools.Query, and each cursor is closed in a finally block, so an exception
 * while reading rows still releases it. No state is kept between calls; each lookup queries the
 * providers again.
 */
package com.ralrorel.engine.tools;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.engine.message.Mms;
import com.ralrorel.engine.message.Sms;
import com.ralrorel.engine.tools.DatabaseTools.Cursor;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class MessageTools {

    /**
     * Message threads of the SMS/MMS providers. A thread is its conversations row as ContentValues,
     * keyed by its Integer _ID, with the recipients' numbers added.
     */
    public static class Thread {

        /**
         * Keys of a thread's ContentValues. DATE and SNIPPET are the provider's own column names,
         * while RECIPIENT_NUMBERS is added by GetThreads.
         */
        public static class Columns {
            public static final String DATE = Telephony.Threads.DATE;
            public static final String SNIPPET = Telephony.Threads.SNIPPET;
            /**
             * The thread's addresses, space-separated, resolved from its recipient ids. FindThread
             * and CreateThread match threads by them, since ids differ between devices.
             */
            public static final String RECIPIENT_NUMBERS = "recipient_numbers";

            /**
             * Top-level keys of thread metadata written on Windows.
             */
            public static class WindowsColumns {
                public static final String SNIPPET = "Snippet";
            }
        }

        // The plain threads table; without "simple" the provider gives the newest message of each thread.
        private static final Uri THREADS_URI = Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
        /**
         * Table mapping each recipient id in a thread's recipient_ids to its address;
         * GetCanonicalAddresses reads it whole.
         */
        private static final Uri CANONICAL_ADDRESSES_URI = Uri.withAppendedPath(Telephony.MmsSms.CONTENT_URI, "canonical-addresses");
        /**
         * _ID keys the map built by GetThreads and RECIPIENT_IDS feeds GetNumbers; the other
         * columns are copied into the thread values as they are.
         */
        private static final String[] THREAD_PROJECTION = { Telephony.Threads._ID, Telephony.Threads.DATE,
                Telephony.Threads.MESSAGE_COUNT, Telephony.Threads.RECIPIENT_IDS, Telephony.Threads.SNIPPET, Telephony.Threads.READ };

        // Address types of an MMS (PduHeaders.FROM and PduHeaders.TO).
        private static final int ADDRESS_FROM = 137;
        private static final int ADDRESS_TO = 151;

        /**
         * Loads the canonical addresses once and reuses them for every thread row instead of
         * looking them up per thread. The map is raw: keys are Integer ids and values are
         * ContentValues.
         */
        public static Map GetThreads() {
            Map addresses = GetCanonicalAddresses();
            Map threads = new HashMap();

            Cursor cursor = DatabaseTools.Query(THREADS_URI, THREAD_PROJECTION, null, null, Telephony.Threads._ID);
            try {
                while (cursor.MoveToNext()) {
                    ContentValues thread = GetRow(cursor);
                    // Example: recipient_ids "3 7" with addresses 3→+111 and 7→+222 gives
                    // recipient_numbers holding the two numbers joined by a space, in HashSet
                    // order.
                    thread.put(Columns.RECIPIENT_NUMBERS, GetNumbers(thread.getAsString(Telephony.Threads.RECIPIENT_IDS), addresses));
                    // getAsInteger narrows the Long that GetRow stored, so the keys are Integer.
                    // Lookups must use Integer too, because a Long key never equals an Integer
                    // one.
                    threads.put(thread.getAsInteger(Telephony.Threads._ID), thread);
                }
            } finally {
                cursor.Close();
            }
            return threads;
        }

        /**
         * The first thread with the same set of recipient numbers, or null.
         */
        public static Map.Entry FindThread(ContentValues thread) {
            // Threads are compared as sets, so order and repeats don't matter: "+111 +222" matches
            // "+222 +111", and "+111 +111" matches "+111".
            Set numbers = GetNumberSet(thread.getAsString(Columns.RECIPIENT_NUMBERS));
            // Each call runs a full GetThreads query. HashMap order decides which thread is
            // returned when several share the same numbers.
            for (Map.Entry entry : (Set<Map.Entry>) GetThreads().entrySet()) {
                ContentValues candidate = (ContentValues) entry.getValue();
                if (numbers.equals(GetNumberSet(candidate.getAsString(Columns.RECIPIENT_NUMBERS)))) {
                    return entry;
                }
            }
            return null;
        }

        /**
         * The provider makes the thread for these recipients, or gives the one it already has.
         */
        public static Map.Entry CreateThread(ContentValues thread) {
            // The provider takes a set of addresses. The long id it returns is narrowed to int and
            // boxed, so it matches the Integer keys from GetThreads.
            Integer threadId = (int) Telephony.Threads.getOrCreateThreadId(AppContext.getApplication(),
                    GetNumberSet(thread.getAsString(Columns.RECIPIENT_NUMBERS)));
            // The value comes from a fresh GetThreads, so it carries RECIPIENT_NUMBERS; it is null
            // if that query does not list the id.
            return new AbstractMap.SimpleEntry(threadId, GetThreads().get(threadId));
        }

        /**
         * The thread's SMS and MMS, keyed "sms/<id>" and "mms/<id>".
         */
        public static SortedMap GetMessages(ContentValues thread) {
            // The thread's id as a string, used as the selection argument for both queries.
            String[] threadId = { thread.getAsString(Telephony.Threads._ID) };
            // Keys sort as strings, not by date: every "mms/..." key comes before every "sms/..."
            // key, and "sms/10" sorts before "sms/9". The DATE order of the queries is therefore
            // not kept in the map.
            SortedMap messages = new TreeMap();

            // A null projection returns every column of each SMS.
            Cursor sms = DatabaseTools.Query(Telephony.Sms.CONTENT_URI, null, Telephony.Sms.THREAD_ID + " = ?", threadId, Telephony.Sms.DATE);
            try {
                while (sms.MoveToNext()) {
                    ContentValues row = GetRow(sms);
                    String id = "sms/" + row.getAsString(Telephony.Sms._ID);
                    messages.put(id, new Sms(id, row));
                }
            } finally {
                sms.Close();
            }

            Cursor mms = DatabaseTools.Query(Telephony.Mms.CONTENT_URI, null, Telephony.Mms.THREAD_ID + " = ?", threadId, Telephony.Mms.DATE);
            try {
                while (mms.MoveToNext()) {
                    ContentValues row = GetRow(mms);
                    String mmsId = row.getAsString(Telephony.Mms._ID);
                    // The parts are read before the text is built, and the same list goes into the
                    // Mms object.
                    List parts = GetParts(mmsId);
                    StringBuilder text = new StringBuilder();
                    for (ContentValues part : (List<ContentValues>) parts) {
                        // Only text/plain parts that have a TEXT value count. GetRow leaves NULL
                        // columns out, so containsKey skips parts whose text is NULL. The pieces
                        // are joined with no separator, in part _ID order.
                        if (TextUtils.equals(part.getAsString(Telephony.Mms.Part.CONTENT_TYPE), "text/plain") && part.containsKey(Telephony.Mms.Part.TEXT)) {
                            text.append(part.getAsString(Telephony.Mms.Part.TEXT));
                        }
                    }
                    // These three keys are added to the provider row so the Mms object holds the
                    // body and the addresses; "to" and "from" are empty strings when the message
                    // has no address of that type.
                    row.put("text", text.toString());
                    row.put("to", GetMmsAddresses(mmsId, ADDRESS_TO));
                    row.put("from", GetMmsAddresses(mmsId, ADDRESS_FROM));
                    String id = "mms/" + mmsId;
                    messages.put(id, new Mms(id, row, parts));
                }
            } finally {
                mms.Close();
            }
            return messages;
        }

        /**
         * Inserts an SMS into the thread. isSent gives the type when the values have none. MMS
         * metadata keeps its rows nested under "main" and "details", so it arrives here empty and
         * adds nothing.
         */
        public static void AddMessage(ContentValues thread, ContentValues message, boolean isSent) {
            if (message.size() == 0) {
                return;
            }
            // Works on a copy, so the caller's values are left unchanged.
            ContentValues values = new ContentValues(message);
            // The old row id is dropped so the provider assigns a new one instead of clashing with
            // an existing row.
            values.remove(Telephony.Sms._ID);
            // Points the message at the target thread, replacing any thread id the values carried
            // from elsewhere.
            values.put(Telephony.Sms.THREAD_ID, thread.getAsLong(Telephony.Threads._ID));
            if (!values.containsKey(Telephony.Sms.TYPE)) {
                values.put(Telephony.Sms.TYPE, isSent ? Telephony.Sms.MESSAGE_TYPE_SENT : Telephony.Sms.MESSAGE_TYPE_INBOX);
            }
            AppContext.getApplication().getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
        }

        private static List GetParts(String mmsId) {
            List parts = new ArrayList();
            Cursor cursor = DatabaseTools.Query(Uri.parse("content://mms/" + mmsId + "/part"), null, null, null, Telephony.Mms.Part._ID);
            try {
                while (cursor.MoveToNext()) {
                    parts.add(GetRow(cursor));
                }
            } finally {
                cursor.Close();
            }
            return parts;
        }

        /**
         * The addresses of one type, space-separated like RECIPIENT_NUMBERS.
         */
        private static String GetMmsAddresses(String mmsId, int type) {
            List addresses = new ArrayList();
            // Selects only rows whose address type equals the given type, ordered by _ID so the
            // joined string comes out the same on every read.
            Cursor cursor = DatabaseTools.Query(Uri.parse("content://mms/" + mmsId + "/addr"),
                    new String[] { Telephony.Mms.Addr.ADDRESS }, Telephony.Mms.Addr.TYPE + " = ?", new String[] { String.valueOf(type) }, Telephony.Mms.Addr._ID);
            try {
                while (cursor.MoveToNext()) {
                    addresses.add(cursor.GetString(0));
                }
            } finally {
                cursor.Close();
            }
            // An MMS with no address of that type gives an empty string.
            return TextUtils.join(" ", addresses);
        }

        private static Map GetCanonicalAddresses() {
            Map addresses = new HashMap();
            Cursor cursor = DatabaseTools.Query(CANONICAL_ADDRESSES_URI,
                    new String[] { Telephony.CanonicalAddressesColumns._ID, Telephony.CanonicalAddressesColumns.ADDRESS }, null, null, null);
            try {
                while (cursor.MoveToNext()) {
                    // Both id and address are read as strings, so the keys match the string ids
                    // that GetNumberSet splits out.
                    addresses.put(cursor.GetString(0), cursor.GetString(1));
                }
            } finally {
                cursor.Close();
            }
            return addresses;
        }

        /**
         * Maps the space-separated recipient ids to their numbers; ids without an address are left out.
         */
        private static String GetNumbers(String recipientIds, Map addresses) {
            List numbers = new ArrayList();
            // Going through a set drops repeated ids and loses their original order.
            for (Object id : GetNumberSet(recipientIds)) {
                if (addresses.containsKey(id)) {
                    numbers.add(addresses.get(id));
                }
            }
            return TextUtils.join(" ", numbers);
        }

        private static Set GetNumberSet(String spaceSeparated) {
            Set result = new HashSet();
            // Null, empty and whitespace-only input give an empty set. Example: "  3   7 " trims
            // to "3   7" and splits on runs of whitespace into {"3", "7"}.
            if (!TextUtils.isEmpty(spaceSeparated) && !TextUtils.isEmpty(spaceSeparated.trim())) {
                result.addAll(Arrays.asList(spaceSeparated.trim().split("\\s+")));
            }
            return result;
        }

        /**
         * Copies every non-NULL column with its SQLite type, so numbers stay numbers in the metadata.
         */
        private static ContentValues GetRow(Cursor cursor) {
            ContentValues row = new ContentValues();
            for (int i = 0; i < cursor.GetColumnCount(); i++) {
                String column = cursor.GetColumnName(i);
                // Integers are kept as Long and reals as Double whatever their size; callers
                // narrow them with getAsInteger or getAsLong as needed.
                switch (cursor.GetType(i)) {
                    case android.database.Cursor.FIELD_TYPE_INTEGER:
                        row.put(column, cursor.GetLong(i));
                        break;
                    case android.database.Cursor.FIELD_TYPE_FLOAT:
                        row.put(column, cursor.GetDouble(i));
                        break;
                    case android.database.Cursor.FIELD_TYPE_STRING:
                        row.put(column, cursor.GetString(i));
                        break;
                    case android.database.Cursor.FIELD_TYPE_BLOB:
                        row.put(column, cursor.GetBlob(i));
                        break;
                }
            }
            return row;
        }
    }
}
