/*
 * Stand-in for the phone's own data: content providers for contacts, calendars, messages and media,
 * filled from a JSON data file (system property standin.device, default stubs/device.json), which
 * the app reads and writes through the ContentResolver like a real device's. The device also has
 * its external storage (where the media files are written), its ANDROID_ID, its name, its accounts, the
 * telephony feature, a media scanner that adds the files the app announces to the media provider, and
 * the SMS that come in (the start's sms command). It grants no permissions: the host answers the app's
 * requests. The app is installed as a debug build when system property standin.debug is true.
 *
 * Data file (every part optional; times are ISO-8601 like "2025-06-01T10:15:00Z", a plain date
 * "2025-06-01" for all-day events, or milliseconds since 1970):
 *   android_id  hex string
 *   name        the phone's name (its Bluetooth name, which names its backups), default "DefaultBluetoothDeviceName"
 *   accounts    [{name, type}]                 accounts on the device
 *   contacts    [{given, family, middle, prefix, suffix, display, account: {name, type}, starred,
 *                 phones: [{number, type}], emails: [{address, type}], organization: {company, title},
 *                 nickname, note, groups: [title], photo: {file | color, width, height}}]
 *               phone types home, mobile, work, other; e-mail types home, work, other, mobile (or numbers)
 *   calendars   [{name, account: {name, type} (none: a local calendar of the phone), color "#rrggbb", time_zone,
 *                 events: [{title, description, location, start, end | duration, all_day, rrule,
 *                           reminders: [minutes], attendees: [{name, email}]}]}]
 *   messages    [{address, body, date, box: inbox | sent, read, mms, subject}]   threads by address
 *   media       [{path (under the external storage), file | color, width, height, date, duration}]
 *               kind by extension: png/jpg/jpeg/gif/webp photos, mp4/3gp/webm/mkv videos; a
 *               photo without a file is a generated PNG, a video without one a minimal MP4 container
 * A file named in the data file is relative to the data file's folder.
 */
package standin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static org.robolectric.Shadows.shadowOf;

public class Device {
    static DeviceContacts contacts;
    static DeviceCalendar calendars;
    static DeviceMessages messages;
    static DeviceMedia media;
    static File storage;

    /** Makes the device ready (its providers filled from the data file) and returns its host. */
    public static Host host() {
        try {
            setUp(new File(System.getProperty("standin.device", "stubs/device.json")));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot load the device data file: " + e.getMessage(), e);
        }
        return new Host();
    }

    static void setUp(File dataFile) throws IOException, JSONException {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's clock shows the time of day (the host's starts in 1970).
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        File folder = dataFile.getAbsoluteFile().getParentFile();

        contacts = provide(DeviceContacts.class, DeviceContacts.AUTHORITY);
        calendars = provide(DeviceCalendar.class, DeviceCalendar.AUTHORITY);
        messages = provide(DeviceMessages.class, DeviceMessages.AUTHORITIES);
        media = provide(DeviceMedia.class, DeviceMedia.AUTHORITY);
        Camera.install();

        // The primary external storage: mounted, and the volume the app's external files folder is on.
        // Robolectric puts that folder at <public folder>/Android/data/<package>, a level short of the
        // device's <volume>/Android/data/<package>/files, so the public folder sits one level down.
        // Its path stays from run to run, as a phone's does (the media's ids hold it): the store's
        // device folder keeps it, made afresh.
        storage = new File(System.getProperty("standin.store", "target/standin-store"), "device/sdcard").getAbsoluteFile();
        clear(storage);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath().resolve("public"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);

