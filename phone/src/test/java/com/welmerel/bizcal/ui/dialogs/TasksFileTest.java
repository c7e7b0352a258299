/*
 * Tests task export to a .bc2t file and its import into a chosen list, against the app's own
 * TasksProvider registered under Robolectric. setUp adds two lists, home and office; tests insert
 * tasks into home, export them with TasksExportHelperFragment.exportTasks, and import through
 * importInto, which hosts TasksImportExportProgressDialogFragment in a DialogActivity and polls
 * the main looper. titlesIn gives a list's untrashed task titles sorted by title, which the
 * assertions compare. The remaining tests check the export screen's list picker, and that a file
 * of another kind or a missing file ends the dialog with the import-failed toast.
 */
package com.welmerel.bizcal.ui.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.provider.TasksProvider;
import com.welmerel.bizcal.ui.settings.importexport.ImportExportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** Tasks export to a .bc2t file and import into a chosen task list. */
@RunWith(RobolectricTestRunner.class)
public class TasksFileTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registering the provider under its authority routes the content resolver calls below to
        // it, so it has to come before the lists are inserted.
        Robolectric.setupContentProvider(TasksProvider.class, TasksContract.AUTHORITY);
        insertList("home", "Home");
        insertList("office", "Office");
    }

    private void insertList(String id, String name) {
        ContentValues v = new ContentValues();
        v.put("tasklist_id", id);
        v.put("tasklist_name", name);
        v.put("tasklist_color", 0xFF009688);
        v.put("tasklist_timezone", TimeZone.getDefault().getID());
        v.put("tasklist_custom_notification_channel_version", 0);
        v.put("tasklist_visibility", 1);
        v.put("tasklist_favorite", 0);
        v.put("tasklist_is_primary", 0);
        v.put("tasklist_access_level", 700);
        v.put("tasklist_account_name", "Local");
        v.put("tasklist_account_type", "local");
        app.getContentResolver().insert(TasksContract.Tasklists.CONTENT_URI, v);
    }

    private void insertTask(String id, String parentId, String title) {
        // Every task goes into the home list; an empty parentId makes a top-level task, and "t1"
        // as parent makes a subtask of t1.
        app.getContentResolver().insert(TasksContract.Tasks.CONTENT_URI, com.welmerel.bizcal.testing.PhoneStartSetup.taskRow(id, "home", parentId, title));
    }

    private List<String> titlesIn(String listId) {
        List<String> titles = new ArrayList<>();
        // Trashed tasks are left out, and sorting by title makes the expected lists alphabetical,
        // as in Buy milk, Call the bank, Oat milk.
        try (Cursor c = app.getContentResolver().query(TasksContract.Tasks.CONTENT_URI, new String[]{"task_title"},
                "tasklist_id = ? AND task_trashed = 0", new String[]{listId}, "task_title")) {
            c.moveToPosition(-1); // the provider hands its cursors over on the first row
            while (c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }

    /** Runs the import screen's progress dialog on the file until the tasks arrive, or with none expected until it closes (at most ten seconds). */
    private DialogActivity importInto(String listId, String path, int expected) throws InterruptedException {
        Intent intent = DialogActivity.getIntent(app, TasksImportExportProgressDialogFragment.class,
                TasksImportExportProgressDialogFragment.createBundle(path, listId));
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        // Checks every 50 ms for at most ten seconds; on a timeout it returns anyway and the
        // test's assertions then fail.
        for (long until = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < until; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            // With expected above zero it waits for the list to hold that many tasks; with zero it
            // waits for the dialog to finish.
            if (expected > 0 ? titlesIn(listId).size() >= expected : dialog.isFinishing()) break;
        }
        // One more idle lets queued main-thread work, such as the toast and the finish, run before
        // the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void tasksExportToABc2tFileAndImportIntoAnotherList() throws Exception {
        insertTask("t1", "", "Buy milk");
        insertTask("t1a", "t1", "Oat milk");
        insertTask("t2", "", "Call the bank");

        String path = TasksExportHelperFragment.exportTasks(app, new String[]{"home"}, null);
        // Three is the number of exported tasks, the subtask included.
        importInto("office", path, 3);

        assertTrue(path, path.endsWith(".bc2t"));
        assertEquals(List.of("Buy milk", "Call the bank", "Oat milk"), titlesIn("office"));
        // The export leaves the home list's three tasks in place.
        assertEquals(3, titlesIn("home").size());
    }

    /** A list that already holds the parent (same title, list name and account): the new subtask from the file goes under it. */
    @Test
    public void aNewSubtaskGoesUnderTheParentTheListAlreadyHolds() throws Exception {
        insertTask("t1", "", "Buy milk");
        insertTask("t1a", "t1", "Oat milk");
        // Exporting before home2 exists keeps the file to home's two tasks.
        String path = TasksExportHelperFragment.exportTasks(app, new String[]{"home"}, null);
        // home2 has home's name and the same account, and holds its own Buy milk as p1.
        insertList("home2", "Home");
        app.getContentResolver().insert(TasksContract.Tasks.CONTENT_URI, com.welmerel.bizcal.testing.PhoneStartSetup.taskRow("p1", "home2", "", "Buy milk"));

        // Two is p1 plus the imported Oat milk; the file's Buy milk is not added a second time.
        importInto("home2", path, 2);

        assertEquals(List.of("Buy milk", "Oat milk"), titlesIn("home2"));
        try (Cursor c = app.getContentResolver().query(TasksContract.Tasks.CONTENT_URI, new String[]{"task_parent_id"},
                "tasklist_id = ? AND task_title = ?", new String[]{"home2", "Oat milk"}, null)) {
            assertTrue(c.moveToFirst());
            // The imported subtask points at the task already in the list, not at the file's t1.
            assertEquals("p1", c.getString(0));
        }
    }

    @Test
    public void theExportScreenOffersTheAlphabeticallyFirstTaskListToo() {
        Intent exportTasks = new Intent(app, ImportExportActivity.class).putExtra(ImportExportActivity.EXTRA_MODE, ImportExportActivity.MODE_EXPORT_TASKS);
        ImportExportActivity screen = Robolectric.buildActivity(ImportExportActivity.class, exportTasks).setup().get();
        ListPickerDialogAdapter lists = (ListPickerDialogAdapter) ((ListView) screen.findViewById(com.welmerel.bizcal.R.id.list)).getAdapter();
        assertEquals(List.of("Home", "Local task list", "Office"), Arrays.asList(lists.getPrimary())); // the provider keeps its own list too

        // Position 0 is Home, the first name alphabetically; pressing execute must pass just its
        // id on to the next activity.
        lists.selectPosition(0);
        screen.findViewById(com.welmerel.bizcal.R.id.calendars_im_export_execute_btn).performClick();
        assertArrayEquals(new String[]{"home"}, shadowOf(screen).getNextStartedActivity().getStringArrayExtra("tasklist_ids"));
    }

    @Test
    public void aFileOfAnotherKindImportsNothing() throws Exception {
        // The name ends in .bc2t but the content is a settings JSON, so the import has to reject
        // it on content alone.
        File settings = new File(app.getCacheDir(), "settings.bc2t");
        Files.write(settings.toPath(), "{\"mSettingsModel\":{\"week_start_day\":1}}".getBytes(StandardCharsets.UTF_8));

        // Zero expected tasks makes importInto wait for the dialog to close.
        DialogActivity dialog = importInto("office", settings.getPath(), 0);

        assertTrue(dialog.isFinishing());
        assertEquals(app.getString(com.welmerel.bizcal.R.string.notify_import_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), titlesIn("office"));
    }

    @Test
    public void aMissingFileImportsNothing() throws Exception {
        // No file is ever written at this path.
        DialogActivity dialog = importInto("office", new File(app.getCacheDir(), "gone.bc2t").getPath(), 0);

        assertTrue(dialog.isFinishing());
        assertEquals(app.getString(com.welmerel.bizcal.R.string.notify_import_failed), ShadowToast.getTextOfLatestToast());
    }
}
