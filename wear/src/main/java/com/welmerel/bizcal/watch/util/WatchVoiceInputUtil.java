/*
 * Turns speech-recognition matches into a prefilled new calendar item and opens the watch detail
 * screen for it, or starts speech input itself. The device language picks a German, French,
 * Japanese or English parser, which yields an Intent whose extras (beginTime, endTime, allDay,
 * title, rrule, minutes and others) are read back here. A calendar collection yields a WatchEvent,
 * and a null one does too; any other collection yields a WatchTask. Times are normalised, with
 * all-day items kept at UTC midnight. The item, the chosen collection, the writable collections
 * and an optional reminder travel to WatchDetailActivity as Gson JSON extras.
 */
package com.welmerel.bizcal.watch.util;

import android.app.Activity;
import android.content.Intent;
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
     * Passed as the reminder type when the parser reports a reminder offset.
     */
    private static final int TYPE_EVENT = 1;

    public static void extractEventDataFromMatches(ArrayList<String> matches, ArrayList<WatchBaseCollection> baseModels,
                                                   long day, Activity activity) {

        String lang = Locale.getDefault().getLanguage();

        Calendar toDate = Calendar.getInstance();
        boolean onlyTime = true;

        // A day of -1 means no day was chosen. Otherwise onlyTime is true only when the chosen day
        // falls on today's Julian day, since julianDay is read before toDate is moved to the
        // chosen day.
        if (day != -1) {
            int julianDay = SharedDateTimeUtil.getJulianDay(toDate);
            toDate.setTimeInMillis(day);
            int julianNextDay = SharedDateTimeUtil.getJulianDay(toDate);
            onlyTime = (julianDay == julianNextDay);
        }

        LanguageParser parser;
        switch (lang) {
            case "de":
                parser = new DELanguageParser(matches, false, onlyTime, false, Calendar.MONDAY, toDate.get(Calendar.DAY_OF_MONTH), toDate.get(Calendar.DAY_OF_WEEK), toDate.getTimeInMillis(), false);
                break;
            case "fr":
                parser = new FRLanguageParser(matches, false, onlyTime, false, Calendar.MONDAY, toDate.get(Calendar.DAY_OF_MONTH), toDate.get(Calendar.DAY_OF_WEEK), toDate.getTimeInMillis(), false);
                break;
            case "ja":
                parser = new JALanguageParser(matches, false, onlyTime, false, Calendar.MONDAY, toDate.get(Calendar.DAY_OF_MONTH), toDate.get(Calendar.DAY_OF_WEEK), toDate.getTimeInMillis(), false);
                break;
            default:
                parser = new ENLanguageParser(matches, false, onlyTime, false, Calendar.MONDAY, toDate.get(Calendar.DAY_OF_MONTH), toDate.get(Calendar.DAY_OF_WEEK), toDate.getTimeInMillis(), false);
                break;
        }

        WatchBaseCollection baseModel = WatchModelUtil.findSuitableCalendar(baseModels,
                WatchSettingsHelper.EventDefaults.getStandardCalendar(activity),
                WatchSettingsHelper.EventDefaults.getLastUsedCalendarId(activity));
        Intent intent = parser.getIntentFromInput();
        WatchBaseItem item;
        if (baseModel == null || baseModel instanceof WatchCalendarModel) {
            item = new WatchEvent();
        } else {
            item = new WatchTask();
        }
        // With no explicit allDay extra, the item is all-day exactly when the parser produced no
        // beginTime.
        item.setIsAllDay(intent.getBooleanExtra("allDay", !intent.hasExtra("beginTime")));
        if (item.isAllDay()) {
            item.setTimezone("UTC");
        } else {
            item.setTimezone(TimeZone.getDefault().getID());
        }

        // With no chosen day, the default start is the next full hour, for example 14:37 becomes
        // 15:00. At 23:xx the lenient Calendar rolls hour 24 over to 00:00 of the next day.
        if (day == -1) {
            toDate.set(Calendar.HOUR_OF_DAY, toDate.get(Calendar.HOUR_OF_DAY) + 1);
            toDate.set(Calendar.MINUTE, 0);
            toDate.set(Calendar.SECOND, 0);
            toDate.set(Calendar.MILLISECOND, 0);
            day = toDate.getTimeInMillis();
        }
        Calendar temp = Calendar.getInstance();
        temp.setTimeInMillis(intent.getLongExtra("beginTime", day));

        if (item.isAllDay()) {
            SharedDateTimeUtil.setToMidnight(temp);
            // Shifts local midnight onto UTC midnight of the same date to match the UTC timezone
            // set above. At UTC+2, local midnight is 22:00 UTC of the previous day, and adding 2h
            // gives 00:00 UTC.
            temp.setTimeInMillis(temp.getTimeInMillis() + TimeZone.getDefault().getOffset(temp.getTimeInMillis()));
        } else {
            temp.set(Calendar.SECOND, 0);
            temp.set(Calendar.MILLISECOND, 0);
        }
        item.setBegin(temp.getTimeInMillis());
        if (item instanceof WatchEvent) {
            // With no endTime extra, the default end is begin plus one hour. For all-day items the
            // offset is first taken off again, so the hour is added to the local time.
            temp.setTimeInMillis(intent.getLongExtra("endTime", (item.isAllDay()
                    ? item.getBegin() - TimeZone.getDefault().getOffset(item.getBegin())
                    : item.getBegin()) + 1000L * 60L * 60L));
            // The all-day end is the UTC midnight after the start date, so a one-day item spans
            // exactly 24h.
            if (item.isAllDay()) {
                SharedDateTimeUtil.setToMidnight(temp);
                temp.setTimeInMillis(temp.getTimeInMillis() + TimeZone.getDefault().getOffset(temp.getTimeInMillis()));
                temp.add(Calendar.DAY_OF_MONTH, 1);
            } else {
                temp.set(Calendar.SECOND, 0);
                temp.set(Calendar.MILLISECOND, 0);
            }
            item.setEnd(temp.getTimeInMillis());
        } else {
            // Tasks carry a single point in time, so end equals begin.
            item.setEnd(item.getBegin());
        }

        item.setTitle(intent.getStringExtra("title"));
        item.setLocation(intent.getStringExtra("eventLocation"));
        item.setDescription(intent.getStringExtra("description"));
        item.setRrule(intent.getStringExtra("rrule"));
        // When the parser reports only a time, that time is moved onto toDate's date (the chosen
        // day or the next-hour default) and the length is kept in whole minutes. For example,
        // 09:00–10:30 gives 90 minutes and becomes 09:00–10:30 on that date.
        if (intent.getBooleanExtra("time_only", false)) {
            int dayOfMonth = toDate.get(Calendar.DAY_OF_MONTH);
            int month = toDate.get(Calendar.MONTH);
            int year = toDate.get(Calendar.YEAR);
            temp.setTimeInMillis(item.getBegin());
            temp.set(year, month, dayOfMonth);
            int minutes = Math.round((float) (item.getEnd() - item.getBegin()) / 60000);
            item.setBegin(temp.getTimeInMillis());
            temp.add(Calendar.MINUTE, minutes);
            item.setEnd(temp.getTimeInMillis());
        }
        // Must run after begin and end are final, so the start and end days match the stored
        // times.
        item.computeStartAndEndDay(Calendar.getInstance());

        Intent newItem = new Intent(activity, WatchDetailActivity.class);
        // Without a collection, the item keeps no collection id or color, and the detail screen
        // gets no collection extras.
        if (baseModel != null) {
            item.setCollectionId(baseModel.getId());
            item.setColor(baseModel.getCollectionColor());
            newItem.putExtra("extra_collection", WatchModelUtil.getGson()
                    .toJson(baseModel));
            ArrayList<WatchBaseCollection> calendarModels = new ArrayList<>();
            for (WatchBaseCollection model : baseModels) {
                // only collections with write access
                if (model.getAccessLevel() >= 700) {
                    calendarModels.add(model);
                }
            }
            newItem.putExtra("extra_collections", WatchModelUtil.getGson()
                    .toJson(calendarModels));
        }
        newItem.putExtra("extra_item", WatchModelUtil.getGson().toJson(item));
        newItem.putExtra("extra_is_new_item", true);

        // A reminder is attached only when the parser set minutes, so the default of 0 is never
        // used.
        if (intent.hasExtra("minutes")) {
            WatchReminder reminder = new WatchReminder(intent.getIntExtra("minutes", 0), TYPE_EVENT);
            newItem.putExtra("extra_reminder", WatchModelUtil.getSimpleGson()
                    .toJson(reminder));
        }
        // Request code 5 identifies the return from the new-item detail screen.
        activity.startActivityForResult(newItem, 5);
    }

    public static void startVoiceInput(Activity activity) {
        // The help screen is shown instead until its hint has been marked as shown. Request code 3
        // marks the speech result and 4 marks the help screen.
        if (WatchSettingsHelper.Setup.getVoiceInputHintShown(activity)) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getString(R.string.voice_input));

            activity.startActivityForResult(intent, 3);
        } else {
            activity.startActivityForResult(new Intent(activity, WatchVoiceInputHelpActivity.class), 4);
        }
    }
}
