/*
 * Schedules local notifications as exact wake-up alarms and posts them when they fire.
 * addNotification packs the whole task into the alarm intent's extras and schedule arms it;
 * LocalPushReceiver gets that same intent back, calls show, and for a repeating task passes it to
 * schedule again with a later trigger. The task id serves as the PendingIntent request code, the
 * notification id and an extra, which ties the alarm, the posted notification and its tap
 * together.
 */
package com.teltatra.sdk.allin.push.local;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.core.allin.AllinBaseManager;

/**
 * Local notifications on AlarmManager: one alarm per task whose request code is the task id, so a new task with the
 * same id replaces the old one. LocalPushReceiver shows the notification when the alarm fires and handles its tap.
 */
public class NotificationHelper {
    private static final String TAG = "NotificationHelper";
    private static final String CHANNEL_ID = "allin_local_push";
    static final String ACTION_SHOW = "com.teltatra.sdk.allin.push.local.SHOW";
    static final String ACTION_CLICK = "com.teltatra.sdk.allin.push.local.CLICK";
    static final String EXTRA_ID = "allin_push_id";
    static final String EXTRA_TITLE = "allin_push_title";
    static final String EXTRA_BODY = "allin_push_body";
    static final String EXTRA_TRIGGER = "allin_push_trigger";
    static final String EXTRA_REPEAT = "allin_push_repeat";
    /** the payload's key in the intent that opens the app's launch activity after a tap */
    public static final String EXTRA_PAYLOAD = "allin_push_payload";

    /**
     * FLAG_UPDATE_CURRENT makes a PendingIntent for an equal intent and request code take the new
     * extras, so an id keeps one alarm with fresh data; the immutable flag is added where the
     * platform has it, since newer Android releases require a mutability flag.
     */
    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT
            | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

    /** Shows the notification at triggerAtMillis, and again every repeatMillis unless that is 0. */
    public static void addNotification(int id, String title, String body, String payload, long triggerAtMillis, long repeatMillis) {
        Context context = AllinBaseManager.getInstance().getContext();
        // The receiver gets back only this intent, so every field it needs travels as an extra; a
        // repeatMillis of 0 or less makes LocalPushReceiver stop after the first showing.
        Intent intent = alarmIntent(context)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_BODY, body)
                .putExtra(EXTRA_PAYLOAD, payload)
                .putExtra(EXTRA_TRIGGER, triggerAtMillis)
                .putExtra(EXTRA_REPEAT, repeatMillis);
        schedule(context, intent);
    }

    public static void cancel(int[] ids) {
        Context context = AllinBaseManager.getInstance().getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int id : ids) {
            // FLAG_NO_CREATE returns the existing PendingIntent or null and never makes one; the
            // intent without extras still matches, because intent matching ignores extras and
            // compares only action, component and request code.
            PendingIntent operation = PendingIntent.getBroadcast(context, id, alarmIntent(context),
                    FLAGS | PendingIntent.FLAG_NO_CREATE);
            if (operation != null) {
                alarmManager.cancel(operation);
                operation.cancel();
            }
            Flog.d(TAG, "cancel " + id + (operation == null ? ": none scheduled" : ""));
        }
    }

    /** Arms the alarm that the intent describes, at its trigger time. */
    static void schedule(Context context, Intent intent) {
        int id = intent.getIntExtra(EXTRA_ID, 0);
        long triggerAtMillis = intent.getLongExtra(EXTRA_TRIGGER, 0L);
        // Passing an equal PendingIntent to setExact replaces any alarm armed with it before,
        // which is how a repeat or a new task with the same id supersedes the old one.
        PendingIntent operation = PendingIntent.getBroadcast(context, id, intent, FLAGS);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts in wall-clock ms and wakes the device; a trigger time already past
        // fires at once.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        Flog.d(TAG, "schedule " + id + " at " + triggerAtMillis + ", repeat " + intent.getLongExtra(EXTRA_REPEAT, 0L));
    }

    /** Posts the notification of a fired alarm; a tap goes back to LocalPushReceiver. */
    static void show(Context context, Intent alarm) {
        int id = alarm.getIntExtra(EXTRA_ID, 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(ResUtil.getString(context, "allin_teltatra_local_push_channel"));
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The click intent carries ACTION_CLICK, so its PendingIntent stays apart from the alarm's
        // even though both use the same request code.
        Intent click = new Intent(context, LocalPushReceiver.class).setAction(ACTION_CLICK)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_PAYLOAD, alarm.getStringExtra(EXTRA_PAYLOAD));
        // icon is 0 when the app declares none, and a notification needs a valid small icon, hence
        // the system fallback.
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(alarm.getStringExtra(EXTRA_TITLE))
                .setContentText(alarm.getStringExtra(EXTRA_BODY))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, click, FLAGS));
        // Notifying with the task id replaces this task's earlier notification instead of stacking
        // a new one.
        manager.notify(id, builder.build());
        Flog.d(TAG, "show " + id);
    }

    private static Intent alarmIntent(Context context) {
        return new Intent(context, LocalPushReceiver.class).setAction(ACTION_SHOW);
    }
}
