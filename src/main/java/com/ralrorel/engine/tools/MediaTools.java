/*
 * Gathers photo and video entries from the MediaStore whose file path lies under a given
 * directory. It wraps them as MediaAsset objects in a TreeMap keyed by asset ID and returns them
 * through a CursorOverTreeMap. Each media type plugs into the shared GetAssetsInternal loop
 * through an AssetInfoProvider. Each asset carries a thumbnail callback that first looks up a
 * stored mini thumbnail and otherwise generates one. The rest of the file holds a path-walking
 * iterator, EXIF orientation helpers and checks on storage volume state.
 */
package com.ralrorel.engine.tools;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.engine.BigFile;
import com.ralrorel.engine.Cursor;
import com.ralrorel.engine.CursorOverTreeMap;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.interfaces.FileNative;
import com.ralrorel.engine.media.MediaAsset;
import com.ralrorel.exceptions.CursorOverTreeMapException;
import com.ralrorel.utils.BitmapUtils;
import com.ralrorel.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class MediaTools {
    private static final String LOG_TAG = MediaTools.class.getName();

    //***********************************************************************
    //* Inners
    //***********************************************************************

    interface AssetInfoProvider {
        /**
         * Returns a cursor over every row of one media table. GetAssetsInternal closes it.
         */
        DatabaseTools.Cursor Query();

        /**
         * The getters below read columns from the row the cursor is currently on.
         */
        String getFileName(DatabaseTools.Cursor cursor);

        long GetFileID(DatabaseTools.Cursor cursor);

        long GetCreationTime(DatabaseTools.Cursor cursor);

        long GetModificationTime(DatabaseTools.Cursor cursor);

        String getMimeType(DatabaseTools.Cursor cursor);

        ProviderItem GetResourceKind();

        /**
         * Receives the media row ID and its file, so a thumbnail can be found or built after the
         * cursor is closed.
         */
        FileNative GetThumbnail(long mediaId, File f);
    }

    interface ThumbnailInfoProvider {
        /**
         * Returns a cursor whose first row, if any, names a stored thumbnail file.
         */
        DatabaseTools.Cursor Query(long mediaId);

        /**
         * Fallback used only when no usable stored thumbnail exists.
         */
        FileNative GenerateThumbnail(long mediaId);

        File GetFile(DatabaseTools.Cursor cursor);
    }

    /**
     * Has a single method, so a lambda can implement it.
     */
    public interface ThumbnailProvider {
        FileNative GetThumbnail();
    }

    /**
     * Walks a relative path one segment at a time. The number of segments left decides the kind:
     * one means file, two means album, more means folder. GetCurrent holds the path walked so far.
     */
    public static class AssetPathIterator {
        private String Origin = null;
        private String Current = null;
        private String Parts[] = null;

        public AssetPathIterator(String Path) {
            Origin = Path;
            // For "DCIM/Camera/a.jpg" Parts is ["DCIM","Camera","a.jpg"], so IsFolder is true and
            // GetCurrent is "DCIM".
            Parts = Path.split(File.separator);
            Current = GetBegin();
        }

        /**
         * Used only by GetNext to carry the original path into the shorter iterator.
         */
        private AssetPathIterator(String OriginPath, String CurrentPath, String[] InParts) {
            Origin = OriginPath;
            Current = CurrentPath;
            Parts = InParts;
        }

        public boolean IsEmpty() {
            return Parts == null || Parts.length == 0;
        }

        public boolean IsFile() {
            return Parts != null && Parts.length == 1;
        }

        public boolean IsAlbum() {
            return Parts != null && Parts.length == 2;
        }

        public boolean IsFolder() {
            return Parts != null && Parts.length > 2;
        }

        public String GetCurrent() {
            return IsEmpty() ? null : Current;
        }

        private String GetBegin() {
            return IsEmpty() ? null : Parts[0];
        }

        public String GetID() {
            // The ID ignores letter case, so two paths that differ only in case give the same ID.
            return Origin.toLowerCase();
        }

        /**
         * Requires at least two parts, because NextParts[0] is read. From the example above, the
         * next iterator has Parts ["Camera","a.jpg"], is an album, and Current becomes
         * "DCIM/Camera" through Uri.withAppendedPath.
         */
        public AssetPathIterator GetNext() {
            AssetPathIterator it = null;
            if (!IsEmpty()) {
                String[] NextParts = new String[Parts.length - 1];
                System.arraycopy(Parts, 1, NextParts, 0, NextParts.length);
                String NewCurrent = Uri.withAppendedPath(Uri.parse(Current), NextParts[0]).toString();
                it = new AssetPathIterator(Origin, NewCurrent, NextParts);
            }
            return it;
        }
    }

    //***********************************************************************
    //* Common routines
    //***********************************************************************

    private static void GetAssetsInternal(String Path, SortedMap Dest, final AssetInfoProvider Info) {
        // Path is used both as a match prefix and in GetRelative, so it must be non-empty.
        if (TextUtils.isEmpty(Path))
            throw new RuntimeException("Invalid arguments in GetAssets(...)");

        // The query has no selection. The whole table is read, and the folder filter runs below in
        // Java.
        DatabaseTools.Cursor c = Info.Query();
        try {
            for (; c.MoveToNext(); ) {
                final String Name = Info.getFileName(c);
                // Case-insensitive prefix test against Path plus a separator. With Path
                // "/sdcard/DCIM", "/sdcard/DCIM/x.jpg" matches but "/sdcard/DCIMx/y.jpg" does not.
                if (Name.regionMatches(true, 0, Path + File.separator, 0, Path.length() + File.separator.length())) {
                    final File f = new File(Name);
                    final long FileID = Info.GetFileID(c);
                    // The lambda captures FileID and f, so the thumbnail is looked up or generated
                    // only when the asset asks for it, not during this scan.
                    MediaAsset asset = new MediaAsset(
                            GetRelative(Name, Path),
                            new BigFile(new File(Name)),
                            Info.GetCreationTime(c),
                            Info.GetModificationTime(c),
                            Info.getMimeType(c),
                            Info.GetResourceKind(),
                            () -> (Info.GetThumbnail(FileID, f))
                    );
                    // An asset whose ID is already in Dest replaces the earlier one. Videos are
                    // scanned after photos, so on a clash the video entry wins.
                    Dest.put(asset.GetID(), asset);
                }
            }
        } finally {
            // Closing in finally releases the provider cursor even when a getter or the MediaAsset
            // constructor throws.
            c.Close();
        }
    }

    public static Cursor GetAssets(final String path, final Set KnownMediaItems) throws CursorOverTreeMapException {
        // The lambda builds a fresh TreeMap, which keeps assets sorted by ID. A null set or a set
        // without PHOTOS or VIDEOS yields an empty map.
        return new CursorOverTreeMap(() -> {
            TreeMap map = new TreeMap();
            if (KnownMediaItems != null && KnownMediaItems.contains(ProviderItem.PHOTOS))
                GetAssetsInternal(path, map, new AssetInfoProvider() {
                    @Override
                    public DatabaseTools.Cursor Query() {
                        final String[] Projection = {MediaStore.Images.ImageColumns._ID,
                                MediaStore.Images.ImageColumns.DATE_ADDED,
                                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                                MediaStore.Images.ImageColumns.MIME_TYPE,
                                MediaStore.Images.ImageColumns.DATA};
                        // DATE_ADDED and DATE_MODIFIED in MediaStore are seconds since the epoch
                        // and are passed to MediaAsset as they are.
                        return new DatabaseTools.Cursor(AppContext.getApplication().getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                Projection,
                                null,
                                null,
                                null));
                    }

                    @Override
                    public String getFileName(DatabaseTools.Cursor cursor) {
                        return cursor.GetString(MediaStore.Images.ImageColumns.DATA);
                    }

                    @Override
                    public long GetFileID(DatabaseTools.Cursor cursor) {
                        return cursor.GetLong(MediaStore.Images.ImageColumns._ID);
                    }

                    @Override
                    public long GetCreationTime(DatabaseTools.Cursor cursor) {
                        return cursor.GetLong(MediaStore.Images.ImageColumns.DATE_ADDED);
                    }

                    @Override
                    public long GetModificationTime(DatabaseTools.Cursor cursor) {
                        return cursor.GetLong(MediaStore.Images.ImageColumns.DATE_MODIFIED);
                    }

                    @Override
                    public String getMimeType(DatabaseTools.Cursor cursor) {
                        return cursor.GetString(MediaStore.Images.ImageColumns.MIME_TYPE);
                    }

                    @Override
                    public ProviderItem GetResourceKind() {
                        return ProviderItem.PHOTOS;
                    }

                    @Override
                    public FileNative GetThumbnail(long mediaId, File f) {
                        return GetThumbnailInternal(mediaId, new ThumbnailInfoProvider() {
                            @Override
                            public DatabaseTools.Cursor Query(long mediaId) {
                                // Asks the MediaStore for the stored mini thumbnail of this image
                                // ID. Only its DATA column, the file path, is projected.
                                return new DatabaseTools.Cursor(MediaStore.Images.Thumbnails.queryMiniThumbnail(AppContext.getApplication().getContentResolver(), mediaId, MediaStore.Images.Thumbnails.MINI_KIND, new String[]{MediaStore.Images.Thumbnails.DATA}));
                            }

                            @Override
                            public FileNative GenerateThumbnail(long mediaId) {
                                // Decodes a thumbnail from the original image file captured from
                                // the asset row and wraps it as an in-memory file.
                                return BitmapUtils.getMemoryFileFromBitmap(BitmapUtils.createImageThumbnail(f.getPath()));
                            }

                            @Override
                            public File GetFile(DatabaseTools.Cursor cursor) {
                                return new File(cursor.GetString(MediaStore.Images.Thumbnails.DATA));
                            }
                        });
                    }
                });
            if (KnownMediaItems != null && KnownMediaItems.contains(ProviderItem.VIDEOS))
                GetAssetsInternal(path, map, new AssetInfoProvider() {
                    @Override
                    public DatabaseTools.Cursor Query() {
                        final String[] Projection = {MediaStore.Video.VideoColumns._ID,
                                MediaStore.Video.VideoColumns.DATE_ADDED,
                                MediaStore.Video.VideoColumns.DATE_MODIFIED,
                                MediaStore.Video.VideoColumns.MIME_TYPE,
                                MediaStore.Video.VideoColumns.DATA};
                        return new DatabaseTools.Cursor(AppContext.getApplication().getContentResolver().query(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                Projection,
                                null,
                                null,
                                null));
                    }

                    @Override
                    public String getFileName(DatabaseTools.Cursor cursor) {
                        return cursor.GetString(MediaStore.Video.VideoColumns.DATA);
                    }

                    @Override
                    public long GetFileID(DatabaseTools.Cursor cursor) {
                        return cursor.GetLong(MediaStore.Video.VideoColumns._ID);
                    }

                    @Override
                    public long GetCreationTime(DatabaseTools.Cursor cursor) {
                        return cursor.GetLong(MediaStore.Video.VideoColumns.DATE_ADDED);
                    }

                    @Override
                    public long GetModificationTime(DatabaseTools.Cursor cursor) {
                        return cursor.GetLong(MediaStore.Video.VideoColumns.DATE_MODIFIED);
                    }

                    @Override
                    public String getMimeType(DatabaseTools.Cursor cursor) {
                        return cursor.GetString(MediaStore.Video.VideoColumns.MIME_TYPE);
                    }

                    @Override
                    public ProviderItem GetResourceKind() {
                        return ProviderItem.VIDEOS;
                    }

                    @Override
                    public FileNative GetThumbnail(long mediaId, File f) {
                        return GetThumbnailInternal(mediaId, new ThumbnailInfoProvider() {
                            @Override
                            public DatabaseTools.Cursor Query(long mediaId) {
                                // Selects mini thumbnails of this video ID, ordered by file path.
                                // QueryThumbnail uses only the first row.
                                return new DatabaseTools.Cursor(AppContext.getApplication().getContentResolver().query(
                                        MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                        new String[]{MediaStore.Video.Thumbnails.DATA},
                                        MediaStore.Video.Thumbnails.KIND + " = " + MediaStore.Video.Thumbnails.MINI_KIND + " AND " + MediaStore.Video.Thumbnails.VIDEO_ID + " = " + mediaId,
                                        null,
                                        MediaStore.Video.Thumbnails.DATA));
                            }

                            @Override
                            public FileNative GenerateThumbnail(long mediaId) {
                                // Asks the MediaStore to return a mini thumbnail bitmap for the
                                // video.
                                Bitmap thumbnailBmp = MediaStore.Video.Thumbnails.getThumbnail(AppContext.getApplication().getContentResolver(), mediaId, MediaStore.Video.Thumbnails.MINI_KIND, null);
                                return BitmapUtils.getMemoryFileFromBitmap(thumbnailBmp);
                            }

                            @Override
                            public File GetFile(DatabaseTools.Cursor cursor) {
                                return new File(cursor.GetString(MediaStore.Video.Thumbnails.DATA));
                            }
                        });
                    }
                });
            return map;
        });
    }

    /**
     * A stored thumbnail is preferred; the provider's generator runs only when QueryThumbnail
     * returns null.
     */
    static FileNative GetThumbnailInternal(long mediaId, ThumbnailInfoProvider info) {
        FileNative thumbnail = QueryThumbnail(mediaId, info);
        if (thumbnail == null)
            thumbnail = info.GenerateThumbnail(mediaId);
        return thumbnail;
    }

    /**
     * Returns null when the cursor has no row, when the named file does not exist, or when
     * wrapping it in a BigFile throws. The cursor is closed in each of these cases before
     * returning.
     */
    private static BigFile QueryThumbnail(long mediaId, ThumbnailInfoProvider info) {
        BigFile bigFile = null;
        DatabaseTools.Cursor c = info.Query(mediaId);

        if (c.MoveToFirst()) {
            final File f = info.GetFile(c);
            if (f.exists()) {
                try {
                    bigFile = new BigFile(f);
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, String.format("Failed to create MemoryFile: %s", e.getMessage()), e);
                    bigFile = null;
                }
            }
        }
        c.Close();

        return bigFile;
    }

    /**
     * Requires Path to start with Prefix plus a separator. "/sdcard/DCIM/Camera/a.jpg" with prefix
     * "/sdcard/DCIM" gives "Camera/a.jpg".
     */
    public static String GetRelative(String Path, String Prefix) {
        return Path.substring(Prefix.length() + File.separator.length());
    }

    public static int GetExifOrientation(String path){
        // Stays UNDEFINED if reading the file fails. A readable file without the tag gives NORMAL.
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, e.getMessage(), e);
            e.printStackTrace();
        }
        return orientation;
    }

    /**
     * Only the three pure rotations map to degrees. Mirrored, transposed, normal and unknown
     * values all give 0.
     */
    public static int getDegreesOrientation(int orientation) {
        int orientationDegrees = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: {
                orientationDegrees = 90;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_180: {
                orientationDegrees = 180;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                orientationDegrees = 270;
                break;
            }
            default: {
                orientationDegrees = 0;
            }
        }
        return orientationDegrees;
    }

    public static String GetID() {
        return "MEDIA";
    }

    public static boolean IsStorageReadable(File whichStorage){
        // From Lollipop on, the state of any given volume can be queried. Both read-write and
        // read-only mounts count as readable, and null counts as unreadable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return whichStorage == null ? false : android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState(whichStorage)) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState(whichStorage));
        }else {
            // Before Lollipop only the primary external storage has a queryable state. Any other
            // directory, null included, is reported readable.
            boolean isExternal =  whichStorage == null ? false : TextUtils.equals(Environment.getExternalStorageDirectory().getAbsolutePath(), whichStorage.getAbsolutePath());
            if(isExternal) {
                return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
            }

            return true;
        }
    }

    public static boolean IsStorageWritable(File whichStorage){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Writable means mounted read-write; a read-only mount or null gives false.
            return whichStorage == null ? false : android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState(whichStorage));
        }else {
            boolean isExternal =  whichStorage == null ? false : TextUtils.equals(Environment.getExternalStorageDirectory().getAbsolutePath(), whichStorage.getAbsolutePath());
            // Before Lollipop only the primary external storage can be reported writable.
            return isExternal ? android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()) : false;
        }
    }

    public static boolean IsPrimaryStorage(File whatCheck) {
        // Exact match on the absolute path, so a subdirectory of primary storage returns false.
        return whatCheck != null ? android.text.TextUtils.equals(android.os.Environment.getExternalStorageDirectory().getAbsolutePath(), whatCheck.getAbsolutePath()) : false;

    }

    public static List<File> getExternalDirs() {
        List<File> ret = new ArrayList<File>();

        // Returns one app-specific files directory per storage volume; an entry is null while its
        // volume is unavailable, and the loop skips it.
        File[] dirs = android.support.v4.content.ContextCompat.getExternalFilesDirs(AppContext.getApplication(), null);

        for (File dir:dirs) {
            if(dir != null) {
                try {
                    // Climbs four levels from <volume>/Android/data/<package>/files to the volume
                    // root, e.g. "/storage/emulated/0". A missing parent throws; that entry is
                    // logged and skipped.
                    ret.add(dir.getParentFile().getParentFile().getParentFile().getParentFile());
                } catch (Exception ex) {
                    LogUtils.e(LOG_TAG, "getExternalDirs: ", ex);
                }
            }
        }
        return ret;
    }

}
