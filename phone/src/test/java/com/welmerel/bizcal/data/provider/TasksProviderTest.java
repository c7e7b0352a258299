/*
 * Exercises the tasks content provider under Robolectric, writing through the contract URIs and
 * reading back either through the resolver or through TaskLoaderHelper. Before each test the
 * provider is registered under the contract authority and one task list row is inserted, and the
 * task rows the tests add all point at that list. Tests then act through special URIs (trash,
 * check, a delete as a sync adapter) and assert the side effects the provider has on related rows,
 * such as subtasks, reminders and the next occurrence of a repeating task.
 */
package com.welmerel.bizcal.data.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.TaskLoaderHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The app's own tasks provider (authority com.welmerel.bizcal.provider) through TasksContract. */
@RunWith(RobolectricTestRunner.class)
public class TasksProviderTest {
    /**
     * Id of the list inserted in setUp; insertTask, the rent row and the trash URIs all refer to
     * it.
     */
    private static final String LIST = "list-1";
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the provider under the contract authority so the resolver's calls on contract
        // URIs reach it; this has to happen before the list insert below.
        Robolectric.setupContentProvider(TasksProvider.class, TasksContract.AUTHORITY);
        resolver = app.getContentResolver();
        ContentValues list = new ContentValues();
        list.put("tasklist_id", LIST);
        list.put("tasklist_name", "Errands");
        list.put("tasklist_color", 0xFF009688);
        list.put("tasklist_timezone", TimeZone.getDefault().getID());
        list.put("tasklist_custom_notification_channel_version", 0);
        list.put("tasklist_visibility", 1);
        list.put("tasklist_favorite", 0);
        list.put("tasklist_is_primary", 1);
        list.put("tasklist_access_level", 700);
        list.put("tasklist_account_name", "Local");
        list.put("tasklist_account_type", "local");
        // Each test needs this list row first, since every task it inserts names LIST as its list.
        resolver.insert(TasksContract.Tasklists.CONTENT_URI, list);
    }

    /**
     * Adds a task to LIST; an empty parentId makes it a top-level task, another task's id makes it
     * that task's subtask.
     */
    private void insertTask(String id, String parentId, String title) {
        resolver.insert(TasksContract.Tasks.CONTENT_URI, com.welmerel.bizcal.testing.PhoneStartSetup.taskRow(id, LIST, parentId, title));
    }

    /**
     * Casts each loaded element to Task and keeps the loader's order, so it only works on lists
     * filled with Task objects.
     */
    private static List<String> titles(List<?> tasks) {
        List<String> titles = new ArrayList<>();
        for (Object task : tasks) titles.add(((Task) task).getTitle());
        return titles;
    }

    @Test
    public void aTaskListWithTasksSavedThroughTheContractComesBackThroughTaskLoaderHelper() {
        insertTask("t1", "", "Buy milk");
        insertTask("t2", "", "Call the bank");
        insertTask("t1a", "t1", "Oat milk");

        // Only the two top-level tasks come back, in insertion order; the subtask t1a is not part
        // of this list.
        List<?> topLevel = TaskLoaderHelper.loadTasks(app, new String[]{LIST}, true, false, 0, 0, true);

        assertEquals(Arrays.asList("Buy milk", "Call the bank"), titles(topLevel));
        // The count covers all three rows, the subtask included, unlike the top-level list above.
        assertEquals(3, TaskLoaderHelper.getNumberOfTasks(app, new String[]{LIST}, false, true, false, false));
        Task subtask = TaskLoaderHelper.loadTask(app, "t1a");
        assertEquals("Oat milk", subtask.getTitle());
        assertEquals("t1", subtask.getParentTaskId());
    }

    @Test
    public void deletingATaskListDeletesItsTasksAndTheirReminders() {
        insertTask("t1", "", "Buy milk");
        ContentValues reminder = new ContentValues();
        reminder.put("task_id", "t1");
        reminder.put("reminder_method", 1);
        reminder.put("reminder_minutes", 10);
        reminder.put("reminder_status", 0);
        reminder.put("reminder_snoozed_minutes", 0);
        reminder.put("reminder_alarm_time", 0);
        resolver.insert(TasksContract.Reminders.CONTENT_URI, reminder);
        // Deletes the list as a sync adapter, marked by the caller_is_sync_adapter query
        // parameter; the call must report exactly one list row deleted.
        Uri asSync = TasksContract.Tasklists.CONTENT_URI.buildUpon()
                .appendQueryParameter("caller_is_sync_adapter", "welmerel").build();

        assertEquals(1, resolver.delete(asSync, "tasklist_id = ?", new String[]{LIST}));

        // The task query also carries the caller parameter and must find no task of the removed
        // list left.
        Uri all = TasksContract.Tasks.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_sync_adapter", "none").build();
        try (Cursor tasks = resolver.query(all, null, null, null, null)) {
            assertEquals("tasks of the deleted list", 0, tasks.getCount());
        }
        // a task created again under the old id must not inherit the deleted task's reminders
        insertTask("t1", "", "Buy milk");
        try (Cursor reminders = resolver.query(TasksContract.Reminders.CONTENT_URI, null, "task_id = ?", new String[]{"t1"}, null)) {
            assertEquals(0, reminders.getCount());
        }
    }

    private int status(String taskId) {
        return TaskLoaderHelper.loadTask(app, taskId).isStatus() ? 1 : 0;
    }

    /**
     * Reads task_trashed for one id; a missing row reads as not trashed, as does any value other
     * than 1.
     */
    private boolean trashed(String taskId) {
        try (Cursor c = resolver.query(TasksContract.Tasks.CONTENT_URI, new String[]{"task_trashed"}, "task_id = ?", new String[]{taskId}, null)) {
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    @Test
    public void trashingAParentTakesItsSubtasksAlongAndRestoringOneBringsTheParentBack() {
        insertTask("p", "", "Move house");
        insertTask("a", "p", "Boxes");
        insertTask("b", "p", "Van");

        // Trashing the parent p (last argument true) must flag p and both of its subtasks.
        resolver.update(TasksContract.Tasks.getTrashUri(LIST, "p", null, true), new ContentValues(), null, null);
        assertEquals(List.of(true, true, true), List.of(trashed("p"), trashed("a"), trashed("b")));

        // Restoring subtask a, with p passed as its parent, brings back a and p while the sibling
        // b stays trashed.
        resolver.update(TasksContract.Tasks.getTrashUri(LIST, "a", "p", false), new ContentValues(), null, null);
        assertEquals(List.of(false, false, true), List.of(trashed("p"), trashed("a"), trashed("b")));
    }

    @Test
    public void aBirthdayReminderWhoseDayHasPassedRingsItsLeadTimeBeforeNextYearsBirthday() {
        ContentValues birthday = new ContentValues();
        birthday.put("birthday_id", "b1");
        birthday.put("birthdaytype_type", "birthday");
        birthday.put("birthday_account_id", "local");
        birthday.put("birthday_name", "Anna");
        birthday.put("birthday_day_of_month", 2);
        birthday.put("birthday_month", 0); // January 2nd: this year's reminder a day before it has passed
        birthday.put("birthday_trashed", 0);
        resolver.insert(TasksContract.Birthdays.CONTENT_URI, birthday);
        ContentValues reminder = new ContentValues();
        reminder.put("birthday_id", "b1");
        reminder.put("reminder_id", "r1");
        reminder.put("reminder_method", 1);
        // A lead time of 24 * 60 = 1440 minutes, one day before the birthday.
        reminder.put("reminder_minutes", 24 * 60);
        reminder.put("reminder_status", 0);
        reminder.put("reminder_snoozed_minutes", 0);
        reminder.put("reminder_alarm_time", 0);
        resolver.insert(TasksContract.BirthdayReminders.CONTENT_URI, reminder);

        // Expected alarm: the birthday is the second day of the year, one day earlier is midnight
        // of the first day, and since that moment has gone by this year the alarm moves to next
        // year's first day at start of day in the system zone, in epoch millis.
        LocalDate newYear = LocalDate.now().plusYears(1).withDayOfYear(1);
        try (Cursor c = resolver.query(TasksContract.BirthdayReminders.CONTENT_URI, new String[]{"reminder_alarm_time"}, "reminder_id = ?", new String[]{"r1"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(newYear.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), c.getLong(0));
        }
    }

    @Test
    public void completingAYearlyTaskOnTheFirstOfEveryMonthMovesItToTheNextMonth() {
        ContentValues rent = com.welmerel.bizcal.testing.PhoneStartSetup.taskRow("r", LIST, "", "Pay rent");
        // Due at 9:00 local time on the first day of a month, so BYMONTHDAY=1 in the rule matches
        // the due date itself.
        rent.put("task_duedate", LocalDate.of(2030, 1, 1).atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        rent.put("task_allday", 0);
        // Under iCalendar recurrence rules a YEARLY rule with BYMONTHDAY=1 expands to the first
        // day of every month, so the next occurrence is one month on, not one year.
        rent.put("task_rrule", "FREQ=YEARLY;BYMONTHDAY=1");
        resolver.insert(TasksContract.Tasks.CONTENT_URI, rent);

        // Checks the task off through the check URI with no parent id, completing the current
        // occurrence.
        resolver.update(TasksContract.Tasks.getCheckUri("r", null, true), new ContentValues(), null, null);

        // An open row must remain, due at 9:00 on the first day of the following month.
        try (Cursor c = resolver.query(TasksContract.Tasks.CONTENT_URI, new String[]{"task_duedate"}, "task_status = 0", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(LocalDate.of(2030, 2, 1).atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), c.getLong(0));
        }
    }
}
