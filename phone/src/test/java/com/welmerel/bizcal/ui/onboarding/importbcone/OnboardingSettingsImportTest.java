/*
 * Writes a serialized HashMap backup to BusinessCalendar/backup on external storage and runs the
 * settings import task on it twice. The first run must copy week_start_day into the app's settings
 * and set the settings-imported flag. The second run comes after the value has been changed and
 * must leave it alone.
 */
package com.welmerel.bizcal.ui.onboarding.importbcone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.testing.PhoneStartSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/** Onboarding takes over the first app's default settings backup, once. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingSettingsImportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theFirstAppsDefaultBackupIsTakenOverOnce() throws Exception {
        PhoneStartSetup.calendarProvider();
        // The backup is a map whose Preferences entry holds the key/value pairs to import; here
        // that is only week_start_day = 1.
        HashMap<String, Object> preferences = new HashMap<>();
        preferences.put("week_start_day", 1);
        HashMap<String, Object> backup = new HashMap<>();
        backup.put("Preferences", preferences);
        File folder = new File(Environment.getExternalStorageDirectory(), "BusinessCalendar");
        // The folder may already exist from an earlier test in the same JVM; otherwise mkdirs must
        // create it.
        assertTrue(folder.isDirectory() || folder.mkdirs());
        // Standard Java object serialization writes the whole map into the file named backup.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "backup")))) {
            out.writeObject(backup);
        }

        // doInBackground is called directly, so the import runs synchronously on the test thread
        // and can be asserted at once.
        new ImportSettingsAsyncTask(app).doInBackground();
        assertEquals(1, Settings.Time.getWeekStartDay(app));
        assertTrue(SettingsHelper.Setup.getSettingsImported(app));

        // a later change is not overwritten by the onboarding running again
        Settings.Time.setWeekStartDay(app, 3);
        new ImportSettingsAsyncTask(app).doInBackground();
        // The value is 3, not the backup's 1: the second run leaves the changed value in place.
        assertEquals(3, Settings.Time.getWeekStartDay(app));
    }
}
