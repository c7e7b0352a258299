/*
 * Turns speech-recognition results into a prefilled new event or task and opens the detail screen
 * to confirm it, and starts the recognizer itself. startVoiceInput sends the recognizer's result
 * back to the calling activity. extractEventDataFromMatches then takes the recognized strings and
 * runs them through a parser chosen by device language. It reads begin, end, title, location,
 * description, recurrence and reminder from the Intent that parser returns, and normalizes the
 * times. It picks a target collection from saved defaults and passes everything to
 * WatchDetailActivity as JSON extras. Both methods are static and keep no state between calls.
 */
package com.welmerel.bizcal.watch.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.speech.RecognizerIntent;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.watch.data.settings.WatchSettingsHelper;
import com.welmerel.bizcal.watch.model.WatchBaseCollection;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchCalendarModel;
import com.welmerel.bizcal.watch.model.WatchEvent;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.welmerel.bizcal.watch.model.util.WatchReminder;
import com.welmerel.bizcal.watch.ui.WatchDetailActivity;
import com.welmerel.bizcal.watch.ui.WatchMainActivity;
import com.welmerel.bizcal.watch.ui.WatchVoiceInputHelpActivity;
import com.welmerel.languageparsing.DELanguageParser;
import com.welmerel.languageparsing.ENLanguageParser;
import com.welmerel.languageparsing.FRLanguageParser;
import com.welmerel.languageparsing.JALanguageParser;
import com.welmerel.languageparsing.LanguageParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public abstract class WatchVoiceInputUtil {

    /**
     * A dateInMillis of -1 means no day was selected; otherwise it is the selected day and is used
     * as the fallback begin time.
     */
    public static void extractEventDataFromMatches(ArrayList<String> matches, ArrayList<WatchBaseCollection> collections, long dateInMillis, boolean isTask, Activity activity) {
        String language = Locale.getDefault().getLanguage();
        LanguageParser languageParser;
        Calendar cal = Calendar.getInstance();
        boolean shouldSetDate = true;
        // shouldSetDate stays true only when no day was given or the selected day is today. The
        // first getJulianDay call reads the current day before cal is moved to the selected day,
        // so later day and weekday arguments refer to the selected day.
        if (dateInMillis != -1) {
            int today = SharedDateTimeUtil.getJulianDay(cal);
            cal.setTimeInMillis(dateInMillis);
            int selected = SharedDateTimeUtil.getJulianDay(cal);
            shouldSetDate = today == selected;
        }

        boolean ampm = false;
        // Any language code other than de, fr or ja falls back to the English parser; all four
        // receive identical arguments.
        switch (language) {
            case "de":
                languageParser = new DELanguageParser(matches, ampm, shouldSetDate, false, 2, cal.get(Calendar.DATE), cal.get(Calendar.DAY_OF_WEEK), cal.getTimeInMillis(), false);
                break;
            case "fr":
                languageParser = new FRLanguageParser(matches, ampm, shouldSetDate, false, 2, cal.get(Calendar.DATE), cal.get(Calendar.DAY_OF_WEEK), cal.getTimeInMillis(), false);
                break;
            case "ja":
                languageParser = new JALanguageParser(matches, ampm, shouldSetDate, false, 2, cal.get(Calendar.DATE), cal.get(Calendar.DAY_OF_WEEK), cal.getTimeInMillis(), false);
                break;
            default:
                languageParser = new ENLanguageParser(matches, ampm, shouldSetDate, false, 2, cal.get(Calendar.DATE), cal.get(Calendar.DAY_OF_WEEK), cal.getTimeInMillis(), false);
        }

        // The result may be null, in which case an event is created below and no collection extras
        // are sent.
        WatchBaseCollection collection = WatchModelUtil.findSuitableCollection(
                                    collections,
                                    WatchSettingsHelper.EventDefaults.getStandardCalendar(activity),
                                    WatchSettingsHelper.EventDefaults.getLastUsedCalendarId(activity),
                                    WatchSettingsHelper.EventDefaults.getStandardTaskList(activity),
                                    WatchSettingsHelper.EventDefaults.getLastUsedTaskListId(activity), isTask);
        Intent intent = languageParser.getIntentFromInput();

        WatchBaseItem item;

        if (collection == null || collection instanceof WatchCalendarModel) {
            item = new WatchEvent();
        } else {
            item = new WatchTask();
        }

        // check if all day
        boolean isAllDay = intent.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, !intent.hasExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME));
        // The item defaults to all-day when the parser supplied no begin time, unless it set the
        // all-day extra explicitly. Without that extra, a standard event time of -1 forces all-day
        // even when a begin time was parsed.
        if (!intent.hasExtra(CalendarContract.EXTRA_EVENT_ALL_DAY) && WatchSettingsHelper.EventDefaults.getStandardEventTime(activity) == -1) {
            isAllDay = true;
        }
        item.setIsAllDay(isAllDay);

        if (item.isAllDay()) {
            // All-day items are stored in UTC so their date does not shift with the device zone.
            item.setTimezone("UTC");
        } else {
            item.setTimezone(TimeZone.getDefault().getID());
        }

        // With no selected day, begin falls back to the next full hour, e.g. 14:37 becomes 15:00.
        // At 23:xx, setting HOUR_OF_DAY to 24 rolls over to the next day.
        if (dateInMillis == -1) {
            cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + 1);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            dateInMillis = cal.getTimeInMillis();
        }

        long begin;
        Calendar beginCal = Calendar.getInstance();
        beginCal.setTimeInMillis(
                intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, dateInMillis));
        // Adding the zone offset moves the midnight value by that offset, so with +2h, 22:00 UTC
        // becomes 00:00 UTC of the same calendar date.
        if (item.isAllDay()) {
            SharedDateTimeUtil.setToMidnight(beginCal);
            beginCal.setTimeInMillis(beginCal.getTimeInMillis()
                    + TimeZone.getDefault().getOffset(beginCal.getTimeInMillis()));
        } else {
            beginCal.set(Calendar.SECOND, 0);
            beginCal.set(Calendar.MILLISECOND, 0);
        }
        begin = beginCal.getTimeInMillis();
        item.setBegin(begin);

        // set end date
        if (item instanceof WatchEvent) {

            if (!item.isAllDay()) {
                // The standard event time is in minutes; a negative value means a one-hour
                // default. For example, 30 gives 1,800,000 ms, used only when the parser gave no
                // end time.
                long defaultEventTime = (WatchSettingsHelper.EventDefaults.getStandardEventTime(activity) >= 0 ? (WatchSettingsHelper.EventDefaults.getStandardEventTime(activity) * 60 * 1000L) : (60 * 60 * 1000L));

                beginCal.setTimeInMillis(intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, item.getBegin() + defaultEventTime));
                beginCal.set(Calendar.SECOND, 0);
                beginCal.set(Calendar.MILLISECOND, 0);
            } else {
                // An all-day end is exclusive: a parsed end date gets one day added. Otherwise the
                // standard time is used as whole days when it is a multiple of 1440, e.g. 2880
                // gives 48 hours. Any other value, including -1, gives one day, while 0 gives an
                // end equal to begin.
                int allDayDuration = WatchSettingsHelper.EventDefaults.getStandardEventTime(activity);
                boolean hasEndDate = intent.hasExtra(CalendarContract.EXTRA_EVENT_END_TIME);
                if (hasEndDate) {
                    beginCal.setTimeInMillis(
                            intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, item.getBegin()));
                }
                // 1440 minutes per day, 24 hours per day
                beginCal.add(Calendar.HOUR, (hasEndDate ? 1 : ((allDayDuration) % 1440 == 0 ? allDayDuration / 1440 : 1)) * 24);
            }
            item.setEnd(beginCal.getTimeInMillis());
        } else {
            // Tasks have no duration, so end equals begin.
            item.setEnd(item.getBegin());
        }

        // title
        item.setTitle(intent.getStringExtra(CalendarContract.Events.TITLE));

        // location
        item.setLocation(intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));

        // description
        item.setDescription(intent.getStringExtra(CalendarContract.Events.DESCRIPTION));

        // recurrence
        item.setRrule(intent.getStringExtra(CalendarContract.Events.RRULE));

        // When the parser recognized only a time, begin is moved onto cal's date. That date is the
        // selected day, or the next-hour fallback day. Duration is kept in whole minutes, e.g.
        // 9:00 to 10:30 keeps 90 minutes on the new date.
        if (intent.getBooleanExtra("time_only", false)) {
            int today = cal.get(Calendar.DATE);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            beginCal.setTimeInMillis(item.getBegin());
            beginCal.set(year, month, today);
            int duration = Math.round((item.getEnd() - item.getBegin())/ (1f * 60000));
            item.setBegin(beginCal.getTimeInMillis());
            beginCal.add(Calendar.MINUTE, duration);
            item.setEnd(beginCal.getTimeInMillis());
        }

        Calendar today = Calendar.getInstance();
        // This runs after every change to begin and end, so it sees the final times.
        item.computeStartAndEndDay(today);

        Intent detailIntent = new Intent(activity, WatchDetailActivity.class);
        // The item takes the chosen collection's id and color. Only collections with an access
        // level of at least 700 are passed on as alternatives.
        if (collection != null) {
            item.setCollectionId(collection.getId());
            item.setColor(collection.getCollectionColor());
            detailIntent.putExtra("extra_collection", WatchModelUtil.getGson().toJson(collection));
            ArrayList<WatchBaseCollection> filteredCollections = new ArrayList<>();
            for (WatchBaseCollection collectionModel : collections) {
                if (collectionModel.getAccessLevel() >= 700) {
                    filteredCollections.add(collectionModel);
                }
            }
            detailIntent.putExtra("extra_collections", WatchModelUtil.getGson().toJson(filteredCollections));
        }

        // The item uses getGson while the reminder below uses getSimpleGson; the receiving
        // activity must parse each extra with the matching instance.
        detailIntent.putExtra("extra_item", WatchModelUtil.getGson().toJson(item));
        detailIntent.putExtra("extra_is_new_item", true);
        // A reminder is added only when the parser supplied minutes, and always as an alert.
        if (intent.hasExtra(CalendarContract.Reminders.MINUTES)) {
            WatchReminder reminder = new WatchReminder(intent.getIntExtra(CalendarContract.Reminders.MINUTES, 0), CalendarContract.Reminders.METHOD_ALERT);
            detailIntent.putExtra("extra_reminder", WatchModelUtil.getSimpleGson().toJson(reminder));
        }
        // The detail screen's result returns to the calling activity under this request code.
        activity.startActivityForResult(detailIntent, WatchMainActivity.REQUEST_CODE_CREATE_EVENT_CONFIRMATION);
    }

    public static void startVoiceInput(Activity activity) {
        // Until the hint has been shown, the help screen opens instead of the recognizer and
        // returns under its own request code.
        if (WatchSettingsHelper.Setup.getVoiceInputHintShown(activity)) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Free-form recognition is requested because the input is arbitrary sentences rather
            // than fixed commands.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getString(R.string.voice_input));
            activity.startActivityForResult(intent, WatchMainActivity.REQUEST_CODE_VOICE_INPUT);
        } else {
            activity.startActivityForResult(new Intent(activity, WatchVoiceInputHelpActivity.class), WatchMainActivity.REQUEST_CODE_VOICE_INPUT_HELP);
        }
    }
}
