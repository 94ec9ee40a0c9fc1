/*
 * Stand-in for the phone's media provider (authority media, volume external): the images and
 * videos of the device's external storage and their thumbnails. Its rows name the files by path
 * (_data); Device fills it from the data file and as its media scanner.
 */
package standin;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class DeviceMedia extends DeviceProvider {
    static final String AUTHORITY = MediaStore.AUTHORITY;
    static final String[] TABLES = {null, "images", "video", "image_thumbnails", "video_thumbnails"};

    public DeviceMedia() {
        matcher.addURI(AUTHORITY, "external/images/media", 1);
        matcher.addURI(AUTHORITY, "external/video/media", 2);
        matcher.addURI(AUTHORITY, "external/images/thumbnails", 3);
        matcher.addURI(AUTHORITY, "external/video/thumbnails", 4);
    }

    @Override
    String[] schema() {
        String media = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT NOT NULL, _display_name TEXT, title TEXT,"
                + " _size INTEGER, mime_type TEXT, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                + " width INTEGER, height INTEGER, bucket_display_name TEXT";
        String thumbnail = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT NOT NULL, kind INTEGER NOT NULL, width INTEGER, height INTEGER";
        return new String[] {
            "CREATE TABLE images (" + media + ", orientation INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE video (" + media + ", duration INTEGER)",
            "CREATE TABLE image_thumbnails (" + thumbnail + ", image_id INTEGER NOT NULL)",
            "CREATE TABLE video_thumbnails (" + thumbnail + ", video_id INTEGER NOT NULL)",
        };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // An item URI (a table URI with an id appended) matches nothing here and throws, unlike
        // the device's media provider, which answers with that one row.
        return select(TABLES[match(uri)], null, projection, selection, args, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return insertInto(TABLES[match(uri)], uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Throws in this stub, unlike the device's media provider, which updates the matching
        // rows; delete below throws the same way.
        throw new IllegalArgumentException("Cannot update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new IllegalArgumentException("Cannot delete " + uri);
    }
}
