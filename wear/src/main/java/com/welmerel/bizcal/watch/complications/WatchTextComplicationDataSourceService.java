/*
 * Supplies SHORT_TEXT and LONG_TEXT complications that show the next upcoming calendar item, or a
 * no-events message when there is none. Each request reads the loader's cached tile items,
 * converts them, lets setFilteredItems choose mItem, and asks for a reload when the last load is
 * stale. The text is built from the item's date, time and title and is cut short for the short
 * form. The data is limited to the span from now until the item begins. An alarm aimed at
 * WatchComplicationsUpdateReceiver is then set for that begin time.
 */
package com.welmerel.bizcal.watch.complications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.RemoteException;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;
import androidx.wear.watchface.complications.data.ComplicationData;
import androidx.wear.watchface.complications.data.ComplicationType;
import androidx.wear.watchface.complications.data.LongTextComplicationData;
import androidx.wear.watchface.complications.data.MonochromaticImage;
import androidx.wear.watchface.complications.data.PlainComplicationText;
import androidx.wear.watchface.complications.data.ShortTextComplicationData;
import androidx.wear.watchface.complications.data.TimeRange;
import androidx.wear.watchface.complications.datasource.ComplicationDataSourceService;
import androidx.wear.watchface.complications.datasource.ComplicationRequest;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.watch.data.WatchEventLoader;
import com.welmerel.bizcal.watch.data.settings.WatchSettingsHelper;
import com.welmerel.bizcal.watch.model.MinimalBaseItem;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.util.WatchModelDateTimeUtil;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.welmerel.bizcal.watch.util.WatchUtil;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class WatchTextComplicationDataSourceService extends ComplicationDataSourceService {

    /**
     * Short text is cut to this many characters, and the uncut string is kept as the content
     * description.
     */
    private static final int MAX_CHARS_SHORT_TEXT = 9;

    /**
     * Set by setFilteredItems, and cleared when no items are loaded. When it is null, "no events found" is shown.
     */
    @Nullable
    private WatchBaseItem mItem;

    /**
     * The preview uses the fixed upcoming-event string instead of loading items. For a
     * 14-character string the short form keeps the first 9 characters, while the long form shows
     * the whole string.
     */
    @Override
    public ComplicationData getPreviewData(ComplicationType type) {
        if (type == ComplicationType.SHORT_TEXT || type == ComplicationType.LONG_TEXT) {
            boolean isShort = type == ComplicationType.SHORT_TEXT;
            String text = getString(R.string.tile_upcoming_event);
            CharSequence shortText = text;
            if (text.length() > MAX_CHARS_SHORT_TEXT && isShort)  {
                shortText = text.substring(0, MAX_CHARS_SHORT_TEXT);
            }

            MonochromaticImage mainImage = new MonochromaticImage.Builder(Icon.createWithResource(this, R.drawable.ic_notification)).build();
            if (isShort) {
                return new ShortTextComplicationData.Builder(
                        new PlainComplicationText.Builder(shortText).build(),
                        new PlainComplicationText.Builder(text).build()
                ).setMonochromaticImage(mainImage)
                        .build();
            } else {
                return new LongTextComplicationData.Builder(
                        new PlainComplicationText.Builder(shortText).build(),
                        new PlainComplicationText.Builder(text).build()
                ).setMonochromaticImage(mainImage)
                        .build();
            }
        }

        // No other complication type has a preview.
        return null;
    }

    @Override
    public void onComplicationRequest(ComplicationRequest request, ComplicationRequestListener listener) {
        // Loading and reload checks run before the type check, so even an unsupported type can
        // trigger a reload.
        WatchEventLoader loader = WatchEventLoader.getInstance(getApplicationContext());
        ArrayList<MinimalBaseItem> items = loader.getItemsForTile();
        // With an empty list, setFilteredItems is not called, so mItem is cleared here instead.
        if (items == null || items.size() <= 0) {
            mItem = null;
            // no items yet: reload if the last load is older than two minutes
            if (WatchSettingsHelper.EventLoader.getLastTimeEventsLoaded(this) < System.currentTimeMillis() - 2 * DateUtils.MINUTE_IN_MILLIS) {
                // This request still answers with mItem null, which shows the no-events text.
                loader.loadItems(true);
            }
        } else {
            ArrayList<WatchBaseItem> watchItems = loader.getEventsWithMultiDayInstances(items);
            setFilteredItems(watchItems);
            // reload if the last load is older than one day
            if (WatchSettingsHelper.EventLoader.getLastTimeEventsLoaded(this) < System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS) {
                loader.loadItems(true);
            }
        }

        // No other complication type gets a reply from the listener.
        if (request.getComplicationType() == ComplicationType.SHORT_TEXT || request.getComplicationType() == ComplicationType.LONG_TEXT) {
            boolean isShort = request.getComplicationType() == ComplicationType.SHORT_TEXT;
            long now = System.currentTimeMillis();
            StringBuilder listText = new StringBuilder();
            String dateText = null;
            String timeText = null;
            if (mItem != null) {
                Calendar nowCalendar = Calendar.getInstance();
                int julianToday = SharedDateTimeUtil.getJulianDay(nowCalendar);

                Calendar displayDate = Calendar.getInstance();
                // All-day begins are read in UTC and timed ones in the device time zone before the
                // year is taken for formatting.
                displayDate.setTimeZone(mItem.isAllDay() ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
                displayDate.setTimeInMillis(mItem.getMultiDayOriginalBegin());
                int displayYear = displayDate.get(Calendar.YEAR);
                // The date is shown only when the item starts on a day other than today, comparing
                // Julian day numbers.
                if (mItem.getMultiDayOriginalStartDay() != julianToday) {
                    dateText = SharedDateTimeUtil.formatMonthDay(this, false, displayDate, displayYear, false, 0);
                }
                // All-day items get no time text.
                if (!mItem.isAllDay()) {
                    timeText = WatchModelDateTimeUtil.getListItemTimes(this, mItem, false, displayYear, false, false).toString();
                }
            }

            // Only the long form carries the prefix, giving "<date>, <time> <title>", or "<time>
            // <title>" for a timed item today. The short form shows the title alone and puts the
            // date or time in its title field.
            if (!isShort) {
                if (dateText != null) listText.append(dateText);
                if (timeText != null) {
                    if (listText.length() > 0) listText.append(", ");
                    listText.append(timeText);
                }
                if (listText.length() > 0) {
                    listText.append(" ");
                }
            }
            listText.append(mItem != null ? mItem.getTitle() : getString(R.string.no_events_found));
            CharSequence displayText = listText.toString();
            // displayText is taken before truncation, so the short form keeps the full string as
            // its content description; a title "Team meeting" becomes "Team meet".
            if (isShort && listText.length() > MAX_CHARS_SHORT_TEXT)  {
                listText = new StringBuilder(listText.subSequence(0, MAX_CHARS_SHORT_TEXT));
            }

            ComplicationData data;
            MonochromaticImage mainImage = new MonochromaticImage.Builder(Icon.createWithResource(this, R.drawable.ic_notification)).build();
            // With an item, the data is valid only from now until the item begins. Without one it
            // has no time limit.
            TimeRange timeRange = null;
            if (mItem != null) {
                Instant nowInstant = Instant.ofEpochMilli(now);
                Instant nextUpdateInstant = Instant.ofEpochMilli(mItem.getMultiDayOriginalBegin());
                timeRange = new TimeRange(nowInstant, nextUpdateInstant);
            }

            if (isShort) {
                ShortTextComplicationData.Builder shortTextData = new ShortTextComplicationData.Builder(
                        new PlainComplicationText.Builder(listText).build(),
                        new PlainComplicationText.Builder(displayText).build()
                ).setMonochromaticImage(mainImage)
                        .setTapAction(WatchUtil.getAgendaPendingIntent(this, 0));
                if (timeRange != null) {
                    shortTextData.setValidTimeRange(timeRange);
                }
                // The short form's title prefers the date over the time, so an item later today
                // shows only its time.
                if (dateText != null || timeText != null) {
                    shortTextData.setTitle(new PlainComplicationText.Builder(dateText != null ? dateText : timeText).build());
                }
                data = shortTextData.build();
            } else {
                LongTextComplicationData.Builder longTextData = new LongTextComplicationData.Builder(
                        new PlainComplicationText.Builder(listText).build(),
                        new PlainComplicationText.Builder(displayText).build()
                ).setMonochromaticImage(mainImage)
                        .setTapAction(WatchUtil.getAgendaPendingIntent(this, 0));
                if (timeRange != null) {
                    longTextData.setValidTimeRange(timeRange);
                }
                data = longTextData.build();
            }
            try {
                listener.onComplicationData(data);
            } catch (RemoteException ignored) {
            }
            // The alarm fires at the item's begin time, and when there is no item no alarm is set.
            if (mItem != null) {
                scheduleNextUpdate(mItem.getMultiDayOriginalBegin());
            }
        }
    }

    /**
     * Request code 1 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so each
     * new alarm replaces the earlier one instead of adding another.
     */
    private void scheduleNextUpdate(long triggerTime) {
        AlarmManager alarmManager;
        PendingIntent pendingIntent;

        Intent intent = new Intent(this, WatchComplicationsUpdateReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            // Without exact-alarm permission an inexact alarm is set, which the system may deliver
            // late.
            boolean hasPermission = canScheduleExactAlarms(alarmManager);

            // Security and state exceptions from the alarm calls are swallowed, leaving no alarm
            // scheduled.
            try {
                if (hasPermission) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
                }
            } catch (SecurityException | IllegalStateException ignored) {}
        }
    }

    /**
     * Before Android S there is no exact-alarm permission to check, so true is returned.
     */
    public static boolean canScheduleExactAlarms(AlarmManager alarmManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return alarmManager.canScheduleExactAlarms();
        } else {
            return true;
        }
    }

    /**
     * Sorts with ITEM_COMPARATOR and keeps the first item that starts today or later, begins
     * strictly after now, and is not a completed task; mItem stays null when none qualifies. An
     * item that has already begun is skipped even while it is still running.
     */
    private void setFilteredItems(ArrayList<WatchBaseItem> items) {
        int julianToday = SharedDateTimeUtil.getJulianDay(Calendar.getInstance());
        long now = System.currentTimeMillis();

        items.sort(WatchModelUtil.ITEM_COMPARATOR);

        // Reset first so that a choice from an earlier request never survives a list with no
        // match.
        mItem = null;

        for (WatchBaseItem item : items) {
            if (item.getStartDay() >= julianToday &&
                    item.getMultiDayOriginalBegin() > now &&
                    !(item instanceof WatchTask && ((WatchTask) item).getStatus())) {
                mItem = item;
                break;
            }
        }

    }
}
