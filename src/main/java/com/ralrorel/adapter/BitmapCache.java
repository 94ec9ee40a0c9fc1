package com.ralrorel.adapter;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * LruCache whose budget is in kilobytes, not entry count.
 */
class BitmapCache extends LruCache {
    final MessageThreadAdapter adapter;

    BitmapCache(MessageThreadAdapter adapter, int size) {
        super(size);
        this.adapter = adapter;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return bitmapSize((Integer) key, (Bitmap) value);
    }

    /**
     * For example, a 100x100 ARGB_8888 bitmap is 40000 bytes and weighs 39. Bitmaps under 1 KB
     * weigh 0.
     */
    protected int bitmapSize(Integer key, Bitmap bitmap) {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return bitmap.getByteCount() / 1024;
    }
}
