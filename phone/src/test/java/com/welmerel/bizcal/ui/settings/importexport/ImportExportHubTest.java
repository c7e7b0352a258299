/*
 * Opens the import/export activity once per mode and checks which fragment ends up in its settings
 * container. Before any screen is opened, the test mounts external storage, grants calendar
 * permission, adds one calendar and saves the full pro package. Modes 0 to 7 are then matched by
 * index against the list of expected fragment classes. Mode 8 must make the activity finish.
 */
package com.welmerel.bizcal.ui.settings.importexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.settings.importexport.birthdays.ExportBirthdaysFragment;
import com.welmerel.bizcal.ui.settings.importexport.birthdays.ImportBirthdaysFragment;
import com.welmerel.bizcal.util.ProUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

/** The import/export hub: each mode 0-7 opens its screen; an unknown mode closes. */
@RunWith(RobolectricTestRunner.class)
public class ImportExportHubTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Passes the mode as an intent extra and runs the activity through its lifecycle with setup(),
     * so the fragment has been added before the caller looks for it.
     */
    private static ImportExportActivity open(Application app, int mode) {
        Intent intent = new Intent(app, ImportExportActivity.class).putExtra(ImportExportActivity.EXTRA_MODE, mode);
        return Robolectric.buildActivity(ImportExportActivity.class, intent).setup().get();
    }

    @Test
    public void eachModeOpensItsScreenAndAnUnknownModeCloses() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PhoneStartSetup.grantCalendarPermission();
        PhoneStartSetup.calendarProvider().addCalendar("local", "Home", 0xFF3F51B5);
        ProUtil.addToFeatureSetAndSave(Robolectric.buildActivity(Activity.class).setup().get(), ProUtil.PACKAGE_FULL);
        // The list order is the mode order: mode n expects the class at index n, and the loop
        // below runs over exactly this many modes.
        List<Class<?>> screens = List.of(ImportSettingsFragment.class, ExportSettingsFragment.class,
                ImportCalendarsFragment.class, ExportCalendarsFragment.class, ExportTasksFragment.class,
                ImportTasksFragment.class, ExportBirthdaysFragment.class, ImportBirthdaysFragment.class);

        for (int mode = 0; mode < screens.size(); mode++) {
            ImportExportActivity hub = open(app, mode);
            Fragment screen = hub.getSupportFragmentManager().findFragmentById(R.id.settings_im_export_view);
            // Classes are compared, not instances; an empty container gives null rather than a
            // NullPointerException, so the failure message still names the mode.
            assertEquals("mode " + mode, screens.get(mode), screen == null ? null : screen.getClass());
        }
        // 8 is one past the last listed mode, the first value outside 0-7.
        assertTrue(open(app, 8).isFinishing());
    }
}
