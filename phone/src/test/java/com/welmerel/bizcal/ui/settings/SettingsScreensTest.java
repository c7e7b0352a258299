/*
 * Opens SettingsActivity on a single preference screen, or on the header list, and drives its
 * preferences the way a user's clicks or list dialogs would. Each test then reads the stored value
 * back through Settings, SettingsHelper or the helper that consumes it (week numbering, new-event
 * reminders, theme colours, periodic syncs, moon phases), not through the preference itself. open
 * builds the activity and drains the main looper so fragment transactions have run. choose and tap
 * are the two ways a list value gets in: choose calls the change listener directly, while tap
 * clicks through the real dialog. Pro screens and entries are checked before and after
 * ProUtil.addToFeatureSetAndSave records a purchase.
 */
package com.welmerel.bizcal.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.PeriodicSync;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.preference.IntListPreference;
import com.welmerel.bizcal.preference.MultiSelectListPreference;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.settings.importexport.ImportExportActivity;
import com.welmerel.bizcal.util.ProUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The settings host and its preference screens: each opens, and a value chosen there is what the app reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PhoneStartSetup.forgetAuthComponent(); // an earlier test's users would hide this test's account
        // Calendar permission, a Play services version entry and one local calendar, Home, are set
        // up before every test.
        PhoneStartSetup.grantCalendarPermission();
        PhoneStartSetup.playServicesVersionEntry();
        PhoneStartSetup.calendarProvider().addCalendar("local", "Home", 0xFF3F51B5);
    }

    /**
     * Builds the activity through its setup lifecycle and then idles the main looper, so a
     * fragment committed during setup is attached and mFragment is set before the caller reads it.
     */
    private static SettingsActivity open(Intent intent) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private SettingsActivity open(Class<?> screen) {
        // The screen's class name selects the fragment, and its simple name fills getIntent's
        // second argument, which other calls fill with a title such as Time.
        return open(SettingsActivity.getIntent(app, screen.getName(), screen.getSimpleName()));
    }

    /** A list choice as its dialog's OK hands it over: the screen's listener first, then stored. */
    @SuppressWarnings("unchecked")
    private static void choose(Preference preference, Object value) {
        // A listener that returns false vetoes the value, so nothing is stored, as with a real
        // dialog.
        if (!preference.callChangeListener(value)) return;
        // Only IntListPreference and MultiSelectListPreference are expected; any other preference
        // type fails the cast in the else branch.
        if (preference instanceof IntListPreference) ((IntListPreference) preference).setValue((Integer) value);
        else ((MultiSelectListPreference) preference).setValues((Set<String>) value);
    }

    /** A tap on a list preference, then on its entries in the list it opens (a multi-choice list then its OK). */
    private static void tap(Preference preference, int... entries) {
        // Opens the preference's list dialog; the latest dialog Robolectric recorded is taken to
        // be that one.
        preference.performClick();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int entry : entries) {
            // Clicks the row view the adapter builds for each index, passing the index as both
            // position and id.
            list.getListView().performItemClick(list.getListView().getAdapter().getView(entry, null, list.getListView()), entry, entry);
        }
        // A single-choice list closes itself after the click, so OK is pressed only if the dialog
        // is still open, as a multi-choice list stays.
        if (list.isShowing()) list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted to the main thread by the choice run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachHeaderOpensItsPreferenceScreen() {
        // With no screen extras the activity shows SettingsFragment, the header list.
        SettingsActivity settings = open(new Intent(app, SettingsActivity.class));
        assertTrue(settings.mFragment instanceof SettingsFragment);
        PreferenceScreen headers = settings.mFragment.getPreferenceScreen();

        for (int i = 0; i < headers.getPreferenceCount(); i++) {
            // Headers with no fragment open no screen, so they are skipped along with the
            // attachment screen.
            Preference header = headers.getPreference(i);
            // the attachments screen is pro (theAttachmentScreenStaysClosedForAnUnpaidUser)
            if (header.getFragment() == null || header.getFragment().equals(AttachmentPreferences.class.getName())) continue;
            // The cast relies on onBackPressed having restored the header fragment as mFragment
            // after the previous header.
            SettingsFragment from = (SettingsFragment) settings.mFragment;
            // Calls the same entry point a header click reaches, then idles so the new fragment is
            // created and its view inflated.
            settings.onPreferenceStartFragment(from, header);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(header.getFragment(), settings.mFragment.getClass().getName());
            // The header's fragment name is the failure message, so a screen without a view is
            // named in the report.
            assertNotNull(header.getFragment(), settings.mFragment.getView());
            // Returns to the header list before the next header is opened.
            settings.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aWeekStartPickedOnTheTimeScreenIsWhatTheAppReads() {
        SettingsActivity settings = open(SettingsActivity.getIntent(app, TimePreferences.class.getName(), "Time"));
        IntListPreference weekStart = settings.mFragment.findPreference("week_start_day");

        // Mirrors choose: the listener sees 1 before it is stored.
        if (weekStart.callChangeListener(1)) weekStart.setValue(1);

        assertEquals(1, Settings.Time.getWeekStartDay(app));
        // Changing the week start also marks the settings for sending to the watch.
        assertTrue("the watch gets the new week start", SettingsHelper.Watch.getSyncSettingsToWatch(app));
    }

    @Test
    public void aWeekNumberFormatPickedOnTheTimeScreenNumbersTheWeeks() {
        // The default locale is global JVM state, so it is saved here and restored in finally for
        // later tests.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // the device's own rules put 1 January 2027 in week 53
        try {
            tap(open(TimePreferences.class).mFragment.findPreference("weeknumber_format"), 2); // the US rules

            // The calendar DateTimeUtil hands out for week numbers follows the stored format
            // rather than the German default, and under it 1 January 2027 falls in week 1.
            Calendar weeks = DateTimeUtil.getWeekNumberCalendar(app);
            weeks.set(2027, Calendar.JANUARY, 1);
            assertEquals(1, weeks.get(Calendar.WEEK_OF_YEAR));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void aDefaultReminderPickedOnTheEventDefaultsScreenIsSetOnANewEvent() throws InterruptedException {
        // Both are set up before EditActivity is opened and saves.
        PhoneStartSetup.onboardingDone();
        PhoneStartSetup.initWorkManager();
        tap(open(EventDefaultPreferencesFragment.class).mFragment.findPreference("standard_reminder_time_events"), 4); // 15 minutes before

        // The new event starts 86,400,000 ms (24 h) from now and ends 90,000,000 ms (25 h) from
        // now, so it is one hour long and in the future.
        Intent insert = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI).setClass(app, EditActivity.class)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, System.currentTimeMillis() + 86_400_000L)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, System.currentTimeMillis() + 90_000_000L);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, insert).setup().get();
        ((android.widget.TextView) edit.findViewById(R.id.editevent_event_title)).setText("Budget review");
        // The save finishes in the background, so the reminder row is polled for below.
        shadowOf(edit).clickMenuItem(R.id.editevent_menu_save);

        // settle's result is asserted, so a save that never writes a reminder fails here rather
        // than on the next line.
        assertTrue("the new event's reminder is stored", PhoneStartSetup.settle(() -> reminderMinutes().size() == 1));
        assertEquals(List.of(15), reminderMinutes());
    }

    /**
     * Reads the minutes of every reminder row in the provider without a selection, so reminders of
     * all events are counted.
     */
    private List<Integer> reminderMinutes() {
        List<Integer> minutes = new java.util.ArrayList<>();
        try (android.database.Cursor c = app.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
                new String[]{CalendarContract.Reminders.MINUTES}, null, null, null)) {
            while (c.moveToNext()) minutes.add(c.getInt(0));
        }
        return minutes;
    }

    @Test
    public void viewSettingsChosenOnTheirScreensAreWhatTheViewsRead() {
        // A click flips the two-state preference; the assertion below expects it to be on
        // afterwards.
        open(MonthPreferences.class).mFragment.findPreference("month_show_event_time").performClick();
        // AgendaPreferences reads the set holding only "1" back as the int 2.
        choose(open(AgendaPreferences.class).mFragment.findPreference(AgendaPreferences.KEY_ALLDAY_INDICATOR), Set.of("1"));

        assertTrue(Settings.Month.getMonthShowEventTime(app));
        assertEquals("the agenda marks all-day events with the all-day text only", 2, AgendaPreferences.getAllDayIndicatorInt(app));
    }

    @Test
    public void theCreateScreenChoiceIsWhatNewEventsOpenWithAndItsProChoiceComesWithAPurchase() {
        SettingsActivity unpaid = open(CreateEditPreferences.class);
        IntListPreference createShows = unpaid.mFragment.findPreference("create_shows");
        // The pro entry value 4 is absent while no purchase is recorded.
        assertFalse("unpaid", Arrays.stream(createShows.getEntryValues()).anyMatch(v -> v == 4));
        choose(createShows, 2);
        assertEquals(2, Settings.CreateEdit.getCreateShows(app));

        ProUtil.addToFeatureSetAndSave(unpaid, ProUtil.PACKAGE_CREATION_MANIPULATION);
        // A newly opened screen, not the unpaid one above, is the one checked for entry 4.
        IntListPreference paid = open(CreateEditPreferences.class).mFragment.findPreference("create_shows");
        assertTrue(Arrays.stream(paid.getEntryValues()).anyMatch(v -> v == 4));
    }

    @Test
    public void aReminderModeChosenReplacesTheOneKeptWhileNotificationsWereBlocked() {
        // A kept mode of 0 is stored first, so the test can see the choice below replace it.
        SettingsHelper.Reminder.setLastNotificationMode(0, app);
        choose(open(ReminderPreferences.class).mFragment.findPreference("notification_mode"), 1);

        assertEquals(1, Settings.ReminderGeneral.getNotificationMode(app));
        // After the choice, the kept mode reads as -1.
        assertEquals(-1, SettingsHelper.Reminder.getLastNotificationMode(app));
    }

    @Test
    public void themeColoursArePickedOnlyAfterAPurchaseAndThePickIsTheThemesColour() {
        // Without a purchase, a tap on a colour swatch starts GoProActivity.
        ThemeColorPreferences unpaid = (ThemeColorPreferences) open(ThemeColorPreferences.class).mFragment;
        ListView themes = unpaid.requireView().findViewById(R.id.themecolor_list);
        // The action bar swatch is the first child of the actionbar container in that row.
        View elementsRow = themes.getAdapter().getView(2, null, themes); // the row of the additional elements
        View actionbarSwatch = ((ViewGroup) elementsRow.findViewById(R.id.themecolor_actionbar)).getChildAt(0);
        actionbarSwatch.performClick();
        // getNextStartedActivity consumes the recorded intent, so later checks see only newer
        // starts.
        assertEquals(GoProActivity.class.getName(), shadowOf(unpaid.requireActivity()).getNextStartedActivity().getComponent().getClassName());

        ProUtil.addToFeatureSetAndSave(unpaid.requireActivity(), ProUtil.PACKAGE_THEME_WIDGETS);
        ThemeColorPreferences paid = (ThemeColorPreferences) open(ThemeColorPreferences.class).mFragment;
        // The two keys carry the element number and the chosen colour that
        // applyAdditionalElementColor reads.
        Bundle picked = new Bundle(); // the colour picker's answer for element 41, the action bar
        picked.putInt("content_untouched_value_int", 41);
        picked.putInt("content_selected_color", 0xFF795548);
        paid.applyAdditionalElementColor(picked);

        // The action bar colour is looked up for the theme Settings reports as current.
        assertEquals(0xFF795548, ThemeUtil.getActionbarColor(app, Settings.Themecolor.getTheme(app)));
    }

    @Test
    public void aFavoriteBarColourPickedInTheDarkVioletThemeIsThatThemesAndNotTheLightOnes() {
        Settings.Themecolor.setTheme(app, 9); // dark violet bloom
        // Theme 8's favorite bar colour is captured before the pick, for the comparison below.
        int light = ThemeUtil.getFavoritebarColor(app, 8);
        ThemeColorPreferences screen = (ThemeColorPreferences) open(ThemeColorPreferences.class).mFragment;
        Bundle picked = new Bundle(); // the colour picker's answer for element 51, the favorite bar
        picked.putInt("content_untouched_value_int", 51);
        picked.putInt("content_selected_color", 0xFF795548);
        // The pick applies to the theme set above, 9.
        screen.applyAdditionalElementColor(picked);

        assertEquals(0xFF795548, ThemeUtil.getFavoritebarColor(app, 9));
        assertEquals("the light violet bloom theme keeps its colour", light, ThemeUtil.getFavoritebarColor(app, 8));
    }

    @Test
    public void theFabSwitchedOnIsShownAndEmptyingItsActionsSwitchesItOff() {
        SettingsActivity fab = open(UiFabPreferences.class);
        // The click turns the FAB on; its views then read as the default set 1, 4 and 6.
        fab.mFragment.findPreference("fab_enabled").performClick();
        assertTrue(Settings.UiFab.getFabEnabled(app));
        assertEquals("the default views", Set.of("1", "4", "6"), Settings.UiFab.getFabViews(app));

        // An empty action set is accepted and turns the FAB off again.
        choose(fab.mFragment.findPreference("fab_actions"), Set.of());
        assertFalse(Settings.UiFab.getFabEnabled(app));
    }

    @Test
    public void moonPhasesChosenAreTheOnesTheMoonCalendarShows() {
        // Both entries are clicked in the multi-choice dialog, which tap then confirms with OK;
        // the stored phases read back as the keys new and full.
        tap(open(SpecialCalendarsPreferences.class).mFragment.findPreference("moon_phases"), 0, 1); // new and full moon

        assertEquals(Set.of("new", "full"), MoonPhaseUtil.getSelectedPhases(app));
    }

    @Test
    public void aPeriodicEventSyncChosenIsScheduledForTheAppsAccounts() {
        // The account, of type com.welmerel.bizcal, is added to the shadow AccountManager and made
        // syncable for the calendar authority, so a sync can be scheduled on it.
        Account account = new Account("me@example.com", "com.welmerel.bizcal");
        shadowOf(AccountManager.get(app)).addAccount(account);
        ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 1);
        IntListPreference events = open(MaintenancePreferences.class).mFragment.findPreference("sync_periodic_events_frequency");
        // The first entry's value, a period in seconds, is used, so the test follows whatever the
        // list offers.
        int seconds = events.getEntryValues()[0];

        choose(events, seconds);

        assertEquals(seconds, Settings.Maintenance.getSyncPeriodicEventsFrequency(app));
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(account, CalendarContract.AUTHORITY);
        // Exactly one periodic sync is registered for the account and authority, and it has the
        // chosen period.
        assertEquals(1, syncs.size());
        assertEquals(seconds, syncs.get(0).period);
    }

    @Test
    public void theAttachmentScreenOpensOnlyAfterAPurchase() {
        Intent attachments = SettingsActivity.getIntent(app, AttachmentPreferences.class.getName(), "Attachments");
        SettingsActivity unpaid = open(attachments);
        // Without a purchase, no screen fragment is created, yet the activity stays open.
        assertNull(unpaid.mFragment);
        assertFalse(unpaid.isFinishing());

        // The same feature package as the create-and-edit pro entries unlocks the attachment
        // screen.
        ProUtil.addToFeatureSetAndSave(unpaid, ProUtil.PACKAGE_CREATION_MANIPULATION);
        assertTrue(open(attachments).mFragment instanceof AttachmentPreferences);
    }

    @Test
    public void theSystemsNotificationSettingsLinkOpensTheReminderScreen() {
        // The category the system uses to link to an app's notification settings; the activity
        // answers it with ReminderPreferences.
        Intent fromSystem = new Intent(app, SettingsActivity.class)
                .addCategory(android.app.Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES);

        assertTrue(open(fromSystem).mFragment instanceof ReminderPreferences);
    }

    @Test
    public void maintenanceEntriesOpenTheImportExportScreenAndTheCalendarOnesOnlyForPro() {
        // Storage permission is granted before the export entries are clicked.
        shadowOf(app).grantPermissions(com.welmerel.bizcal.permissions.PermissionGroup.STORAGE);
        SettingsActivity settings = open(SettingsActivity.getIntent(app, MaintenancePreferences.class.getName(), "Maintenance"));
        Preference exportSettings = settings.mFragment.findPreference("export_settings");
        Preference exportCalendars = settings.mFragment.findPreference("export_calendars");

        // The click goes straight to onPreferenceTreeClick, the screen's handler for its entries.
        settings.mFragment.onPreferenceTreeClick(exportSettings);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ImportExportActivity.class.getName(), next.getComponent().getClassName());
        // -1 as the default makes a missing mode extra fail the comparison.
        assertEquals(ImportExportActivity.MODE_EXPORT_SETTINGS, next.getIntExtra("mode", -1));

        settings.mFragment.onPreferenceTreeClick(exportCalendars);
        // No activity is started for calendar export while no purchase is recorded.
        assertNull("refused for an unpaid user", shadowOf(settings).getNextStartedActivity());
    }
}
