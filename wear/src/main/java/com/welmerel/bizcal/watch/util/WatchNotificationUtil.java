/*
 * Builds and posts the watch's reminder notifications for events, tasks and birthdays on a single
 * high-importance channel. postNotification treats its list as the full set of current alerts: it
 * makes sure the channel exists, cancels any active notification whose id matches no listed item,
 * then builds one notification per item. Each notification id comes from the item id's hash, and
 * that id is also the request code of every pending intent built for the item. The intents send
 * clear, snooze, check-task and open-on-phone actions to WatchAlertActionService, or open
 * activities. getEventText builds the day, time and location text shown in the notification body.
 */
package com.welmerel.bizcal.watch.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import androidx.core.app.NotificationCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.LocationAction;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.watch.alerts.WatchAlertActionService;
import com.welmerel.bizcal.watch.data.settings.WatchSettingsHelper;
import com.welmerel.bizcal.watch.model.MinimalBaseItem;
import com.welmerel.bizcal.watch.model.MinimalEvent;
import com.welmerel.bizcal.watch.model.MinimalTask;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchBirthday;
import com.welmerel.bizcal.watch.model.WatchEvent;
import com.welmerel.bizcal.watch.model.WatchLinkedContact;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.welmerel.bizcal.watch.ui.WatchDetailActivity;
import com.welmerel.bizcal.watch.ui.WatchSnoozeTimeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public abstract class WatchNotificationUtil {
    /**
     * Extra set to true on the detail-activity intent built in getClickPendingIntent, marking that
     * the screen was opened from a reminder.
     */
    public static final String EXTRA_STARTED_FROM_NOTIFICATION = "started_from_notification";
    /**
     * Used both when creating the channel and by every builder; Android keeps a created channel's
     * importance, so a changed setting only takes effect under a new id.
     */
    private static final String WATCH_CHANNEL_REMINDERS_ID = "channel_watch_reminders";

    /**
     * Creates the channel only when no channel with this id exists, so the call can be repeated
     * before every post; returns without effect when no NotificationManager is available.
     */
    public static void createDefaultNotificationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        NotificationChannel channel = notificationManager.getNotificationChannel(WATCH_CHANNEL_REMINDERS_ID);
        if (channel == null) {
            String name = context.getString(R.string.channel_name_reminders);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            String description = context.getString(R.string.channel_description_reminders);
            createChannel(notificationManager, name, importance, description);
        }
    }

    private static void createChannel(NotificationManager notificationManager, String name, int importance, String description) {
        NotificationChannel mChannel = new NotificationChannel(WATCH_CHANNEL_REMINDERS_ID, name, importance);
        mChannel.setDescription(description);
        // Reminders never add a launcher badge.
        mChannel.setShowBadge(false);

        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * contactMap and bitmapMap are keyed by item id and supply an optional contact line and large
     * icon per item; an item missing from either map simply gets neither.
     */
    public static void postNotification(ArrayList<MinimalBaseItem> itemsWithAlert, HashMap<String, WatchLinkedContact> contactMap, HashMap<String, Bitmap> bitmapMap, Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {

            createDefaultNotificationChannel(context);

            // Clear notifications that are not in the active list anymore
            List<Integer> currentNotifications = getActiveNotificationIds(context);
            // The ids come from all of this app's active notifications, so any of them whose id
            // matches no listed item is cancelled, not only reminders.
            for (Integer notificationId : currentNotifications) {
                boolean notificationIsActive = false;

                for (MinimalBaseItem item : itemsWithAlert) {
                    int itemNotificationId = getNotificationId(item);
                    // Comparing an int with an Integer unboxes it, so this compares values, not
                    // references.
                    if (itemNotificationId == notificationId) {
                        notificationIsActive = true;
                        break;
                    }
                }

                if (!notificationIsActive)
                    nm.cancel(notificationId);
            }

            // Post notifications
            for (MinimalBaseItem item : itemsWithAlert) {
                int notificationId = getNotificationId(item);
                String title = item.getTitle();

                Intent intentDeleted = new Intent(context, WatchAlertActionService.class);
                // The item is serialized to JSON once and reused for both the delete intent and
                // the open-on-phone intent.
                String extraItem = WatchModelUtil.getGson().toJson(item);
                intentDeleted.putExtra("extra_item", extraItem);
                intentDeleted.setAction("clear");
                // The delete intent fires when the user dismisses the notification and sends the
                // item to the service with action "clear".
                PendingIntent pendingIntentDeleted = PendingIntent.getService(context, notificationId, intentDeleted,  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                // With false and null the text is only the day and time line plus the location
                // line: no title and no time zone name.
                String text = getEventText(item.getBegin(), item.getLocation(), item.isAllDay(), item.getTitle(), false, null, context);
                String bigText = text;
                String source = null;

                // The contact name, with the phone on a second line when present, goes into the
                // expanded text after a blank line; a contact without a name adds nothing.
                if (contactMap.containsKey(item.getItemId())) {
                    WatchLinkedContact linkedContact = contactMap.get(item.getItemId());

                    if (linkedContact != null && linkedContact.getName() != null) {
                        source = linkedContact.getName();
                        if (linkedContact.getPhone() != null) {
                            source += "\n" + linkedContact.getPhone();
                        }
                    }
                }

                if (source != null) {
                    bigText = text + "\n\n" + source;
                }

                if (!TextUtils.isEmpty(item.getDescription())) {
                    // The description is parsed as HTML, and concatenating the Spanned keeps only
                    // its plain text, so tags are stripped and styling is dropped.
                    bigText += "\n\n" + Html.fromHtml(item.getDescription(), 0);
                }
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(bigText);

                // With setOnlyAlertOnce, re-posting an item already shown under the same id
                // updates it without alerting again.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, WATCH_CHANNEL_REMINDERS_ID)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setStyle(style)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setShowWhen(false) // This hides the time, that's why we set WHEN to epoch
                        .setWhen(0)
                        .setLocalOnly(true) // I.e. do not auto-forward from watch to phone
                        .setChannelId(WATCH_CHANNEL_REMINDERS_ID)
                        .setColor(item.getColor())
                        .setCategory(Notification.CATEGORY_EVENT)
                        .setDeleteIntent(pendingIntentDeleted)
                        .setOnlyAlertOnce(true)
                        .setAutoCancel(false);

                if (bitmapMap.containsKey(item.getItemId())) {
                    builder.setLargeIcon(bitmapMap.get(item.getItemId()));
                }

                PendingIntent snoozePendingIntent = getSnoozePendingIntent(context, item, notificationId);
                // Snooze is always the first action, added before the location, task and open
                // actions.
                builder.addAction(0, context.getString(R.string.snooze), snoozePendingIntent);

                // Location stuff: 1 is the phone action, 0 the maps action
                if (!TextUtils.isEmpty(item.getLocation())) {
                    HashMap<Integer, String[]> actions = LocationUtil.getActionsFromLocationString(context, item.getLocation());
                    String actionText = null;
                    PendingIntent actionIntent = null;

                    int matchingAction = LocationUtil.getMatchingLocationAction(actions);
                    if (matchingAction == LocationAction.PHONE.ordinal()) {
                        String[] strings = actions.get(LocationAction.PHONE.ordinal());
                        if (strings != null) {
                            actionText = context.getString(R.string.dial_number);
                            // Only the first string of the matched action is used as the number or
                            // address.
                            actionIntent = getPhoneIntent(context, strings[0], notificationId);
                        }
                    } else {
                        String[] strings = actions.get(LocationAction.MAP.ordinal());
                        if (strings != null) {
                            actionText = context.getString(R.string.map);
                            actionIntent = getMapsIntent(context, strings[0], notificationId);
                        }
                    }

                    if (actionIntent != null) {
                        builder.addAction(0, actionText, actionIntent);
                    }
                }

                // Check task intent
                if (item instanceof MinimalTask) {
                    PendingIntent pendingIntentCheck = getCheckTaskIntent(context, (MinimalTask) item, notificationId);
                    builder.addAction(R.drawable.ic_check_24dp, context.getString(R.string.check_task), pendingIntentCheck);
                }

                // Open item in app intent
                PendingIntent pendingIntentClick = getClickPendingIntent(item, notificationId, context);
                builder.addAction(0, context.getString(R.string.open_in_watch_app), pendingIntentClick);

                // Open item on phone intent
                Intent openIntent = new Intent(context, WatchAlertActionService.class);
                openIntent.putExtra("extra_item", extraItem);
                openIntent.setAction("open_on_phone");
                // Same request code as the delete intent, but a different action, so Android keeps
                // the two as separate PendingIntents instead of replacing one with the other.
                PendingIntent pendingOpenIntent = PendingIntent.getService(context, notificationId, openIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(0, context.getString(R.string.open_on_phone), pendingOpenIntent);

                final Notification notification = builder.build();
                try {
                    // A SecurityException from notify skips only this item; the remaining items
                    // are still posted.
                    nm.notify(notificationId, notification);
                } catch (SecurityException e) {
                    continue;
                }
            }
        }
    }

    /**
     * Equal item ids always give the same id, so re-posting an item replaces its existing
     * notification instead of adding a second one.
     */
    public static int getNotificationId(MinimalBaseItem item) {
        return item.getItemId().hashCode();
    }

    /**
     * A snooze-all setting of 0 opens WatchSnoozeTimeActivity so the user can pick a time; any
     * other value sends "snooze" straight to the service. Both forms carry the item as JSON.
     */
    private static PendingIntent getSnoozePendingIntent(Context context, MinimalBaseItem item, int notificationId) {
        PendingIntent pendingIntent;

        String extraItem = WatchModelUtil.getGson().toJson(item);
        int snoozeAll = WatchSettingsHelper.ReminderSnooze.getSnoozeAll(context);
        if (snoozeAll == 0) {
            Intent intentSnoozeTime = new Intent(context, WatchSnoozeTimeActivity.class);
            intentSnoozeTime.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentSnoozeTime.putExtra("extra_item", extraItem);

            pendingIntent = PendingIntent.getActivity(context, notificationId, intentSnoozeTime, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent intentSnooze = new Intent(context, WatchAlertActionService.class);
            intentSnooze.setAction("snooze");
            intentSnooze.putExtra("extra_item", extraItem);
            pendingIntent = PendingIntent.getService(context, notificationId, intentSnooze, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return pendingIntent;
    }

    private static PendingIntent getMapsIntent(Context context, String location, int id) {
        return PendingIntent.getActivity(context, id, WatchUtil.getIntentGoogleMaps(location), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getPhoneIntent(Context context, String phone, int id) {
        return PendingIntent.getActivity(context, id, WatchUtil.getIntentCall(phone), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Unlike the other intents, the task JSON goes under the extra "task", not "extra_item".
     */
    private static PendingIntent getCheckTaskIntent(Context context, MinimalTask task, int notificationId) {
        String extraItem = WatchModelUtil.getGson().toJson(task);
        Intent intentCheck = new Intent(context, WatchAlertActionService.class);
        intentCheck.setAction("check_task");
        intentCheck.putExtra("task", extraItem);
        intentCheck.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getService(context, notificationId, intentCheck, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens WatchDetailActivity by explicit package and class name. The minimal item is converted
     * to a full model, with the current time as second argument, before being serialized into the
     * extra.
     */
    private static PendingIntent getClickPendingIntent(MinimalBaseItem item, int notificationId, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.welmerel.bizcal", WatchDetailActivity.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);

        Calendar notificationTime = Calendar.getInstance();
        WatchBaseItem watchBaseItem;
        if (item instanceof MinimalEvent) {
            watchBaseItem = new WatchEvent().fromMinimalBaseItem(item, notificationTime);
        } else if (item instanceof MinimalTask) {
            watchBaseItem = new WatchTask().fromMinimalBaseItem(item, notificationTime);
        } else {
            // Any item that is neither an event nor a task is converted as a birthday.
            watchBaseItem = new WatchBirthday().fromMinimalBaseItem(item, notificationTime);
        }

        intent.putExtra("extra_item", WatchModelUtil.getGson().toJson(watchBaseItem));

        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * @param beginTime  In ms
     * @param location   Event location
     * @param allDay     Does the event last all day?
     * @param title If withWeekdayAndTitle, title will be added, after event day string
     * @param withWeekdayAndTitle If true, the title will be appended to the day text
     * @param timezoneName If not null, the short display name of this timezone is appended to the time
     * @param context Context
     * @return The text to display in the notification bottom, location displayed below in new line
     */
    public static String getEventText(long beginTime, String location, boolean allDay, String title, boolean withWeekdayAndTitle, String timezoneName, Context context) {
        String timeString;
        if (!allDay) {
            //Timezone is not set here!! Make sure the time does actually get displayed in the locale (time zone) specified by the user
            Time time = new Time();
            time.set(beginTime);

            boolean is24HourFormat = DateFormat.is24HourFormat(context);
            if (is24HourFormat) {
                // For example 14:05 in 24-hour mode, or 02:05pm in the 12-hour branch below.
                timeString = time.format("%H:%M");
            } else {
                timeString = time.format("%I:%M%P");
            }

            if (timezoneName != null) {
                TimeZone timeZone = TimeZone.getTimeZone(timezoneName);
                // Only the zone's short display name is appended, as in "14:05 " followed by the
                // name; the digits are not converted into that zone.
                timeString = timeString.concat(" ").concat(timeZone.getDisplayName(false, TimeZone.SHORT));
            }
        } else {
            // All-day items show the lower-cased all-day label (default locale) where the time
            // would be.
            timeString = context.getResources().getString(R.string.all_day).toLowerCase();
        }

        Calendar cal = Calendar.getInstance();
        if (allDay) {
            // For all-day items, the offset of the current instant is subtracted from the begin.
            // For example at UTC+2 the offset is 7,200,000 ms, so 00:00 UTC becomes 22:00 UTC the
            // previous day, which is local midnight of the same date.
            int offset = cal.getTimeZone().getOffset(cal.getTimeInMillis());
            beginTime -= offset;
        }

        String dayText;

        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(beginTime);

        // Today gives today's label plus the time. Tomorrow gives that label, and any other day
        // gives an abbreviated weekday and date, with the time appended below when it is not
        // empty.
        if (SharedDateTimeUtil.isSameDay(cal, begin)) {
            dayText = context.getResources().getString(R.string.today) + ", " + timeString;
        } else {
            // cal is moved one day forward only for the tomorrow test and is not read afterwards.
            cal.add(Calendar.DAY_OF_YEAR, 1);

            if (SharedDateTimeUtil.isSameDay(cal, begin)) {
                dayText = context.getResources().getString(R.string.tomorrow);
            } else {
                int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL;
                dayText = DateUtils.formatDateTime(context, beginTime, flags);
            }
            if (timeString.length() > 0) {
                dayText += ", " + timeString;
            }
        }
        if (withWeekdayAndTitle) {
            // The title is joined with ", " unless the day text is empty, in which case it stands
            // alone.
            dayText += (!dayText.equals("") ? ", " : "") + title;
        }

        String sum;
        // A non-empty location goes on its own second line; null or empty leaves the single day
        // line.
        if (location != null && location.length() > 0) {
            sum = dayText + "\n" + location;
        } else {
            sum = dayText;
        }

        return sum;
    }

    private static List<Integer> getActiveNotificationIds(Context context) {
        List<Integer> activeNotifications = new ArrayList<>();

        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            try {
                // Any RuntimeException from getActiveNotifications leaves the list empty, so
                // postNotification then cancels nothing.
                for (StatusBarNotification notification : nm.getActiveNotifications()) {
                    activeNotifications.add(notification.getId());
                }
            } catch (RuntimeException e) {
                // Ignore exceptions in order to not crash the caller
            }
        }

        return activeNotifications;
    }

}
