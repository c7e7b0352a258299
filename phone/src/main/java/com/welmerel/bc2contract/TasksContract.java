/*
 * Describes the app's tasks provider as constants: a base uri, one Table constant per provider
 * table, and one nested class per table holding its uri, its column enum and, for joined tables,
 * the sub-select that queries read from. Table ties these pieces together. It switches over itself
 * to return each class's PROJECTION copy and CONTENT_URI, and it also carries the SQLite table
 * name, the id column, the FROM source and the filter for deleted rows. In every column enum the
 * declaration order fixes both getIndex() and the PROJECTION order. A cursor opened with a full
 * projection can therefore be read with Columns.X.getIndex().
 */
package com.welmerel.bc2contract;

import android.net.Uri;

/**
 * Contract of the app's own tasks provider (com.welmerel.bizcal.data.provider.TasksProvider, schema in
 * TasksDatabaseHelper). The provider's UriMatcher uses the position of each {@link Table} constant as its
 * match code, so the order of the constants must not change.
 * <p>
 * Each table class holds its CONTENT_URI, its PROJECTION (all columns the provider returns for a null
 * projection, in order) and a Columns enum whose constants give the column name ({@code getName()},
 * also {@code toString()}) and the column's position in PROJECTION ({@code getIndex()}).
 * <p>
 * Generated from the schema; see TasksDatabaseHelper.onCreate when changing a table.
 */
public class TasksContract {

    /**
     * Every uri in this class is built from this authority, so changing it moves all of them at
     * once. A content uri resolves only when a provider is registered under the same authority.
     */
    public static final String AUTHORITY = "com.welmerel.bizcal.provider";

    /** Base uri of the provider; observers registered on it with descendants see every table. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /** Update on this uri recomputes the local due and alarm values after a time zone change. */
    public static final Uri CONTENT_URI_TIMEZONE = Uri.withAppendedPath(CONTENT_URI, "timezone-update");

    /**
     * The class holds only static members. The protected constructor stops direct creation but
     * still lets a subclass extend it.
     */
    protected TasksContract() {
    }

    /** Column of a table: its name and its position in the table's PROJECTION. */
    public interface Column {
        /**
         * The literal name used in SQL and in cursors. For joined tables this is the alias given
         * in the sub-select, which is not always the column name in the base table.
         */
        String getName();

        /**
         * The zero-based position in the table's PROJECTION. Every implementation here returns the
         * enum ordinal, and that matches because PROJECTION is built from values() in declaration
         * order.
         */
        int getIndex();
    }

