/*
 * Exercises settings backup in both directions. The .bc2 test goes through the progress dialog,
 * and the old-format tests go through the readers of serialized backups. Each test starts with a
 * Home calendar and a BusinessCalendar2 folder on external storage. runDialog launches the dialog
 * activity with an export or import bundle and waits until a predicate on the outcome holds. The
 * old-format tests write a Java-serialized HashMap by hand, holding "Preferences", "ongoing_cals"
 * or "history" entries, and check what the importer puts into settings, calendar choices and
 * locations; the last test feeds a broken and a foreign file and expects both to be refused.
 */
package com.welmerel.bizcal.ui.settings.importexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.database.Cursor;
import android.os.Environment;
import android.provider.CalendarContract;

import com.welmerel.bizcal.data.model.LocationItem;
import com.welmerel.bizcal.data.ops.LocationManager;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.SettingsImportExportProgressDialogFragment;
import com.welmerel.bizcal.util.ProUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

/** Settings backup and restore from .bc2 and the old .bcs form. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Backup folder prepared in setUp; backups() scans it, and the .bcs files of the first and
     * last old-format tests are written into it.
     */
    private File folder;

    @Before
    public void setUp() {
        PhoneStartSetup.calendarProvider().addCalendar("local", "Home", 0xFF3F51B5);
        // the export screen's helper creates the folder before it exports
        folder = new File(Environment.getExternalStorageDirectory(), "BusinessCalendar2");
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists, such as one left by an earlier test.
        assertTrue(folder.isDirectory() || folder.mkdirs());
    }

    /** Runs the export/import screens' progress dialog with the bundle they hand it, until done. */
    private void runDialog(Bundle args, Predicate<DialogActivity> done) throws InterruptedException {
        Intent intent = DialogActivity.getIntent(app, SettingsImportExportProgressDialogFragment.class, args);
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        // The result of settle is asserted, so a predicate that never comes true fails the test
        // instead of letting it check stale state.
        assertTrue(PhoneStartSetup.settle(() -> done.test(dialog)));
    }

    private File[] backups() {
        // listFiles returns null when the folder cannot be listed, hence the empty-array fallback
        // on the next line.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".bc2"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void settingsBackUpToABc2FileAndComeBackFromIt() throws Exception {
        Settings.Time.setWeekStartDay(app, 1);
        SettingsHelper.Day.setShowDaySlider(app, false);

        // The wait ends when exactly one .bc2 file exists; the import step below reads
        // backups()[0], so it relies on this single file.
        runDialog(SettingsImportExportProgressDialogFragment.createExportBundle(new int[]{0}, false), dialog -> backups().length == 1);
        // Both values are changed after the export, so the final assertions pass only if the
        // import brings back 1 and false.
        Settings.Time.setWeekStartDay(app, 3);
        SettingsHelper.Day.setShowDaySlider(app, true);
        // the import screen reads the chosen file, then hands it to the dialog
        ImportExportSettings chosen = ImportExportSettings.getSettings(backups()[0].getPath());
        // The parsed file goes into the import bundle, and the import run is waited for through
        // the dialog activity finishing.
        runDialog(SettingsImportExportProgressDialogFragment.createImportBundle(true, new int[]{0}, chosen, null),
                DialogActivity::isFinishing);

        assertEquals(1, Settings.Time.getWeekStartDay(app));
        assertFalse(SettingsHelper.Day.getShowDaySlider(app));
    }

    @Test
    public void anOldBcsBackupRestoresItsPreferences() throws Exception {
        // Old .bcs layout: a serialized HashMap whose "Preferences" entry maps preference keys to
        // their values.
        HashMap<String, Object> preferences = new HashMap<>();
        preferences.put("week_start_day", 1);
        preferences.put("start_time", 420);
        HashMap<String, Object> backup = new HashMap<>();
        backup.put("Preferences", preferences);
        File bcs = new File(folder, "old.bcs");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(bcs))) {
            out.writeObject(backup);
        }

        // Reading and applying are separate steps: getSettings deserializes the file, and
        // importOldSettings writes the values into the app's settings.
        HashMap<String, ?> read = SettingsImportOldCalendar.getSettings(bcs.getPath());
        SettingsImportOldCalendar.importOldSettings(app, read, new int[]{0});

        assertEquals(1, Settings.Time.getWeekStartDay(app));
        assertEquals(420, Settings.Time.getStartTime(app));
    }

    @Test
    public void theFirstAppsBackupKeepsItsOngoingCalendars() throws Exception {
        PhoneStartSetup.grantCalendarPermission();
        // The full pro package is saved before the import, alongside the calendar permission
        // granted above.
        ProUtil.addToFeatureSetAndSave(Robolectric.buildActivity(Activity.class).setup().get(), ProUtil.PACKAGE_FULL);
        HashMap<String, String> home = new HashMap<>();
        home.put("calName", "Home");
        HashMap<Object, Object> ongoing = new HashMap<>();
        // The ongoing map is keyed by a map that holds the calendar's display name, not its id,
        // which is why the assertion looks up Home's _id by name.
        ongoing.put(home, "cal");
        HashMap<String, Object> backup = new HashMap<>();
        backup.put("Preferences", new HashMap<String, Object>());
        backup.put("ongoing_cals", ongoing);
        // importDefaultBackup takes no path, so the backup is written to the fixed
        // BusinessCalendar/backup file under external storage rather than to the BusinessCalendar2
        // folder.
        File bcs = new File(Environment.getExternalStorageDirectory(), "BusinessCalendar/backup");
        assertTrue(bcs.getParentFile().isDirectory() || bcs.getParentFile().mkdirs());
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(bcs))) {
            out.writeObject(backup);
        }

        // Called by its full name because this SettingsImportOldCalendar, in the settings
        // subpackage, shares its simple name with the class used by the tests above.
        com.welmerel.bizcal.ui.settings.importexport.settings.SettingsImportOldCalendar.importDefaultBackup(app);

        String homeId;
        try (Cursor c = app.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, new String[]{"_id"},
                "calendar_displayName = ?", new String[]{"Home"}, null)) {
            assertTrue(c.moveToFirst());
            homeId = c.getString(0);
        }
        // Expects Home's id as the only ongoing calendar.
        assertEquals(Collections.singleton(homeId), Settings.ReminderOngoing.getOngoingCalendars(app));
    }

    @Test
    public void theFirstAppsBackupBringsBackItsLocations() throws Exception {
        // Each location is a map of strings; count "4" must come back as the number 4.
        HashMap<String, String> place = new HashMap<>();
        place.put("content", "Alexanderplatz 1, Berlin");
        place.put("count", "4");
        place.put("timestamp", "1767261600000");
        HashMap<String, Object> backup = new HashMap<>();
        // the history list holds the titles first, then the locations
        backup.put("history", new ArrayList<>(Arrays.asList(new ArrayList<>(), new ArrayList<>(Collections.singletonList(place)))));
        File bcs = new File(Environment.getExternalStorageDirectory(), "BusinessCalendar/backup");
        assertTrue(bcs.getParentFile().isDirectory() || bcs.getParentFile().mkdirs());
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(bcs))) {
            out.writeObject(backup);
        }

        com.welmerel.bizcal.ui.settings.importexport.settings.SettingsImportOldCalendar.importDefaultBackup(app);

        // Read back through a fresh LocationManager, so the check sees what the import stored.
        List<LocationItem> places = new LocationManager(app).getItems();
        assertEquals(1, places.size());
        assertEquals("Alexanderplatz 1, Berlin", places.get(0).getLocation());
        assertEquals(4, places.get(0).getCount());
    }

    @Test
    public void corruptOrForeignBackupFilesAreRefused() throws Exception {
        File bc2 = new File(folder, "broken.bc2");
        Files.write(bc2.toPath(), "not a backup {".getBytes(StandardCharsets.UTF_8));
        boolean refused;
        // Either a null result or a RuntimeException counts as refusal, so the test accepts both
        // ways getSettings may reject text that does not parse.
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
        // For a .bcs file holding a class other than a settings value, the expected refusal is a
        // null result, not an exception.
        assertNull(SettingsImportOldCalendar.getSettings(bcs.getPath()));
    }
}
