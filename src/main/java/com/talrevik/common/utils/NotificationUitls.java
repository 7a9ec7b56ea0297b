/*
 * Schedules daily repeating alarms that broadcast a title and content to RCAlarmUpdateReceiver,
 * and posts system notifications that open the app's launch activity. addNotificationAtTime turns
 * an offset in seconds after local midnight into a time today. It drops the offset if that time
 * has passed, otherwise hands it to addAlarmAtTime with the next request code from the static
 * alarmCounter. cancelAllAlarm walks those request codes and resets the counter to 0.
 * sendNotification builds and posts the notification and, when SDKUtils reports the app running in
 * the foreground, also shows an in-app banner through showNotificationView.
 */
package com.talrevik.common.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;

import androidx.core.app.NotificationCompat;

import com.gitonway.lee.niftynotification.lib.Configuration;
import com.gitonway.lee.niftynotification.lib.Effects;
import com.gitonway.lee.niftynotification.lib.NiftyNotificationView;
import com.talrevik.R;
import com.talrevik.sdk.notification.RCAlarmUpdateReceiver;
import com.talrevik.sdk.utils.SDKUtils;

import java.util.Calendar;

public class NotificationUitls {
    private static final String TAG = "NotificationUitls";

    public static final int RCSDK_NOTIFICATION_PUSH_ID = 10000001;
    public static final int RCSDK_NOTIFICATION_LOCAL_TYPE_ID = 10000001;
    /**
     * Fixed notification id used by showNotificationNow, so each immediate notification replaces
     * the one posted before it under this id.
     */
    private static final int RCSDK_NOTIFICATION_LOCAL_ID_ID = 10000002;
    /**
     * Next PendingIntent request code handed out by addNotificationAtTime and reset to 0 by
     * cancelAllAlarm; being static, it starts again at 0 whenever the process restarts.
     */
    private static int alarmCounter = 0;
    /**
     * Lower bound for the codes cancelAllAlarm walks, so codes 0 to 9 are cancelled even when
     * alarmCounter is 0, as after a process restart.
     */
    private static final int MAX_ALARM_NUM = 10;

