package com.welmerel.bizcal.ui;

import static com.welmerel.bizcal.ui.EditTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.widget.CheckBox;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.providers.CalendarProviderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the edit features rest on, through EditActivity and what it stores: times (end before start), all-day days
 * (UTC midnights of the local days, also east of UTC), time zones (wall clock kept) and an empty title.
 */
@RunWith(RobolectricTestRunner.class)
public class EditRulesTest {
    private static final long HOUR = 3600_000L;
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @Before
    public void device() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Locale.setDefault(Locale.US);
        CalendarProviderStandIn provider = calendarDevice();
        provider.addCalendar("local", "Work", CALENDAR_COLOR);
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    private static Bundle timePicked(int hours, int minutes) {
        Bundle picked = new Bundle();
        picked.putInt("extra.content.time.picker.hours", hours);
        picked.putInt("extra.content.time.picker.minutes", minutes);
        return picked;
    }

    private static EditActivity titled(Intent intent, String title) {
        EditActivity edit = start(intent);
        type(edit, R.id.editevent_event_title, title);
        return edit;
    }

    // --- end before start ----------------------------------------------------------------------

    /** An insert intent whose end lies before its begin gets a positive length instead of a negative one. */
    @Test
    public void insertWithEndBeforeBeginIsStoredWithPositiveLength() {
        save(titled(insertIntent(tomorrowAt(14), tomorrowAt(11)), "Review"));
        ContentValues row = onlyEvent("Review");
        assertEquals(tomorrowAt(14), (long) row.getAsLong(CalendarContract.Events.DTSTART));
        assertTrue(row.getAsLong(CalendarContract.Events.DTEND) > tomorrowAt(14));
    }

    /** An end time picked before the start keeps the event's length; a later start moves the end along. */
    @Test
    public void pickedTimesKeepTheLength() {
        EditActivity edit = titled(insertIntent(tomorrowAt(10), tomorrowAt(12)), "Workshop");
        edit.setToTime(timePicked(8, 0));
        edit.setFromTime(timePicked(13, 30));
        save(edit);
        ContentValues row = onlyEvent("Workshop");
        assertEquals(tomorrowAt(13) + HOUR / 2, (long) row.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(tomorrowAt(15) + HOUR / 2, (long) row.getAsLong(CalendarContract.Events.DTEND));
    }

    // --- all day -------------------------------------------------------------------------------

    /** All-day items are stored in UTC from the local day's midnight, also where the local day starts before UTC's. */
    @Test
    public void allDayUsesTheLocalDayEastOfUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
        LocalDate day = LocalDate.now(ZoneId.of("Pacific/Auckland")).plusDays(3);
        long localMidnight = day.atStartOfDay(ZoneId.of("Pacific/Auckland")).toInstant().toEpochMilli();
        Intent intent = insertIntent(localMidnight, localMidnight + 24 * HOUR);
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
        save(titled(intent, "Holiday"));

        ContentValues row = onlyEvent("Holiday");
        long utcMidnight = day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        assertEquals(1, (int) row.getAsInteger(CalendarContract.Events.ALL_DAY));
        assertEquals("UTC", row.getAsString(CalendarContract.Events.EVENT_TIMEZONE));
        assertEquals(utcMidnight, (long) row.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(utcMidnight + 24 * HOUR, (long) row.getAsLong(CalendarContract.Events.DTEND));
    }

    /** Ticking all-day and then clearing it again gives a timed event on the same local day, not the day before. */
    @Test
    public void allDayOffAgainKeepsTheDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        long begin = tomorrowAt(20);
        EditActivity edit = titled(insertIntent(begin, begin + HOUR), "Dinner");
        CheckBox allDay = edit.findViewById(R.id.editevent_event_allday);
        allDay.setChecked(true);
        allDay.setChecked(false);
        save(edit);

        long start = onlyEvent("Dinner").getAsLong(CalendarContract.Events.DTSTART);
        LocalDate expected = LocalDateTime.ofEpochSecond(begin / 1000, 0,
                ZoneId.of("America/Los_Angeles").getRules().getOffset(java.time.Instant.ofEpochMilli(begin))).toLocalDate();
        assertEquals(expected, java.time.Instant.ofEpochMilli(start).atZone(ZoneId.of("America/Los_Angeles")).toLocalDate());
    }

    // --- time zones ----------------------------------------------------------------------------

