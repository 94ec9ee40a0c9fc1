package com.ralrorel.utils;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public class FileUtils {

	private static final List /*<String>*/ ROOTS = new LinkedList();

	public static final String DOWNLOAD_POSTFIX = "download";

	public static File createFileDirs(File file) {

		final File DIR = file.getParentFile();
		// mkdirs returns false for an existing directory too, so isDirectory decides failure. The
		// file must have a parent path.
		if (!DIR.mkdirs() && !DIR.isDirectory()) {
			throw new RuntimeException("File '" + DIR + "' is not a directory");
		}
		return DIR;
	}

	/**
	 * Creates an empty file in the parent directory, skipping taken names: with "report.pdf"
	 * present it creates "report(2).pdf".
	 */
	public static File createUniqueFile(File file) throws IOException {
		final File DIR = createFileDirs(file);
		File newFile;
		FileNameGenerator Generator = new FileNameGenerator(file.getName());
		// existing names are skipped; a failed creation is retried up to 5 times
		int attempts = 5;
		while (true) {
			newFile = new File(DIR, Generator.GetNext());

			if(newFile.exists()) {
				continue;
			}

			// createNewFile returns false when the name was taken meanwhile, so the next name is
			// tried. Once attempts are used up the loop stops, and the check below tests only
			// existence.
			if (!newFile.createNewFile() && attempts-- > 0) {
				continue;
			}
			break;
		}

		if (!newFile.exists()) {
			throw new RuntimeException("Failed to create file.");
		}
		return newFile;
	}

	/**
	 * Returns the original file if the rename fails, so callers compare the result to tell.
	 */
	public static File Rename(File origFile, String targetName) {

		File newFile = new File(targetName);
		return origFile.renameTo(newFile) ? newFile : origFile;
	}

	/**
	 * Strips the "download" suffix from the whole path: "/x/a.pdfdownload" becomes "/x/a.pdf".
	 * Other paths come back unchanged.
	 */
	public static File RenameDownloadFile(File origFile) {

		String origName = origFile.getPath();
		return origName.endsWith(DOWNLOAD_POSTFIX) ?
				Rename(origFile, origName.substring(0, origName.length() - DOWNLOAD_POSTFIX.length())) :
					origFile;
	}

	public static boolean delete(File file) {
		if (file != null && file.exists()) {
			return file.delete();
		}
		return false;
	}

	public static boolean delete(Object filePath) {
		if (filePath != null) {
			return delete(new File(filePath.toString()));
		}
		return false;
	}

	public static void delete(Set filePaths){
		for (Object filePath : filePaths) {
			if(filePath != null) {
				delete(new File(filePath.toString()));
			}
		}
	}

	/**
	 * Deletes direct children only; File.delete fails on non-empty subdirectories, which then
	 * remain.
	 */
	public static void cleanDirectory(File directory) {
		if (directory != null && directory.isDirectory()) {
			File[] files = directory.listFiles();
			if (files != null) {
				for (File file : files) {
					delete(file);
				}
			}
		}
	}

	/**
	 * Returns a cache directory with the given child path, trying the removable
	 * cache first if requested, then the external cache, then the internal cache.
	 */
	public static File getAvailableCacheDirectory(Context context, String path, boolean preferExternal) {
		if (preferExternal) {
			File root = getRemovableCache(context);
			if (root != null) {
				return getFileWithChildren(root, path);
			}
		}
		File root = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// getExternalCacheDir can return null; the internal cache is then used.
			root = getFileWithChildren(context.getExternalCacheDir(), path);
			if (root != null) {
				return root;
			}
		}
		return getFileWithChildren(context.getCacheDir(), path);
	}

	/**
	 * Returns root/path, creating it if needed, or null when root is null or creation fails. A
	 * null path yields root itself.
	 */
	private static File getFileWithChildren(File root, String path){
		if (root != null){
			if (path != null){
				root = new File(root, path);
			}
			return (root.exists() || root.mkdirs() ? root : null);
		}
		return null;
	}

	/**
	 * Builds the app cache path on the first mounted root other than the
	 * primary external storage, or returns null if there is none.
	 */
	public static File getRemovableCache(Context context){
		String packageName = context.getPackageName();
		File emulatedDir = Environment.getExternalStorageDirectory();
		final File[] cachePaths = ContextCompat.getExternalCacheDirs(context);
		if (cachePaths.length > 0 && cachePaths[0] != null){
			// Rebuilds the first external cache path on another root. Example: primary
			// "/storage/emulated/0" and cache "/storage/emulated/0/Android/data/pkg/cache" give
			// "/Android/data/" and "/cache", so root "/mnt/ext" yields
			// "/mnt/ext/Android/data/pkg/cache".
			String cacheDirSdCard = cachePaths[0].getAbsolutePath();
			int pckgIndex = cacheDirSdCard.indexOf(packageName);
			String cacheDirSdCardEnding = cacheDirSdCard.substring(pckgIndex + packageName.length());
			String sdCardRoot = cacheDirSdCard.substring(emulatedDir.getAbsolutePath().length(), pckgIndex);
			// search in all removable mount points
			for (Object root : getRoots(true)) {
				// Uses the first listed root other than primary storage; the directory is not
				// created here.
				if (!root.equals(emulatedDir)){
					return new File((File) root, String.format("%s%s%s", sdCardRoot, packageName, cacheDirSdCardEnding));
				}
			}
		}
		return null;
	}

	/**
	 * Get file representation of available roots
	 * @return readable and writable root directories
	 */
	public static synchronized List /*<File>*/ getRoots(boolean force) {
		return wrapRoots(getRootsImpl(force));
	}

	private static List /*<File>*/ wrapRoots(List /*<String>*/ roots) {

		List /*<File>*/ result = new LinkedList();

		for (Object root : roots) {
			File file = new File((String) root);
			if (file.isDirectory() && file.canRead() && file.canWrite()) {
				result.add(file);
			}
		}
		return result;
	}

	/**
	 * Retrieves list of roots on the device which are mounted.
	 * @param force Force to re-read roots' list.
	 * @return List of roots' paths
	 */
	private static List /*<String>*/ getRootsImpl(boolean force){

		// ROOTS is a shared static cache, and callers get that same list, so a forced call changes
		// what earlier callers hold.
		if (force) {
			ROOTS.clear();
		} else if (!ROOTS.isEmpty()) {
			return ROOTS;
		}

		// init with default
		File defaultDirectory = Environment.getExternalStorageDirectory();
		String defaultRoot = defaultDirectory.getAbsolutePath();
		String defaultAltRoot = defaultDirectory.getParent();

		// The primary storage root is always the first entry.
		ROOTS.add(defaultRoot);

		// get secondary storage paths
		Scanner s = null;
		try{
			s = new Scanner(new File("/proc/mounts"));

			while(s.hasNext()){

				String tmp = s.nextLine();
				// keep vold/fuse mounts, skipping secure and asec ones
				if ((tmp.contains("/dev/block/vold/") || tmp.contains("/dev/fuse")) && 
						!tmp.contains("secure") && 
						!tmp.contains("asec") && 
						!tmp.equalsIgnoreCase(defaultRoot)) {

					// In a /proc/mounts line the second space-separated field is the mount point.
					String[] strings = tmp.split(" ");
					String root = strings[1];

					// Skips duplicates and any mount under the parent of the primary root.
					if (!ROOTS.contains(root) && !root.startsWith(defaultAltRoot)) {
						ROOTS.add(root);
					}
				}  
			}
		} catch (FileNotFoundException ex){
			ex.printStackTrace();
		} finally {
			if (s != null) s.close();
		}

		return ROOTS;
	}
}
