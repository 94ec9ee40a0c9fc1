/*
 * Writes a downloaded asset: a URI per chunk offset, then a commit.
 */
package com.ralrorel.engine.interfaces;

import android.net.Uri;

public interface MediaAssetBuilderNative {
    void Commit();
    Uri CreateChunkUri(long offset);
}
