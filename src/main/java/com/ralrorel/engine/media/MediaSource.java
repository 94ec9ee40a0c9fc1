/*
 * Represents one storage root as a source of media assets, both for listing what is on disk and
 * for writing restored files back. Listing goes through MediaTools.GetAssets, and GetRoot feeds
 * the listed assets into HierarchyBuilder to get a folder tree. Restoring takes two calls:
 * GetAssetUri picks a destination, records a temporary download file for crash recovery and
 * returns its URI; CreateAsset then renames the finished download, drops the record and notifies
 * the media scanner. FindAsset instead looks for a copy already on disk with a matching hash.
 * Every asset path passes through resolveAssetFile so it stays under the root.
 */
package com.ralrorel.engine.media;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.engine.BigFile;
import com.ralrorel.engine.Cursor;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.Resource;
import com.ralrorel.engine.interfaces.MediaSourceNative;
import com.ralrorel.engine.tools.MediaTools;
import com.ralrorel.engine.tools.MediaTools.AssetPathIterator;
import com.ralrorel.exceptions.CursorOverTreeMapException;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.FileNameGenerator;
import com.ralrorel.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaSource implements Resource, MediaSourceNative {
    public final static String LOG_TAG = MediaSource.class.getSimpleName();
    /**
     * Used only by getIOsAssetPath, to name files that arrive without a name.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss", Locale.US);

    private File mRoot = null;
    private Set mMediaItems = null;

    public MediaSource(final File root, final Set mediaItems, final boolean internal) {
        mRoot = root;
        mMediaItems = mediaItems;
    }

    @Override
    public String GetID() {
        return mRoot.getAbsolutePath();
    }

    @Override
    public String GetDisplayName() {
        return mRoot.getName();
    }

    @Override
    public String GetModificationTag() {
        return "";
    }

    /**
     * Produces a JSON string with android_specific holding path and is_primary, plus Platform set
     * to Android and Version set to 1.
     */
    @Override
    public String GetMetadata() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("path", mRoot.getAbsolutePath());
        result.put("is_primary", MediaTools.IsPrimaryStorage(mRoot));

        JSONObject root = new JSONObject();

        root.put("android_specific", result);
        root.put("Platform", "Android");
        root.put("Version", 1);
        return root.toString();
    }

    @Override
    public Cursor GetAssets(final HashSet grades) throws CursorOverTreeMapException {
        return MediaTools.GetAssets(mRoot.getAbsolutePath(), grades);
    }

    /**
     * Lists assets for this source's media kinds, rather than for grades as GetAssets does, and
     * builds the folder tree from them.
     */
    @Override
    public MediaFolder GetRoot() throws CursorOverTreeMapException {
        return HierarchyBuilder.Build(MediaTools.GetAssets(mRoot.getAbsolutePath(), mMediaItems), mRoot);
    }

    @Override
    public MediaAsset FindAsset(JSONObject raisedMetaData, String oldHash, String assetAlbum, String assetName, Date fileCreateDate, Date lastModificationDate, String mediaType, ProviderItem mediaItem) throws IOException, NoSuchAlgorithmException, JSONException {
        String assetPath = null;
        if (MediaAsset.IsAndroidMetadata(raisedMetaData)) {
            MediaAsset previousAsset = new MediaAsset(raisedMetaData);
            assetPath = previousAsset.GetPath();
        } else {
            assetPath = getIOsAssetPath(assetAlbum, assetName, fileCreateDate, mediaItem);
        }

        File destinationFile = resolveAssetFile(assetPath);

        return FindAssetInternal(destinationFile, oldHash, fileCreateDate.getTime(), lastModificationDate.getTime(), mediaType, mediaItem);
    }

    /**
     * Tries successive names from FileNameGenerator in the destination's folder. The first name
     * with no file on disk ends the search and returns null. The first existing file whose hash
     * equals the given one becomes the returned asset, stored with a path relative to the root.
     */
    private MediaAsset FindAssetInternal(File destinationFile, final String hash, final long ctime, final long mtime, final String media_type, ProviderItem mediaItem) throws IOException, NoSuchAlgorithmException {
        FileNameGenerator imageNameGenerator= new FileNameGenerator(destinationFile.getName());
        File file = null;
        MediaAsset asset  = null;

        do {
            // Make the slightly different name.
            file = new File(destinationFile.getParentFile(), imageNameGenerator.GetNext());
            // If we get the file unique.
            if (!file.exists()) {
                break;
            }

            // Calculate the hash for it.
            String tempHash = new BigFile(file).GetHash();
            // If the hashes matched.
            if (tempHash.equals(hash)) {
                //delete record from file containing *.download filenames endings on crash or force stop to remove after recovery
                AppHelper.deleteRecord4RecoveryTempFilename(destinationFile.toString());
                // Add the restored asset to the database.
                asset = new MediaAsset(MediaTools.GetRelative(file.getAbsolutePath(), mRoot.getAbsolutePath()), new BigFile(file), ctime, mtime, media_type, mediaItem, null);
                // Break return the asset.
                break;
            }
        } while (true);

        return asset;
    }

    @Override
    public Uri GetAssetUri(JSONObject raisedMetaData, String assetAlbum, String assetName, Date fileCreateDate, Date lastModificationDate, String mediaType, ProviderItem mediaItem) throws JSONException {
        String assetPath = null;
        if (MediaAsset.IsAndroidMetadata(raisedMetaData)) {
            MediaAsset previousAsset = new MediaAsset(raisedMetaData);
            assetPath = previousAsset.GetPath();
        } else {
            assetPath = getIOsAssetPath(assetAlbum, assetName, fileCreateDate, mediaItem);
        }
        File destinationFile = resolveAssetFile(assetPath);

        // The download file's path is the asset path with download appended. Both paths are
        // recorded before the URI is handed out, so a leftover download can be cleaned up after a
        // crash or forced stop.
        File downloadFile = resolveAssetFile(assetPath + "download");
        //add Record to file containing *.download filenames endings on crash or force stop to remove after recovery
        AppHelper.addRecord4RecoveryTempFilename(destinationFile.getPath(), downloadFile.getPath());

        return Uri.fromFile(downloadFile);
    }

    /**
     * Rejects any path whose canonical form is not strictly below the root. With root /sdcard the
     * prefix is /sdcard/, so DCIM/x.jpg passes, while ../x, ../sdcardX/y and an empty path that
     * resolves to the root itself all fail. An IOException during canonicalisation is also
     * rethrown as IllegalArgumentException.
     */
    private File resolveAssetFile(String assetPath) {
        File file = new File(mRoot, assetPath);
        try {
            String rootPath = mRoot.getCanonicalPath();
            String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
            if (!file.getCanonicalPath().startsWith(prefix)) {
                throw new IllegalArgumentException(String.format("Asset path is outside of the storage root: %s", assetPath));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(String.format("Failed to resolve the asset path: %s", assetPath), e);
        }
        return file;
    }

    /**
     * For example, album Trip with no asset name and kind PHOTOS gives DCIM/Trip/ followed by a
     * DATE_FORMAT timestamp and .jpg. Any kind other than PHOTOS gets .mp4. A given asset name is
     * appended unchanged, with no extension added.
     */
    private String getIOsAssetPath(String albumName, String assetName, Date createDate, ProviderItem mediaItem) {
        StringBuilder assetPath = new StringBuilder();
        assetPath.append(Environment.DIRECTORY_DCIM).append(File.separatorChar);
        if (!TextUtils.isEmpty(albumName)) {
            assetPath.append(albumName).append(File.separatorChar);
        }
        if (TextUtils.isEmpty(assetName)) {
            assetPath.append(DATE_FORMAT.format(createDate));
            if (mediaItem == ProviderItem.PHOTOS) {
                assetPath.append(".jpg");
            } else {
                assetPath.append(".mp4");
            }
        } else {
            assetPath.append(assetName);
        }
        return assetPath.toString();
    }

    @Override
    public MediaAsset CreateAsset(final String uri, final Date ctime, final Date mtime, final String media_type, ProviderItem mediaItem) {
        final MediaAsset asset;
        // Only the path part of the uri is used, so the rename acts on the local download file it
        // names.
        final File src = new File(Uri.parse(uri).getPath());
        final File to = FileUtils.RenameDownloadFile(src);

        //delete record from file containing *.download filenames endings on crash or force stop to remove after recovery
        AppHelper.deleteRecord4RecoveryTempFilename(to.toString());

        // Notify the media scanner about the new file.
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to));
        // Asks the system media scanner to index the renamed file so it appears in the device's
        // media library.
        AppContext.getApplication().sendBroadcast(scanFileIntent);

        // The asset keeps its path relative to the root and both dates as epoch milliseconds, so
        // neither date may be null.
        asset = new MediaAsset(MediaTools.GetRelative(to.getAbsolutePath(), mRoot.getAbsolutePath()), new BigFile(to), ctime.getTime(), mtime.getTime(), media_type, mediaItem, null);

        return asset;
    }

    @Override
    public MediaAssetBuilder CreateMediaAssetBuilder(final Uri uri) throws IOException {
        // Only file: URIs are accepted because the path is used as a local file; any other scheme
        // throws a RuntimeException.
        if (!TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_FILE))
            throw new RuntimeException(String.format("Failed to create Media Asset Builder with the wrong desired uri: %s", uri.toString()));

        File desired = new File(uri.getPath());
        // The builder receives whatever file FileUtils.createUniqueFile returns, which need not be
        // the desired path itself.
        File unique = FileUtils.createUniqueFile(desired);
        MediaAssetBuilder builder = new MediaAssetBuilder(unique);

        return builder;
    }

    static class HierarchyBuilder {
        private HierarchyBuilder() {

        }

        /**
         * Feeds every asset path, from its first segment, into two trees: a folder tree and a
         * single album, both named after the root. Both are then wrapped in a MediaFolder whose ID
         * is the root's parent path, and an empty one is left out. The cursor signals its end by
         * returning null.
         */
        public static MediaFolder Build(final Cursor assets, final File root) {
            MediaFolder sourceRoot = new MediaFolder(root.getName());
            MediaAlbum rootFolder = new MediaAlbum(root.getName());

            for (MediaAsset asset = (MediaAsset) assets.Next(); asset != null; asset = (MediaAsset) assets.Next()) {
                sourceRoot.AddChild(new AssetPathIterator(asset.GetPath()));
                rootFolder.AddChild(new AssetPathIterator(asset.GetPath()));
            }
            return new MediaFolder(root.getParent(), sourceRoot, rootFolder);
        }
    }
}