    /** A time zone picked for the event keeps its wall-clock time: 9:00 becomes 9:00 in New York. */
    @Test
    public void pickedTimeZoneKeepsWallClock() {
        EditActivity edit = titled(insertIntent(tomorrowAt(9), tomorrowAt(10)), "Call New York");
        Bundle picked = new Bundle();
        picked.putString("content_selected_timezone_id", "America/New_York");
        edit.setSelectedTimeZone(picked);
        save(edit);

        ContentValues row = onlyEvent("Call New York");
        LocalDate day = java.time.Instant.ofEpochMilli(tomorrowAt(9)).atZone(ZoneId.of("Europe/Berlin")).toLocalDate();
        assertEquals("America/New_York", row.getAsString(CalendarContract.Events.EVENT_TIMEZONE));
        assertEquals(day.atTime(9, 0).atZone(ZoneId.of("America/New_York")).toInstant().toEpochMilli(),
                (long) row.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(HOUR, row.getAsLong(CalendarContract.Events.DTEND) - row.getAsLong(CalendarContract.Events.DTSTART));
    }

    /** A time zone picked for an event is kept in the picker's history (its recent zones on top). */
    @Test
    public void pickedTimeZoneIsOfferedAgainAsRecent() {
        EditActivity edit = titled(insertIntent(tomorrowAt(9), tomorrowAt(10)), "Call Tokyo");
        Bundle picked = new Bundle();
        picked.putString("content_selected_timezone_id", "Asia/Tokyo");
        edit.setSelectedTimeZone(picked);

        List<?> recent = new com.welmerel.bizcal.data.ops.HistoryManager(edit).loadHistoryTimeZones(true, "AM", "PM");
        assertEquals(1, recent.size());
        assertEquals("Asia/Tokyo", ((com.welmerel.androidextensions.timezonepicker.TimeZoneItem) recent.get(0)).getTimeZone().getID());
    }

    // --- title ---------------------------------------------------------------------------------

    /** An empty title is saved as empty and shown with the placeholder; it is not refused. */
    @Test
    public void emptyTitleIsSavedAndShownWithPlaceholder() {
        EditActivity edit = titled(insertIntent(tomorrowAt(7), tomorrowAt(8)), "   ");
        save(edit);
        String untitled = CalendarContract.Events.TITLE + " IS NULL OR " + CalendarContract.Events.TITLE + " = ''";
        await(() -> rows(CalendarContract.Events.CONTENT_URI, untitled).size() == 1);
        List<ContentValues> rows = rows(CalendarContract.Events.CONTENT_URI, untitled);
        assertEquals(1, rows.size());
        assertEquals(tomorrowAt(7), (long) rows.get(0).getAsLong(CalendarContract.Events.DTSTART));
        ShadowActivity shadow = shadowOf(edit);
        BaseItem saved = shadow.getResultIntent().getParcelableExtra(EditActivity.EXTRA_EVENT);
        assertEquals(edit.getString(R.string.empty_event_task_title_placeholder), saved.getEventTitleOrNoTitle(edit));
    }

    /** Shared text with no date in it becomes the whole title and leaves the default times. */
    @Test
    public void sharedTextWithoutDateKeepsWholeTitle() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClass(com.welmerel.bizcal.testing.PhoneStartSetup.app(), EditActivity.class);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Buy milk and bread");
        EditActivity edit = start(intent);
        assertEquals("Buy milk and bread", text(edit, R.id.editevent_event_title));
        long start = edit.getEvent().getDtstart();
        assertTrue(start > System.currentTimeMillis() && start <= System.currentTimeMillis() + 2 * HOUR);
    }

    // --- pro ---------------------------------------------------------------------------------------

    /** Repeating tasks are a pro feature: for a user who bought nothing the repeat row shows the pro hint, no picker. */
    @Test
    public void unpaidUserGetsNoRepeatPickerForTasks() {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setClass(com.welmerel.bizcal.testing.PhoneStartSetup.app(), EditActivity.class);
        intent.putExtra("extra_create_task", true);
        EditActivity edit = start(intent);
        click(edit, R.id.editevent_event_repeat);
        assertEquals(android.view.View.VISIBLE, edit.findViewById(R.id.editevent_event_repeat_card_pro).getVisibility());
        assertTrue(edit.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof androidx.fragment.app.DialogFragment));
    }
}