    public static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * notifyTime is epoch milliseconds, and RTC_WAKEUP wakes the device when it fires. The id is
     * the request code, so a second call with the same id matches the same PendingIntent;
     * FLAG_UPDATE_CURRENT puts the new extras in it and the alarm is rescheduled.
     */
    public static void addAlarmAtTime(Context context, int id, long notifyTime, String title,
                                      String content) {
        AlarmManager am = getAlarmManager(context);
        Intent intent = new Intent(context, RCAlarmUpdateReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, so after the first firing the broadcast repeats
        // once a day until cancelled.
        am.setRepeating(AlarmManager.RTC_WAKEUP, notifyTime,
                24 * 60 * 60 * 1000, sender);
    }

    /**
     * Builds an intent equal to the one addAlarmAtTime used; extras are not part of PendingIntent
     * matching, so the same request code finds the same PendingIntent to cancel.
     */
    public static void cancelAlarm(Context context, int id) {
        AlarmManager am = getAlarmManager(context);
        Intent intent = new Intent(context, RCAlarmUpdateReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (sender != null) {
            am.cancel(sender);
        }
    }

    /**
     * Cancels the alarms on every request code below max(alarmCounter, 10). Example: with
     * alarmCounter 14 it walks codes 0 to 13, and with alarmCounter 3 it walks codes 0 to 9.
     */
    public static void cancelAllAlarm(Context context) {
        AlarmManager am = getAlarmManager(context);
        Intent intent = new Intent(context, RCAlarmUpdateReceiver.class);
        PendingIntent sender;
        // Covers request codes 0 to 9 (MAX_ALARM_NUM), or up to the last one given out when more.
        for (int id = 0; id < Math.max(alarmCounter, MAX_ALARM_NUM); id++) {
            sender = PendingIntent.getBroadcast(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            if (sender != null) {
                am.cancel(sender);
            }
        }
        // The next addNotificationAtTime starts again at request code 0.
        alarmCounter = 0;
    }

    public static void showNotificationNow(Context context, String title, String content) {
        sendNotification(context, RCSDK_NOTIFICATION_LOCAL_ID_ID, title, content);
    }

    /**
     * time is seconds after local midnight. Each accepted call takes a new request code, so calls
     * add alarms rather than replace each other, and each alarm then repeats daily.
     */
    public static void addNotificationAtTime(Context context, int time, String title, String content) {
        if (conditionTimeover(time)) {//skip times that are already past today
            Log.d(TAG, "[SKIP]跳过推送时间: " + time);
            return;
        }

        // Base is today at 00:00:01.000 local time. conditionTimeover counts from 00:00:00 and
        // leaves milliseconds unchanged, so the skip test and the scheduled time can differ by
        // about a second.
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 1);
        todayStart.set(Calendar.MILLISECOND, 0);
        // Example with time = 72000: local midnight + 1 s + 72,000,000 gives 20:00:01 local. time * 1000
        // is int math, which holds up to 2,147,483 s.
        long notifyTime = todayStart.getTimeInMillis() + time * 1000;
        Log.d(TAG, "addNotificationAtTime: " + notifyTime + "," + title + "," + content);
        // Post-increment: this alarm gets the current counter value, and the next call gets one
        // more.
        addAlarmAtTime(context, alarmCounter++, notifyTime, title, content);
    }

    /**
     * True once now is past today's midnight plus sameDayNotifyTime seconds. Example: at 21:00
     * with sameDayNotifyTime = 72000 (20:00) it returns true and the caller skips; at 19:00 it
     * returns false.
     */
    public static boolean conditionTimeover(int sameDayNotifyTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long todayStartTime = calendar.getTimeInMillis();
        long notifyTime = todayStartTime + sameDayNotifyTime * 1000;
        calendar.setTimeInMillis(notifyTime);
        long now = System.currentTimeMillis();
        return now > notifyTime;
    }

    /**
     * Posts under id, so a later post with the same id replaces this one. In the normal path the
     * small icon is the app's manifest icon.
     */
    @SuppressWarnings("deprecation")
    public static void sendNotification(Context context, int id, String title, String content) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        Intent resultIntent = packageManager.getLaunchIntentForPackage(packageName);

        // Millisecond clock cut to int, used as the request code so that calls made at different
        // milliseconds each get their own PendingIntent.
        int uniquecode = (int) System.currentTimeMillis();
        // NEW_TASK lets the activity start from a non-activity context; CLEAR_TOP with SINGLE_TOP
        // brings an existing launch activity to the front instead of stacking a new copy.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                uniquecode, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        int smallIcon;
        // When the package lookup fails, getIdentifier finds the mipmap ic_launcher resource, and
        // gives 0 if none exists. Any other Throwable goes to the outer catch, which posts the
        // notification with icon 0, may show the banner, and then rethrows.
        try {
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(
                        packageName, PackageManager.GET_META_DATA);
                smallIcon = appInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
                // fall back to the launcher icon resource
                smallIcon = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
            }
        } catch (Throwable e) {
            // still post the notification without an icon, then rethrow
            Uri sound_uri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default")
                    .setSmallIcon(0)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setSound(sound_uri)
                    .setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(id, mBuilder.build());

            // Banner only while the SDK reports the app running and not in the background.
            if (SDKUtils.getInstance().isRunning(context) && !SDKUtils.getInstance().isBackground(context)) {
                showNotificationView(title, content);
            }
            throw e;
        }

        Uri sound_uri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Uses the channel id "default"; on Android 8 and later the notification shows only if a
        // channel with that id has been created. setAutoCancel removes it when tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default")
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(sound_uri)
                .setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mBuilder.build());

        if (SDKUtils.getInstance().isRunning(context) && !SDKUtils.getInstance().isBackground(context)) {
            showNotificationView(title, content);
        }
    }

    /**
     * The banner shows only content; title is not used. It is built on SDKUtils' application
     * context with the layout talrevik_notification_layout, and any Exception is logged, so a
     * banner failure does not reach the caller.
     */
    public static void showNotificationView(String title, String content) {
        try {
            Configuration cfg = new Configuration.Builder().setAnimDuration(700)
                    .setDispalyDuration(1500)
                    .setBackgroundColor("#FFBDC3C7")
                    .setTextColor("#FF444444")
                    .setIconBackgroundColor("#FFFFFFFF")
                    .setTextPadding(5)
                    .setViewHeight(48)
                    .setTextLines(2)//设置显示的行数
                    .setTextGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)//设置文字对齐方式
                    .build();
            NiftyNotificationView.build(SDKUtils.getInstance().appContext, content,
                    Effects.slideIn, R.layout.talrevik_notification_layout, cfg)
                    .show();
        } catch (Exception e) {
            Log.e("RCSDK", e.getLocalizedMessage());
        }
    }
}