        if (data.has("android_id")) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, data.getString("android_id"));
        }
        if (data.has("name")) android.bluetooth.BluetoothAdapter.getDefaultAdapter().setName(data.getString("name"));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // The app as installed: a debug build when the start says so.
        if (Boolean.getBoolean("standin.debug")) app.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        JSONArray accounts = list(data, "accounts");
        for (int i = 0; i < accounts.length(); i++) {
            shadowOf(AccountManager.get(app)).addAccount(account(accounts.getJSONObject(i)));
        }

        IntentFilter scanFile = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFile.addDataScheme(ContentResolver.SCHEME_FILE);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                File file = new File(intent.getData().getPath());
                if (file.isFile()) scan(file, file.lastModified(), null, null, null);
            }
        }, scanFile, Context.RECEIVER_EXPORTED);
        deliverToManifestReceivers(app);

        ContentResolver resolver = app.getContentResolver();
        JSONArray people = list(data, "contacts");
        for (int i = 0; i < people.length(); i++) addContact(resolver, people.getJSONObject(i), folder);
        JSONArray cals = list(data, "calendars");
        for (int i = 0; i < cals.length(); i++) addCalendar(resolver, cals.getJSONObject(i));
        JSONArray texts = list(data, "messages");
        for (int i = 0; i < texts.length(); i++) addMessage(app, resolver, texts.getJSONObject(i));
        JSONArray files = list(data, "media");
        for (int i = 0; i < files.length(); i++) addMedia(files.getJSONObject(i), folder);
    }

    /**
     * Robolectric registers the app's manifest receivers with the actions of their filters only, so
     * one whose filter names data (a scheme, a MIME type) never hears a broadcast carrying it. The
     * device delivers to those filters in full.
     */
    static void deliverToManifestReceivers(Application app) {
        try {
            android.content.pm.ActivityInfo[] receivers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
            for (android.content.pm.ActivityInfo info : receivers == null ? new android.content.pm.ActivityInfo[0] : receivers) {
                for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForReceiver(new android.content.ComponentName(app, info.name))) {
                    if (filter.countDataSchemes() > 0 || filter.countDataTypes() > 0) {
                        app.registerReceiver((BroadcastReceiver) Class.forName(info.name).getDeclaredConstructor().newInstance(),
                                filter, info.permission, null, Context.RECEIVER_EXPORTED);
                    }
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void clear(File folder) {
        if (!folder.exists()) return;
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(folder.toPath())) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    static <T extends DeviceProvider> T provide(Class<T> type, String authorities) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authorities;
        info.exported = true;
        return Robolectric.buildContentProvider(type).create(info).get();
    }

    // ---- contacts

    static void addContact(ContentResolver resolver, JSONObject c, File folder) throws IOException, JSONException {
        ContentValues raw = new ContentValues();
        Account account = c.has("account") ? account(c.getJSONObject("account")) : null;
        if (account != null) {
            raw.put(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
            raw.put(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
        }
        raw.put(ContactsContract.RawContacts.STARRED, c.optBoolean("starred") ? 1 : 0);
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw));

        ContentValues name = row(id, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        putText(name, CommonDataKinds.StructuredName.DISPLAY_NAME, c, "display");
        putText(name, CommonDataKinds.StructuredName.GIVEN_NAME, c, "given");
        putText(name, CommonDataKinds.StructuredName.FAMILY_NAME, c, "family");
        putText(name, CommonDataKinds.StructuredName.MIDDLE_NAME, c, "middle");
        putText(name, CommonDataKinds.StructuredName.PREFIX, c, "prefix");
        putText(name, CommonDataKinds.StructuredName.SUFFIX, c, "suffix");
        resolver.insert(ContactsContract.Data.CONTENT_URI, name);

        JSONArray phones = list(c, "phones");
        for (int i = 0; i < phones.length(); i++) {
            JSONObject p = phones.getJSONObject(i);
            ContentValues phone = row(id, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            phone.put(CommonDataKinds.Phone.NUMBER, p.getString("number"));
            phone.put(CommonDataKinds.Phone.TYPE, type(p.opt("type"), PHONE_TYPES, CommonDataKinds.Phone.TYPE_MOBILE));
            resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
        }
        JSONArray emails = list(c, "emails");
        for (int i = 0; i < emails.length(); i++) {
            JSONObject e = emails.getJSONObject(i);
            ContentValues email = row(id, CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            email.put(CommonDataKinds.Email.ADDRESS, e.getString("address"));
            email.put(CommonDataKinds.Email.TYPE, type(e.opt("type"), EMAIL_TYPES, CommonDataKinds.Email.TYPE_HOME));
            resolver.insert(ContactsContract.Data.CONTENT_URI, email);
        }
        if (c.has("organization")) {
            JSONObject o = c.getJSONObject("organization");
            ContentValues org = row(id, CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            putText(org, CommonDataKinds.Organization.COMPANY, o, "company");
            putText(org, CommonDataKinds.Organization.TITLE, o, "title");
            org.put(CommonDataKinds.Organization.TYPE, CommonDataKinds.Organization.TYPE_WORK);
            resolver.insert(ContactsContract.Data.CONTENT_URI, org);
        }
        if (c.has("nickname")) {
            ContentValues nick = row(id, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
            nick.put(CommonDataKinds.Nickname.NAME, c.getString("nickname"));
            resolver.insert(ContactsContract.Data.CONTENT_URI, nick);
        }
        if (c.has("note")) {
            ContentValues note = row(id, CommonDataKinds.Note.CONTENT_ITEM_TYPE);
            note.put(CommonDataKinds.Note.NOTE, c.getString("note"));
            resolver.insert(ContactsContract.Data.CONTENT_URI, note);
        }
        JSONArray groups = list(c, "groups");
        for (int i = 0; i < groups.length(); i++) {
            ContentValues member = row(id, CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
            member.put(CommonDataKinds.GroupMembership.GROUP_ROW_ID, group(resolver, groups.getString(i), account));
            resolver.insert(ContactsContract.Data.CONTENT_URI, member);
        }
        if (c.has("photo")) {
            byte[] photo = picture(c.getJSONObject("photo"), folder, 96, 96);
            Files.write(contacts.displayPhoto(String.valueOf(id)).toPath(), photo);
            // The photo row's thumbnail; the device would scale the photo down, this one is small already.
            contacts.db.execSQL("UPDATE data SET data15 = ? WHERE raw_contact_id = ? AND mimetype = ?",
                    new Object[] {photo, id, CommonDataKinds.Photo.CONTENT_ITEM_TYPE});
        }
        // The version its edits gave it on the phone: the same entry gives the same version from run
        // to run, an edited entry another one.
        contacts.db.execSQL("UPDATE raw_contacts SET version = ? WHERE _id = ?", new Object[] {c.toString().hashCode() & 0x7fffffff, id});
    }

    /** The _ID of the group with this title in this account (null: no account), made if missing. */
    static long group(ContentResolver resolver, String title, Account account) {
        String accountCondition = account == null ? " AND account_name IS NULL" : " AND account_name = ? AND account_type = ?";
        String[] args = account == null ? new String[] {title} : new String[] {title, account.name, account.type};
        try (android.database.Cursor c = resolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {ContactsContract.Groups._ID},
                ContactsContract.Groups.TITLE + " = ?" + accountCondition, args, null)) {
            if (c.moveToFirst()) return c.getLong(0);
        }
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, title);
        values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
        if (account != null) {
            values.put(ContactsContract.Groups.ACCOUNT_NAME, account.name);
            values.put(ContactsContract.Groups.ACCOUNT_TYPE, account.type);
        }
        return ContentUris.parseId(resolver.insert(ContactsContract.Groups.CONTENT_URI, values));
    }

    static ContentValues row(long rawContactId, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, mimeType);
        return values;
    }

    static final Map<String, Integer> PHONE_TYPES = Map.of("home", CommonDataKinds.Phone.TYPE_HOME,
            "mobile", CommonDataKinds.Phone.TYPE_MOBILE, "work", CommonDataKinds.Phone.TYPE_WORK, "other", CommonDataKinds.Phone.TYPE_OTHER);
    static final Map<String, Integer> EMAIL_TYPES = Map.of("home", CommonDataKinds.Email.TYPE_HOME,
            "work", CommonDataKinds.Email.TYPE_WORK, "other", CommonDataKinds.Email.TYPE_OTHER, "mobile", CommonDataKinds.Email.TYPE_MOBILE);

    static int type(Object value, Map<String, Integer> names, int fallback) {
        if (value instanceof Number) return ((Number) value).intValue();
        if (value == null) return fallback;
        Integer type = names.get(value.toString().toLowerCase(Locale.ROOT));
        if (type == null) throw new IllegalArgumentException("Unknown type " + value + "; known: " + names.keySet());
        return type;
    }

    // ---- calendars

    static void addCalendar(ContentResolver resolver, JSONObject c) throws JSONException {
        Account account = c.has("account") ? account(c.getJSONObject("account")) : new Account("Phone", CalendarContract.ACCOUNT_TYPE_LOCAL);
        ContentValues cal = new ContentValues();
        cal.put(CalendarContract.Calendars.ACCOUNT_NAME, account.name);
        cal.put(CalendarContract.Calendars.ACCOUNT_TYPE, account.type);
        cal.put(CalendarContract.Calendars.NAME, c.getString("name"));
        cal.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, c.getString("name"));
        cal.put(CalendarContract.Calendars.OWNER_ACCOUNT, account.name);
        cal.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        if (c.has("color")) cal.put(CalendarContract.Calendars.CALENDAR_COLOR, color(c.getString("color")));
        String zone = c.optString("time_zone", "UTC");
        cal.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, zone);
        Uri calUri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type).build();
        long calendarId = ContentUris.parseId(resolver.insert(calUri, cal));

        JSONArray events = list(c, "events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            boolean allDay = e.optBoolean("all_day");
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, e.getString("title"));
            putText(event, CalendarContract.Events.DESCRIPTION, e, "description");
            putText(event, CalendarContract.Events.EVENT_LOCATION, e, "location");
            long start = time(e.get("start"));
            event.put(CalendarContract.Events.DTSTART, start);
            if (e.has("duration")) {
                event.put(CalendarContract.Events.DURATION, e.getString("duration"));
            } else {
                event.put(CalendarContract.Events.DTEND, e.has("end") ? time(e.get("end")) : start + (allDay ? 86400000L : 3600000L));
            }
            event.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, allDay ? "UTC" : zone);
            putText(event, CalendarContract.Events.RRULE, e, "rrule");
            event.put(CalendarContract.Events.ORGANIZER, account.name);
            event.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
            long eventId = ContentUris.parseId(resolver.insert(CalendarContract.Events.CONTENT_URI, event));

            JSONArray reminders = list(e, "reminders");
            for (int r = 0; r < reminders.length(); r++) {
                ContentValues reminder = new ContentValues();
                reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
                reminder.put(CalendarContract.Reminders.MINUTES, reminders.getInt(r));
                reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
            }
            JSONArray attendees = list(e, "attendees");
            for (int a = 0; a < attendees.length(); a++) {
                JSONObject p = attendees.getJSONObject(a);
                ContentValues attendee = new ContentValues();
                attendee.put(CalendarContract.Attendees.EVENT_ID, eventId);
                putText(attendee, CalendarContract.Attendees.ATTENDEE_NAME, p, "name");
                putText(attendee, CalendarContract.Attendees.ATTENDEE_EMAIL, p, "email");
                attendee.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, CalendarContract.Attendees.RELATIONSHIP_ATTENDEE);
                attendee.put(CalendarContract.Attendees.ATTENDEE_TYPE, CalendarContract.Attendees.TYPE_REQUIRED);
                attendee.put(CalendarContract.Attendees.ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_INVITED);
                resolver.insert(CalendarContract.Attendees.CONTENT_URI, attendee);
            }
        }
    }

    // ---- messages

    static void addMessage(Context context, ContentResolver resolver, JSONObject m) throws JSONException {
        String address = m.getString("address");
        boolean sent = "sent".equals(m.optString("box", "inbox"));
        long date = time(m.get("date"));
        boolean read = m.optBoolean("read", true);
        if (!m.optBoolean("mms")) {
            ContentValues sms = new ContentValues();
            sms.put(Telephony.Sms.ADDRESS, address);
            sms.put(Telephony.Sms.BODY, m.getString("body"));
            sms.put(Telephony.Sms.DATE, date);
            sms.put(Telephony.Sms.DATE_SENT, date);
            sms.put(Telephony.Sms.TYPE, sent ? Telephony.Sms.MESSAGE_TYPE_SENT : Telephony.Sms.MESSAGE_TYPE_INBOX);
            sms.put(Telephony.Sms.READ, read ? 1 : 0);
            sms.put(Telephony.Sms.SEEN, 1);
            if (sent) sms.put(Telephony.Sms.STATUS, Telephony.Sms.STATUS_COMPLETE);
            resolver.insert(Telephony.Sms.CONTENT_URI, sms);
            return;
        }
        // An MMS as the device keeps one: the message (dated in seconds), its addresses and a text part.
        ContentValues pdu = new ContentValues();
        pdu.put(Telephony.Mms.THREAD_ID, Telephony.Threads.getOrCreateThreadId(context, address));
        pdu.put(Telephony.Mms.DATE, date / 1000);
        pdu.put(Telephony.Mms.DATE_SENT, date / 1000);
        pdu.put(Telephony.Mms.MESSAGE_BOX, sent ? Telephony.Mms.MESSAGE_BOX_SENT : Telephony.Mms.MESSAGE_BOX_INBOX);
        pdu.put(Telephony.Mms.READ, read ? 1 : 0);
        pdu.put(Telephony.Mms.SEEN, 1);
        putText(pdu, Telephony.Mms.SUBJECT, m, "subject");
        pdu.put(Telephony.Mms.CONTENT_TYPE, "application/vnd.wap.multipart.related");
        pdu.put(Telephony.Mms.MESSAGE_TYPE, sent ? 128 : 132); // PduHeaders.MESSAGE_TYPE_SEND_REQ / RETRIEVE_CONF
        pdu.put(Telephony.Mms.TEXT_ONLY, 1);
        String id = resolver.insert(Telephony.Mms.CONTENT_URI, pdu).getLastPathSegment();
        Uri addr = Uri.parse("content://mms/" + id + "/addr");
        resolver.insert(addr, address(address, sent ? 151 : 137)); // PduHeaders.TO / FROM
        if (sent) resolver.insert(addr, address("insert-address-token", 137));
        ContentValues part = new ContentValues();
        part.put(Telephony.Mms.Part.CONTENT_TYPE, "text/plain");
        part.put(Telephony.Mms.Part.CHARSET, 106); // UTF-8
        part.put(Telephony.Mms.Part.TEXT, m.optString("body"));
        resolver.insert(Uri.parse("content://mms/" + id + "/part"), part);
    }

    /** An SMS comes in: the phone's messages keep it, and the system announces it with its PDUs. */
    static void receiveSms(String address, String body) {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        try {
            addMessage(app, app.getContentResolver(), new JSONObject().put("address", address).put("body", body).put("date", now).put("read", false));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // A PDU holds 70 UCS-2 characters; a longer text comes in several.
        Object[] pdus = new Object[(body.length() + 69) / 70];
        for (int i = 0; i < pdus.length; i++) pdus[i] = pdu(address, body.substring(i * 70, Math.min(body.length(), i * 70 + 70)), now);
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", pdus).putExtra("format", "3gpp"),
                android.Manifest.permission.RECEIVE_SMS);
    }

    /** A GSM SMS-DELIVER PDU (3GPP TS 23.040): no service centre, the sender, UCS-2 text, the time in UTC. */
    static byte[] pdu(String address, String text, long date) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = address.replaceAll("[^0-9]", "");
        pdu.write(0);
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(digits.length());
        pdu.write(address.startsWith("+") ? 0x91 : 0x81);
        semiOctets(pdu, digits);
        pdu.write(0); // protocol
        pdu.write(0x08); // UCS-2
        java.time.ZonedDateTime t = java.time.Instant.ofEpochMilli(date).atZone(ZoneOffset.UTC);
        semiOctets(pdu, String.format(Locale.ROOT, "%02d%02d%02d%02d%02d%02d00", t.getYear() % 100, t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond()));
        byte[] ucs2 = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(ucs2.length);
        pdu.write(ucs2, 0, ucs2.length);
        return pdu.toByteArray();
    }

    /** Decimal digits two to a byte, the first in the low half; an odd one out padded with F. */
    static void semiOctets(ByteArrayOutputStream out, String digits) {
        for (int i = 0; i < digits.length(); i += 2) {
            out.write((i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xf) << 4 | digits.charAt(i) - '0');
        }
    }

    static ContentValues address(String address, int type) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.Addr.ADDRESS, address);
        values.put(Telephony.Mms.Addr.TYPE, type);
        values.put(Telephony.Mms.Addr.CHARSET, 106);
        return values;
    }

    // ---- media

    static void addMedia(JSONObject m, File folder) throws IOException, JSONException {
        File file = new File(storage, m.getString("path"));
        file.getParentFile().mkdirs();
        byte[] bytes;
        if (m.has("file")) {
            bytes = Files.readAllBytes(new File(folder, m.getString("file")).toPath());
        } else if (mimeType(file).startsWith("image/")) {
            bytes = png(m.optInt("width", 64), m.optInt("height", 48), color(m.optString("color", "#607d8b")));
        } else {
            bytes = mp4();
        }
        Files.write(file.toPath(), bytes);
        long date = m.has("date") ? time(m.get("date")) : System.currentTimeMillis();
        file.setLastModified(date);
        Integer width = m.has("width") ? m.getInt("width") : null;
        Integer height = m.has("height") ? m.getInt("height") : null;
        scan(file, date, width, height, m.has("duration") ? m.getLong("duration") : null);
    }

    /**
     * What the media scanner does with a file: a row in the images or video table (once per path),
     * and for a video a thumbnail picture, since nothing here can draw a frame of it.
     */
    static void scan(File file, long date, Integer width, Integer height, Long duration) {
        String mime = mimeType(file);
        boolean image = mime.startsWith("image/");
        if (!image && !mime.startsWith("video/")) return;
        String table = image ? "images" : "video";
        if (media.firstString("SELECT _id FROM " + table + " WHERE _data = ?", file.getAbsolutePath()) != null) return;
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.MediaColumns.DATE_ADDED, date / 1000);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, date / 1000);
        row.put(MediaStore.MediaColumns.DATE_TAKEN, date);
        row.put(MediaStore.MediaColumns.WIDTH, width);
        row.put(MediaStore.MediaColumns.HEIGHT, height);
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (image) {
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            return;
        }
        row.put(MediaStore.Video.VideoColumns.DURATION, duration);
        long id = ContentUris.parseId(resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row));
        File thumbnail = new File(storage, "DCIM/.thumbnails/video-" + id + ".png");
        thumbnail.getParentFile().mkdirs();
        try {
            Files.write(thumbnail.toPath(), png(96, 72, 0x37474f));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ContentValues thumb = new ContentValues();
        thumb.put(MediaStore.Video.Thumbnails.DATA, thumbnail.getAbsolutePath());
        thumb.put(MediaStore.Video.Thumbnails.VIDEO_ID, id);
        thumb.put(MediaStore.Video.Thumbnails.KIND, MediaStore.Video.Thumbnails.MINI_KIND);
        thumb.put(MediaStore.Video.Thumbnails.WIDTH, 96);
        thumb.put(MediaStore.Video.Thumbnails.HEIGHT, 72);
        resolver.insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumb);
    }

    static final Map<String, String> MIME_TYPES = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg",
            "gif", "image/gif", "webp", "image/webp", "mp4", "video/mp4", "3gp", "video/3gpp", "webm", "video/webm",
            "mkv", "video/x-matroska");

    static String mimeType(File file) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return MIME_TYPES.getOrDefault(ext, "application/octet-stream");
    }

    /** A picture: the named file's bytes, or a generated PNG of the given colour and size. */
    static byte[] picture(JSONObject p, File folder, int width, int height) throws IOException, JSONException {
        if (p.has("file")) return Files.readAllBytes(new File(folder, p.getString("file")).toPath());
        return png(p.optInt("width", width), p.optInt("height", height), color(p.optString("color", "#607d8b")));
    }

    /** A valid RGB PNG: the colour at the top, shading to half its brightness at the bottom. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                z.write(0); // filter: none
                double shade = 1 - 0.5 * y / Math.max(1, height - 1);
                for (int x = 0; x < width; x++) {
                    z.write((int) (((rgb >> 16) & 0xff) * shade));
                    z.write((int) (((rgb >> 8) & 0xff) * shade));
                    z.write((int) ((rgb & 0xff) * shade));
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter method, no interlace
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    /** An MP4 (ISO base media) file with its type box and an empty media data box; no frames. */
    static byte[] mp4() throws IOException {
        ByteArrayOutputStream mp4 = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(mp4);
        out.writeInt(24);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeBytes("isommp41");
        out.writeInt(8);
        out.writeBytes("mdat");
        return mp4.toByteArray();
    }

    // ---- data file values

    static JSONArray list(JSONObject o, String key) throws JSONException {
        return o.has(key) ? o.getJSONArray(key) : new JSONArray();
    }

    static Account account(JSONObject a) throws JSONException {
        return new Account(a.getString("name"), a.getString("type"));
    }

    static void putText(ContentValues values, String column, JSONObject o, String key) throws JSONException {
        if (o.has(key)) values.put(column, o.getString(key));
    }

    /** "#rrggbb" as an opaque ARGB int. */
    static int color(String hex) {
        return 0xff000000 | Integer.parseInt(hex.replace("#", ""), 16);
    }

    /** Milliseconds since 1970 from a number, a date (its UTC midnight) or a date and time. */
    static long time(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        String text = value.toString();
        if (text.length() == 10) return LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        return OffsetDateTime.parse(text).toInstant().toEpochMilli();
    }
}
