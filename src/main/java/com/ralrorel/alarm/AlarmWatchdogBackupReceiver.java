/*
 * A watchdog on a repeating hourly alarm that tries to turn on continuous backup each time it
 * fires. It does this whether or not the engine is running. startWatchdog registers the alarm, and
 * a repeat call replaces it under WATCHDOG_BACKUP_ID.
 */
package com.ralrorel.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.LogUtils;

public class AlarmWatchdogBackupReceiver extends BroadcastReceiver  {
    private static final String TAG = AlarmWatchdogBackupReceiver.class.getName();

    EngineServiceApi archive;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG, "onReceive");
        // Injected per broadcast, since each delivery gets a new receiver instance.
        AppContext.getAppComponent().inject(this);
        AppHelper.tryTurnOnContinuousBackup(archive);
    }

    public static void startWatchdog() {
        LogUtils.d(TAG, "startWatchdog");
        AlarmHelper.setRepeatingAlarm(AlarmWatchdogBackupReceiver.class,
                                      AlarmHelper.WATCHDOG_BACKUP_ID,
                                      AlarmHelper.HOUR_MS);
    }
}
