/*
 * Keeps one persistent, low-priority notification that shows the calendar item nearest to now,
 * with the time to or since it, its place, attendee photos and action buttons. onHandleIntent
 * passes each intent to updateOngoingNotification, which builds the notification in
 * updateNotification and then calls scheduleNextUpdate to set an alarm one minute later that
 * reaches OngoingNotificationReceiver. updateNotification loads items through
 * getItemsForOngoingNotification, picks one, and fills a small and a big RemoteViews layout with
 * the same data. The class keeps no state of its own: a picked item lasts across runs only because
 * its id travels as the intent action or as the ITEM_ID extra.
 */
package com.welmerel.bizcal.reminder.ongoingnotification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract.Attendees;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.ItemLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.reminder.alerts.AlertActionService;
import com.welmerel.bizcal.reminder.alerts.AlertUtils;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.util.IntentUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

/**
 * Every member is static, so updateOngoingNotification can also be called directly with any
 * Context, not only from this service's worker thread.
 */
public class OngoingNotificationService extends IntentService {

    /**
     * Action set on the alarm intent that goes to OngoingNotificationReceiver once a minute.
     */
    private static final String ACTION_SCHEDULE_NEXT_UPDATE = "com.welmerel.bizcal.ACTION_SCHEDULE_NEXT_UPDATE";
    /**
     * Keys used only inside getActionIntent's switch to choose which activity intent to build;
     * they are never sent to the system as actions.
     */
    private static final String ACTION_COPY_EVENT = "action_copy_event";
    private static final String ACTION_NEW_EVENT = "action_new_event";
    private static final String ACTION_OPEN_EVENT = "action_open_event";
    /**
     * Extra key that carries the id of the picked item on the alarm intent, so the next update can
     * keep that item selected.
     */
    private static final String ITEM_ID = "item_id";
    /**
     * Grace window in minutes: an item that began less than this long ago still counts as the
     * current item when no item id is given.
     */
    private static final int OFFSET_10_MINUTES = 10;

