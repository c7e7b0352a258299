package com.welmerel.bizcal.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.reminder.alerts.AlertReceiver;
import com.welmerel.bizcal.ui.GoProActivity;

import java.util.Calendar;

/**
 * Local "push" notifications about pro offers: one when a sale announced by the remote
 * configuration runs (SettingsHelper.Setup sale data), one for the special offer a week after the
 * app was installed. Each is shown once, between 10:00 and 20:00, and never to a user who already
 * has pro features. The time of the next one is kept in the preferences file "push_notifications";
 * an alarm to AlertReceiver (action "push") shows it, and tapping it opens the pro screen.
 */
public final class PushNotificationsUtil {

    /** Notification id; AlertWorker leaves ids 0, 1 and -1 alone when it tidies reminders. */
    public static final int NOTIFICATION_ID = -1;
    private static final int REQUEST_CODE_ALARM = 123401;
    private static final int REQUEST_CODE_OPEN = 123402;
    private static final int REQUEST_CODE_DELETE = 123403;

    private static final String PREFS = "push_notifications";
    private static final String KEY_SALE_TIME = "sale_push_time";
    private static final String KEY_SALE_SHOWN = "sale_push_time_shown";
    private static final String KEY_SPECIAL_OFFER_TIME = "special_offer_push_time";
    private static final String KEY_SPECIAL_OFFER_SHOWN = "special_offer_push_time_shown";

    private static final int EARLIEST_HOUR = 10;
    private static final int LATEST_HOUR = 20;
    private static final long SPECIAL_OFFER_DELAY = 7L * 24 * 60 * 60 * 1000;

    private PushNotificationsUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores when the sale notification is due: at the sale start (or now, if it already runs),
     * moved into 10:00-20:00. A sale that is over, or whose end comes before that time, gets none.
     */
    public static void computeSalePushNotificationTime(Context context, long saleStartMillis, long saleEndMillis) {
        if (context == null) {
            return;
        }
        long now = System.currentTimeMillis();
        long time = 0L;
        if (saleEndMillis > now && saleEndMillis > saleStartMillis) {
            time = moveIntoDaytime(Math.max(saleStartMillis, now));
            if (time > saleEndMillis) {
                time = 0L;
            }
        }
        prefs(context).edit().putLong(KEY_SALE_TIME, time).apply();
    }

    /**
     * Stores when the special-offer notification is due: a week after the first install, moved
     * into 10:00-20:00. Once that day is past by more than a day, none is due.
     */
    public static void computeSpecialOfferPushNotificationTime(Context context) {
        if (context == null) {
            return;
        }
        long time = 0L;
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            long due = moveIntoDaytime(installed + SPECIAL_OFFER_DELAY);
            if (due > System.currentTimeMillis() - AlarmManager.INTERVAL_DAY) {
                time = due;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logException(e);
        }
        prefs(context).edit().putLong(KEY_SPECIAL_OFFER_TIME, time).apply();
    }

    /**
     * Sets the alarm for the next notification not shown yet, or removes it when none is due or
     * the user has pro features.
     */
    public static void schedulePushNotification(Context context) {
        if (context == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        PendingIntent alarmIntent = getAlarmIntent(context);
        long next = getNextPushTime(context);
        if (next == 0L || ProUtil.isAnyProFeatureEnabled(context)) {
            alarmManager.cancel(alarmIntent);
            return;
        }
        try {
            // A little late does not matter here, so an inexact alarm is enough.
            alarmManager.set(AlarmManager.RTC_WAKEUP, Math.max(next, System.currentTimeMillis()), alarmIntent);
        } catch (SecurityException | IllegalStateException e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Shows the notification that is due, if any (the sale one only while the sale runs), marks it
     * as shown and sets the alarm for the next one.
     */
    public static void showPushNotification(Context context) {
        if (context == null) {
            return;
        }
        if (!ProUtil.isAnyProFeatureEnabled(context)) {
            SharedPreferences prefs = prefs(context);
            long now = System.currentTimeMillis();
            long saleTime = prefs.getLong(KEY_SALE_TIME, 0L);
            long specialTime = prefs.getLong(KEY_SPECIAL_OFFER_TIME, 0L);

            if (isDue(saleTime, prefs.getLong(KEY_SALE_SHOWN, 0L), now)) {
                if (isSaleRunning(context)) {
                    int percent = SettingsHelper.Setup.getSaleDataPriceInPercent(context);
                    String text = percent > 0 && percent < 100
                            ? context.getString(R.string.push_notification_sale_text_percent, 100 - percent)
                            : context.getString(R.string.push_notification_sale_text);
                    post(context, context.getString(R.string.push_notification_sale_title), text);
                }
                prefs.edit().putLong(KEY_SALE_SHOWN, saleTime).apply();
            } else if (isDue(specialTime, prefs.getLong(KEY_SPECIAL_OFFER_SHOWN, 0L), now)) {
                post(context, context.getString(R.string.push_notification_special_offer_title),
                        context.getString(R.string.push_notification_special_offer_text));
                prefs.edit().putLong(KEY_SPECIAL_OFFER_SHOWN, specialTime).apply();
            }
        }
        schedulePushNotification(context);
    }

    /** Removes the notification. */
    public static void clearPushNotification(Context context) {
        if (context == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    private static boolean isDue(long time, long shownTime, long now) {
        return time != 0L && time <= now && time != shownTime;
    }

    private static boolean isSaleRunning(Context context) {
        int start = SettingsHelper.Setup.getSaleDataJulianDayStart(context);
        int end = SettingsHelper.Setup.getSaleDataJulianDayEnd(context);
        int today = SharedDateTimeUtil.getJulianDay(Calendar.getInstance());
        return start > 0 && start <= today && today <= end;
    }

    /** The earliest stored time not shown yet that is still to come or due; 0 if none. */
    private static long getNextPushTime(Context context) {
        SharedPreferences prefs = prefs(context);
        long next = 0L;
        long sale = prefs.getLong(KEY_SALE_TIME, 0L);
        if (sale != 0L && sale != prefs.getLong(KEY_SALE_SHOWN, 0L)) {
            next = sale;
        }
        long special = prefs.getLong(KEY_SPECIAL_OFFER_TIME, 0L);
        if (special != 0L && special != prefs.getLong(KEY_SPECIAL_OFFER_SHOWN, 0L)) {
            next = next == 0L ? special : Math.min(next, special);
        }
        return next;
    }

    /** Moves a time before 10:00 to 10:00 and one after 20:00 to 10:00 the next day. */
    private static long moveIntoDaytime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < EARLIEST_HOUR || hour >= LATEST_HOUR) {
            if (hour >= LATEST_HOUR) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            calendar.set(Calendar.HOUR_OF_DAY, EARLIEST_HOUR);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        return calendar.getTimeInMillis();
    }

    private static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, AlertReceiver.class);
        intent.setAction("push");
        return PendingIntent.getBroadcast(context, REQUEST_CODE_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void post(Context context, String title, String text) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        NotificationChannelUtil.createDefaultNotificationChannels(context, notificationManager);

        Intent open = GoProActivity.getIntent(context, null);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent openIntent = PendingIntent.getActivity(context, REQUEST_CODE_OPEN, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent delete = new Intent(context, AlertReceiver.class);
        delete.setAction("clear_push");
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_DELETE, delete,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(context, "channel_misc")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(openIntent)
                .setDeleteIntent(deleteIntent)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_PROMO)
                .build();
        try {
            notificationManager.notify(NOTIFICATION_ID, notification);
        } catch (SecurityException e) {
            // No notification permission: nothing is shown.
            LogUtil.logException(e);
        }
    }
}
