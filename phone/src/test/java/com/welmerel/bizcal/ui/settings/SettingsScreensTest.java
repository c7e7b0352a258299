package com.welmerel.bizcal.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.preference.IntListPreference;
import com.welmerel.bizcal.testing.CalendarProviderStandIn;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.settings.importexport.ImportExportActivity;
import com.welmerel.bizcal.util.ProUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings host (job 51) and its preference screens (jobs 52-60). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PhoneStartSetup.grantCalendarPermission();
        PhoneStartSetup.playServicesVersionEntry();
        CalendarProviderStandIn.register().addCalendar("local", "Home", 0xFF3F51B5);
    }

    private static SettingsActivity open(Intent intent) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    @Test
    public void eachHeaderOpensItsPreferenceScreen() {
        SettingsActivity settings = open(new Intent(app, SettingsActivity.class));
        assertTrue(settings.mFragment instanceof SettingsFragment);
        PreferenceScreen headers = settings.mFragment.getPreferenceScreen();

        for (int i = 0; i < headers.getPreferenceCount(); i++) {
            Preference header = headers.getPreference(i);
            // the attachments screen is pro (theAttachmentScreenStaysClosedForAnUnpaidUser)
            if (header.getFragment() == null || header.getFragment().equals(AttachmentPreferences.class.getName())) continue;
            SettingsFragment from = (SettingsFragment) settings.mFragment;
            settings.onPreferenceStartFragment(from, header);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(header.getFragment(), settings.mFragment.getClass().getName());
            assertNotNull(header.getFragment(), settings.mFragment.getView());
            settings.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aWeekStartPickedOnTheTimeScreenIsWhatTheAppReads() {
        SettingsActivity settings = open(SettingsActivity.getIntent(app, TimePreferences.class.getName(), "Time"));
        IntListPreference weekStart = settings.mFragment.findPreference("week_start_day");

        if (weekStart.callChangeListener(1)) weekStart.setValue(1);

        assertEquals(1, Settings.Time.getWeekStartDay(app));
        assertTrue("the watch gets the new week start", SettingsHelper.Watch.getSyncSettingsToWatch(app));
    }

    @Test
    public void theAttachmentScreenOpensOnlyAfterAPurchase() {
        Intent attachments = SettingsActivity.getIntent(app, AttachmentPreferences.class.getName(), "Attachments");
        SettingsActivity unpaid = open(attachments);
        assertNull(unpaid.mFragment);
        assertFalse(unpaid.isFinishing());

        ProUtil.addToFeatureSetAndSave(unpaid, ProUtil.PACKAGE_CREATION_MANIPULATION);
        assertTrue(open(attachments).mFragment instanceof AttachmentPreferences);
    }

    @Test
    public void theSystemsNotificationSettingsLinkOpensTheReminderScreen() {
        Intent fromSystem = new Intent(app, SettingsActivity.class)
                .addCategory(android.app.Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES);

        assertTrue(open(fromSystem).mFragment instanceof ReminderPreferences);
    }

    @Test
    public void maintenanceEntriesOpenTheImportExportScreenAndTheCalendarOnesOnlyForPro() {
        shadowOf(app).grantPermissions(com.welmerel.bizcal.permissions.PermissionGroup.STORAGE);
        SettingsActivity settings = open(SettingsActivity.getIntent(app, MaintenancePreferences.class.getName(), "Maintenance"));
        Preference exportSettings = settings.mFragment.findPreference("export_settings");
        Preference exportCalendars = settings.mFragment.findPreference("export_calendars");

        settings.mFragment.onPreferenceTreeClick(exportSettings);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ImportExportActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ImportExportActivity.MODE_EXPORT_SETTINGS, next.getIntExtra("mode", -1));

        settings.mFragment.onPreferenceTreeClick(exportCalendars);
        assertNull("refused for an unpaid user", shadowOf(settings).getNextStartedActivity());
    }
}
