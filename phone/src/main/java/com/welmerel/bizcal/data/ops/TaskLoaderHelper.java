/*
 * Queries tasks from the tasks content provider and turns the rows into Task lists. The list
 * loaders build a SQL WHERE clause with getTaskSelection and, except for date-less tasks, an ORDER
 * BY clause with getTaskSortOrder. They query TasksContract.Tasks.CONTENT_URI and hand the cursor
 * to getTasksFromCursor, which drops tasks of non-visible tasklists, re-sorts by Task.getPriority
 * when a priority order is chosen, and inserts each task's subtasks right after it. Sort orders
 * are integer codes shared by the SQL builders and by areInSameGroup, which splits the loaded list
 * into groups that must be contiguous. A non-null but empty tasklist id array returns an empty
 * list without any query.
 */
package com.welmerel.bizcal.data.ops;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.tasks.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public abstract class TaskLoaderHelper {
    /**
     * Counts matching rows without building Task objects. Returns -1 when context is null, the
     * provider returns a null cursor, or the query throws IllegalStateException, so callers must
     * read -1 as unknown rather than zero.
     */
    public static int getNumberOfTasks(Context context, String[] tasklistIds, boolean includeCompleted, boolean includeHidden, boolean includeTrashed, boolean doFilterForTopLevelTasksOnly) {
        int numberOfTasks = -1;

        if (context != null) {
            String tasksSelection = TaskLoaderHelper.getTaskSelection(tasklistIds, includeCompleted, includeHidden, includeTrashed, null, doFilterForTopLevelTasksOnly);

            // try-with-resources closes the cursor whether or not the count succeeds.
            try (Cursor cursor = context.getContentResolver().query(TasksContract.Tasks.CONTENT_URI, null, tasksSelection, null, null)) {
                if (cursor != null) {
                    numberOfTasks = cursor.getCount();
                }
            } catch (IllegalStateException e) {
                // The count stays -1 if the tasks can't be read.
            }
        }

        return numberOfTasks;
    }

    /**
     * Loads tasks whose task_dueday lies in [firstDay, lastDay], widened or narrowed by the
     * overdue clause when doShowOverdueOnly is set. One sort code drives both the SQL order and
     * the in-memory priority re-sort. Trashed tasks and tasks with a due date of Long.MAX_VALUE
     * never match the ten-argument selection.
     */
    public static ArrayList loadTasks(Context context, int todayNumber, int firstDay, int lastDay, String[] tasklistIds, String searchText, boolean showHidden, boolean hideCompleted, boolean doShowOverdueOnly, boolean doLoadSubtasks, int sortOrder) {
        if ((tasklistIds != null && tasklistIds.length == 0)) {
            return new ArrayList();
        }

        // includeHidden is true, so SQL does not filter on tasklist_visibility; hidden tasklists
        // are dropped later in getTasksFromCursor unless showHidden is set. hideCompleted goes
        // into the flag that adds task_status = 0.
        String tasksSelection = TaskLoaderHelper.getTaskSelection(tasklistIds, hideCompleted, true, false, searchText, todayNumber, firstDay, lastDay, doShowOverdueOnly, false);
        String orderClause = TaskLoaderHelper.getTaskSortOrder(sortOrder);

        Cursor c = context.getContentResolver().query(TasksContract.Tasks.CONTENT_URI, null, tasksSelection, null, orderClause);

        if (c != null) {
            ArrayList tasks = TaskLoaderHelper.getTasksFromCursor(context, c, doLoadSubtasks, hideCompleted, showHidden, sortOrder);
            // getTasksFromCursor leaves the cursor open, so it is closed here once all rows are
            // read.
            c.close();
            return tasks;
        } else {
            return new ArrayList();
        }
    }

    /**
     * Same as the overload above, but groupSortOrder orders rows inside each group of sortOrder,
     * both in SQL through getTaskSortOrder(int, int) and in the in-memory priority re-sort.
     */
    public static ArrayList loadTasks(Context context, int todayNumber, int firstDay, int lastDay, String[] tasklistIds, String searchText, boolean showHidden, boolean hideCompleted, boolean doShowOverdueOnly, boolean doLoadSubtasks, int sortOrder, int groupSortOrder) {
        if ((tasklistIds != null && tasklistIds.length == 0)) {
            return new ArrayList();
        }

        String tasksSelection = TaskLoaderHelper.getTaskSelection(tasklistIds, hideCompleted, true, false, searchText, todayNumber, firstDay, lastDay, doShowOverdueOnly, false);
        String orderClause = TaskLoaderHelper.getTaskSortOrder(sortOrder, groupSortOrder);

        Cursor c = context.getContentResolver().query(TasksContract.Tasks.CONTENT_URI, null, tasksSelection, null, orderClause);

        if (c != null) {
            ArrayList tasks = TaskLoaderHelper.getTasksFromCursor(context, c, doLoadSubtasks, hideCompleted, showHidden, sortOrder, groupSortOrder);
            c.close();
            return tasks;
        } else {
            return new ArrayList();
        }
    }

    /**
     * Loads tasks with no day window and no due-date filter. When doLoadTopLevelTasksOnly is set,
     * SQL keeps only rows with an empty task_parent_id and no subtasks are attached; otherwise
     * doLoadSubtasks is true and each task's subtasks follow it.
     */
    public static ArrayList loadTasks(Context context, String[] tasklistIds, boolean includeHidden, boolean includeCompleted, int sortOrder, int secondarySortOrder, boolean doLoadTopLevelTasksOnly) {
        if ((tasklistIds != null && tasklistIds.length == 0)) {
            return new ArrayList();
        }

        String tasksSelection = TaskLoaderHelper.getTaskSelection(tasklistIds, includeCompleted, true, false, null, doLoadTopLevelTasksOnly);
        String orderClause = TaskLoaderHelper.getTaskSortOrder(sortOrder, secondarySortOrder);

        Cursor c = context.getContentResolver().query(TasksContract.Tasks.CONTENT_URI, null, tasksSelection, null, orderClause);

        if (c != null) {
            ArrayList tasks = TaskLoaderHelper.getTasksFromCursor(context, c, !doLoadTopLevelTasksOnly, includeCompleted, includeHidden, sortOrder, secondarySortOrder);
            c.close();
            return tasks;
        } else {
            return new ArrayList();
        }
    }

    /**
     * Selects top-level tasks whose task_duedate equals Long.MAX_VALUE, the value the ten-argument
     * selection excludes. SQL orders by priority then title; sort code 2 then re-sorts the whole
     * list by Task.getPriority descending, and because List.sort is stable, equal priorities keep
     * the SQL order. Subtasks are not attached.
     */
    public static ArrayList loadDateLessTasks(Context context, boolean doIncludeCompleted, String[] tasklistIds, boolean includeHidden) {
        if ((tasklistIds != null && tasklistIds.length == 0)) {
            return new ArrayList();
        }

        // The top-level filter is always on here, so the base selection is never empty and the
        // appended AND always joins two clauses.
        String tasksSelection = TaskLoaderHelper.getTaskSelection(tasklistIds, doIncludeCompleted, includeHidden, false, null, true) +
                " AND task_duedate = " + Long.MAX_VALUE;
        String orderClause = "task_priority DESC, task_title ASC";

        Cursor c = context.getContentResolver().query(TasksContract.Tasks.CONTENT_URI, null, tasksSelection, null, orderClause);

        if (c != null) {
            ArrayList tasks = getTasksFromCursor(context, c, false, false, includeHidden, 2);
            c.close();
            return tasks;
        } else {
            return new ArrayList();
        }
    }

    /**
     * Looks up one task by id, bound as a selection argument. The result stays null when the
     * provider returns a null cursor.
     */
    public static Task loadTask(Context context, String taskId) {
        Task task = null;

        String selection = "task_id =?";
        String[] selectionArgs = new String[] {taskId};
        Cursor c = context.getContentResolver().query(TasksContract.Tasks.CONTENT_URI, null, selection, selectionArgs, null);

        if (c != null) {
            task = new Task().fromCursor(c, context);
            c.close();
        }

        return task;
    }

    /**
     * The tasks made for the given missed calls (by their task ids) dated dtstart or later, trashed
     * and completed ones included (the missed-call services check those flags).
     */
    public static ArrayList<Task> loadMissedCallTasks(Context context, long dtstart, ArrayList<com.welmerel.bizcal.reminder.missedcall.MissedCalls> missedCalls) {
        ArrayList<Task> tasks = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        // One ? placeholder is added per missed call with a task id, so three such calls give
        // "?,?,?" with their ids in args in the same order. Calls with a null task id are skipped.
        StringBuilder ids = new StringBuilder();
        for (com.welmerel.bizcal.reminder.missedcall.MissedCalls calls : missedCalls) {
            if (calls.getTaskId() != null) {
                ids.append(args.isEmpty() ? "?" : ",?");
                args.add(calls.getTaskId());
            }
        }
        // With no ids the IN list would be empty, so no query is made.
        if (args.isEmpty()) {
            return tasks;
        }
        // dtstart goes last because its ? comes after the IN list in the selection.
        args.add(String.valueOf(dtstart));
        Cursor c = context.getContentResolver().query(TasksContract.Tasks.CONTENT_URI, null,
                "task_id IN (" + ids + ") AND task_duedate >= ?", args.toArray(new String[0]), null);
        if (c != null) {
            // The provider hands the cursor over on its first row.
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                tasks.add(new Task().fromCursor(c, context));
            }
            c.close();
        }
        return tasks;
    }

    /**
     * Base filters from the six-argument overload, then the day window from
     * getTaskSelectionOverdue, then a due-date bound that rules out Long.MAX_VALUE. Example: base
     * "task_trashed = 0", days 10 to 12, overdue off gives "task_trashed = 0 AND task_dueday >= 10
     * AND task_dueday <= 12 AND task_duedate < 9223372036854775807".
     */
    public static String getTaskSelection(String[] tasklistIds, boolean doIncludeCompleted, boolean includeHidden, boolean includeTrashed, String searchText, int todayNumber, int firstDay, int lastDay, boolean doShowOverdueOnly, boolean doFilterForTopLevelTasksOnly) {
        return getTaskSelection(tasklistIds, doIncludeCompleted, includeHidden, includeTrashed, searchText, doFilterForTopLevelTasksOnly) +
                " AND " + TaskLoaderHelper.getTaskSelectionOverdue(doShowOverdueOnly, firstDay, lastDay, todayNumber) +
                " AND task_duedate < " + Long.MAX_VALUE;
    }

    /**
     * Joins optional clauses with AND in a fixed order: top-level only, not trashed, tasklist
     * filter, task_status = 0 when doIncludeCompleted is true, then text search. Each clause
     * checks whether the builder is still empty, so the first clause gets no leading AND; with
     * every option off the result is an empty string. Example: ids {"a","b"}, trashed excluded,
     * doIncludeCompleted true and no search give "task_trashed = 0 AND (tasklist_id IN ('a','b'))
     * AND task_status = 0".
     */
    public static String getTaskSelection(String[] tasklistIds, boolean doIncludeCompleted, boolean includeHidden, boolean includeTrashed, String searchText, boolean doFilterForTopLevelTasksOnly) {
        // Build selection string
        StringBuilder tasksSelection = new StringBuilder();

        if (doFilterForTopLevelTasksOnly) {
            tasksSelection = new StringBuilder("task_parent_id = ''");
        }

        if (!includeTrashed) {
            if (!TextUtils.isEmpty(tasksSelection.toString()))
                tasksSelection.append(" AND ");
            tasksSelection.append("task_trashed = 0");
        }

        // A non-null array must hold at least one id, because the first element is read without a
        // check; the list loaders return early on an empty array. Given ids replace the visibility
        // filter, so includeHidden only matters when tasklistIds is null.
        if (tasklistIds != null) {
            // Filter shown tasklists
            if (!TextUtils.isEmpty(tasksSelection.toString()))
                tasksSelection.append(" AND ");
            tasksSelection.append("(");
            tasksSelection.append("tasklist_id");
            tasksSelection.append(" IN ('");
            tasksSelection.append(tasklistIds[0]);
            tasksSelection.append("'");
            for (int i=1; i<tasklistIds.length; i++) {
                tasksSelection.append(",'");
                tasksSelection.append(tasklistIds[i]);
                tasksSelection.append("'");
            }
            tasksSelection.append("))");
        } else {
            if (!includeHidden) {
                if (!TextUtils.isEmpty(tasksSelection.toString()))
                    tasksSelection.append(" AND ");
                tasksSelection.append("tasklist_visibility = 1");
            }
        }

        if (doIncludeCompleted) {
            if (!TextUtils.isEmpty(tasksSelection.toString()))
                tasksSelection.append(" AND ");
            tasksSelection.append("task_status = 0");
        }

        if (searchText != null) {
            if (!TextUtils.isEmpty(tasksSelection.toString()))
                tasksSelection.append(" AND ");
            // Quotes are doubled so the text stays inside the SQL string literal
            String query = "%" + searchText.replace("'", "''") + "%";
            // The same pattern is tested against title, description and location, and a match in
            // any one is enough; for "ab" each column gets LIKE '%ab%'.
            tasksSelection.append("(");
            tasksSelection.append("task_title");
            tasksSelection.append(" LIKE '");
            tasksSelection.append(query);
            tasksSelection.append("' OR ");
            tasksSelection.append("task_description");
            tasksSelection.append(" LIKE '");
            tasksSelection.append(query);
            tasksSelection.append("' OR ");
            tasksSelection.append("task_location");
            tasksSelection.append(" LIKE '");
            tasksSelection.append(query);
            tasksSelection.append("')");
        }

        return tasksSelection.toString();
    }

    /**
     * Limits task_dueday to the inclusive window [firstDay, lastDay]. With doShowOverdueOnly, rows
     * with task_dueday <= todayNumber and task_status = 0 are added with OR when today lies inside
     * the window, and removed with AND NOT when it lies outside. Example: window 100 to 106 and
     * today 103 give "((task_dueday >= 100 AND task_dueday <= 106) OR (task_dueday <= 103 AND
     * task_status = 0))"; with today 110 the same rows are excluded instead.
     */
    public static String getTaskSelectionOverdue(boolean doShowOverdueOnly, int firstDay, int lastDay, int todayNumber) {
        String dayFilter = "task_dueday >= " + firstDay + " AND task_dueday <= " + lastDay;

        if(doShowOverdueOnly) {
            if (todayNumber < firstDay || todayNumber > lastDay) {
                return "((" + dayFilter + ") AND NOT (task_dueday <= " + todayNumber + " AND task_status = 0))";
            } else {
                return "((" + dayFilter + ") OR (task_dueday <= " + todayNumber + " AND task_status = 0))";
            }
        } else {
            return dayFilter;
        }
    }

    /**
     * Maps a sort code to a complete ORDER BY clause. Codes 0 and 7 share one clause. Code 8
     * differs from 0 only in ordering task_allday ascending. Codes 6 and 9 first group by tasklist
     * (favorite, visibility, name, id). Any code not listed, including 10, throws
     * IllegalArgumentException.
     */
    public static String getTaskSortOrder(int sortOrder) {
        String orderString;
        switch (sortOrder) {
            case 0:
            case 7:
                orderString = "task_dueday ASC, "
                        + "task_allday DESC, "
                        + "task_dueminute ASC, "
                        + "task_priority DESC, "
                        + "task_title COLLATE NOCASE ASC";
                break;
            case 1:
                orderString = "task_dueday DESC, "
                        + "task_allday DESC, "
                        + "task_dueminute ASC, "
                        + "task_priority DESC, "
                        + "task_title COLLATE NOCASE ASC";
                break;
            case 2:
                orderString = "task_priority DESC, "
                        + "task_dueday ASC, "
                        + "task_allday DESC, "
                        + "task_dueminute ASC, "
                        + "task_title COLLATE NOCASE ASC";
                break;
            case 3:
                orderString = "task_title COLLATE NOCASE ASC, "
                        + "task_dueday ASC, "
                        + "task_allday DESC, "
                        + "task_dueminute ASC, "
                        + "task_priority DESC";
                break;
            case 4:
                orderString = "task_title COLLATE NOCASE DESC, "
                        + "task_dueday ASC, "
                        + "task_allday DESC, "
                        + "task_dueminute ASC, "
                        + "task_priority DESC";
                break;
            case 5:
                orderString = "task_priority ASC, "
                        + "task_dueday ASC, "
                        + "task_allday DESC, "
                        + "task_dueminute ASC, "
                        + "task_title COLLATE NOCASE ASC";
                break;
            case 6:
                orderString = "tasklist_favorite DESC, "
                        + "tasklist_visibility DESC, "
                        + "tasklist_name ASC, "
                        + "tasklist_id ASC, "
                        + "task_duedate ASC,"
                        + "task_allday DESC, "
                        + "task_dueminute ASC, "
                        + "task_priority DESC, "
                        + "task_title COLLATE NOCASE ASC";
                break;
            case 8:
                orderString = "task_dueday ASC, "
                        + "task_allday ASC, "
                        + "task_dueminute ASC, "
                        + "task_priority DESC, "
                        + "task_title COLLATE NOCASE ASC";
                break;
            case 9:
                orderString = "tasklist_favorite DESC, "
                        + "tasklist_visibility DESC, "
                        + "tasklist_name ASC, "
                        + "tasklist_id ASC, "
                        + "task_parent_id ASC, "
                        + "task_position ASC, "
                        + "task_title COLLATE NOCASE ASC";
                break;
            default:
                throw new IllegalArgumentException("Invalid sort order");
        }
        return orderString;
    }

    /**
     * Builds a grouped order. Codes 0 and 1 group by task_dueday, 3 and 4 by the title's first
     * letter, and 6 by tasklist, and the rest comes from secondarySortOrder through
     * getTaskSortWithinGroupOrder. Codes 2, 5, 9 and 10 add no group, so only the secondary order
     * applies. Other codes fall back to the single-code overload, which ignores secondarySortOrder
     * and throws for unknown codes. Example: (0, 2) gives "task_dueday ASC, task_priority DESC,
     * task_dueday ASC, ...".
     */
    public static String getTaskSortOrder(int sortOrder, int secondarySortOrder) {
        switch (sortOrder) {
            case 0:
                return "task_dueday ASC, " +
                        getTaskSortWithinGroupOrder(secondarySortOrder);
            case 1:
                return "task_dueday DESC, " +
                        getTaskSortWithinGroupOrder(secondarySortOrder);
            case 2:
                return getTaskSortWithinGroupOrder(secondarySortOrder);
            case 3:
                return getTitleGroupSortPrefix("ASC") + getTaskSortWithinGroupOrder(secondarySortOrder);
            case 4:
                return getTitleGroupSortPrefix("DESC") + getTaskSortWithinGroupOrder(secondarySortOrder);
            case 5:
                return getTaskSortWithinGroupOrder(secondarySortOrder);
            case 6:
                return getTasklistGroupSortPrefix() + getTaskSortWithinGroupOrder(secondarySortOrder);
            case 9:
            case 10:
                return getTaskSortWithinGroupOrder(secondarySortOrder);
            default:
                return getTaskSortOrder(sortOrder);
        }
    }

    private static String getTasklistGroupSortPrefix() {
        return "tasklist_favorite DESC, "
                + "tasklist_visibility DESC, "
                + "tasklist_name ASC, "
                + "tasklist_id ASC, ";
    }

    /**
     * Group key in SQL: the uppercased first character, with null and empty titles mapped to '' so
     * they form one group that sorts before letters in ascending order. getTitleGroupKey is the
     * in-memory counterpart.
     */
    private static String getTitleGroupSortPrefix(String ascDsc) {
        return "CASE WHEN task_title IS NULL" +
                " OR task_title=''" +
                " THEN ''" +
                " ELSE SUBSTR(UPPER(task_title), 1, 1)" +
                " END " + ascDsc + ", ";
    }

    /**
     * Order inside a group. Codes follow getTaskSortOrder(int), but 9 keeps only parent id,
     * position and title. Every other code, 0 and 7 included, falls to the default, which orders
     * by task_duedate rather than task_dueday.
     */
    private static String getTaskSortWithinGroupOrder(int sortOrder) {
        switch (sortOrder) {
            case 1:
                return "task_dueday DESC, "
                        + "task_allday DESC, "
                        + "task_dueminute ASC, "
                        + "task_priority DESC, "
                        + "task_title COLLATE NOCASE ASC";
            case 2:
                return "task_priority DESC, "
                        + "task_dueday ASC, "
                        + "task_allday DESC, "
                        + "task_dueminute ASC, "
                        + "task_title COLLATE NOCASE ASC";
            case 3:
                return "task_title COLLATE NOCASE ASC, "
                        + "task_dueday ASC, "
                        + "task_allday DESC, "
                        + "task_dueminute ASC, "
                        + "task_priority DESC";
            case 4:
                return "task_title COLLATE NOCASE DESC, "
                        + "task_dueday ASC, "
                        + "task_allday DESC, "
                        + "task_dueminute ASC, "
                        + "task_priority DESC";
            case 5:
                return "task_priority ASC, "
                        + "task_dueday ASC, "
                        + "task_allday DESC, "
                        + "task_dueminute ASC, "
                        + "task_title COLLATE NOCASE ASC";
            case 6:
                return "tasklist_favorite DESC, "
                        + "tasklist_visibility DESC, "
                        + "tasklist_name ASC, "
                        + "tasklist_id ASC, "
                        + "task_duedate ASC, "
                        + "task_allday DESC, "
                        + "task_dueminute ASC, "
                        + "task_priority DESC, "
                        + "task_title COLLATE NOCASE ASC";
            case 8:
                return "task_dueday ASC, "
                        + "task_allday ASC, "
                        + "task_dueminute ASC, "
                        + "task_priority DESC, "
                        + "task_title COLLATE NOCASE ASC";
            case 9:
                return "task_parent_id ASC, "
                        + "task_position ASC, "
                        + "task_title COLLATE NOCASE ASC";
            default:
                return "task_duedate ASC, "
                        + "task_allday DESC, "
                        + "task_dueminute ASC, "
                        + "task_priority DESC, "
                        + "task_title COLLATE NOCASE ASC";

        }
    }

    /**
     * sortOrder serves as its own secondary order, so the priority re-sort only runs for codes 2
     * and 5.
     */
    public static ArrayList getTasksFromCursor(Context context, Cursor cursor, boolean doLoadSubtasks, boolean hideCompletedSubtasks, boolean showHidden, int sortOrder) {
        return getTasksFromCursor(context, cursor, doLoadSubtasks, hideCompletedSubtasks, showHidden, sortOrder, sortOrder);
    }

    /**
     * Tasks whose tasklist is not visible are dropped unless showHidden is set. The remaining
     * top-level list is re-sorted by Task.getPriority when a sort code is 2 (descending) or 5
     * (ascending), and only then are subtasks interleaved, so they never take part in the re-sort.
     */
    public static ArrayList getTasksFromCursor(Context context, Cursor cursor, boolean doLoadSubtasks, boolean hideCompletedSubtasks, boolean showHidden, int sortOrder, int secondarySortOrder) {
        ArrayList taskList = new ArrayList(cursor.getCount());

        // Rewinds so the loop starts at the first row even if the cursor has already been moved.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Task task = new Task().fromCursor(cursor, context);

            // Check if show task
            if (task.isCollectionVisible() || showHidden) taskList.add(task);
        }

        // The primary code wins. With primary 2 or 5 the whole list is sorted; otherwise a
        // secondary 2 or 5 sorts within the groups of the primary code. Example: primary 0 with
        // secondary 5 sorts each day's tasks by ascending priority.
        if (sortOrder == 2
                ||sortOrder == 5){
            sortTasksByParsedPriority(taskList, sortOrder, sortOrder == 5);
        } else if (secondarySortOrder == 2
                || secondarySortOrder == 5) {
            sortTasksByParsedPriority(taskList, sortOrder, secondarySortOrder == 5);
        }

        // getCount is only an initial capacity, since subtasks can make the list longer.
        ArrayList taskListWithSubtasks = new ArrayList(cursor.getCount());

        // Add tasks with their subtasks
        for (Task task : (ArrayList<Task>) taskList) {
            taskListWithSubtasks.add(task);

            if (doLoadSubtasks) {

                // Add subtasks if existing
                ArrayList<Task> subtaskList = task.getSubTasks(context);

                if (subtaskList != null) {
                    for (int i=0; i<subtaskList.size(); i++) {

                        // Check if subtask should be added
                        if (!subtaskList.get(i).isStatus() || !hideCompletedSubtasks) {
                            Task subtask = subtaskList.get(i);

                            // The flag is taken from the parent, so every kept subtask of a parent
                            // with Long.MAX_VALUE as start gets it.
                            subtask.setFlagBoolean4(task.getDtstart() == Long.MAX_VALUE); // Check if the task is dateLess

                            taskListWithSubtasks.add(subtask);
                        }
                    }
                }
            }
        }

        return taskListWithSubtasks;
    }

    /**
     * Compares Task.getPriority, descending unless doSortAscending. Codes 2, 5 and 10 sort the
     * whole list. Any other code sorts each run of consecutive tasks that areInSameGroup joins, so
     * the list must already be in primary order. List.sort is stable, so equal priorities keep
     * their SQL order, and sorting a subList writes through to the list.
     */
    private static void sortTasksByParsedPriority(ArrayList list, int sortOrder, boolean doSortAscending) {
        Comparator taskComparator;
        if (doSortAscending) {
            taskComparator = Comparator.comparingInt(Task::getPriority);
        } else {
            taskComparator = (Comparator<Task>) (t1, t2) -> Integer.compare(t2.getPriority(), t1.getPriority());
        }

        if (sortOrder == 2
                || sortOrder == 5
                || sortOrder == 10) {
            list.sort(taskComparator);
        } else {

            // Sort only within groups of the primary sort order
            int subListStart = 0;
            // i runs up to list.size() inclusive so the last run is flushed too. Example: start
            // days [5,5,6] sort indexes 0 to 1, then index 2. An empty list skips the loop.
            for (int i=1; i <= list.size(); i++) {
                if (i == list.size() || !areInSameGroup((Task) list.get(subListStart), (Task) list.get(i), sortOrder)) {
                    list.subList(subListStart, i).sort(taskComparator);
                    subListStart = i;
                }
            }
        }
    }

    /**
     * Codes 0 and 1 compare start days, 3 and 4 compare title keys, and 6 compares tasklist ids
     * with TextUtils.equals, which counts two nulls as equal. Any other code puts all tasks in one
     * group.
     */
    private static boolean areInSameGroup(Task t1, Task t2, int sortOrder) {
        if (sortOrder != 0
                && sortOrder != 1) {
            if (sortOrder != 3
                    && sortOrder != 4) {
                return sortOrder != 6 ? true : TextUtils.equals(t1.getCollectionId(), t2.getCollectionId());
            } else {
                return getTitleGroupKey(t1).equals(getTitleGroupKey(t2));
            }
        } else {
            return t1.getStartDay() == t2.getStartDay();
        }
    }

    /**
     * Uppercases the first character in the default locale, or returns "" for a null or empty
     * title, like the SQL title group prefix.
     */
    private static String getTitleGroupKey(Task task) {
        String title = task.getTitle();
        return TextUtils.isEmpty(title) ? "" : title.substring(0, 1).toUpperCase(Locale.getDefault());
    }
}
