/*
 * Builds and posts the reminder notifications for calendar events, tasks and birthdays, and
 * carries out their dismiss and snooze actions. processNotification builds either a notification
 * for one alert or a group summary for many. It attaches PendingIntents that send taps, swipes and
 * buttons to AlertActionService, SnoozeTimeActivity, dialogs or detail views. Dismissing and
 * snoozing both end in doDismiss, which marks alerts dismissed in the calendar provider or through
 * AlertWorker, stops repeating sound and vibration, updates the "alerts", "dismissed_alerts" and
 * "snoozed_alerts" preference files, and refreshes the notifications. Those preference files are
 * shared state, read back later by alertAlreadyFiredByUs, alertAlreadyDismissed,
 * cleanUpSnoozedAlertsPreferences and rescheduleSnoozedAlerts. Vibration, attachment-download
 * progress and notification-permission helpers sit alongside.
 */
package com.welmerel.bizcal.reminder.alerts;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.CalendarContract.CalendarAlerts;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import androidx.core.app.NotificationCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseAlert;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.LinkedContact;
import com.welmerel.bizcal.data.model.attachments.Attachment;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.birthday.BirthdayAlert;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventAlert;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.TaskAlert;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.reminder.ongoingnotification.OngoingNotificationMeetingResponseActivity;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.anonymous.AnonUtil;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.NotificationPopupDialogFragment;
import com.welmerel.bizcal.ui.dialogs.SnoozeDialogFragment;
import com.welmerel.bizcal.util.ABTesting;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.IntentUtil;
import com.welmerel.bizcal.util.LocationAction;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.NotificationChannelUtil;
import com.welmerel.bizcal.util.PatternParseUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.attachments.AttachmentUtil;
import com.welmerel.bizcal.watch.model.MinimalBaseItem;
import com.welmerel.bizcal.watch.model.MinimalBirthday;
import com.welmerel.bizcal.watch.model.MinimalEvent;
import com.welmerel.bizcal.watch.model.MinimalTask;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

/**
 * Every member shown is static, and the abstract modifier keeps the class from being instantiated
 * directly.
 */
public abstract class AlertUtils {

    // Default vibration pattern (delay, on, off, on).
    private static final long[] DEFAULT_VIBRATE_PATTERN = {
            0, 250, 250, 250};

    /**
     * Holds the vibrator last started by vibrateIndividual or vibrateDefaultPattern, so that
     * cancelVibrations can stop it. It is reset to null after cancelling, so a second cancel does
     * nothing.
     */
    private static Vibrator sVibrator;

    /**
     * Uses alertId as the request code. FLAG_UPDATE_CURRENT means a later call with the same id
     * and an equal intent reuses the existing PendingIntent and replaces its extras, instead of
     * creating a second one.
     */
    public static PendingIntent getPendingIntent(Context context, int alertId, Intent intent) {
        return PendingIntent.getBroadcast(context, alertId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** build the reminder notification */
    static Notification processNotification(boolean showDismissAll, final boolean quietUpdate, final int tickers, final BaseAlert iAlert, final ArrayList<BaseAlert> alerts, final Context context, final String channelId, boolean singleGroup) {

        // showDismissAll selects the group summary, which covers the whole alerts list. When it is
        // false, the notification covers only iAlert. tickers is the number of alerts being
        // announced, and quietUpdate suppresses sound. singleGroup leaves the notification
        // ungrouped.
        Resources resources = context.getResources();
        // The summary always uses id 1 because getNotificationId(null) returns 1. Each single
        // notification gets an id derived from its alert id. The same id is reused as the request
        // code for every PendingIntent of this notification, so a repost replaces the earlier
        // intents.
        int notificationId = getNotificationId(showDismissAll ? null : iAlert);

        // The one-element list lets the delete, click and snooze intents treat the single
        // notification the same way as the summary's list.
        ArrayList<BaseAlert> singleAlert = null;
        if (!showDismissAll) {
            singleAlert = new ArrayList<>();
            singleAlert.add(iAlert);
        }

        // Swiping the notification away sends the "clear" action to AlertActionService, carrying
        // exactly the alerts this notification represents.
        Intent deleteIntent = new Intent(context, AlertActionService.class);
        if (showDismissAll) {
            deleteIntent.putParcelableArrayListExtra("items", alerts);
        } else {
            deleteIntent.putParcelableArrayListExtra("items", singleAlert);
        }
        deleteIntent.setAction("clear");
        PendingIntent deletePendingIntent = PendingIntent.getService(context, notificationId,
                deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // All-day alerts use their raw begin. Timed alerts use the item's getFakeBegin value,
        // which getEventText then formats in the device time zone.
        long begin;
        if (iAlert.isAllDay()) {
            begin = iAlert.getBegin();
        } else {
            begin = iAlert.getAlertItem().getFakeBegin();
        }

        String timeZone = null;
        // A time-zone label is only added for timed items flagged with getFakeTimes. In that case
        // getEventText appends the short name of that zone after the time.
        if(!iAlert.isAllDay() && iAlert.getAlertItem().getFakeTimes()) {
            timeZone = iAlert.getAlertItem().getTimeZone();
        }

        String titleText;
        String contentText;
        // In the summary, the title describes the first alert, and the content counts the rest.
        // For example, with tickers = 3 the plural resource gets quantity 2, for the two other
        // reminders.
        if (showDismissAll) {
            titleText = getEventText(begin, iAlert.getLocation(), iAlert.isAllDay(), iAlert.getTitle(), true, timeZone, context);
            contentText = "(" + resources.getQuantityString(R.plurals.more_reminder, tickers - 1, tickers - 1) + ")";
        } else {
            titleText = iAlert.getTitle();
            contentText = getEventText(begin, iAlert.getLocation(), iAlert.isAllDay(), iAlert.getTitle(), false, timeZone, context);
        }

        final String notificationChannelId;

        // If the device is silent and the user wants vibration when silent, use the vibrate-when-silent channel.
        if (vibrateBecauseAudioIsSilent(context)) {
            notificationChannelId = NotificationChannelUtil.getVibrateWhenSilentChannelId(context);
        } else {
            notificationChannelId = channelId;
        }

        // A single alert opens its detail view when tapped. A list opens the notification popup
        // dialog; see getClickPendingIntent.
        PendingIntent clickPendingIntent = getClickPendingIntent(context, showDismissAll ? alerts : singleAlert, notificationId);

        // An empty content text is replaced by a single space. The "when" value is the alarm time,
        // but it is hidden by setShowWhen(false).
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelId)
                .setContentTitle(titleText)
                .setContentText(TextUtils.isEmpty(contentText) ? " " : contentText)
                .setSmallIcon(R.drawable.ic_notification)
                .setWhen(iAlert.getAlarmTime())
                .setShowWhen(false)
                .setCategory(NotificationCompat.CATEGORY_EVENT)
                .setContentIntent(clickPendingIntent)
                .setDeleteIntent(deletePendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setGroup(singleGroup ? null : "com.welmerel.bizcal.REMINDER")
                .setGroupSummary(showDismissAll);

        // The summary may alert on every repost, while each child alerts only once. Without
        // quietUpdate the summary carries the sound. With quietUpdate, GROUP_ALERT_CHILDREN keeps
        // the summary itself silent.
        if(showDismissAll) {
            builder.setOnlyAlertOnce(false);
            builder.setSubText(context.getResources().getQuantityString(R.plurals.reminder_count, tickers, tickers));

            // Whenever a summary is shown, add the ticker in the summary and make all other leader notifications quiet.
            if (!quietUpdate) {
                builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);
            } else {
                builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN);
            }
        } else {
            builder.setOnlyAlertOnce(true);
            // A child that is part of a quiet update, or that has sibling alerts, uses
            // GROUP_ALERT_SUMMARY so that it stays silent and only the summary can alert.
            if (quietUpdate || tickers > 1) {
                builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);
            }
        }

        int color = iAlert.getAlertItem().getColor();
        // A single notification always takes its item's colour. The summary is tinted only when
        // every alert shares the first alert's colour, so a mixed group stays uncoloured.
        if (!showDismissAll || allAlertsWithSameColor(color, alerts)) {
            builder.setColor(color);
        }

        // Sound is only set if this is not a quiet update.
        if (!quietUpdate) {
            // The ringtone comes from the reminder channel setting for this specific alert and is
            // turned into a Uri by RepeatSoundReceiver.
            Uri ringtoneUri = RepeatSoundReceiver.getRingtoneUri(NotificationChannelUtil.getReminderRingtone(context, iAlert), context);
            builder.setSound(ringtoneUri);
        }

        // Wearable extras: the app icon is kept visible and a fixed background drawable is decoded
        // for the watch card.
        final NotificationCompat.WearableExtender wearableExtender =
                new NotificationCompat.WearableExtender().setHintHideIcon(false);
        final Bitmap bg = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.bg_wear);
        wearableExtender.setBackground(bg);
        builder.extend(wearableExtender);

