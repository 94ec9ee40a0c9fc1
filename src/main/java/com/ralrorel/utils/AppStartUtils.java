package com.ralrorel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ralrorel.acronistrueimage.BackupActivity;
import com.ralrorel.acronistrueimage.DeviceBrowseActivity;
import com.ralrorel.acronistrueimage.DirectoryBrowseActivity;
import com.ralrorel.acronistrueimage.MainActivity;
import com.ralrorel.acronistrueimage.NewBackupsFoundActivity;
import com.ralrorel.acronistrueimage.start.SplashActivity;
import com.ralrorel.acronistrueimage.start.StartActivity;
import com.ralrorel.acronistrueimage.start.cloud.StartCloudActivity;
import com.ralrorel.acronistrueimage.start.local.StartLocalActivity;
import com.ralrorel.acronistrueimage.start.onboarding.OnBoardingDataToBackupActivity;
import com.ralrorel.acronistrueimage.start.whatsnew.WhatsNewActivity;
import com.ralrorel.browse.items.IAmItem;
import com.ralrorel.engine.DeviceReader;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser;
import com.ralrorel.engine.control.TaskResult;

import java.io.Serializable;

/**
 * Starts the app's screens. The screens the app is routed to by its state (splash, start, main,
 * What's New, new backups found, onboarding) each begin a new task, so the screens before them
 * are closed.
 */
public final class AppStartUtils {

    private AppStartUtils() {
    }

    public static void startMainActivity(Context context) {
        startRoot(context, MainActivity.class);
    }

    public static void startStartActivity(Context context) {
        startRoot(context, StartActivity.class);
    }

    public static void startSplashActivity(BackupActivity activity) {
        startRoot(activity, SplashActivity.class);
    }

    public static void startWhatsNew(Context context) {
        startRoot(context, WhatsNewActivity.class);
    }

    public static void startNewBackupsFoundActivity(Context context) {
        startRoot(context, NewBackupsFoundActivity.class);
    }

    public static void startOnBoardingDataToBackupActivity(Context context) {
        startRoot(context, OnBoardingDataToBackupActivity.class);
    }

    public static void startStartCloudActivity(Context context) {
        context.startActivity(new Intent(context, StartCloudActivity.class));
    }

    public static void startStartLocalActivity(Context context, boolean startHowTo) {
        context.startActivity(StartLocalActivity.createIntent(context, startHowTo));
    }

    /**
     * The system's details screen of this app, where the user can grant the permissions.
     */
    public static void startAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Desktop archives have an archive type and are browsed as a directory tree; mobile archives
     * are browsed by data category.
     */
    public static void startDeviceBrowse(Activity activity, IAmItem item) {
        AndroidDesktopArchiveBrowser.ArchiveType archiveType = item.getArchiveType();
        Intent intent = new Intent(activity,
                archiveType != null ? DirectoryBrowseActivity.class : DeviceBrowseActivity.class);
        intent.putExtra("device_browser", (Serializable) item.getDeviceBrowser());
        intent.putExtra("backup_name", item.getArchiveName());
        if (archiveType != null) {
            intent.putExtra("backup_type", archiveType.name());
        }
        activity.startActivity(intent);
    }

    /**
     * Once the restore has started, the main screen shows its progress; any other result is
     * handled by the activity.
     */
    public static void startRestore(final BackupActivity activity, DeviceReader deviceReader) {
        activity.startRestore(deviceReader, (result, providers, error) -> {
            if (result == TaskResult.SUCCESS) {
                startMainActivity(activity);
            } else {
                activity.getListener().onTaskFinished(result, providers, error);
            }
        });
    }

    private static void startRoot(Context context, Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
