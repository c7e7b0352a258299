/*
 * Tests MainActivity's move-to, move-by and transfer item actions under Robolectric. Each test
 * seeds events into two local calendars and builds MainActivity. It looks the items up for
 * tomorrow's Julian day, calls the action and drives the page in WrapperDialogFragment directly.
 * It then waits until the provider rows show the app's asynchronous write. device() fixes the
 * default zone and locale and restore() resets them, because tomorrowAt, Julian days and the
 * daylight-saving transition all depend on the zone.
 */
package com.welmerel.bizcal.ui;

import static com.welmerel.bizcal.ui.EditTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.provider.CalendarContract;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.dialogs.MoveByDialogFragment;
import com.welmerel.bizcal.ui.dialogs.MoveToDialogFragment;
import com.welmerel.bizcal.ui.dialogs.TransferToCollectionDialogFragment;
import com.welmerel.bizcal.ui.dialogs.base.WrapperDialogFragment;
import com.welmerel.providers.CalendarProviderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * From the main screen's item actions (the ones the multi-selection and detail menus call): move
 * items to a date picked in the move dialog, and move items to another calendar in the transfer dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveTransferJobsTest {
    private static final long DAY = 24 * 3600_000L;
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    private CalendarProviderStandIn provider;
    private long work;
    private long home;
    private MainActivity main;

    @Before
    public void device() {
        // A zone with daylight saving is needed, because the move-by test searches for its next
        // transition.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Locale.setDefault(Locale.US);
        provider = calendarDevice();
        PhoneStartSetup.forgetEventLoader();
        // addCalendar returns the calendar id, which is later compared against the CALENDAR_ID
        // column.
        work = provider.addCalendar("local", "Work", CALENDAR_COLOR);
        home = provider.addCalendar("local", "Home", 0xFF009688);
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /** Two events moved to the day after tomorrow keep their times there; a third stays. */
    @Test
    public void moveToPickedDateKeepsTheTimes() {
        provider.addEvent(work, "Dentist", tomorrowAt(9), tomorrowAt(10));
        provider.addEvent(work, "Gym", tomorrowAt(18), tomorrowAt(19));
        provider.addEvent(work, "Dinner", tomorrowAt(20), tomorrowAt(21));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        main.moveEventsTo(items("Dentist", "Gym"), false, false);
        idle();
        MoveToDialogFragment move = page(MoveToDialogFragment.class);
        // target is the day after tomorrow in the device zone. The picker is then handed that date
        // as UTC-midnight millis, plus the Julian day of tomorrow noon plus one day, with the zone
        // offset converted to seconds.
        LocalDate target = Instant.ofEpochMilli(tomorrowAt(12)).atZone(ZoneId.systemDefault()).toLocalDate().plusDays(1);
        // the month picker's tap on the day
        move.onSingleDaySelectionChanged(target.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), true,
                android.text.format.Time.getJulianDay(tomorrowAt(12) + DAY, TimeZone.getDefault().getOffset(tomorrowAt(12)) / 1000), null);
        clickPositive(main);

        // Both moved starts must land exactly one day later, 24 hours, because the time of day is
        // kept.
        await(() -> startOf("Dentist") == tomorrowAt(9) + DAY && startOf("Gym") == tomorrowAt(18) + DAY);
        assertEquals(tomorrowAt(9) + DAY, startOf("Dentist"));
        // The end moves by the same day, so Gym keeps its one-hour length.
        assertEquals(tomorrowAt(19) + DAY, (long) onlyEvent("Gym").getAsLong(CalendarContract.Events.DTEND));
        // Dinner was not selected, so its start must stay unchanged.
        assertEquals(tomorrowAt(20), startOf("Dinner"));
    }

    /** Move by: an all-day event moved by whole days over a daylight-saving change stays on a day boundary. */
    @Test
    public void moveByWholeDaysOverADaylightSavingChangeKeepsAnAllDayEventOnItsDay() {
        // tomorrow is the local date. change is the UTC date of the zone's next transition after
        // tomorrow noon. days counts from tomorrow to that date plus one, so the move crosses the
        // transition. For example, tomorrow on the 1st and a transition on the 10th give days =
        // 10.
        LocalDate tomorrow = Instant.ofEpochMilli(tomorrowAt(12)).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate change = ZoneId.systemDefault().getRules().nextTransition(Instant.ofEpochMilli(tomorrowAt(12))).getInstant().atZone(ZoneOffset.UTC).toLocalDate();
        int days = (int) java.time.temporal.ChronoUnit.DAYS.between(tomorrow, change) + 1;
        // All-day events sit on UTC midnights, so begin is tomorrow at 00:00 UTC and the event
        // lasts exactly one day.
        long begin = tomorrow.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        long id = provider.addEvent(work, "Offsite", begin, begin + DAY);
        ContentValues allDay = new ContentValues();
        allDay.put(CalendarContract.Events.ALL_DAY, 1);
        allDay.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        // The all-day flag and UTC zone are applied by an update after the insert.
        PhoneStartSetup.app().getContentResolver().update(android.content.ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id), allDay, null, null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        main.moveEventsBy(items("Offsite"), 1, false);
        idle();
        ((com.welmerel.bizcal.view.DayHourMinutePicker) field(page(MoveByDialogFragment.class), "mTimePicker")).setMinutes(days * 24 * 60, true);
        // setMinutes takes the distance in minutes, days × 24 × 60; for 10 days that is 14,400.
        clickPositive(main);

        await(() -> startOf("Offsite") != begin);
        // Whole 24-hour days keep the event on a UTC midnight even though the local offset changed
        // between the two dates.
        assertEquals(begin + days * DAY, startOf("Offsite"));
    }

    /** "move" chosen in the transfer dialog and the Home calendar picked: the events leave Work for Home. */
    @Test
    public void transferMovesToTheOtherCalendar() {
        provider.addEvent(work, "Budget review", tomorrowAt(9), tomorrowAt(10));
        provider.addEvent(work, "Team lunch", tomorrowAt(12), tomorrowAt(13));
        SettingsHelper.Detail.setTransferToCalendarMode(PhoneStartSetup.app(), 1); // move, not copy
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        main.transferToAnotherCollection(items("Budget review", "Team lunch"), false);
        idle();
        CalendarModel target = null;
        // The Home calendar's model is found by id. The model's id is a string, so the numeric id
        // is converted before comparing.
        for (CalendarModel calendar : CalendarLoaderHelper.loadCalendars(main, true, true, false, null)) {
            if (String.valueOf(home).equals(calendar.getId())) target = calendar;
        }
        assertNotNull(target);
        page(TransferToCollectionDialogFragment.class).onCollectionClicked(target); // the list row's tap

        // Both events must report Home's id; calendarOf gives -1 while a title has no row or more
        // than one.
        await(() -> calendarOf("Budget review") == home && calendarOf("Team lunch") == home);
        assertEquals(home, calendarOf("Budget review"));
        assertEquals(home, calendarOf("Team lunch"));
        // Only the calendar changes; the start time stays as it was.
        assertEquals(tomorrowAt(12), startOf("Team lunch"));
    }

    private BaseItem[] items(String... titles) {
        List<BaseItem> found = new ArrayList<>();
        // Tomorrow's Julian day in the device zone. getJulianDay takes the GMT offset in seconds,
        // hence the division of the millisecond offset by 1000.
        int day = android.text.format.Time.getJulianDay(tomorrowAt(12), TimeZone.getDefault().getOffset(tomorrowAt(12)) / 1000);
        for (String title : titles) {
            // Only element 1 of the loader's result array is searched, and each entry is cast to
            // BaseItem.
            for (Object item : com.welmerel.bizcal.data.ops.ItemLoaderHelper.load(main, day, day, null, null)[1]) {
                if (title.equals(((BaseItem) item).getTitle())) found.add((BaseItem) item);
            }
        }
        // Each title must match exactly one loaded item; a missing or duplicated title changes the
        // count and fails here.
        assertEquals(titles.length, found.size());
        return found.toArray(new BaseItem[0]);
    }

    /** The page of the given kind in the app's dialog wrapper. */
    private <T> T page(Class<T> kind) {
        // Unlike the shared helper, this version asserts that the wrapper exists and reads its
        // child fragments directly.
        WrapperDialogFragment wrapper = (WrapperDialogFragment) main.getSupportFragmentManager().findFragmentByTag(WrapperDialogFragment.TAG);
        assertNotNull("dialog shown", wrapper);
        for (Fragment f : wrapper.getChildFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return kind.cast(f);
        }
        throw new AssertionError("no " + kind.getSimpleName() + " in the dialog");
    }

    /**
     * Returns -1 unless exactly one row has the title, so waits on it stay false while the row is
     * missing or duplicated.
     */
    private static long startOf(String title) {
        List<ContentValues> rows = events(title);
        return rows.size() == 1 ? rows.get(0).getAsLong(CalendarContract.Events.DTSTART) : -1;
    }

    private static long calendarOf(String title) {
        List<ContentValues> rows = events(title);
        return rows.size() == 1 ? rows.get(0).getAsLong(CalendarContract.Events.CALENDAR_ID) : -1;
    }
}
