/*
 * Runs the reminder pipeline as WorkManager jobs: enqueueWork queues a one-time job carrying an
 * action string, and doWork turns it back into an Intent that handleIntentAction dispatches to
 * scheduling, notification refresh, snooze, dismiss, push or task handling. Scheduling takes the
 * earliest pending event, task or birthday alert, capped by the start of tomorrow, and sets an
 * AlarmManager alarm whose broadcast goes to AlertReceiver with action "alarm".
 * updateNotifications loads all active alerts, writes their new states, removes those no longer
 * due, broadcasts the rest to the popup, then posts single and summary notifications and may open
 * the popup. All jobs share one unique work name with APPEND, so queued actions run one after
 * another.
 */
package com.welmerel.bizcal.reminder.alerts;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.CalendarAlerts;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseAlert;
import com.welmerel.bizcal.data.model.birthday.BirthdayAlert;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventAlert;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.TaskAlert;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.reminder.ongoingnotification.OngoingNotificationService;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.NotificationPopupDialogFragment;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.NotificationChannelUtil;
import com.welmerel.bizcal.util.PushNotificationsUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.watch.DataLayerListenerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlertWorker extends Worker {

    public AlertWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Each call uses the same unique work name, and APPEND places the new request after any queued
     * or running AlertWorker job. Actions such as "schedule" and "snooze" therefore run in the
     * order they were enqueued, never in parallel.
     */
    public static void enqueueWork(Context context, String action) {
        OneTimeWorkRequest alertWork =
                new OneTimeWorkRequest.Builder(AlertWorker.class)
                        .addTag(AlertWorker.class.getName())
                        .setInputData(
                                new Data.Builder()
                                        .putString("extra_intent_action", action)
                                        .build())
                        .build();

        // WorkManager.getInstance throws IllegalStateException when WorkManager is not
        // initialized. The exception is only logged, so that action is lost and not retried.
        try {
            WorkManager workManager = WorkManager.getInstance(context);
            workManager.enqueueUniqueWork(
                    AlertWorker.class.getName(),
                    ExistingWorkPolicy.APPEND,
                    alertWork);
        } catch (IllegalStateException e) {
            LogUtil.logException(e);
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // The job carries only the action string, so the rebuilt Intent has no extras. Through
        // this path, "clear" and "snooze" see an empty alert list, and "tasks" and "tasks_ongoing"
        // find no task and do nothing. Those actions get their data only when handleIntentAction
        // is called directly with a full Intent.
        Intent intent = new Intent();
        intent.setAction(getInputData().getString("extra_intent_action"));

        // Without calendar permission the action is skipped, but the job still reports success, so
        // WorkManager does not retry it.
        if (PermissionGroupHelper.hasCalendarPermission(context)) {
            handleIntentAction(intent, context);
        }
        return Result.success();
    }

    /**
     * A null Intent or a null action returns at once, and an action string not listed in the
     * switch falls through and does nothing.
     */
    public static void handleIntentAction(Intent intent, Context context) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        switch (action) {
            // Notifications are refreshed first, so alerts that just came due are marked fired
            // before the next alarm time is computed.
            case "alarm":
                updateNotifications(context);

                // updateNotifications hands its database writes to the main thread through
                // updateAlert, so they may not have landed when this thread continues. The
                // one-second pause comes before scheduleAlarm reads the next alert time.
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    LogUtil.logException(e);
                }

                scheduleAlarm(context);
                AlertUtils.cleanUpSnoozedAlertsPreferences(context);
                break;
            case "schedule":
                scheduleAlarm(context);
                break;
            case "schedule_and_update":
                scheduleAlarm(context);
                updateNotifications(context);
                break;
            case "clear":
                AlertUtils.dismissSelectedAlarms(getAlertsFromIntent(intent), context);
                break;
            // snooze_time defaults to -1 when the extra is missing, and snoozeType defaults to 0.
            // Notifications are refreshed afterwards only when a real time was given.
            case "snooze":
                ArrayList<BaseAlert> alerts = getAlertsListFromIntent(intent);

                int time = intent.getIntExtra("snooze_time", -1);
                int snoozeType = intent.getIntExtra("snoozeType", 0);
                AlertUtils.snoozeEventsFromAlertService(alerts, time, snoozeType, context);

                if (time != -1) {
                    updateNotifications(context);
                }
                break;
            case "push":
                PushNotificationsUtil.showPushNotification(context);
                break;
            case "clear_push":
                PushNotificationsUtil.clearPushNotification(context);
                break;
            case "tasks":
                checkTask(context, intent);
                break;
            case "tasks_ongoing":
                checkTaskOngoing(context, intent);
        }
    }

    /**
     * Converts the "items" parcelable list into an array and returns an empty array instead of
     * null when the extra is absent, so dismissSelectedAlarms never receives null.
     */
    private static Parcelable[] getAlertsFromIntent(Intent intent) {
        ArrayList<Parcelable> items = intent.getParcelableArrayListExtra("items");
        if (items != null) {
            return items.toArray(new Parcelable[0]);
        }
        return new Parcelable[0];
    }

    /**
     * Assumes the "items" extra holds BaseAlert objects and returns an empty list instead of null
     * when it is missing.
     */
    private static ArrayList<BaseAlert> getAlertsListFromIntent(Intent intent) {
        ArrayList<BaseAlert> items = intent.getParcelableArrayListExtra("items");
        return items == null ? new ArrayList<>() : items;
    }

    /**
     * Returns the minimum of four candidates. Example: an event alert at 18:00 today, a task alert
     * at 16:30 and a birthday next week give 16:30. If every alert lies after midnight, the
     * start-of-tomorrow value is returned instead.
     */
    private static long getNextAlertTime(Context context) {
        long nextEventAlarm = EventAlert.getNextEventAlertTime(context);
        long nextTaskAlarm = TaskAlert.getNextTaskAlertTime(context);
        long nextBirthdayAlarm = BirthdayAlert.getNextBirthdayAlertTime(context);

        long nextAlarm = Math.min(nextEventAlarm, nextTaskAlarm);
        nextAlarm = Math.min(nextAlarm, nextBirthdayAlarm);
        // Including the start-of-tomorrow value caps the result, so an alarm is set for at least
        // that time even when no alert is pending.
        nextAlarm = Math.min(nextAlarm, SharedDateTimeUtil.getStartOfTomorrow());
        return nextAlarm;
    }

    public static void scheduleAlarm(Context context) {
        long nextAlarm = getNextAlertTime(context);
        // Long.MAX_VALUE is the only result for which no alarm is set.
        if (nextAlarm != Long.MAX_VALUE) {
            scheduleAlarm(nextAlarm, "alarm", 123400, context);
        }
    }

    /**
     * PendingIntents compare Intents by action, data and component but not by extras. Appending
     * alarmTime as an id to the calendar-alerts URI therefore gives each alarm time its own
     * PendingIntent, even though the request code is the same.
     */
    public static void scheduleAlarm(long alarmTime, String action, int requestCode, Context context) {
        Intent launchIntent = new Intent(context, AlertReceiver.class);
        launchIntent.setAction(action);
        // Add the Data only because otherwise the Intent would be equal to others
        Uri.Builder uriBuilder = CalendarContract.CalendarAlerts.CONTENT_URI.buildUpon();
        ContentUris.appendId(uriBuilder, alarmTime);
        launchIntent.setData(uriBuilder.build());
        PendingIntent launchPendingIntent = AlertUtils.getPendingIntent(context, requestCode, launchIntent);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            // An exact alarm that also fires in idle mode is used when exact alarms are allowed.
            // Otherwise the inexact set() is used, which the system may defer or batch.
            if (AlertUtils.canScheduleExactAlarms(alarmManager)) {
                try {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, launchPendingIntent);
                } // We are sure that we have the permission, but just to be sure
                catch (SecurityException | IllegalStateException e) {
                    LogUtil.logException(e);
                }
            } else {
                try {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, launchPendingIntent);
                } catch (SecurityException | IllegalStateException e) {
                    LogUtil.logException(e);
                }
            }
        }
    }

    /**
     * Opens up the notification popup and posts the notifications on the Android device (if wanted).
     * Also updates the values in the database (like state) and checks all conditions,
     * so the correct alerts get a notification.
     */
    public static void updateNotifications(Context context) {
        ArrayList<BaseAlert> alerts = getAllAlarmItems(context);

        // trackKnownIds keys on item id, so only the first alert of each item goes into
        // uniqueAlerts and raises alertCounter. Example: reminders 15 and 5 minutes before the
        // same event give one unique entry and a count of 1.
        HashMap<String, Long> trackKnownIds = new HashMap<>();
        ArrayList<BaseAlert> uniqueAlerts = new ArrayList<>();
        BaseAlert topAlert = null;
        int alertCounter = 0;
        String firstChannelId = null;
        List<Integer> activeNotificationIds = AlertUtils.getActiveNotificationIds(context);

        for (Iterator<BaseAlert> iterator = alerts.iterator(); iterator.hasNext(); ) {
            BaseAlert baseAlert = iterator.next();
            int state = -1;
            ContentValues cv = new ContentValues();

            boolean isTaskAlert = baseAlert instanceof TaskAlert;
            boolean isBirthdayAlert = baseAlert instanceof BirthdayAlert;
            boolean isEventAlert = baseAlert instanceof EventAlert;
            boolean isDismissSaved = AlertUtils.alertAlreadyDismissed(context, baseAlert);

            // State 2 is the value this method writes for declined or dismissed alerts. An event
            // alert already in that state has a still-visible notification cancelled and recorded
            // as dismissed, and the alert is dropped from the list.
            if (isEventAlert && baseAlert.getAlertState() == 2) {
                int notificationId = AlertUtils.getNotificationId(baseAlert);
                if (activeNotificationIds.contains(notificationId)) {
                    AlertUtils.cancelNotification(context, false, notificationId);
                    AlertUtils.saveDismissedAlerts(context, baseAlert);
                }
                iterator.remove();
                continue;
            }

            // A declined event alert, or any alert already recorded as dismissed, is set to state
            // 2. It is then written back and removed at the end of the loop, so it gets no
            // notification.
            if (((!isTaskAlert && !isBirthdayAlert && isEventAlert && ((EventAlert) baseAlert).getDeclined()))
                    || isDismissSaved) {
                // declined or already dismissed alert
                if (isDismissSaved) {
                    int notificationId = AlertUtils.getNotificationId(baseAlert);
                    if (activeNotificationIds.contains(notificationId)) {
                        AlertUtils.cancelNotification(context, false, notificationId);
                    }
                    // On an EMUI device, a dismissed event alert still in state 0 gets its snoozed
                    // copy checked and rescheduled.
                    if (isEventAlert
                            && baseAlert.getAlertState() == 0
                            && EventUtil.deviceHasEmuiRom()) {
                        AlertUtils.checkAndRescheduleSnoozedAlertOnHuawei(baseAlert, context);
                    }
                }
                state = 2;
            } else {
                // Map.put returns the previous value for the key, so null here means this item id
                // is seen for the first time in this pass.
                if (trackKnownIds.put(baseAlert.getItemId(), baseAlert.getBegin()) == null) {
                    alertCounter++;
                    uniqueAlerts.add(baseAlert);
                }

                boolean isAlreadyFiredByUs = AlertUtils.alertAlreadyFiredByUs(baseAlert, context);

                // Alerts in state 0 or 1 that have not yet been recorded as fired count as new.
                // They are saved as fired, so a later pass treats them as already shown.
                if ((baseAlert.getAlertState() == 0
                        || baseAlert.getAlertState() == 1)
                        && !isAlreadyFiredByUs /* If NOT already shown by us */) {

                    AlertUtils.saveFiredAlert(baseAlert, context);

                    // Only the first new alert whose channel is active sets firstChannelId and
                    // topAlert, and that channel later decides which notification plays sound. A
                    // new alert on an inactive channel is removed from the list, although it stays
                    // in uniqueAlerts and the count, and firstChannelId stays null so the next new
                    // alert is tried.
                    if (firstChannelId == null) {
                        String channelId = NotificationChannelUtil.getChannelId(context, baseAlert);
                        if (!NotificationChannelUtil.isChannelActive(context, channelId, baseAlert)) {
                            iterator.remove();
                        } else {
                            firstChannelId = channelId;
                            topAlert = baseAlert;
                        }
                    }
                    state = 1;
                    // Only event alerts live in the calendar provider, so only they get
                    // RECEIVED_TIME and STATE values. Task and birthday alerts keep their state
                    // just in the object.
                    if (!isTaskAlert && !isBirthdayAlert) {
                        cv.put(CalendarAlerts.RECEIVED_TIME, System.currentTimeMillis());
                    }
                } else {
                    // A pending alert that was already fired earlier is moved to state 1 without
                    // becoming a new alert, so it gets no sound or popup.
                    if (baseAlert.getAlertState() == 0
                            && isAlreadyFiredByUs) {
                        state = 1;
                        if (!isTaskAlert && !isBirthdayAlert) {
                            cv.put(CalendarAlerts.RECEIVED_TIME, System.currentTimeMillis());
                        }
                    }
                }
            }

            // A state of -1 means none of the branches above changed the alert, so its stored
            // state is left untouched.
            if (state != -1) {
                if (!isTaskAlert && !isBirthdayAlert) {
                    cv.put(CalendarAlerts.STATE, state);
                }
                baseAlert.setAlertState(state);
            }

            if (cv.size() > 0 || state != -1) {
                // NOTIFY_TIME is stamped whenever a fired event alert is written back.
                if (!isTaskAlert && !isBirthdayAlert && baseAlert.getAlertState() == 1) {
                    cv.put(CalendarAlerts.NOTIFY_TIME, System.currentTimeMillis());
                }
                updateAlert(context, baseAlert, cv);
            }

            // remove all alerts except those with state 1 or 0
            if (baseAlert.getAlertState() == 1
                    || baseAlert.getAlertState() == 0) {
                // Priority is 2 for non-events and accepted events, 1 for tentative events and 0
                // for every other attendee status, the same mapping as getAttendeePriority.
                int priority = 2;
                if (baseAlert.getAlertItem() instanceof Event) {
                    int attendeeStatus = ((Event) baseAlert.getAlertItem()).getSelfAttendeeStatus();
                    if (attendeeStatus == Attendees.ATTENDEE_STATUS_TENTATIVE) {
                        priority = 1;
                    } else if (attendeeStatus != Attendees.ATTENDEE_STATUS_ACCEPTED) {
                        priority = 0;
                    }
                }
                // Because && binds tighter than ||, topAlert is replaced when it is null, or when
                // it begins no later than this alert and has lower priority. Example: a tentative
                // event at 10:00 (priority 1) is replaced by an accepted one at 10:30 (priority
                // 2).
                if (topAlert == null
                        || topAlert.getBegin() <= baseAlert.getBegin() && getAttendeePriority(topAlert) < priority) {
                    topAlert = baseAlert;
                }
            } else {
                // Alerts in any state other than 0 or 1, such as 2, are removed, so the popup,
                // notifications and watch only receive due alerts.
                iterator.remove();
            }
        }

        /*
         * Update the popup with the current alerts
         */
        updatePopup(alerts, context);

        /*
         * Bring up the notifications
         */
        boolean lastChannelActive = firstChannelId != null;
        // A non-null firstChannelId means at least one alert was newly fired on an active channel
        // in this pass. The hash of uniqueAlerts is compared with the value stored after the last
        // post, and it is saved before posting.
        int partialHashCode = AlertUtils.getPartialHashCodeForAlerts(uniqueAlerts);
        // Only update the notifications if a new alert fired or the alerts changed
        if (lastChannelActive || partialHashCode != SettingsHelper.Reminder.getLastAlertsHashCode(context)) {
            SettingsHelper.Reminder.setLastAlertsHashCode(partialHashCode, context);

            // post the notifications
            postNotifications(topAlert, alertCounter, uniqueAlerts, context, firstChannelId);


            // Alarm items go to the watch only when a watch install time has been recorded,
            // meaning that value is non-zero.
            if (SettingsHelper.Watch.getWatchAppInstalledTime(context) != 0) {
                DataLayerListenerService.sendAlarmItemsToWatch(alerts, context);
            }
        }


        // Cancel the summary notification if at most one other notification is left
        List<Integer> activeNotifications = AlertUtils.getActiveNotificationIds(context);
        // Ids 0 and -1 are not counted, but the summary id 1 is. Example: active ids {1, 0} give a
        // count of 1, and the summary is cancelled; active ids {1, 57} give 2, and it stays.
        int notificationCount = activeNotifications.size();
        if (activeNotifications.contains(0)) {
            notificationCount--;
        }
        if (activeNotifications.contains(-1)) {
            notificationCount--;
        }
        if (activeNotifications.contains(1) && notificationCount <= 1) {
            AlertUtils.cancelNotification(context, false, 1);
        }
    }

    /**
     * Posts the write to the main looper and returns at once. The database update runs later on
     * the main thread, so a read made straight after this call may not see it yet.
     */
    static void updateAlert(Context context, BaseAlert baseAlert, ContentValues cv) {
        new Handler(Looper.getMainLooper()).post(() -> baseAlert.update(cv, context));
    }

    /**
     * Returns 2 for non-event alerts and accepted events, 1 for tentative events and 0 for any
     * other attendee status. It ranks the current topAlert against a candidate.
     */
    private static int getAttendeePriority(BaseAlert alert) {
        if (alert.getAlertItem() instanceof Event) {
            int attendeeStatus = ((Event) alert.getAlertItem()).getSelfAttendeeStatus();
            if (attendeeStatus == Attendees.ATTENDEE_STATUS_TENTATIVE) {
                return 1;
            } else if (attendeeStatus != Attendees.ATTENDEE_STATUS_ACCEPTED) {
                return 0;
            }
        }
        return 2;
    }

    /**
     * Marks the task from the extras as done, dismisses the alert passed with it, and cancels that
     * alert's notification. Nothing happens when the "task" extra is missing.
     */
    private static void checkTask(Context context, Intent intent) {

        Task task = intent.getParcelableExtra("task");
        BaseAlert alert = intent.getParcelableExtra("notification");
        if (task != null) {
            Task.saveStatus(context, task.getItemId(), task.getParentTaskId(), true);
            BaseAlert[] alerts = {alert};
            AlertUtils.doDismiss(alerts, false, false, null, false, true, context);
            AlertUtils.cancelNotification(context, alerts);
        }
    }

    /**
     * Flips the task's stored status and then rebuilds the ongoing notification, so that
     * notification shows the new state.
     */
    private static void checkTaskOngoing(Context context, Intent intent) {
        Task task = intent.getParcelableExtra("task");
        if (task != null) {
            Task.saveStatus(context, task.getItemId(), task.getParentTaskId(), !task.isStatus());
            OngoingNotificationService.updateOngoingNotification(context, new Intent());
        }
    }

    /**
     * Builds and posts summary notification and single notifications if wanted
     *
     * @param alertCount the count of alerts for which a notification will be posted via this method
     * @param items      a list of the alerts for which a notification will be posted
     * @param context    Context
     * @param channelId  the optional custom channel id
     */
    private static void postNotifications(BaseAlert summaryNotificationItem, int alertCount, ArrayList<BaseAlert> items, Context context, String channelId) {
        // Notification mode 2, or a count of zero, cancels notifications through
        // cancelNotification(context, true, 0) and posts nothing. A null channelId means no new
        // alert fired in this pass.
        int notificationMode = Settings.ReminderGeneral.getNotificationMode(context);
        boolean noChannelFound = channelId == null;

        if (notificationMode == 2 || alertCount == 0) {
            AlertUtils.cancelNotification(context, true, 0);
        } else {
            Map<String, Boolean> channelActiveMap = new HashMap<>();
            List<Integer> activeNotificationIds = AlertUtils.getActiveNotificationIds(context);

            List<Integer> currentNotificationIds = new ArrayList<>();
            for (BaseAlert alert : items) {
                currentNotificationIds.add(AlertUtils.getNotificationId(alert));
            }

            // Single notifications whose alerts are no longer in items are cancelled. Ids 0, -1
            // and 1 are spared because they belong to other notifications, such as the summary
            // that is cancelled by id 1 above.
            for (int id : activeNotificationIds) {
                if (id != 0
                        && id != -1
                        && id != 1
                        && !currentNotificationIds.contains(id)) {
                    AlertUtils.cancelNotification(context, false, id);
                }
            }

            // When nothing new fired, nothing is showing and a dismissal happened less than 1000
            // ms ago, the method returns before reposting anything.
            if (noChannelFound && activeNotificationIds.size() == 0 && System.currentTimeMillis() - AlertUtils.getLastDismissTime(context) < 1000) {
                return;
            }

            // With exactly one alert and no summary showing, fragmentsOnly is set for the single
            // notification. An already visible summary keeps being updated even for a single
            // alert.
            boolean hasActiveSummary = alertCount == 1 && activeNotificationIds.contains(1);
            boolean isFirstSingleNotification = false;
            for (BaseAlert alert : items) {
                String alertChannelId = NotificationChannelUtil.getChannelId(context, alert);
                int notificationId = AlertUtils.getNotificationId(alert);
                boolean fragmentsOnly = alertCount == 1 && !hasActiveSummary;

                // channelActiveMap caches each channel's check, so alerts sharing a channel query
                // it once. Alerts on inactive channels are skipped.
                if (!channelActiveMap.containsKey(alertChannelId)) {
                    channelActiveMap.put(alertChannelId,
                            NotificationChannelUtil.isChannelActive(context, alertChannelId, alert));
                }
                Boolean channelActive = channelActiveMap.get(alertChannelId);

                if (channelActive != null && !channelActive) {
                    continue;
                }

                // Only the first alert whose channel equals the new alert's channel is posted with
                // sound. Every other single notification is silent, so one refresh makes at most
                // one audible notification.
                boolean silent = true;
                if (!isFirstSingleNotification && channelId != null && channelId.equals(alertChannelId)) {
                    isFirstSingleNotification = true;
                    silent = false;
                }

                Notification notification = AlertUtils.processNotification(false, silent, alertCount, alert, items, context, alertChannelId, fragmentsOnly);
                // The LED blinks 600 ms on and 1400 ms off in the brand color when the LED setting
                // is enabled.
                if (Settings.ReminderGeneral.getUseLed(context)) {
                    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                    notification.ledOnMS = 600;
                    notification.ledOffMS = 1400;
                    notification.ledARGB = ContextCompat.getColor(context, R.color.color_brand);
                }

                if (!silent) {
                    boolean overwriteDnD = NotificationChannelUtil.canOverwriteDoNotDisturb(context, alertChannelId);
                    setSoundAndVibration(context, notification, alert, overwriteDnD);
                }

                // If posting throws SecurityException, the notification is rebuilt on the
                // "channel_misc" channel with the same LED and sound handling and posted once
                // more. A second failure is only logged.
                try {
                    AlertUtils.notify(context, notificationId, notification);
                } catch (SecurityException e) {
                    LogUtil.logException(e);
                    notification = AlertUtils.processNotification(false, silent, alertCount, alert, items, context, "channel_misc", fragmentsOnly);
                    if (Settings.ReminderGeneral.getUseLed(context)) {
                        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                        notification.ledOnMS = 600;
                        notification.ledOffMS = 1400;
                        notification.ledARGB = ContextCompat.getColor(context, R.color.color_brand);
                    }

                    if (!silent) {
                        boolean overwriteDnD = NotificationChannelUtil.canOverwriteDoNotDisturb(context, alertChannelId);
                        setSoundAndVibration(context, notification, alert, overwriteDnD);
                    }

                    try {
                        AlertUtils.notify(context, notificationId, notification);
                    } catch (SecurityException e1) {
                        LogUtil.logException(e1);
                    }
                }
            }

            // check if there should be a summary notification shown:
            // for multiple alerts or if a summary notification is already active
            if (alertCount > 1 || hasActiveSummary) {
                boolean silent = noChannelFound;
                channelId = channelId != null ? channelId : NotificationChannelUtil.getReminderChannelId(context);
                Notification notification = AlertUtils.processNotification(true, silent, alertCount, summaryNotificationItem, items, context, channelId, false);
                int notificationId = AlertUtils.getNotificationId(null);

                try {
                    AlertUtils.notify(context, notificationId, notification);
                } catch (SecurityException e) {
                    notification = AlertUtils.processNotification(true, silent, alertCount, summaryNotificationItem, items, context, "channel_misc", false);
                    try {
                        AlertUtils.notify(context, notificationId, notification);
                    } catch (SecurityException e1) {
                        LogUtil.logException(e1);
                    }
                }
            }

            // The popup opens only when a new alert fired in this pass and notification mode is 0.
            if (!noChannelFound && notificationMode == 0) {
                openPopup(items, context);
            }
        }
    }

    /**
     * Sets the ticker to the title, followed by " - location" when a location is present. The
     * device vibrates when the vibration setting is 0 or when audio is silent. vibrationLength
     * stays 0 otherwise and is passed on to the repeat receiver as is.
     */
    private static void setSoundAndVibration(Context context, Notification notification, BaseAlert alert, boolean overwriteDnD) {
        notification.tickerText = alert.getTitle();
        if (alert.getLocation() != null && alert.getLocation().length() > 0) {
            notification.tickerText = alert.getTitle() + " - " + alert.getLocation();
        }

        // vibration
        int vibration = Settings.ReminderGeneral.getVibration(context);
        boolean isEffectiveVibration = AlertUtils.vibrateBecauseAudioIsSilent(context)
                || vibration == 0;
        int vibrationLength = 0;

        if (isEffectiveVibration) {
            vibrationLength = Settings.ReminderGeneral.getVibrationLength(context);
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        // repeat sound and vibration
        int repeatSound = Settings.ReminderGeneral.getRepeatSound(context);
        // repeatSound is a delay in seconds, and 0 turns repeating off. Example: 30 gives a
        // trigger 30,000 ms from now set through setAlarmClock, while 900 or more (15 minutes)
        // uses setExactAndAllowWhileIdle instead.
        if (repeatSound != 0) {
            String soundUri = NotificationChannelUtil.getReminderRingtone(context, alert);

            int repeatSoundMax = Settings.ReminderGeneral.getRepeatSoundMax(context);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                boolean isTaskAlert = alert instanceof TaskAlert;
                int snoozedTasksMinutes = isTaskAlert ? ((TaskAlert) alert).getSnoozedMinutes() : 0;
                boolean isBirthdayAlert = alert instanceof BirthdayAlert;
                int snoozedBirthdaysMinutes = isBirthdayAlert ? ((BirthdayAlert) alert).getSnoozedMinutes() : 0;
                // FLAG_CANCEL_CURRENT cancels any matching existing PendingIntent before creating
                // this one. FLAG_IMMUTABLE keeps the receiver from changing its extras.
                PendingIntent repeatSoundPendingIntent = PendingIntent.getBroadcast(context, 0,
                        RepeatSoundReceiver.getRepeatSoundReceiverIntent(1, repeatSound, repeatSoundMax, soundUri, vibration, vibrationLength, alert.getAlertId(), isTaskAlert, snoozedTasksMinutes, isBirthdayAlert, snoozedBirthdaysMinutes, alert.getAlarmTime(), overwriteDnD, context),
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                long triggerTime = System.currentTimeMillis() + repeatSound * 1000L;

                if (AlertUtils.canScheduleExactAlarms(alarmManager)) {
                    try {
                        if (repeatSound >= 60 * 15) {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, repeatSoundPendingIntent);
                        } else {
                            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerTime, null), repeatSoundPendingIntent);
                        }
                    } // We are sure that we have the permission, but just to be sure
                    catch (SecurityException e) {
                        LogUtil.logException(e);
                    }
                } else {
                    try {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, repeatSoundPendingIntent);
                    } catch (SecurityException e) {
                        LogUtil.logException(e);
                    }
                }
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the context here is the application context, not
     * an Activity.
     */
    private static void openPopup(ArrayList<BaseAlert> alerts, Context context) {
        Intent intent = DialogActivity.getIntent(
                context,
                NotificationPopupDialogFragment.class,
                NotificationPopupDialogFragment.createBundle(alerts, context));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A null or empty list sends the broadcast with no extras. Up to 100 alerts travel as
     * parcelable extras. Beyond that they are stored as JSON, and commit() writes them
     * synchronously, so the receiver can read them once the broadcast arrives.
     */
    private static void updatePopup(ArrayList<BaseAlert> alerts, Context context) {
        // Broadcast the current alerts to the notification popup; large lists go through the preferences
        Intent i = new Intent("update_popup");
        if (alerts != null && alerts.size() > 0) {
            if (alerts.size() <= 100) {
                i.putParcelableArrayListExtra("items", alerts);
            } else {
                String jsonAlerts = Util.getGson().toJson(alerts);
                SharedPreferences preferences = context.getSharedPreferences("alerts", Context.MODE_PRIVATE);
                preferences.edit().putString("alerts", jsonAlerts).commit();
                i.putExtra("read_prefs", true);
            }
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * Events come first, then tasks, then birthdays, and a null list from any source is skipped.
     * This order decides which new alert is considered first for firstChannelId in
     * updateNotifications.
     */
    public static ArrayList<BaseAlert> getAllAlarmItems(Context context) {
        ArrayList<BaseAlert> eventAlarmItems = getAllEventAlarmItems(context);
        ArrayList<BaseAlert> taskAlarmItems = getAllTaskAlarmItems(context);
        ArrayList<BaseAlert> birthdayAlarmItems = getAllBirthdayAlarmItems(context);

        ArrayList<BaseAlert> items = new ArrayList<>();

        if (eventAlarmItems != null) {
            items.addAll(eventAlarmItems);
        }
        if (taskAlarmItems != null) {
            items.addAll(taskAlarmItems);
        }
        if (birthdayAlarmItems != null) {
            items.addAll(birthdayAlarmItems);
        }

        return items;
    }

    private static ArrayList<BaseAlert> getAllEventAlarmItems(Context context) {
        return EventAlert.getActiveEventAlerts(context);
    }

    public static ArrayList<BaseAlert> getAllTaskAlarmItems(Context context) {
        return TaskAlert.getActiveTaskAlerts(context);
    }

    public static ArrayList<BaseAlert> getAllBirthdayAlarmItems(Context context) {
        return BirthdayAlert.getActiveBirthdayAlerts(context);
    }
}
