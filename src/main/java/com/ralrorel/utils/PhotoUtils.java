/*
 * Decodes image byte arrays at reduced resolution and holds two shared selection drawables built
 * from color values. The decode makes two passes: it reads only the bounds first, then decodes
 * with a power-of-two sample size picked from those bounds.
 */
package com.ralrorel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class PhotoUtils {
    private static final String LOG_TAG = PhotoUtils.class.getName();
    public static final int unselected = 145;
    public static final int selected = 0xCC054B91;
    public static final Drawable drawableUnSelected = new ColorDrawable(unselected);
    public static final Drawable drawableSelected = new ColorDrawable(selected);

    /**
     * Doubles the sample size while both halved dimensions still exceed the request, so each
     * decoded side stays at least as large as requested. Example: 4000x3000 with a 1000x750
     * request gives halves 2000x1500; at size 1 both exceed the request, so it doubles to 2, then
     * 1000 is not above 1000 and it returns 2, decoding at 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns null for null input.
     */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] bytes, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        if (bytes != null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call fills only outWidth and outHeight and builds
            // no bitmap.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // Must be reset before the second pass, or that pass would also return no bitmap.
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }

        return bitmap;
    }
}
