/*
 * Wraps AlarmManager for broadcast alarms aimed at a receiver class. Every method builds the same
 * explicit Intent and a broadcast PendingIntent with alarmId as its request code. A receiver class
 * plus an id therefore names one alarm: setting it again replaces it, cancelAlarm removes it, and
 * isAlarmSet checks that it exists. Times use the ELAPSED_REALTIME clock, which counts
 * milliseconds since boot and does not wake the device.
 */
package com.ralrorel.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.utils.LogUtils;

import java.util.Locale;

public class AlarmHelper {

    private static final String TAG = AlarmHelper.class.getName();

    /**
     * The intervals are 60,000, 3,600,000 and 600,000 milliseconds.
     */
    public static long MINUTE_MS = 60 * 1000;
    public static long HOUR_MS = 60 * MINUTE_MS;
    public static long TEN_MINUTES_MS = 10 * MINUTE_MS;

    /**
     * Used as PendingIntent request codes; distinct ids keep each receiver's alarm separate from
     * the others.
     */
    public static int BACKUP_ALARM_ID = 1;
    public static int WATCHDOG_BACKUP_ID = 2;
    public static int WATCHDOG_BACKING_UP_ID = 3;

    public static PendingIntent setRepeatingAlarm(Class<?> receiverClass, int alarmId, long interval) {
        Context context = AppContext.getApplication();
        Intent alarmIntent = new Intent(context, receiverClass);
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent instead of creating a
        // second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A first trigger of 0 is already past, so the first delivery comes soon. Inexact
        // repeating lets the system batch deliveries around the interval.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, 0, interval, pendingIntent);
        LogUtils.d(TAG, String.format(Locale.US, "setRepeatAlarm: %s, interval: %d", receiverClass.getName(), interval));
        return pendingIntent;
    }

    public static PendingIntent setAlarm(Class<?> receiverClass, int alarmId, long trigger) {
        Context context = AppContext.getApplication();
        Intent alarmIntent = new Intent(context, receiverClass);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A one-shot alarm; on newer platform levels the system may deliver it inexactly.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, trigger, pendingIntent);
        LogUtils.d(TAG, String.format(Locale.US, "setAlarm: %s, trigger: %d", receiverClass.getName(), trigger));
        return pendingIntent;
    }

    public static PendingIntent cancelAlarm(Class<?> receiverClass, int alarmId) {
        Context context = AppContext.getApplication();
        Intent alarmIntent = new Intent(context, receiverClass);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent too makes a later isAlarmSet with FLAG_NO_CREATE find
        // nothing and return false.
        pendingIntent.cancel();
        LogUtils.d(TAG, String.format(Locale.US, "clearAlarm: %s", receiverClass.getName()));
        return pendingIntent;
    }

    public static boolean isAlarmSet(Class<?> receiverClass, int alarmId) {
        Context context = AppContext.getApplication();
        Intent alarmIntent = new Intent(context, receiverClass);
        // FLAG_NO_CREATE returns null instead of creating one when no matching PendingIntent
        // exists, so the check never registers anything.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, alarmIntent, PendingIntent.FLAG_NO_CREATE);
        boolean check = (pendingIntent != null);
        LogUtils.d(TAG, String.format(Locale.US, "checkAlarm: %s - %s", receiverClass.getName(), Boolean.toString(check)));
        return check;
    }
}
