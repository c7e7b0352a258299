/*
 * Answers requests from a paired watch app over the Wearable Data Layer. onMessageReceived
 * dispatches on the message path and parses JSON payloads with WatchModelUtil's Gson. Depending on
 * the path, it either edits events, tasks and alerts on the phone or sends data back to the watch.
 * Every data item this class sends is marked urgent and carries a Timestamp. loadData is the full
 * sync: it records the first request time and then, with calendar permission, sends pro status,
 * any pending settings, the agenda items split into size-limited /itemsN packages, and the
 * collection list. insertItem calls loadData again afterwards, and two public static methods let
 * other phone code trigger a resync or push alert items with contact photos.
 */
package com.welmerel.bizcal.watch;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseAlert;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.BaseReminder;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.model.LinkedContact;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.birthday.BirthdayType;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.data.model.events.EventReminder;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.BirthdayLoaderHelper;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.ops.HistoryManager;
import com.welmerel.bizcal.data.ops.ItemContentLoaderHelper;
import com.welmerel.bizcal.data.ops.ItemLoaderHelper;
import com.welmerel.bizcal.data.ops.TaskLoaderHelper;
import com.welmerel.bizcal.data.ops.TasklistLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.reminder.alerts.AlertUtils;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.ui.gopro.features.data.ProFeaturesSmartWatchAssistantKt;
import com.welmerel.bizcal.util.IntentUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.firebase.FirebaseUtil;
import com.welmerel.bizcal.watch.model.MinimalBaseItem;
import com.welmerel.bizcal.watch.model.MinimalBirthday;
import com.welmerel.bizcal.watch.model.MinimalEvent;
import com.welmerel.bizcal.watch.model.MinimalTask;
import com.welmerel.bizcal.watch.model.WatchBaseCollection;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchBirthday;
import com.welmerel.bizcal.watch.model.WatchBirthdayType;
import com.welmerel.bizcal.watch.model.WatchCalendarModel;
import com.welmerel.bizcal.watch.model.WatchEvent;
import com.welmerel.bizcal.watch.model.WatchEventAttendee;
import com.welmerel.bizcal.watch.model.WatchLinkedContact;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.WatchTasklist;
import com.welmerel.bizcal.watch.model.util.WatchModelDateTimeUtil;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.welmerel.bizcal.watch.model.util.WatchReminder;
import com.bumptech.glide.Glide;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

/**
 * Instantiated by the Wearable framework, which calls onMessageReceived per message. Most helpers
 * are static and take a Context, so the public entry points also work without a running service
 * instance.
 */
public class DataLayerListenerService extends WearableListenerService {

    /**
     * Compared in sendProStatus against the first-request time that loadData stores: 14 × 24 × 60
     * × 60 × 1000 = 1,209,600,000 ms. The 14L literal makes the product long arithmetic from the
     * start.
     */
    public static final long WATCH_TRIAL_TIME = 14L * 24 * 60 * 60 * 1000; // 14 days in milliseconds
    /**
     * Starting value of the running byte count for every item package in loadAndSendItems. The
     * counter is reset to it each time a package is closed.
     */
    private static final int BYTES_OVERHEAD = 9;
    /**
     * Package threshold in loadAndSendItems. Once the overhead plus the summed
     * MinimalBaseItem.getBytes() exceeds 80,000, the current package is closed, including the item
     * that crossed the limit.
     */
    private static final int MAXIMUM_BYTES = 80 * 1000;

    /**
     * Paths tested with equals must match exactly, while those tested with startsWith also accept
     * a suffix; /snooze_alert uses the suffix to carry its minute count. Handlers that need a
     * payload ignore messages with empty data. The bytes are decoded with the platform default
     * charset and parsed into WatchBaseItem or MinimalBaseItem, and the handlers then branch with
     * instanceof on the parsed object. Unknown paths are ignored.
     */
    @SuppressLint("UnsafeIntentLaunch")
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();

