/*
 * Describes one media file: its path, times, MIME type, resource kind, size and EXIF orientation,
 * with an optional thumbnail provider. Instances come from the Builder, the constructors, or JSON
 * produced by GetMetadata. Size and orientation may start as null and are then read from the file
 * the first time they are needed. They are cached after that, so equals, hashCode, toString and
 * GetMetadata may touch the file on first use. GetChunks exposes the whole file as a single chunk
 * at offset zero.
 */
package com.ralrorel.engine.media;

import android.text.TextUtils;

import com.ralrorel.engine.BigFile;
import com.ralrorel.engine.Cursor;
import com.ralrorel.engine.CursorOverTreeMap;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.Resource;
import com.ralrorel.engine.interfaces.FileNative;
import com.ralrorel.engine.tools.MediaTools;
import com.ralrorel.exceptions.CursorOverTreeMapException;

import java.io.File;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaAsset implements Resource {
    private static final String LOG_TAG = MediaAsset.class.getName();
    private long TheCreationTime;
    private String ThePath = null;
    private String mMimeType;
    private long TheModificationTime;
    private BigFile TheFile;
    private Long mSize;

    private MediaTools.ThumbnailProvider ThumbnailProvider;
    private Integer mExifOrientation;
    private ProviderItem ResourceKind;

    /**
     * Pairs a byte offset with file content and keeps a back-reference to its asset.
     */
    static class Chunk {
        private BigFile TheFile;
        private long Offset;
        private final MediaAsset asset;

        public Chunk(MediaAsset asset, long offset, BigFile file) {
            this.asset = asset;
            this.Offset = offset;
            this.TheFile = file;
        }

        public long GetOffset() {
            return this.Offset;
        }

        public BigFile GetContent() {
            return this.TheFile;
        }
    }

    /**
     * Unset orientation or size stay null and are later derived from the file; unset times default
     * to zero.
     */
    public static final class Builder {
        private String mPath;
        private Integer mExifOrientation;
        private Long mSize;
        private long mCreationTime;
        private long mModificationTime;
        private String mMimeType;
        private MediaTools.ThumbnailProvider mThumbnailProvider;
        private ProviderItem mResourceKind;
        private BigFile mAssetFile;

        public Builder setPath(String path) {
            mPath = path;
            return this;
        }

        public Builder setOrientation(int orientation) {
            mExifOrientation = orientation;
            return this;
        }

        public Builder setSize(Long size) {
            mSize = size;
            return this;
        }

        public Builder setCreationTime(long creationTime) {
            mCreationTime = creationTime;
            return this;
        }

        public Builder setModificationTime(long modificationTime) {
            mModificationTime = modificationTime;
            return this;
        }

        public Builder setResourceKind(ProviderItem resourceKind) {
            mResourceKind = resourceKind;
            return this;
        }

        public Builder setAssetFile(BigFile assetFile) {
            mAssetFile = assetFile;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            mMimeType = mimeType;
            return this;
        }

        public Builder setThumbnailProvider(MediaTools.ThumbnailProvider thumbnailProvider) {
            mThumbnailProvider = thumbnailProvider;
            return this;
        }

        public MediaAsset build() {
            return new MediaAsset(mPath, mAssetFile, mExifOrientation, mSize, mCreationTime, mModificationTime, mMimeType, mThumbnailProvider, mResourceKind);
        }
    }

    public MediaAsset(JSONObject metadata) throws JSONException {
        // The nested android_specific value is read as text and parsed into its own object; assets
        // built this way get no file, MIME type or thumbnail provider.
        JSONObject android_specific = new JSONObject(metadata.getString("android_specific"));

        ThePath = android_specific.getString("path");

        mExifOrientation = android_specific.getInt("exif_orientation");
        mSize = android_specific.getLong("size");
        TheCreationTime = android_specific.getLong("creation_time");
        TheModificationTime = android_specific.getLong("modification_time");
        // A missing resource_kind falls back to PHOTOS; an unknown name makes valueOf throw
        // IllegalArgumentException.
        ResourceKind = ProviderItem.valueOf(android_specific.optString("resource_kind", ProviderItem.PHOTOS.name()));
    }

    public static boolean IsAndroidMetadata(JSONObject metadata) throws JSONException {
        // getString throws JSONException when Platform is absent; any value other than exactly
        // "Android" yields false.
        return TextUtils.equals(metadata.getString("Platform"), "Android");
    }

    public MediaAsset(String path, BigFile file, long creation_time, long mod_time, String mime, ProviderItem resourceKind, MediaTools.ThumbnailProvider thumbnailProvider) {
        // Passes null orientation and size so both are derived lazily from the file.
        this(path, file, null, null, creation_time, mod_time, mime, thumbnailProvider, resourceKind);
    }

    public MediaAsset(String path, BigFile file, Integer exifOrientation, Long size, long creation_time, long mod_time, String mime, MediaTools.ThumbnailProvider thumbnailProvider, ProviderItem resourceKind) {
        ThePath = path;
        TheFile = file;
        mExifOrientation = exifOrientation;
        mSize = size;
        TheCreationTime = creation_time;
        TheModificationTime = mod_time;
        mMimeType = mime;
        ThumbnailProvider = thumbnailProvider;
        ResourceKind = resourceKind;
    }

    public String GetPath() {
        return ThePath;
    }

    @Override
    public String GetID() {
        // The ID comes from MediaTools.AssetPathIterator applied to the stored path.
        return new MediaTools.AssetPathIterator(ThePath).GetID();
    }

    @Override
    public String GetDisplayName() {
        return new File(ThePath).getName();
    }

    @Override
    public String GetModificationTag() {
        // The modification time as a decimal string; for example, 1500 gives "1500".
        return String.valueOf(TheModificationTime);
    }

    @Override
    public String GetMetadata() throws JSONException {
        JSONObject android_specific = new JSONObject();

        android_specific.put("path", ThePath);
        // Going through the getters fills in a missing orientation or size before serialising,
        // which may read the file.
        android_specific.put("exif_orientation", getExifOrientation());
        android_specific.put("size", getSize());
        android_specific.put("creation_time", TheCreationTime);
        android_specific.put("modification_time", TheModificationTime);
        android_specific.put("resource_kind", ResourceKind.name());

        JSONObject out_metadata = new JSONObject();
        out_metadata.put("android_specific", android_specific);
        // The Platform marker lets IsAndroidMetadata recognise this output, and the JSON
        // constructor reads the android_specific object back.
        out_metadata.put("Platform", "Android");
        out_metadata.put("Version", 1);
        return out_metadata.toString();
    }

    public Long getSize() {
        // Computed from the file on the first call only, then cached, so later file changes are
        // not seen.
        if (mSize == null) {
            mSize = TheFile.GetSize();
        }
        return mSize;
    }

    public Integer getExifOrientation() {
        if (mExifOrientation == null) {
            // Reads EXIF from the path of the underlying file and caches the result.
            mExifOrientation = MediaTools.GetExifOrientation(this.GetFile().GetFile().getPath());
        }
        return mExifOrientation;
    }

    public BigFile GetFile() {
        return TheFile;
    }

    public FileNative GetThumbnail() {
        // Returns null when no thumbnail provider was supplied.
        return ThumbnailProvider != null ? ThumbnailProvider.GetThumbnail() : null;
    }

    /**
     * Same value as getSize, unboxed.
     */
    public long GetRoughSize() {
        return getSize();
    }

    public long GetCreationTime() {
        return this.TheCreationTime;
    }

    public long GetModificationTime() {
        return this.TheModificationTime;
    }

    public ProviderItem GetResourceKind() {
        return ResourceKind;
    }

    public String GetMediaType()
    {
        return mMimeType;
    }

    public Object[] GetAlbums() {
        Vector p = new Vector();
        // A single album: the parent directory, for example "/sdcard/DCIM/a.jpg" gives
        // "/sdcard/DCIM".
        p.add(new File(this.ThePath).getParent());
        return p.toArray();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaAsset that = (MediaAsset) o;

        // Equality uses path, size, MIME type, orientation and resource kind; the times, file and
        // thumbnail provider are ignored, and both sides' lazy getters may run.
        if (!ThePath.equals(that.ThePath)) return false;
        if (!getSize().equals(that.getSize())) return false;
        if (mMimeType != null ? !mMimeType.equals(that.mMimeType) : that.mMimeType != null)
            return false;
        if (!getExifOrientation().equals(that.getExifOrientation())) return false;
        if (ResourceKind != that.ResourceKind) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal assets hash equally.
        int result = ThePath.hashCode();
        result = 31 * result + getSize().hashCode();
        result = 31 * result + (mMimeType != null ? mMimeType.hashCode() : 0);
        result = 31 * result + getExifOrientation().hashCode();
        result = 31 * result + ResourceKind.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Uses the getters, so printing may trigger lazy size and orientation reads.
        return "MediaAsset{" +
                "ThePath='" + ThePath + '\'' +
                ", TheFile=" + TheFile +
                ", mSize=" + getSize() +
                ", TheCreationTime=" + TheCreationTime +
                ", TheModificationTime=" + TheModificationTime +
                ", mMimeType='" + mMimeType + '\'' +
                ", ThumbnailProvider=" + ThumbnailProvider +
                ", mExifOrientation=" + getExifOrientation() +
                ", ResourceKind=" + ResourceKind +
                '}';
    }

    public Cursor GetChunks() throws CursorOverTreeMapException {
        return new CursorOverTreeMap(
                new CursorOverTreeMap.ItemProvider() {
                    @Override
                    public SortedMap Load() {
                        // One entry keyed "0" holds the whole file at offset zero.
                        SortedMap c = new TreeMap();
                        c.put("0", new Chunk(MediaAsset.this, 0, MediaAsset.this.GetFile()));
                        return c;
                    }
                }
        );
    }
}
