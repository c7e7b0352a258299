/*
 * Drives MainActivity under Robolectric to check the extra day information the views show. The
 * weather tests start a WeatherServer on the /weather test resources and point WeatherUtil at it
 * through a system property. tearDown stops that server, clears the property and restores the
 * default zone. The day-view tests move the shown time to a chosen date with dayView, then read
 * and tap side-column fields whose info dialogs findDialog locates. The lunar and linked-contact
 * tests open an event from the agenda with shownOnDetail and wait for a view on its detail page.
 */
package com.welmerel.bizcal.ui.content;

import static com.welmerel.bizcal.ui.content.ViewTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welmerel.Weather;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragment;
import com.welmerel.bizcal.ui.dialogs.DaylightSavingTimeChangeInfoDialogFragment;
import com.welmerel.bizcal.ui.dialogs.MoonPhaseInfoDialogFragment;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.WeatherUtil;
import com.welmerel.bizcal.view.MonthView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.TimeZone;

import servers.StubServer;
import servers.WeatherServer;

/**
 * Through MainActivity: weather in agenda, week and month for a pro user (refused unpaid), the
 * moon phase and daylight-saving change of a day in the day view's side column and their info cards, lunar dates in
 * the agenda's day headers, the contact linked to an event on the detail view's card.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialDaysJobsTest {
    /**
     * Recreated in setUp for each test. It seeds events and, through start, builds MainActivity.
     */
    private ViewTestSupport device;
    /**
     * The default zone at construction, put back in tearDown because the daylight-saving test sets
     * its own zone.
     */
    private final TimeZone zoneBefore = TimeZone.getDefault();
    /**
     * Set only by weatherShownEverywhere. It stays null in the other tests, which tearDown checks
     * before stopping the server and clearing the property.
     */
    private StubServer weather;

    @Before
    public void setUp() {
        device = new ViewTestSupport();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zoneBefore);
        if (weather != null) {
            weather.stop();
            System.clearProperty(WeatherUtil.PROPERTY_WEATHER_URL);
        }
    }

    private void weatherShownEverywhere() throws Exception {
        // The server answers from the files of the /weather resource folder. getResource gives
        // null if that folder is absent, and the test then fails here.
        weather = new WeatherServer(new File(getClass().getResource("/weather").toURI())).start();
        // The property must be set before MainActivity asks for weather. tearDown clears it so it
        // does not leak into later tests.
        System.setProperty(WeatherUtil.PROPERTY_WEATHER_URL, weather.baseUrl() + "/forecast/");
        android.content.Context app = PhoneStartSetup.app();
        Settings.Day.setDayShowWeather(app, true);
        Settings.Agenda.setAgendaShowWeather(app, true);
        Settings.Month.setMonthShowWeather(app, true);
        Settings.Day.setDayWeatherLocation(app, "52.52,13.4");
    }

    @Test
    public void weatherReachesAgendaWeekAndMonthForAProUser() throws Exception {
        weatherShownEverywhere();
        // Built with a controller rather than device.start so the test can pause and resume the
        // activity itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The feature is granted after setup. The resume below, which per its comment loads the
        // weather, then runs with the feature saved.
        ProUtil.addToFeatureSetAndSave(main, ProUtil.PACKAGE_FULL);

        AgendaFragment agenda = open(main, AGENDA);
        controller.pause().resume(); // back to the app: MainActivity.onResume loads the weather
        // await polls until the adapter's mWeather is non-null and returns that array.
        Weather[] agendaWeather = await("agenda weather", () -> field(agenda.mAdapter, "mWeather"));
        assertEquals("rain", ((Weather) field(agenda.mAdapter, "mCurrentWeather")).getCondition());
        // Index 7 is the eighth forecast entry, and its maximum must match what the server's files
        // hold.
        assertEquals(21.0, agendaWeather[7].getMaxTemp(), 0.001);

        WeekFragment week = open(main, WEEK);
        // Each view is opened before its pause and resume, so the reload reaches the fragment now
        // shown.
        controller.pause().resume();
        assertEquals(WeatherUtil.FORECAST_DAYS, await("week weather", week::getForecastWeather).length);

        MonthFragment month = open(main, MONTH);
        controller.pause().resume();
        MonthView grid = field(month, "mMonthView");
        // The explicit type argument lets await yield Weather[], so .length can be read from the
        // result.
        assertEquals(WeatherUtil.FORECAST_DAYS, ViewTestSupport.<Weather[]>await("month weather", () -> field(grid, "mWeather")).length);
    }

    @Test
    public void weatherIsRefusedToAnUnpaidUser() throws Exception {
        weatherShownEverywhere();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AgendaFragment agenda = open(controller.get(), AGENDA);
        controller.pause().resume();
        // idle lets any request queued by onResume run first. An unpaid user must then have
        // neither adapter weather nor any request at the server, whose request list doubles as the
        // failure message.
        idle();

        assertNull(field(agenda.mAdapter, "mWeather"));
        assertTrue("no weather asked for: " + ((WeatherServer) weather).getRequests(), ((WeatherServer) weather).getRequests().isEmpty());
    }

    /** The day view of a date (device zone), its side column on (it shows the day's tasks). */
    private WeekFragment dayView(int year, int month, int day) {
        // Turns the side column on. The moon and daylight-saving markers checked below are read
        // from that column.
        Settings.Day.setDayShowTasks(PhoneStartSetup.app(), true);
        MainActivity main = device.start();
        // Noon in the default zone keeps the calendar date unchanged when it is turned into epoch
        // millis, whatever zone the test has set.
        main.setShownTime(ZonedDateTime.of(year, month, day, 12, 0, 0, 0, ZoneId.systemDefault()).toInstant().toEpochMilli(), false);
        return open(main, DAY);
    }

    @Test
    public void fullMoonDayShowsItsPhaseAndOpensTheMoonCard() {
        // Only full moons are enabled, so the title shown must be the full-moon string.
        Settings.SpecialCalendars.setMoonPhases(PhoneStartSetup.app(), Collections.singleton("full"));
        WeekFragment day = dayView(2024, 1, 25);

        View moon = field(day, "mMoonPhaseContainer");
        assertEquals(View.VISIBLE, moon.getVisibility());
        assertEquals(day.getString(R.string.pref_times_moon_phases_full), ((TextView) field(day, "mMoonPhaseTitle")).getText().toString());
        // The click opens the info dialog. idle runs the fragment transaction so findDialog can
        // see it.
        moon.performClick();
        idle();
        // A non-null getView shows the dialog's content was inflated, not merely that the fragment
        // was added.
        assertNotNull("moon card composed", findDialog(day, MoonPhaseInfoDialogFragment.class).getView());
    }

    @Test
    public void daylightSavingChangeDayShowsItsMarkerAndOpensItsInfo() {
        // The marker depends on the device zone, so the zone is set before the day view is built
        // for the date passed below.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // Forces 24-hour time so the change time is formatted as "02:00" rather than a 12-hour
        // form the contains check would miss.
        android.provider.Settings.System.putString(PhoneStartSetup.app().getContentResolver(), android.provider.Settings.System.TIME_12_24, "24");
        Settings.SpecialCalendars.setDaylightSavingTimeChanges(PhoneStartSetup.app(), true);
        WeekFragment day = dayView(2024, 3, 31);

        View marker = field(day, "mDaylightSavingTimeChangeContainer");
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertTrue(((TextView) field(day, "mDaylightSavingTimeChangeTimes")).getText().toString().contains("02:00"));
        marker.performClick();
        idle();
        assertNotNull("info dialog composed", findDialog(day, DaylightSavingTimeChangeInfoDialogFragment.class).getView());
    }

    /**
     * Searches the activity's fragment manager first and then the fragment's child manager, since
     * a dialog may be shown from either. It returns null when neither holds one, so the callers'
     * getView call fails the test.
     */
    private static Fragment findDialog(Fragment from, Class<? extends Fragment> type) {
        for (Fragment f : from.requireActivity().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        for (Fragment f : from.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    @Test
    public void agendaDayHeadersCarryTheLunarDate() {
        Settings.SpecialCalendars.setLunarCalendar(PhoneStartSetup.app(), 3); // Hebrew
        device.event("Dentist", dayAt(1, 15, 0), dayAt(1, 16, 0));
        AgendaFragment agenda = open(device.start(), AGENDA);
        await("agenda", () -> titles(agenda.mAdapter.getEvents()).contains("Dentist") ? true : null);

        // The expected month name comes from ICU's Hebrew calendar for noon of day 1, the event's
        // day, so the test follows the real date rather than a fixed name.
        android.icu.util.Calendar hebrew = android.icu.util.Calendar.getInstance(new android.icu.util.ULocale("@calendar=hebrew"));
        hebrew.setTimeInMillis(dayAt(1, 12, 0));
        String month = new android.icu.text.SimpleDateFormat("MMMM", new android.icu.util.ULocale("@calendar=hebrew")).format(hebrew.getTime());
        String headers = headerTexts(agenda.mAdapter);
        // Each header must carry the " | " separator and the Hebrew month. The joined header texts
        // serve as the failure message.
        assertTrue(headers, headers.contains(" | ") && headers.contains(month));
    }

    /** With a lunar calendar set, an event's detail page shows its times in that calendar below the times. */
    @Test
    public void detailPageShowsTheEventsLunarDate() {
        Settings.SpecialCalendars.setLunarCalendar(PhoneStartSetup.app(), 3); // Hebrew
        device.event("Dentist", dayAt(1, 15, 0), dayAt(1, 16, 0));
        TextView lunar = (TextView) shownOnDetail(device.start(), "Dentist", R.id.detail_lunar_event_times);

        android.icu.util.Calendar hebrew = android.icu.util.Calendar.getInstance(new android.icu.util.ULocale("@calendar=hebrew"));
        hebrew.setTimeInMillis(dayAt(1, 12, 0));
        String month = new android.icu.text.SimpleDateFormat("MMMM", new android.icu.util.ULocale("@calendar=hebrew")).format(hebrew.getTime());
        // Only the month name is compared, so the test does not depend on how the lunar day or
        // year is formatted.
        assertTrue(lunar.getText().toString(), lunar.getText().toString().contains(month));
    }

    @Test
    public void eventsLinkedContactIsOnTheDetailCardAndItsPhoneButtonDials() {
        linkedContactEvent();
        MainActivity main = device.start();
        View card = shownOnDetail(main, "Call back", R.id.detail_linked_contact_card);

        assertEquals("Anna Berg", ((TextView) card.findViewById(R.id.linked_card_name)).getText().toString());
        // Without draining, getNextStartedActivity could return an intent from startup, and the
        // action checked below would not be the tap's.
        while (shadowOf(main).getNextStartedActivity() != null) { } // what the start opened before (not the tap)
        card.findViewById(R.id.linked_card_phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+4930123456", dial.getDataString());
    }

    /** With WhatsApp on the device, the linked contact card's WhatsApp button opens the chat with the contact's number. */
    @Test
    public void linkedContactsWhatsappButtonOpensTheChatWithItsNumber() {
        android.content.pm.PackageInfo whatsapp = new android.content.pm.PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // A package with this name on the shadow package manager is what the card's button
        // visibility is checked against below.
        shadowOf(PhoneStartSetup.app().getPackageManager()).installPackage(whatsapp);
        linkedContactEvent();
        MainActivity main = device.start();
        View card = shownOnDetail(main, "Call back", R.id.detail_linked_contact_card);

        View button = card.findViewById(R.id.linked_card_whatsapp);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Drained for the same reason as in the dial test, so the intent read after the click is
        // the button's.
        while (shadowOf(main).getNextStartedActivity() != null) { } // what the start opened before (not the tap)
        button.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=+4930123456", chat.getDataString());
    }

    /** The event "Call back", linked to the contact Anna Berg (+4930123456). */
    private void linkedContactEvent() {
        long id = device.event("Call back", dayAt(1, 9, 0), dayAt(1, 10, 0));
        android.content.ContentValues v = new android.content.ContentValues();
        // The contact is stored only as a tagged JSON block in the event description. The card's
        // name and both buttons' numbers are expected to come from it.
        v.put(android.provider.CalendarContract.Events.DESCRIPTION,
                "[bc-contact]{\"name\":\"Anna Berg\",\"phone\":\"+4930123456\",\"email\":\"anna@example.com\"}[/bc-contact]");
        PhoneStartSetup.app().getContentResolver().update(
                android.content.ContentUris.withAppendedId(android.provider.CalendarContract.Events.CONTENT_URI, id), v, null, null);
    }

    /** The item with the title opened from the agenda: the view with the id once its detail page shows it. */
    private View shownOnDetail(MainActivity main, String title, int id) {
        AgendaFragment agenda = open(main, AGENDA);
        await("agenda", () -> titles(agenda.mAdapter.getEvents()).contains(title) ? true : null);
        // onItemClick needs the list's position, so the item is found by walking list positions
        // rather than the adapter's events.
        for (int i = 0; i < agenda.mListView.getCount(); i++) {
            Object item = agenda.mListView.getItemAtPosition(i);
            if (item instanceof BaseItem && title.equals(((BaseItem) item).getTitle())) {
                agenda.onItemClick(null, null, i, i);
                break;
            }
        }
        // idle lets the click's fragment switch finish, after which mContentFragment must be the
        // detail fragment or the cast fails.
        idle();
        DetailFragment detail = (DetailFragment) main.mContentFragment;
        // Waits until the view is both present and visible, because the card is filled only after
        // the page's data loads.
        return await("detail view", () -> {
            View c = detail.getView() == null ? null : detail.getView().findViewById(id);
            return c != null && c.getVisibility() == View.VISIBLE ? c : null;
        });
    }

    /** The texts of the agenda's day headers (the sticky list's header views). */
    private static String headerTexts(AgendaAdapter adapter) {
        StringBuilder out = new StringBuilder();
        // A throwaway parent that getHeaderView is given to inflate its header views.
        android.widget.FrameLayout parent = new android.widget.FrameLayout(PhoneStartSetup.app());
        // Asks for a header at every adapter position, so a day's header text repeats once per
        // item; the contains checks are unaffected.
        for (int i = 0; i < adapter.getCount(); i++) {
            View header = adapter.getHeaderView(i, null, parent);
            out.append(((com.welmerel.bizcal.view.DateDayText) header.findViewById(R.id.agenda_header_text)).getDateText()).append('\n');
        }
        return out.toString();
    }

}
