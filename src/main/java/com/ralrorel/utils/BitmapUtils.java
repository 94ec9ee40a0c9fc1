package com.ralrorel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralrorel.engine.MemoryFile;

import java.io.ByteArrayOutputStream;

public final class BitmapUtils {

    /**
     * Longer side of a thumbnail, as the media store's mini thumbnails have.
     */
    private static final int THUMBNAIL_MAX_SIDE = 512;

    private static final int THUMBNAIL_JPEG_QUALITY = 90;

    private BitmapUtils() {
    }

    /**
     * Decodes the image at path scaled down by a power of two until its longer side is at most
     * twice THUMBNAIL_MAX_SIDE. Returns null if the file is not an image.
     */
    public static Bitmap createImageThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int maxSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (maxSide / (sampleSize * 2) >= THUMBNAIL_MAX_SIDE) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The bitmap as JPEG data, or null when there is no bitmap.
     */
    public static MemoryFile getMemoryFileFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, THUMBNAIL_JPEG_QUALITY, out);
        return new MemoryFile(out.toByteArray());
    }
}