        // In the single-alert branch, the notification removes itself when tapped. It gets snooze,
        // location, attendee, task and linked-contact actions, and a big-text body.
        if (!showDismissAll) {
            builder.setAutoCancel(true);
            ArrayList<BaseAlert> tempAlerts = new ArrayList<>();
            tempAlerts.add(iAlert);

            // Snoozing from a child notification snoozes only this alert. The action is skipped if
            // the PendingIntent could not be created.
            PendingIntent snoozePendingIntent = getSnoozePendingIntent(context, tempAlerts, notificationId);
            if (snoozePendingIntent != null) {
                builder.addAction(R.drawable.ic_notifications_paused_24dp, resources.getString(R.string.snooze),
                        snoozePendingIntent);
            }

            // The location string is parsed, using the user's country code, into candidate
            // actions. Only the single action picked by getMatchingLocationAction is added.
            if (iAlert.getLocation() != null && iAlert.getLocation().trim().length() > 0) {
                String countryCode = LocationUtil.getUserCountry(context);
                HashMap<LocationAction, String[]> actions = PatternParseUtil.getActionsFromLocationString(iAlert.getLocation(), countryCode);
                LocationAction selectedAction = PatternParseUtil.getMatchingLocationAction(actions);

                PendingIntent pendingIntent = null;
                int locationActionDrawable = 0;
                String locationActionText = null;

                // The default branch covers MAP and any other selection. Each branch uses only the
                // first string of the matching array. If that array is missing, no location button
                // is added.
                switch (selectedAction) {
                    default:
                        String[] address = actions.get(LocationAction.MAP);
                        if (address != null) {
                            pendingIntent = getMapsIntent(context, address[0], notificationId);
                            locationActionDrawable = R.drawable.ic_map_24dp;
                            locationActionText = resources.getString(R.string.map);
                        }
                        break;
                    case PHONE:
                        String[] phone = actions.get(LocationAction.PHONE);
                        if (phone != null) {
                            pendingIntent = getPhoneIntent(context, phone[0], notificationId);
                            locationActionDrawable = R.drawable.ic_local_phone_24dp;
                            locationActionText = resources.getString(R.string.dial_number);
                        }
                        break;
                    case WEBSITE:
                        String[] website = actions.get(LocationAction.WEBSITE);
                        if (website != null) {
                            pendingIntent = getWebsiteIntent(context, website[0], notificationId);
                            locationActionDrawable = R.drawable.ic_language_24dp;
                            locationActionText = resources.getString(R.string.open_website);
                        }
                        break;
                    case EMAIL:
                        String[] email = actions.get(LocationAction.EMAIL);
                        if (email != null) {
                            pendingIntent = getEmailIntent(context, email[0], notificationId);
                            locationActionDrawable = R.drawable.ic_mail_24dp;
                            locationActionText = resources.getString(R.string.send_email);
                        }
                        break;
                }

                if (pendingIntent != null) {
                    builder.addAction(locationActionDrawable, locationActionText, pendingIntent);
                }
            }

            if (iAlert.getAlertItem() instanceof Event) {
                Event event = (Event) iAlert.getAlertItem();
                // Only events with at least one attendee get the "email all" button.
                if (event.getAttendees(context.getContentResolver()) != null && event.getAttendees(context.getContentResolver()).size() > 0) {
                    builder.addAction(R.drawable.ic_mail_24dp, resources.getString(R.string.email_all), getEmailAllIntent(context, iAlert.getAlertItem(), notificationId));
                }
            }

            if (iAlert.getAlertItem() instanceof Task) {
                // Tasks get a button that completes the task through the service's "tasks" action.
                builder.addAction(R.drawable.ic_check_24dp, resources.getString(R.string.check_task), getCheckTaskIntent(context, iAlert.getAlertItem(), iAlert, notificationId));
            }

            // The expanded text is the short event text, followed by a blank line and the
            // description rendered from HTML, if the description is not blank.
            String text = contentText;
            if (iAlert.getDescription() != null && iAlert.getDescription().trim().length() > 0) {
                text = text + "\n\n" + Util.fromHtmlDescription(
                        iAlert.getDescription(), false, new TextPaint(), context);
            }

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
            bigTextStyle.bigText(text);

            // Must run before the style is built, because it may add a large icon and a contact
            // action to the builder.
            handleLinkedContactNotification(context, iAlert, builder, notificationId);

            return bigTextStyle.build();
        } else {
            // For the summary, alerts are counted by kind. Anything that is neither an EventAlert
            // nor a TaskAlert is counted as a birthday.
            int events = 0;
            int tasks = 0;
            int birthdays = 0;
            for (BaseAlert alert : alerts) {
                if (alert instanceof EventAlert) {
                    events++;
                } else if (alert instanceof TaskAlert) {
                    tasks++;
                } else {
                    birthdays++;
                }
            }

            String title;
            // Picks the expanded title by mix. For example, 2 events plus 1 birthday (tickers 3)
            // matches events + birthdays and uses the events plural. 1 task plus 1 birthday
            // matches none of the first three tests and uses the events-and-tasks plural.
            if (tickers == birthdays) {
                title = resources.getQuantityString(R.plurals.x_reminder_birthdays, tickers, tickers);
            } else if (tickers == events || tickers == events + birthdays) {
                title = resources.getQuantityString(R.plurals.x_reminder_events, tickers, tickers);
            } else if (tickers == tasks) {
                title = resources.getQuantityString(R.plurals.x_reminder_tasks, tickers, tickers);
            } else {
                title = resources.getQuantityString(R.plurals.x_reminder_events_and_tasks, tickers, tickers);
            }

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(builder);
            inboxStyle.setBigContentTitle(title);

            // Snoozing from the summary snoozes every alert in the list with a single
            // PendingIntent.
            PendingIntent snoozePendingIntent = getSnoozePendingIntent(context, alerts, notificationId);
            if (snoozePendingIntent != null) {
                builder.addAction(R.drawable.ic_notifications_paused_24dp, resources.getString(R.string.snooze),
                        snoozePendingIntent);
            }

            // Adds one inbox line per alert, built with the same begin and time-zone rules as the
            // single notification and always including the title.
            for (BaseAlert alert : alerts) {
                long alarmBegin;
                if (alert.isAllDay()) {
                    alarmBegin = alert.getBegin();
                } else {
                    alarmBegin = alert.getAlertItem().getFakeBegin();
                }

                String timeZoneItem = null;
                if(!alert.isAllDay() && alert.getAlertItem().getFakeTimes()) {
                    timeZoneItem = alert.getAlertItem().getTimeZone();
                }

                String text = AlertUtils.getEventText(alarmBegin, alert.getLocation(), alert.isAllDay(), alert.getTitle(), true, timeZoneItem, context);
                inboxStyle.addLine(text);
            }

            return inboxStyle.build();
        }
    }

    /**
     * Collects the ids of the notifications currently shown. A RuntimeException from the
     * notification manager is logged and yields a partial or empty list rather than failing.
     */
    static List getActiveNotificationIds(Context context) {
        List<Integer> notificationIdList = new ArrayList<>();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(notificationManager != null) {
            try {
                for (StatusBarNotification statusBarNotification : notificationManager.getActiveNotifications()) {
                    notificationIdList.add(statusBarNotification.getId());
                }
            } catch (RuntimeException e) {
                LogUtil.logException(e);
            }
        }

        return notificationIdList;
    }

    /**
     * Returns true for an empty list, since no alert differs from the colour.
     */
    private static boolean allAlertsWithSameColor(int color, ArrayList<BaseAlert> alerts) {
        for (BaseAlert alert : alerts) {
            if (alert.getAlertItem().getColor() != color) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns {minutes, type}. Type 0 means snooze relative to now, and type 1 means the given
     * minutes before the item's begin. Values below 10000 pass through unchanged, including type.
     */
    private static int[] modifySnoozeTimeAndType(ArrayList<BaseAlert> alerts, int snoozeTime, int snoozeType) {
        // values of 10000 and above mean "minutes before the item begins"
        if (snoozeTime >= 10000) {
            snoozeTime = snoozeTime - 10000;

            long maxAlarmTime = 0;
            // Uses the latest multi-day original begin among the alerts. Alerts without an item
            // are ignored, and if none has an item, maxAlarmTime stays 0.
            for (BaseAlert alert : alerts) {
                if (alert.getAlertItem() != null) {
                    if (alert.getAlertItem().getMultiDayOriginalBegin() > maxAlarmTime) {
                        maxAlarmTime = alert.getAlertItem().getMultiDayOriginalBegin();
                    }
                }
            }

            // Example: a setting of 10015 means 15 minutes before begin. If the latest begin is 10
            // minutes from now, begin minus 15 minutes is already past, so the result is {0, 0}.
            // Callers take {0, 0} as "ask the user". Otherwise the result is {15, 1}.
            if (maxAlarmTime - (snoozeTime * 60000L) <= System.currentTimeMillis()) {
                snoozeTime = 0;
                snoozeType = 0;
            } else {
                snoozeType = 1;
            }
        }

        return new int[] { snoozeTime, snoozeType };
    }

    /**
     * The "snooze all" setting decides the snooze button. A setting of 0, or a before-begin value
     * that has already passed, opens SnoozeTimeActivity so the user can pick a time. Any other
     * value snoozes directly through AlertActionService's "snooze" action. Returns null if the
     * PendingIntent cannot be created.
     */
    private static PendingIntent getSnoozePendingIntent(Context context, ArrayList<BaseAlert> alertList, int notificationId) {

        int snoozeDelay = Settings.ReminderSnooze.getSnoozeAll(context);
        int snoozeType = 0;

        if (snoozeDelay > 0) {
            int[] newValues = modifySnoozeTimeAndType(alertList, snoozeDelay, snoozeType);
            snoozeDelay = newValues[0];
            snoozeType = newValues[1];
        }

        if ((snoozeDelay == 0) && (snoozeType == 0)) {
            Intent snoozeIntent = new Intent(context, SnoozeTimeActivity.class);
            snoozeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            snoozeIntent.putParcelableArrayListExtra("items", alertList);
            try {
                return PendingIntent.getActivity(context, notificationId, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } catch (Exception e) {
                LogUtil.logException(e);
                return null;
            }
        } else {
            Intent snoozeIntent = new Intent(context, AlertActionService.class);
            snoozeIntent.setAction("snooze");
            snoozeIntent.putParcelableArrayListExtra("items", alertList);

            try {
                return PendingIntent.getService(context, notificationId, snoozeIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } catch (Exception e) {
                LogUtil.logException(e);
                return null;
            }
        }
    }

    /**
     * One alert opens its detail view. Several alerts open NotificationPopupDialogFragment in a
     * new task. The alert list is also attached under "extra_alert_items".
     */
    private static PendingIntent getClickPendingIntent(Context context, ArrayList<BaseAlert> alertList,  int notificationId) {
        Intent clickIntent;
        if (alertList.size() == 1) {
            clickIntent = getStatusIconIntentDetailView(alertList.get(0));
        } else {
            clickIntent = DialogActivity.getIntent(context, NotificationPopupDialogFragment.class, NotificationPopupDialogFragment.createBundle(alertList, context));
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        PendingIntent pendingIntent;
        clickIntent.putParcelableArrayListExtra("extra_alert_items", alertList);
        try {
            pendingIntent = PendingIntent.getActivity(context, notificationId, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (Exception e) {
            LogUtil.logException(e);
            clickIntent = DialogActivity.getIntent(context, NotificationPopupDialogFragment.class,
                    NotificationPopupDialogFragment.createBundle(
                            (ArrayList<BaseAlert>) alertList.stream().limit(20).collect(Collectors.toList()), context));
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pendingIntent = PendingIntent.getActivity(context, notificationId, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return pendingIntent;
    }

    /**
     * The item-type extra is chosen by IntentUtil from the alert's item, and the view is opened
     * for that item's id and the alert's begin and end.
     */
    private static Intent getStatusIconIntentDetailView(BaseAlert alert) {
        int intentItemTypeExtra = IntentUtil.getIntentItemTypeExtra(alert.getAlertItem());
        return IntentUtil.getIntentDetailView(intentItemTypeExtra, alert.getItemId(), alert.getBegin(), alert.getEnd());
    }

    /**
     * The map, email, phone and website helpers all reuse the notification id as the request code.
     * Their intents differ in target or data, so they do not replace one another.
     */
    private static PendingIntent getMapsIntent(Context context, String location,  int notificationId) {
        Intent iLocation = IntentUtil.getIntentMaps(location);
        return PendingIntent.getActivity(context, notificationId, iLocation,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent getEmailIntent(Context context, String email,  int notificationId) {
        Intent iEmail = IntentUtil.getIntentEmail(email);
        return PendingIntent.getActivity(context, notificationId, iEmail,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent getPhoneIntent(Context context, String phone,  int notificationId) {
        Intent iPhone = IntentUtil.getIntentCall(phone);
        return PendingIntent.getActivity(context, notificationId, iPhone,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent getWebsiteIntent(Context context, String website,  int notificationId) {
        Intent iWebsite = IntentUtil.getIntentWebsite(website);
        return PendingIntent.getActivity(context, notificationId, iWebsite,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Opens OngoingNotificationMeetingResponseActivity with the whole item as the "item" extra.
     * CLEAR_TOP brings an existing instance forward rather than stacking another one.
     */
    public static PendingIntent getEmailAllIntent(Context context, BaseItem item,  int notificationId) {
        Intent emailAllIntent = new Intent();
        emailAllIntent.setClass(context, OngoingNotificationMeetingResponseActivity.class);
        emailAllIntent.putExtra("item", item);
        emailAllIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return PendingIntent.getActivity(context, notificationId, emailAllIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Sends the service the "tasks" action, with the task item and its alert, so that the service
     * can complete the task.
     */
    private static PendingIntent getCheckTaskIntent(Context context, BaseItem item, BaseAlert alert, int notificationId) {
        Intent check = new Intent(context, AlertActionService.class);
        check.setAction("tasks");
        check.putExtra("task", item);
        check.putExtra("notification", alert);
        check.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return PendingIntent.getService(context, notificationId, check,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds a contact lookup Uri from the stored contact id and lookup key. Returns null when no
     * Uri can be formed, and the caller then adds no contact action.
     */
    public static PendingIntent getLinkedContactIntent(Context context, LinkedContact contact, int notificationId) {
        Uri uri = ContactsContract.Contacts.getLookupUri(contact.getContactId(), contact.getLookUp());

        if (uri != null) {
            Intent iContact = new Intent(Intent.ACTION_VIEW);
            iContact.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            iContact.setData(uri);

            return PendingIntent.getActivity(context, notificationId, iContact,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return null;
        }
    }

    /**
     * doAll marks every fired event alert in the calendar provider as dismissed, not only the ones
     * passed in, and clears the whole "alerts" preference file.
     */
    public static void dismissAll(Parcelable[] alerts, Context context) {
        doDismiss(alerts, true, false, null, true, false, context);
    }

    /**
     * Dismisses only the given alerts, without snoozing, and refreshes the notifications
     * afterwards.
     */
    public static void dismissSelectedAlarms(Parcelable[] alerts, Context context) {
        doDismiss(alerts, false, false, null, true, false, context);
    }

    /** stop alarm, remove it from the list of alarms */
    static void doDismiss(Parcelable[] alertItems, boolean doAll, boolean snooze, long[] snoozeTimes, boolean updateNotifications, boolean dontME, Context context) {
        // Records the dismissal first, so that alertAlreadyDismissed already reports these alerts
        // during the steps below.
        saveDismissedAlerts(context, alertItems);

        // dontME skips both the calendar-provider update and the snooze bookkeeping. Task and
        // birthday alerts are still dismissed.
        if (!dontME) {
            if (doAll) {
                dismissAllEventAlarms(context);
            } else {
                dismissSelectedEventAlarms(alertItems, context);
            }
        }

        dismissSelectedTaskAndBirthdayAlarms(alertItems, context);

        // Stops the repeating ringtone and any vibration, whichever alerts were dismissed.
        cancelRepeatingAlarmsAndVibrations(context);

        if (doAll) {
            removeAllFiredAlertsFromPreferences(context);
        } else {
            removeFiredAlertsFromPreferences(alertItems, context);
        }

        // When snoozing, the new firing times are stored so that rescheduleSnoozedAlerts can
        // restore them. A plain dismiss instead deletes any snooze record whose time equals the
        // alert's current alarm time.
        if (!dontME) {
            if (snooze) {
                saveSnoozedAlerts(alertItems, snoozeTimes, context);
            } else {
                removeSnoozedAlerts(alertItems, context);
            }
        }

        // AlertWorker rebuilds the remaining notifications from the new state, so this must come
        // after the state changes above.
        if (updateNotifications) {
            AlertWorker.updateNotifications(context);
        }
    }

    /**
     * Updates every calendar alert row in the FIRED state to DISMISSED, with no per-event filter.
     * A SecurityException, for example without calendar permission, is only logged.
     */
    private static void dismissAllEventAlarms(Context context) {
        try {
            Uri uri = CalendarAlerts.CONTENT_URI;
            ContentValues values = new ContentValues();
            values.put(CalendarAlerts.STATE, CalendarAlerts.STATE_DISMISSED);
            context.getContentResolver().update(uri, values,
                    CalendarAlerts.STATE + "=" + CalendarAlerts.STATE_FIRED, null);
        } catch (SecurityException e) {
            LogUtil.logException(e);
        }
    }

    /** mark fired event alarms as dismissed in the calendar provider */
    private static void dismissSelectedEventAlarms(Parcelable[] alerts, Context context) {
        Uri uri = CalendarAlerts.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(CalendarAlerts.STATE, CalendarAlerts.STATE_DISMISSED);

        // The first pass counts event alerts to size the selection arguments. Tasks and birthdays
        // are not stored in the calendar provider and are ignored here.
        int count = 0;
        for (Parcelable parcelable : alerts) {
            if (parcelable instanceof EventAlert) {
                count++;
            }
        }

        // With no event alerts the method returns early, so no empty "IN ()" clause is built and
        // the substring below never strips the opening parenthesis.
        if (count == 0) {
            return;
        }

        String[] selectionArgs = new String[count];
        // Example: two event alerts produce the clause "state = FIRED AND event_id IN (?,?)", with
        // both item ids as bound arguments.
        String where = CalendarAlerts.STATE + "=" + CalendarAlerts.STATE_FIRED + " AND " + CalendarAlerts.EVENT_ID + " IN (";

        int i = 0;
        for (Parcelable parcelable : alerts) {
            if (parcelable instanceof EventAlert) {
                EventAlert selectedAlert = (EventAlert) parcelable;
                selectionArgs[i] = selectedAlert.getItemId();
                where += "?,";
                i++;
            }
        }

        where = where.substring(0, where.length() - 1) + ")";

        try {
            // Only rows that are still FIRED are changed. The number of updated rows is logged.
            int dismissed = context.getContentResolver().update(uri, values, where, selectionArgs);
            LogUtil.log("BC2_Notification", "Dismissed " + dismissed + " event alarms");
        } catch (SecurityException | IllegalArgumentException e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Wraps one alert as an array and goes through the normal selected-dismiss path, including
     * preference updates and the notification refresh.
     */
    private static void dismissSingleAlarm(BaseAlert alert, Context context) {
        dismissSelectedAlarms(new BaseAlert[]{alert}, context);
    }

    /**
     * Dismisses by item rather than by alert. For events it updates the FIRED calendar rows of
     * that event id directly. For tasks and birthdays it marks only the first alert whose item id
     * matches. Preferences and notifications are not touched here.
     */
    public static void dismissAlarmForItem(MinimalBaseItem item, Context context) {
        if (item instanceof MinimalEvent) {
            Uri uri = CalendarAlerts.CONTENT_URI;
            ContentValues values = new ContentValues();
            values.put(CalendarAlerts.STATE, CalendarAlerts.STATE_DISMISSED);

            String where = CalendarAlerts.STATE + "=" + CalendarAlerts.STATE_FIRED + " AND " + CalendarAlerts.EVENT_ID + " =?";
            String[] selectionArgs = new String[]{item.getItemId()};

            try {
                context.getContentResolver().update(uri, values, where, selectionArgs);
            } catch (SecurityException | IllegalArgumentException e) {
                LogUtil.logException(e);
            }
        } else if (item instanceof MinimalTask) {
            ArrayList<BaseAlert> taskAlarms = AlertWorker.getAllTaskAlarmItems(context);

            if (taskAlarms != null) {
                for (BaseAlert alert : taskAlarms) {
                    if (alert.getAlertItem().getItemId().equals(item.getItemId())) {
                        dismissSelectedTaskAndBirthdayAlarms(new Parcelable[]{alert}, context);
                        break;
                    }
                }
            }
        } else if (item instanceof MinimalBirthday) {
            ArrayList<BaseAlert> taskAlarms = AlertWorker.getAllBirthdayAlarmItems(context);

            if (taskAlarms != null) {
                for (BaseAlert alert : taskAlarms) {
                    if (alert.getAlertItem().getItemId().equals(item.getItemId())) {
                        dismissSelectedTaskAndBirthdayAlarms(new Parcelable[]{alert}, context);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Snoozes the first alarm whose item id matches, using type 0, so the alarm fires again
     * minutes from now. Nothing happens if no alarm matches.
     */
    public static void snoozeItem(MinimalBaseItem item, int minutes, Context context) {
        ArrayList<BaseAlert> alarms = AlertWorker.getAllAlarmItems(context);

        for (BaseAlert alert : alarms) {
            if (alert.getAlertItem().getItemId().equals(item.getItemId())) {
                snoozeItems(new BaseAlert[] {alert}, minutes, 0, context);
                break;
            }
        }
    }

    /** mark task and birthday alerts as dismissed */
    private static void dismissSelectedTaskAndBirthdayAlarms(Parcelable[] alerts, Context context) {
        // Task and birthday alerts are kept by the app itself. Their state is set to DISMISSED on
        // the object and then saved through AlertWorker.updateAlert. Event alerts are skipped
        // here.
        if (alerts != null) {
            for (Parcelable parcelable : alerts) {
                if (parcelable instanceof TaskAlert || parcelable instanceof BirthdayAlert) {
                    BaseAlert alert = (BaseAlert) parcelable;
                    alert.setAlertState(CalendarAlerts.STATE_DISMISSED);
                    AlertWorker.updateAlert(context, alert, null);
                }
            }
        }
    }

    /**
     * snoozeTime -1 means "use the setting": the individual setting for a single snooze, otherwise
     * the snooze-all setting. Returns true only if items were actually snoozed. When the picker is
     * shown instead, it returns false.
     */
    public static boolean snoozeEventsFromNotificationPopupDialog(BaseAlert[] alertItems, boolean singleSnooze, int snoozeTime, int snoozeType, final Context context, final DialogActivity dialog) {
        boolean anySnoozed = false;

        if (snoozeTime == (-1)) {
            snoozeTime = singleSnooze ? Settings.ReminderSnooze.getSnoozeIndividual(context) : Settings.ReminderSnooze.getSnoozeAll(context);
            int[] newValues = modifySnoozeTimeAndType(new ArrayList<>(Arrays.asList(alertItems)), snoozeTime, snoozeType);
            snoozeTime = newValues[0];
            snoozeType = newValues[1];
        }

        // {0, 0} means no fixed time is available. The snooze fragment is shown in the existing
        // dialog, with the latest item begin so that it can offer before-begin choices.
        if ((snoozeTime == 0) && (snoozeType == 0)) {
            long maxAlarmTime = 0;
            for (BaseAlert alert : alertItems) {
                if (alert.getAlertItem() != null) {
                    if (alert.getAlertItem().getMultiDayOriginalBegin() > maxAlarmTime) {
                        maxAlarmTime = alert.getAlertItem().getMultiDayOriginalBegin();
                    }
                }
            }

            showIndividualSnoozeTimeSelection(null, dialog, maxAlarmTime);
        } else {
            snoozeItems(alertItems, snoozeTime, snoozeType, context);
            anySnoozed = true;
        }

        return anySnoozed;
    }

    /** snooze alarm for a set time and call alarm again */
    public static void snoozeEventsFromAlertService(ArrayList<BaseAlert> alertItems, int snoozeTime, int snoozeType, final Context context) {
        // Same -1 convention as the popup path, but always with the snooze-all setting. There is
        // no picker fallback, so {0, 0} snoozes for 0 minutes from now.
        if (snoozeTime == (-1)) {
            int snoozeValue = Settings.ReminderSnooze.getSnoozeAll(context);
            int[] newValues = modifySnoozeTimeAndType(alertItems, snoozeValue, snoozeType);
            snoozeTime = newValues[0];
            snoozeType = newValues[1];
        }

        snoozeItems(alertItems.toArray(new BaseAlert[0]), snoozeTime, snoozeType, context);
    }

    /**
     * alertItems must hold BaseAlert objects. Each alert gets its own firing time, and a single
     * wake-up alarm is scheduled for the earliest one.
     */
    private static void snoozeItems(Parcelable[] alertItems, int snoozeTime, int snoozeType, Context context) {
        long[] firingTimes = new long[alertItems.length];
        final long currentTime = System.currentTimeMillis();
        long lowestRelativeAlarmTime = 0;
        for (int i = 0; i < alertItems.length; i++) {
            if (snoozeType == 0) {
                // Type 0 means now plus the minutes, so every alert gets the same time. For
                // example, 10 minutes gives now + 600000 ms.
                firingTimes[i] = currentTime + snoozeTime * 60000L;
                lowestRelativeAlarmTime = firingTimes[i];
            } else {
                TimeZone timeZone = Calendar.getInstance().getTimeZone();
                BaseItem item = ((BaseAlert) alertItems[i]).getAlertItem();

                if (item != null) {
                    if (item.isAllDay()) {
                        // Type 1 counts back from the item's original begin. For all-day items,
                        // the local zone offset at that instant is subtracted first. For example,
                        // with a begin at UTC midnight and an offset of +3600000 ms, the base
                        // becomes local midnight.
                        firingTimes[i] = item.getMultiDayOriginalBegin() - timeZone.getOffset(item.getMultiDayOriginalBegin()) - snoozeTime * 60000L;
                    } else {
                        firingTimes[i] = item.getMultiDayOriginalBegin() - snoozeTime * 60000L;
                    }

                    // Tracks the minimum begin-minus-snooze across items, without the all-day
                    // offset correction. It stays 0 if every item is null.
                    if (lowestRelativeAlarmTime == 0) {
                        lowestRelativeAlarmTime = item.getMultiDayOriginalBegin() - snoozeTime * 60000L;
                    } else {
                        lowestRelativeAlarmTime = Math.min(lowestRelativeAlarmTime, item.getMultiDayOriginalBegin() - snoozeTime * 60000L);
                    }
                }
            }
        }

        // The notifications are removed before the alerts are re-armed, so the old entries do not
        // stay visible.
        cancelNotification(context, alertItems);

        for (int i = 0; i < alertItems.length; i++) {
            BaseAlert item = (BaseAlert) alertItems[i];
            item.snoozeAlert(firingTimes[i], context);
        }
        // A single alarm with a fixed request code covers all snoozed alerts. A later snooze with
        // the same code replaces it.
        AlertWorker.scheduleAlarm(lowestRelativeAlarmTime, "alarm", 123400, context);

        // Reuses the dismiss path with snooze = true, so the firingTimes array, index-aligned with
        // alertItems, is saved to the snoozed-alert preferences.
        doDismiss(alertItems, false, true, firingTimes, true, false, context);
    }

    /**
     * With an Activity, the snooze picker opens in a new DialogActivity. Otherwise dialogActivity
     * must be non-null, because its current fragment is replaced by the picker.
     */
    static void showIndividualSnoozeTimeSelection(Activity activity, DialogActivity dialogActivity, long maxAlarmTime) {
        Bundle args = SnoozeDialogFragment.createBundle(maxAlarmTime);

        if(activity != null) {
            // Open the dialog in a new DialogActivity
            DialogActivity.open(activity, 1234345, SnoozeDialogFragment.class, args);
        } else {
            // Replace the fragment in the existing DialogActivity
            SnoozeDialogFragment fragment = new SnoozeDialogFragment();
            fragment.setArguments(args);
            dialogActivity.changeFragment(fragment, "SnoozeDialogFragment", 1234345);
        }
    }

    /**
     * The snooze is handed to AlertWorker as a "snooze" intent carrying the chosen time and type.
     */
    public static void snoozeWithIndividualTime(ArrayList<BaseAlert> alertItems, int snoozeTime, int snoozeType, boolean softSnooze, Context context) {
        Intent snooze = new Intent();
        snooze.putExtra("snoozeType", snoozeType);
        snooze.putExtra("snooze_time", snoozeTime);

        if (alertItems != null) {
            snooze.putParcelableArrayListExtra("items", alertItems);
        }
        snooze.setAction("snooze");
        AlertWorker.handleIntentAction(snooze, context);

        // A soft snooze, or a null list, leaves dismissItems null, and cancelNotification(null)
        // then cancels every active notification. Otherwise only the notifications of the given
        // alerts are removed.
        Parcelable[] dismissItems = null;
        if (!softSnooze && alertItems != null) {
            dismissItems = alertItems.toArray(new BaseAlert[0]);
        }
        cancelNotification(context, dismissItems);
    }

    /** cancel repeating alarms and vibrations */
    public static void cancelRepeatingAlarmsAndVibrations(Context context) {
        RepeatSoundReceiver.cancelRepeatingAlarms(context);
        cancelVibrations();
    }

    /**
     * With a list, each alert's own notification id is cancelled. With null, all notifications are
     * cancelled.
     */
    public static void cancelNotification(Context context, Parcelable[] alertItems) {
        if (alertItems != null) {
            for (Parcelable item : alertItems) {
                AlertUtils.cancelNotification(context, false, AlertUtils.getNotificationId((BaseAlert) item));
            }
        } else {
            AlertUtils.cancelNotification(context, true, 0);
        }
    }

    /**
     * In "all" mode, every active id except 0 and -1 is cancelled. Id 1, the summary id from
     * getNotificationId, is then cancelled explicitly as well.
     */
    public static void cancelNotification(Context context, boolean all, int alertId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(notificationManager != null) {
            if (all) {
                List<Integer> ids = getActiveNotificationIds(context);

                for (int id : ids) {
                    if (id != 0 && id != -1) {
                        notificationManager.cancel(id);
                    }
                }

                notificationManager.cancel(1);
            } else {
                notificationManager.cancel(alertId);
            }
        }
    }

    /**
     * The default channels are created before every post, so a notification never targets a
     * channel that does not exist yet. A null notification only has this channel effect.
     */
    public static void notify(Context context, int notificationId, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(notificationManager != null) {
            NotificationChannelUtil.createDefaultNotificationChannels(context, notificationManager);

            if (notification != null) {
                notificationManager.notify(notificationId, notification);
            }
        }
    }

    /**
     * Picks one of three item-type codes by the class of the alert's item, and opens that item's
     * detail view for the alert's begin and end. Events and any other items get the first code. If
     * dismiss is set, the alert is then dismissed.
     */
    public static void openItem(BaseAlert alert, boolean dismiss, Context context) {
        if (alert != null) {
            int itemType = 12399712;
            if (alert.getAlertItem() instanceof Task) {
                itemType = 34672342;
            } else if (alert.getAlertItem() instanceof Birthday) {
                itemType = 12399720;
            }

            context.startActivity(IntentUtil.getIntentDetailView(itemType, alert.getItemId(), alert.getBegin(), alert.getEnd()));

            if (dismiss) {
                dismissSingleAlarm(alert, context);
            }
        }
    }

    /** get string from event text */
    public static String getEventText(long begin, String location, boolean allDay, String title, boolean withTitle, String eventTimeZone, Context context) {
        // Builds a line of the form "[day, ][time][ zone][, title][, location]". For example, a
        // timed item tomorrow at 14:05 in 24-hour mode, with a title and a location, gives the
        // tomorrow string, then ", 14:05, Title, Room".
        String eventText;

        if (!allDay) {
            Time time = new Time();
            time.set(begin);
            // Formats the time as "%H:%M" in 24-hour mode, or as "%I:%M%P" in 12-hour mode. For
            // example, 14:05 becomes "14:05" or "02:05pm".
            eventText =  DateFormat.is24HourFormat(context) ? time.format("%H:%M") : time.format("%I:%M%P");

            if(eventTimeZone != null) {
                TimeZone timeZone = TimeZone.getTimeZone(eventTimeZone);
                // Appends the short standard-time name of the item's zone. The false argument
                // requests the non-daylight name, even during daylight time.
                eventText = eventText + " " + timeZone.getDisplayName(false, TimeZone.SHORT);
            }
        } else {
            eventText = "";
        }

        Calendar nowTime = Calendar.getInstance();
        Calendar eventTime = Calendar.getInstance();
        if (allDay) {
            // All-day begins are shifted back by the device's current zone offset, so that the day
            // comparison and the date format use local midnight.
            begin = begin - nowTime.getTimeZone().getOffset(nowTime.getTimeInMillis());
        }
        eventTime.setTimeInMillis(begin);

        // Items on today's date get no day prefix. Tomorrow gets the "tomorrow" string. Any later
        // or earlier day gets an abbreviated weekday and date.
        if (!SharedDateTimeUtil.isSameDay(nowTime, eventTime)) {
            nowTime.add(Calendar.DAY_OF_YEAR, 1);
            String daystring;
            if (SharedDateTimeUtil.isSameDay(nowTime, eventTime)) {
                daystring = context.getResources().getString(R.string.tomorrow);
            } else {
                daystring = DateUtils.formatDateTime(context, begin, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
            }

            if (eventText.length() > 0) {
                daystring += ", ";
            }

            eventText = daystring + eventText;
        }

        // For an all-day item today, the text is still empty here, so it becomes just the title,
        // without a leading comma.
        if (withTitle) {
            eventText += (eventText.length() != 0 ? ", " + title : title);
        }

        if (location != null && location.length() > 0) {
            eventText += ", " + location;
        }

        return eventText;
    }

    /**
     * Lengths over 10000 produce a looping pattern. For example, 30000 gives a loop period of
     * 10000 and the pattern [0, 10000, 5000, 10000, 5000, 10000]. 15000 gives a period of 5000 and
     * [0, 5000, 5000, 5000, 5000, 5000]. A length of 0 uses the default pattern, and any other
     * value gives a single buzz [0, length].
     */
    public static long[] getVibrationPattern(int vibrateLength) {
        long[] pattern;

        if (vibrateLength > 10000) {
            int loopPeriod = (vibrateLength % 10000) == 0 ? 10000 : 5000;
            int len = (vibrateLength / loopPeriod) * 2;
            pattern = new long[len];

            pattern[0] = 0;
            for (int i = 1; i < len; i++) {
                if (i % 2 == 1) {
                    pattern[i] = loopPeriod;
                } else {
                    pattern[i] = 5000;
                }
            }
        } else if (vibrateLength == 0) {
            pattern = DEFAULT_VIBRATE_PATTERN;
        } else {
            pattern = new long[]{0, vibrateLength};
        }

        return pattern;
    }

    static void vibrateIndividual(int vibrateLength, Context context) {
        sVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (sVibrator != null) {
            // Repeat index -1 plays the waveform once. The vibrator is kept in sVibrator so that a
            // dismiss can cancel it.
            sVibrator.vibrate(VibrationEffect.createWaveform(getVibrationPattern(vibrateLength), -1), buildVibrateAudioAttributes());
        }
    }

    static void vibrateDefaultPattern(Context context) {
        sVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (sVibrator != null) {
            sVibrator.vibrate(VibrationEffect.createWaveform(DEFAULT_VIBRATE_PATTERN, -1), buildVibrateAudioAttributes());
        }
    }

    /**
     * Builds the vibration attributes for a sound played as an alarm.
     */
    protected static AudioAttributes buildVibrateAudioAttributes() {
        return new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build();
    }

    /**
     * Cancels only the vibrator started by this class, and forgets it afterwards.
     */
    private static void cancelVibrations() {
        if (sVibrator != null) {
            sVibrator.cancel();
            sVibrator = null;
        }
    }

    /**
     * The "alerts" file maps an alert id to the alarm time at which it was last fired. A missing
     * entry reads as -1, so this returns true only when the same alert was fired for the same
     * alarm time.
     */
    static boolean alertAlreadyFiredByUs(BaseAlert alert, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("alerts", Context.MODE_PRIVATE);
        long alarmTime = prefs.getLong(alert.getAlertId(), -1);
        return alarmTime == alert.getAlarmTime();
    }

    static void saveFiredAlert(BaseAlert alert, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("alerts", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously, so the fired marker is on disk before the method returns.
        editor.putLong(alert.getAlertId(), alert.getAlarmTime());
        editor.commit();
    }

    /**
     * Clears the fired markers of the given alerts, so a later firing of the same alert id is no
     * longer treated as already fired.
     */
    private static void removeFiredAlertsFromPreferences(Parcelable[] alerts, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("alerts", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        for (Parcelable parcelable : alerts) {
            BaseAlert alert = (BaseAlert) parcelable;
            editor.remove(alert.getAlertId());
        }

        editor.apply();
    }

    private static void removeAllFiredAlertsFromPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("alerts", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Only event alerts are recorded, one boolean key per alert, built from item id, begin, end
     * and the snooze time at the same index in snoozeTimes. The key encodes everything needed for
     * rescheduling.
     */
    private static void saveSnoozedAlerts(Parcelable[] alerts, long[] snoozeTimes, Context context) {
        // Remember snoozed event alerts so they can be rescheduled later
        SharedPreferences preferences = context.getSharedPreferences("snoozed_alerts", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        for (int i = 0; i < alerts.length; i++) {
            Parcelable parcelable = alerts[i];
            if (parcelable instanceof EventAlert) {
                BaseAlert alert = (BaseAlert) parcelable;
                String keyString = makeKeyFromAlert(alert, snoozeTimes[i]);

                editor.putBoolean(keyString, true);
            }
        }

        editor.apply();

        // On devices where EventUtil.deviceHasEmuiRom() is true, a second file also records the
        // snooze time per item.
        if (EventUtil.deviceHasEmuiRom()) {
            saveSnoozedAlertsHuawei(alerts, snoozeTimes, context);
        }
    }

    // Save the snooze time of each snoozed event alert by item id (EMUI devices only)
    private static void saveSnoozedAlertsHuawei(Parcelable[] alerts, long[] snoozeTimes, Context context) {
        // Keyed by item id alone, so a later snooze of the same item overwrites the earlier time.
        SharedPreferences preferences = context.getSharedPreferences("snoozed_alerts_huawei", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        for (int i = 0; i < alerts.length; i++) {
            Parcelable parcelable = alerts[i];
            if (parcelable instanceof EventAlert) {
                BaseAlert alert = (BaseAlert) parcelable;
                editor.putLong(alert.getItemId(), snoozeTimes[i]);
            }
        }

        editor.apply();
    }

    private static void removeSnoozedAlerts(Parcelable[] alerts, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("snoozed_alerts", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        for (Parcelable parcelable : alerts) {
            if (parcelable instanceof EventAlert) {
                BaseAlert alert = (BaseAlert) parcelable;
                // The -1 makes the key use the alert's current alarm time. This matches the entry
                // saved at snooze time once the snoozed alert has fired at that time.
                String keyString = makeKeyFromAlert(alert, -1);

                if (preferences.contains(keyString)) {
                    editor.remove(keyString);
                }
            }
        }

        editor.apply();

        if (EventUtil.deviceHasEmuiRom()) {
            removeSnoozedAlertsHuawei(alerts, context);
        }
    }

    // Remove snoozed events from preferences
    private static void removeSnoozedAlertsHuawei(Parcelable[] alerts, Context context) {
        // Removes the per-item snooze times of the given event alerts from the second file.
        SharedPreferences preferences = context.getSharedPreferences("snoozed_alerts_huawei", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        for (Parcelable parcelable : alerts) {
            if (parcelable instanceof EventAlert) {
                BaseAlert alert = (EventAlert) parcelable;

                String keyString = alert.getItemId();

                if (preferences.contains(keyString)) {
                    editor.remove(keyString);
                }
            }
        }

        editor.apply();
    }

    static void saveDismissedAlerts(Context context, Parcelable... alertsForBirthday) {

        // Save every dismissed alert with its dismiss time

        SharedPreferences prefs = context.getSharedPreferences("dismissed_alerts", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // One timestamp marks all alerts in this call. Each key is the alert id followed by its
        // alarm time, so the same alert dismissed for a different alarm time gets a separate
        // entry.
        long time = System.currentTimeMillis();

        for(Parcelable alert : alertsForBirthday) {
            BaseAlert eventAlert = (BaseAlert) alert;

            String key = eventAlert.getAlertId() + eventAlert.getAlarmTime();
            editor.putLong(key, time);

        }
        // remember the last time an alert was dismissed
        editor.putLong("__last_dismiss__", time);

        // clean up, if more then 3 days have been passed
        long threeDaysAgo = time - 259200000L;
        // Pruning runs at most once every 3 days (259200000 ms). Every Long entry older than that
        // is removed, except "__last_clear__".
        if (prefs.getLong("__last_clear__", 0) < threeDaysAgo) {
            // save last clear time
            editor.putLong("__last_clear__", System.currentTimeMillis());

            // remove all entries older than 3 days
            Map<String, ?> map = prefs.getAll();
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                if (entry.getValue() instanceof Long
                        && !(entry.getKey().equals("__last_clear__"))
                        && (Long) entry.getValue() < threeDaysAgo) {
                    editor.remove(entry.getKey());
                }
            }
        }

        // commit rather than apply, so the dismissal is persisted before the rest of doDismiss
        // runs.
        editor.commit();
    }

    /**
     * Uses the same key scheme as saveDismissedAlerts. Entries disappear once they have been
     * pruned after 3 days.
     */
    static boolean alertAlreadyDismissed(Context context, BaseAlert eventAlert) {


        SharedPreferences prefs = context.getSharedPreferences("dismissed_alerts", Context.MODE_PRIVATE);

        String key = eventAlert.getAlertId() + eventAlert.getAlarmTime();

        return prefs.contains(key);
    }

    /**
     * Returns 0 if nothing has been dismissed since the file was last cleared.
     */
    static long getLastDismissTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("dismissed_alerts", Context.MODE_PRIVATE);
        return prefs.getLong("__last_dismiss__", 0);
    }

    /**
     * Example: item "7", begin 1000, end 2000 and snooze time 1500 give "7_1000_2000_1500". With
     * -1, the alert's alarm time replaces the last part.
     */
    private static String makeKeyFromAlert(BaseAlert alert, long snoozeTime) {
        return alert.getItemId() + "_" + alert.getBegin() + "_" + alert.getEnd() + "_" +(snoozeTime == -1 ? alert.getAlarmTime() : snoozeTime);
    }

    static void cleanUpSnoozedAlertsPreferences(Context context) {
        long currentTime = System.currentTimeMillis();
        long lastCleanUpTime = SettingsHelper.Reminder.getLastTimeSnoozedAlertsCleared(context);

        // Runs at most once per day (86400000 ms). The last-run time is stored in settings only
        // after the pass.
        if ((currentTime - lastCleanUpTime) > 86400000L) {
            SharedPreferences preferences = context.getSharedPreferences("snoozed_alerts", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            Map<String, ?> map = preferences.getAll();

            if (map != null) {
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    String key = entry.getKey();

                    // delete snooze entries whose alarm time is older than 8h
                    long alarmTime = Long.parseLong(key.substring(key.lastIndexOf("_") + 1));
                    if (alarmTime < currentTime - 28800000L) {
                        editor.remove(key);
                    }
                }

                editor.apply();
            }

            SettingsHelper.Reminder.setLastTimeSnoozedAlertsCleared(context, currentTime);

            if (EventUtil.deviceHasEmuiRom()) {
                // The second snooze file is cleaned only inside this daily pass, with the same
                // 8-hour limit.
                cleanUpSnoozedAlertsPreferencesHuawei(context);
            }
        }
    }

    private static void cleanUpSnoozedAlertsPreferencesHuawei(Context context) {
        long currentTime = System.currentTimeMillis();

        SharedPreferences preferences = context.getSharedPreferences("snoozed_alerts_huawei", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Map<String, ?> map = preferences.getAll();

        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String key = entry.getKey();
                // Values in this file are stored as Long snooze times, so the cast matches the
                // writer.
                long alarmTime = (Long) entry.getValue();

                if (alarmTime < currentTime - 28800000L) {
                    editor.remove(key);
                }
            }

            editor.apply();
        }
    }

    /**
     * Restores snoozes that are missing from the calendar provider, for example after its
     * scheduled rows were lost. For each stored key that is not older than 8 hours, a snoozed
     * alert is inserted unless an alert for the same item, begin and alarm time is already
     * scheduled.
     */
    static void rescheduleSnoozedAlerts(Context context) {
        ArrayList<EventAlert> curAlerts = EventAlert.getScheduledEventAlerts(context);
        SharedPreferences preferences = context.getSharedPreferences("snoozed_alerts", Context.MODE_PRIVATE);
        Map<String, ?> map = preferences.getAll();
        long currentTimeMillis = System.currentTimeMillis();

        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String key = entry.getKey();
                // The key is split into item id, begin, end and snooze time. This relies on the
                // item id containing no underscore.
                String[] parts = key.split("_");

                // check if snooze is not too old
                long snoozeAlarmTime = Long.parseLong(parts[3]);
                if (snoozeAlarmTime < currentTimeMillis - 28800000L) {
                    continue;
                }

                // check if new snoozed alert is already rescheduled
                boolean alreadyRescheduled = false;
                if (curAlerts != null) {
                    // The early break when an alarm time exceeds the snooze time assumes that
                    // getScheduledEventAlerts returns alerts in ascending order of alarm time.
                    for (EventAlert curAlert : curAlerts) {
                        if (curAlert.getAlarmTime() == snoozeAlarmTime) {
                            if (curAlert.getItemId().equals(parts[0])
                                    && curAlert.getBegin() == Long.parseLong(parts[1])) {
                                alreadyRescheduled = true;
                                break;
                            }
                        } else if (curAlert.getAlarmTime() > snoozeAlarmTime) {
                            break;
                        }
                    }
                }

                if (!alreadyRescheduled) {
                    String itemId = parts[0];
                    long begin = Long.parseLong(parts[1]);
                    long end = Long.parseLong(parts[2]);

                    rescheduleSnoozedAlert(itemId, begin, end, snoozeAlarmTime, context);
                }
            }
        }
    }

    // On EMUI devices, reschedule a snoozed alert if no alert is scheduled for its snooze time
    static void checkAndRescheduleSnoozedAlertOnHuawei(BaseAlert alert, Context context) {
        if (EventUtil.deviceHasEmuiRom()) {
            SharedPreferences preferences = context.getSharedPreferences("snoozed_alerts_huawei", Context.MODE_PRIVATE);
            long snoozeTime = preferences.getLong(alert.getItemId(), -1);

            // Only snooze times that are at most 8 hours old, or still in the future, are
            // considered. A missing entry reads as -1 and is skipped.
            if (snoozeTime != -1 && (snoozeTime >= System.currentTimeMillis() - 28800000L)) {
                ArrayList<EventAlert> curAlerts = EventAlert.getScheduledEventAlerts(context, alert.getItemId(), snoozeTime);
                if (curAlerts == null || curAlerts.size() == 0) {
                    // No alert scheduled for the snooze time
                    rescheduleSnoozedAlert(alert.getItemId(), alert.getBegin(), alert.getEnd(), snoozeTime, context);
                }
            }
        }
    }

    /**
     * Inserts a calendar alert row in the SCHEDULED state at the snooze time, with received and
     * notify times at 0 and 0 minutes. A SecurityException is only logged.
     */
    private static void rescheduleSnoozedAlert(String itemId, long begin, long end, long snoozeAlarmTime, Context context) {
        try {
            ContentValues values = new ContentValues();

            // Fill needed values
            values.put(CalendarAlerts.EVENT_ID, itemId);
            values.put(CalendarAlerts.BEGIN, begin);
            values.put(CalendarAlerts.END, end);
            values.put(CalendarAlerts.ALARM_TIME, snoozeAlarmTime);
            values.put(CalendarAlerts.CREATION_TIME, System.currentTimeMillis());
            values.put(CalendarAlerts.RECEIVED_TIME, 0);
            values.put(CalendarAlerts.NOTIFY_TIME, 0);
            values.put(CalendarAlerts.STATE, CalendarAlerts.STATE_SCHEDULED);
            values.put(CalendarAlerts.MINUTES, 0);

            // Reschedule alert
            context.getContentResolver().insert(CalendarAlerts.CONTENT_URI, values);
        } catch (SecurityException e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Combines the alerts like a list hash code, then adds the day of the year. For example, one
     * alert with a partial hash of 7 gives 31 + 7 = 38, and on day 100 the result is 138, so
     * identical alerts hash differently on another day.
     */
    static int getPartialHashCodeForAlerts(ArrayList<BaseAlert> alerts) {
        int hash = 1;
        for (BaseAlert alert : alerts) {
            hash = 31 * hash + (alert == null ? 0 : alert.getPartialHashCode());
        }

        // add day of the year, so the hash changes each day
        hash = hash + Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        return hash;
    }

    // Returns the notification id for an alert, or the summary id for null.
    static int getNotificationId(BaseAlert notificationAlert) {
        // Single alerts get the alert id's hash code plus 2. For example, a hash code of 40 gives
        // 42, so an id that hashes to 0 does not land on 0 or on the summary id 1.
        if (notificationAlert == null) {
            //Multiple Notifications -> Summary
            return 1;
        } else {
            return notificationAlert.getAlertId().hashCode() + 2;
        }
    }

    /**
     * True only when the vibration setting is 1 and the ringer is in silent or vibrate mode.
     * Without an AudioManager the result is false.
     */
    static boolean vibrateBecauseAudioIsSilent(Context context) {
        int vibration = Settings.ReminderGeneral.getVibration(context);

        // check if device is in silent mode and vibration behavior is vibrate only when silent
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean vibrateWhenSilent = false;
        if (audioManager != null) {
            boolean isSilent = audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                    || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
            vibrateWhenSilent = vibration == 1 && isSilent;
        }

        return vibrateWhenSilent;
    }

    protected static void handleLinkedContactNotification(Context context, BaseAlert alert, NotificationCompat.Builder builder, int notificationId) {
        // The photo and the contact action are added only when the item has a linked contact with
        // a photo, contacts permission is granted, the bitmap loads, and a lookup intent can be
        // built.
        LinkedContact contact = alert.getAlertItem().getLinkedContact();

        if (contact != null && contact.getPhotoThumbUri() != null && PermissionGroupHelper.hasContactsPermission(context)) {
            // set contact picture
            Bitmap photo = null;
            try {
                int px = (int) context.getResources().getDimension(R.dimen.notification_custom_large_icon_size);
                // submit(px, px).get() blocks the calling thread until Glide has loaded the bitmap
                // at the notification's large-icon size, or has failed. Failures are logged and
                // leave photo null.
                photo = Glide.with(context).asBitmap().load(contact.getPhotoThumbUri()).submit(px, px).get();
            } catch (IllegalStateException | ExecutionException | InterruptedException | IllegalArgumentException e) {
                LogUtil.logException(e);
            }

            if (photo != null) {
                PendingIntent contactPendingIntent = getLinkedContactIntent(context, contact, notificationId);
                if (contactPendingIntent != null) {
                    builder.setLargeIcon(photo);
                    builder.addAction(AnonUtil.getAnonymousDrawableResId(context, false), contact.getName(), contactPendingIntent);
                }
            }
        }
    }

    public static boolean canScheduleExactAlarms(AlarmManager alarmManager) {
        // Before API level S (31), exact alarms need no special grant, so this returns true
        // without asking the AlarmManager.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms();
    }

    /**
     * The prompt is shown only when the A/B flag allows it, notification permission is missing,
     * and the dialog has never been shown. The flag is set before requesting, so the request is
     * made at most once per saved flag.
     */
    public static void askForNotificationPermissionIfAppropriate(BaseActivity activity, PermissionGroupHandlerCallback callback) {
        if (ABTesting.showNotificationPermissionDialogInDetailViewAndEditActivity(activity)) {
            if (!PermissionGroupHelper.hasNotificationPermission(activity)) {
                if (!SettingsHelper.Setup.getPermissionDialogShown(activity)) {
                    // Posted to the main looper with a 100 ms delay, so the request runs on the UI
                    // thread after the caller returns.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        SettingsHelper.Setup.setPermissionDialogShown(activity, true);
                        activity.requestNotificationPermission(null, activity.getString(R.string.permission_notification), callback);
                    }, 100);
                }
            }

        }
    }

    public static void postDownloadNotification(Context context, BaseItem item, Attachment attachment,
                                                int progress, int max, PendingIntent pendingIntent) {
        // The download counts as finished when progress equals max, including when both are 0.
        boolean done = progress == max;

        String title = done ? context.getString(R.string.ms_download_attachment_notification_title_finished) :
                context.getString(R.string.ms_download_attachment_notification_title_progress);

        String text = done ? context.getString(R.string.ms_download_attachment_notification_text_finished,
                AttachmentUtil.getSpannableFileTitle(context, attachment.getTitle())) :
                context.getString(R.string.ms_download_attachment_notification_text_progress,
                        AttachmentUtil.getSpannableFileTitle(context, attachment.getTitle()));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_misc")
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(item.getColor())
                .setColorized(true)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setProgress(progress, max, false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setGroup("com.welmerel.bizcal.ATTACHMENTS")
                .setGroupSummary(true)
                .setOnlyAlertOnce(true);

        // A PendingIntent marks the finished state: tapping opens the file and removes the
        // notification, and setProgress(0, 0, false) hides the progress bar.
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setProgress(0, 0, false);
        }

        // The notification id comes from the attachment, so every progress update replaces the
        // same notification.
        notify(context, AttachmentUtil.getShortenedAttachmentId(attachment), builder.build());
    }
}
