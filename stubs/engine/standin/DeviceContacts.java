/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts): raw contacts, their
 * data rows, groups, the contacts and raw-contact-entities views, phone lookup, contact photos and
 * the raw contacts' display photo files. Each raw contact is its own contact (no aggregation), so
 * a contact's _ID is its raw contact's _ID. The provider makes no vCards (contacts/as_vcard is not
 * found), so the app builds them itself.
 */
package standin;

import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the contacts authority from SQL tables and views; unlike the device's provider, it
 * accepts inserts only for raw contacts, data rows and groups, and it refuses every update and
 * delete.
 */
public class DeviceContacts extends DeviceProvider {
    static final String AUTHORITY = ContactsContract.AUTHORITY;

    static final int RAW_CONTACTS = 1, RAW_CONTACT = 2, DISPLAY_PHOTO = 3, DATA = 4, GROUPS = 5, CONTACTS = 6,
            CONTACT_PHOTO = 7, ENTITIES = 8, PHONE_LOOKUP = 9;

    File photos;

    public DeviceContacts() {
        matcher.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
        matcher.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACT);
        matcher.addURI(AUTHORITY, "raw_contacts/#/display_photo", DISPLAY_PHOTO);
        matcher.addURI(AUTHORITY, "data", DATA);
        matcher.addURI(AUTHORITY, "groups", GROUPS);
        matcher.addURI(AUTHORITY, "contacts", CONTACTS);
        matcher.addURI(AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
        matcher.addURI(AUTHORITY, "raw_contact_entities", ENTITIES);
        matcher.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    @Override
    String[] schema() {
        StringBuilder dataColumns = new StringBuilder();
        StringBuilder entityColumns = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            dataColumns.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
            entityColumns.append(", d.data").append(i).append(" AS data").append(i);
        }
        String hasPhoto = "EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '" + Photo.CONTENT_ITEM_TYPE + "')";
        return new String[] {
            "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " aggregation_mode INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0,"
                + " last_time_contacted INTEGER, starred INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT,"
                + " send_to_voicemail INTEGER NOT NULL DEFAULT 0, account_name TEXT, account_type TEXT, data_set TEXT,"
                + " sourceid TEXT, version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 1,"
                + " deleted INTEGER NOT NULL DEFAULT 0, display_name TEXT)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                + " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0,"
                + " data_version INTEGER NOT NULL DEFAULT 0" + dataColumns + ")",
            "CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT, account_name TEXT,"
                + " account_type TEXT, data_set TEXT, sourceid TEXT, group_visible INTEGER NOT NULL DEFAULT 0,"
                + " version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0)",
            "CREATE VIEW contacts AS SELECT r._id AS _id, 'r' || r._id AS lookup, r.display_name AS display_name,"
                + " r.starred AS starred, r.custom_ringtone AS custom_ringtone, r.send_to_voicemail AS send_to_voicemail,"
                + " " + hasPhoto + " AS has_photo FROM raw_contacts r WHERE r.deleted = 0",
            "CREATE VIEW raw_contact_entities AS SELECT r._id AS _id, r.contact_id AS contact_id, r.account_name AS account_name,"
                + " r.account_type AS account_type, r.data_set AS data_set, r.sourceid AS sourceid, r.version AS version,"
                + " r.dirty AS dirty, r.deleted AS deleted, r.starred AS starred, d._id AS data_id, d.mimetype AS mimetype,"
                + " d.is_primary AS is_primary, d.is_super_primary AS is_super_primary, d.data_version AS data_version"
                + entityColumns + " FROM raw_contacts r LEFT JOIN data d ON d.raw_contact_id = r._id",
            "CREATE VIEW phone_lookup AS SELECT r._id AS _id, 'r' || r._id AS lookup, r.display_name AS display_name,"
                + " d.data1 AS number, d.data2 AS type, d.data3 AS label, d.data4 AS normalized_number,"
                + " CASE WHEN " + hasPhoto + " THEN 'content://" + AUTHORITY + "/contacts/' || r._id || '/photo' END AS photo_thumb_uri"
                + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
                + " WHERE d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "' AND r.deleted = 0",
            "CREATE VIEW contact_photos AS SELECT d._id AS _id, d.raw_contact_id AS contact_id, d.data14 AS data14,"
                + " d.data15 AS data15 FROM data d WHERE d.mimetype = '" + Photo.CONTENT_ITEM_TYPE + "'",
        };
    }

