/*
 * Plain record of one finished download: source url, file name, local path and MIME type, plus the
 * owning activity.
 */
package com.ralrorel.acronistrueimage;

class DownloadedItem {

	String url;
	String fileName;
	String localPath;
	String mimeType;

	final DirectoryBrowseActivity owner;

	DownloadedItem(DirectoryBrowseActivity owner, String url, String fileName, String localPath, String mimeType) {
		this.owner = owner;
		this.url = url;
		this.fileName = fileName;
		this.localPath = localPath;
		this.mimeType = mimeType;
	}

}
