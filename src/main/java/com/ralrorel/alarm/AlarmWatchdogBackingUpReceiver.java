/*
 * A watchdog on a repeating ten-minute alarm that restarts the backup engine whenever it finds the
 * engine stopped. Calling startWatchdog again replaces the same alarm, because the receiver class
 * and WATCHDOG_BACKING_UP_ID stay the same.
 */
package com.ralrorel.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.utils.LogUtils;

public class AlarmWatchdogBackingUpReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmWatchdogBackingUpReceiver.class.getName();

    EngineServiceApi archive;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG, "onReceive");
        // Injected on each broadcast, because the system creates a fresh receiver each time.
        AppContext.getAppComponent().inject(this);
        // Unlike the backup alarm receiver, this one only starts the engine and does not try to
        // turn on continuous backup.
        if (!archive.isServiceRunning()) {
            archive.start();
        }
    }

    public static void startWatchdog() {
        LogUtils.d(TAG, "startWatchdog");
        AlarmHelper.setRepeatingAlarm(AlarmWatchdogBackingUpReceiver.class,
                                      AlarmHelper.WATCHDOG_BACKING_UP_ID,
                                      AlarmHelper.TEN_MINUTES_MS);
    }
}
