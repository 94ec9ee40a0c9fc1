/*
 * A media album identified by its path string, collecting the IDs of file entries passed to
 * AddChild; entries that are not files are skipped. Its display name is the last URI segment of
 * the path, its modification tag is empty, and its metadata is the literal JSON null.
 */
package com.ralrorel.engine.media;

import android.net.Uri;

import com.ralrorel.engine.Resource;
import com.ralrorel.engine.tools.MediaTools;

import java.util.Vector;

public class MediaAlbum implements Resource {
    private static final String LOG_TAG = MediaAlbum.class.getName();
    private String ThePath = null;
    private Vector ThePhotos = new Vector();

    public MediaAlbum(String path) {
        this.ThePath = path;
    }

    public void AddChild(MediaTools.AssetPathIterator i) {
        if (i.IsFile()) {
            this.ThePhotos.add(i.GetID());
        }
    }

    public boolean IsEmpty() {
        return this.ThePhotos.size() == 0;
    }

    @Override
    public String GetID() {
        return this.ThePath;
    }

    @Override
    public String GetDisplayName() {
        // For example, "/sdcard/DCIM/Camera" gives "Camera".
        return Uri.parse(this.ThePath).getLastPathSegment();
    }

    @Override
    public String GetModificationTag() {
        return "";
    }

    @Override
    public String GetMetadata() {
        return "null";
    }

    public Object[] GetItems() {
        return this.ThePhotos.toArray();
    }
}