    /**
     * Copies the names in the order given. Because values() returns constants in declaration
     * order, element i is the column whose getIndex() is i. For example, Templates.Columns.TITLE
     * is declared fifth, so Templates.PROJECTION[4] is "title".
     */
    private static String[] projectionOf(Column[] columns) {
        String[] projection = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            projection[i] = columns[i].getName();
        }
        return projection;
    }

    /**
     * The provider's tables. Position = UriMatcher code of the table uri (id uris use position + 20).
     */
    public enum Table {
        /**
         * Each constant gives the SQLite table, the id column that id uris are matched on, a FROM
         * source (null means the table itself) and the selection for normal callers.
         */
        ACCOUNTS("accounts", "account_id", null, "sync_deleted_flag=0"),
        TASKLISTS("tasklists", "tasklist_id", null, "sync_deleted_flag=0"),
        /**
         * The selection names tasklist_sync_deleted_flag, an alias that exists only in Tasks.FROM,
         * so it works against getFrom() but not against the bare tasks table. A task whose
         * tasklist_id matches no list gets NULL from the LEFT JOIN. Since NULL=0 is not true in
         * SQLite, such tasks are hidden from normal queries as well.
         */
        TASKS("tasks", "task_id", Tasks.FROM, "sync_deleted_flag=0 AND tasklist_sync_deleted_flag=0"),
        /**
         * Reminders.FROM inner-joins tasks, so a reminder without its task never appears. The
         * added conditions hide reminders whose task or task list is marked deleted, and a missing
         * list again yields NULL, which hides the row.
         */
        REMINDERS("reminders", "reminder_id", Reminders.FROM, "sync_deleted_flag=0 AND tasks_sync_deleted_flag=0 AND tasklist_sync_deleted_flag=0"),
        /**
         * The primary id column differs between tables (_id here; tasklist_id, _categoryId and
         * julian_day elsewhere). Code that builds an id selection must therefore take
         * getPrimaryId() rather than assume _id.
         */
        TEMPLATES("templates", "_id", null, "sync_deleted_flag=0"),
        HISTORY("history", "_id", null, "sync_deleted_flag=0"),
        BIRTHDAY_ACCOUNTS("birthday_accounts", "birthday_account_id", null, "sync_deleted_flag=0"),
        BIRTHDAY_TYPES("birthdaytypes", "birthdaytype_id", null, "sync_deleted_flag=0"),
        /**
         * Birthdays.FROM uses only LEFT JOINs and the selection checks only the birthday's own
         * flag. A birthday whose type or account row is missing still shows, with NULL in the
         * joined columns.
         */
        BIRTHDAY("birthdays", "birthday_id", Birthdays.FROM, "sync_deleted_flag=0"),
        /**
         * birthdays_sync_deleted_flag is the alias of the birthday's flag in
         * BirthdayReminders.FROM. The inner JOIN there already drops reminders whose birthday row
         * is gone.
         */
        BIRTHDAY_REMINDERS("birthday_reminders", "reminder_id", BirthdayReminders.FROM, "sync_deleted_flag=0 AND birthdays_sync_deleted_flag=0"),
        COLLECTION_GROUPS("collectiongroups", "collectiongroup_id", null, "sync_deleted_flag=0"),
        /**
         * _categoryId is also the key that the two category assignment sub-selects join on.
         */
        CATEGORIES("categories", "_categoryId", null, "sync_deleted_flag=0"),
        /**
         * No selection: the contract lists no sync_deleted_flag column for this table, so every
         * assignment is returned. The same holds for TASK_CATEGORIES and SHARED_MICROSOFT_USERS.
         */
        EVENT_CATEGORIES("event_categories", "_id", EventCategories.FROM, null),
        TASK_CATEGORIES("task_categories", "_id", TaskCategories.FROM, null),
        EVENT_ATTACHMENTS("event_attachments", "_id", null, "sync_deleted_flag=0"),
        TASK_ATTACHMENTS("task_attachments", "_id", null, "sync_deleted_flag=0"),
        SHARED_MICROSOFT_USERS("shared_microsoft_users", "_id", null, null),
        RECURRENT_ALL_DAY_EVENTS_DURATION("recurrent_all_day_events_duration", "_id", null, "sync_deleted_flag=0"),
        /**
         * The id column is julian_day, so id uris on this table address a row by that day value
         * rather than by a row id.
         */
        COLORIZED_DAYS("colorized_days", "julian_day", null, "sync_deleted_flag=0"),
        /**
         * There are twenty constants, at positions 0 to 19. With id uris coded as position + 20
         * (codes 20 to 39), a constant added at position 20 would share its code with the ACCOUNTS
         * id uri.
         */
        LOCATIONS("locations", "_id", null, "sync_deleted_flag=0");

        private final String mTable;
        private final String mPrimaryId;
        /**
         * Null for plain tables; getFrom() then falls back to mTable.
         */
        private final String mFrom;
        /**
         * Null for the tables that get no filter for deleted rows.
         */
        private final String mSelection;

        /**
         * Tasks.FROM and the other FROM strings are compile-time constants, so passing them here
         * uses the inlined text without first initialising those nested classes.
         */
        Table(String table, String primaryId, String from, String selection) {
            mTable = table;
            mPrimaryId = primaryId;
            mFrom = from;
            mSelection = selection;
        }

        /** Name of the SQLite table that inserts, updates and deletes go to. */
        public String getTable() {
            return mTable;
        }

        /** Column holding the id that an id uri's last segment is matched against. */
        public String getPrimaryId() {
            return mPrimaryId;
        }

        /** What queries read from: the table itself, or for joined tables a sub-select with unique column names. */
        public String getFrom() {
            // For TEMPLATES this returns "templates". For TASKS it returns the parenthesised
            // sub-select, which fits wherever a table name goes in a FROM clause and exposes its
            // aliases as column names.
            return mFrom != null ? mFrom : mTable;
        }

        /** Columns returned for a null projection. */
        public String[] getProjection() {
            // Each branch returns a clone. A caller that edits the array, for example by swapping
            // a column, therefore cannot change the shared PROJECTION that other callers and the
            // getIndex() values depend on.
            switch (this) {
                case ACCOUNTS:
                    return Accounts.PROJECTION.clone();
                case TASKLISTS:
                    return Tasklists.PROJECTION.clone();
                case TASKS:
                    return Tasks.PROJECTION.clone();
                case REMINDERS:
                    return Reminders.PROJECTION.clone();
                case TEMPLATES:
                    return Templates.PROJECTION.clone();
                case HISTORY:
                    return History.PROJECTION.clone();
                case BIRTHDAY_ACCOUNTS:
                    return BirthdayAccounts.PROJECTION.clone();
                case BIRTHDAY_TYPES:
                    return BirthdayTypes.PROJECTION.clone();
                case BIRTHDAY:
                    return Birthdays.PROJECTION.clone();
                case BIRTHDAY_REMINDERS:
                    return BirthdayReminders.PROJECTION.clone();
                case COLLECTION_GROUPS:
                    return CollectionGroups.PROJECTION.clone();
                case CATEGORIES:
                    return Categories.PROJECTION.clone();
                case EVENT_CATEGORIES:
                    return EventCategories.PROJECTION.clone();
                case TASK_CATEGORIES:
                    return TaskCategories.PROJECTION.clone();
                case EVENT_ATTACHMENTS:
                    return EventAttachments.PROJECTION.clone();
                case TASK_ATTACHMENTS:
                    return TaskAttachments.PROJECTION.clone();
                case SHARED_MICROSOFT_USERS:
                    return SharedMicrosoftUsers.PROJECTION.clone();
                case RECURRENT_ALL_DAY_EVENTS_DURATION:
                    return RecurrentAllDayEventsDuration.PROJECTION.clone();
                case COLORIZED_DAYS:
                    return ColorizedDays.PROJECTION.clone();
                case LOCATIONS:
                    // LOCATIONS maps to the class named Location, not Locations.
                    return Location.PROJECTION.clone();
                // Reached only by a constant that has no case above; such a table would report a
                // null projection.
                default:
                    return null;
            }
        }

        public Uri getContentUri() {
            // Returns the same Uri instances that the table classes hold, so the results compare
            // equal to them. android.net.Uri is immutable, so sharing them is harmless.
            switch (this) {
                case ACCOUNTS:
                    return Accounts.CONTENT_URI;
                case TASKLISTS:
                    return Tasklists.CONTENT_URI;
                case TASKS:
                    return Tasks.CONTENT_URI;
                case REMINDERS:
                    return Reminders.CONTENT_URI;
                case TEMPLATES:
                    return Templates.CONTENT_URI;
                case HISTORY:
                    return History.CONTENT_URI;
                case BIRTHDAY_ACCOUNTS:
                    return BirthdayAccounts.CONTENT_URI;
                case BIRTHDAY_TYPES:
                    return BirthdayTypes.CONTENT_URI;
                case BIRTHDAY:
                    return Birthdays.CONTENT_URI;
                case BIRTHDAY_REMINDERS:
                    return BirthdayReminders.CONTENT_URI;
                case COLLECTION_GROUPS:
                    return CollectionGroups.CONTENT_URI;
                case CATEGORIES:
                    return Categories.CONTENT_URI;
                case EVENT_CATEGORIES:
                    return EventCategories.CONTENT_URI;
                case TASK_CATEGORIES:
                    return TaskCategories.CONTENT_URI;
                case EVENT_ATTACHMENTS:
                    return EventAttachments.CONTENT_URI;
                case TASK_ATTACHMENTS:
                    return TaskAttachments.CONTENT_URI;
                case SHARED_MICROSOFT_USERS:
                    return SharedMicrosoftUsers.CONTENT_URI;
                case RECURRENT_ALL_DAY_EVENTS_DURATION:
                    return RecurrentAllDayEventsDuration.CONTENT_URI;
                case COLORIZED_DAYS:
                    return ColorizedDays.CONTENT_URI;
                case LOCATIONS:
                    return Location.CONTENT_URI;
                default:
                    // Fallback for a constant without a case: the provider's base uri.
                    return CONTENT_URI;
            }
        }

        /** Selection added to the queries of normal callers: rows marked as deleted are hidden. */
        public String getSelection() {
            return mSelection;
        }

        /** Selection added to the queries of sync adapters: they see every row, deleted ones included. */
        public String getSelectionSync() {
            // Returns null for each constant, whatever the table.
            return null;
        }
    }

    /** Accounts of the former own sync service. The table was dropped in the 244000 upgrade, no uri of the provider answers it any more; kept for the legacy callers. */
    public static class Accounts {

        /**
         * Built as the base uri plus one segment, here .../accounts. Every table class follows
         * this pattern, and the segment always equals the SQLite table name given in Table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "accounts");

        /**
         * ACCOUNT_ID has index 0 and SYNC_DELETED_FLAG has index 4, so PROJECTION holds five
         * names.
         */
        public enum Columns implements Column {
            ACCOUNT_ID("account_id"),
            ACCOUNT_NAME("account_name"),
            ACCOUNT_TYPE("account_type"),
            SYNC_CHANGED_FLAG("sync_changed_flag"),
            SYNC_DELETED_FLAG("sync_deleted_flag");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                // The ordinal is the index. Inserting a constant in the middle shifts every later
                // index and the matching PROJECTION entry together, so any index stored or
                // hard-coded elsewhere then refers to a different column.
                return ordinal();
            }

            @Override
            public String toString() {
                // Returning the column name lets a constant be joined straight into SQL text; for
                // example, Columns.ACCOUNT_NAME + "=?" gives "account_name=?".
                return mName;
            }
        }

        /**
         * Built once when the class initialises. Table.getProjection() hands out clones, while
         * code reading this field directly shares the one array.
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());
    }

    /** Task lists. */
    public static class Tasklists {

        /**
         * The channel-version uri below is built from the base uri, not from this one, so it is
         * the separate path .../tasklists-incChannelVersion and not a child of .../tasklists.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "tasklists");

        /** Update on this uri raises every custom notification channel version above 0 by one. */
        public static final Uri CONTENT_URI_INCREMENT_CHANNEL_VERSION = Uri.withAppendedPath(TasksContract.CONTENT_URI, "tasklists-incChannelVersion");

        /**
         * Sixteen columns with indexes 0 to 15; TASKLIST_SYNC_EXTERNAL_ID is last, at 15.
         */
        public enum Columns implements Column {
            TASKLIST_ID("tasklist_id"),
            TASKLIST_NAME("tasklist_name"),
            TASKLIST_COLOR("tasklist_color"),
            TASKLIST_TIMEZONE("tasklist_timezone"),
            TASKLIST_CUSTOM_RINGTONE("tasklist_custom_ringtone"),
            TASKLIST_CUSTOM_NOTIFICATION_CHANNEL_VERSION("tasklist_custom_notification_channel_version"),
            TASKLIST_VISIBILITY("tasklist_visibility"),
            TASKLIST_FAVORITE("tasklist_favorite"),
            TASKLIST_IS_PRIMARY("tasklist_is_primary"),
            TASKLIST_ACCESS_LEVEL("tasklist_access_level"),
            TASKLIST_ETAG("tasklist_etag"),
            TASKLIST_ACCOUNT_NAME("tasklist_account_name"),
            TASKLIST_ACCOUNT_TYPE("tasklist_account_type"),
            /**
             * In the list's own table these sync columns keep the plain names. In Tasks and
             * Reminders rows the same values appear as tasklist_sync_changed_flag and so on, so
             * the name to use depends on which table's Columns is in use.
             */
            TASKLIST_SYNC_CHANGED_FLAG("sync_changed_flag"),
            TASKLIST_SYNC_DELETED_FLAG("sync_deleted_flag"),
            TASKLIST_SYNC_EXTERNAL_ID("sync_external_id");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String toString() {
                return mName;
            }
        }

        /**
         * Sixteen names, returned as a copy by Table.TASKLISTS.getProjection().
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());
    }

    /** Tasks, each row joined with the columns of its task list. The task's own sync columns keep their table names, so the values read here can be written back unchanged. */
    public static class Tasks {

        /**
         * Queries on this uri read the sub-select FROM, while Table.TASKS.getTable() sends writes
         * to the tasks table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "tasks");

        /**
         * LEFT JOINs each task with its list, so a task whose list row is missing still appears,
         * with NULL list columns. Every column is aliased so the derived table has unique names.
         * The list's three sync columns are renamed tasklist_* because the task's own sync columns
         * keep the plain names. The select list follows the order of Columns below.
         */
        static final String FROM = "(SELECT tasks.task_id AS task_id, "
                + "tasks.tasklist_id AS tasklist_id, "
                + "tasks.task_parent_id AS task_parent_id, "
                + "tasks.task_before_id AS task_before_id, "
                + "tasks.task_position AS task_position, "
                + "tasks.task_title AS task_title, "
                + "tasks.task_color AS task_color, "
                + "tasks.task_duedate AS task_duedate, "
                + "tasks.task_dueday AS task_dueday, "
                + "tasks.task_dueminute AS task_dueminute, "
                + "tasks.task_allday AS task_allday, "
                + "tasks.task_timezone AS task_timezone, "
                + "tasks.task_location AS task_location, "
                + "tasks.task_description AS task_description, "
                + "tasks.task_rrule AS task_rrule, "
                + "tasks.task_linkedcontact AS task_linkedcontact, "
                + "tasks.task_status AS task_status, "
                + "tasks.task_priority AS task_priority, "
                + "tasks.task_repeat_use_completion_time AS task_repeat_use_completion_time, "
                + "tasks.task_trashed AS task_trashed, "
                + "tasks.task_has_reminders AS task_has_reminders, "
                + "tasks.task_has_subtasks AS task_has_subtasks, "
                + "tasks.task_is_expanded AS task_is_expanded, "
                + "tasks.task_etag AS task_etag, "
                + "tasks.task_assigned_to AS task_assigned_to, "
                + "tasks.task_completed_date_time AS task_completed_date_time, "
                + "tasks.task_owner AS task_owner, "
                + "tasks.task_start_date_time AS task_start_date_time, "
                + "tasks.task_status_detailed AS task_status_detailed, "
                + "tasks.task_sensitivity AS task_sensitivity, "
                + "tasks.task_linked_resource_name AS task_linked_resource_name, "
                + "tasks.task_linked_resource_url AS task_linked_resource_url, "
                + "tasks.task_category_id AS task_category_id, "
                + "tasks.task_cal_dav_uid AS task_cal_dav_uid, "
                + "tasks.task_cal_dav_related_to AS task_cal_dav_related_to, "
                + "tasks.task_cal_dav_percentage_complete AS task_cal_dav_percentage_complete, "
                + "tasks.task_cal_dav_priority AS task_cal_dav_priority, "
                + "tasks.sync_changed_flag AS sync_changed_flag, "
                + "tasks.sync_deleted_flag AS sync_deleted_flag, "
                + "tasks.sync_external_id AS sync_external_id, "
                + "tasklists.tasklist_name AS tasklist_name, "
                + "tasklists.tasklist_color AS tasklist_color, "
                + "tasklists.tasklist_timezone AS tasklist_timezone, "
                + "tasklists.tasklist_custom_ringtone AS tasklist_custom_ringtone, "
                + "tasklists.tasklist_custom_notification_channel_version AS tasklist_custom_notification_channel_version, "
                + "tasklists.tasklist_visibility AS tasklist_visibility, "
                + "tasklists.tasklist_favorite AS tasklist_favorite, "
                + "tasklists.tasklist_is_primary AS tasklist_is_primary, "
                + "tasklists.tasklist_access_level AS tasklist_access_level, "
                + "tasklists.tasklist_etag AS tasklist_etag, "
                + "tasklists.tasklist_account_name AS tasklist_account_name, "
                + "tasklists.tasklist_account_type AS tasklist_account_type, "
                + "tasklists.sync_changed_flag AS tasklist_sync_changed_flag, "
                + "tasklists.sync_deleted_flag AS tasklist_sync_deleted_flag, "
                + "tasklists.sync_external_id AS tasklist_sync_external_id FROM tasks LEFT JOIN tasklists ON tasks.tasklist_id = tasklists.tasklist_id)";

        /**
         * Fifty-five columns: 37 task columns (0 to 36), the task's three sync columns (37 to 39),
         * then 15 list columns starting with TASKLIST_NAME at 40.
         */
        public enum Columns implements Column {
            TASK_ID("task_id"),
            TASKLIST_ID("tasklist_id"),
            TASK_PARENT_ID("task_parent_id"),
            TASK_BEFORE_ID("task_before_id"),
            TASK_POSITION("task_position"),
            TASK_TITLE("task_title"),
            TASK_COLOR("task_color"),
            TASK_DUEDATE("task_duedate"),
            TASK_DUEDAY("task_dueday"),
            TASK_DUEMINUTE("task_dueminute"),
            TASK_ALLDAY("task_allday"),
            TASK_TIMEZONE("task_timezone"),
            TASK_LOCATION("task_location"),
            TASK_DESCRIPTION("task_description"),
            TASK_RRULE("task_rrule"),
            TASK_LINKEDCONTACT("task_linkedcontact"),
            TASK_STATUS("task_status"),
            TASK_PRIORITY("task_priority"),
            TASK_REPEAT_USE_COMPLETION_TIME("task_repeat_use_completion_time"),
            TASK_TRASHED("task_trashed"),
            TASK_HAS_REMINDERS("task_has_reminders"),
            TASK_HAS_SUBTASKS("task_has_subtasks"),
            TASK_IS_EXPANDED("task_is_expanded"),
            TASK_ETAG("task_etag"),
            TASK_ASSIGNED_TO("task_assigned_to"),
            TASK_COMPLETED_DATE_TIME("task_completed_date_time"),
            TASK_OWNER("task_owner"),
            TASK_START_DATE_TIME("task_start_date_time"),
            TASK_STATUS_DETAILED("task_status_detailed"),
            TASK_SENSITIVITY("task_sensitivity"),
            TASK_LINKED_RESOURCE_NAME("task_linked_resource_name"),
            TASK_LINKED_RESOURCE_URL("task_linked_resource_url"),
            TASK_CATEGORY_ID("task_category_id"),
            TASK_CAL_DAV_UID("task_cal_dav_uid"),
            TASK_CAL_DAV_RELATED_TO("task_cal_dav_related_to"),
            TASK_CAL_DAV_PERCENTAGE_COMPLETE("task_cal_dav_percentage_complete"),
            TASK_CAL_DAV_PRIORITY("task_cal_dav_priority"),
            /**
             * The TASKS_ prefix marks these as the task's own flags. They carry the plain names
             * here but are named tasks_sync_* in Reminders.
             */
            TASKS_SYNC_CHANGED_FLAG("sync_changed_flag"),
            TASKS_SYNC_DELETED_FLAG("sync_deleted_flag"),
            TASKS_SYNC_EXTERNAL_ID("sync_external_id"),
            /**
             * From here on the values come from the joined list row, and they are NULL for a task
             * that has no matching list.
             */
            TASKLIST_NAME("tasklist_name"),
            TASKLIST_COLOR("tasklist_color"),
            TASKLIST_TIMEZONE("tasklist_timezone"),
            TASKLIST_CUSTOM_RINGTONE("tasklist_custom_ringtone"),
            TASKLIST_CUSTOM_NOTIFICATION_CHANNEL_VERSION("tasklist_custom_notification_channel_version"),
            TASKLIST_VISIBILITY("tasklist_visibility"),
            TASKLIST_FAVORITE("tasklist_favorite"),
            TASKLIST_IS_PRIMARY("tasklist_is_primary"),
            TASKLIST_ACCESS_LEVEL("tasklist_access_level"),
            TASKLIST_ETAG("tasklist_etag"),
            TASKLIST_ACCOUNT_NAME("tasklist_account_name"),
            TASKLIST_ACCOUNT_TYPE("tasklist_account_type"),
            TASKLIST_SYNC_CHANGED_FLAG("tasklist_sync_changed_flag"),
            TASKLIST_SYNC_DELETED_FLAG("tasklist_sync_deleted_flag"),
            TASKLIST_SYNC_EXTERNAL_ID("tasklist_sync_external_id");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String toString() {
                return mName;
            }
        }

        /**
         * Fifty-five names, copied out by Table.TASKS.getProjection().
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());

        /** Uri of the check operation: sets the status of the task (and its subtasks, or its parent). */
        public static Uri getCheckUri(String taskId, String parentTaskId, boolean checked) {
            // path() replaces the /tasks path of CONTENT_URI, so the result is
            // base/tasks-check/{taskId}/{parent}/{1 or 0}. For example, getCheckUri("7", "",
            // false) gives .../tasks-check/7/null/0, because an empty or null parent is sent as
            // the text null. appendPath encodes each value, so each one stays a single segment.
            return CONTENT_URI.buildUpon().path("tasks-check").appendPath(taskId)
                    .appendPath(parentTaskId == null || parentTaskId.isEmpty() ? "null" : parentTaskId)
                    .appendPath(checked ? "1" : "0").build();
        }

        /** Uri of the operation that stores whether the subtasks of a task are shown. */
        public static Uri getExpandStateUri(String taskId, boolean expanded) {
            // Same pattern: .../tasks-expandstate/{taskId}/1 when expanded and /0 when collapsed.
            return CONTENT_URI.buildUpon().path("tasks-expandstate").appendPath(taskId).appendPath(expanded ? "1" : "0").build();
        }

        /** Uri of the operation that moves a task below another parent (null: top level). */
        public static Uri getMoveUri(String taskId, String newParentTaskId, String tasklistId) {
            // Adds three segments after tasks-move. A null or empty new parent becomes null, while
            // the list id becomes null only when it is null; otherwise it is passed on as given.
            return CONTENT_URI.buildUpon().path("tasks-move").appendPath(taskId)
                    .appendPath(newParentTaskId == null || newParentTaskId.isEmpty() ? "null" : newParentTaskId)
                    .appendPath(tasklistId == null ? "null" : tasklistId).build();
        }

        /** Uri of the operation that moves a task (and its subtasks) to or from the trash. */
        public static Uri getTrashUri(String tasklistId, String taskId, String parentTaskId, boolean trashed) {
            // Here the list id comes first, before the task id, whereas getMoveUri puts it last.
            // For example, getTrashUri("3", "9", null, true) gives .../tasks-trash/3/9/null/1.
            return CONTENT_URI.buildUpon().path("tasks-trash").appendPath(tasklistId == null ? "null" : tasklistId)
                    .appendPath(taskId).appendPath(parentTaskId == null || parentTaskId.isEmpty() ? "null" : parentTaskId)
                    .appendPath(trashed ? "1" : "0").build();
        }
    }

    /** Task reminders. A row starts with all columns of {@link Tasks} at the same positions (the task's sync columns renamed tasks_*), followed by the reminder's own columns, so a task and its reminder can be read from one row. */
    public static class Reminders {

        /**
         * Queries read Reminders.FROM, while writes go to the reminders table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "reminders");

        /**
         * Starts from reminders and inner-joins tasks, so each row is one reminder and a reminder
         * without its task is dropped; the list is left-joined. task_id is taken from the reminder
         * row and the other task columns from tasks. account_sync_deleted_flag is the literal 0 in
         * every row. The reminder's own sync flags keep the plain names.
         */
        static final String FROM = "(SELECT reminders.task_id AS task_id, "
                + "tasks.tasklist_id AS tasklist_id, "
                + "tasks.task_parent_id AS task_parent_id, "
                + "tasks.task_before_id AS task_before_id, "
                + "tasks.task_position AS task_position, "
                + "tasks.task_title AS task_title, "
                + "tasks.task_color AS task_color, "
                + "tasks.task_duedate AS task_duedate, "
                + "tasks.task_dueday AS task_dueday, "
                + "tasks.task_dueminute AS task_dueminute, "
                + "tasks.task_allday AS task_allday, "
                + "tasks.task_timezone AS task_timezone, "
                + "tasks.task_location AS task_location, "
                + "tasks.task_description AS task_description, "
                + "tasks.task_rrule AS task_rrule, "
                + "tasks.task_linkedcontact AS task_linkedcontact, "
                + "tasks.task_status AS task_status, "
                + "tasks.task_priority AS task_priority, "
                + "tasks.task_repeat_use_completion_time AS task_repeat_use_completion_time, "
                + "tasks.task_trashed AS task_trashed, "
                + "tasks.task_has_reminders AS task_has_reminders, "
                + "tasks.task_has_subtasks AS task_has_subtasks, "
                + "tasks.task_is_expanded AS task_is_expanded, "
                + "tasks.task_etag AS task_etag, "
                + "tasks.task_assigned_to AS task_assigned_to, "
                + "tasks.task_completed_date_time AS task_completed_date_time, "
                + "tasks.task_owner AS task_owner, "
                + "tasks.task_start_date_time AS task_start_date_time, "
                + "tasks.task_status_detailed AS task_status_detailed, "
                + "tasks.task_sensitivity AS task_sensitivity, "
                + "tasks.task_linked_resource_name AS task_linked_resource_name, "
                + "tasks.task_linked_resource_url AS task_linked_resource_url, "
                + "tasks.task_category_id AS task_category_id, "
                + "tasks.task_cal_dav_uid AS task_cal_dav_uid, "
                + "tasks.task_cal_dav_related_to AS task_cal_dav_related_to, "
                + "tasks.task_cal_dav_percentage_complete AS task_cal_dav_percentage_complete, "
                + "tasks.task_cal_dav_priority AS task_cal_dav_priority, "
                + "tasks.sync_changed_flag AS tasks_sync_changed_flag, "
                + "tasks.sync_deleted_flag AS tasks_sync_deleted_flag, "
                + "tasks.sync_external_id AS tasks_sync_external_id, "
                + "tasklists.tasklist_name AS tasklist_name, "
                + "tasklists.tasklist_color AS tasklist_color, "
                + "tasklists.tasklist_timezone AS tasklist_timezone, "
                + "tasklists.tasklist_custom_ringtone AS tasklist_custom_ringtone, "
                + "tasklists.tasklist_custom_notification_channel_version AS tasklist_custom_notification_channel_version, "
                + "tasklists.tasklist_visibility AS tasklist_visibility, "
                + "tasklists.tasklist_favorite AS tasklist_favorite, "
                + "tasklists.tasklist_is_primary AS tasklist_is_primary, "
                + "tasklists.tasklist_access_level AS tasklist_access_level, "
                + "tasklists.tasklist_etag AS tasklist_etag, "
                + "tasklists.tasklist_account_name AS tasklist_account_name, "
                + "tasklists.tasklist_account_type AS tasklist_account_type, "
                + "tasklists.sync_changed_flag AS tasklist_sync_changed_flag, "
                + "tasklists.sync_deleted_flag AS tasklist_sync_deleted_flag, "
                + "tasklists.sync_external_id AS tasklist_sync_external_id, "
                + "0 AS account_sync_deleted_flag, "
                + "reminders.reminder_id AS reminder_id, "
                + "reminders.reminder_method AS reminder_method, "
                + "reminders.reminder_minutes AS reminder_minutes, "
                + "reminders.reminder_status AS reminder_status, "
                + "reminders.reminder_snoozed_minutes AS reminder_snoozed_minutes, "
                + "reminders.reminder_alarm_time AS reminder_alarm_time, "
                + "reminders.sync_changed_flag AS sync_changed_flag, "
                + "reminders.sync_deleted_flag AS sync_deleted_flag FROM reminders JOIN tasks ON reminders.task_id = tasks.task_id LEFT JOIN tasklists ON tasks.tasklist_id = tasklists.tasklist_id)";

        /**
         * Sixty-four columns: the 55 Tasks positions (0 to 54), ACCOUNT_SYNC_DELETED_FLAG at 55,
         * then the reminder's columns at 56 to 63. For example, REMINDER_ALARM_TIME is index 61.
         */
        public enum Columns implements Column {
            TASK_ID("task_id"),
            TASKLIST_ID("tasklist_id"),
            TASK_PARENT_ID("task_parent_id"),
            TASK_BEFORE_ID("task_before_id"),
            TASK_POSITION("task_position"),
            TASK_TITLE("task_title"),
            TASK_COLOR("task_color"),
            TASK_DUEDATE("task_duedate"),
            TASK_DUEDAY("task_dueday"),
            TASK_DUEMINUTE("task_dueminute"),
            TASK_ALLDAY("task_allday"),
            TASK_TIMEZONE("task_timezone"),
            TASK_LOCATION("task_location"),
            TASK_DESCRIPTION("task_description"),
            TASK_RRULE("task_rrule"),
            TASK_LINKEDCONTACT("task_linkedcontact"),
            TASK_STATUS("task_status"),
            TASK_PRIORITY("task_priority"),
            TASK_REPEAT_USE_COMPLETION_TIME("task_repeat_use_completion_time"),
            TASK_TRASHED("task_trashed"),
            TASK_HAS_REMINDERS("task_has_reminders"),
            TASK_HAS_SUBTASKS("task_has_subtasks"),
            TASK_IS_EXPANDED("task_is_expanded"),
            TASK_ETAG("task_etag"),
            TASK_ASSIGNED_TO("task_assigned_to"),
            TASK_COMPLETED_DATE_TIME("task_completed_date_time"),
            TASK_OWNER("task_owner"),
            TASK_START_DATE_TIME("task_start_date_time"),
            TASK_STATUS_DETAILED("task_status_detailed"),
            TASK_SENSITIVITY("task_sensitivity"),
            TASK_LINKED_RESOURCE_NAME("task_linked_resource_name"),
            TASK_LINKED_RESOURCE_URL("task_linked_resource_url"),
            TASK_CATEGORY_ID("task_category_id"),
            TASK_CAL_DAV_UID("task_cal_dav_uid"),
            TASK_CAL_DAV_RELATED_TO("task_cal_dav_related_to"),
            TASK_CAL_DAV_PERCENTAGE_COMPLETE("task_cal_dav_percentage_complete"),
            TASK_CAL_DAV_PRIORITY("task_cal_dav_priority"),
            /**
             * Same index (37) as Tasks.Columns.TASKS_SYNC_CHANGED_FLAG but a different name,
             * tasks_sync_changed_flag. Reading by index works with either enum, but reading by
             * name needs this one.
             */
            TASKS_SYNC_CHANGED_FLAG("tasks_sync_changed_flag"),
            TASKS_SYNC_DELETED_FLAG("tasks_sync_deleted_flag"),
            TASKS_SYNC_EXTERNAL_ID("tasks_sync_external_id"),
            TASKLIST_NAME("tasklist_name"),
            TASKLIST_COLOR("tasklist_color"),
            TASKLIST_TIMEZONE("tasklist_timezone"),
            TASKLIST_CUSTOM_RINGTONE("tasklist_custom_ringtone"),
            TASKLIST_CUSTOM_NOTIFICATION_CHANNEL_VERSION("tasklist_custom_notification_channel_version"),
            TASKLIST_VISIBILITY("tasklist_visibility"),
            TASKLIST_FAVORITE("tasklist_favorite"),
            TASKLIST_IS_PRIMARY("tasklist_is_primary"),
            TASKLIST_ACCESS_LEVEL("tasklist_access_level"),
            TASKLIST_ETAG("tasklist_etag"),
            TASKLIST_ACCOUNT_NAME("tasklist_account_name"),
            TASKLIST_ACCOUNT_TYPE("tasklist_account_type"),
            TASKLIST_SYNC_CHANGED_FLAG("tasklist_sync_changed_flag"),
            TASKLIST_SYNC_DELETED_FLAG("tasklist_sync_deleted_flag"),
            TASKLIST_SYNC_EXTERNAL_ID("tasklist_sync_external_id"),
            /**
             * Always 0, because FROM selects a literal here and joins no account table.
             */
            ACCOUNT_SYNC_DELETED_FLAG("account_sync_deleted_flag"),
            /**
             * First of the reminder's own columns; its primary id column is reminder_id, as
             * Table.REMINDERS states.
             */
            REMINDER_ID("reminder_id"),
            REMINDER_METHOD("reminder_method"),
            REMINDER_MINUTES("reminder_minutes"),
            REMINDER_STATUS("reminder_status"),
            REMINDER_SNOOZED_MINUTES("reminder_snoozed_minutes"),
            REMINDER_ALARM_TIME("reminder_alarm_time"),
            /**
             * In these rows the plain sync_changed_flag belongs to the reminder, not to the task
             * as it does in Tasks rows.
             */
            REMINDER_SYNC_CHANGED_FLAG("sync_changed_flag"),
            REMINDER_SYNC_DELETED_FLAG("sync_deleted_flag");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String toString() {
                return mName;
            }
        }

        /**
         * Sixty-four names; the first 55 equal Tasks.PROJECTION except for the three tasks_sync_*
         * entries.
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());

        /** Uri of the reminders of one task. */
        public static Uri getTaskContentUri(String taskId) {
            // Gives .../reminders-task/{taskId}, a path at the root like the task operation uris;
            // for example, task id 12 gives .../reminders-task/12.
            return CONTENT_URI.buildUpon().path("reminders-task").appendPath(taskId).build();
        }
    }

    /** Event and task templates. */
    public static class Templates {

        /**
         * A plain table: queries and writes both use templates, and normal callers see only rows
         * with sync_deleted_flag=0.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "templates");

        /**
         * Twenty-four columns with ID at 0. The two sync flags sit at 21 and 22, and EMOTICON
         * comes after them as the last column, at 23.
         */
        public enum Columns implements Column {
            ID("_id"),
            TEMPLATE_NAME("template_name"),
            TEMPLATE_TYPE("template_type"),
            CALENDAR_NAME_AND_ACCOUNT("calendar_name_and_account"),
            TITLE("title"),
            TIME("time"),
            DURATION_DAYS("duration_days"),
            LOCATION("location"),
            DESCRIPTION("description"),
            REMINDER("reminder"),
            PRIORITY("priority"),
            GUESTS("guests"),
            SHOW_ME_AS("show_me_as"),
            PRIVACY("privacy"),
            RRULE("rrule"),
            CUSTOM_COLOR_KEY("custom_color_key"),
            CUSTOM_COLOR("custom_color"),
            LINKEDCONTACT("linkedcontact"),
            CATEGORIES("categories"),
            TIMESTAMP("timestamp"),
            COUNT("count"),
            SYNC_CHANGED_FLAG("sync_changed_flag"),
            SYNC_DELETED_FLAG("sync_deleted_flag"),
            EMOTICON("emoticon");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String toString() {
                return mName;
            }
        }

        /**
         * Twenty-four names, copied out by Table.TEMPLATES.getProjection().
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());
    }

    /** Input history (titles, locations ...). */
    public static class History {

        /**
         * A plain table that Table.HISTORY filters by sync_deleted_flag=0 for normal callers.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "history");

        /**
         * Seven columns; CONTENT is at index 2 and COUNT at 4.
         */
        public enum Columns implements Column {
            ID("_id"),
            TYPE("type"),
            CONTENT("content"),
            TIMESTAMP("timestamp"),
            COUNT("count"),
            SYNC_CHANGED_FLAG("sync_changed_flag"),
            SYNC_DELETED_FLAG("sync_deleted_flag");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String toString() {
                return mName;
            }
        }

        /**
         * Seven names in the order above.
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());
    }

    /** Contact accounts birthdays come from. */
    public static class BirthdayAccounts {

        /**
         * The table name birthday_accounts is also joined in Birthdays.FROM and
         * BirthdayReminders.FROM, so renaming the table affects those sub-selects too.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "birthday_accounts");

        /**
         * Six columns. The three descriptive ones reappear at the end of Birthdays rows as
         * BIRTHDAY_ACCOUNT_NAME, _TYPE and _VISIBILITY, at indexes 30 to 32.
         */
        public enum Columns implements Column {
            BIRTHDAY_ACCOUNT_ID("birthday_account_id"),
            BIRTHDAY_ACCOUNT_NAME("birthday_account_name"),
            BIRTHDAY_ACCOUNT_TYPE("birthday_account_type"),
            BIRTHDAY_ACCOUNT_VISIBILITY("birthday_account_visibility"),
            SYNC_CHANGED_FLAG("sync_changed_flag"),
            SYNC_DELETED_FLAG("sync_deleted_flag");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String toString() {
                return mName;
            }
        }

        /**
         * Six names in the order above.
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());
    }

    /** Birthday types (birthday, anniversary, other ...), shown as collections. */
    public static class BirthdayTypes {

        /**
         * The channel-version uri below is also a path at the root,
         * .../birthdaytypes-incChannelVersion, not a child of this uri.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "birthdaytypes");

        /** Update on this uri raises every custom notification channel version above 0 by one. */
        public static final Uri CONTENT_URI_INCREMENT_CHANNEL_VERSION = Uri.withAppendedPath(TasksContract.CONTENT_URI, "birthdaytypes-incChannelVersion");

        /**
         * Twelve columns. Birthdays join this table on birthdaytype_type, not on birthdaytype_id,
         * so the type value is the key that other rows refer to.
         */
        public enum Columns implements Column {
            BIRTHDAYTYPE_ID("birthdaytype_id"),
            BIRTHDAYTYPE_TYPE("birthdaytype_type"),
            BIRTHDAYTYPE_NAME("birthdaytype_name"),
            BIRTHDAYTYPE_COLOR("birthdaytype_color"),
            BIRTHDAYTYPE_CUSTOM_RINGTONE("birthdaytype_custom_ringtone"),
            BIRTHDAYTYPE_CUSTOM_NOTIFICATION_CHANNEL_VERSION("birthdaytype_custom_notification_channel_version"),
            BIRTHDAYTYPE_VISIBILITY("birthdaytype_visibility"),
            BIRTHDAYTYPE_IS_PRIMARY("birthdaytype_is_primary"),
            BIRTHDAYTYPE_FAVORITE("birthdaytype_favorite"),
            SYNC_CHANGED_FLAG("sync_changed_flag"),
            SYNC_DELETED_FLAG("sync_deleted_flag"),
            SYNC_EXTERNAL_ID("sync_external_id");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String toString() {
                return mName;
            }
        }

        /**
         * Twelve names in the order above.
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());
    }

    /** Birthdays, each row joined with its birthday type and account. */
    public static class Birthdays {

        /**
         * Queries read Birthdays.FROM, while writes go to the birthdays table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "birthdays");

        /**
         * Left-joins the type on birthdaytype_type and the account on birthday_account_id, so a
         * birthday always appears, with NULL type or account columns when no row matches. The
         * birthday's own sync flags keep the plain names. The type's and account's flags are not
         * selected, so a type or account marked deleted does not hide its birthdays.
         */
        static final String FROM = "(SELECT birthdays.birthday_id AS birthday_id, "
                + "birthdays.birthdaytype_type AS birthdaytype_type, "
                + "birthdays.birthday_account_id AS birthday_account_id, "
                + "birthdays.birthday_sync_id AS birthday_sync_id, "
                + "birthdays.birthday_contact_id AS birthday_contact_id, "
                + "birthdays.birthday_rawcontact_id AS birthday_rawcontact_id, "
                + "birthdays.birthday_data_id AS birthday_data_id, "
                + "birthdays.birthday_lookup_key AS birthday_lookup_key, "
                + "birthdays.birthday_name AS birthday_name, "
                + "birthdays.birthday_date AS birthday_date, "
                + "birthdays.birthday_day_of_month AS birthday_day_of_month, "
                + "birthdays.birthday_month AS birthday_month, "
                + "birthdays.birthday_year AS birthday_year, "
                + "birthdays.birthday_trashed AS birthday_trashed, "
                + "birthdays.birthday_color AS birthday_color, "
                + "birthdays.birthday_description AS birthday_description, "
                + "birthdays.birthday_linked_contact AS birthday_linked_contact, "
                + "birthdays.birthday_linked_contacts AS birthday_linked_contacts, "
                + "birthdays.birthday_has_reminders AS birthday_has_reminders, "
                + "birthdays.birthday_custom_label AS birthday_custom_label, "
                + "birthdays.sync_changed_flag AS sync_changed_flag, "
                + "birthdays.sync_deleted_flag AS sync_deleted_flag, "
                + "birthdaytypes.birthdaytype_id AS birthdaytype_id, "
                + "birthdaytypes.birthdaytype_name AS birthdaytype_name, "
                + "birthdaytypes.birthdaytype_color AS birthdaytype_color, "
                + "birthdaytypes.birthdaytype_custom_ringtone AS birthdaytype_custom_ringtone, "
                + "birthdaytypes.birthdaytype_custom_notification_channel_version AS birthdaytype_custom_notification_channel_version, "
                + "birthdaytypes.birthdaytype_visibility AS birthdaytype_visibility, "
                + "birthdaytypes.birthdaytype_is_primary AS birthdaytype_is_primary, "
                + "birthdaytypes.birthdaytype_favorite AS birthdaytype_favorite, "
                + "birthday_accounts.birthday_account_name AS birthday_account_name, "
                + "birthday_accounts.birthday_account_type AS birthday_account_type, "
                + "birthday_accounts.birthday_account_visibility AS birthday_account_visibility FROM birthdays LEFT JOIN birthdaytypes ON birthdays.birthdaytype_type = birthdaytypes.birthdaytype_type LEFT JOIN birthday_accounts ON birthdays.birthday_account_id = birthday_accounts.birthday_account_id)";

        /**
         * Thirty-three columns: the birthday at 0 to 21, the type at 22 to 29 and the account at
         * 30 to 32.
         */
        public enum Columns implements Column {
            BIRTHDAY_ID("birthday_id"),
            /**
             * birthdaytype_type comes from the birthday row and is the join key. BIRTHDAYTYPE_ID
             * at index 22 comes from the joined type and is NULL when no type matches.
             */
            BIRTHDAYTYPE_TYPE("birthdaytype_type"),
            BIRTHDAY_ACCOUNT_ID("birthday_account_id"),
            BIRTHDAY_SYNC_ID("birthday_sync_id"),
            BIRTHDAY_CONTACT_ID("birthday_contact_id"),
            BIRTHDAY_RAWCONTACT_ID("birthday_rawcontact_id"),
            BIRTHDAY_DATA_ID("birthday_data_id"),
            BIRTHDAY_LOOKUP_KEY("birthday_lookup_key"),
            BIRTHDAY_NAME("birthday_name"),
            BIRTHDAY_DATE("birthday_date"),
            BIRTHDAY_DAY_OF_MONTH("birthday_day_of_month"),
            BIRTHDAY_MONTH("birthday_month"),
            BIRTHDAY_YEAR("birthday_year"),
            BIRTHDAY_TRASHED("birthday_trashed"),
            BIRTHDAY_COLOR("birthday_color"),
            BIRTHDAY_DESCRIPTION("birthday_description"),
            BIRTHDAY_LINKED_CONTACT("birthday_linked_contact"),
            BIRTHDAY_LINKED_CONTACTS("birthday_linked_contacts"),
            BIRTHDAY_HAS_REMINDERS("birthday_has_reminders"),
            BIRTHDAY_CUSTOM_LABEL("birthday_custom_label"),
            BIRTHDAY_SYNC_CHANGED_FLAG("sync_changed_flag"),
            BIRTHDAY_SYNC_DELETED_FLAG("sync_deleted_flag"),
            BIRTHDAYTYPE_ID("birthdaytype_id"),
            BIRTHDAYTYPE_NAME("birthdaytype_name"),
            BIRTHDAYTYPE_COLOR("birthdaytype_color"),
            BIRTHDAYTYPE_CUSTOM_RINGTONE("birthdaytype_custom_ringtone"),
            BIRTHDAYTYPE_CUSTOM_NOTIFICATION_CHANNEL_VERSION("birthdaytype_custom_notification_channel_version"),
            BIRTHDAYTYPE_VISIBILITY("birthdaytype_visibility"),
            BIRTHDAYTYPE_IS_PRIMARY("birthdaytype_is_primary"),
            BIRTHDAYTYPE_FAVORITE("birthdaytype_favorite"),
            BIRTHDAY_ACCOUNT_NAME("birthday_account_name"),
            BIRTHDAY_ACCOUNT_TYPE("birthday_account_type"),
            BIRTHDAY_ACCOUNT_VISIBILITY("birthday_account_visibility");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String toString() {
                return mName;
            }
        }

        /**
         * Thirty-three names, copied out by Table.BIRTHDAY.getProjection().
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());
    }

    /** Birthday reminders. A row starts with all columns of {@link Birthdays} at the same positions (the birthday's sync columns renamed birthdays_*), followed by the reminder's own columns. */
    public static class BirthdayReminders {

        /**
         * Queries read BirthdayReminders.FROM, while writes go to the birthday_reminders table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "birthday_reminders");

        /**
         * Inner-joins birthdays, so a reminder whose birthday is gone does not appear, then
         * left-joins type and account as Birthdays.FROM does. birthday_id is taken from the
         * reminder row. There is no account_sync_deleted_flag column, so the reminder's columns
         * start right after the 33 birthday positions.
         */
        static final String FROM = "(SELECT birthday_reminders.birthday_id AS birthday_id, "
                + "birthdays.birthdaytype_type AS birthdaytype_type, "
                + "birthdays.birthday_account_id AS birthday_account_id, "
                + "birthdays.birthday_sync_id AS birthday_sync_id, "
                + "birthdays.birthday_contact_id AS birthday_contact_id, "
                + "birthdays.birthday_rawcontact_id AS birthday_rawcontact_id, "
                + "birthdays.birthday_data_id AS birthday_data_id, "
                + "birthdays.birthday_lookup_key AS birthday_lookup_key, "
                + "birthdays.birthday_name AS birthday_name, "
                + "birthdays.birthday_date AS birthday_date, "
                + "birthdays.birthday_day_of_month AS birthday_day_of_month, "
                + "birthdays.birthday_month AS birthday_month, "
                + "birthdays.birthday_year AS birthday_year, "
                + "birthdays.birthday_trashed AS birthday_trashed, "
                + "birthdays.birthday_color AS birthday_color, "
                + "birthdays.birthday_description AS birthday_description, "
                + "birthdays.birthday_linked_contact AS birthday_linked_contact, "
                + "birthdays.birthday_linked_contacts AS birthday_linked_contacts, "
                + "birthdays.birthday_has_reminders AS birthday_has_reminders, "
                + "birthdays.birthday_custom_label AS birthday_custom_label, "
                + "birthdays.sync_changed_flag AS birthdays_sync_changed_flag, "
                + "birthdays.sync_deleted_flag AS birthdays_sync_deleted_flag, "
                + "birthdaytypes.birthdaytype_id AS birthdaytype_id, "
                + "birthdaytypes.birthdaytype_name AS birthdaytype_name, "
                + "birthdaytypes.birthdaytype_color AS birthdaytype_color, "
                + "birthdaytypes.birthdaytype_custom_ringtone AS birthdaytype_custom_ringtone, "
                + "birthdaytypes.birthdaytype_custom_notification_channel_version AS birthdaytype_custom_notification_channel_version, "
                + "birthdaytypes.birthdaytype_visibility AS birthdaytype_visibility, "
                + "birthdaytypes.birthdaytype_is_primary AS birthdaytype_is_primary, "
                + "birthdaytypes.birthdaytype_favorite AS birthdaytype_favorite, "
                + "birthday_accounts.birthday_account_name AS birthday_account_name, "
                + "birthday_accounts.birthday_account_type AS birthday_account_type, "
                + "birthday_accounts.birthday_account_visibility AS birthday_account_visibility, "
                + "birthday_reminders.reminder_id AS reminder_id, "
                + "birthday_reminders.reminder_method AS reminder_method, "
                + "birthday_reminders.reminder_minutes AS reminder_minutes, "
                + "birthday_reminders.reminder_status AS reminder_status, "
                + "birthday_reminders.reminder_snoozed_minutes AS reminder_snoozed_minutes, "
                + "birthday_reminders.reminder_alarm_time AS reminder_alarm_time, "
                + "birthday_reminders.sync_changed_flag AS sync_changed_flag, "
                + "birthday_reminders.sync_deleted_flag AS sync_deleted_flag FROM birthday_reminders JOIN birthdays ON birthday_reminders.birthday_id = birthdays.birthday_id LEFT JOIN birthdaytypes ON birthdays.birthdaytype_type = birthdaytypes.birthdaytype_type LEFT JOIN birthday_accounts ON birthdays.birthday_account_id = birthday_accounts.birthday_account_id)";

        /**
         * Forty-one columns: the Birthdays positions 0 to 32, then the reminder at 33 to 40.
         * REMINDER_MINUTES is therefore index 35 here but 58 in Reminders.
         */
        public enum Columns implements Column {
            BIRTHDAY_ID("birthday_id"),
            BIRTHDAYTYPE_TYPE("birthdaytype_type"),
            BIRTHDAY_ACCOUNT_ID("birthday_account_id"),
            BIRTHDAY_SYNC_ID("birthday_sync_id"),
            BIRTHDAY_CONTACT_ID("birthday_contact_id"),
            BIRTHDAY_RAWCONTACT_ID("birthday_rawcontact_id"),
            BIRTHDAY_DATA_ID("birthday_data_id"),
            BIRTHDAY_LOOKUP_KEY("birthday_lookup_key"),
            BIRTHDAY_NAME("birthday_name"),
            BIRTHDAY_DATE("birthday_date"),
            BIRTHDAY_DAY_OF_MONTH("birthday_day_of_month"),
            BIRTHDAY_MONTH("birthday_month"),
            BIRTHDAY_YEAR("birthday_year"),
            BIRTHDAY_TRASHED("birthday_trashed"),
            BIRTHDAY_COLOR("birthday_color"),
            BIRTHDAY_DESCRIPTION("birthday_description"),
            BIRTHDAY_LINKED_CONTACT("birthday_linked_contact"),
            BIRTHDAY_LINKED_CONTACTS("birthday_linked_contacts"),
            BIRTHDAY_HAS_REMINDERS("birthday_has_reminders"),
            BIRTHDAY_CUSTOM_LABEL("birthday_custom_label"),
            /**
             * Index 20, as in Birthdays, but named birthdays_sync_changed_flag here; the plain
             * name, at index 39, is the reminder's own flag.
             */
            BIRTHDAY_SYNC_CHANGED_FLAG("birthdays_sync_changed_flag"),
            BIRTHDAY_SYNC_DELETED_FLAG("birthdays_sync_deleted_flag"),
            BIRTHDAYTYPE_ID("birthdaytype_id"),
            BIRTHDAYTYPE_NAME("birthdaytype_name"),
            BIRTHDAYTYPE_COLOR("birthdaytype_color"),
            BIRTHDAYTYPE_CUSTOM_RINGTONE("birthdaytype_custom_ringtone"),
            BIRTHDAYTYPE_CUSTOM_NOTIFICATION_CHANNEL_VERSION("birthdaytype_custom_notification_channel_version"),
            BIRTHDAYTYPE_VISIBILITY("birthdaytype_visibility"),
            BIRTHDAYTYPE_IS_PRIMARY("birthdaytype_is_primary"),
            BIRTHDAYTYPE_FAVORITE("birthdaytype_favorite"),
            BIRTHDAY_ACCOUNT_NAME("birthday_account_name"),
            BIRTHDAY_ACCOUNT_TYPE("birthday_account_type"),
            BIRTHDAY_ACCOUNT_VISIBILITY("birthday_account_visibility"),
            /**
             * First of the reminder's own columns; Table.BIRTHDAY_REMINDERS names reminder_id as
             * the id column.
             */
            REMINDER_ID("reminder_id"),
            REMINDER_METHOD("reminder_method"),
            REMINDER_MINUTES("reminder_minutes"),
            REMINDER_STATUS("reminder_status"),
            REMINDER_SNOOZED_MINUTES("reminder_snoozed_minutes"),
            REMINDER_ALARM_TIME("reminder_alarm_time"),
            REMINDER_SYNC_CHANGED_FLAG("sync_changed_flag"),
            REMINDER_SYNC_DELETED_FLAG("sync_deleted_flag");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String toString() {
                return mName;
            }
        }

        /**
         * Forty-one names; the first 33 equal Birthdays.PROJECTION except for the two
         * birthdays_sync_* entries.
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());

        /** Uri of the reminders of one birthday. */
        public static Uri getBirthdayContentUri(String birthdayId) {
            // Gives .../birthday_reminders-birthday/{birthdayId}, a path at the root like
            // Reminders.getTaskContentUri.
            return CONTENT_URI.buildUpon().path("birthday_reminders-birthday").appendPath(birthdayId).build();
        }
    }

    /** Groups of calendars and task lists. */
    public static class CollectionGroups {

        /**
         * A plain table that normal callers see only where sync_deleted_flag=0.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "collectiongroups");

        /**
         * Nine columns; COLLECTIONGROUP_COLLECTIONS is at index 5 and SYNC_EXTERNAL_ID is last, at
         * 8.
         */
        public enum Columns implements Column {
            COLLECTIONGROUP_ID("collectiongroup_id"),
            COLLECTIONGROUP_NAME("collectiongroup_name"),
            COLLECTIONGROUP_COLOR("collectiongroup_color"),
            COLLECTIONGROUP_VISIBILITY("collectiongroup_visibility"),
            COLLECTIONGROUP_FAVORITE("collectiongroup_favorite"),
            COLLECTIONGROUP_COLLECTIONS("collectiongroup_collections"),
            SYNC_CHANGED_FLAG("sync_changed_flag"),
            SYNC_DELETED_FLAG("sync_deleted_flag"),
            SYNC_EXTERNAL_ID("sync_external_id");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String toString() {
                return mName;
            }
        }

        /**
         * Nine names in the order above.
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());
    }

    /** Categories (Microsoft / CalDAV). */
    public static class Categories {

        /**
         * The id column is _categoryId, not _id, as Table.CATEGORIES states.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "categories");

        /**
         * Nine columns. Several names are camel case (colorKey, accountName, accountType), unlike
         * the snake case of most other tables, so names must be copied exactly.
         */
        public enum Columns implements Column {
            CATEGORY_ID("_categoryId"),
            NAME("name"),
            COLOR("color"),
            COLOR_KEY("colorKey"),
            ACCOUNT_NAME("accountName"),
            ACCOUNT_TYPE("accountType"),
            SYNC_CHANGED_FLAG("sync_changed_flag"),
            SYNC_DELETED_FLAG("sync_deleted_flag"),
            SYNC_EXTERNAL_ID("sync_external_id");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String toString() {
                return mName;
            }
        }

        /**
         * Nine names in the order above.
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());
    }

    /** Categories assigned to events. */
    public static class EventCategories {

        /**
         * Queries read the join defined below. Its last two columns come from categories, so only
         * the first four belong to event_categories itself.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "event_categories");

        /** Queries read each assignment with its category's name and colour (Category.fromEventOrTaskCategoriesCursor, columns 4 and 5). */
        static final String FROM = "(SELECT event_categories._id AS _id, event_categories.eventId AS eventId, event_categories._categoryId AS _categoryId, "
                + "event_categories.position AS position, categories.name AS name, categories.color AS color "
                + "FROM event_categories LEFT JOIN categories ON event_categories._categoryId = categories._categoryId)";

        /**
         * Six columns. NAME and COLOR come from the left-joined category and are NULL when the
         * row's _categoryId matches no category. The join does not check the category's
         * sync_deleted_flag, so a category marked deleted still supplies its name.
         */
        public enum Columns implements Column {
            ID("_id"),
            EVENT_ID("eventId"),
            CATEGORY_ID("_categoryId"),
            POSITION("position"),
            NAME("name"),
            COLOR("color");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String toString() {
                return mName;
            }
        }

        /**
         * Six names; positions 4 and 5 are the joined category values.
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());
    }

    /** Categories assigned to tasks. */
    public static class TaskCategories {

        /**
         * Queries read the join defined below; as with EventCategories, only the first four
         * columns belong to task_categories.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "task_categories");

        /** Queries read each assignment with its category's name and colour (Category.fromEventOrTaskCategoriesCursor, columns 4 and 5). */
        static final String FROM = "(SELECT task_categories._id AS _id, task_categories.taskId AS taskId, task_categories._categoryId AS _categoryId, "
                + "task_categories.position AS position, categories.name AS name, categories.color AS color "
                + "FROM task_categories LEFT JOIN categories ON task_categories._categoryId = categories._categoryId)";

        /**
         * Same layout as EventCategories.Columns with taskId in place of eventId, so every index
         * matches between the two enums.
         */
        public enum Columns implements Column {
            ID("_id"),
            TASK_ID("taskId"),
            CATEGORY_ID("_categoryId"),
            POSITION("position"),
            NAME("name"),
            COLOR("color");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String toString() {
                return mName;
            }
        }

        /**
         * Six names in the order above.
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());
    }

    /** Attachments of events. */
    public static class EventAttachments {

        /**
         * A plain table; normal callers stop seeing a row once its sync_deleted_flag is set.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "event_attachments");

        /**
         * Fifteen columns. Unlike TaskAttachments there is an extra EVENT_SYNC_ID at index 2, so
         * each later column sits one index higher than in TaskAttachments (NAME is 3 here and 2
         * there).
         */
        public enum Columns implements Column {
            ID("_id"),
            EVENT_ID("eventId"),
            EVENT_SYNC_ID("eventSyncId"),
            NAME("name"),
            MIME_TYPE("mimeType"),
            SOURCE_URL("sourceUrl"),
            THUMBNAIL_URL("thumbnailUrl"),
            IS_FOLDER("isFolder"),
            PROVIDER("provider"),
            MAIL("mail"),
            PATH("path"),
            ATTENDEE_ACCESS("attendee_access"),
            SYNC_CHANGED_FLAG("sync_changed_flag"),
            SYNC_DELETED_FLAG("sync_deleted_flag"),
            SYNC_EXTERNAL_ID("sync_external_id");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String toString() {
                return mName;
            }
        }

        /**
         * Fifteen names in the order above.
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());
    }

    /** Attachments of tasks. */
    public static class TaskAttachments {

        /**
         * A plain table like EventAttachments, filtered the same way.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "task_attachments");

        /**
         * Fourteen columns; SYNC_EXTERNAL_ID is last, at 13, one lower than in EventAttachments.
         */
        public enum Columns implements Column {
            ID("_id"),
            TASK_ID("taskId"),
            NAME("name"),
            MIME_TYPE("mimeType"),
            SOURCE_URL("sourceUrl"),
            THUMBNAIL_URL("thumbnailUrl"),
            IS_FOLDER("isFolder"),
            PROVIDER("provider"),
            MAIL("mail"),
            PATH("path"),
            ATTENDEE_ACCESS("attendee_access"),
            SYNC_CHANGED_FLAG("sync_changed_flag"),
            SYNC_DELETED_FLAG("sync_deleted_flag"),
            SYNC_EXTERNAL_ID("sync_external_id");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String toString() {
                return mName;
            }
        }

        /**
         * Fourteen names in the order above.
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());
    }

    /** Microsoft users that calendars are shared with. */
    public static class SharedMicrosoftUsers {

        /**
         * This table has no sync flags and Table gives it no selection, so every row is returned
         * to every caller.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "shared_microsoft_users");

        /**
         * Five columns, from ID at 0 to USER_PRINCIPAL_NAME at 4.
         */
        public enum Columns implements Column {
            ID("_id"),
            ACCOUNT_NAME("accountName"),
            ACCOUNT_TYPE("accountType"),
            USER_ID("userId"),
            USER_PRINCIPAL_NAME("userPrincipalName");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String toString() {
                return mName;
            }
        }

        /**
         * Five names in the order above.
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());
    }

    /** Duration of recurring all-day events whose provider row says P0D. */
    public static class RecurrentAllDayEventsDuration {

        /**
         * A plain table with _id as the id column; normal callers see only rows with
         * sync_deleted_flag=0.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "recurrent_all_day_events_duration");

        /**
         * Five columns, with EVENT_ID at 1 and DURATION_MILLIS at 2.
         */
        public enum Columns implements Column {
            ID("_id"),
            EVENT_ID("event_id"),
            DURATION_MILLIS("duration_millis"),
            SYNC_CHANGED_FLAG("sync_changed_flag"),
            SYNC_DELETED_FLAG("sync_deleted_flag");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String toString() {
                return mName;
            }
        }

        /**
         * Five names in the order above.
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());
    }

    /** Background colours of single days. */
    public static class ColorizedDays {

        /**
         * Id uris on this table end in a julian_day value, because Table.COLORIZED_DAYS names that
         * column as the id.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "colorized_days");

        /**
         * Four columns and no _id; JULIAN_DAY at index 0 serves as the row key.
         */
        public enum Columns implements Column {
            JULIAN_DAY("julian_day"),
            DAY_BG_COLOR("day_bg_color"),
            SYNC_CHANGED_FLAG("sync_changed_flag"),
            SYNC_DELETED_FLAG("sync_deleted_flag");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String toString() {
                return mName;
            }
        }

        /**
         * Four names in the order above.
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());
    }

    /** Locations that were resolved before. */
    public static class Location {

        /**
         * Table.LOCATIONS maps here. The class name is singular, while the table and the uri
         * segment are locations.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TasksContract.CONTENT_URI, "locations");

        /**
         * Eleven columns. LAT_LNG at index 5 uses camel case (latLng), while the others are snake
         * case.
         */
        public enum Columns implements Column {
            ID("_id"),
            LOCATION("location"),
            ADDRESS("address"),
            ADDRESS_LINE("address_line"),
            CUSTOM_NAME("custom_name"),
            LAT_LNG("latLng"),
            QUALITY("quality"),
            TIMESTAMP("timestamp"),
            COUNT("count"),
            SYNC_CHANGED_FLAG("sync_changed_flag"),
            SYNC_DELETED_FLAG("sync_deleted_flag");

            private final String mName;

            Columns(String name) {
                mName = name;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String toString() {
                return mName;
            }
        }

        /**
         * Eleven names; Table.LOCATIONS.getProjection() returns a clone of this array.
         */
        public static final String[] PROJECTION = projectionOf(Columns.values());
    }
}
