/*
 * Drives each calendar view of the phone app end to end under Robolectric. Each test seeds the
 * device's events, tasks or birthdays, starts MainActivity with device.start(), opens a view with
 * open(), and then acts through touch events, menu clicks or direct listener calls. Results are
 * read from the views' private fields via field() and from content-provider queries. Each await()
 * is given a lambda that returns null until the expected state appears, then the value the
 * assertion uses. The private helpers at the end turn hours and julian days into screen
 * coordinates, so a grid or timeline is drawn once with drawFrame before a tap or drag is aimed at
 * it.
 */
package com.welmerel.bizcal.ui.content;

import static com.welmerel.bizcal.ui.content.ViewTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.CalendarContract;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.birthday.BirthdayType;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragment;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.view.MonthView;
import com.welmerel.bizcal.view.MultiDayView;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.R;
import org.robolectric.fakes.RoboMenuItem;
import com.welmerel.bizcal.view.Popup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * One test per calendar view, each through MainActivity: the view is opened by its drawer position and
 * shows the events the device's calendar holds.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewsJobsTest {
    /**
     * Seeds events with event() and starts MainActivity with start(); setUp makes a new one for
     * each test.
     */
    private ViewTestSupport device;

    /**
     * Runs before each test, so each test starts from its own ViewTestSupport.
     */
    @Before
    public void setUp() {
        device = new ViewTestSupport();
    }

    /**
     * SharedDateTimeUtil.getJulianDay takes a Calendar, so the millis are wrapped in a
     * default-zone Calendar first; every day comparison in this class goes through here so test
     * days and the views' day keys are counted alike.
     */
    private static int julianDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return SharedDateTimeUtil.getJulianDay(c);
    }

    /**
     * Day 1 holds two events and day 2 one, so day 1's value must exceed day 2's, and day 3, with
     * none, must read 0; the test compares the two values rather than fixing the weight of an
     * event.
     */
    @Test
    public void yearHeatMapCountsTheEventsOfEachDay() {
        device.event("Standup", dayAt(1, 9, 0), dayAt(1, 9, 30));
        device.event("Review", dayAt(1, 14, 0), dayAt(1, 15, 0));
        device.event("Lunch", dayAt(2, 12, 0), dayAt(2, 13, 0));
        YearFragment year = open(device.start(), YEAR);

        Object adapter = field(year, "mAdapter");
        // The lambda keeps returning null until the adapter's map exists and day 2's entry is
        // above zero, which shows the loaded events have been counted.
        SparseIntArray heat = await("heat map", () -> {
            SparseIntArray h = field(adapter, "mHeatMapValues");
            return h != null && h.get(julianDay(dayAt(2, 12, 0))) > 0 ? h : null;
        });
        int busy = heat.get(julianDay(dayAt(1, 9, 0))), one = heat.get(julianDay(dayAt(2, 12, 0)));
        assertTrue("two events weigh more than one: " + busy + " vs " + one, busy > one);
        assertEquals(0, heat.get(julianDay(dayAt(3, 12, 0))));
    }

    /**
     * With the year setting given 1 the heat value is a number of minutes: Lunch runs 12:00 to
     * 13:00, so 60, while Conference runs 7:00 to 23:00 but counts only its overlap with 8:00 to
     * 22:00, 14 hours or 840.
     */
    @Test
    public void yearHeatMapByLengthCountsAnEventOverTheWholeCoreTime() {
        // The setting is stored before the events are added and the year view is opened.
        com.welmerel.bizcal.data.settings.Settings.Year.setYearViewColorBasedOnEventLength(PhoneStartSetup.app(), 1);
        device.event("Conference", dayAt(1, 7, 0), dayAt(1, 23, 0));
        device.event("Lunch", dayAt(2, 12, 0), dayAt(2, 13, 0));
        YearFragment year = open(device.start(), YEAR);

        Object adapter = field(year, "mAdapter");
        SparseIntArray heat = await("heat map", () -> {
            SparseIntArray h = field(adapter, "mHeatMapValues");
            return h != null && h.get(julianDay(dayAt(2, 12, 0))) > 0 ? h : null;
        });
        assertEquals(60, heat.get(julianDay(dayAt(2, 12, 0))));
        assertEquals("the core time, 8:00 to 22:00", 14 * 60, heat.get(julianDay(dayAt(1, 12, 0))));
    }

    /**
     * Day 0 holds Dentist and Gym and day 1 a third event, so the popup opened on day 0 must list
     * exactly day 0's two events, in start order.
     */
    @Test
    public void monthGridTapOpensDayPopupWithThatDaysEvents() {
        device.event("Dentist", dayAt(0, 15, 0), dayAt(0, 16, 0));
        device.event("Gym", dayAt(0, 18, 0), dayAt(0, 19, 0));
        device.event("Tomorrow's call", dayAt(1, 9, 0), dayAt(1, 10, 0));
        MonthFragment month = open(device.start(), MONTH);
        // The tap is only made once the fragment's loaded items include both of day 0's events.
        await("month items", () -> titles(field(month, "mItems")).containsAll(Arrays.asList("Dentist", "Gym")) ? true : null);

        MonthView grid = field(month, "mMonthView");
        drawFrame(grid); // the grid works out its cells while drawing
        // cell counts days from the grid's first shown day; with seven columns its column is cell
        // % 7 and its row cell / 7, e.g. cell 10 is column 3, row 1.
        int cell = julianDay(dayAt(0, 12, 0)) - julianDay(grid.getStartDay());
        float w = ((Number) field(grid, "mWidthPerDay")).floatValue(), h = ((Number) field(grid, "mHeightPerDay")).floatValue();
        float ty = ((Number) field(grid, "mTranslateY")).floatValue();
        // Adding 0.5 aims at the middle of the cell, and the row offset is shifted by the grid's
        // mTranslateY; for cell 10 the tap lands at x = 3.5w, y = 1.5h + ty.
        tap(grid, (cell % 7 + 0.5f) * w, (cell / 7 + 0.5f) * h + ty);

        // mPopup stays null until the tap's handler has built the popup.
        Popup popup = await("day popup", () -> field(month, "mPopup"));
        List<String> shown = new ArrayList<>();
        // Each group of the popup's adapter is one item, read as a BaseItem for its title, in the
        // order the popup shows them.
        for (int i = 0; i < popup.getPopupAdapter().getGroupCount(); i++) {
            shown.add(((BaseItem) popup.getPopupAdapter().getGroup(i)).getTitle());
        }
        assertEquals(Arrays.asList("Dentist", "Gym"), shown);
    }

    /**
     * With completed tasks hidden, ticking the only row changes what the popup lists; the popup
     * must still sit where the year view's placement puts it.
     */
    @Test
    public void yearPopupTaskTickedDoneKeepsTheYearPlacement() {
        com.welmerel.bizcal.data.settings.Settings.Ui.setTasksHideCompleted(PhoneStartSetup.app(), true);
        Popup popup = yearPopupOfATaskDueToday();
        // The row for position 0 is built straight from the popup adapter into a throwaway
        // FrameLayout parent; its check box carries the listener under test.
        View row = popup.getPopupAdapter().getView(0, -1, null, new android.widget.FrameLayout(PhoneStartSetup.app()));
        ((android.widget.CompoundButton) row.findViewById(R.id.popup_row_event_checkbox)).setChecked(true);
        assertPlacedForTheYearView(popup);
    }

    @Test
    public void yearPopupTaskPostponedKeepsTheYearPlacement() {
        // Postponing the task changes the popup's contents as ticking does, so placement is
        // checked along this path too.
        Popup popup = yearPopupOfATaskDueToday();
        View row = popup.getPopupAdapter().getView(0, -1, null, new android.widget.FrameLayout(PhoneStartSetup.app()));
        row.findViewById(R.id.popup_row_event_postpone_task).performClick();
        assertPlacedForTheYearView(popup);
    }

    /** A "Tax return" task quick-added in the task list, then given its due time. */
    private static void taxReturnDue(MainActivity main, TasksFragment tasks, long due) {
        // Quick add needs the task lists loaded; getTasks() returning a value is taken as that
        // signal.
        await("task lists", () -> tasks.getTasks());
        tasks.mEditTextQuickAdd.setText("Tax return");
        tasks.onAddTaskClick();
        // The new task is read from the first row of the list, as a Task so its time fields can be
        // set.
        com.welmerel.bizcal.data.model.tasks.Task task = await("task in list", () -> tasks.getTasks().isEmpty() ? null
                : (com.welmerel.bizcal.data.model.tasks.Task) tasks.getTasks().get(0));
        // Begin and end are set to the due time as well as dtstart, so the task is placed on its
        // due day whichever of these fields a view reads; save then writes it to the store.
        task.setDtstart(due);
        task.setBegin(task.getDtstart());
        task.setEnd(task.getDtstart());
        task.save(main, -1, null);
    }

    /** The year view's popup of today, opened as a tap on today does, holding a task due today. */
    private Popup yearPopupOfATaskDueToday() {
        // A task list named Home must exist before the start, so the task view has a list to
        // quick-add into.
        taskList("Home");
        MainActivity main = device.start();
        taxReturnDue(main, open(main, TASKS), dayAt(0, 9, 0));
        // The year view is opened only after the task is saved, and the wait below confirms
        // today's items include it.
        YearFragment year = open(main, YEAR);
        int today = julianDay(dayAt(0, 9, 0));
        await("task in year", () -> year.getItemsOfDay(today).isEmpty() ? null : true);

        // onSingleDaySelected is called as a tap on today would call it, with the year list's
        // first month child and today's year, zero-based month and day; the julian day passed must
        // name the same day as those fields.
        Calendar now = Calendar.getInstance();
        androidx.recyclerview.widget.RecyclerView months = field(year, "mRecyclerView");
        year.onSingleDaySelected((com.welmerel.bizcal.view.SimpleMonthView) months.getChildAt(0), now.get(Calendar.YEAR),
                now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), today);
        return await("day popup", () -> field(year, "mPopup"));
    }

    /** The popup sits where the year view's placement puts it: placing it again moves nothing. */
    private static void assertPlacedForTheYearView(Popup popup) {
        // Pending looper work runs first, so the popup has settled after the tick or postpone.
        idle();
        // The popup's window parameters are reached through its content view's root, whose layout
        // params are the window manager's.
        android.view.WindowManager.LayoutParams p = (android.view.WindowManager.LayoutParams) popup.getPopupWindow().getContentView().getRootView().getLayoutParams();
        // The four values are copied before placing again, so the later read can be compared
        // against them; Arrays.toString gives a readable failure message.
        int[] placed = {p.x, p.y, p.width, p.height};
        popup.updatePopupWindowYearView();
        assertEquals(Arrays.toString(new int[]{p.x, p.y, p.width, p.height}), Arrays.toString(placed));
    }

    /**
     * Team meeting is today and Dentist tomorrow, so the agenda must list the meeting first;
     * clicking Dentist's row must replace the content fragment by a DetailFragment showing
     * Dentist.
     */
    @Test
    public void agendaListsEventsAndOpensTheDetailPager() {
        device.event("Dentist", dayAt(1, 15, 0), dayAt(1, 16, 0));
        device.event("Team meeting", dayAt(0, 10, 0), dayAt(0, 11, 0));
        MainActivity main = device.start();
        AgendaFragment agenda = open(main, AGENDA);
        // The list is only taken once it holds at least both events.
        List<String> listed = await("agenda", () -> {
            List<String> t = titles(agenda.mAdapter.getEvents());
            return t.size() >= 2 ? t : null;
        });
        assertTrue(listed.indexOf("Team meeting") < listed.indexOf("Dentist"));

        // Only positions 1 to count − 2 are searched, the same range positionOf uses, and only
        // BaseItem rows are compared by title.
        for (int i = 1; i < agenda.mListView.getCount() - 1; i++) {
            Object item = agenda.mListView.getItemAtPosition(i);
            if (item instanceof BaseItem && "Dentist".equals(((BaseItem) item).getTitle())) {
                // The click goes straight to the fragment's listener with the row position; the id
                // argument repeats the position.
                agenda.onItemClick(null, null, i, i);
                break;
            }
        }
        // The looper is drained before mContentFragment is checked, so the fragment change has
        // run.
        idle();
        assertTrue(main.mContentFragment instanceof DetailFragment);
        assertEquals("Dentist", ((DetailFragment) main.mContentFragment).getShownEvent().getTitle());
    }

    /**
     * Events 400 to 406 days ahead lie outside the agenda's first load; after setShownTime jumps
     * there, scrolling so Later is the first row must move the shown day to Later's day.
     */
    @Test
    public void agendaScrollAfterAJumpOutsideTheLoadedDaysMovesTheShownDay() {
        device.event("Far", dayAt(400, 10, 0), dayAt(400, 11, 0));
        device.event("Later", dayAt(403, 10, 0), dayAt(403, 11, 0));
        // Twelve rows, hours 8 to 19, after Later give setSelection room to put Later at the top
        // instead of stopping at the list end.
        for (int hour = 8; hour < 20; hour++) device.event("After", dayAt(406, hour, 0), dayAt(406, hour, 30)); // more than a screen
        MainActivity main = device.start();
        AgendaFragment agenda = open(main, AGENDA);
        long far = dayAt(400, 0, 0);
        main.setShownTime(far, far, far, true); // a swipe to a day past the loaded range
        // positionOf returns -1 while Later is not loaded, so a position above 0 means the far
        // days have arrived.
        await("far days loaded", () -> positionOf(agenda, "Later") > 0 ? true : null);

        agenda.mListView.setSelection(positionOf(agenda, "Later"));
        // The shown day is compared by julian day, so only the date must follow the scroll, not
        // the hour.
        await("shown day follows the scroll", () -> julianDay(main.getShownTimeSelected().getTimeInMillis())
                == julianDay(dayAt(403, 10, 0)) ? true : null);
    }

    /**
     * Quick add must save one task, list it and clear the field; a saved subtask must list right
     * under it; the row's check box must write the task's completion to the provider.
     */
    @Test
    public void tasksQuickAddListsTheTaskWithItsSubtaskAndItsCheckBoxCompletesIt() {
        taskList("Home");
        TasksFragment tasks = open(device.start(), TASKS);
        await("task lists", () -> tasks.getTasks());

        tasks.mEditTextQuickAdd.setText("Buy milk");
        tasks.onAddTaskClick();

        List<String> listed = await("task in list", () -> {
            List<String> t = titles(tasks.getTasks());
            return t.contains("Buy milk") ? t : null;
        });
        // Exactly one task in the list and one row in the provider, so the quick add saved once.
        assertEquals(1, listed.size());
        try (Cursor c = PhoneStartSetup.app().getContentResolver().query(TasksContract.Tasks.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        // The quick-add field is emptied after the add.
        assertEquals("", tasks.mEditTextQuickAdd.getText().toString());

        // a subtask is listed right under its task
        com.welmerel.bizcal.data.model.tasks.Task parent = (com.welmerel.bizcal.data.model.tasks.Task) tasks.getTasks().get(0);
        // The subtask shares the parent's collection and names the parent's id; it is saved with
        // the same -1 and null arguments as the other saves in this class.
        com.welmerel.bizcal.data.model.tasks.Task sub = new com.welmerel.bizcal.data.model.tasks.Task();
        sub.setTitle("Whole milk");
        sub.setCollectionId(parent.getCollectionId());
        sub.setParentTaskId(parent.getId());
        sub.save(tasks.getActivity(), -1, null);
        // The list order must be parent first, then child.
        assertEquals(Arrays.asList("Buy milk", "Whole milk"), await("subtask in list", () -> {
            List<String> t = titles(tasks.getTasks());
            return t.size() == 2 ? t : null;
        }));

        // the row's check box completes the task
        android.widget.ListView list = tasks.mListView.getWrappedList();
        // Positions are walked until the BaseItem row titled Buy milk is reached; rows that are
        // not BaseItems are skipped.
        int at = 0;
        while (!(list.getItemAtPosition(at) instanceof BaseItem) || !"Buy milk".equals(((BaseItem) list.getItemAtPosition(at)).getTitle())) at++;
        // getChildAt takes an index among the views on screen, so the list position is shifted by
        // the first visible position, e.g. position 3 with 1 first visible is child 2.
        View row = list.getChildAt(at - list.getFirstVisiblePosition());
        ((android.widget.CompoundButton) row.findViewById(R.id.agenda_item_checkbox)).setChecked(true);
        // The wait ends when the task's stored task_status reads 1.
        await("task done", () -> {
            try (Cursor c = PhoneStartSetup.app().getContentResolver().query(TasksContract.Tasks.CONTENT_URI,
                    new String[]{"task_status"}, "task_id = ?", new String[]{parent.getId()}, null)) {
                return c.moveToFirst() && c.getInt(0) == 1 ? true : null;
            }
        });
    }

    /**
     * Five events have an organizer and a guest and one has no attendees; the invites list must
     * show only the first three guest events, show the pro hint, and still hold all five
     * internally.
     */
    @Test
    public void invitesShowOnlyEventsWithGuestsAndStopAtTheFreeLimit() {
        for (int i = 1; i <= 5; i++) {
            // Both attendee rows hang on the returned event id; the organizer address is the same
            // for every event.
            long id = device.event("Invite " + i, dayAt(i, 10, 0), dayAt(i, 11, 0));
            attendee(id, "me@example.com", CalendarContract.Attendees.RELATIONSHIP_ORGANIZER);
            attendee(id, "guest" + i + "@example.com", CalendarContract.Attendees.RELATIONSHIP_ATTENDEE);
        }
        device.event("Alone", dayAt(1, 12, 0), dayAt(1, 13, 0));
        InvitesFragment invites = open(device.start(), INVITES);

        List<String> listed = await("invites", () -> {
            List<String> t = titles(invites.mAdapter.getEvents());
            return t.isEmpty() ? null : t;
        });
        assertEquals(Arrays.asList("Invite 1", "Invite 2", "Invite 3"), listed);
        assertEquals(View.VISIBLE, ((View) field(invites, "mProHint")).getVisibility());
        assertEquals(5, invites.getEventsWithAttendees().size());
    }

    /**
     * Text search must match "dentist" against "Dentist appointment" despite the case, and a
     * category search must find the meeting through its category link alone.
     */
    @Test
    public void searchFindsEventsByTitleTextAndByCategory() {
        device.event("Dentist appointment", dayAt(3, 15, 0), dayAt(3, 16, 0));
        long meeting = device.event("Team meeting", dayAt(1, 10, 0), dayAt(1, 11, 0));
        SearchFragment search = open(device.start(), SEARCH);
        // the category "Work" on the meeting, in the app's own category tables
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("name", "Work");
        v.put("color", 0xFF3F51B5);
        v.put("colorKey", "");
        v.put("accountName", "local");
        v.put("accountType", "LOCAL");
        PhoneStartSetup.app().getContentResolver().insert(TasksContract.Categories.CONTENT_URI, v);
        com.welmerel.bizcal.data.model.Category work;
        // The first row of the categories table is read back as the Category; it is the one just
        // inserted only while the table held no other row.
        try (Cursor c = PhoneStartSetup.app().getContentResolver().query(TasksContract.Categories.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            work = new com.welmerel.bizcal.data.model.Category().fromCategoriesCursor(c);
        }
        // The link row ties the meeting's event id, stored as text, to the category id at position
        // 0.
        v = new android.content.ContentValues();
        v.put("eventId", String.valueOf(meeting));
        v.put("_categoryId", work.getCategoryId());
        v.put("position", 0);
        PhoneStartSetup.app().getContentResolver().insert(TasksContract.EventCategories.CONTENT_URI, v);

        android.widget.TextView field = field(search, "mSearchView");
        field.setText("dentist");
        List<String> found = await("search results", () -> {
            List<String> t = titles(search.mAdapter.getEvents());
            return t.isEmpty() ? null : t;
        });
        assertEquals(Arrays.asList("Dentist appointment"), found);

        // Clearing the text first leaves the category as the only search criterion.
        field.setText("");
        android.os.Bundle chosen = new android.os.Bundle();
        chosen.putParcelableArrayList("key.extra.selected.categories", new ArrayList<>(Arrays.asList(work)));
        search.setCategoriesForSearch(chosen);
        // The wait skips both an empty list and a list still equal to the text search's result, so
        // a result not yet refreshed can't pass.
        assertEquals(Arrays.asList("Team meeting"), await("category results", () -> {
            List<String> t = titles(search.mAdapter.getEvents());
            return t.equals(found) || t.isEmpty() ? null : t;
        }));
    }

    /**
     * A drag must move Dentist from 10:00 to 12:00 on screen, undo must put it back at 10:00, and
     * a second drag followed by closing the action mode must write 12:00 to the provider.
     */
    @Test
    public void weekTimelineDragMovesTheEventUndoPutsItBackAndTheMoveIsSaved() {
        long id = device.event("Dentist", dayAt(0, 10, 0), dayAt(0, 11, 0));
        device.event("Gym", dayAt(0, 18, 0), dayAt(0, 19, 0));
        MainActivity main = device.start();
        ProUtil.addToFeatureSetAndSave(main, ProUtil.PACKAGE_CREATION_MANIPULATION); // drag and drop is a pro feature
        WeekFragment day = open(main, WEEK);
        MultiDayView timeline = field(day, "mMultiDayView");
        // Waiting for both events means mEventList holds Dentist before shownBegin looks it up.
        await("timeline events", () -> titles(field(timeline, "mEventList")).size() >= 2 ? true : null);
        drawFrame(timeline); // the timeline works out its hour rows while drawing

        // Dragging from 10.5 to 12.5 picks the event at its middle and moves it by two hours, so
        // 10:00 becomes 12:00.
        drag(timeline, 10.5f, 12.5f);
        assertEquals(dayAt(0, 12, 0), shownBegin(timeline, "Dentist"));
        // Undo is sent as a menu item of the action mode the drag started.
        day.onActionItemClicked(field(day, "mActionMode"), new RoboMenuItem(R.id.week_drag_and_drop_undo));
        idle();
        assertEquals(dayAt(0, 10, 0), shownBegin(timeline, "Dentist"));

        // The provider is polled until DTSTART differs from the original 10:00, and that value
        // must then be 12:00.
        drag(timeline, 10.5f, 12.5f);
        ((androidx.appcompat.view.ActionMode) field(day, "mActionMode")).finish();
        long saved = await("moved event saved", () -> {
            try (Cursor c = PhoneStartSetup.app().getContentResolver().query(
                    android.content.ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id),
                    new String[]{CalendarContract.Events.DTSTART}, null, null, null)) {
                return c.moveToFirst() && c.getLong(0) != dayAt(0, 10, 0) ? c.getLong(0) : null;
            }
        });
        assertEquals(dayAt(0, 12, 0), saved);
    }

    /**
     * The day view shares WeekFragment; its single column must start on today's julian day and
     * place each event at its own start, including a half-hour start.
     */
    @Test
    public void dayTimelineShowsTheDaysEventsAtTheirHours() {
        device.event("Dentist", dayAt(0, 10, 0), dayAt(0, 11, 0));
        device.event("Gym", dayAt(0, 18, 30), dayAt(0, 19, 30));
        WeekFragment day = open(device.start(), DAY);
        MultiDayView timeline = field(day, "mMultiDayView");
        await("timeline events", () -> titles(field(timeline, "mEventList")).containsAll(Arrays.asList("Dentist", "Gym")) ? true : null);

        assertEquals(julianDay(dayAt(0, 12, 0)), (int) (Integer) field(timeline, "mJulianStartDay"));
        assertEquals(dayAt(0, 10, 0), shownBegin(timeline, "Dentist"));
        assertEquals(dayAt(0, 18, 30), shownBegin(timeline, "Gym"));
    }

    /**
     * A task quick-added without a due date has a detail of one page, so Ctrl+Down has no next
     * page; handleShortcuts must still report the key as handled and keep the same task shown.
     */
    @Test
    public void ctrlArrowOnTheSinglePageOfATaskWithoutDueDateKeepsTheTaskShown() {
        taskList("Home");
        MainActivity main = device.start();
        TasksFragment tasks = open(main, TASKS);
        await("task lists", () -> tasks.getTasks());
        tasks.mEditTextQuickAdd.setText("Buy milk"); // no due date: its detail is a single page
        tasks.onAddTaskClick();
        await("task in list", () -> titles(tasks.getTasks()).contains("Buy milk") ? true : null);
        int at = 0;
        while (!(tasks.mListView.getItemAtPosition(at) instanceof BaseItem)) at++;
        tasks.onItemClick(null, null, at, 0);
        idle();

        DetailFragment detail = (DetailFragment) main.mContentFragment;
        assertTrue(detail.handleShortcuts(android.view.KeyEvent.KEYCODE_DPAD_DOWN, new android.view.KeyEvent(0, 0,
                android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_DOWN, 0, android.view.KeyEvent.META_CTRL_ON)));
        assertEquals("Buy milk", detail.getShownEvent().getTitle());
    }

    /**
     * With overdue tasks shown on today, a task due 20 days back is listed for today; opening it
     * must still load neighbours, so the pager holds it and the next event, Dentist tomorrow.
     */
    @Test
    public void detailOfAnOverdueTaskShownOnTodayLoadsItsNeighbours() {
        com.welmerel.bizcal.data.settings.Settings.Ui.setTasksShowOverdueToday(PhoneStartSetup.app(), true);
        device.event("Dentist", dayAt(1, 15, 0), dayAt(1, 16, 0));
        taskList("Home");
        MainActivity main = device.start();
        TasksFragment tasks = open(main, TASKS);
        taxReturnDue(main, tasks, dayAt(-20, 9, 0)); // due 20 days ago, shown on today
        // The wait also checks that the task's start day is its due day, so the item taken is the
        // one saved with its due time.
        BaseItem due = await("task due 20 days ago", () -> tasks.getTasks().isEmpty()
                || tasks.getTasks().get(0).getStartDay() != julianDay(dayAt(-20, 9, 0)) ? null : tasks.getTasks().get(0));
        main.showEvent(due, 0); // as a tap on its row in the task list
        idle();

        DetailFragment detail = (DetailFragment) main.mContentFragment;
        await("the pager holds the task and the next event", () -> detail.mPagerAdapter.getCount() >= 2 ? true : null);
        assertEquals("Tax return", detail.getShownEvent().getTitle());
    }

    /**
     * Deleting from the detail page must leave that page and return to the agenda it was opened
     * from.
     */
    @Test
    public void detailPageDeleteLeavesTheDeletedEvent() {
        device.event("Dentist", dayAt(1, 15, 0), dayAt(1, 16, 0));
        MainActivity main = device.start();
        AgendaFragment agenda = open(main, AGENDA);
        await("agenda", () -> titles(agenda.mAdapter.getEvents()).contains("Dentist") ? true : null);
        int at = positionOf(agenda, "Dentist");
        agenda.onItemClick(null, null, at, at);
        idle();
        DetailFragment detail = (DetailFragment) main.mContentFragment;
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.detail_delete));
        idle();
        assertTrue("the detail page of the deleted event is left", main.mContentFragment instanceof AgendaFragment);
    }

    /**
     * A long click must start the adapter's action mode, and its delete item must remove the event
     * from the provider and from the agenda.
     */
    @Test
    public void agendaActionModeDeletesTheSelectedEvent() {
        long id = device.event("Dentist", dayAt(1, 15, 0), dayAt(1, 16, 0));
        device.event("Team meeting", dayAt(0, 10, 0), dayAt(0, 11, 0));
        AgendaFragment agenda = open(device.start(), AGENDA);
        await("agenda", () -> titles(agenda.mAdapter.getEvents()).size() >= 2 ? true : null);

        android.widget.ListView list = agenda.mListView.getWrappedList();
        int at = positionOf(agenda, "Dentist");
        // The row's view is found among the visible children by subtracting the first visible
        // position.
        agenda.onItemLongClick(list, list.getChildAt(at - list.getFirstVisiblePosition()), at, list.getItemIdAtPosition(at));
        androidx.appcompat.view.ActionMode mode = field(agenda.mAdapter, "mActionMode");
        assertTrue("long click starts the action mode", mode != null);
        agenda.mAdapter.onActionItemClicked(mode, new RoboMenuItem(R.id.agenda_delete));

        await("event deleted", () -> {
            // Only rows with DELETED = 0 are counted, so the event counts as gone whether its row
            // is removed or flagged.
            try (Cursor c = PhoneStartSetup.app().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events._ID}, CalendarContract.Events._ID + " = ? AND " + CalendarContract.Events.DELETED + " = 0",
                    new String[]{String.valueOf(id)}, null)) {
                return c.getCount() == 0 ? true : null;
            }
        });
        assertEquals(Arrays.asList("Team meeting"), await("agenda after delete", () -> {
            List<String> t = titles(agenda.mAdapter.getEvents());
            return t.contains("Dentist") ? null : t;
        }));
    }

    /**
     * A task due today and a birthday two days on, both in the agenda, must each open the detail
     * page with the right item type.
     */
    @Test
    public void detailPagerShowsATaskAndABirthdayOpenedFromTheAgenda() {
        taskList("Home");
        MainActivity main = device.start();
        birthdayStoreSetUp();
        TasksFragment tasks = open(main, TASKS);
        await("task lists", () -> tasks.getTasks());
        tasks.mEditTextQuickAdd.setText("Buy milk");
        tasks.onQuickAddClick(); // due: today
        tasks.onAddTaskClick();
        await("task saved", () -> titles(tasks.getTasks()).contains("Buy milk") ? true : null);
        Birthday anna = new Birthday();
        anna.name = "Anna Berg";
        anna.setType(BirthdayType.Type.BIRTHDAY, main);
        anna.setWithYear(true);
        // The birthday is stored as UTC midnight in 1990, on the month and day that fall two days
        // from now in local time.
        Calendar date = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        date.clear();
        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DAY_OF_MONTH, 2);
        date.set(1990, inTwoDays.get(Calendar.MONTH), inTwoDays.get(Calendar.DAY_OF_MONTH));
        anna.setDtstart(date.getTimeInMillis());
        Birthday.insertBirthdays(main, new ArrayList<>(Arrays.asList(anna)));

        AgendaFragment agenda = open(main, AGENDA);
        await("task and birthday in the agenda", () -> positionOf(agenda, "Buy milk") > 0 && positionOf(agenda, "Anna Berg") > 0 ? true : null);
        agenda.onItemClick(null, null, positionOf(agenda, "Buy milk"), 0);
        idle();
        BaseItem shown = ((DetailFragment) main.mContentFragment).getShownEvent();
        assertTrue(shown instanceof com.welmerel.bizcal.data.model.tasks.Task);
        assertEquals("Buy milk", shown.getTitle());

        // The agenda is opened again because the content fragment is now the detail page.
        AgendaFragment again = open(main, AGENDA);
        await("agenda again", () -> positionOf(again, "Anna Berg") > 0 ? true : null);
        again.onItemClick(null, null, positionOf(again, "Anna Berg"), 0);
        idle();
        shown = ((DetailFragment) main.mContentFragment).getShownEvent();
        assertTrue(shown instanceof Birthday);
        assertEquals("Anna Berg", ((Birthday) shown).name);
    }

    /** The list position of the first row whose item's title starts with the text, or -1. */
    private static int positionOf(AgendaFragment agenda, String title) {
        // The first and last positions are not searched and -1 means absent, so callers test for a
        // position above 0; String.valueOf turns a null title into text so startsWith can't throw.
        for (int i = 1; i < agenda.mListView.getCount() - 1; i++) {
            Object item = agenda.mListView.getItemAtPosition(i);
            if (item instanceof BaseItem && String.valueOf(((BaseItem) item).getTitle()).startsWith(title)) return i;
        }
        return -1;
    }

    private static long shownBegin(MultiDayView timeline, String title) {
        // The title must match exactly; the begin returned is the one the view's list holds now,
        // which is how a move or undo shows before anything is saved.
        for (Object item : (List<?>) field(timeline, "mEventList")) {
            if (title.equals(((BaseItem) item).getTitle())) return ((BaseItem) item).getBegin();
        }
        throw new AssertionError(title + " not on the timeline");
    }

    /** A long press on the timeline at fromHour of today's column, then a drag to toHour and a release. */
    private static void drag(MultiDayView v, float fromHour, float toHour) {
        // x is the middle of today's column: the left bar's width, plus whole columns for the days
        // since the timeline's start day, plus half a column.
        float left = ((Number) field(v, "mWidthBarLeft")).floatValue(), width = ((Number) field(v, "mWidthPerDay")).floatValue();
        int column = julianDay(dayAt(0, 12, 0)) - (Integer) field(v, "mJulianStartDay");
        float x = left + column * width + width / 2;
        // All events of the gesture share the down time t; their event times are offsets from it.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, hourY(v, fromHour), 0));
        // Advancing the main looper past the long-press timeout, plus 200 ms, lets the view's long
        // press fire while the finger stays down.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 200,
                java.util.concurrent.TimeUnit.MILLISECONDS);
        // Ten moves step evenly from fromHour to toHour; for 10.5 to 12.5 the fifth is at 11.5.
        for (int i = 1; i <= 10; i++) {
            float h = fromHour + (toHour - fromHour) * i / 10f;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + i * 30, MotionEvent.ACTION_MOVE, x, hourY(v, h), 0));
            idle();
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, hourY(v, toHour), 0));
        idle();
    }

    private static void drawFrame(View v) {
        // The bitmap has the view's size, so the view must already be laid out; createBitmap
        // rejects a zero width or height.
        v.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
    }

    private static float hourY(MultiDayView v, float hour) {
        float top = ((Number) field(v, "mHeightBarTop")).floatValue(), allDay = ((Number) field(v, "mHeightAllDayArea")).floatValue();
        float perHour = ((Number) field(v, "mHeightPerHour")).floatValue(), ty = ((Number) field(v, "mTranslateY")).floatValue();
        // Example: top 40, all-day area 60, 100 per hour and scrolled by 500 put hour 10.5 at 40 +
        // 60 + 1050 − 500 = 650.
        return top + allDay + hour * perHour - ty;
    }

    @Test
    public void birthdaysFromTheContactsAndFromTheAppsOwnStoreAreListed() {
        // Contacts permissions are granted before the contacts provider is given Carl Dunn's
        // birthday.
        org.robolectric.Shadows.shadowOf(PhoneStartSetup.app()).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.GET_ACCOUNTS);
        PhoneStartSetup.contactsProvider()
                .addContactEvent(1, "Carl Dunn", "1985-05-20", android.provider.ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
        MainActivity main = device.start();
        birthdayStoreSetUp(); // the first birthday run takes the contacts' birthdays in
        storeAppBirthdays(main);
        idle();

        BirthdayFragment birthdays = open(main, BIRTHDAYS);
        List<String> names = await("birthday list", () -> listedNames(birthdays).size() >= 3 ? listedNames(birthdays) : null);
        // The expected order follows month and day, 14 March, 20 May, 14 July, not the names'
        // order.
        assertEquals(Arrays.asList("Anna Berg", "Carl Dunn", "Ben Cole"), names);
    }

    @Test
    public void monthViewTitleReadsTheShownMonth() {
        MainActivity main = device.start(); // created, started, post-created and resumed, as the launcher is
        assertTrue(main.mContentFragment instanceof MonthFragment);
        // The title must be the current month and year, formatted with the default locale's full
        // month name.
        assertEquals(new java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.getDefault()).format(new java.util.Date()),
                String.valueOf(main.getToolbar().getTitle()));
    }

    /** The toolbar's go-to in the month view opens the month picker; a picked month is shown; today comes back. */
    @Test
    public void goToAMonthFromTheMonthPickerAndBackToToday() {
        MainActivity main = device.start();
        // main_goto opens a dialog; its month list is read from the latest dialog shown.
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.main_goto);
        idle();
        androidx.recyclerview.widget.RecyclerView months = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.month_year_list);
        Calendar today = Calendar.getInstance();
        // A year Y and zero-based month M give (Y − 1900) × 12 + M + 2 as the adapter position
        // clicked.
        int picked = (today.get(Calendar.YEAR) - 1900) * 12 + today.get(Calendar.MONTH) + 2; // two months on
        months.findViewHolderForAdapterPosition(picked).itemView.performClick();
        idle();

        // Only the month and year of this value are formatted for the comparison.
        Calendar inTwoMonths = Calendar.getInstance();
        inTwoMonths.set(Calendar.DAY_OF_MONTH, 1);
        inTwoMonths.add(Calendar.MONTH, 2);
        java.text.SimpleDateFormat monthYear = new java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.getDefault());
        // The title is awaited, since it may change only after the pick has been handled.
        assertEquals(monthYear.format(inTwoMonths.getTime()), await("title", () -> {
            String t = String.valueOf(main.getToolbar().getTitle());
            return t.equals(monthYear.format(inTwoMonths.getTime())) ? t : null;
        }));

        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.main_today);
        idle();
        // main_today must bring the title back to the current month.
        assertEquals(monthYear.format(today.getTime()), String.valueOf(main.getToolbar().getTitle()));
    }

    /** In the day view go-to opens the day picker; a tapped day is the shown day; today comes back. */
    @Test
    public void goToADayFromTheDayPickerAndBackToToday() {
        MainActivity main = device.start();
        open(main, DAY);
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.main_goto);
        idle();
        MonthView grid = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_datepicker);
        drawFrame(grid);
        Calendar day = Calendar.getInstance();
        // Day 10 is chosen unless today is the 10th, then 20, so the tapped day always differs
        // from today and the shown day must really move.
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 10 ? 20 : 10); // another day of this month
        int cell = julianDay(day.getTimeInMillis()) - julianDay(grid.getStartDay());
        float w = ((Number) field(grid, "mWidthPerDay")).floatValue(), h = ((Number) field(grid, "mHeightPerDay")).floatValue();
        float ty = ((Number) field(grid, "mTranslateY")).floatValue();
        // Same cell arithmetic as the month tap: column cell % 7, row cell / 7, aimed at the
        // cell's middle and shifted by the grid's translation.
        tap(grid, (cell % 7 + 0.5f) * w, (cell / 7 + 0.5f) * h + ty);

        // tap has already drained the looper, so the picked day is checked without a wait.
        assertEquals(julianDay(day.getTimeInMillis()), julianDay(main.getShownTimeSelected().getTimeInMillis()));
        // main_today_first must bring the day view back to today.
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.main_today_first);
        idle();
        assertEquals(julianDay(System.currentTimeMillis()), julianDay(main.getShownTimeSelected().getTimeInMillis()));
    }

    @Test
    public void weekSliderReleasedAtItsEndOpensTheMonth() {
        MainActivity main = device.start();
        open(main, WEEK);
        android.widget.SeekBar slider = main.findViewById(R.id.day_daycountseekbar);
        long t = android.os.SystemClock.uptimeMillis();
        // The touch runs along the bar's vertical middle from the left padding to the full width,
        // so it is released at the bar's end.
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getPaddingLeft(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
        idle();
        assertTrue("released at the end: " + main.mContentFragment, main.mContentFragment instanceof MonthFragment);
    }

    @Test
    public void weekMenuTogglesTheDaySliderOnAFirstVisit() {
        MainActivity main = device.start();
        WeekFragment week = open(main, WEEK); // a first visit
        // The slider's start state comes from the stored setting, so the toggle item is chosen
        // from it: hide when visible, show when hidden.
        View slider = field(week, "mDaySlider");
        boolean shown = slider.getVisibility() == View.VISIBLE;
        int toggle = shown ? R.id.week_hide_slider : R.id.week_show_slider;
        android.view.MenuItem item = main.getToolbar().getMenu().findItem(toggle);
        assertTrue("the week view's menu is on the toolbar", item != null && item.isVisible());

        org.robolectric.Shadows.shadowOf(main).clickMenuItem(toggle);
        // One click must flip both the view and the stored setting.
        assertEquals(!shown, slider.getVisibility() == View.VISIBLE);
        assertEquals(!shown, com.welmerel.bizcal.data.settings.SettingsHelper.Week.getShowDaySlider(main));
    }

    @Test
    public void monthMenuColorizesATappedDayAndStoresIt() {
        MainActivity main = device.start();
        MonthFragment month = (MonthFragment) main.mContentFragment;
        MonthView grid = field(month, "mMonthView");
        // The grid's colorized-day map must exist before the mode starts, since the tapped day's
        // colour is checked in it.
        await("colorized days loaded", () -> field(grid, "mColorizedDays"));
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.month_colorize_days);
        assertTrue("colorize mode", month.hasActiveActionMode());

        drawFrame(grid);
        // The tap uses the same cell arithmetic as the month tap test, aimed at today's cell.
        int day = julianDay(dayAt(0, 12, 0)), cell = day - julianDay(grid.getStartDay());
        float w = ((Number) field(grid, "mWidthPerDay")).floatValue(), h = ((Number) field(grid, "mHeightPerDay")).floatValue();
        tap(grid, (cell % 7 + 0.5f) * w, (cell / 7 + 0.5f) * h + ((Number) field(grid, "mTranslateY")).floatValue());
        int color = grid.getColorizeDaysColor();
        // The map is keyed by julian day and must hold the colour the mode paints with.
        assertEquals("the day is shown coloured", color, ((java.util.Map<?, ?>) field(grid, "mColorizedDays")).get(day));

        ((androidx.appcompat.view.ActionMode) field(month, "mActionMode")).finish(); // the mode's close button
        // Closing the mode must store the day: the provider must then hold exactly one row for
        // that julian day and colour.
        await("stored colorized day", () -> {
            try (Cursor c = main.getContentResolver().query(TasksContract.ColorizedDays.CONTENT_URI, null,
                    "julian_day = ? AND day_bg_color = ?", new String[]{String.valueOf(day), String.valueOf(color)}, null)) {
                return c != null && c.getCount() == 1 ? true : null;
            }
        });
    }

    @Test
    public void monthMenuWeekSliderSetsTheWeekCountAndBarsSwitch() {
        MainActivity main = device.start();
        MonthView grid = field(main.mContentFragment, "mMonthView");
        View slider = main.findViewById(R.id.month_week_slider);
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.month_show_hide_slider);
        assertEquals(View.VISIBLE, slider.getVisibility());
        ((android.widget.SeekBar) main.findViewById(R.id.month_week_count_seekbar)).setProgress(1);
        assertEquals(2, com.welmerel.bizcal.data.settings.SettingsHelper.Month.getNumberOfWeeksInMonth(main));
        assertEquals(2, (int) field(grid, "mWeeksToDraw"));

        boolean bars = com.welmerel.bizcal.data.settings.SettingsHelper.Month.getBarMode(main);
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.month_bars);
        assertEquals(!bars, com.welmerel.bizcal.data.settings.SettingsHelper.Month.getBarMode(main));
        assertEquals(!bars, field(grid, "mBarMode"));
    }

    @Test
    public void favouriteBarGroupHidesAndShowsItsCalendarsEvents() {
        device.event("Dentist", dayAt(0, 15, 0), dayAt(0, 16, 0));
        android.content.ContentValues group = new android.content.ContentValues();
        group.put("collectiongroup_id", "group-1");
        group.put("collectiongroup_name", "Family");
        group.put("collectiongroup_color", 0xFF009688);
        group.put("collectiongroup_visibility", 1);
        group.put("collectiongroup_favorite", 0);
        // The collections value is a JSON array of ids, the calendar written as c: followed by its
        // id.
        group.put("collectiongroup_collections", "[\"c:" + device.calendarId + "\"]");
        PhoneStartSetup.app().getContentResolver().insert(TasksContract.CollectionGroups.CONTENT_URI, group);
        MainActivity main = device.start();
        MonthFragment month = open(main, MONTH);
        await("month items", () -> titles(field(month, "mItems")).contains("Dentist") ? true : null);

        ArrayList<View> buttons = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(buttons, "Family", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        await("group hidden", () -> titles(field(month, "mItems")).contains("Dentist") ? null : true);
        // The view search is run again after the first click instead of reusing the earlier
        // result.
        buttons.clear();
        main.getWindow().getDecorView().findViewsWithText(buttons, "Family", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        await("group shown", () -> titles(field(month, "mItems")).contains("Dentist") ? true : null);
    }

    @Test
    public void monthGridDrawsWeekNumbersClearOfTheDayNumbers() {
        MonthFragment month = open(device.start(), MONTH);
        MonthView grid = field(month, "mMonthView");
        drawFrame(grid);
        android.graphics.Paint weekPaint = field(grid, "mPaintWeekNumber");
        // Text drawn left of one day's width is taken to be in the first column.
        float firstColumn = ((Number) field(grid, "mWidthPerDay")).floatValue();
        // each number takes the height the view gives its kind of number, above its baseline
        float weekHeight = ((Number) field(grid, "mWeekNumberHeight")).floatValue(), dayHeight = ((Number) field(grid, "mDayNumberHeight")).floatValue();
        List<android.graphics.RectF> weeks = new ArrayList<>(), days = new ArrayList<>();
        // A Canvas subclass records each numeric drawText in that column, then draws it as usual.
        grid.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(grid.getWidth(), grid.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                if (x < firstColumn && text.matches("\\d+")) { // the numbers of the first column, as drawn
                    // Week numbers are told apart by paint identity; each box spans from the
                    // baseline minus its kind's height up to the baseline, as wide as measureText
                    // gives.
                    boolean week = paint == weekPaint;
                    (week ? weeks : days).add(new android.graphics.RectF(x, y - (week ? weekHeight : dayHeight), x + paint.measureText(text), y));
                }
                super.drawText(text, x, y, paint);
            }
        });
        // With no week number drawn the overlap loop would pass without checking anything, so this
        // is asserted first.
        assertFalse("week numbers drawn", weeks.isEmpty());
        for (android.graphics.RectF week : weeks) {
            for (android.graphics.RectF day : days) {
                assertFalse("week number " + week + " over day number " + day, android.graphics.RectF.intersects(week, day));
            }
        }
    }

    @Test
    public void birthdayMenuReversesTheSortAndStoresANewAppOnlyBirthday() {
        MainActivity main = device.start();
        birthdayStoreSetUp();
        storeAppBirthdays(main);
        BirthdayFragment birthdays = open(main, BIRTHDAYS); // a first visit
        // Exactly the two birthdays stored by storeAppBirthdays must be listed before sorting is
        // tried.
        List<String> first = await("birthday list", () -> listedNames(birthdays).size() == 2 ? listedNames(birthdays) : null);
        assertTrue("the view's menu is on the toolbar", main.getToolbar().getMenu().findItem(R.id.birthday_sort_arrow) != null);

        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.birthday_sort_arrow);
        List<String> reversed = new ArrayList<>(first);
        java.util.Collections.reverse(reversed);
        await("reversed list", () -> listedNames(birthdays).equals(reversed) ? true : null);

        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.birthday_new_bc);
        // The menu click starts EditActivity; its intent is taken from the shadow and the activity
        // is built and set up from it.
        android.content.Intent edit = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        com.welmerel.bizcal.ui.EditActivity editor = org.robolectric.Robolectric.buildActivity(com.welmerel.bizcal.ui.EditActivity.class, edit).setup().get();
        ((android.widget.TextView) editor.findViewById(R.id.editevent_event_title)).setText("Dora Eck");
        org.robolectric.Shadows.shadowOf(editor).clickMenuItem(R.id.editevent_menu_save);
        // The row is looked up by name; exactly one must exist.
        await("birthday stored", () -> {
            try (Cursor c = PhoneStartSetup.app().getContentResolver().query(TasksContract.Birthdays.CONTENT_URI, null,
                    "birthday_name = ?", new String[]{"Dora Eck"}, null)) {
                return c != null && c.getCount() == 1 ? true : null;
            }
        });
    }

    @Test
    public void birthdayMenuLinksAnExistingContactsBirthday() {
        org.robolectric.Shadows.shadowOf(PhoneStartSetup.app()).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.GET_ACCOUNTS);
        com.welmerel.providers.ContactsProviderStandIn contacts = PhoneStartSetup.contactsProvider();
        MainActivity main = device.start();
        birthdayStoreSetUp();
        // a contact saved after the last birthday run
        contacts.addContactEvent(1, "Carl Dunn", "1985-05-20", android.provider.ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
        // The birthday view is opened so its menu items are on the toolbar.
        open(main, BIRTHDAYS);
        org.robolectric.shadows.ShadowActivity screen = org.robolectric.Shadows.shadowOf(main);

        screen.clickMenuItem(R.id.birthday_existing_contact);
        android.content.Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());
        // the contacts app answers with the contact picked, as a lookup uri
        screen.receiveResult(pick, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.provider.ContactsContract.Contacts.getLookupUri(1, "lookup-1")));
        // After the lookup uri for contact 1 is returned, the next started activity is the chooser
        // of that contact's birthdays.
        idle();
        android.content.Intent choose = screen.getNextStartedActivityForResult().intent; // the contact's birthdays to choose from
        // The chooser's secondary texts hold the dates; index 1 must be Carl Dunn's birthday, the
        // position picked next.
        assertEquals("1985-05-20", choose.getStringArrayExtra("list.picker.secondary")[1]);
        screen.receiveResult(choose, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("selected_position", 1));
        idle();
        // The chosen birthday opens the editor; saving it unchanged must store the link.
        com.welmerel.bizcal.ui.EditActivity editor = org.robolectric.Robolectric.buildActivity(com.welmerel.bizcal.ui.EditActivity.class,
                screen.getNextStartedActivityForResult().intent).setup().get();
        org.robolectric.Shadows.shadowOf(editor).clickMenuItem(R.id.editevent_menu_save);
        await("linked birthday stored", () -> {
            try (Cursor c = PhoneStartSetup.app().getContentResolver().query(TasksContract.Birthdays.CONTENT_URI, null,
                    "birthday_name = ? AND birthday_contact_id = ?", new String[]{"Carl Dunn", "1"}, null)) {
                return c != null && c.getCount() == 1 ? true : null;
            }
        });
    }

    /** Anna Berg (14 March 1990) and Ben Cole (14 July 1990) in the app's own birthday store. */
    private static void storeAppBirthdays(MainActivity main) {
        // Both birthdays are saved together in one insert.
        ArrayList<Birthday> born = new ArrayList<>();
        for (String name : new String[]{"Anna Berg", "Ben Cole"}) {
            Birthday b = new Birthday();
            b.name = name;
            b.setType(BirthdayType.Type.BIRTHDAY, main);
            b.setWithYear(true);
            // Midnight UTC on the 14th, in March for names starting with A and in July otherwise,
            // all in 1990.
            b.setDtstart(java.time.LocalDate.of(1990, name.startsWith("A") ? 3 : 7, 14).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli());
            born.add(b);
        }
        Birthday.insertBirthdays(main, born);
    }

    /** The names the birthday view's list holds, in its order. */
    private static List<String> listedNames(BirthdayFragment birthdays) {
        List<String> names = new ArrayList<>();
        // The names come straight from the adapter's mBirthdays list, so they follow the adapter's
        // order, not what is drawn.
        for (Birthday b : (List<Birthday>) field(field(birthdays, "mAdapter"), "mBirthdays")) names.add(b.name);
        return names;
    }

    private static void tap(View v, float x, float y) {
        // Down and up share the down time t and are 50 ms apart.
        long t = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        // The events are recycled after dispatch, as MotionEvent.obtain expects.
        down.recycle();
        up.recycle();
        idle();
        // The extra 400 ms of looper time lets work that the view posts with a delay run before
        // the test reads the result.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
