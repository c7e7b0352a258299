package com.welmerel.bizcal.ui.settings.importexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.testing.CalendarProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/** Settings backup (job 62) and restore from .bc2 and the old .bcs form (job 63). */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File folder;

    @Before
    public void setUp() {
        CalendarProviderStandIn.register().addCalendar("local", "Home", 0xFF3F51B5);
        // the export screen's helper creates the folder before it exports
        folder = new File(Environment.getExternalStorageDirectory(), "BusinessCalendar2");
        assertTrue(folder.isDirectory() || folder.mkdirs());
    }

    @Test
    public void settingsBackUpToABc2FileAndComeBackFromIt() throws Exception {
        Settings.Time.setWeekStartDay(app, 1);
        SettingsHelper.Day.setShowDaySlider(app, false);

        String path = ImportExportSettings.exportSettings(app, new int[]{0});
        Settings.Time.setWeekStartDay(app, 3);
        SettingsHelper.Day.setShowDaySlider(app, true);
        ImportExportSettings.importSettings(app, ImportExportSettings.getSettings(path), new int[]{0});

        assertTrue(path, path.endsWith(".bc2"));
        assertEquals(1, Settings.Time.getWeekStartDay(app));
        assertFalse(SettingsHelper.Day.getShowDaySlider(app));
    }

    @Test
    public void anOldBcsBackupRestoresItsPreferences() throws Exception {
        HashMap<String, Object> preferences = new HashMap<>();
        preferences.put("week_start_day", 1);
        preferences.put("start_time", 420);
        HashMap<String, Object> backup = new HashMap<>();
        backup.put("Preferences", preferences);
        File bcs = new File(folder, "old.bcs");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(bcs))) {
            out.writeObject(backup);
        }

        HashMap<String, ?> read = SettingsImportOldCalendar.getSettings(bcs.getPath());
        SettingsImportOldCalendar.importOldSettings(app, read, new int[]{0});

        assertEquals(1, Settings.Time.getWeekStartDay(app));
        assertEquals(420, Settings.Time.getStartTime(app));
    }

    @Test
    public void corruptOrForeignBackupFilesAreRefused() throws Exception {
        File bc2 = new File(folder, "broken.bc2");
        Files.write(bc2.toPath(), "not a backup {".getBytes(StandardCharsets.UTF_8));
        boolean refused;
        try {
            refused = ImportExportSettings.getSettings(bc2.getPath()) == null;
        } catch (RuntimeException e) {
            refused = true;
        }
        assertTrue("a corrupt .bc2 is refused", refused);

        // an old backup may hold only settings values; another serialized class is not loaded
        HashMap<String, Object> foreign = new HashMap<>();
        foreign.put("Preferences", new File("/data"));
        File bcs = new File(folder, "foreign.bcs");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(bcs))) {
            out.writeObject(foreign);
        }
        assertNull(SettingsImportOldCalendar.getSettings(bcs.getPath()));
    }
}