        // A full resync. loadData is static and synchronized, so overlapping requests from the
        // watch run one after another.
        if (path.equals("/get_items")) {
            loadData(this);
        } else if (path.startsWith("/update_item")) {
            if (messageEvent.getData().length > 0) {
                String itemJsonString = new String(messageEvent.getData());
                WatchBaseItem updateItem = WatchModelUtil.getGson().fromJson(itemJsonString, WatchBaseItem.class);
                updateItem(updateItem);
            }
        } else if (path.startsWith("/delete_item")) {
            if (messageEvent.getData().length > 0) {
                String itemJsonString = new String(messageEvent.getData());
                WatchBaseItem deleteItem = WatchModelUtil.getGson().fromJson(itemJsonString, WatchBaseItem.class);
                deleteItem(deleteItem);
            }
        } else if (path.startsWith("/insert_item")) {
            if (messageEvent.getData().length > 0) {
                String itemJsonString = new String(messageEvent.getData());
                WatchBaseItem insertItem = WatchModelUtil.getGson().fromJson(itemJsonString, WatchBaseItem.class);
                insertItem(insertItem);
            }
        } else if (path.startsWith("/update_checked_task")) {
            if (messageEvent.getData().length > 0) {
                String itemJsonString = new String(messageEvent.getData());
                WatchBaseItem updateCheckedItem = WatchModelUtil.getGson().fromJson(itemJsonString, WatchBaseItem.class);
                updateCheckedTask(updateCheckedItem);
            }
        } else if (path.equals("/get_details")) {
            if (messageEvent.getData().length > 0) {
                String itemJsonString = new String(messageEvent.getData());
                WatchBaseItem updateItem = WatchModelUtil.getGson().fromJson(itemJsonString, WatchBaseItem.class);
                loadDetailsForItem(updateItem);
            }
        } else if (path.equals("/get_settings")) {
            // Passing true forces the /settings data item even when no settings change is pending,
            // unlike the call inside loadData.
            syncSettingsToWatch(true, this);
        } else if (path.equals("/open_on_phone")) {
            if (messageEvent.getData().length > 0) {
                String itemJsonString = new String(messageEvent.getData());
                WatchBaseItem openItem = WatchModelUtil.getGson().fromJson(itemJsonString, WatchBaseItem.class);
                openItem(openItem);
            }
        } else if (path.equals("/clear_alert")) {
            if (messageEvent.getData().length > 0) {
                String itemJsonString = new String(messageEvent.getData());
                MinimalBaseItem minimalBaseItem = WatchModelUtil.getGson().fromJson(itemJsonString, MinimalBaseItem.class);
                AlertUtils.dismissAlarmForItem(minimalBaseItem, this);
            }
        } else if (path.startsWith("/snooze_alert")) {
            if (messageEvent.getData().length > 0) {
                String itemJsonString = new String(messageEvent.getData());
                MinimalBaseItem minimalBaseItem = WatchModelUtil.getGson().fromJson(itemJsonString, MinimalBaseItem.class);

                // The snooze length is the last path segment, e.g. /snooze_alert/15 gives 15
                // minutes. A tail that is not a number makes Integer.parseInt throw
                // NumberFormatException out of this handler.
                int minutes = Integer.parseInt(path.substring(path.lastIndexOf("/") + 1));
                AlertUtils.snoozeItem(minimalBaseItem, minutes, this);
            }
        } else if (path.equals("/get_pro_status")) {
            // The reply goes out on /pro_status or /trial_ended, as decided in sendProStatus.
            sendProStatus(this);
        } else if (path.equals("/go_pro")) {
            Intent openGoProIntent = GoProActivity.getIntent(this, ProFeaturesSmartWatchAssistantKt.getProFeature_WatchApp());
            // A Service has no activity task of its own, and Android needs FLAG_ACTIVITY_NEW_TASK
            // to start an activity from a non-activity context.
            openGoProIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(openGoProIntent);
        }
    }

    /**
     * Synchronized on the class, so calls from this service and from reloadAndSendItemsToWatch
     * never interleave their sends. The send order is pro status, settings (only if a sync is
     * pending), items, then collections.
     */
    private static synchronized void loadData(Context context) {
        // remember the time of the first request from the watch app
        if (SettingsHelper.Watch.getWatchAppInstalledTime(context) == 0) {
            SettingsHelper.Watch.setWatchAppInstalledTime(context, System.currentTimeMillis());
            // The worker is scheduled only on this first request. Later calls skip the whole block
            // because the stored time is then non-zero, so the trial in sendProStatus counts from
            // this moment.
            WatchUpdateWorker.scheduleWork(context, true);
        }

        // Without calendar permission nothing at all is sent, not even the pro status, but the
        // first-request time above is still recorded.
        if (PermissionGroupHelper.hasCalendarPermission(context)) {
            sendProStatus(context);
            syncSettingsToWatch(false, context);
            loadAndSendItems(context);
            loadAndSendCollections(context);
        }
    }

    /**
     * Each helper below sends nothing when its part is missing or empty. Any item type other than
     * task, event or birthday leaves loadItem null, which every helper treats as nothing to send.
     */
    private void loadDetailsForItem(WatchBaseItem watchItem) {
        // Without an id nothing can be loaded, so no detail data item of any kind is sent.
        if (watchItem.getItemId() == null) {
            return;
        }

        BaseItem loadItem = null;
        if (watchItem instanceof WatchTask) {
            loadItem = TaskLoaderHelper.loadTask(this, watchItem.getItemId());
            if (loadItem != null && ((Task) loadItem).isHasSubTasks()) {
                // The subtask flag is read from the task loaded on the phone, not from the watch
                // payload, and /subtasks is written before the other details.
                loadSubtasks(loadItem.getItemId());
            }
        } else if (watchItem instanceof WatchEvent) {
            // Events, unlike tasks and birthdays, are not found by id alone. The lookup also takes
            // the multi-day start day and end day from the payload's ...BeforeModification
            // getters.
            loadItem = ItemLoaderHelper.loadEvent(
                    this,
                    watchItem.getItemId(),
                    watchItem.getMultiDayOriginalStartDayBeforeModification(),
                    watchItem.getEndDayBeforeModification());
        } else if (watchItem instanceof WatchBirthday) {
            loadItem = BirthdayLoaderHelper.loadBirthday(this, watchItem.getItemId());
        }

        loadLinkedContact(loadItem);

        if (loadItem instanceof Event) {
            loadEventAttendees((Event) loadItem);
        }

        loadReminder(loadItem);
        loadDescriptionForOutlookAccount(loadItem);
    }

    /**
     * For events, the payload's begin and end replace the stored ones, and any exception while
     * loading or saving is swallowed, so the watch gets no error. Every other payload is looked up
     * as a task: both its start and its end are set to the payload's begin. A task that cannot be
     * loaded is left untouched. No resync follows.
     */
    private void updateItem(WatchBaseItem item) {
        if (item instanceof WatchEvent) {
            try {
                Event event = ItemLoaderHelper.loadEvent(this,
                        item.getItemId(), item.getMultiDayOriginalStartDayBeforeModification(),
                        item.getEndDayBeforeModification());

                if (event != null) {
                    event.setDtstart(item.getBegin());
                    event.setDtend(item.getEnd());
                    event.save(this, 0, null, false);
                }
            } catch (Exception ignored) { }
        } else {
            Task task = TaskLoaderHelper.loadTask(this, item.getItemId());

            if (task != null) {
                task.setDtstart(item.getBegin());
                task.setDtend(item.getBegin());

                task.save(this, 2, null);
            }
        }
    }

    /**
     * Creates an event or a task from watch input and then resends everything through loadData.
     * The resend happens even when nothing was inserted, for example when no calendar fits, the
     * tasklist is unknown or the provider insert returns null.
     */
    @SuppressLint("Range")
    private void insertItem(WatchBaseItem item) {
        if (item instanceof WatchEvent) {
            // With no target calendar in the payload, candidates are the calendars whose access
            // level is owner or higher. findSuitableCollection picks among them, given the
            // standard-calendar setting and the last used calendar id.
            if (item.getCollectionId() == null) {

                ArrayList<WatchBaseCollection> calendars = new ArrayList<>();

                // load all calendars with owner access
                Cursor calendarCursor = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null,
                        CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= " + CalendarContract.Calendars.CAL_ACCESS_OWNER, null, null);
                if (calendarCursor != null) {
                    // Rewinding before the first row lets the moveToNext loop start at row 0.
                    calendarCursor.moveToPosition(-1);

                    while (calendarCursor.moveToNext()) {
                        WatchCalendarModel calendarModel = new WatchCalendarModel();
                        calendars.add(calendarModel.fromCursor(calendarCursor));
                    }

                    calendarCursor.close();
                }

                WatchBaseCollection standardCollection = WatchModelUtil.findSuitableCollection(calendars,
                        Settings.EventDefaults.getStandardCalendar(this),
                        SettingsHelper.Eventdefaults.getLastUsedCalendarId(this),
                        null, null,
                        false);

                // If nothing fits, the collection id stays null and the whole insert below is
                // skipped.
                if (standardCollection != null) {
                    item.setCollectionId(standardCollection.getId());
                }
            }
            if (item.getCollectionId() != null) {
                // The calendar provider expects DURATION instead of an end for recurring events,
                // so the length is given in seconds. For example, a one-hour event (3,600,000 ms)
                // becomes "P3600S".
                if (!TextUtils.isEmpty(item.getRrule())) {
                    item.setDuration("P" + ((item.getEnd() - item.getBegin()) / 1000) + "S");
                }

                TimeZone effectiveTimeZone;
                // The provider requires UTC for all-day events. Timed events get the phone's
                // default zone, and either way the zone sent by the watch is overwritten.
                if (item.isAllDay()) {
                    effectiveTimeZone = TimeZone.getTimeZone("UTC");
                } else {
                    effectiveTimeZone = TimeZone.getDefault();
                }
                item.setTimezone(effectiveTimeZone.getID());

                ContentValues newEventValues = item.toValues(false, true);

                Uri result = getContentResolver().insert(CalendarContract.Events.CONTENT_URI, newEventValues);

                if (result != null) {
                    // A reminder is added only when the reminder time is anything other than -999.
                    // The new event's id is the last segment of the URI returned by the insert,
                    // e.g. ".../events/42" gives "42".
                    if (item.getReminderTime() != -999) {
                        String newEventId = result.getLastPathSegment();

                        EventReminder eventReminder = new EventReminder();
                        eventReminder.setItemId(newEventId);
                        eventReminder.setMethod(CalendarContract.Reminders.METHOD_ALARM);
                        eventReminder.setMinutes(item.getReminderTime());
                        eventReminder.save(this);
                    }
                }
            }
        } else if (item instanceof WatchTask) {
            // A task is created only if its tasklist loads. It takes the watch's item color
            // together with the tasklist's color.
            BaseCollection tasklist = TasklistLoaderHelper.loadTasklist(this, item.getCollectionId());
            if (tasklist != null) {
                Task task = new Task();
                task.fromData(item.getItemId(), item.getCollectionId(), null, item.getTitle(), item.getColor(), tasklist.getColor(),
                        item.getBegin(), item.isAllDay(), item.getTimeZone(), item.getLocation(), item.getDescription(), item.getRrule(),
                        ((WatchTask) item).getStatus(), ((WatchTask) item).getPriority(), false)
                        .save(this, -1, null, true);
            }
        }

        // reload all items
        loadData(this);
    }

    /**
     * Only the status flag is copied from the watch. All other fields keep their phone values, and
     * no resync follows.
     */
    private void updateCheckedTask(WatchBaseItem item) {
        if (item instanceof WatchTask) {
            Task loadItem = TaskLoaderHelper.loadTask(this, item.getItemId());
            if (loadItem != null) {
                loadItem.setStatus(((WatchTask) item).getStatus());
                loadItem.saveStatus(this);
            }
        }
    }

    /**
     * Unlike updateItem, the event is looked up with the current multi-day start day and end day
     * rather than the ...BeforeModification values. Any exception in the event branch, including
     * one from a lookup that returned null, is swallowed.
     */
    private void deleteItem(WatchBaseItem item) {
        if (item instanceof WatchEvent) {
            try {
                Event event = ItemLoaderHelper.loadEvent(this,
                        item.getItemId(), item.getMultiDayOriginalStartDay(), item.getEndDay());

                String rrule = item.getRrule();
                int deleteMode;
                // A non-empty rrule selects delete mode 0 and a single event mode 2; Event.delete
                // decides what each mode removes.
                if (!TextUtils.isEmpty(rrule)) {
                    deleteMode = 0;
                } else {
                    deleteMode = 2;
                }
                event.delete(this, deleteMode);
            } catch (Exception ignored) { }
        } else if (item instanceof WatchTask) {
            // The task is rebuilt from the payload instead of loaded from storage, and the watch's
            // item color fills both color arguments.
            Task task = new Task();
            task.fromData(item.getItemId(), item.getCollectionId(), null, item.getTitle(), item.getColor(), item.getColor(),
                    item.getBegin(), item.isAllDay(), item.getTimeZone(), item.getLocation(), item.getDescription(), item.getRrule(),
                    ((WatchTask) item).getStatus(), ((WatchTask) item).getPriority(), false)
                    .delete(this, 2);
        }
    }

    /**
     * The path switches to /trial_ended only when no pro feature is active, the first-request time
     * is known, and more than WATCH_TRIAL_TIME has passed since then. With a first request at T, a
     * call at T + 15 days sends /trial_ended, while one at T + 13 days sends /pro_status. Both
     * paths carry ProStatus, a fixed Version and a Timestamp.
     */
    @SuppressLint("VisibleForTests")
    private static void sendProStatus(Context context) {
        boolean isProActive = ProUtil.isAnyProFeatureEnabled(context);

        DataClient dataClient = Wearable.getDataClient(context);

        // send one-to-many message
        PutDataMapRequest putDataMapRequest;
        long watchAppInstalledTime = SettingsHelper.Watch.getWatchAppInstalledTime(context);
        if (!isProActive && watchAppInstalledTime != 0 && System.currentTimeMillis() - WATCH_TRIAL_TIME > watchAppInstalledTime) {
            putDataMapRequest = PutDataMapRequest.create("/trial_ended");
        } else {
            putDataMapRequest = PutDataMapRequest.create("/pro_status");
        }
        putDataMapRequest.getDataMap().putBoolean("ProStatus", isProActive);
        putDataMapRequest.getDataMap().putInt("Version", 256001);
        // The Data Layer only reports data items whose contents changed, so the fresh timestamp
        // makes a repeated, otherwise identical status reach the watch again.
        putDataMapRequest.getDataMap().putLong("Timestamp", System.currentTimeMillis());
        PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
        // Urgent requests are synced immediately instead of being batched by the Data Layer.
        putDataRequest.setUrgent();
        dataClient.putDataItem(putDataRequest);
    }

    /**
     * Events, tasks and birthdays for the window are merged and sorted with
     * MINIMAL_ITEM_COMPARATOR, then written as /items0, /items1 and so on. Each package repeats
     * the timestamp, the last covered Julian day and the total package count, which tells a
     * receiver how many paths belong to this sync.
     */
    @SuppressLint("VisibleForTests")
    private static void loadAndSendItems(Context context) {
        ArrayList<MinimalBaseItem> itemList = new ArrayList<>();

        Calendar synchroCalendar = Calendar.getInstance();
        // Today's Julian day is taken before the calendar is moved. The loaders use it to blank
        // description and location of items that ended earlier.
        int todayDay = SharedDateTimeUtil.getJulianDay(synchroCalendar);

        // go to start of this months week
        synchroCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // The bounds come from WatchModelDateTimeUtil's week helpers with the configured week
        // start day. The matching Julian day is read from the calendar right after each call.
        long startTime = WatchModelDateTimeUtil.getWeekStartTime(synchroCalendar, Settings.Time.getWeekStartDay(context));
        int startDay = SharedDateTimeUtil.getJulianDay(synchroCalendar);

        synchroCalendar.add(Calendar.MONTH, 3);
        // Setting the day to one past the month's length relies on the default lenient Calendar to
        // roll over. For example, a month of 30 days gets day 31, which becomes day 1 of the
        // following month.
        synchroCalendar.set(Calendar.DAY_OF_MONTH, SharedDateTimeUtil.getDaysInMonth(synchroCalendar.get(Calendar.MONTH), synchroCalendar.get(Calendar.YEAR)) + 1);

        long endTime = WatchModelDateTimeUtil.getWeekEndTime(synchroCalendar, Settings.Time.getWeekStartDay(context));
        int endDay = SharedDateTimeUtil.getJulianDay(synchroCalendar);

        // Events are queried with the millisecond bounds, while tasks and birthdays use the Julian
        // day bounds.
        loadEvents(itemList, startTime, endTime, todayDay, context);
        loadTasks(itemList, startDay, endDay, todayDay, context);
        loadBirthdays(itemList, startDay, endDay, todayDay, context);

        // sort list
        itemList.sort(WatchModelUtil.MINIMAL_ITEM_COMPARATOR);

        DataClient dataClient = Wearable.getDataClient(context);

        int bytes = BYTES_OVERHEAD;

        ArrayList<ArrayList<MinimalBaseItem>> packagedList = new ArrayList<>();
        ArrayList<MinimalBaseItem> subList = new ArrayList<>();

        // split the items into packages of limited size
        for (MinimalBaseItem item : itemList) {
            subList.add(item);

            // Example with 30,000-byte items: the count goes 30,009, then 60,009, then 90,009. The
            // third item exceeds 80,000, so items one to three close a package and the count
            // restarts at 9. A package can therefore exceed MAXIMUM_BYTES by up to one item.
            bytes += item.getBytes();
            if (bytes > MAXIMUM_BYTES) {
                packagedList.add(subList);
                subList = new ArrayList<>();
                bytes = BYTES_OVERHEAD;
            }
        }

        // The leftover items form the last package. An empty item list still yields one package,
        // so /items0 carries "[]". When the last item exactly closed a package, no empty package
        // is added.
        if (!subList.isEmpty() || packagedList.isEmpty()) {
            packagedList.add(subList);
        }

        // save data chunks with the data layer
        int packageCount = 0;
        for (ArrayList<MinimalBaseItem> list : packagedList) {
            // Each package is serialized on its own, so every /itemsN value is a complete JSON
            // array.
            String jsonItemList = WatchModelUtil.getGson().toJson(list);

            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/items" + packageCount);
            putDataMapRequest.getDataMap().putString("Items", jsonItemList);
            putDataMapRequest.getDataMap().putLong("Timestamp", System.currentTimeMillis());
            // One less than the calendar's final Julian day, i.e. the last day the window covers.
            putDataMapRequest.getDataMap().putInt("SyncedUntil", SharedDateTimeUtil.getJulianDay(synchroCalendar) - 1);
            // The same total is written into every package, so any one of them tells how many
            // paths make up this sync.
            putDataMapRequest.getDataMap().putInt("Packages", packagedList.size());
            PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
            putDataRequest.setUrgent();
            dataClient.putDataItem(putDataRequest);
            packageCount++;
        }
    }

    /**
     * Used by isGoogleBirthdayInPrimaryCalendar as one alternation of title forms, anchored at
     * both ends, each wrapping a lazy capture group. A title counts only if it equals one of the
     * forms as a whole.
     */
    public static final String PATTERN_GOOGLE_BIRTHDAY = "^(?:(.+?)'s birthday|(.+?)'s anniversary|(.+?) hat Geburtstag|(.+?) hat einen Jahrestag|(.+?) - Cumplea\u00f1os|Cumplea\u00f1os de (.+?)|Aniversario de (.+?)|(.+?) - Anniversaire|Anniversaire de (.+?)|Anivers\u00e1rio de(.+?)|Ultah (.+?)|(.+?) f\u00f8dselsdag|Kaarawan ni (.+?)|Aniversari de (.+?)|Ro\u0111endan kontakta (.+?)|(.+?) - compleanno|Anniversario di (.+?)|Kontaktpersonas (.+?) dzim\u0161anas diena|(.+?) gimtadienis|(.+?) sz\u00fclet\u00e9snapja|(.+?) \u00e9vfordul\u00f3ja|(.+?) se verjaarsdag|(.+?) adl\u0131 kontakt\u0131n do\u011fum g\u00fcn\u00fc|(.+?) adl\u0131 ki\u015finin y\u0131l d\u00f6n\u00fcm\u00fc|Pen-blwydd (.+?)|Hari lahir (.+?)|(.+?) is jarig!|Jubileum van (.+?)|(.+?) sin bursdag|(.+?) ma urodziny|(.+?) ma rocznic\u0119|Anivers\u00e1rio de (.+?)|Data comemorativa de (.+?)|(.+?) - Anivers\u00e1rio|(.+?) - zi de na\u0219tere|(.+?) - narodeniny|Rojstni dan osebe (.+?)|Syntym\u00e4p\u00e4iv\u00e4: (.+?)|Sinh nh\u1eadt c\u1ee7a (.+?)|(.+?) fyller \u00e5r|I dag har (.+?) bem\u00e4rkelsedag|(.+?) adl\u0131 ki\u015finin do\u011fum g\u00fcn\u00fc|(.+?) \u00e1 afm\u00e6li|(.+?) \u2013 narozeniny|(.+?) m\u00e1 v\u00fdro\u010d\u00ed|\u0393\u03b5\u03bd\u03ad\u03b8\u03bb\u03b9\u03b1 \u03c4\u03bf\u03c5/\u03c4\u03b7\u03c2 (.+?)|\u0395\u03c0\u03ad\u03c4\u03b5\u03b9\u03bf\u03c2 \u03c4\u03bf\u03c5 \u03c7\u03c1\u03ae\u03c3\u03c4\u03b7 (.+?)|(.+?) \u0430\u0434\u0437\u043d\u0430\u0447\u0430\u0435 \u0434\u0437\u0435\u043d\u044c \u043d\u0430\u0440\u0430\u0434\u0436\u044d\u043d\u043d\u044f|\u0420\u043e\u0436\u0434\u0435\u043d \u0434\u0435\u043d \u043d\u0430 (.+?)|(.+?)-\u043d \u0442\u04e9\u0440\u0441\u04e9\u043d \u04e9\u0434\u04e9\u0440|(.+?) \u2013 \u0434\u0435\u043d\u044c \u0440\u043e\u0436\u0434\u0435\u043d\u0438\u044f|\u042e\u0431\u0438\u043b\u0435\u0439 \u0443 \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044f (.+?)|\u0420\u043e\u0452\u0435\u043d\u0434\u0430\u043d - (.+?)|(.+?) \u2013 \u0434\u0435\u043d\u044c \u043d\u0430\u0440\u043e\u0434\u0436\u0435\u043d\u043d\u044f|\u042e\u0432\u0456\u043b\u0435\u0439 \u043a\u043e\u0440\u0438\u0441\u0442\u0443\u0432\u0430\u0447\u0430 (.+?)|\u0422\u0443\u0493\u0430\u043d \u043a\u04af\u043d \u0438\u0435\u0441\u0456: (.+?)|\u05d9\u05d5\u05dd \u05d4\u05d4\u05d5\u05dc\u05d3\u05ea \u05e9\u05dc (.+?)|(.+?) \u0915\u094b \u091c\u0928\u094d\u092e\u0926\u093f\u0928|\u05d9\u05d5\u05dd \u05d4\u05e0\u05d9\u05e9\u05d5\u05d0\u05d9\u05df \u05e9\u05dc (.+?)|(.+?) \u0585\u0563\u057f\u0561\u057f\u056b\u0580\u0578\u057b \u056e\u0576\u0576\u0564\u0575\u0561\u0576 \u0585\u0580\u0568|\u062a\u0648\u0644\u062f (.+?)|(.+?) \u06a9\u06cc \u06cc\u0648\u0645 \u067e\u06cc\u062f\u0627\u0626\u0634|(.+?) \u091a\u093e \u0935\u093e\u0922\u0926\u093f\u0935\u0938|(.+?)\u7684\u751f\u65e5|\u0633\u0627\u0644\u06af\u0631\u062f (.+?)|V\u00fdro\u010die pou\u017e\u00edvate\u013ea (.+?)|Obletnica osebe (.+?)|(.+?) har \u00e5rsdag|Hari Peringatan untuk (.+?)|Ziua de na\u0219tere a utilizatorului (.+?)|(.+?), jubileum|K\u00e4ytt\u00e4j\u00e4n (.+?) juhlap\u00e4iv\u00e4|\u0e27\u0e31\u0e19\u0e40\u0e01\u0e34\u0e14\u0e02\u0e2d\u0e07 (.+?)|\u0e27\u0e31\u0e19\u0e04\u0e23\u0e1a\u0e23\u0e2d\u0e1a\u0e02\u0e2d\u0e07 (.+?)|(.+?) \u0430\u0434\u0437\u043d\u0430\u0447\u0430\u0435 \u044e\u0431\u0456\u043b\u0435\u0439|\u0413\u043e\u0434\u0438\u0448\u045a\u0438\u0446\u0430 \u043e\u0441\u043e\u0431\u0435 (.+?)|(.+?) \u0161ven\u010dia jubiliej\u0173|Ng\u00e0y k\u1ef7 ni\u1ec7m c\u1ee7a (.+?)|(.+?)\u3055\u3093\u306e\u8a95\u751f\u65e5|(.+?) \u3055\u3093\u306e\u8a18\u5ff5\u65e5|(.+?)\u7684\u9031\u5e74\u7d00\u5ff5|(.+?)\u7684\u9031\u5e74\u7d00\u5ff5\u65e5|\u0639\u064a\u062f \u0645\u064a\u0644\u0627\u062f (.+?)|(.+?)\u7684\u5468\u5e74\u7eaa\u5ff5\u65e5|\u0627\u0644\u0630\u0643\u0631\u0649 \u0627\u0644\u0633\u0646\u0648\u064a\u0629 \u0644\u0640 (.+?)|(.+?)\ub2d8\uc758 \uc0dd\uc77c|(.+?)\ub2d8\uc758 \uae30\ub150\uc77c)$";

    /**
     * The calendar filter is either the individual set chosen for the watch or, when that setting
     * is 0, all visible calendars. Exchange accounts from the setup settings and, if configured,
     * declined events are excluded in SQL. Cancelled events and matching birthday events are
     * dropped row by row.
     */
    private static void loadEvents(ArrayList<MinimalBaseItem> itemList, long startTime, long endTime, int todayDay, Context context) {
        // Compiled once per call and reused for every row.
        Pattern patternEventTitle = Pattern.compile(PATTERN_GOOGLE_BIRTHDAY, Pattern.UNICODE_CASE);

        // Specify the date range you want to search for recurring
        // event instances
        Uri.Builder intanceBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes its range as two appended path segments, begin and then end, in
        // epoch milliseconds.
        ContentUris.appendId(intanceBuilder, startTime);
        ContentUris.appendId(intanceBuilder, endTime);

        // load events of defined calendar list
        StringBuilder selectionBuilder = new StringBuilder();

        Set<String> calendarIdSet;
        // A non-zero setting means individual calendars were chosen. Zero leaves the set null,
        // which later selects all visible calendars.
        if (Settings.WatchApp.getWatchAppCalendarsUseApp(context) != 0) {
            calendarIdSet = Settings.WatchApp.getWatchAppCalendarsIndividual(context);
        } else {
            calendarIdSet = null;
        }

        String[] selectedCalendarIds = null;
        if (calendarIdSet != null) {
            selectedCalendarIds = calendarIdSet.toArray(new String[]{});
        }

        int calendarIdSetLength = 0;
        if (selectedCalendarIds != null) {
            calendarIdSetLength = selectedCalendarIds.length;
        }

        // One argument slot per chosen calendar; the array is empty when all visible calendars are
        // used.
        String[] selectionArgs = new String[calendarIdSetLength];
        if (selectedCalendarIds != null) {
            // An empty individual selection means no events at all, so the method returns before
            // querying.
            if (selectedCalendarIds.length == 0) {
                return;
            } else {
                if (selectionBuilder.length() > 0) {
                    selectionBuilder.append(" AND ");
                }
                // One placeholder per calendar id, e.g. three ids give "(calendar_id IN (?,?,?))"
                // with the ids bound through selectionArgs.
                selectionBuilder.append("(").append(CalendarContract.Events.CALENDAR_ID).append(" IN (?");
                selectionArgs[0] = selectedCalendarIds[0];

                for (int i = 1; i < calendarIdSetLength; i++) {
                    selectionBuilder.append(",").append("?");
                    selectionArgs[i] = selectedCalendarIds[i];
                }
                selectionBuilder.append("))");
            }
        } else {
            selectionBuilder.append(CalendarContract.Instances.VISIBLE).append(" = 1");
        }

        Set<String> hideMsExchangeAccounts = SettingsHelper.Setup.getMsSyncExchangeAccounts(context);
        if (hideMsExchangeAccounts != null) {
            // buildHideExchangeSelection returns a whole new selection string, so the builder is
            // replaced rather than appended to.
            String selection = CalendarLoaderHelper.buildHideExchangeSelection(selectionBuilder.toString(), hideMsExchangeAccounts);
            selectionBuilder = new StringBuilder(selection);
        }

        if (Settings.Ui.getHideDeclinedEvents(context)) {
            // Joining with AND relies on the calendar clause already written above.
            selectionBuilder.append(" AND ").append(CalendarContract.Events.SELF_ATTENDEE_STATUS).append(" != ").append(CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED);
        }

        // The rows are sorted by start day, all-day first, then start and end minute, title and
        // calendar id.
        Cursor cur = context.getContentResolver().query(intanceBuilder.build(),
                ItemLoaderHelper.INSTANCE_PROJECTION,
                selectionBuilder.toString(),
                selectionArgs,
                CalendarContract.Instances.START_DAY + " ASC, " + CalendarContract.Instances.ALL_DAY + " DESC, " + CalendarContract.Instances.START_MINUTE + " ASC, " + CalendarContract.Instances.END_MINUTE + " ASC, " + CalendarContract.Instances.TITLE + " ASC, " + CalendarContract.Instances.CALENDAR_ID + " ASC");

        if (cur != null) {
            cur.moveToPosition(-1);

            while (cur.moveToNext()) {
                Event event = new Event().fromCursor(cur, context);

                if (event.getEventCancelled()) {
                    continue;
                }

                // Items that ended before today are sent without description and location, which
                // keeps past entries small.
                if (event.getEndDay() < todayDay) {
                    event.setDescription("");
                    event.setLocation("");
                }

                String originalDescription = event.getDescription();
                if (originalDescription != null && !originalDescription.isEmpty()) {
                    // Descriptions are reduced to a few formatting tags before sending; only text
                    // containing "<html" is changed.
                    event.setDescription(getDescriptionWithoutHTML(originalDescription));

                    // description (HTML code) for event in outlook account will be sent separately
                    // in loadDescriptionForOutlookAccount(...)
                    if (event.getAccountType() != null && event.getAccountType().equals("com.microsoft.office.outlook.USER_ACCOUNT") && !event.getDescription().isEmpty()) {
                        event.setDescription("");
                    }
                }

                // exclude Google Birthdays in primary calendar
                if (isGoogleBirthdayInPrimaryCalendar(event, patternEventTitle, context)) {
                    continue;
                }

                // generate default item and save to list
                itemList.add(new MinimalEvent(
                        event.getItemId(),
                        event.getTitle(),
                        event.getColor(),
                        event.getBegin(),
                        event.getEnd(),
                        event.isAllDay(),
                        event.getLocation(),
                        event.getDescription(),
                        event.getRrule(),
                        event.getCollectionId(),
                        event.getSyncId()));
            }

            cur.close();
        }
    }

    /**
     * Returns false at once when FirebaseUtil's filterOutGoogleBirthdaysInPrimaryCalendar is off.
     * Otherwise every check must hold, and a single mismatch keeps the event, e.g. one with a
     * location. In loadEvents this runs after the description was stripped or cleared, so an event
     * that ended before today is tested with an empty description and location.
     */
    public static boolean isGoogleBirthdayInPrimaryCalendar(Event event, Pattern patternEventTitle, Context context) {
        if (!FirebaseUtil.Companion.getInstance(context).filterOutGoogleBirthdaysInPrimaryCalendar()) {
            return false;
        }

        // detect yearly all-day birthday events in the primary Google calendar by their characteristics
        return event.isAllDay()
                && event.getRrule() != null && event.getRrule().contains("FREQ=YEARLY")
                && event.getDuration() != null && event.getDuration().equals("P1D")
                && (event.getDescription() == null || event.getDescription().isEmpty())
                && (event.getLocation() == null || event.getLocation().isEmpty())
                && event.isCollectionIsPrimary()
                && event.getAccountType() != null && event.getAccountType().equals("com.google")
                && event.getAvailability() == CalendarContract.Events.AVAILABILITY_FREE
                && event.getEventAccessLevel() == CalendarContract.Events.ACCESS_PRIVATE
                && event.getTitle() != null && !event.getTitle().isEmpty()
                && patternEventTitle.matcher(event.getTitle()).matches();
    }

    /**
     * Only text containing "<html" is rewritten; anything else is returned unchanged. Example:
     * "<html><body><p class=x>Hi<o:p>&nbsp;</o:p></p><ul type=a><li>a</li></ul></body></html>"
     * becomes "Hi<br><ul><li>a</li></ul>".
     */
    private static String getDescriptionWithoutHTML(String description) {
        if (description.contains("<html")) {
            // This replacement must run before the stripping pass below. That pass removes every
            // tag outside the allowed set, so these markers would vanish without leaving a line
            // break.
            description = description.replaceAll("<o:p>(&nbsp;)?</o:p>", "<br>");

            // remove html and body tag
            // remove span and p tag
            // remove all tags EXCEPT: b, i, u, ul, ol, li and br
            description = description.replaceAll("<!--(?:\\[if [^\\]]+\\])?[\\s\\S]*?(?:<!\\[endif\\])?-->|"
                            + "<(?!b\\s[^>]*?|/?b(?=>)|i\\s[^>]*?|/?i(?=>)|u\\s[^>]*?|/?u(?=>)|ol\\s[^>]*?|/?ol(?=>)|ul\\s[^>]*?|/?ul(?=>)|li\\s[^>]*?|/?li(?=>)|br\\s[^>]*?|/?br(?=>)|br(?=>/))[^>]+>",
                    ""
            );

            // remove all attributes
            description = description.replaceAll("(<ol|<ul|<li)[^>]*(>)", "$1$2"); // remove all attributes in <ul>, <ol> and <li>, tags
            // Trimming removes whitespace left at the edges once the wrapper tags are gone.
            description = description.trim();
        }

        return description;
    }

    /**
     * Tasks are loaded for the Julian day range, honouring the chosen tasklists and the app-wide
     * hide-completed and overdue-today settings. A null result adds nothing. On top of the
     * loader's own filter, a task whose status flag is set is left out only when the watch's
     * hide-completed setting is on.
     */
    private static void loadTasks(ArrayList<MinimalBaseItem> itemList, int startDay, int endDay, int todayDay, Context context) {
        // restrict to the task lists chosen for the watch
        Set<String> tasklistIdSet;
        // A zero setting leaves the id array null so all tasklists are loaded. Unlike loadEvents,
        // an empty individual set is still passed on to the loader.
        if (Settings.WatchApp.getWatchAppTasklistsUseApp(context) != 0) {
            tasklistIdSet = Settings.WatchApp.getWatchAppTasklistsIndividual(context);
        } else {
            tasklistIdSet = null;
        }

        String[] selectedTasklistIds = null;
        if (tasklistIdSet != null) {
            selectedTasklistIds = tasklistIdSet.toArray(new String[]{});
        }

        boolean hideCompleted = Settings.Ui.getTasksHideCompleted(context);
        boolean showOverdueToday = Settings.Ui.getTasksShowOverdueToday(context);

        ArrayList<BaseItem> tasks = ItemLoaderHelper.loadTasks(context,
                startDay,
                endDay,
                null,
                hideCompleted,
                showOverdueToday,
                selectedTasklistIds,
                false,
                false);

        if (tasks == null) {
            return;
        }

        for (BaseItem baseItem : tasks) {
            if (baseItem.getEndDay() < todayDay) {
                baseItem.setDescription("");
                baseItem.setLocation("");
            }

            // The cast requires the loader to return only Task objects; any other type throws
            // ClassCastException.
            Task eTask = (Task) baseItem;

            if (!eTask.isStatus() || !Settings.WatchApp.getWatchAppHideCompletedTasks(context)) {
                itemList.add(new MinimalTask(baseItem.getId(), baseItem.getTitle(), baseItem.getColor(), baseItem.getBegin(), baseItem.isAllDay(), baseItem.getLocation(), baseItem.getDescription(), baseItem.getRrule(), baseItem.getCollectionId(), eTask.isStatus(), eTask.getPriority(), eTask.isHasSubTasks()));
            }
        }
    }

    /**
     * A setting of 1 sends no birthdays, and loadAndSendCollections likewise drops the birthday
     * types. A setting of 2 passes true as the loader's last argument; any other value passes
     * false.
     */
    private static void loadBirthdays(ArrayList<MinimalBaseItem> itemList, int startDay, int endDay, int todayDay, Context context) {
        int birthdaysUseApp = Settings.WatchApp.getWatchAppBirthdaysUseApp(context);
        if (birthdaysUseApp == 1) {
            return;
        }

        ArrayList<BaseItem> allBirthdays = ItemLoaderHelper.loadBirthdays(context, startDay, endDay, null, birthdaysUseApp == 2);
        if (allBirthdays != null) {
            for (BaseItem item : allBirthdays) {
                // If the event ended already, clear description and location
                if (item.getEndDay() < todayDay) {
                    item.setDescription("");
                    item.setLocation("");
                }

                itemList.add(new MinimalBirthday(
                        item.getId(),
                        item.getTitle(),
                        item.getColor(),
                        item.getBegin(),
                        item.getEnd(),
                        item.getLocation(),
                        item.getDescription(),
                        item.getRrule(),
                        item.getCollectionId()));
            }
        }
    }

    /**
     * Each attendee is named by display name or, when that is null or empty, by email. Nothing is
     * sent for a null event or an event without attendees.
     */
    @SuppressLint("VisibleForTests")
    private void loadEventAttendees(Event event) {
        if (event != null) {
            ArrayList<EventAttendee> attendees = event.getAttendees(getContentResolver());

            ArrayList<WatchEventAttendee> watchAttendees = new ArrayList<>();

            if (attendees != null && !attendees.isEmpty()) {
                for (EventAttendee attendee : attendees) {
                    // Use name if available, otherwise use email
                    String attendeeIdentifier = (attendee.getName() != null && !attendee.getName().isEmpty()) ? attendee.getName() : attendee.getEmail();
                    watchAttendees.add(new WatchEventAttendee(attendeeIdentifier, attendee.getStatus()));
                }

                // Serialized with Util's simple Gson, like the linked contact and reminder
                // details.
                String jsonAttendeesList = Util.getSimpleGson().toJson(watchAttendees);

                DataClient dataClient = Wearable.getDataClient(this);
                PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/attendees");
                putDataMapRequest.getDataMap().putString("Attendees", jsonAttendeesList);
                putDataMapRequest.getDataMap().putLong("Timestamp", System.currentTimeMillis());
                PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
                putDataRequest.setUrgent();
                dataClient.putDataItem(putDataRequest);
            }
        }
    }

    /**
     * Sends the linked contact's name and phone on /linked_contact. The third WatchLinkedContact
     * field stays null here, whereas sendAlarmItemsToWatch fills it with the contact lookup URI.
     */
    @SuppressLint("VisibleForTests")
    private void loadLinkedContact(BaseItem baseItem) {
        if (baseItem != null && baseItem.getLinkedContact() != null) {
            LinkedContact linkedContact = baseItem.getLinkedContact();
            WatchLinkedContact watchLinkedContact = new WatchLinkedContact(linkedContact.getName(), linkedContact.getPhone(), null);
            String jsonLinkedContact = Util.getSimpleGson().toJson(watchLinkedContact);

            DataClient dataClient = Wearable.getDataClient(this);
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/linked_contact");
            putDataMapRequest.getDataMap().putString("LinkedContact", jsonLinkedContact);
            putDataMapRequest.getDataMap().putLong("Timestamp", System.currentTimeMillis());
            PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
            putDataRequest.setUrgent();
            dataClient.putDataItem(putDataRequest);
        }
    }

    /**
     * Sends minutes and method of each reminder on /reminder as JSON. An item without reminders
     * sends nothing.
     */
    @SuppressLint("VisibleForTests")
    private void loadReminder(BaseItem baseItem) {
        if (baseItem != null) {
            ArrayList<BaseReminder> reminders = baseItem.getReminders(getContentResolver());

            ArrayList<WatchReminder> watchReminders = new ArrayList<>();

            if (reminders != null && !reminders.isEmpty()) {
                for (BaseReminder reminder : reminders) {
                    watchReminders.add(new WatchReminder(reminder.getMinutes(), reminder.getMethod()));
                }

                String jsonReminderList = Util.getSimpleGson().toJson(watchReminders);

                DataClient dataClient = Wearable.getDataClient(this);
                PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/reminder");
                putDataMapRequest.getDataMap().putString("Reminder", jsonReminderList);
                putDataMapRequest.getDataMap().putLong("Timestamp", System.currentTimeMillis());
                PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
                putDataRequest.setUrgent();
                dataClient.putDataItem(putDataRequest);
            }
        }
    }

    /**
     * Counterpart to loadEvents, which blanks this account type's description in the item list.
     * Here the full description of one item is stripped of HTML, cut to 400 characters and sent on
     * /outlook_description. For example, a 1,000-character converted text arrives as its
     * characters 0 to 399.
     */
    @SuppressLint("VisibleForTests")
    private void loadDescriptionForOutlookAccount(BaseItem baseItem) {
        if (baseItem != null && baseItem.getAccountType() != null && baseItem.getAccountType().equals("com.microsoft.office.outlook.USER_ACCOUNT")) {
            // description with HTML code will be sent separately to watch
            String descriptionWithHtmlCode = baseItem.getDescription();

            if (descriptionWithHtmlCode != null && !descriptionWithHtmlCode.isEmpty()) {

                String converted = getDescriptionWithoutHTML(descriptionWithHtmlCode);

                // A description that is empty after conversion, e.g. one made only of removed
                // tags, is not sent.
                if (!converted.isEmpty()) {
                    if (converted.length() > 400) {
                        converted = converted.substring(0, 400);
                    }

                    DataClient dataClient = Wearable.getDataClient(this);
                    PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/outlook_description");
                    putDataMapRequest.getDataMap().putString("OutlookDescription", converted);
                    putDataMapRequest.getDataMap().putLong("Timestamp", System.currentTimeMillis());
                    PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
                    putDataRequest.setUrgent();
                    dataClient.putDataItem(putDataRequest);
                }
            }
        }
    }

    /**
     * Every subtask becomes a MinimalTask with its own subtask flag set to false. The list is sent
     * on /subtasks even when empty, as "[]".
     */
    @SuppressLint("VisibleForTests")
    private void loadSubtasks(String parentItemId) {
        ArrayList<Task> subtasks = ItemContentLoaderHelper.loadSubTasks(parentItemId, this);

        ArrayList<MinimalBaseItem> watchItems = new ArrayList<>();
        for (Task task : subtasks) {
            watchItems.add(
                    new MinimalTask(
                            task.getId(),
                            task.getTitle(),
                            task.getColor(),
                            task.getBegin(),
                            task.isAllDay(),
                            task.getLocation(),
                            task.getDescription(),
                            task.getRrule(),
                            task.getCollectionId(),
                            task.isStatus(),
                            task.getPriority(),
                            false));
        }

        DataClient dataClient = Wearable.getDataClient(this);
        String jsonItemList = WatchModelUtil.getGson().toJson(watchItems);
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/subtasks");
        putDataMapRequest.getDataMap().putString("Items", jsonItemList);
        putDataMapRequest.getDataMap().putLong("Timestamp", System.currentTimeMillis());
        PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
        putDataRequest.setUrgent();
        dataClient.putDataItem(putDataRequest);
    }

    /**
     * Sends one /collections JSON list that mixes calendars, tasklists and, unless the birthday
     * setting is 1, birthday types. Each entry is copied through fromData with the same eight
     * fields. Calendars and tasklists are filtered by the same individual-selection settings that
     * loadEvents and loadTasks use.
     */
    @SuppressLint("VisibleForTests")
    private static void loadAndSendCollections(Context context) {
        Set<String> calendarIdSet;
        if (Settings.WatchApp.getWatchAppCalendarsUseApp(context) != 0) {
            calendarIdSet = Settings.WatchApp.getWatchAppCalendarsIndividual(context);
        } else {
            calendarIdSet = null;
        }

        ArrayList<WatchBaseCollection> allCollections = new ArrayList<>();

        CalendarModel[] calendars = CalendarLoaderHelper.loadCalendars(context,
                true,
                true,
                false,
                SettingsHelper.Setup.getMsSyncExchangeAccounts(context),
                calendarIdSet);

        // A null calendar array contributes no calendars; the tasklists and birthday types are
        // still added.
        if (calendars != null) {
            for (BaseCollection calendar : calendars) {
                allCollections.add(new WatchCalendarModel()
                        .fromData(calendar.getId(), calendar.getName(), calendar.getAccountType(), calendar.getAccountName(), calendar.getColor(), calendar.isPrimary(), calendar.isVisible(), calendar.getAccessLevel()));
            }
        }

        Set<String> tasklistIdSet;
        if (Settings.WatchApp.getWatchAppTasklistsUseApp(context) != 0) {
            tasklistIdSet = Settings.WatchApp.getWatchAppTasklistsIndividual(context);
        } else {
            tasklistIdSet = null;
        }

        List<Tasklist> tasklists = TasklistLoaderHelper.loadTasklistsList(context,
                null,
                true,
                true,
                false,
                null,
                tasklistIdSet);

        for (BaseCollection tasklist : tasklists) {
            allCollections.add(new WatchTasklist()
                    .fromData(tasklist.getId(), tasklist.getName(), tasklist.getAccountType(), tasklist.getAccountName(), tasklist.getColor(), tasklist.isPrimary(), tasklist.isVisible(), tasklist.getAccessLevel()));
        }

        if (Settings.WatchApp.getWatchAppBirthdaysUseApp(context) != 1) {
            for (BirthdayType type : BirthdayLoaderHelper.loadBirthdayTypes(context)) {
                allCollections.add(new WatchBirthdayType()
                        .fromData(type.getId(), type.getName(), type.getAccountType(), type.getAccountName(), type.getColor(), type.isPrimary(), type.isVisible(), type.getAccessLevel()));
            }
        }

        String jsonCollections = WatchModelUtil.getGson().toJson(allCollections);

        DataClient dataClient = Wearable.getDataClient(context);
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/collections");
        putDataMapRequest.getDataMap().putString("Collections", jsonCollections);
        putDataMapRequest.getDataMap().putLong("Timestamp", System.currentTimeMillis());
        PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
        putDataRequest.setUrgent();
        dataClient.putDataItem(putDataRequest);
    }

    /**
     * Runs when the pending-sync flag is set or force is true. The flag is cleared before the map
     * is built, so later non-forced loadData calls skip settings until something sets the flag
     * again. All values go into one /settings data map, one key per setting.
     */
    @SuppressLint("VisibleForTests")
    private static void syncSettingsToWatch(boolean force, Context context) {
        if (SettingsHelper.Watch.getSyncSettingsToWatch(context) || force) {
            SettingsHelper.Watch.setSyncSettingsToWatch(context, false);

            DataClient dataClient = Wearable.getDataClient(context);
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/settings");
            DataMap settingsDataMap = putDataMapRequest.getDataMap();
            settingsDataMap.putInt("week_start_day", Settings.Time.getWeekStartDay(context));
            settingsDataMap.putInt("start_time", Settings.Time.getStartTime(context));
            settingsDataMap.putInt("end_time", Settings.Time.getEndTime(context));
            settingsDataMap.putInt("agenda_multi_day_events", Settings.Agenda.getAgendaMultiDayEvents(context));
            settingsDataMap.putBoolean("agenda_events_over_midnight", Settings.Agenda.getAgendaEventsOverMidnight(context));
            settingsDataMap.putLong("standard_calendar", Settings.EventDefaults.getStandardCalendar(context));
            settingsDataMap.putString("standard_task_list", Settings.EventDefaults.getStandardTaskList(context));
            settingsDataMap.putInt("standard_event_time", Settings.EventDefaults.getStandardEventTime(context));
            settingsDataMap.putInt("snooze_all", Settings.ReminderSnooze.getSnoozeAll(context));

            // The key is added only when getSnoozeMinutesAsString returns text, so without history
            // entries it is absent rather than empty.
            String snoozeMinutes = getSnoozeMinutesAsString(context);
            if (snoozeMinutes != null && !snoozeMinutes.isEmpty()) {
                settingsDataMap.putString("SnoozeMinutes", snoozeMinutes);
            }

            settingsDataMap.putBoolean("watch_app_show_todays_all_day_events", Settings.WatchApp.getWatchAppShowTodaysAllDayEvents(context));
            settingsDataMap.putBoolean("watch_app_show_future_all_day_events", Settings.WatchApp.getWatchAppShowFutureAllDayEvents(context));
            settingsDataMap.putInt("watch_app_hide_events_when", Settings.WatchApp.getWatchAppHideEventsWhen(context));
            settingsDataMap.putBoolean("watch_app_hide_completed_tasks", Settings.WatchApp.getWatchAppHideCompletedTasks(context));
            settingsDataMap.putBoolean("watch_app_show_todays_all_day_tasks", Settings.WatchApp.getWatchAppShowTodaysAllDayTasks(context));
            settingsDataMap.putBoolean("watch_app_show_todays_tasks_after_due_time", Settings.WatchApp.getWatchAppShowTodaysTasksAfterDueTime(context));

            settingsDataMap.putBoolean("watch_tile_agenda_show_todays_all_day_events", Settings.WatchTileAgenda.getWatchTileAgendaShowTodaysAllDayEvents(context));
            settingsDataMap.putBoolean("watch_tile_agenda_show_future_all_day_events", Settings.WatchTileAgenda.getWatchTileAgendaShowFutureAllDayEvents(context));
            settingsDataMap.putInt("watch_tile_agenda_hide_events_when", Settings.WatchTileAgenda.getWatchTileAgendaHideEventsWhen(context));
            settingsDataMap.putBoolean("watch_tile_agenda_show_only_todays_events", Settings.WatchTileAgenda.getWatchTileAgendaShowOnlyTodaysEvents(context));
            settingsDataMap.putBoolean("watch_tile_agenda_show_tasks", Settings.WatchTileAgenda.getWatchTileAgendaShowTasks(context));
            settingsDataMap.putBoolean("watch_tile_agenda_show_todays_all_day_tasks", Settings.WatchTileAgenda.getWatchTileAgendaShowTodaysAllDayTasks(context));
            settingsDataMap.putBoolean("watch_tile_agenda_show_todays_tasks_after_due_time", Settings.WatchTileAgenda.getWatchTileAgendaShowTodaysTasksAfterDueTime(context));
            settingsDataMap.putBoolean("watch_tile_agenda_show_only_todays_tasks", Settings.WatchTileAgenda.getWatchTileAgendaShowOnlyTodaysTasks(context));
            settingsDataMap.putInt("watch_tile_agenda_date_format", Settings.WatchTileAgenda.getWatchTileAgendaDateFormat(context));
            settingsDataMap.putBoolean("watch_tile_agenda_show_todays_birthdays", Settings.WatchTileAgenda.getWatchTileAgendaShowTodaysBirthdays(context));
            settingsDataMap.putBoolean("watch_tile_agenda_show_future_birthdays", Settings.WatchTileAgenda.getWatchTileAgendaShowFutureBirthdays(context));

            settingsDataMap.putBoolean("watch_tile_next_event_show_todays_all_day_events", Settings.WatchTileNextEvent.getWatchTileNextEventShowTodaysAllDayEvents(context));
            settingsDataMap.putBoolean("watch_tile_next_event_show_future_all_day_events", Settings.WatchTileNextEvent.getWatchTileNextEventShowFutureAllDayEvents(context));
            settingsDataMap.putInt("watch_tile_next_event_hide_events_when", Settings.WatchTileNextEvent.getWatchTileNextEventHideEventsWhen(context));
            settingsDataMap.putBoolean("watch_tile_next_event_show_only_todays_events", Settings.WatchTileNextEvent.getWatchTileNextEventShowOnlyTodaysEvents(context));
            settingsDataMap.putBoolean("watch_tile_next_event_show_tasks", Settings.WatchTileNextEvent.getWatchTileNextEventShowTasks(context));
            settingsDataMap.putBoolean("watch_tile_next_event_show_checkboxes_tasks", Settings.WatchTileNextEvent.getWatchTileNextEventShowCheckboxesTasks(context));
            settingsDataMap.putBoolean("watch_tile_next_event_show_todays_all_day_tasks", Settings.WatchTileNextEvent.getWatchTileNextEventShowTodaysAllDayTasks(context));
            settingsDataMap.putBoolean("watch_tile_next_event_show_todays_tasks_after_due_time", Settings.WatchTileNextEvent.getWatchTileNextEventShowTodaysTasksAfterDueTime(context));
            settingsDataMap.putBoolean("watch_tile_next_event_show_only_todays_tasks", Settings.WatchTileNextEvent.getWatchTileNextEventShowOnlyTodaysTasks(context));
            settingsDataMap.putBoolean("watch_tile_next_event_show_todays_birthdays", Settings.WatchTileNextEvent.getWatchTileNextEventShowTodaysBirthdays(context));
            settingsDataMap.putBoolean("watch_tile_next_event_show_future_birthdays", Settings.WatchTileNextEvent.getWatchTileNextEventShowFutureBirthdays(context));

            settingsDataMap.putBoolean("watch_tile_tasks_show_checkboxes_tasks", Settings.WatchTileTasks.getWatchTileTasksShowCheckboxesTasks(context));
            settingsDataMap.putBoolean("watch_tile_tasks_show_todays_all_day_tasks", Settings.WatchTileTasks.getWatchTileTasksShowTodaysAllDayTasks(context));
            settingsDataMap.putBoolean("watch_tile_tasks_show_todays_tasks_after_due_time", Settings.WatchTileTasks.getWatchTileTasksShowTodaysTasksAfterDueTime(context));
            settingsDataMap.putBoolean("watch_tile_tasks_show_only_todays_tasks", Settings.WatchTileTasks.getWatchTileTasksShowOnlyTodaysTasks(context));
            settingsDataMap.putInt("watch_tile_tasks_date_format", Settings.WatchTileTasks.getWatchTileTasksDateFormat(context));

            settingsDataMap.putBoolean("watch_tile_next_task_show_checkboxes_tasks", Settings.WatchTileNextTask.getWatchTileNextTaskShowCheckboxesTasks(context));
            settingsDataMap.putBoolean("watch_tile_next_task_show_todays_all_day_tasks", Settings.WatchTileNextTask.getWatchTileNextTaskShowTodaysAllDayTasks(context));
            settingsDataMap.putBoolean("watch_tile_next_task_show_todays_tasks_after_due_time", Settings.WatchTileNextTask.getWatchTileNextTaskShowTodaysTasksAfterDueTime(context));
            settingsDataMap.putBoolean("watch_tile_next_task_show_only_todays_tasks", Settings.WatchTileNextTask.getWatchTileNextTaskShowOnlyTodaysTasks(context));

            settingsDataMap.putBoolean("watch_complications_show_todays_all_day_events", Settings.WatchComplications.getWatchComplicationsShowTodaysAllDayEvents(context));
            settingsDataMap.putBoolean("watch_complications_show_future_all_day_events", Settings.WatchComplications.getWatchComplicationsShowFutureAllDayEvents(context));
            settingsDataMap.putInt("watch_complications_hide_events_when", Settings.WatchComplications.getWatchComplicationsHideEventsWhen(context));
            settingsDataMap.putBoolean("watch_complications_show_only_todays_events", Settings.WatchComplications.getWatchComplicationsShowOnlyTodaysEvents(context));
            settingsDataMap.putInt("watch_complications_date_format", Settings.WatchComplications.getWatchComplicationsDateFormat(context));
            settingsDataMap.putBoolean("watch_complications_show_tasks", Settings.WatchComplications.getWatchComplicationsShowTasks(context));
            settingsDataMap.putBoolean("watch_complications_show_todays_all_day_tasks", Settings.WatchComplications.getWatchComplicationsShowTodaysAllDayTasks(context));
            settingsDataMap.putBoolean("watch_complications_show_todays_tasks_after_due_time", Settings.WatchComplications.getWatchComplicationsShowTodaysTasksAfterDueTime(context));
            settingsDataMap.putBoolean("watch_complications_show_only_todays_tasks", Settings.WatchComplications.getWatchComplicationsShowOnlyTodaysTasks(context));
            settingsDataMap.putBoolean("watch_complications_show_todays_birthdays", Settings.WatchComplications.getWatchComplicationsShowTodaysBirthdays(context));
            settingsDataMap.putBoolean("watch_complications_show_future_birthdays", Settings.WatchComplications.getWatchComplicationsShowFutureBirthdays(context));

            settingsDataMap.putLong("Timestamp", System.currentTimeMillis());
            PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
            putDataRequest.setUrgent();
            dataClient.putDataItem(putDataRequest);
        }
    }

    /**
     * Carries only a timestamp, so every call produces a changed /setup_finished data item that
     * the Data Layer reports again.
     */
    @SuppressLint("VisibleForTests")
    public static void sendSetupFinishedInfo(Context context) {
        DataClient dataClient = Wearable.getDataClient(context);
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/setup_finished");
        putDataMapRequest.getDataMap().putLong("Timestamp", System.currentTimeMillis());
        PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
        putDataRequest.setUrgent();
        dataClient.putDataItem(putDataRequest);
    }

    /**
     * Joins the contents of at most the first three entries from HistoryManager.getItems(6, 2)
     * with semicolons. For example, contents "5", "10", "15" and "30" give "5;10;15". A null or
     * empty list gives null.
     */
    private static String getSnoozeMinutesAsString(Context context) {
        List<HistoryItem> items = new HistoryManager(context).getItems(6, 2);
        if (items != null && !items.isEmpty()) {
            StringBuilder content = new StringBuilder();
            for (int i = 0; i < Math.min(3, items.size()); i++) {
                content.append(items.get(i).getContent());
                content.append(";");
            }
            // At least one entry was appended, so this always removes the trailing separator and
            // never an empty builder's character.
            content.deleteCharAt(content.length() - 1);
            return content.toString();
        } else {
            return null;
        }
    }

    /**
     * WatchTask and WatchBirthday map to their own type constants. Every other payload, events
     * included, uses the third. Begin and end are taken from the payload as sent.
     */
    private void openItem(WatchBaseItem baseItem) {
        int collectionType;
        if (baseItem instanceof WatchTask) {
            collectionType = 34672342;
        } else if (baseItem instanceof WatchBirthday) {
            collectionType = 12399720;
        } else {
            collectionType = 12399712;
        }

        Intent i = IntentUtil.getIntentDetailView(collectionType, baseItem.getItemId(), baseItem.getBegin(), baseItem.getEnd());
        startActivity(i);
    }

    /**
     * Public entry point for phone code to push a fresh full sync. It shares loadData's lock,
     * permission check and first-request bookkeeping.
     */
    public static void reloadAndSendItemsToWatch(Context context) {
        loadData(context);
    }

    /**
     * Sends the items behind a batch of alerts in one /alert_items data item: the JSON list, plus
     * one LinkedContact<id> JSON entry and one Bitmap<id> PNG asset per item id when a contact or
     * photo exists. The photo load blocks on Glide's future, so the calling thread waits until
     * each photo is decoded.
     */
    @SuppressLint("VisibleForTests")
    public static void sendAlarmItemsToWatch(ArrayList<BaseAlert> alerts, Context mContext) {
        ArrayList<MinimalBaseItem> minimalItems = new ArrayList<>();
        HashMap<String, WatchLinkedContact> watchLinkedContacts = new HashMap<>();
        HashMap<String, Bitmap> bitmapMap = new HashMap<>();

        for (BaseAlert alert : alerts) {
            BaseItem item = alert.getAlertItem();
            // Items that are not an Event, Task or Birthday are left out of the list, yet their
            // contact and photo still go into the maps.
            LinkedContact contact = item.getLinkedContact();

            if (contact != null) {
                // load the contact photo as bitmap
                String photoThumbUri = contact.getPhotoThumbUri();
                // The photo is loaded only with contacts permission; without it the contact is
                // still sent, just without a Bitmap entry.
                if (photoThumbUri != null && PermissionGroupHelper.hasContactsPermission(mContext)) {

                    Bitmap bitmap = null;
                    try {
                        // get width and height from resources
                        int bitmapSize = (int) mContext.getResources().getDimension(R.dimen.notification_custom_large_icon_size);

                        bitmap = Glide.with(mContext)
                                .asBitmap()
                                .load(contact.getPhotoThumbUri())
                                .submit(bitmapSize, bitmapSize)
                                .get();
                    } catch (IllegalStateException | ExecutionException | InterruptedException | IllegalArgumentException e) {
                        // A failed load is logged and the item is sent without a photo.
                        LogUtil.logException(e);
                    }

                    if (bitmap != null) {
                        // Both maps are keyed by item id. Two alerts for the same item keep only
                        // the last contact and photo, while the item appears twice in the list.
                        bitmapMap.put(item.getItemId(), bitmap);
                    }
                }

                // A null lookup URI leaves the third WatchLinkedContact field null.
                Uri lookUpUri = ContactsContract.Contacts.getLookupUri(contact.getContactId(), contact.getLookUp());
                String lookUpUriString = null;
                if (lookUpUri != null) {
                    lookUpUriString = lookUpUri.toString();
                }

                watchLinkedContacts.put(item.getItemId(), new WatchLinkedContact(contact.getName(), contact.getPhone(), lookUpUriString));
            }

            if (item instanceof Event) {
                minimalItems.add(
                        new MinimalEvent(
                                item.getItemId(),
                                item.getTitle(),
                                item.getColor(),
                                item.getBegin(),
                                item.getEnd(),
                                item.isAllDay(),
                                item.getLocation(),
                                item.getDescription(),
                                item.getRrule(),
                                item.getCollectionId(),
                                ((Event) item).getSyncId()));
            } else if (item instanceof Task) {
                minimalItems.add(
                        new MinimalTask(
                                item.getItemId(),
                                item.getTitle(),
                                item.getColor(),
                                item.getBegin(),
                                item.isAllDay(),
                                item.getLocation(),
                                item.getDescription(),
                                item.getRrule(),
                                item.getCollectionId(),
                                ((Task) item).isStatus(),
                                ((Task) item).getPriority(),
                                ((Task) item).isHasSubTasks()));
            } else if (item instanceof Birthday) {
                minimalItems.add(
                        new MinimalBirthday(
                                item.getItemId(),
                                item.getTitle(),
                                item.getColor(),
                                item.getBegin(),
                                item.getEnd(),
                                item.getLocation(),
                                item.getDescription(),
                                item.getRrule(),
                                item.getCollectionId()));
            }
        }

        DataClient dataClient = Wearable.getDataClient(mContext);
        String jsonItemList = WatchModelUtil.getGson().toJson(minimalItems);
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/alert_items");
        putDataMapRequest.getDataMap().putString("Items", jsonItemList);
        putDataMapRequest.getDataMap().putLong("Timestamp", System.currentTimeMillis());

        // Each contact becomes its own key in the same data map, e.g. item id "42" gives the key
        // LinkedContact42.
        for (String itemId : watchLinkedContacts.keySet()) {
            if (watchLinkedContacts.get(itemId) != null) {
                String jsonWatchLinkedContact = WatchModelUtil.getSimpleGson().toJson(watchLinkedContacts.get(itemId));
                putDataMapRequest.getDataMap().putString("LinkedContact" + itemId, jsonWatchLinkedContact);
            }
        }

        for (String itemId : bitmapMap.keySet()) {
            // Bitmaps travel as Data Layer Assets under "Bitmap" plus the item id rather than as
            // inline strings.
            if (bitmapMap.get(itemId) != null) {
                //noinspection DataFlowIssue
                putDataMapRequest.getDataMap().putAsset("Bitmap" + itemId, createAssetFromBitmap(bitmapMap.get(itemId)));
            }
        }
        PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
        putDataRequest.setUrgent();
        dataClient.putDataItem(putDataRequest);
    }

    /**
     * Encodes losslessly as PNG, where Bitmap.compress ignores the quality of 100, and wraps the
     * bytes as a Data Layer Asset.
     */
    @SuppressLint("VisibleForTests")
    private static Asset createAssetFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.createFromBytes(byteStream.toByteArray());
    }
}
