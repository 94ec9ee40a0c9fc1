/*
 * Stand-in for the phone's own data: the common part of the device's content providers (contacts,
 * calendars, messages, media). Each keeps its tables in an SQLite database in memory, answers its
 * URIs from them and passes selections and their arguments to SQLite unchanged.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

abstract class DeviceProvider extends ContentProvider {
    final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    SQLiteDatabase db;

    /** The statements that make the provider's tables, views and triggers. */
    abstract String[] schema();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String statement : schema()) db.execSQL(statement);
        return true;
    }

    /** Runs the batch as one transaction, as the device's providers do. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    int match(Uri uri) {
        int code = matcher.match(uri);
        if (code == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown URI " + uri);
        return code;
    }

    /** Rows of a table; with an id only that row (the id is the last path segment). */
    Cursor select(String table, String id, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table, projection, where(id, selection), args(id, args), null, null, sortOrder);
    }

    /** Inserts a row and returns its URI: the URI inserted into (without its query) and the new id. */
    Uri insertInto(String table, Uri uri, ContentValues values) {
        long id = db.insertOrThrow(table, "_id", values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    int updateIn(String table, String id, ContentValues values, String selection, String[] args) {
        return db.update(table, values, where(id, selection), args(id, args));
    }

    int deleteFrom(String table, String id, String selection, String[] args) {
        return db.delete(table, where(id, selection), args(id, args));
    }

    static String where(String id, String selection) {
        if (id == null) return selection;
        return selection == null || selection.isEmpty() ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    static String[] args(String id, String[] args) {
        if (id == null) return args;
        String[] all = new String[1 + (args == null ? 0 : args.length)];
        all[0] = id;
        if (args != null) System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    /** The text of the first column of the first row, or null. */
    String firstString(String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
