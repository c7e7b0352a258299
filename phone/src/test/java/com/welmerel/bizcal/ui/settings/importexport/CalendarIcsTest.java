package com.welmerel.bizcal.ui.settings.importexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.CalendarContract;

import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.dialogs.CalendarImportExportProgressDialogFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.providers.CalendarProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/** Calendar export to .ics and .ics import into a chosen calendar, pro-gated. */
@RunWith(RobolectricTestRunner.class)
public class CalendarIcsTest {
    /**
     * One hour in milliseconds, used to place test events.
     */
    private static final long HOUR = 3600_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private CalendarProviderStandIn calendars;
    /**
     * Row ids of the two calendars, created again in setUp for each test.
     */
    private long work;
    private long imported;

    @Before
    public void setUp() {
        // External storage is reported as mounted before any export runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PhoneStartSetup.grantCalendarPermission();
        calendars = PhoneStartSetup.calendarProvider();
        work = calendars.addCalendar("local", "Work", 0xFF3F51B5);
        imported = calendars.addCalendar("local", "Imported", 0xFF009688);
    }

    /**
     * Titles of one calendar's events, sorted by title so the assertions can compare fixed lists.
     */
    private List<String> titlesIn(long calendarId) {
        List<String> titles = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"title"},
                "calendar_id = ?", new String[]{String.valueOf(calendarId)}, "title")) {
            while (c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }

    /**
     * Loads the calendar as the CalendarModel that ImportCalendars takes as its target, then
     * imports the single file into it synchronously. The importer is returned so its counter can
     * be read.
     */
    private ImportCalendars importInto(long calendarId, File file) {
        CalendarModel chosen = CalendarLoaderHelper.loadCalendar(app, String.valueOf(calendarId), true);
        ImportCalendars importer = new ImportCalendars(app, Collections.singletonList(file));
        importer.importFromIcal(chosen, false);
        return importer;
    }

    @Test
    public void eventsExportToIcsAndImportIntoTheChosenCalendarOnlyAfterAPurchase() throws InterruptedException {
        long start = 1_767_261_600_000L; // 2026-01-01 10:00 UTC
        calendars.addEvent(work, "Review", start, start + HOUR);
        calendars.addEvent(work, "Lunch", start + 3 * HOUR, start + 4 * HOUR);
        Intent exportScreen = new Intent(app, ImportExportActivity.class).putExtra(ImportExportActivity.EXTRA_MODE, ImportExportActivity.MODE_EXPORT_CALENDARS);

        // Without a purchase the export screen finishes itself at once.
        ImportExportActivity unpaid = Robolectric.buildActivity(ImportExportActivity.class, exportScreen).setup().get();
        assertTrue("refused for an unpaid user", unpaid.isFinishing());

        // The purchase is saved through the unpaid activity's context, and the next activity built
        // sees it.
        ProUtil.addToFeatureSetAndSave(unpaid, ProUtil.PACKAGE_CREATION_MANIPULATION);
        ImportExportActivity paid = Robolectric.buildActivity(ImportExportActivity.class, exportScreen).setup().get();
        assertFalse("opens after the purchase", paid.isFinishing());
        assertTrue(paid.getSupportFragmentManager().findFragmentById(com.welmerel.bizcal.R.id.settings_im_export_view)
                instanceof ExportCalendarsFragment);

        // The export itself runs directly on the test thread for the Work calendar, without the
        // screen.
        ExportCalendars export = new ExportCalendars(app, new String[]{String.valueOf(work)});
        export.initFileStream(true, new String[]{String.valueOf(work)}, false);
        export.export(false, false, null);
        assertFalse(export.isExportError());
        // The file name ends in .ics, and its path is what the import dialog below receives.
        assertTrue(export.getFile().getName().endsWith(".ics"));

        // the import screen hands the chosen file and calendar to its progress dialog
        CalendarModel chosen = CalendarLoaderHelper.loadCalendar(app, String.valueOf(imported), true);
        // The chosen calendar travels as Gson JSON in the dialog's bundle, next to the file path.
        Intent importDialog = DialogActivity.getIntent(app, CalendarImportExportProgressDialogFragment.class,
                CalendarImportExportProgressDialogFragment.createBundle(false, new String[]{export.getFile().getPath()}, Util.getGson().toJson(chosen)));
        Robolectric.buildActivity(DialogActivity.class, importDialog).setup();
        // The import runs in the background; settle polls until two rows are in Imported.
        PhoneStartSetup.settle(() -> titlesIn(imported).size() >= 2);

        // Both exported events now also exist in Imported, listed by title.
        assertEquals(List.of("Lunch", "Review"), titlesIn(imported));
    }

    @Test
    public void anExportNotToTheSdCardIsOfferedToShareAsText() throws Exception {
        // FileProvider keeps the folders it resolved in a static map: an earlier test's temp folders are dropped
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The map is private, so it is reached through reflection and cleared before this export.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        calendars.addEvent(work, "Review", 1_767_261_600_000L, 1_767_261_600_000L + HOUR);
        // The four-argument createBundle starts an export of Work; the final false selects the
        // export that is not written to the SD card.
        Intent exportDialog = DialogActivity.getIntent(app, CalendarImportExportProgressDialogFragment.class,
                CalendarImportExportProgressDialogFragment.createBundle(false, new String[]{String.valueOf(work)}, new String[]{"Work"}, false));
        Robolectric.buildActivity(DialogActivity.class, exportDialog).setup();
        // Polls until the export has started any activity.
        PhoneStartSetup.settle(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent's type is
        // text/plain.
        assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void anExportNotToTheSdCardLeftBeforeItEndsOffersNoChooser() throws InterruptedException {
        calendars.addEvent(work, "Review", 1_767_261_600_000L, 1_767_261_600_000L + HOUR);
        Intent exportDialog = DialogActivity.getIntent(app, CalendarImportExportProgressDialogFragment.class,
                CalendarImportExportProgressDialogFragment.createBundle(false, new String[]{String.valueOf(work)}, new String[]{"Work"}, false));
        // The controller is kept so the screen can be taken through pause, stop and destroy by
        // hand.
        ActivityController<DialogActivity> screen = Robolectric.buildActivity(DialogActivity.class, exportDialog).setup();
        screen.get().finish(); // the user leaves while the export runs
        screen.pause().stop().destroy();
        long ended = System.currentTimeMillis() + 4000; // the export takes at least 3 s
        // settle polls until 4000 ms have passed, one second beyond the export's 3 s minimum, so a
        // chooser started by the export would already be recorded.
        PhoneStartSetup.settle(() -> System.currentTimeMillis() > ended);

        // peek leaves the queue untouched; null means no chooser or other activity was started.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void aFileThatIsNoCalendarImportsNothing() throws Exception {
        // The file carries an .ics name but no BEGIN:VCALENDAR line, and the import must still
        // bring in no events.
        File notIcs = new File(app.getCacheDir(), "settings.ics");
        Files.write(notIcs.toPath(), "eyJzZXR0aW5ncyI6e319\n".getBytes(StandardCharsets.UTF_8));

        ImportCalendars importer = importInto(imported, notIcs);

        assertEquals(0, importer.getImportedEventCounter());
        assertTrue(titlesIn(imported).isEmpty());
    }

    @Test
    public void aStartInAQuotedTimeZoneIsImportedAtThatZonesTime() throws Exception {
        File ics = new File(app.getCacheDir(), "standup.ics");
        // The TZID parameter is written in quotes, and DTSTART and DTEND are local times in that
        // zone.
        Files.write(ics.toPath(), ("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nUID:standup-1\r\nSUMMARY:Standup\r\n"
                + "DTSTART;TZID=\"Europe/Berlin\":20260105T090000\r\nDTEND;TZID=\"Europe/Berlin\":20260105T093000\r\n"
                + "END:VEVENT\r\nEND:VCALENDAR\r\n").getBytes(StandardCharsets.UTF_8));

        importInto(imported, ics);

        try (Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"dtstart", "dtend", "eventTimezone"},
                "calendar_id = ?", new String[]{String.valueOf(imported)}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1_767_600_000_000L, c.getLong(0)); // 2026-01-05 08:00 UTC
            // 09:30 in Berlin in January, at UTC+1, is 08:30 UTC, which is 1,800,000 ms (30 min)
            // after the start.
            assertEquals(1_767_601_800_000L, c.getLong(1));
            // The zone id is stored without its quotes.
            assertEquals("Europe/Berlin", c.getString(2));
        }
    }

    @Test
    public void aWeeklyEventIsStoredWithItsDurationAndNoEnd() throws Exception {
        File ics = new File(app.getCacheDir(), "weekly.ics");
        // Three weekly instances from 5 January, each running 09:00 to 10:00 UTC.
        Files.write(ics.toPath(), ("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nUID:weekly-1\r\nSUMMARY:Jour fixe\r\n"
                + "DTSTART:20260105T090000Z\r\nDTEND:20260105T100000Z\r\nRRULE:FREQ=WEEKLY;COUNT=3\r\n"
                + "END:VEVENT\r\nEND:VCALENDAR\r\n").getBytes(StandardCharsets.UTF_8));

        importInto(imported, ics);

        try (Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"dtend", "duration"},
                "calendar_id = ?", new String[]{String.valueOf(imported)}, null)) {
            assertTrue(c.moveToFirst());
            assertTrue("a recurring row carries DURATION, not DTEND", c.isNull(0));
            // DTEND minus DTSTART is 10:00 - 09:00 = 1 h, stored as 3600 seconds.
            assertEquals("P3600S", c.getString(1));
        }
    }

    @Test
    public void aSeriesLeavesOutItsExcludedAndItsMovedInstances() throws Exception {
        File ics = new File(app.getCacheDir(), "series.ics");
        // COUNT=4 gives 5, 12, 19 and 26 January. EXDATE drops 12 January, and a second VEVENT
        // with the same UID moves 19 January to 14:00.
        Files.write(ics.toPath(), ("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nUID:weekly-2\r\nSUMMARY:Jour fixe\r\n"
                + "DTSTART:20260105T090000Z\r\nDTEND:20260105T100000Z\r\nRRULE:FREQ=WEEKLY;COUNT=4\r\nEXDATE:20260112T090000Z\r\n"
                + "END:VEVENT\r\nBEGIN:VEVENT\r\nUID:weekly-2\r\nSUMMARY:Jour fixe moved\r\nRECURRENCE-ID:20260119T090000Z\r\n"
                + "DTSTART:20260119T140000Z\r\nDTEND:20260119T150000Z\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n").getBytes(StandardCharsets.UTF_8));

        importInto(imported, ics);

        // the provider leaves the series' EXDATE instances out: 12 Jan excluded, 19 Jan 09:00 replaced by the moved one
        try (Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"exdate"},
                "calendar_id = ? AND rrule IS NOT NULL", new String[]{String.valueOf(imported)}, null)) {
            assertTrue(c.moveToFirst());
            // The file's EXDATE comes first and the moved instance's RECURRENCE-ID is appended, so
            // the series row excludes both dates.
            assertEquals("20260112T090000Z,20260119T090000Z", c.getString(0));
        }
        // There are two rows, the series and the moved instance, and none for the excluded date.
        assertEquals(List.of("Jour fixe", "Jour fixe moved"), titlesIn(imported));
    }

    @Test
    public void aSeriesWithExcludedDatesButNoUidIsImported() throws Exception {
        File ics = new File(app.getCacheDir(), "nouid.ics");
        // The same kind of series as above, but without a UID line.
        Files.write(ics.toPath(), ("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nSUMMARY:Jour fixe\r\nDTSTART:20260105T090000Z\r\n"
                + "DTEND:20260105T100000Z\r\nRRULE:FREQ=WEEKLY;COUNT=4\r\nEXDATE:20260112T090000Z\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n")
                .getBytes(StandardCharsets.UTF_8));

        importInto(imported, ics);

        // The event is still stored, as one series row.
        assertEquals(List.of("Jour fixe"), titlesIn(imported));
    }

    @Test
    public void aThisAndFutureChangeEndsItsSeriesButGoesOnItself() throws Exception {
        File ics = new File(app.getCacheDir(), "range.ics");
        // A series of 10 weekly instances starts on 5 January. From 19 January, the third
        // instance, a change with its own COUNT=8 takes over, covering the 10 - 2 = 8 instances
        // left.
        Files.write(ics.toPath(), ("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nUID:weekly-3\r\nSUMMARY:Jour fixe\r\n"
                + "DTSTART:20260105T090000Z\r\nDTEND:20260105T100000Z\r\nRRULE:FREQ=WEEKLY;COUNT=10\r\nEND:VEVENT\r\n"
                + "BEGIN:VEVENT\r\nUID:weekly-3\r\nSUMMARY:Jour fixe later\r\nRECURRENCE-ID;RANGE=THISANDFUTURE:20260119T090000Z\r\n"
                + "DTSTART:20260119T140000Z\r\nDTEND:20260119T150000Z\r\nRRULE:FREQ=WEEKLY;COUNT=8\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n")
                .getBytes(StandardCharsets.UTF_8));

        importInto(imported, ics);

        List<String> rules = new ArrayList<>();
        // Ordered by title, so rules.get(0) is the original series and rules.get(1) is the change.
        try (Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"rrule"},
                "calendar_id = ?", new String[]{String.valueOf(imported)}, "title")) {
            while (c.moveToNext()) rules.add(c.getString(0));
        }
        // The original series is cut with UNTIL instead of COUNT; its exact UNTIL value is not
        // checked.
        assertTrue(rules.toString(), rules.get(0).contains("UNTIL=") && !rules.get(0).contains("COUNT="));
        // The change keeps its rule as written.
        assertEquals("FREQ=WEEKLY;COUNT=8", rules.get(1));
    }

    @Test
    public void aStartInAZoneOfTheFilesOwnIsStoredUnderThatZonesId() throws Exception {
        File ics = new File(app.getCacheDir(), "office.ics");
        // A VTIMEZONE named Office Time with TZOFFSETFROM and TZOFFSETTO both +0100, making it a
        // fixed UTC+1 zone.
        Files.write(ics.toPath(), ("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VTIMEZONE\r\nTZID:Office Time\r\nBEGIN:STANDARD\r\n"
                + "DTSTART:19701025T030000\r\nRRULE:FREQ=YEARLY;BYMONTH=10;BYDAY=-1SU\r\nTZOFFSETFROM:+0100\r\nTZOFFSETTO:+0100\r\n"
                + "END:STANDARD\r\nEND:VTIMEZONE\r\nBEGIN:VEVENT\r\nUID:office-1\r\nSUMMARY:Planning\r\n"
                + "DTSTART;TZID=Office Time:20260105T090000\r\nDTEND;TZID=Office Time:20260105T100000\r\n"
                + "END:VEVENT\r\nEND:VCALENDAR\r\n").getBytes(StandardCharsets.UTF_8));

        importInto(imported, ics);

        try (Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"dtstart", "eventTimezone"},
                "calendar_id = ?", new String[]{String.valueOf(imported)}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1_767_600_000_000L, c.getLong(0)); // 2026-01-05 08:00 UTC
            // 09:00 at +0100 is 08:00 UTC, the same instant as in the Berlin test, while the
            // stored zone id is the file's own TZID.
            assertEquals("Office Time", c.getString(1));
        }
    }

    @Test
    public void anAllDayEventKeepsItsDateInAnExportMadeWestOfUtc() throws Exception {
        // The JVM default zone is saved here and restored in finally, so later tests keep their
        // zone.
        TimeZone home = TimeZone.getDefault();
        // New York is west of UTC: midnight UTC on 5 January is 19:00 on 4 January there, so
        // reading the dates in local time would give 4 January.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            ContentValues v = new ContentValues();
            v.put(CalendarContract.Events.CALENDAR_ID, work);
            v.put(CalendarContract.Events.TITLE, "Holiday");
            v.put(CalendarContract.Events.DTSTART, 1_767_571_200_000L); // 2026-01-05 00:00 UTC
            // 86,400,000 ms after the start is one full day, ending at midnight UTC on 6 January.
            v.put(CalendarContract.Events.DTEND, 1_767_657_600_000L);
            v.put(CalendarContract.Events.ALL_DAY, 1);
            // CalendarContract expects all-day events in UTC, with start and end at midnight UTC.
            v.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
            app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);

            ExportCalendars export = new ExportCalendars(app, new String[]{String.valueOf(work)});
            export.initFileStream(true, new String[]{String.valueOf(work)}, false);
            export.export(false, false, null);

            String ics = new String(Files.readAllBytes(export.getFile().toPath()), StandardCharsets.UTF_8);
            // The dates must be 5 and 6 January as in UTC, with DTEND the exclusive day after; the
            // whole file serves as the failure message.
            assertTrue(ics, ics.contains("DTSTART;VALUE=DATE:20260105\r\n") && ics.contains("DTEND;VALUE=DATE:20260106\r\n"));
        } finally {
            TimeZone.setDefault(home);
        }
    }
}
