/*
 * Starts the backup engine when the one-shot backup alarm fires, and schedules or cancels that
 * alarm. setNextBackup turns a wall-clock date into an elapsed-realtime trigger, and a null date
 * cancels the alarm.
 */
package com.ralrorel.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.LogUtils;

import java.util.Date;

public class AlarmBackupReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmBackupReceiver.class.getName();

    EngineServiceApi archive;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG, "onReceive");
        // The system creates a new receiver instance for each broadcast, so archive is injected on
        // every onReceive before it is read.
        AppContext.getAppComponent().inject(this);
        // An engine that is already running is left alone; only a stopped one is started and then
        // asked to turn on continuous backup.
        if (!archive.isServiceRunning()) {
            archive.start();
            AppHelper.tryTurnOnContinuousBackup(archive);
        }
    }

    public static void setNextBackup(Date nextBackupDate) {
        if (nextBackupDate != null) {
            // For example, a backup due 90,000 ms from now with an uptime of 1,000,000 ms gives a
            // trigger of 1,090,000. A past date gives a negative delay, and a past trigger makes
            // the alarm fire right away.
            long alarmTracker = nextBackupDate.getTime() - new Date().getTime();
            // the alarm clock counts from boot, so the delay is added to the current elapsed time
            AlarmHelper.setAlarm(AlarmBackupReceiver.class, AlarmHelper.BACKUP_ALARM_ID, SystemClock.elapsedRealtime() + alarmTracker);
            LogUtils.d(TAG, "setNextBackup trigger " + alarmTracker);
        } else {
            AlarmHelper.cancelAlarm(AlarmBackupReceiver.class, AlarmHelper.BACKUP_ALARM_ID);
            LogUtils.d(TAG, "clearAlarm");
        }
    }
}
