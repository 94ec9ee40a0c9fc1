package com.ralrorel.acronistrueimage;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.ralrorel.browse.fragments.DirectoryBrowseFragment;
import com.ralrorel.browse.items.DirectoryItem;
import com.ralrorel.contracts.DirectoryFilter;
import com.ralrorel.contracts.Refreshable;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.Downloader;
import com.ralrorel.utils.FileUtils;
import com.ralrorel.utils.PermissionUtil;
import com.ralrorel.utils.UIHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import pt.ptempresas.cloudbackup.R;

/**
 * Folders and files of a computer backup. A tap on a folder opens it and back goes up one level;
 * a file can be downloaded and shared, or saved to the Downloads folder of the device.
 */
public class DirectoryBrowseActivity extends BrowseListActivity implements Refreshable, DirectoryFilter {

    static final String TAG = DirectoryBrowseActivity.class.getName();

    /**
     * Files downloaded for sharing, in download order.
     */
    final List downloadedItems = new ArrayList();

    private DirectoryBrowseFragment directoryFragment;
    private DownloadProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.deviceBrowser != null) {
            setContentView(R.layout.activity_directory_browse);
            initToolbar();
            directoryFragment = DirectoryBrowseFragment.newInstance(deviceBrowser, backupName, backupType);
            showFragment(directoryFragment);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the folder on screen; above the root it closes the screen.
        if (directoryFragment == null || !directoryFragment.browseDirectory(null)) {
            super.onBackPressed();
        }
    }

    @Override
    public void refresh() {
        getSupportActionBar().setTitle(directoryFragment.resolveTitle());
    }

    /**
     * A tap: folders open, files are offered for download. Disabled folders do nothing.
     */
    @Override
    public boolean isBrowsable(DirectoryItem directoryItem) {
        if (directoryItem.isDisabled()) {
            return false;
        }
        if (directoryItem.isBrowsable()) {
            return directoryFragment.browseDirectory(directoryItem);
        }
        showItemDialog(directoryItem);
        return false;
    }

    /**
     * A long press: files are offered for download.
     */
    @Override
    public boolean isSelectable(DirectoryItem directoryItem) {
        if (directoryItem.isDownloadable()) {
            showItemDialog(directoryItem);
            return true;
        }
        return false;
    }

    private void showItemDialog(DirectoryItem item) {
        DialogInterface.OnClickListener listener = DirectoryItemClickListener.create(this, item);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(item.getName())
                .setPositiveButton(R.string.share_file, listener)
                .setNeutralButton(R.string.save_file, listener)
                .setNegativeButton(R.string.cancel_button, null)
                .create();
        dialog.setOnShowListener(DirectoryDialogShowListener.create(dialog));
        dialog.show();
    }

    static void onItemDialogShow(AlertDialog dialog, DialogInterface shownDialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(UIHelper.COLOR_PRIMARY);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(UIHelper.COLOR_PRIMARY);
    }

    void onItemDialogClick(DirectoryItem item, DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                download(item.getContentUrl(), item.getName(),
                        new DownloadAndShareCallback(this, item.getContentUrl(), item.getName()));
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                File destination = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), item.getName());
                // PHOTOS maps to the storage write permission that saving needs.
                Set providers = Collections.singleton(ProviderItem.PHOTOS);
                PermissionUtil.requestPermissionsAsync(this, providers, true,
                        PermissionCheckCallback.create(this, providers, item.getContentUrl(), destination.getPath()));
                break;
            default:
                break;
        }
    }

    /**
     * Downloads the file at url into destination once every requested provider is granted; a
     * blocked permission sends the user to the app settings.
     */
    void onPermissionsChecked(Set requested, String url, String destination, Set permissions, Set missedPermissions) {
        if (PermissionUtil.isAllProvidersPresent(requested, permissions)) {
            final File target = new File(destination);
            download(url, target.getName(), new DownloadAndShareCallback(this, url, target.getName()) {
                @Override
                public void onComplete(String fromUrl, String to, String type) {
                    try {
                        File saved = copyFile(new File(to), target);
                        runOnUiThread(() -> onFileSaved(saved));
                    } catch (IOException e) {
                        onException(e);
                    }
                }
            });
        } else if (!missedPermissions.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.blocked_permission_title)
                    .setMessage(R.string.blocked_permission_message)
                    .setPositiveButton(R.string.settings_button, (dialog, which) -> AppStartUtils.startAppSettings(this))
                    .setNegativeButton(R.string.cancel_button, null)
                    .show();
        }
    }

    /**
     * Copies into a new file next to target, numbered if the name is taken.
     */
    private static File copyFile(File source, File target) throws IOException {
        File result = FileUtils.createUniqueFile(target);
        try (FileInputStream in = new FileInputStream(source);
             FileOutputStream out = new FileOutputStream(result)) {
            in.getChannel().transferTo(0, source.length(), out.getChannel());
        }
        return result;
    }

    private void onFileSaved(File file) {
        hideProgressDialog();
        AppHelper.showMessage(this, getString(R.string.file_saved, file.getPath()), Toast.LENGTH_LONG);
    }

    private void download(String url, String fileName, Downloader.DownloadCallback callback) {
        progressDialog = new DownloadProgressDialog(this, fileName);
        progressDialog.show();
        new Downloader(this).download(url, fileName, progressDialog, DirectoryProgressListener.create(this), callback);
    }

    /**
     * Runs on the download thread; done is true once the whole body has been read.
     */
    void onProgressUpdate(long bytesDone, long bytesTotal, boolean done) {
        DownloadProgressDialog dialog = progressDialog;
        if (dialog != null) {
            dialog.updateProgress(bytesDone, bytesTotal);
        }
    }

    void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    void shareFile(String localPath, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setTypeAndNormalize(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(localPath)));
        startActivity(Intent.createChooser(intent, getString(R.string.share_file)));
    }
}
