/*
 * Gathers diagnostic files for a support report into the cache directory. These are a device-info
 * text file, zips of the settings and state SQLite databases with their -shm and -wal companions,
 * and one zip for each log file. GetApplicationLogs returns these files. When AppContext asks for
 * it, the method also packs the device info, the database zips and the raw logs into one archive
 * in the app's external files folder. zipFiles does all the archiving and returns null when it
 * fails.
 */
package com.ralrorel.engine;

import android.content.pm.PackageManager;
import android.os.Build;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogProvider
{
    public static List<File> GetApplicationLogs(String accountName)
    {
        // log_files is what callers receive; source_files feeds the external archive and holds the
        // raw log files instead of their zips.
        List<File> log_files = new ArrayList<File>();
        List<File> source_files = new ArrayList<File>();

        File devInfoFile = deviceFileInfo(accountName);
        log_files.add(devInfoFile);
        source_files.add(devInfoFile);

        // packing sqlite database (main database)
        File dbfile = AppContext.getSettingsDatabaseFile();
        File zippedDbFile = createZipFileInCache(dbfile.getName() );
        // The -shm and -wal companions go in with the SQLite file because the write-ahead log can
        // hold committed data not yet in the main file. Any of the three that is missing is
        // skipped.
        zippedDbFile = zipFiles(zippedDbFile, dbfile, addSuffix(dbfile, "-shm"), addSuffix(dbfile, "-wal"));
        log_files.add(zippedDbFile);
        source_files.add(zippedDbFile);

        // packing sqlite database (secondary database)
        dbfile = AppContext.getStateDatabaseFile();
        zippedDbFile = createZipFileInCache(dbfile.getName() );
        zippedDbFile = zipFiles(zippedDbFile, dbfile, addSuffix(dbfile, "-shm"), addSuffix(dbfile, "-wal"));
        log_files.add(zippedDbFile);
        source_files.add(zippedDbFile);

        // packing log files
        File[] logFiles = LogUtils.GetLogFiles();
        for (File logFile : logFiles)
        {
            zippedDbFile = createZipFileInCache(logFile.getName() );
            zippedDbFile = zipFiles(zippedDbFile, logFile);
            // A failed log zip is left out of the returned list, while the raw log still goes into
            // the external archive's sources.
            if(zippedDbFile != null) log_files.add(zippedDbFile);

            source_files.add(logFile);
        }

        if(AppContext.shouldSaveLogsToSd())
        {
            // The name comes from the current Date's toString plus .zip, and the file is not
            // marked for deletion; the database zips end up nested inside this archive.
            File zippedUserLog = createZipFileOnSD(new Date().toString());
            zipFiles(zippedUserLog, source_files.toArray(new File[source_files.size()]));
        }

        return log_files;
    }

    private static File deviceFileInfo(String accountName)
    {
        // The fixed name means each call rewrites the same file; if writing fails, the error is
        // logged and null is returned.
        File deviceInfoFile = new File(AppContext.getApplication().getCacheDir(), "device-info.txt");
        deviceInfoFile.deleteOnExit();

        try
        {
            OutputStream outputStream = new FileOutputStream(deviceInfoFile);
            try
            {
                outputStream.write(deviceInfo(accountName).getBytes());
            }
            finally
            {
                outputStream.close();
            }
        }
        catch(IOException e)
        {
            LogUtils.e(LOG_TAG, String.format("Failed create device-info.txt: %s", e.getMessage()), e);
            deviceInfoFile = null;
        }

        return deviceInfoFile;
    }

    private static File createZipFileInCache(String filename)
    {
        File zippedLog = new File(AppContext.getApplication().getCacheDir(), filename + ".zip");
        // deleteOnExit removes the file only when the VM exits normally; a later call with the
        // same name overwrites the earlier archive.
        zippedLog.deleteOnExit();
        return zippedLog;
    }

    private static File createZipFileOnSD(String filename)
    {
        File zippedLog = new File(AppContext.getApplication().getExternalFilesDir(null), filename + ".zip");
        return zippedLog;
    }

    /**
     * Each existing file becomes one entry named by its base name; null or missing files are
     * skipped. Files with the same name in different
     * folders would collide. Any IOException returns null, and the partial zip is left behind.
     */
    private static File zipFiles(File zippedLog, File... files)
    {
        try
        {
            ZipOutputStream zipOutStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zippedLog)));
            try
            {
                for (File file : files)
                {
                    if (file == null || !file.exists()) continue;
                    zipOutStream.putNextEntry(new ZipEntry(file.getName()));
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try
                    {
                        // A count of Long.MAX_VALUE asks for everything from position 0 to the end
                        // of the file. The bytes go through a channel wrapped around the zip
                        // stream, so they are compressed into the current entry.
                        fileInputStream.getChannel().transferTo(0, Long.MAX_VALUE, Channels.newChannel(zipOutStream));
                    }
                    finally
                    {
                        fileInputStream.close();
                    }
                    zipOutStream.closeEntry();
                }
            }
            finally
            {
                // Closing the zip stream writes the archive's central directory, without which the
                // zip cannot be read.
                zipOutStream.close();
            }
        }
        catch (IOException e)
        {
            LogUtils.e(LOG_TAG, String.format("Failed to zip log file: %s", e.getMessage()), e);
            zippedLog = null;
        }

        return zippedLog;
    }

    private static File addSuffix(File origin, String shm)
    {
        // Appends the text to the full path, so app.db with -shm gives app.db-shm in the same
        // folder.
        return new File(origin.getPath() + shm);
    }

    public static String deviceInfo(String accountName)
    {
        String OSVersion = Build.VERSION.RELEASE;
        String manufacturer = Build.MANUFACTURER;
        // The model slot in the report is filled from Build.DEVICE, while Device.GetModel uses
        // Build.MODEL.
        String model = Build.DEVICE;
        String version = "unknown";
        try
        {
            version = AppContext.getApplication().getPackageManager().getPackageInfo(AppContext.getApplication().getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LogUtils.e(LOG_TAG, String.format("Failed to get application build number: %s", e.getMessage()), e);
        }

        // Produces "Device info: maker device Android release", then "Build: versionName" (or
        // unknown), then "AccountName: name", followed by a blank line.
        return String.format ("Device info: %s %s Android %s\nBuild: %s\nAccountName: %s\n\n", manufacturer, model, OSVersion, version, accountName);
    }

    private final static String LOG_TAG = LogProvider.class.getName();
}
