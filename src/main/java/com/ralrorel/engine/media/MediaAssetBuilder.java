/*
 * Target for a download written to a given file. Chunk URIs are that file's URI with an offset
 * query parameter. Commit finalises the download: it renames the file via FileUtils, drops its
 * recovery temp-file record, and asks the media scanner to index the result.
 */
package com.ralrorel.engine.media;

import android.content.Intent;
import android.net.Uri;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.engine.interfaces.MediaAssetBuilderNative;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.FileUtils;
import com.ralrorel.utils.LogUtils;

import java.io.File;

public class MediaAssetBuilder implements MediaAssetBuilderNative {
    private static final String LOG_TAG = MediaAssetBuilder.class.getName();
    private File mFile;

    public MediaAssetBuilder(File suggestedName){
        mFile = suggestedName;
        LogUtils.d(MediaAssetBuilder.LOG_TAG, String.format("Download name: %s ", mFile.getAbsoluteFile()));
    }

    @Override
    public Uri CreateChunkUri(long offset) {
        Uri.Builder uri_builder = Uri.fromFile(mFile).buildUpon();
        // For example, offset 4096 produces a file URI ending in "?offset=4096".
        uri_builder.appendQueryParameter("offset", String.valueOf(offset));
        return uri_builder.build();
    }

    @Override
    public void Commit(){
        final File dest = FileUtils.RenameDownloadFile(mFile);
        AppHelper.deleteRecord4RecoveryTempFilename(dest.toString());
        // Uses dest, the path returned by the rename, so the scanner indexes the final name rather
        // than mFile.
        AppContext.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
    }
}
