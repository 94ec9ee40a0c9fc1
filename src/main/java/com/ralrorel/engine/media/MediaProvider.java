/*
 * Turns the external storage directories into media sources for the requested photo and video
 * kinds. Create filters the requested kinds and builds no provider when none remain. GetSources
 * lists one source per readable storage directory behind a permission check, and CreateSource
 * offers primary external storage as a writable target. Every source made here shares the same
 * filtered set of kinds.
 */
package com.ralrorel.engine.media;

import android.os.Environment;

import com.ralrorel.engine.Cursor;
import com.ralrorel.engine.CursorOverTreeMap;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.ResourceProvider;
import com.ralrorel.engine.tools.MediaTools;
import com.ralrorel.exceptions.CursorOverTreeMapException;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/*
 * Provides Photo Sources for the external storage directories.
 */
public class MediaProvider implements ResourceProvider {
    private static final String LOG_TAG = MediaProvider.class.getName();
    /**
     * Holds only PHOTOS and/or VIDEOS and is never empty, as ensured by Create.
     */
    private Set MediaItems = null;

    private MediaProvider(final Set items) {
        MediaItems = items;
    }

    /**
     * Returns null for a null set or for one containing neither PHOTOS nor VIDEOS. Other kinds are
     * dropped, compared by identity.
     */
    public static MediaProvider Create(final Set items) {
        if (items == null)
            return null;

        HashSet mediaItems = new HashSet();
        for (Object item : items) {
            if (item == ProviderItem.PHOTOS || item == ProviderItem.VIDEOS) {
                mediaItems.add(item);
            }
        }

        if (mediaItems.size() <= 0)
            return null;

        return new MediaProvider(mediaItems);
    }

    public Cursor GetSources() throws CursorOverTreeMapException {
        // The map is built when the cursor loads it, not here. Without photo permission the cursor
        // sees an empty map.
        return new CursorOverTreeMap(new CursorOverTreeMap.ItemProvider() {
            @Override
            public SortedMap Load() {
                SortedMap sources = new TreeMap();
                if (PermissionUtil.hasPermission(ProviderItem.PHOTOS, false)) {
                    sources = GetSourcesInternal();
                }
                return sources;
            }
        });
    }

    /**
     * Each non-null, readable directory becomes a source with the internal flag false, keyed by
     * its absolute path, so duplicate paths collapse into one entry. Unreadable directories are
     * only logged at debug level.
     */
    private SortedMap GetSourcesInternal() {
            SortedMap sources = new TreeMap();
            for(File externalStorage : MediaTools.getExternalDirs()) {
                if (externalStorage != null) {
                    if (MediaTools.IsStorageReadable(externalStorage)) {
                        MediaSource source = new MediaSource(externalStorage, MediaItems, false);
                        sources.put(source.GetID(), source);
                    } else {
                        String error = String.format("Cannot read the external storage directory '%s'.", externalStorage.getAbsolutePath());
                        LogUtils.d(LOG_TAG, "Filed to create the Photo Source.", new IOException(error));
                    }
                }
            }
            return sources;
    }

    /**
     * Returns null after logging an error when primary external storage is not writable, so
     * callers must check for null.
     */
    public MediaSource CreateSource() {
        MediaSource source = null;
        File internalStorage = Environment.getExternalStorageDirectory();
        if(MediaTools.IsStorageWritable(internalStorage))
            source = new MediaSource(internalStorage, MediaItems, true);
        else {
            String error = String.format(" Cannot write the external storage directory '%s'.", internalStorage.getAbsolutePath());
            LogUtils.e(LOG_TAG, "Filed to create the Photo Source.", new IOException(error));
        }

        return source;
    }
}
