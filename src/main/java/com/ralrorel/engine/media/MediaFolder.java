/*
 * Builds an in-memory tree of media folders and albums from asset paths and exposes each level
 * through cursors. AddChild walks an AssetPathIterator one segment at a time. It finds or creates
 * the matching subfolder or album in a sorted map keyed by that segment, then hands the rest of
 * the path to the child. GetChildren and GetAlbums later wrap those same maps in cursors.
 */
package com.ralrorel.engine.media;

import android.net.Uri;

import com.ralrorel.engine.Cursor;
import com.ralrorel.engine.CursorOverTreeMap;
import com.ralrorel.engine.Resource;
import com.ralrorel.engine.tools.MediaTools.AssetPathIterator;
import com.ralrorel.exceptions.CursorOverTreeMapException;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class MediaFolder implements Resource {
    /**
     * Serves as both the ID and the source of the display name. It is a bare segment for folders
     * created by AddChild and the root's parent path for the wrapper built by HierarchyBuilder.
     */
    private String ThePath = null;
    private static final String LOG_TAG = MediaFolder.class.getName();
    /**
     * Children are keyed by name or ID, so the TreeMap keeps them sorted and a repeated name maps
     * to a single child.
     */
    SortedMap Subfolders = new TreeMap();
    SortedMap Albums = new TreeMap();

    public MediaFolder(final String path) {
        this.ThePath = path;
    }

    /**
     * Wraps a prebuilt folder and album, each keyed by its ID, and leaves out whichever is empty.
     * Both arguments must be non-null because IsEmpty is called on each.
     */
    public MediaFolder(final String path, final MediaFolder folder, final MediaAlbum album) {
        this.ThePath = path;
        if (!folder.IsEmpty()) {
            this.Subfolders.put(folder.GetID(), folder);
        }
        if (!album.IsEmpty()) {
            this.Albums.put(album.GetID(), album);
        }
    }

    public boolean IsEmpty() {
        return this.Subfolders.size() == 0 && this.Albums.size() == 0;
    }

    /**
     * When the current segment is neither an album nor a folder, nothing is added, which ends the
     * recursive descent.
     */
    public void AddChild(final AssetPathIterator assetPath) {
        if (assetPath.IsAlbum()) {
            final MediaAlbum album = (MediaAlbum) GetChild(assetPath, Albums, new ChildFactory() {
                @Override
                public MediaAlbum Create(final String name) {
                    return new MediaAlbum(name);
                }
            });
            album.AddChild(assetPath.GetNext());
        } else if (assetPath.IsFolder()) {
            final MediaFolder folder = (MediaFolder) GetChild(assetPath, Subfolders, new ChildFactory() {
                @Override
                public MediaFolder Create(final String name) {
                    return new MediaFolder(name);
                }
            });
            folder.AddChild(assetPath.GetNext());

        }
    }

    /**
     * Returns the child stored under the current segment, creating and storing it through the
     * factory on first sight. Paths such as a/b and a/c therefore share one child a.
     */
    private Object GetChild(final AssetPathIterator assetPath, Map containter, final ChildFactory factory) {
        Object folder = containter.get(assetPath.GetCurrent());
        if (folder == null) {
            containter.put(assetPath.GetCurrent(), factory.Create(assetPath.GetCurrent()));
            folder = containter.get(assetPath.GetCurrent());
        }
        return folder;
    }

    public interface ChildFactory {
        Object Create(String name);
    }


    @Override
    public String GetID() {
        return ThePath;
    }

    @Override
    public String GetDisplayName() {
        // Keeps only the last path segment: /storage/emulated/0 gives 0, and a bare name such as
        // DCIM gives itself.
        Uri uri = Uri.parse(ThePath);
        return uri.getLastPathSegment();
    }

    @Override
    public String GetModificationTag() {
        return "";
    }

    @Override
    public String GetMetadata() {
        return "null";
    }

    public Cursor GetChildren() throws CursorOverTreeMapException {
        // The provider hands back this folder's own map rather than a copy.
        return new CursorOverTreeMap(new CursorOverTreeMap.ItemProvider() {
            @Override
            public SortedMap Load() {
                return Subfolders;
            }
        });
    }

    public Cursor GetAlbums() throws CursorOverTreeMapException {
        return new CursorOverTreeMap(new CursorOverTreeMap.ItemProvider() {
            @Override
            public SortedMap Load() {
                return Albums;
            }
        });
    }
}