    @Override
    public boolean onCreate() {
        photos = RuntimeEnvironment.getTempDirectory().createIfNotExists("contacts-photos").toFile();
        return super.onCreate();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        switch (match(uri)) {
            case RAW_CONTACTS: return select("raw_contacts", null, projection, selection, args, sortOrder);
            case RAW_CONTACT: return select("raw_contacts", uri.getLastPathSegment(), projection, selection, args, sortOrder);
            case DATA: return select("data", null, projection, selection, args, sortOrder);
            case GROUPS: return select("groups", null, projection, selection, args, sortOrder);
            case CONTACTS: return select("contacts", null, projection, selection, args, sortOrder);
            case ENTITIES: return select("raw_contact_entities", null, projection, selection, args, sortOrder);
            case CONTACT_PHOTO:
                return db.query("contact_photos", projection, "contact_id = ?", new String[] {uri.getPathSegments().get(1)}, null, null, null);
            case PHONE_LOOKUP:
                // Matches only an exactly equal normalized number, whereas the device's phone
                // lookup compares numbers loosely, so a number stored with a country code and
                // looked up without one is found on a device but not here.
                return db.query("phone_lookup", projection, "normalized_number = ?", new String[] {normalize(uri.getLastPathSegment())}, null, null, "_id");
            default: throw new IllegalArgumentException("Cannot query " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (match(uri)) {
            case RAW_CONTACTS: {
                Uri inserted = insertInto("raw_contacts", uri, values);
                db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] {inserted.getLastPathSegment()});
                return inserted;
            }
            case DATA: return insertData(uri, new ContentValues(values));
            case GROUPS: return insertInto("groups", uri, values);
            default: throw new IllegalArgumentException("Cannot insert into " + uri);
        }
    }

    /**
     * Fills what the device derives: a name's display name from its parts (and the raw contact's
     * display name from it), a phone's normalized number. Any change bumps the raw contact's version.
     */
    Uri insertData(Uri uri, ContentValues values) {
        String mimeType = values.getAsString(ContactsContract.Data.MIMETYPE);
        String rawContactId = values.getAsString(ContactsContract.Data.RAW_CONTACT_ID);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType) && empty(values.getAsString(StructuredName.DISPLAY_NAME))) {
            values.put(StructuredName.DISPLAY_NAME, join(values.getAsString(StructuredName.PREFIX), values.getAsString(StructuredName.GIVEN_NAME),
                    values.getAsString(StructuredName.MIDDLE_NAME), values.getAsString(StructuredName.FAMILY_NAME), values.getAsString(StructuredName.SUFFIX)));
        }
        if (Phone.CONTENT_ITEM_TYPE.equals(mimeType) && empty(values.getAsString(Phone.NORMALIZED_NUMBER))) {
            // Keeps only digits and a leading +, while the device formats the number as E.164 for
            // the current country, so "(555) 123-4567" gives "5551234567" here where a device
            // would give a number starting with + and the country code.
            values.put(Phone.NORMALIZED_NUMBER, normalize(values.getAsString(Phone.NUMBER)));
        }
        Uri inserted = insertInto("data", uri, values);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
            db.execSQL("UPDATE raw_contacts SET display_name = ? WHERE _id = ?", new Object[] {values.getAsString(StructuredName.DISPLAY_NAME), rawContactId});
        }
        db.execSQL("UPDATE raw_contacts SET version = version + 1, dirty = 1 WHERE _id = ?", new Object[] {rawContactId});
        return inserted;
    }

    /**
     * raw_contacts/#/display_photo: the full-size photo file. Reading needs a photo row that names
     * its file; writing makes that row and (re)writes the file.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (matcher.match(uri) != DISPLAY_PHOTO) return super.openAssetFile(uri, mode);
        String rawContactId = uri.getPathSegments().get(1);
        if ("r".equals(mode)) {
            String fileId = firstString("SELECT data14 FROM data WHERE raw_contact_id = ? AND mimetype = ? AND data14 IS NOT NULL",
                    rawContactId, Photo.CONTENT_ITEM_TYPE);
            File file = fileId == null ? null : new File(photos, fileId);
            if (file == null || !file.exists()) throw new FileNotFoundException("No display photo for " + uri);
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        }
        // Bytes written reach the file unchanged; the device's provider instead decodes and
        // rescales the image and puts a thumbnail into the photo row's data15, which stays empty
        // here.
        File file = displayPhoto(rawContactId);
        if (file == null) throw new FileNotFoundException("No raw contact for " + uri);
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file,
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    /** The display photo file to write for a raw contact (null: no such raw contact), named by its photo row. */
    File displayPhoto(String rawContactId) {
        if (firstString("SELECT _id FROM raw_contacts WHERE _id = ?", rawContactId) == null) return null;
        String photoRow = firstString("SELECT _id FROM data WHERE raw_contact_id = ? AND mimetype = ?", rawContactId, Photo.CONTENT_ITEM_TYPE);
        if (photoRow == null) {
            ContentValues row = new ContentValues();
            row.put(Photo.RAW_CONTACT_ID, rawContactId);
            row.put(Photo.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            row.put(Photo.PHOTO_FILE_ID, rawContactId);
            insertData(ContactsContract.Data.CONTENT_URI, row);
        } else {
            db.execSQL("UPDATE data SET data14 = ? WHERE _id = ?", new Object[] {rawContactId, photoRow});
            db.execSQL("UPDATE raw_contacts SET version = version + 1, dirty = 1 WHERE _id = ?", new Object[] {rawContactId});
        }
        return new File(photos, rawContactId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new IllegalArgumentException("Cannot update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new IllegalArgumentException("Cannot delete " + uri);
    }

    /** The digits of a number, with its leading + if it has one. */
    static String normalize(String number) {
        if (number == null) return null;
        String digits = number.replaceAll("[^0-9]", "");
        return number.trim().startsWith("+") ? "+" + digits : digits;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String join(String... parts) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) {
            if (empty(p)) continue;
            if (b.length() > 0) b.append(' ');
            b.append(p.trim());
        }
        return b.length() == 0 ? null : b.toString();
    }
}
