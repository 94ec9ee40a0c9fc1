/*
 * Handles the result of a download started for sharing. A failure picks a title and message
 * resource, and a completion passes the local path on; each is moved to the UI thread through a
 * runnable that calls back into showErrorDialog or addDownloadedItem. Both of those hide the
 * activity's progress dialog first, and a success also records the file in the activity's
 * downloadedItems before sharing it.
 */
package com.ralrorel.acronistrueimage;

import android.support.v7.app.AlertDialog;

import com.ralrorel.exceptions.NetworkException;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.Downloader;
import com.ralrorel.utils.LogUtils;

import java.io.IOException;
import java.net.URLConnection;

import pt.ptempresas.cloudbackup.R;

class DownloadAndShareCallback implements Downloader.DownloadCallback {

	final DirectoryBrowseActivity activity;
	final String url;
	final String fileName;

	DownloadAndShareCallback(DirectoryBrowseActivity activity, String url, String fileName) {
		this.activity = activity;
		this.url = url;
		this.fileName = fileName;
	}

	@Override
	public void onException(Exception ex) {
		LogUtils.e(DirectoryBrowseActivity.TAG, "downloadAndShare onException", ex);
		AppHelper.cleanCache(activity);
		// Cleaning up cache

		int dialogTitleId = R.string.could_not_load_item;
		// Defaults are a generic load failure; a NetworkException whose message contains timeout
		// gets the timeout pair, other network errors ask to check the connection, and an
		// IOException mentioning ENOSPC reports a full device.
		int dialogMessageId = R.string.error_operation_header;
		if (ex instanceof NetworkException) {
			if (ex.getMessage() != null && ex.getMessage().contains("timeout")) {
				dialogTitleId = R.string.connection_timeout;
				dialogMessageId = R.string.try_later;
			} else {
				dialogMessageId = R.string.ensure_internet_connection;
			}
		} else if (ex instanceof IOException && ex.getMessage() != null && ex.getMessage().contains("ENOSPC")) {
			dialogMessageId = R.string.no_space_left_on_device;
		}

		activity.runOnUiThread(ShowErrorDialogRunnable.create(this,dialogTitleId, dialogMessageId));
	}

	@SuppressWarnings("WeakerAccess")
	void showErrorDialog(int dialogTitleId, int dialogMessageId) {
		activity.hideProgressDialog();
		AlertDialog alert = new AlertDialog.Builder(activity)
				.setTitle(dialogTitleId)
				.setMessage(dialogMessageId)
				.setPositiveButton(R.string.ok, null)
				.create();
		alert.setOnShowListener(ErrorDialogShowListener.create(alert));
		alert.show();
	}

	@Override
	public void onComplete(String fromUrl, String to, String type) {
		// Logs a type guessed from the local file name, but the type passed on is the one the
		// downloader reported.
		LogUtils.i(DirectoryBrowseActivity.TAG, "downloadAndShare onComplete\nfromUrl=" + fromUrl + "\nto="+to+"\ntype="+ URLConnection.guessContentTypeFromName(to));
		activity.runOnUiThread(ShowDownloadedItemRunnable.create(this, url, fileName, to, type));
	}

	@SuppressWarnings("WeakerAccess")
	void addDownloadedItem(String url, String fileName, String localPath, String type) {
		activity.hideProgressDialog();
		activity.downloadedItems.add(new DownloadedItem(activity, url, fileName, localPath, type));
		activity.shareFile(localPath, type);
	}

	@Override
	public void onCancel() {
		LogUtils.w(DirectoryBrowseActivity.TAG, "downloadAndShare onCancel()");
	}
}