    /**
     * The name goes to IntentService, which uses it for the worker thread that runs
     * onHandleIntent.
     */
    public OngoingNotificationService() {
        super(OngoingNotificationService.class.getName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Runs on the IntentService worker thread, so the contact queries and bitmap work below
        // stay off the main thread.
        updateOngoingNotification(this, intent);
    }

    /**
     * Entry point: when the ongoing notification is turned on, it redraws the notification and
     * sets the next alarm; when turned off, it removes notification id 0, the same id that
     * updateNotification posts under.
     */
    public static void updateOngoingNotification(Context context, Intent intent) {
        if(Settings.ReminderOngoing.getIsEnabled(context)) {
            // A null intent does nothing at all: no redraw and no new alarm, so the once-a-minute
            // chain stops until something else calls in.
            if(intent != null) {
                String intentAction = intent.getAction();

                // The intent action doubles as the id of the item to show; a null action means the
                // item is picked by time.
                updateNotification(context, intentAction);
                scheduleNextUpdate(context, intentAction);
            }
        }
        else {
            AlertUtils.cancelNotification(context, false, 0);
        }
    }

    /**
     * Builds and posts the notification in four steps: pick an item, compute title, time and place
     * texts, wire the buttons, then choose the layouts by API level. Any exception is logged and
     * the notification already shown stays as it was.
     */
    private static void updateNotification(Context context, String intentAction) {
        try {
            // get events
            ArrayList<BaseItem> itemsList = getItemsForOngoingNotification(context);
            BaseItem currentEvent = null;
            int currentItemPosition = 0;
            if(itemsList.size() > 0) {
                // With an action, the item whose id equals it is shown. An action that matches no
                // item, such as an id that dropped out of the loaded range, leaves the position at
                // 0, the first item.
                if(intentAction != null) {
                    for (int i = 0; i < itemsList.size(); i++) {
                        if (itemsList.get(i).getItemId().equals(intentAction)) {
                            currentItemPosition = i;
                            break;
                        }
                    }
                }
                else {
                    Calendar now = Calendar.getInstance();
                    // Offset of the default time zone at this moment, in milliseconds; it is used
                    // only to shift all-day begins below.
                    long timezoneOffset = now.getTimeZone().getOffset(now.getTimeInMillis());
                    now.add(Calendar.MINUTE, -OFFSET_10_MINUTES);
                    boolean foundEvent = false;
                    // find the first item that started less than 10 minutes ago or starts later
                    for (int k = 0; k < itemsList.size(); k++) {
                         // All-day begins are moved earlier by the zone offset before the
                         // comparison. For example, with an offset of +2 hours (7,200,000 ms) the
                         // begin moves two hours earlier.
                         long eventStart = itemsList.get(k).isAllDay() ? itemsList.get(k).getBegin() - timezoneOffset : itemsList.get(k).getBegin();
                         // Example: at 10:00 the threshold is 9:50; for items beginning at 9:45,
                         // 9:55 and 11:00 the loop stops at index 1, the 9:55 item.
                         if (eventStart > now.getTimeInMillis()) {
                            foundEvent = true;
                            currentItemPosition = k;
                            break;
                        }
                    }
                    // no such item, use the last one
                    if (!foundEvent) {
                        // Every item began before the threshold, so the one latest in list order
                        // is shown.
                        currentItemPosition = itemsList.size() - 1;
                    }
                }
                currentEvent = itemsList.get(currentItemPosition);
            }

            // With no item and the show-if-empty setting off, the notification is removed rather
            // than showing a placeholder.
            if(currentEvent == null && !Settings.ReminderOngoing.getShowIfEmpty(context)) {
                AlertUtils.cancelNotification(context, false, 0);
                return;
            }

            // create notification
            RemoteViews ongoingNotSmall = new RemoteViews(context.getPackageName(), R.layout.reminder_ongoing_notification);
            RemoteViews ongoingNotBig = new RemoteViews(context.getPackageName(), R.layout.reminder_ongoing_notification_big);
            // Clears both attendee rows so that they hold only the views addAttendeePhotos adds
            // during this run.
            ongoingNotBig.removeAllViews(R.id.ongoing_notification_attendees_layout_row_1);
            ongoingNotBig.removeAllViews(R.id.ongoing_notification_attendees_layout_row_2);

            String title = null;
            String time = null;
            String place = null;
            String screenreaderText = null;
            boolean hasAttendees = false;

            // Assigned only in the event branch below, which is the only place it is read.
            int timeToEventMinutes;
            // event available
            if(currentEvent != null) {
                title = currentEvent.getEventTitleOrNoTitle(context);
                if(currentEvent.getLocation() != null && currentEvent.getLocation().length() > 0) {
                    place = currentEvent.getLocation();
                }
            }
            // no event available
            else {
                title = context.getString(R.string.ongoing_no_event);
                int goForwardMinutes = Settings.ReminderOngoing.getGoForwardMinutes(context);
                // An even number of hours is shown in hours, otherwise in minutes: 120 gives "2h"
                // and the hours plural with 2, while 90 gives "90m" and the minutes plural with
                // 90.
                if(goForwardMinutes % 60 == 0) {
                    time = goForwardMinutes / 60 + "h";
                    place = context.getResources().getQuantityString(R.plurals.within_next_x_hours, goForwardMinutes / 60, goForwardMinutes / 60);
                }
                else {
                    time = goForwardMinutes + "m";
                    place = context.getResources().getQuantityString(R.plurals.within_next_x_minutes, goForwardMinutes, goForwardMinutes);
                }
                screenreaderText = title + " " + place;
            }


            if(currentEvent != null) {
                Calendar now = Calendar.getInstance();
                // Unlike the search above, this offset is taken at the item's begin time, so it
                // follows a daylight-saving change that lies between now and the item.
                long timezoneOffset = now.getTimeZone().getOffset(currentEvent.getBegin());
                ArrayList<EventAttendee> attendees = null;
                if(currentEvent instanceof Event) {
                    attendees = ((Event) currentEvent).getAttendees(context.getContentResolver());
                }

                // begin and end get the same all-day shift as the item search, so the three cases
                // below see local times.
                long begin = currentEvent.isAllDay() ? currentEvent.getBegin() - timezoneOffset : currentEvent.getBegin();
                long end = currentEvent.isAllDay() ? currentEvent.getEnd()   - timezoneOffset : currentEvent.getEnd();

                String prefix = null;

                // event is happening right now
                if(System.currentTimeMillis() >= begin && System.currentTimeMillis() <= end) {
                    // Minutes left until the end, rounded down: 12.9 minutes left gives 12.
                    timeToEventMinutes = (int) Math.floor((end - System.currentTimeMillis()) / (1000f * 60f));
                    prefix = String.format(context.getString(R.string.ongoing_x_min_to_go), timeToEventMinutes);
                    // get attendees row
                    if(attendees != null && attendees.size() > 0) {
                        addAttendeePhotos(context, attendees, ongoingNotBig);
                        // create follow up button
                        addCreateFollowUpButton(context, ongoingNotBig, currentEvent);
                        hasAttendees = true;
                    }
                }
                // event was happening
                else if(System.currentTimeMillis() > end) {
                    // Minutes since the end, also rounded down. Past items get the same attendee
                    // row and follow-up button as running ones.
                    timeToEventMinutes = (int) Math.floor((System.currentTimeMillis() - end) / (1000f * 60f));
                    prefix = String.format(context.getString(R.string.ongoing_x_min_ago), timeToEventMinutes);
                    // get attendees row
                    if(attendees != null && attendees.size() > 0) {
                        addAttendeePhotos(context, attendees, ongoingNotBig);
                        // create follow up button
                        addCreateFollowUpButton(context, ongoingNotBig, currentEvent);
                        hasAttendees = true;
                    }
                }
                // event has not started
                else {
                    // Minutes until the begin, rounded to the nearest: 4.5 gives 5. prefix stays
                    // null here, so both prefix and postfix views are hidden for items not yet
                    // started.
                    timeToEventMinutes = Math.round((begin - System.currentTimeMillis()) / (1000f * 60f));
                    // get attendees row
                    if(attendees != null && attendees.size() > 0) {
                        addAttendeePhotos(context, attendees, ongoingNotBig);
                        // create email guests button
                        addEmailGuestsButton(context, ongoingNotBig, currentEvent);
                        hasAttendees = true;
                    }
                }

                // Compact time text: 3000 minutes gives "> 2d", 600 gives "> 10h", 105 gives
                // "1h45m", 120 gives "2h", and 90 or less gives the minutes, such as "45m".
                if(timeToEventMinutes > 60 * 24 * 2) {
                    time = "> " + timeToEventMinutes / (24 * 60) + "d";
                }
                else if(timeToEventMinutes > 60 * 8) {
                    time = "> " + timeToEventMinutes / 60 + "h";
                }
                else if(timeToEventMinutes > 90 ) {
                    int hours = timeToEventMinutes / 60;
                    int minutes = timeToEventMinutes - (hours * 60);
                    time = minutes != 0 ? hours + "h" + minutes + "m" : hours + "h";
                }
                else {
                    time =  timeToEventMinutes + "m";
                }

                String eTime = String.format("%d", timeToEventMinutes);
                // Splits the localized sentence around its number, so the compact time view can
                // stand in the number's place between the prefix and postfix views.
                String[] preAndPostFix = getPreAndPostFix(prefix, eTime);

                if(preAndPostFix[0] != null) {
                    ongoingNotSmall.setTextViewText(R.id.ongoing_notification_time_prefix, preAndPostFix[0]);
                    ongoingNotSmall.setViewVisibility(R.id.ongoing_notification_time_prefix, View.VISIBLE);
                    ongoingNotBig.setTextViewText(R.id.ongoing_notification_time_prefix, preAndPostFix[0]);
                    ongoingNotBig.setViewVisibility(R.id.ongoing_notification_time_prefix, View.VISIBLE);
                    // Accessibility text puts the prefix before the compact time.
                    screenreaderText = title + " " + preAndPostFix[0] + time;
                }
                else {
                    ongoingNotSmall.setViewVisibility(R.id.ongoing_notification_time_prefix, View.GONE);
                    ongoingNotBig.setViewVisibility(R.id.ongoing_notification_time_prefix, View.GONE);
                }

                if(preAndPostFix[1] != null) {
                    ongoingNotSmall.setTextViewText(R.id.ongoing_notification_time_postfix, preAndPostFix[1]);
                    ongoingNotSmall.setViewVisibility(R.id.ongoing_notification_time_postfix, View.VISIBLE);
                    ongoingNotBig.setTextViewText(R.id.ongoing_notification_time_postfix, preAndPostFix[1]);
                    ongoingNotBig.setViewVisibility(R.id.ongoing_notification_time_postfix, View.VISIBLE);
                    // When a sentence has text on both sides of the number, this assignment
                    // replaces the prefix version built above.
                    screenreaderText = title + " " + time + preAndPostFix[1];
                }
                else {
                    ongoingNotSmall.setViewVisibility(R.id.ongoing_notification_time_postfix, View.GONE);
                    ongoingNotBig.setViewVisibility(R.id.ongoing_notification_time_postfix, View.GONE);
                }

                // Used when no prefix or postfix exists, as for upcoming items, giving title and
                // time only.
                screenreaderText = screenreaderText == null ? title + " " + time : screenreaderText;
            }

            // title
            ongoingNotSmall.setTextViewText(R.id.ongoing_notification_event_title, title);
            ongoingNotSmall.setTextViewText(R.id.ongoing_notification_time_to_event, time);
            ongoingNotBig.setTextViewText(R.id.ongoing_notification_event_title, title);
            ongoingNotBig.setTextViewText(R.id.ongoing_notification_time_to_event, time);

            // place
            if(place != null) {
                // The place appears only in the big layout; the small layout has no location view
                // set here.
                ongoingNotBig.setTextViewText(R.id.ongoing_notification_event_location, place);
                ongoingNotBig.setViewVisibility(R.id.ongoing_notification_event_location, View.VISIBLE);
            }
            else {
                ongoingNotBig.setViewVisibility(R.id.ongoing_notification_event_location, View.GONE);
            }

            // prev button
            if(itemsList.size() > 1) {
                Intent previousEventIntent = new Intent(context, OngoingNotificationService.class);
                int nextItemPosition = currentItemPosition + 1;
                nextItemPosition = nextItemPosition < itemsList.size() ? nextItemPosition : 0;
                previousEventIntent.setAction(itemsList.get(nextItemPosition).getItemId());
                Drawable drawable = AppCompatResources.getDrawable(context.getApplicationContext(), R.drawable.ic_play_arrow_right_18dp);
                int color = ContextCompat.getColor(context, ThemeUtil.isSystemDarkModeEnabled(context) ? R.color.white : R.color.icon_color);
                Bitmap image = Util.colorizeDrawable(drawable, color, 0, 0);
                // A fixed request code with FLAG_UPDATE_CURRENT keeps one PendingIntent whose
                // action is replaced on every redraw, so a tap always reaches the item that
                // follows the one now shown.
                PendingIntent servicePendingIntent = PendingIntent.getService(context, 112, previousEventIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                ongoingNotSmall.setImageViewBitmap(R.id.ongoing_notification_prev_event_button, image);
                ongoingNotSmall.setOnClickPendingIntent(R.id.ongoing_notification_prev_event_button, servicePendingIntent);
                ongoingNotSmall.setViewVisibility(R.id.ongoing_notification_prev_event_button, View.VISIBLE);
                ongoingNotBig.setImageViewBitmap(R.id.ongoing_notification_prev_event_button, image);
                ongoingNotBig.setOnClickPendingIntent(R.id.ongoing_notification_prev_event_button, servicePendingIntent);
                ongoingNotBig.setViewVisibility(R.id.ongoing_notification_prev_event_button, View.VISIBLE);
            }
            else {
                ongoingNotBig.setViewVisibility(R.id.ongoing_notification_prev_event_button, View.GONE);
                ongoingNotSmall.setViewVisibility(R.id.ongoing_notification_prev_event_button, View.GONE);
            }


            // add new event button
            Drawable drawable = AppCompatResources.getDrawable(context.getApplicationContext(), R.drawable.ic_add_18dp);
            int color = ContextCompat.getColor(context, ThemeUtil.isSystemDarkModeEnabled(context) ? R.color.white : R.color.icon_color);
            Bitmap image = Util.colorizeDrawable(drawable, color, 0, 0);
            // Both layouts share one PendingIntent that opens the edit screen for a new item.
            PendingIntent servicePendingIntent = getActionPendingIntent(context.getApplicationContext(), ACTION_NEW_EVENT, null, 25601);
            ongoingNotSmall.setImageViewBitmap(R.id.ongoing_notification_add_event_button, image);
            ongoingNotSmall.setOnClickPendingIntent(R.id.ongoing_notification_add_event_button, servicePendingIntent);
            ongoingNotBig.setImageViewBitmap(R.id.ongoing_notification_add_event_button, image);
            ongoingNotBig.setOnClickPendingIntent(R.id.ongoing_notification_add_event_button, servicePendingIntent);

            // task button
            Drawable taskCheckImage = AppCompatResources.getDrawable(context.getApplicationContext(), R.drawable.ic_checkbox_24dp);
            int tascCheckColor = ContextCompat.getColor(context, ThemeUtil.isSystemDarkModeEnabled(context) ? R.color.white : R.color.icon_color);
            Bitmap taskCheckImageImage = Util.colorizeDrawable(taskCheckImage, tascCheckColor, 0, 0);

            Drawable taskCheckOutlineImage = AppCompatResources.getDrawable(context.getApplicationContext(), R.drawable.ic_checkbox_outline_blank_24dp);
            int tascCheckOutlineColor = ContextCompat.getColor(context, ThemeUtil.isSystemDarkModeEnabled(context) ? R.color.white : R.color.icon_color);
            Bitmap taskCheckOutlineImageImage = Util.colorizeDrawable(taskCheckOutlineImage, tascCheckOutlineColor, 0, 0);

            // open event button
            PendingIntent pendingIntent;
            // Tapping the body opens the shown item; with no item it opens the app's main view
            // instead.
            if(currentEvent != null) {
                pendingIntent = getActionPendingIntent(context, ACTION_OPEN_EVENT, currentEvent, 25602);
            }
            else {
                int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                pendingIntent = PendingIntent.getActivity(context, 0, IntentUtil.getIntentAppView(), flags);
            }

            // status
            if(currentEvent instanceof Task) {
                ongoingNotBig.setViewVisibility(R.id.ongoing_notification_task_checkbox, View.VISIBLE);
                if(((Task) currentEvent).isStatus()) {
                    ongoingNotBig.setImageViewBitmap(R.id.ongoing_notification_task_checkbox, taskCheckImageImage);
                }
                else {
                    ongoingNotBig.setImageViewBitmap(R.id.ongoing_notification_task_checkbox, taskCheckOutlineImageImage);
                }
                // A tap sends the task to AlertActionService, which is outside this class, instead
                // of opening an activity.
                PendingIntent checkTaskPendingIntent = getCheckTaskIntent(context.getApplicationContext(), currentEvent);
                ongoingNotBig.setOnClickPendingIntent(R.id.ongoing_notification_task_checkbox, checkTaskPendingIntent);
            }
            else {
                ongoingNotBig.setViewVisibility(R.id.ongoing_notification_task_checkbox, View.GONE);
            }

            // The extended area holding the attendee rows and the follow-up or email button is
            // shown only when addAttendeePhotos ran.
            if(hasAttendees) {
                ongoingNotBig.setViewVisibility(R.id.ongoing_notification_extended_layout, View.VISIBLE);
            }
            else {
                ongoingNotBig.setViewVisibility(R.id.ongoing_notification_extended_layout, View.GONE);
            }

            // build notification
            NotificationCompat.Builder builder =  new NotificationCompat.Builder(context, SettingsHelper.Reminder.getOngoingNotificationChannelId(context));

            // padding of the big layout, wider on Samsung devices
            if (Build.VERSION.SDK_INT <= 31) {
                if(Build.VERSION.SDK_INT <= 30) {
                    Resources res = context.getResources();
                    int top;
                    if (Build.MANUFACTURER.contains("samsung")) {
                        top = (int) res.getDimension(R.dimen.spacing_massive);
                    } else {
                        top = (int) res.getDimension(R.dimen.spacing_major);
                    }
                    // setViewPadding takes left, top, right, bottom, so the value held in top,
                    // larger on devices whose manufacturer string contains "samsung", sets the
                    // left padding.
                    ongoingNotBig.setViewPadding(R.id.ongoing_notification_layout_big,
                            top,
                            (int)res.getDimension(R.dimen.spacing_minor),
                            (int)res.getDimension(R.dimen.spacing_major),
                            (int)res.getDimension(R.dimen.spacing_minor));
                }
                builder.setContent(ongoingNotBig);
            }
            else {
                builder.setContent(ongoingNotSmall);
            }
            // Set on every API level, so the expanded view always uses the big layout.
            builder.setCustomBigContentView(ongoingNotBig);
            builder.setContentIntent(pendingIntent);
            builder.setPriority(NotificationCompat.PRIORITY_MIN);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setOngoing(true);
            builder.setSound(null);
            builder.setShowWhen(false);
            // The custom layouts show the visible text, while the content title carries the
            // combined text that accessibility services read.
            builder.setContentTitle(screenreaderText);
            // Always posts under id 0, so each run replaces the previous notification instead of
            // adding one.
            AlertUtils.notify(context, 0, builder.build());
        }
        catch (Exception e) {
            // Catches any failure while building, including a sentence whose number cannot be
            // found in getPreAndPostFix; the caller still goes on to schedule the next alarm.
            LogUtil.logException(e);
        }
    }

    /**
     * Returns the items shown in the notification: those overlapping the window from now minus the
     * go-back minutes to now plus the go-forward minutes, plus all-day items if that setting is
     * on.
     */
    private static ArrayList<BaseItem> getItemsForOngoingNotification(Context context) {
        // compute date/time for items to load
        Calendar min = Calendar.getInstance();
        // min becomes the window start. Its Julian day and milliseconds must be read before the
        // next step, because max refers to the same Calendar object and moves it.
        min.add(Calendar.MINUTE, -Settings.ReminderOngoing.getGoBackMinutes(context));
        int beginDay = SharedDateTimeUtil.getJulianDay(min);
        long minTime = min.getTimeInMillis();

        // same instance, moved from the start to the end of the range
        Calendar max = min;
        // Adding go-back plus go-forward minutes moves the shared object to now plus go-forward.
        // Example: at 10:00 with 30 back and 120 forward, min is 9:30 and max is 12:00.
        max.add(Calendar.MINUTE, Settings.ReminderOngoing.getGoBackMinutes(context) + Settings.ReminderOngoing.getGoForwardMinutes(context));
        int endDay = SharedDateTimeUtil.getJulianDay(max);
        long maxTime = max.getTimeInMillis();

        // load events and tasks
        Set<String> calendarIds = Settings.ReminderOngoing.getUseAppCalendars(context) == 0 ? null : Settings.ReminderOngoing.getOngoingCalendars(context);
        Set<String> taskListIds = Settings.ReminderOngoing.getUseAppTasklists(context) == 0 ? null : Settings.ReminderOngoing.getOngoingTasklists(context);
        String[] calendarIdArray = calendarIds != null ? calendarIds.toArray(new String[] {}) : null;
        String[] taskListIdArray = taskListIds!= null ? taskListIds.toArray(new String[] {}) : null;
        ArrayList<BaseItem>[] itemListArray = ItemLoaderHelper.load(context, beginDay, endDay, null, null, Settings.Ui.getTasksHideCompleted(context), calendarIdArray, taskListIdArray, true, false, false, false, true, SettingsHelper.Setup.getMsSyncExchangeAccounts(context));

        ArrayList<BaseItem> itemsList = new ArrayList<>();
        // add events
        if (itemListArray.length > 1 && itemListArray[1] != null) {
            itemsList.addAll(itemListArray[1]);
        }
        // check if all_day events should also be added
        ArrayList<BaseItem> itemsListFinal = new ArrayList<>();
        HashMap<String, Boolean> itemIds = new HashMap<>();
        for(BaseItem item : itemsList) {
            // Timed items are kept when they overlap [minTime, maxTime], bounds included. All-day
            // items skip the time check and are kept only when the setting is on and their id is
            // not yet in the map. Every kept item records its id, so an all-day item repeating an
            // earlier id is dropped.
            if((item.getEnd() >= minTime && item.getBegin() <= maxTime && !item.isAllDay()) ||
                    (item.isAllDay() && Settings.ReminderOngoing.getShowAllDayEvents(context) && !itemIds.containsKey(item.getItemId()))) {
                itemsListFinal.add(item);
                itemIds.put(item.getItemId(), true);
            }
        }

        return itemsListFinal;
    }

    /**
     * Fills the big layout's two attendee rows with up to two rows of photos. Attendees are shown
     * in passes by status, and within each pass those with a contact photo come before those
     * without. When the attendees do not fit, the last slot shows "+N".
     */
    private static void addAttendeePhotos(Context context, ArrayList<EventAttendee> attendees, RemoteViews ongoingNotification) {
        Context appContext = context.getApplicationContext();
        boolean stop = false;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Resources resources = context.getResources();
        int displayWidth = resources.getDisplayMetrics().widthPixels;
        // Width left for photos is the screen width minus the standard large-icon width. Example:
        // 1080 px minus 192 px is 888 px; at 3 px per dp a slot is 120 px, so perRow is 7 and at
        // most 14 slots are used.
        displayWidth = Math.round(displayWidth - context.getResources().getDimension(android.R.dimen.notification_large_icon_width));
        int lineHeight = ColorUtil.dpToPx(resources, 2);
        int attendeeWidth = ColorUtil.dpToPx(resources, 40);
        int perRow = (int) Math.floor((float) displayWidth / (float) attendeeWidth);
        int rowLayout;
        String num = null;
        int count = 0;
        int status = Attendees.ATTENDEE_STATUS_ACCEPTED;
        // Pass 0 shows accepted attendees, pass 1 invited ones, pass 2 declined ones; stop ends
        // all passes once the overflow slot is reached.
        for(int i = 0; i <= 2 && !stop; i++) {

            if(i == 1) {
                status = Attendees.ATTENDEE_STATUS_INVITED;
            }
            else if(i == 2) {
                status = Attendees.ATTENDEE_STATUS_DECLINED;
            }

            ArrayList<Integer> statusList = new ArrayList<>();
            for(EventAttendee attendee : attendees) {

                if(stop) {
                    break;
                }

                // With the CalendarContract values NONE 0, ACCEPTED 1, DECLINED 2, INVITED 3 and
                // TENTATIVE 4, the accepted and declined passes keep exact matches only, while the
                // invited pass also keeps NONE, TENTATIVE and any higher value.
                if(attendee.getStatus() != status && (status != Attendees.ATTENDEE_STATUS_INVITED || (attendee.getStatus() < status && attendee.getStatus() != Attendees.ATTENDEE_STATUS_NONE))) {
                    continue;
                }
                // get attendee row
                Bitmap photo = null;
                // query contact
                Uri createUriForContactLookup = Uri.withAppendedPath(Email.CONTENT_LOOKUP_URI, Uri.encode(attendee.getEmail()));
                Cursor cursor = null;
                if(PermissionGroupHelper.hasContactsPermission(context)) {
                    String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID};
                    ContentResolver contentResolver = context.getContentResolver();
                    cursor = contentResolver.query(createUriForContactLookup, projection, null, null, null);
                }
                String contactId = "";
                // contact was found
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
                    contactId = cursor.getString(columnIndex);
                }
                if(cursor != null) {
                    cursor.close();
                }
                // contactId was found
                if (contactId.length() > 0) {
                    // A failed id parse or photo read is logged and the attendee falls back to the
                    // generic icon instead of ending the loop.
                    try {
                        ContentResolver contentResolver = context.getContentResolver();
                        final Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
                        final InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri);
                        if (inputStream != null) {
                            try {
                                photo = BitmapFactory.decodeStream(inputStream);
                            }
                            finally {
                                inputStream.close();
                            }
                        }
                    }
                    catch (Exception e) {
                        LogUtil.logException(e);
                    }
                }
                // photo was found
                if (photo != null) {
                    count++;
                    // Reaching the last slot (perRow * 2) with more attendees than slots turns
                    // that slot into "+N", where N counts this attendee and all after it. Example:
                    // perRow 7 and 20 attendees give "+7" at count 14, after 13 photos.
                    if (count == perRow * 2 && attendees.size() > perRow * 2) {
                        num = "+" + (attendees.size() - count + 1);
                        stop = true;
                        continue;
                    }
                    RemoteViews ongoingNotIAttendee = new RemoteViews(context.getPackageName(), R.layout.reminder_ongoing_notification_attendee_layout);
                    ongoingNotIAttendee.setImageViewBitmap(R.id.ongoing_notification_attendee_photo, photo);
                    setViewVisibilities(View.VISIBLE, View.GONE, ongoingNotIAttendee);
                    addStatusLine(attendeeWidth, lineHeight, attendee.getStatus(), paint, ongoingNotIAttendee);
                    rowLayout = getRowLayout(count, perRow);
                    ongoingNotification.addView(rowLayout, ongoingNotIAttendee);
                }
                else {
                    // remember status of attendee without photo
                    statusList.add(attendee.getStatus());
                }
            }
            // Skipped once the overflow slot is reached, so no generic icons follow it.
            if(statusList.size() > 0 && !stop) {
                for(int attendeeStatus : statusList) {

                    if(stop) {
                        break;
                    }

                    count++;
                    if (count == perRow * 2 && attendees.size() > perRow * 2) {
                        num = "+" + (attendees.size() - count + 1);
                        stop = true;
                        continue;
                    }
                    RemoteViews ongoingNotIAttendee = new RemoteViews(context.getPackageName(), R.layout.reminder_ongoing_notification_attendee_layout);
                    // Each placeholder gets a person icon tinted white in dark mode and with the
                    // normal icon color otherwise, plus the same status line as a photo.
                    Drawable drawable = AppCompatResources.getDrawable(appContext, R.drawable.ic_person_24dp);
                    int color = ContextCompat.getColor(context, ThemeUtil.isSystemDarkModeEnabled(context) ? R.color.white : R.color.icon_color);
                    Bitmap image = Util.colorizeDrawable(drawable, color, 0, 0);

                    ongoingNotIAttendee.setImageViewBitmap(R.id.ongoing_notification_attendee_photo, image);
                    setViewVisibilities(View.VISIBLE, View.GONE, ongoingNotIAttendee);
                    addStatusLine(attendeeWidth, lineHeight, attendeeStatus, paint, ongoingNotIAttendee);
                    rowLayout = getRowLayout(count, perRow);
                    ongoingNotification.addView(rowLayout, ongoingNotIAttendee);
                }
            }
            // display a "more attendees" photo
            if(num != null) {
                RemoteViews ongoingNotIAttendee = new RemoteViews(context.getPackageName(), R.layout.reminder_ongoing_notification_attendee_layout);
                ongoingNotIAttendee.setTextViewText(R.id.ongoing_notification_more_attendees, num);
                setViewVisibilities(View.GONE, View.VISIBLE, ongoingNotIAttendee);
                rowLayout = getRowLayout(count, perRow);
                ongoingNotification.addView(rowLayout, ongoingNotIAttendee);
            }
        }
    }

    /**
     * One attendee layout serves both uses: a photo or icon slot, or the "+N" text slot, with the
     * other view hidden.
     */
    private static void setViewVisibilities(int photoVisibility, int moreAttendeesVisibility, RemoteViews ongoingNotIAttendee) {
        ongoingNotIAttendee.setViewVisibility(R.id.ongoing_notification_attendee_photo, photoVisibility);
        ongoingNotIAttendee.setViewVisibility(R.id.ongoing_notification_more_attendees, moreAttendeesVisibility);
    }

    /**
     * Slots 1 to perRow go in the first row and later ones in the second: with perRow 7, count 7
     * is in row 1 and count 8 in row 2.
     */
    private static int getRowLayout(int count, int perRow) {
        return count <= perRow ? R.id.ongoing_notification_attendees_layout_row_1 : R.id.ongoing_notification_attendees_layout_row_2;
    }

    /**
     * Draws a bar as wide as an attendee slot and 2 dp high: green for accepted, red for declined,
     * gray for any other status. The shared Paint's color is set on every call, so no color
     * carries over from the previous attendee.
     */
    private static void addStatusLine(int width, int height, int attendeeStatus, Paint paint, RemoteViews ongoingNotIAttendee) {
        Bitmap statusLineBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(statusLineBitmap);
        if(attendeeStatus == Attendees.ATTENDEE_STATUS_ACCEPTED) {
            paint.setColor(Color.GREEN);
        }
        else if(attendeeStatus == Attendees.ATTENDEE_STATUS_DECLINED) {
            paint.setColor(Color.RED);
        }
        else {
            paint.setColor(Color.GRAY);
        }
        c.drawPaint(paint);
        ongoingNotIAttendee.setImageViewBitmap(R.id.ongoing_notification_attending_line, statusLineBitmap);
    }

    /**
     * Splits a sentence at the first place its number occurs. Both parts stay null when prefix is
     * null, as for upcoming items.
     */
    private static String[] getPreAndPostFix(String prefix, String numberString) {

        String[] prePostFix = new String[2];

        if(prefix == null) {
            return prePostFix;
        }

        int numberIndex = prefix.indexOf(String.valueOf(numberString));

        // number is at first position, set postfix
        if(numberIndex == 0) {
            prePostFix[0] = null;
            prePostFix[1] = prefix.substring(numberString.length());
        }
        // number is at last position, set prefix
        else if(numberIndex == prefix.length() - numberString.length()){
            prePostFix[0] = prefix.substring(0, numberIndex);
            prePostFix[1] = null;
        }
        // number is somewhere in the middle, set both pre and postfix
        else {
            prePostFix[0] = prefix.substring(0, numberIndex);
            prePostFix[1] = prefix.substring(numberIndex + numberString.length());
        }

        return prePostFix;
    }

    /**
     * Sets one alarm 60 seconds ahead; because every run sets the next one, the notification
     * refreshes about once a minute for as long as intents keep arriving.
     */
    private static void scheduleNextUpdate(Context context, String intentAction) {
        Intent updateIntent = new Intent(context, OngoingNotificationReceiver.class);
        updateIntent.setAction(ACTION_SCHEDULE_NEXT_UPDATE);
        // Passing the shown item's id on keeps a tapped-to item selected across refreshes instead
        // of falling back to the time-based pick.
        if(intentAction != null) {
            updateIntent.putExtra(ITEM_ID, intentAction);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        if(alarmManager != null) {
            // Request code 111 is passed to AlertUtils for every alarm.
            PendingIntent pendingIntent = AlertUtils.getPendingIntent(context, 111, updateIntent);

            // Exact alarms are used when the app may schedule them, otherwise the plain set call,
            // which the system may delay. RTC does not wake a sleeping device, so updates can wait
            // until the device wakes.
            if (AlertUtils.canScheduleExactAlarms(alarmManager)) {
                try {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, System.currentTimeMillis() + (1000 * 60), pendingIntent);
                }
                catch(SecurityException e) {
                    LogUtil.logException(e);
                }
            }
            else {
                try {
                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + (1000 * 60), pendingIntent);
                }
                catch(SecurityException e) {
                    LogUtil.logException(e);
                }
            }
        }
    }


    /**
     * Wraps getActionIntent in an activity PendingIntent. Callers pass different request codes
     * (25601, 25602, 25603) so that the new, open and copy buttons stay separate PendingIntents.
     */
    private static PendingIntent getActionPendingIntent(Context context, String action, BaseItem baseItem, int requestCode) {
        return PendingIntent.getActivity(context, requestCode, getActionIntent(context, action, baseItem), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Intent getActionIntent(Context context, String action, BaseItem baseItem) {

        Intent intent = null;
        int viewType = 0;

        // Unknown actions fall through to the new-item branch through the shared default label.
        switch (action) {
            case ACTION_COPY_EVENT:
                // Copy builds a create intent from the shown item and starts it in a new, cleared
                // task.
                intent = EditActivity.getCreateIntent(context, baseItem);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
            case ACTION_NEW_EVENT:
            default:
                // The intent from IntentUtil has its target class replaced with EditActivity.
                intent = IntentUtil.getIntentEditView(context, 12399712, null, 0L, true);
                intent.setClass(context, EditActivity.class);
                break;
            case ACTION_OPEN_EVENT:
                // The item kind picks the view-type code handed to IntentUtil. baseItem must not
                // be null here; updateNotification uses this action only when an item is shown.
                if(baseItem instanceof Task) {
                    viewType = 34672342;
                }
                else if(baseItem instanceof Birthday) {
                    viewType = 12399720;
                }
                else {
                    viewType = 12399712;
                }
                intent = IntentUtil.getIntentDetailView(viewType, baseItem.getItemId(), baseItem.getBegin(), baseItem.getEnd());
                break;
        }
        return intent;
    }

    /**
     * Builds a service PendingIntent that sends the task, as the "task" extra and under the
     * "tasks_ongoing" action, to AlertActionService when the checkbox is tapped.
     */
    private static PendingIntent getCheckTaskIntent(Context context, BaseItem baseItem) {
        Intent checkTasksIntent = new Intent(context, AlertActionService.class);
        checkTasksIntent.setAction("tasks_ongoing");
        checkTasksIntent.putExtra("task", baseItem);
        checkTasksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getService(context, 0, checkTasksIntent, flags);
    }

    /**
     * Shows the copy-as-follow-up button, whose tap opens the edit screen prefilled from this
     * item, and hides the email button so that only one of the two shows.
     */
    private static void addCreateFollowUpButton(Context context, RemoteViews ongoingNotBig, BaseItem currentEvent) {
        Drawable drawable = AppCompatResources.getDrawable(context.getApplicationContext(), R.drawable.ic_content_copy_24dp);
        int color = ContextCompat.getColor(context, ThemeUtil.isSystemDarkModeEnabled(context) ? R.color.white : R.color.icon_color);
        Bitmap image = Util.colorizeDrawable(drawable, color, 0, 0);

        ongoingNotBig.setImageViewBitmap(R.id.ongoing_notification_copy_imageview, image);
        ongoingNotBig.setOnClickPendingIntent(R.id.ongoing_notification_create_follow_up_layout, getActionPendingIntent(context.getApplicationContext(), ACTION_COPY_EVENT, currentEvent, 25603));
        ongoingNotBig.setViewVisibility(R.id.ongoing_notification_create_follow_up_layout, View.VISIBLE);
        ongoingNotBig.setViewVisibility(R.id.ongoing_notification_email_guests_layout, View.GONE);
    }

    /**
     * Shows the email-all-guests button, whose PendingIntent comes from AlertUtils, and hides the
     * follow-up button; updateNotification uses it only for items not yet started.
     */
    private static void addEmailGuestsButton(Context context, RemoteViews ongoingNotBig, BaseItem currentEvent) {
        Drawable drawable = AppCompatResources.getDrawable(context.getApplicationContext(), R.drawable.ic_mail_24dp);
        int color = ContextCompat.getColor(context, ThemeUtil.isSystemDarkModeEnabled(context) ? R.color.white : R.color.icon_color);
        Bitmap image = Util.colorizeDrawable(drawable, color, 0, 0);

        ongoingNotBig.setImageViewBitmap(R.id.ongoing_notification_email_imageview, image);
        ongoingNotBig.setOnClickPendingIntent(R.id.ongoing_notification_email_guests_layout, AlertUtils.getEmailAllIntent(context.getApplicationContext(), currentEvent, 0));
        ongoingNotBig.setViewVisibility(R.id.ongoing_notification_email_guests_layout, View.VISIBLE);
        ongoingNotBig.setViewVisibility(R.id.ongoing_notification_create_follow_up_layout, View.GONE);
    }
}
