/*
 * Runs one of two background jobs picked by the intent action: "timezone" asks the content
 * provider to update its timezone URI, and "analytics" sends the stored settings to an analytics
 * tracker. The two static factories build the only actions that onHandleIntent acts on; any other
 * action does nothing. For analytics, a settings model is serialized to JSON several times, with
 * more fields nulled before each send, and then each non-default preference goes out as its own
 * event. Any exception on the analytics path is logged to Crashlytics and not rethrown.
 */
package com.welmerel.bizcal.data.provider;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.welmerel.bizcal.BizCalApplication;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsModel;
import com.welmerel.bizcal.util.ThemeUtil;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.List;

/**
 * An {@link IntentService} subclass for handling trigger simple tasks 
 * in a service on a separate handler thread.
 * <p/>
 */
public class ProviderUpdateService extends IntentService {

    /**
     * The "timezone" action set here must match the literal tested in onHandleIntent, or the
     * intent is ignored.
     */
    public static Intent getTimezoneIntent(Context context){
        Intent intent = new Intent(context, ProviderUpdateService.class);
        intent.setAction("timezone");
        return intent;
    }

    public static Intent getAnalyticsIntent(Context context){
        Intent intent = new Intent(context, ProviderUpdateService.class);
        intent.setAction("analytics");
        return intent;
    }

    public ProviderUpdateService() {
        super(ProviderUpdateService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if("timezone".equals(intent.getAction())){
            // Passes no values or selection, so all the work rests on how the provider handles
            // this URI.
            getContentResolver().update(TasksContract.CONTENT_URI_TIMEZONE, null, null, null);
        } else if("analytics".equals(intent.getAction())){
            // A failure while loading settings or sending hits is logged, so the worker thread
            // does not end with an uncaught exception.
            try {
                Tracker tracker = BizCalApplication.getTracker(this);

                sendSettingsProfile(tracker, "settings-profile");
                sendSettingsValues(tracker, "settings-nondefaults");
            } catch (Exception e){
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Sends three shrinking JSON snapshots under fixed labels: complete, after cleanModel and
     * after cleanModel2. It then reloads and sends the same three under a "dark" or "light" label,
     * chosen by the current theme. Gson leaves out null fields by default, so each cleaning step
     * removes those keys from the JSON.
     */
    private void sendSettingsProfile(Tracker tracker, String action) {
        Gson gson = new Gson();
        SettingsModel sm = new SettingsModel();

        sm.loadFromPreferences(this);
        sendStatistics(tracker, action, "all-complete", 0, gson.toJson(sm));
        cleanModel(sm);
        sendStatistics(tracker, action, "all-cleaned", 0, gson.toJson(sm));
        cleanModel2(sm);
        sendStatistics(tracker, action, "all-cleaned2", 0, gson.toJson(sm));

        // The reload is needed because the first pass left the model with many fields nulled.
        sm.loadFromPreferences(this);
        if(ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(getApplicationContext()))) {
            sendStatistics(tracker, action, "dark-complete", 0, gson.toJson(sm));
            cleanModel(sm);
            sendStatistics(tracker, action, "dark-cleaned", 0, gson.toJson(sm));
            cleanModel2(sm);
            sendStatistics(tracker, action, "dark-cleaned2", 0, gson.toJson(sm));
        } else {
            sendStatistics(tracker, action, "light-complete", 0, gson.toJson(sm));
            cleanModel(sm);
            sendStatistics(tracker, action, "light-cleaned", 0, gson.toJson(sm));
            cleanModel2(sm);
            sendStatistics(tracker, action, "light-cleaned2", 0, gson.toJson(sm));
        }
    }

    /**
     * Nulls the general preferences (language, week and time settings, reminders, ringtone,
     * calendars and lists, creation options), so the JSON keeps only the remaining fields.
     */
    private void cleanModel(SettingsModel sm) {
        sm.language = null;
        sm.weekStartDay = null;
        sm.startTime = null;
        sm.endTime = null;
        sm.startView = null;
        sm.tasksHideCompleted = null;
        sm.tasksShowOverdueToday = null;
        sm.theme = null;
        sm.notificationMode = null;
        sm.standardReminderTimeBirthdays = null;
        sm.standardReminderTimeEvents = null;
        sm.standardReminderTimeTasks = null;
        sm.ringtone = null;
        sm.ongoingCalendars = null;
        sm.ongoingTasklists = null;
        sm.missedCallTasklist = null;
        sm.standardCalendar = null;
        sm.standardTaskList = null;
        sm.weekIndicateStatus = null;
        sm.createShows = null;
        sm.linkContactFillIn = null;

    }

    /**
     * Calls cleanModel first, so it also works on a freshly loaded model. It then nulls every
     * light and dark day colour and every font field.
     */
    private void cleanModel2(SettingsModel sm){
        cleanModel(sm);
        sm.todayColorLight = null;
        sm.mondayColorLight = null;
        sm.tuesdayColorLight = null;
        sm.wednesdayColorLight = null;
        sm.thursdayColorLight = null;
        sm.fridayColorLight = null;
        sm.saturdayColorLight = null;
        sm.sundayColorLight = null;
        sm.todayColorDark = null;
        sm.mondayColorDark = null;
        sm.tuesdayColorDark = null;
        sm.wednesdayColorDark = null;
        sm.thursdayColorDark = null;
        sm.fridayColorDark = null;
        sm.saturdayColorDark = null;
        sm.sundayColorDark = null;
        sm.fontMonthText = null;
        sm.fontMonthNumbers = null;
        sm.fontMonthWeekNumbers = null;
        sm.fontMonthPopup = null;
        sm.fontWeekTime = null;
        sm.fontWeekTitle = null;
        sm.fontWeekLocation = null;
        sm.fontAgendaTitle = null;
        sm.fontAgendaExtra = null;
        sm.fontEventCalendar = null;
        sm.fontEventTitle = null;
        sm.fontEventDate = null;
        sm.fontEventZoneRepeat = null;
        sm.fontEventDescription = null;
        sm.fontEventLocation = null;
    }

    /**
     * Sends one event per non-default preference, with the preference string as label and value 1.
     */
    private void sendSettingsValues(Tracker tracker, String action){
        List<String> values = (new SettingsModel()).getNonDefaultPreferences(this);
        for(String val : values){
            sendStatistics(tracker, action, val, 1);
        }
    }

    /**
     * Uses the numeric value as the custom dimension text, so a value of 1 sends "1".
     */
    private void sendStatistics(Tracker tracker, String category, String action, int value){
        sendStatistics(tracker, category, action, value, value + "");
    }

    /**
     * The parameters are shifted by one: the fixed category is "statistics5", the "category"
     * argument becomes the event action and the "action" argument becomes the label. jsonData
     * fills custom dimension index 1.
     */
    private void sendStatistics(Tracker tracker, String category, String action, int value, String jsonData){
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory("statistics5")
                .setAction(category)
                .setLabel(action)
                .setValue(value)
                .setCustomDimension(1, jsonData);
        tracker.send(builder.build());
    }

}
