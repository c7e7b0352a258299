/*
 * Runs the public and school holiday dialogs end to end under Robolectric. setUp marks the device
 * online and serves the holiday files from the test resources through a local HolidayServer, whose
 * base URL reaches the download through the bizcal.holidays.url system property. pickCountry
 * builds a DialogActivity around a dialog, clicks the country's row, runs the download service
 * that click starts by hand, and hands the service's one broadcast back to the activity. Each test
 * then reads the event titles of the holiday account from the calendar provider in start order.
 * tearDown stops the server and clears the property, so each test starts with its own host.
 */
package com.welmerel.bizcal.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.ListView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.welmerel.bizcal.data.schoolholidays.HolidaysDownloadIntentService;
import com.welmerel.bizcal.data.schoolholidays.HolidaysUpdateWorker;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.testing.PhoneStartSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import servers.HolidayServer;
import servers.StubServer;

/**
 * The holidays dialog as the manage screen opens it (DialogActivity), a country picked from its
 * list, the file downloaded from the holiday host (HolidayServer over test resources/holidays) and a calendar of its
 * own made with the holidays as all-day events; a holiday the host adds later reaches that calendar at the next update.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidaysJobsTest {
    /**
     * Action of the broadcast the download service is handed as its pending result; pickCountry
     * catches that broadcast and passes it to the activity itself.
     */
    private static final String RESULT = "com.welmerel.bizcal.test.HOLIDAYS_RESULT";
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The calendar provider has to be in place before the download writes its calendar and
        // before eventsOf queries it; the returned instance is not needed here.
        PhoneStartSetup.calendarProvider();
        internetConnected();
        // Each test gets a fresh server over the resources folder; the update test swaps it for
        // one over a copy.
        server = new HolidayServer(new File(getClass().getResource("/holidays").toURI())).start();
        // The trailing /files/ is part of the base the download's file paths are resolved against.
        System.setProperty("bizcal.holidays.url", server.baseUrl() + "/files/");
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing the property keep a later test from reaching this
        // test's host.
        server.stop();
        System.clearProperty("bizcal.holidays.url");
    }

    @Test
    public void germanPublicHolidaysBecomeACalendar() throws Exception {
        pickCountry(HolidaysDialogFragment.class, HolidaysDialogFragment.createBundle(true), "Germany");

        // eventsOf sorts by DTSTART, so the expected titles follow the holidays' order in the
        // calendar rather than their order in the file.
        assertEquals(Arrays.asList("Neujahr", "Tag der Arbeit", "Tag der Deutschen Einheit"), eventsOf("holidays_account_deu"));
    }

    @Test
    public void aHolidayAddedOnTheHostReachesTheCalendarAtTheNextUpdate() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR); // the update reads the calendars
        // the host's files in a folder of their own, so that one can change
        Path resources = Paths.get(getClass().getResource("/holidays").toURI());
        // A temp folder lets the test append to a hosted file without touching the resources the
        // other tests read.
        Path hosted = Files.createTempDirectory("holidays");
        try (Stream<Path> files = Files.walk(resources)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(file)) {
                    // Files.copy does not create missing parent folders, so each file's folder,
                    // such as public_holidays/deu, is made under the copy first.
                    Files.createDirectories(hosted.resolve(resources.relativize(file).toString()).getParent());
                    Files.copy(file, hosted.resolve(resources.relativize(file).toString()));
                }
            }
        }
        // The new server may listen on another port, so the property is set again from its own
        // base URL.
        server.stop();
        server = new HolidayServer(hosted.toFile()).start();
        System.setProperty("bizcal.holidays.url", server.baseUrl() + "/files/");
        pickCountry(HolidaysDialogFragment.class, HolidaysDialogFragment.createBundle(true), "Germany");

        // The appended line uses the file's name,date format; the dialog has already imported the
        // three older holidays by now.
        Files.write(hosted.resolve("public_holidays/deu/deu_public-holidays.txt"), "Reformationstag,31.10.2026\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        // Backdating the last public holiday update by 31 days gives checkForHolidaysUpdates an
        // update to start.
        SettingsHelper.Setup.setLastUpdatePublicHolidays(app, System.currentTimeMillis() - 31 * AlarmManager.INTERVAL_DAY);
        // With a SynchronousExecutor the enqueued work runs on this thread, so it has finished
        // when checkForHolidaysUpdates returns and the asserts can read its state.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        HolidaysUpdateWorker.checkForHolidaysUpdates(app); // as MainActivity does at its start

        // The worker enqueues unique work named after its class; its first WorkInfo must report
        // SUCCEEDED.
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfosForUniqueWork(HolidaysUpdateWorker.class.getName()).get().get(0).getState());
        // The added holiday ends the list, so the update added to the existing calendar instead of
        // building a new one.
        assertEquals(Arrays.asList("Neujahr", "Tag der Arbeit", "Tag der Deutschen Einheit", "Reformationstag"), eventsOf("holidays_account_deu"));
    }

    @Test
    public void germanSchoolHolidaysBecomeACalendar() throws Exception {
        // Registers "de" as a country with school holidays before the dialog builds its list, so
        // that Germany can be offered.
        SettingsHelper.Setup.setCountriesWithSchoolHolidays(app, Collections.singleton("de"));
        pickCountry(SchoolHolidaysDialogFragment.class, SchoolHolidaysDialogFragment.createBundle(true), "Germany");

        // School holidays use an account of their own, so eventsOf reads them apart from the
        // public holiday calendar.
        assertEquals(Arrays.asList("Osterferien", "Sommerferien"), eventsOf("school_holidays_de"));
    }

    /** Opens the dialog, taps the country and runs the download it starts; the dialog gets the result and closes. */
    private void pickCountry(Class<?> dialogClass, android.os.Bundle args, String country) throws Exception {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class,
                DialogActivity.getIntent(app, dialogClass, args)).setup().get();
        // The dialog is reached through the activity's private field, since the activity does not
        // expose it.
        Object dialog = field(activity, "mCurrentFragment");
        // The row position is the country's index in the dialog's own array; a country missing
        // from it gives -1.
        int position = Arrays.asList((String[]) field(dialog, "mCountriesHolidays")).indexOf(country);
        ListView list = (ListView) field(dialog, "mListView");
        // The first child is only the view argument; the position and id decide which country is
        // picked.
        list.performItemClick(list.getChildAt(0), position, position);

        // The click must have started the download service and nothing else before it.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(HolidaysDownloadIntentService.class.getName(), download.getComponent().getClassName());
        // The dialog's pending result (Activity.createPendingResult) reaches onActivityResult through the system;
        // here the service answers a broadcast that the test hands to the activity the same way.
        download.putExtra("pending_result", PendingIntent.getBroadcast(app, 0, new Intent(RESULT), PendingIntent.FLAG_MUTABLE));
        // Clearing earlier broadcasts leaves only the service's result in the list read below.
        shadowOf(app).clearBroadcastIntents();
        // handleIntent runs the service's work on the test thread, so its broadcast has been sent
        // when it returns.
        Robolectric.buildIntentService(HolidaysDownloadIntentService.class, download).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        // Idling the main looper afterwards lets the dialog act on the result and close its
        // activity.
        activity.onActivityResult(1442, 0, sent.get(0));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }

    /** The device is online (the dialog closes before downloading otherwise). */
    private void internetConnected() {
        // A network with NET_CAPABILITY_INTERNET on the active network is what makes the dialog go
        // on to download.
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private List<String> eventsOf(String accountName) {
        List<String> titles = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events.TITLE},
                CalendarContract.Events.ACCOUNT_NAME + " = ?",
                new String[]{accountName}, CalendarContract.Events.DTSTART)) {
            while (c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }

    /**
     * Walks up the superclasses because the field may be declared in one of them; after Object it
     * throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ignored) {
                // superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
