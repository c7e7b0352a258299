package com.welmerel.bizcal.ui.onboarding.importbcone;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.provider.TasksProvider;
import com.welmerel.bizcal.data.tasks.BizTasksInsertService;
import com.welmerel.bizcal.data.tasks.BizTasksTables;
import com.welmerel.bizcal.testing.PhoneStartSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Onboarding takes over the local task lists of the previous tasks app, BizTasks. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingBizTasksImportTest {
    /**
     * The Robolectric application, whose content resolver reaches both registered providers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Stands in for the BizTasks app's provider: a default local list, another local one and a Google one. */
    public static class BizTasksStandIn extends ContentProvider {
        /**
         * Returning true reports the provider as loaded; nothing needs preparing because the rows
         * are built anew on each query.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the list URI gets the list rows; every other URI is answered as a task query.
            if (uri.equals(BizTasksTables.TASKLIST_CONTENT_URI)) {
                // is_default marks the list whose name the app's own local list takes, as the
                // assertion message below states.
                MatrixCursor lists = new MatrixCursor(new String[]{"tl_id", "title", "list_color", "google_id", "account", "is_default"});
                lists.addRow(new Object[]{"1", "Inbox", 0xFF3F51B5, null, null, 1});
                lists.addRow(new Object[]{"2", "Errands", 0xFF009688, null, null, 0});
                // The one row with a google_id and an account; no task rows are served for list 3,
                // so it adds nothing to the asserted result.
                lists.addRow(new Object[]{"3", "Work", 0xFFE91E63, "g-3", "me@example.com", 0});
                return lists;
            }
            // A fresh cursor on each call; args[0] is the list id the service binds, so this
            // branch needs at least one selection argument.
            MatrixCursor tasks = new MatrixCursor(new String[]{"title", "notes", "completed", "due", "allday"});
            // the service asks for the not deleted tasks of one list ("ownerList = ? AND deleted = 0")
            if ("1".equals(args[0])) tasks.addRow(new Object[]{"Call mom", "", 0, null, 0});
            // List 3 and any other id get an empty cursor.
            if ("2".equals(args[0])) tasks.addRow(new Object[]{"Buy milk", "oat", 0, null, 0});
            return tasks;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Reads the imported tasks through the app's tasks provider, sorted by title, and names each
     * task's list with a second query on its tasklist_id. For example, a task Buy milk whose list
     * row is named Errands becomes "Buy milk in Errands".
     */
    private List<String> tasksByList() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(TasksContract.Tasks.CONTENT_URI, new String[]{"task_title", "tasklist_id"},
                null, null, "task_title")) {
            c.moveToPosition(-1); // the provider hands its cursors over on the first row
            while (c.moveToNext()) {
                try (Cursor list = app.getContentResolver().query(TasksContract.Tasklists.CONTENT_URI, new String[]{"tasklist_name"},
                        "tasklist_id = ?", new String[]{c.getString(1)}, null)) {
                    // The result of moveToFirst is not checked: every imported task is expected to
                    // point at an existing list row.
                    list.moveToFirst();
                    rows.add(c.getString(0) + " in " + list.getString(0));
                }
            }
        }
        return rows;
    }

    @Test
    public void theLocalBizTasksListsAndTheirTasksAreTakenOver() throws InterruptedException {
        // The app's own tasks provider receives the imported lists and tasks, so it must be
        // registered before the service starts writing.
        Robolectric.setupContentProvider(TasksProvider.class, TasksContract.AUTHORITY);
        Robolectric.setupContentProvider(BizTasksStandIn.class, BizTasksTables.AUTHORITY);

        // create() runs the service's onCreate; onStartCommand is then called by hand with the
        // service's own intent, flags 0 and start id 1.
        BizTasksInsertService service = Robolectric.buildIntentService(BizTasksInsertService.class).create().get();
        service.onStartCommand(BizTasksInsertService.getIntent(app), 0, 1);
        // the lists and tasks are saved in the background (CalendarQueryHandler)
        PhoneStartSetup.settle(() -> tasksByList().size() >= 2);

        // The rows come sorted by task title, so Buy milk precedes Call mom; list 2 appears as
        // Errands, and the app's local list appears as Inbox, the name of list 1 (is_default 1).
        assertEquals("the app's own local list takes BizTasks' default list's name; the Google list is left to the Google sign-in",
                List.of("Buy milk in Errands", "Call mom in Inbox"), tasksByList());
    }
}
