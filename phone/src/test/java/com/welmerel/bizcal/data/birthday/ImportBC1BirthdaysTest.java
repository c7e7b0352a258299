/*
 * Builds a calendar named BC1 holding yearly all-day events, puts one matching person into the
 * birthday store, runs the import service once, and checks the store and the imported flag.
 * insertYearly writes each birthday as a yearly recurring all-day event starting at UTC midnight
 * of its 1990 date, and storedBirthdays reads name and date back ordered by name. The expected
 * list shows the import adding Anna while leaving the Ben row already stored, with its own date,
 * as the only Ben.
 */
package com.welmerel.bizcal.data.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.birthday.BirthdayAccount;
import com.welmerel.bizcal.data.provider.TasksProvider;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.testing.PhoneStartSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/** Birthdays of the first app's birthday calendar move into the app's own store. */
@RunWith(RobolectricTestRunner.class)
public class ImportBC1BirthdaysTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final int year = LocalDate.now().getYear();

    private void insertYearly(long calendarId, String name, int month, int day) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        v.put(CalendarContract.Events.TITLE, name);
        // UTC midnight of the 1990 date, matching the UTC zone and all-day flag below; Anna starts
        // at 1990-05-12 00:00 UTC.
        v.put(CalendarContract.Events.DTSTART, LocalDate.of(1990, month, day).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
        // A repeating event takes DURATION instead of DTEND; one day here.
        v.put(CalendarContract.Events.DURATION, "P1D");
        v.put(CalendarContract.Events.RRULE, "FREQ=YEARLY");
        v.put(CalendarContract.Events.ALL_DAY, 1);
        v.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        v.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
    }

    private List<String> storedBirthdays() {
        List<String> names = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(TasksContract.Birthdays.CONTENT_URI, new String[]{"birthday_name", "birthday_date"},
                null, null, "birthday_name")) {
            c.moveToPosition(-1); // the provider hands its cursors over on the first row
            while (c.moveToNext()) names.add(c.getString(0) + " " + c.getString(1));
        }
        return names;
    }

    @Test
    public void bc1BirthdaysAreImportedOnceAndOnesAlreadyStoredAreSkipped() throws InterruptedException {
        PhoneStartSetup.grantCalendarPermission();
        PhoneStartSetup.initWorkManager();
        Robolectric.setupContentProvider(TasksProvider.class, TasksContract.AUTHORITY);
        // The calendar imported from; its id is given to both events.
        long bc1 = PhoneStartSetup.calendarProvider().addCalendar("BC1", "Birthdays", 0xFF4CAF50);
        insertYearly(bc1, "Anna", 5, 12);
        insertYearly(bc1, "Ben", 6, 20);
        ContentValues ben = new ContentValues(); // already in the store, a day later (as a time zone shift leaves it)
        ben.put("birthday_id", "ben");
        ben.put("birthdaytype_type", 0);
        ben.put("birthday_account_id", BirthdayAccount.LOCAL_ACCOUNT_ID);
        ben.put("birthday_name", "Ben");
        ben.put("birthday_date", "1990-06-21");
        ben.put("birthday_year", 1990);
        // Month 5 goes with the June date in birthday_date, so this column counts months from
        // zero.
        ben.put("birthday_month", 5);
        ben.put("birthday_day_of_month", 21);
        ben.put("birthday_trashed", 0);
        // Inserted before the import runs, so the import finds Ben already in the store.
        app.getContentResolver().insert(TasksContract.Birthdays.CONTENT_URI, ben);

        ImportBC1BirthdaysService service = Robolectric.buildIntentService(ImportBC1BirthdaysService.class).create().get();
        // onHandleIntent is called directly instead of through startService.
        service.onHandleIntent(ImportBC1BirthdaysService.getIntent(app));
        PhoneStartSetup.settle(() -> storedBirthdays().size() >= 2);

        // Ben appears once, with the stored 06-21 date; the calendar's 06-20 entry was not added
        // beside it.
        assertEquals(List.of("Anna 1990-05-12", "Ben 1990-06-21"), storedBirthdays());
        // The flag records that the import has been done.
        assertTrue(SettingsHelper.Birthday.getBirthdaysFromBC1Imported(app));
    }
}
