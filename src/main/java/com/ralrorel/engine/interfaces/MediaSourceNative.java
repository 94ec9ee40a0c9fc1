/*
 * Access to a media library: its root folder, a cursor over assets filtered by a set, a builder
 * for a downloaded asset from a suggested URI, and lookup, URI resolution or creation of an asset
 * from its path, times, MIME type, resource kind and, for lookup and URI resolution, JSON metadata
 * and display name.
 */
package com.ralrorel.engine.interfaces;

import android.net.Uri;

import com.ralrorel.engine.Cursor;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.media.MediaAsset;
import com.ralrorel.engine.media.MediaAssetBuilder;
import com.ralrorel.engine.media.MediaFolder;
import com.ralrorel.exceptions.CursorOverTreeMapException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public interface MediaSourceNative {
    MediaFolder GetRoot() throws CursorOverTreeMapException;

    Cursor GetAssets(HashSet of_filter) throws CursorOverTreeMapException;

    MediaAssetBuilder CreateMediaAssetBuilder(Uri suggested_asset) throws IOException;

    Uri GetAssetUri(JSONObject asset_metadata, String asset_path, String asset_display_name, Date asset_creation_time, Date asset_mod_time, String asset_mime_type, ProviderItem resourceKind) throws org.json.JSONException;

    /**
     * Unlike GetAssetUri, FindAsset also takes an asset tag, and it may throw I/O and
     * digest-algorithm exceptions as well as JSON ones.
     */
    MediaAsset FindAsset(JSONObject asset_metadata, String asset_path, String asset_tag, String asset_display_name, Date asset_creation_time, Date asset_mod_time, String asset_mime_type, ProviderItem resourceKind) throws JSONException, IOException, NoSuchAlgorithmException;

    /**
     * CreateAsset takes no metadata, display name or tag and declares no checked exceptions.
     */
    MediaAsset CreateAsset(String asset_path, Date asset_creation_time, Date asset_mod_time, String asset_mime_type, ProviderItem resourceKind);
}
