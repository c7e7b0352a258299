/*
 * Owns the app's local SQLite database tasks.db. It builds the full current schema on a fresh
 * install and moves older installs forward step by step. SQLiteOpenHelper calls onConfigure first,
 * then either onCreate when no database file exists, or onUpgrade when the stored version is below
 * BuildConfig.DATABASE_VERSION_CODE. onUpgrade runs a chain of blocks keyed only on the old
 * version, in file order, so a device several releases behind passes through every step it missed.
 * Besides schema changes, many blocks migrate shared preferences, widget settings and sync
 * accounts through the shared mContext. The private helpers rebuild tables by copy, drop and
 * rename, probe for tables and columns so repair steps can be rerun, and translate legacy task
 * sort codes.
 */
package com.welmerel.bizcal.data.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bc2contract.TasksDatabaseTrigger;
import com.welmerel.bizcal.BuildConfig;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.appwidgets.WidgetType;
import com.welmerel.bizcal.appwidgets.provider.WidgetProvider;
import com.welmerel.bizcal.appwidgets.provider.WidgetProviderAgenda;
import com.welmerel.bizcal.appwidgets.provider.WidgetProviderDay;
import com.welmerel.bizcal.appwidgets.provider.WidgetProviderTask;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.model.LocationItem;
import com.welmerel.bizcal.data.model.birthday.BirthdayAccount;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.AccountLoaderHelper;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.ops.HistoryManager;
import com.welmerel.bizcal.data.schoolholidays.HolidaysUpdateWorker;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.data.sync.GoogleTaskPositionSyncState;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.settings.AgendaPreferences;
import com.welmerel.bizcal.util.ABTesting;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.PatternParseUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.SyncUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.UserType;
import com.dorderex.noos.auth.android.AndroidUserManager;
import com.dorderex.noos.auth.android.AuthComponent;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * SQLiteOpenHelper opens the database lazily, so none of the schema work below runs until a caller
 * first asks for a readable or writable database through this helper. The context held here is
 * what onCreate and onUpgrade use for resources, preferences, widgets and accounts.
 */
public class TasksDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Context given to the constructor. The upgrade steps read and write preferences, widget
     * settings and account state through it, so it must still be usable whenever the helper may
     * open the database for the first time.
     */
    public Context mContext;

    /**
     * Names the file tasks.db and takes the schema version from BuildConfig.DATABASE_VERSION_CODE.
     * Raising that build value is what makes existing installs run onUpgrade, with their stored
     * number passed in as oldVersion. A null cursor factory gives the platform's default cursors.
     */
    TasksDatabaseHelper(Context context) {
        super(context, "tasks.db", null, BuildConfig.DATABASE_VERSION_CODE);
        mContext = context;
    }

    /**
     * Runs each time a connection is opened, before onCreate or onUpgrade, so the setting below
     * holds for all later work on this connection, migrations included.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // With enforcement off, SQLite ignores the references clauses in the schema, including
        // their ON DELETE and ON UPDATE cascade actions. It also lets the upgrade steps drop and
        // rename tables that other tables refer to. Removing dependent rows therefore depends on
        // the triggers created in onCreate and again in the 236000 and 249000 upgrade steps, not
        // on the foreign keys.
        db.setForeignKeyConstraintsEnabled(false);
    }

    /**
     * Called only when tasks.db does not exist yet, and SQLiteOpenHelper wraps it in a
     * transaction, so a throw anywhere below leaves no half-built schema behind. A fresh install
     * never runs onUpgrade, so every table and column here must match the state the upgrade chain
     * produces. Any column added in a new upgrade step has to be added here as well.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each tasklist row carries its account name and type itself, with no separate accounts
        // table. The pair of sync flag columns recurs on most tables, is declared not null, and is
        // set explicitly on every row this class inserts: 1 for changed and 0 for deleted.
        db.execSQL("create table tasklists (tasklist_id text not null, "
                + "tasklist_name text not null, "
                + "tasklist_color integer not null, "
                + "tasklist_timezone text not null, "
                + "tasklist_custom_ringtone text, "
                + "tasklist_custom_notification_channel_version integer not null, "
                + "tasklist_visibility integer not null, "
                + "tasklist_favorite integer not null, "
                + "tasklist_is_primary integer not null, "
                + "tasklist_access_level integer not null, "
                + "tasklist_etag text, "
                + "tasklist_account_name text not null, "
                + "tasklist_account_type text not null, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "sync_external_id text, "
                + "primary key (tasklist_id)"
                + ");");

        // Sibling order is stored two ways: a task_before_id link and an integer task_position.
        // The unique constraint lets only one task use a given before_id within the same parent
        // and tasklist. SQLite treats NULLs as distinct in unique constraints, so several rows
        // with a null before_id can still coexist. The check constraint allows a recurrence rule
        // only when task_parent_id is empty, so a subtask with a non-empty task_rrule is rejected
        // on insert.
        db.execSQL("create table tasks (task_id text not null, "
                + "tasklist_id text not null, "
                + "task_parent_id text not null, "
                + "task_before_id text, "
                + "task_position integer not null, "
                + "task_title text not null, "
                + "task_color integer not null, "
                + "task_duedate integer not null, "
                + "task_dueday integer not null, "
                + "task_dueminute integer not null, "
                + "task_allday integer not null, "
                + "task_timezone text not null, "
                + "task_location text not null, "
                + "task_description text not null, "
                + "task_rrule text, "
                + "task_linkedcontact text not null, "
                + "task_status integer not null, "
                + "task_priority integer not null, "
                + "task_repeat_use_completion_time integer not null, "
                + "task_trashed integer not null, "
                + "task_has_reminders integer not null, "
                + "task_has_subtasks integer not null, "
                + "task_is_expanded integer default 1, "
                + "task_etag text, "
                + "task_assigned_to text, "
                + "task_completed_date_time integer, "
                + "task_owner text, "
                + "task_start_date_time integer, "
                + "task_status_detailed text, "
                + "task_sensitivity text, "
                + "task_linked_resource_name text, "
                + "task_linked_resource_url text, "
                + "task_category_id integer, "
                + "task_cal_dav_uid text, "
                + "task_cal_dav_related_to text, "
                + "task_cal_dav_percentage_complete integer, "
                + "task_cal_dav_priority integer, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "sync_external_id text, "
                + "primary key (task_id), "
                + "foreign key (tasklist_id) references tasklists (tasklist_id) ON DELETE CASCADE ON UPDATE CASCADE, "
                + "foreign key (task_parent_id) references tasks (task_id) ON UPDATE CASCADE, "
                + "foreign key (task_before_id) references tasks (task_id) ON UPDATE CASCADE, "
                + "unique (task_parent_id, task_before_id, tasklist_id), "
                + "check (task_parent_id = '' or (task_parent_id != '' and (task_rrule is null or task_rrule = '')))"
                + ");");

        // Each reminder has its own primary key and points to its task by task_id, so one task can
        // have any number of reminders.
        db.execSQL("create table reminders (task_id text not null, "
                + "reminder_id text not null, "
                + "reminder_method integer not null, "
                + "reminder_minutes integer not null, "
                + "reminder_status integer not null, "
                + "reminder_snoozed_minutes integer not null, "
                + "reminder_alarm_time integer not null, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "primary key (reminder_id), "
                + "foreign key (task_id) references tasks (task_id) ON DELETE CASCADE ON UPDATE CASCADE"
                + ");");

        // On a fresh install, emoticon and categories are plain columns here. Older installs
        // receive them through ALTER TABLE in the 216000 and 249000 upgrade steps, so both
        // definitions have to stay in step.
        db.execSQL("create table templates (_id text not null, "
                + "template_name text not null, "
                + "template_type integer not null, "
                + "calendar_name_and_account text, "
                + "title text, "
                + "time integer, "
                + "duration_days integer, "
                + "location text, "
                + "description text, "
                + "reminder text, "
                + "priority integer, "
                + "guests text, "
                + "show_me_as integer, "
                + "privacy integer, "
                + "rrule text, "
                + "custom_color_key text, "
                + "custom_color integer, "
                + "linkedcontact text, "
                + "categories text, "
                + "timestamp integer not null, "
                + "count integer not null, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "emoticon text, "
                + "primary key (_id)"
                + ");");

        // History rows are generic. The integer type decides how content is read, and timestamp
        // and count record recency and use. The upgrade steps give types 3, 4 and 13 their own
        // handling.
        db.execSQL("create table history (_id text not null, "
                + "type integer not null, "
                + "content text not null, "
                + "timestamp integer not null, "
                + "count integer not null,"
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "primary key (_id)"
                + ");");

        // The unique name and type pair allows at most one row per account. A second insert of the
        // same pair through db.insert returns -1 instead of throwing, so insertAccount silently
        // skips duplicates.
        db.execSQL("create table if not exists birthday_accounts ("
                + "birthday_account_id text not null, "
                + "birthday_account_name text not null, "
                + "birthday_account_type text not null, "
                + "birthday_account_visibility integer not null, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "unique (birthday_account_name, birthday_account_type), "
                + "primary key (birthday_account_id)"
                + ");");

        // birthdays refers to birthdaytype_type here, not to the primary key birthdaytype_id.
        db.execSQL("create table if not exists birthdaytypes ("
                + "birthdaytype_id text not null, "
                + "birthdaytype_type integer not null, "
                + "birthdaytype_name text not null, "
                + "birthdaytype_color integer not null, "
                + "birthdaytype_custom_ringtone text, "
                + "birthdaytype_custom_notification_channel_version integer not null, "
                + "birthdaytype_visibility integer not null, "
                + "birthdaytype_is_primary integer not null, "
                + "birthdaytype_favorite integer not null, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "sync_external_id text, "
                + "primary key (birthdaytype_id)"
                + ");");

        // Same column list and constraints as birthdays_temp in upgradeToBirthdayAccountsTable,
        // which rebuilds this table for older installs, so the two definitions must stay
        // identical. A birthday is unique by name, date and type, so the same name and date can
        // exist once for each birthday type.
        db.execSQL("create table if not exists birthdays ("
                + "birthday_id text not null, "
                + "birthdaytype_type text not null, "
                + "birthday_account_id text not null, "
                + "birthday_sync_id text, "
                + "birthday_contact_id integer, "
                + "birthday_rawcontact_id integer, "
                + "birthday_data_id integer, "
                + "birthday_lookup_key text, "
                + "birthday_name text, "
                + "birthday_date text, "
                + "birthday_day_of_month integer,"
                + "birthday_month integer, "
                + "birthday_year integer, "
                + "birthday_trashed integer not null, "
                + "birthday_color integer, "
                + "birthday_description text, "
                + "birthday_linked_contact text, "
                + "birthday_linked_contacts text, "
                + "birthday_has_reminders integer not null, "
                + "birthday_custom_label text, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "unique (birthday_name, birthday_date, birthdaytype_type), "
                + "primary key (birthday_id), "
                + "foreign key (birthdaytype_type) references birthdaytypes (birthdaytype_type) ON DELETE CASCADE ON UPDATE CASCADE, "
                + "foreign key (birthday_account_id) references birthday_accounts (birthday_account_id) ON DELETE CASCADE ON UPDATE CASCADE"
                + ");");

        // Same layout as the task reminders table, keyed by its own reminder_id and pointing to a
        // birthday instead of a task.
        db.execSQL("create table if not exists birthday_reminders ("
                + "birthday_id text not null, "
                + "reminder_id text not null, "
                + "reminder_method integer not null, "
                + "reminder_minutes integer not null, "
                + "reminder_status integer not null, "
                + "reminder_snoozed_minutes integer not null, "
                + "reminder_alarm_time integer not null, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "primary key (reminder_id), "
                + "foreign key (birthday_id) references birthdays (birthday_id) ON DELETE CASCADE ON UPDATE CASCADE"
                + ");");

        // collectiongroup_collections is a single text column, so all members of a group are
        // stored together in one value. The same statement, with if not exists, is repeated in the
        // 215000 upgrade step.
        db.execSQL("create table if not exists collectiongroups ("
                + "collectiongroup_id text not null, "
                + "collectiongroup_name text not null, "
                + "collectiongroup_color integer not null, "
                + "collectiongroup_visibility integer not null, "
                + "collectiongroup_favorite integer not null, "
                + "collectiongroup_collections text, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "sync_external_id text, "
                + "primary key (collectiongroup_id)"
                + ");");

        // Categories get an autoincrement integer key named _categoryId, which event_categories
        // and task_categories reference.
        db.execSQL("create table categories (_categoryId integer primary key autoincrement, "
                + "name text not null, "
                + "color integer not null, "
                + "colorKey text not null, "
                + "accountName text not null, "
                + "accountType text not null, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "sync_external_id text"
                + ");");

        // Links events to categories. eventId has no reference clause, unlike taskId in
        // task_categories, so rows here are tied to a category only through _categoryId.
        db.execSQL("create table event_categories (_id integer primary key autoincrement, "
                + "eventId text not null, "
                + "_categoryId integer not null, "
                + "position integer not null, "
                + "foreign key (_categoryId) references categories (_categoryId) ON DELETE CASCADE ON UPDATE CASCADE"
                + ");");

        // Links tasks to categories. Both columns reference their parent tables, but with
        // enforcement off the cleanup comes from the category and task triggers created below.
        db.execSQL("create table task_categories (_id integer primary key autoincrement, "
                + "taskId text not null, "
                + "_categoryId integer not null, "
                + "position integer not null, "
                + "foreign key (_categoryId) references categories (_categoryId) ON DELETE CASCADE ON UPDATE CASCADE, "
                + "foreign key (taskId) references tasks (task_id) ON DELETE CASCADE ON UPDATE CASCADE"
                + ");");

        // Unlike task_attachments, the event reference and sourceUrl may both be null here, and no
        // foreign key ties a row to anything else in this database.
        db.execSQL("create table event_attachments (_id text not null, "
                + "eventId text, "
                + "eventSyncId text, "
                + "name text not null, "
                + "mimeType text, "
                + "sourceUrl text, "
                + "thumbnailUrl text, "
                + "isFolder integer not null, "
                + "provider text not null, "
                + "mail text, "
                + "path text, "
                + "attendee_access integer not null, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "sync_external_id text, "
                + "primary key (_id)"
                + ");");

        db.execSQL("create table task_attachments (_id text not null, "
                + "taskId text not null, "
                + "name text not null, "
                + "mimeType text, "
                + "sourceUrl text not null, "
                + "thumbnailUrl text , "
                + "isFolder integer not null , "
                + "provider text not null, "
                + "mail text, "
                + "path text, "
                + "attendee_access integer not null, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "sync_external_id text, "
                + "primary key (_id), foreign key (taskId) references tasks (task_id) ON DELETE CASCADE ON UPDATE CASCADE"
                + ");");

        // Maps an integer id to an account name and type plus a user id and principal name. It has
        // no sync flag columns, unlike most tables here.
        db.execSQL("create table shared_microsoft_users (_id integer not null, "
                + "accountName text not null, "
                + "accountType text not null, "
                + "userId text not null, "
                + "userPrincipalName text not null, "
                + "primary key (_id)"
                + ");");

        // Holds one duration in milliseconds per row for an event_id.
        // createTableForRecurrentAllDayEventsWorkaround repeats this statement for the upgrade
        // path.
        db.execSQL("create table if not exists recurrent_all_day_events_duration ("
                + "_id text not null, "
                + "event_id text not null, "
                + "duration_millis integer not null, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "primary key (_id)"
                + ");");

        // Keyed by Julian day number, so each day holds at most one background color.
        db.execSQL("create table if not exists colorized_days ("
                + "julian_day integer not null, "
                + "day_bg_color integer not null, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "primary key (julian_day)"
                + ");");

        // A location keeps its raw text, a parsed address, an optional address line, name and
        // coordinates, plus a quality value. The 245000 upgrade fills this table from old history
        // rows with quality 5.
        db.execSQL("create table if not exists locations ("
                + "_id text not null, "
                + "location text not null, "
                + "address text not null, "
                + "address_line text, "
                + "custom_name text, "
                + "latLng text, "
                + "quality integer not null, "
                + "timestamp integer not null, "
                + "count integer not null, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "primary key (_id)"
                + ");");

        // Triggers are created only after all tables exist, so the tables they attach to are
        // already there. The same six are created again in the 236000 upgrade step after tasklists
        // is rebuilt, because dropping a table also drops the triggers attached to it.
        db.execSQL(TasksDatabaseTrigger.createDeleteTaskAfterTasklistTrigger());
        db.execSQL(TasksDatabaseTrigger.createDeleteTaskAttachmentAfterTaskTrigger());
        db.execSQL(TasksDatabaseTrigger.createDeleteTaskReminderAfterTaskTrigger());
        db.execSQL(TasksDatabaseTrigger.createDeleteTaskCategoryAfterTaskTrigger());
        db.execSQL(TasksDatabaseTrigger.createDeleteTaskCategoryAfterCategoryTrigger());
        db.execSQL(TasksDatabaseTrigger.createDeleteEventCategoryAfterCategoryTrigger());

        // Seeds the tasklist every fresh install starts with: id local_tasklist under account
        // local_account of type LOCAL. The 236006 upgrade step forces the same account name onto
        // all LOCAL tasklists. Name and color come from resources, so they follow the locale and
        // resources at creation time and are not updated later.
        Tasklist localTasklist = new Tasklist();
        localTasklist.setAccountName("local_account");
        localTasklist.setAccountType("LOCAL");
        localTasklist.setId("local_tasklist");
        localTasklist.setName(mContext.getString(R.string.local_tasklist));
        localTasklist.setColor(ContextCompat.getColor(mContext, R.color.default_local_tasklist_color));
        localTasklist.setOriginalColor(ContextCompat.getColor(mContext, R.color.default_local_tasklist_color));
        // The tasklist's time zone is fixed to the device zone at install time. Later time zone
        // changes don't rewrite it.
        localTasklist.setTimeZone(TimeZone.getDefault().getID());
        localTasklist.setPrimary(true);
        localTasklist.setVisible(true);
        localTasklist.setFavorite(-1);
        localTasklist.setAccessLevel(700);
        ContentValues values = localTasklist.toValues();
        // The sync columns are declared not null, so they are set explicitly here: changed 1 and
        // deleted 0, the same pair used for every row inserted by this class.
        values.put("sync_changed_flag", 1);
        values.put("sync_deleted_flag", 0);
        // insertOrThrow throws on a constraint failure instead of returning -1. That aborts
        // onCreate's transaction rather than leaving a new database without its local tasklist.
        db.insertOrThrow("tasklists", null, values);

        // These calls write preference defaults, not database rows. They sit in onCreate because
        // it runs once per fresh install. Existing installs get the agenda indicator defaults
        // through the 218000 upgrade step.
        AgendaPreferences.setAgendaIndicatorsDefValues(mContext);

        StoreUtil.setStoreSpecificDefValues(mContext);
    }

    /**
     * Every block is guarded by oldVersion alone, so all blocks whose threshold lies above the old
     * version run once, in file order, in this single call. Some guards use < and some <=, so the
     * exact number decides whether a step runs for an install at that version. The database
     * statements run inside the helper's upgrade transaction, but preference and widget writes are
     * not rolled back if a later statement throws. The method always ends by clearing the stored
     * gcm id and requesting a sync.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.log("BC2_Database", "database upgrade! old version: " + oldVersion + ", new version: " + newVersion);

        if (oldVersion < 213000) {
            Settings.Agenda.setAgendaColorBoxSize(mContext, 3);
        }

        if (oldVersion < 214100) {
            // Reading a value with its default and writing it straight back stores that default
            // explicitly. After this, create_shows no longer depends on the default passed at read
            // time; a stored 0 stays 0 even if a later read uses another default.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            int createShows = preferences.getInt("create_shows", 0);
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putInt("create_shows", createShows);
            preferencesEditor.apply();
        }

        if (oldVersion < 215000) {
            // Same statement as in onCreate. if not exists keeps it from failing when the table is
            // already there.
            db.execSQL("create table if not exists collectiongroups ("
                    + "collectiongroup_id text not null, "
                    + "collectiongroup_name text not null, "
                    + "collectiongroup_color integer not null, "
                    + "collectiongroup_visibility integer not null, "
                    + "collectiongroup_favorite integer not null, "
                    + "collectiongroup_collections text, "
                    + "sync_changed_flag integer not null, "
                    + "sync_deleted_flag integer not null, "
                    + "sync_external_id text, "
                    + "primary key (collectiongroup_id)"
                    + ");");

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Same read-and-write-back pattern: month_bar_mode is stored as true unless the user
            // already had a value.
            boolean monthBarMode = preferences.getBoolean("month_bar_mode", true);
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putBoolean("month_bar_mode", monthBarMode);
            preferencesEditor.apply();
        }

        if (oldVersion < 216000) {
            // ALTER TABLE ADD COLUMN fails if the column already exists, so this step relies on
            // the version guard alone to run only once.
            db.execSQL("ALTER TABLE templates ADD COLUMN emoticon text");

            // Only the language code is compared, so any region variant of the three listed
            // languages turns emoticons on for both settings. Other languages keep their current
            // emoticon settings.
            String language = Locale.getDefault().getLanguage();
            if ("ja".equals(language) || "ko".equals(language) || "zh".equals(language)) {
                Settings.UiEmoticons.setEmoticonsEnabled(mContext, true);
                Settings.UiEmoticons.setEmoticonsAgenda(mContext, true);
            }
        }

        if (oldVersion < 216002) {
            // The four view ids are stored as strings because the setting is a string set. The new
            // set replaces any earlier selection.
            Set<String> emoticonViews = new HashSet<>();
            emoticonViews.add(String.valueOf(1));
            emoticonViews.add(String.valueOf(2));
            emoticonViews.add(String.valueOf(3));
            emoticonViews.add(String.valueOf(4));
            Settings.UiEmoticons.setEmoticonViews(mContext, emoticonViews);
        }

        if (oldVersion < 218000) {
            AgendaPreferences.setAgendaIndicatorsDefValues(mContext);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Stores snooze_all explicitly, 5 if it was never set, using the same
            // read-and-write-back pattern as above.
            int snoozeAll = preferences.getInt("snooze_all", 5);
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putInt("snooze_all", snoozeAll);
            preferencesEditor.apply();
        }

        if (oldVersion < 219000) {
            SettingsHelper.Setup.setDialogGoProType(mContext, -1);

            // All widget work is wrapped so that any failure reading widget ids or properties is
            // only logged and never aborts the database upgrade.
            try {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext.getApplicationContext());
                if (appWidgetManager != null) {
                    int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext, WidgetProviderAgenda.class));
                    if (ids != null) {
                        for (int id : ids) {

                            // Properties are read from the old per-widget storage in
                            // SettingsHelper.Widget.OldPrefs and saved through
                            // SettingsHelper.Widget.setWidgetPreferences. The type check skips ids
                            // whose stored settings belong to a different widget type, and a null
                            // result means no old settings exist for that id.
                            WidgetProperties widgetProperties = SettingsHelper.Widget.OldPrefs.getWidgetPreferences(mContext, id);

                            if (widgetProperties != null && widgetProperties.getWidgetType() == WidgetType.AGENDA) {
                                widgetProperties.setShowEmptyDays(false);
                                widgetProperties.setShowHeaderAddButtons(false);
                                widgetProperties.setIndentHeader(false);

                                SettingsHelper.Widget.setWidgetPreferences(mContext, id, widgetProperties);
                            }
                        }
                    }

                    // Task widgets get the same header changes as agenda widgets but keep their
                    // empty-day setting.
                    ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext, WidgetProviderTask.class));
                    if (ids != null) {
                        for (int id : ids) {

                            WidgetProperties widgetProperties = SettingsHelper.Widget.OldPrefs.getWidgetPreferences(mContext, id);

                            if (widgetProperties != null && widgetProperties.getWidgetType() == WidgetType.TASK) {
                                widgetProperties.setShowHeaderAddButtons(false);
                                widgetProperties.setIndentHeader(false);

                                SettingsHelper.Widget.setWidgetPreferences(mContext, id, widgetProperties);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }

        if (oldVersion < 221000) {
            // A value of -1 means no standard reminder time is stored. Only real values are copied
            // to the new all-day keys, and the shared editor is applied once after both optional
            // puts.
            int oldDefaultReminderTimeEvents = Settings.EventDefaults.getStandardReminderTimeEvents(mContext);
            int oldDefaultReminderTimeTasks = Settings.EventDefaults.getStandardReminderTimeTasks(mContext);
            if (oldDefaultReminderTimeEvents != -1 || oldDefaultReminderTimeTasks != -1) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

                SharedPreferences.Editor preferencesEditor = preferences.edit();
                if (oldDefaultReminderTimeEvents != -1) {
                    preferencesEditor.putInt("standard_reminder_time_events_all_day", oldDefaultReminderTimeEvents);
                }
                if (oldDefaultReminderTimeTasks != -1) {
                    preferencesEditor.putInt("standard_reminder_time_tasks_all_day", oldDefaultReminderTimeTasks);
                }
                preferencesEditor.apply();
            }
        }

        if (oldVersion < 229300) {
            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = preferences.edit();

                // Each legacy boolean that was turned off becomes an empty set under the matching
                // multi-select key. A true or missing boolean leaves the new key untouched, so its
                // own default applies. Exceptions are swallowed, so a stored value of an
                // unexpected type can't stop the upgrade.
                if (!preferences.getBoolean("places_autocomplete", true)) {
                    editor.putStringSet("places_autocomplete_multi", Collections.<String>emptySet());
                    editor.apply();
                }

                if (!preferences.getBoolean("title_autocomplete", true)) {
                    editor.putStringSet("title_autocomplete_multi", Collections.<String>emptySet());
                    editor.apply();
                }
            } catch (Exception e) {
            }

        }

        if (oldVersion < 232000) {
            // created birthday_accounts table for multi account support for birthdays
            db.execSQL("create table if not exists birthday_accounts ("
                    + "birthday_account_id text not null, "
                    + "birthday_account_name text not null, "
                    + "birthday_account_type text not null, "
                    + "birthday_account_visibility integer not null, "
                    + "sync_changed_flag integer not null, "
                    + "sync_deleted_flag integer not null, "
                    + "unique (birthday_account_name, birthday_account_type), "
                    + "primary key (birthday_account_id)"
                    + ");");

            // load birthday accounts from shared preferences
            ArrayList<BirthdayAccount> allAccountsList = getBirthdayAccountsFromPreferences(mContext);

            // add birthday accounts from shared preferences to database
            if (allAccountsList != null) {
                // Gson returns null for a null JSON string, so an install without a stored
                // birthday_accounts key takes the else branch and gets only the local account.
                Iterator<BirthdayAccount> iterator = allAccountsList.iterator();

                while (iterator.hasNext()){
                    BirthdayAccount birthdayAccount = iterator.next();

                    // the local account gets a fixed id, all others an id derived from their name
                    if (birthdayAccount.getName().equals("LocalBirthdayAccount") && birthdayAccount.getType().equals("com.welmerel.bizcal")) {
                        birthdayAccount.setId("__local_birthday_account__");
                        insertAccount(db, birthdayAccount);

                        // the local account is already the default in "upgradeToBirthdayAccountsTable"
                        iterator.remove();
                    } else {
                        // Hashing the name gives an id that depends only on the account name, so
                        // the same name yields the same id every time. Two stored accounts with
                        // the same name but different types get one id; the second insert then
                        // fails the primary key, and db.insert drops it without throwing.
                        birthdayAccount.setId(Util.makeSHA1Hash(birthdayAccount.getName()));
                        insertAccount(db, birthdayAccount);
                    }
                }
            } else {
                // no stored accounts: add the local default account
                BirthdayAccount defaultBirthdayAccount = new BirthdayAccount().localAccount();
                defaultBirthdayAccount.setId("__local_birthday_account__");
                insertAccount(db, defaultBirthdayAccount);
            }

            // add birthday_account_id to birthdays table, replace names in preference with id
            upgradeToBirthdayAccountsTable(db, allAccountsList, false);

            // remove birthday_accounts list from Shared preferences as these are now in the database
            if (mContext != null) {
                // Once the key is removed, getBirthdayAccountsFromPreferences returns null on any
                // later call. The accounts now live only in the birthday_accounts table.
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove("birthday_accounts").apply();
            }

            // The new columns get DEFAULT 0 so existing rows receive a value. onCreate declares
            // the same columns not null for new installs.
            db.execSQL("ALTER TABLE "
                    + "tasklists "
                    + "ADD COLUMN "
                    + TasksContract.Tasklists.Columns.TASKLIST_CUSTOM_NOTIFICATION_CHANNEL_VERSION.getName() + " INTEGER DEFAULT 0");

            db.execSQL("ALTER TABLE "
                    + "birthdaytypes "
                    + "ADD COLUMN "
                    + TasksContract.BirthdayTypes.Columns.BIRTHDAYTYPE_CUSTOM_NOTIFICATION_CHANNEL_VERSION.getName() + " INTEGER DEFAULT 0");


            // On devices matched by the ROM check in EventUtil, ColorUtil saves its color key
            // mapping once during this step.
            if (EventUtil.deviceHasEmuiRom()) {
                ColorUtil.saveColorKeyMappingForHuawei(mContext);
            }
        }

        // Repair path for installs that were from 232000 up to, but not including, 232200. They
        // skipped the block above, so each piece is probed first and added only if missing.
        // Running it again on a complete database changes nothing.
        if (oldVersion >= 232000 && oldVersion < 232200) {
            if (!isTableExisting(db, "birthday_accounts")) {
                // fix upgrade problems for 232000
                // created birthday_accounts table for multi account support for birthdays
                db.execSQL("create table if not exists birthday_accounts ("
                        + "birthday_account_id text not null, "
                        + "birthday_account_name text not null, "
                        + "birthday_account_type text not null, "
                        + "birthday_account_visibility integer not null, "
                        + "sync_changed_flag integer not null, "
                        + "sync_deleted_flag integer not null, "
                        + "unique (birthday_account_name, birthday_account_type), "
                        + "primary key (birthday_account_id)"
                        + ");");

                BirthdayAccount defaultBirthdayAccount = new BirthdayAccount().localAccount();
                defaultBirthdayAccount.setId("__local_birthday_account__");
                insertAccount(db, defaultBirthdayAccount);

                // Without a stored account list, the rebuild copies only birthdays whose old
                // account type column is com.welmerel.bizcal and tags all of them with the local
                // account id. Rows of other types are lost when the old table is dropped.
                if (isColumnNotExistingInTable(db, "birthdays", TasksContract.Birthdays.Columns.BIRTHDAY_ACCOUNT_ID.getName())) {
                    upgradeToBirthdayAccountsTable(db, null, true);
                }
            }

            // Unlike the 232000 step, each ALTER is guarded by a column probe, because some
            // installs in this range already have the column.
            if (isColumnNotExistingInTable(db, "tasklists", TasksContract.Tasklists.Columns.TASKLIST_CUSTOM_NOTIFICATION_CHANNEL_VERSION.getName())) {
                db.execSQL("ALTER TABLE "
                        + "tasklists "
                        + "ADD COLUMN "
                        + TasksContract.Tasklists.Columns.TASKLIST_CUSTOM_NOTIFICATION_CHANNEL_VERSION.getName() + " INTEGER DEFAULT 0");
            }

            if (isColumnNotExistingInTable(db, "birthdaytypes", TasksContract.BirthdayTypes.Columns.BIRTHDAYTYPE_CUSTOM_NOTIFICATION_CHANNEL_VERSION.getName())) {
                db.execSQL("ALTER TABLE "
                        + "birthdaytypes "
                        + "ADD COLUMN "
                        + TasksContract.BirthdayTypes.Columns.BIRTHDAYTYPE_CUSTOM_NOTIFICATION_CHANNEL_VERSION.getName() + " INTEGER DEFAULT 0");
            }
        }

        if (oldVersion < 233000) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // commit writes synchronously before the next statement runs, and each call opens its
            // own editor.
            preferences.edit().putBoolean("month_events_over_midnight", false).commit();
            preferences.edit().putBoolean("agenda_events_over_midnight", false).commit();
        }

        if (oldVersion < 236000) {
            // An install older than 236000 also passes the 236006 guard later in this same call,
            // which removes this flag again. It is therefore set only while the steps in between
            // run.
            SettingsHelper.Setup.setDeleteServiceBlocked(mContext, true);

            List<String> googleAccounts = null;
            // The old accounts table is read here, before the rebuild helper drops it. Rows whose
            // first column equals local_account are skipped, and the second column of every other
            // row is kept as an account name to be matched against device accounts below.
            Cursor accountsCursor = db.query("accounts", null, null, null, null, null, null);
            if (accountsCursor != null) {
                googleAccounts = new ArrayList<>();
                accountsCursor.moveToPosition(-1);
                while (accountsCursor.moveToNext()) {
                    if (!accountsCursor.getString(0).equals("local_account")) {
                        googleAccounts.add(accountsCursor.getString(1));
                    }
                }
                accountsCursor.close();
            }

            // Rebuilds tasklists with the account columns joined in and drops the accounts table.
            // All six triggers are then created again for the rebuilt schema.
            upgradeDatabaseToMicrosoftSync(db);
            db.execSQL(TasksDatabaseTrigger.createDeleteTaskAfterTasklistTrigger());
            db.execSQL(TasksDatabaseTrigger.createDeleteTaskAttachmentAfterTaskTrigger());
            db.execSQL(TasksDatabaseTrigger.createDeleteTaskReminderAfterTaskTrigger());
            db.execSQL(TasksDatabaseTrigger.createDeleteTaskCategoryAfterTaskTrigger());
            db.execSQL(TasksDatabaseTrigger.createDeleteTaskCategoryAfterCategoryTrigger());
            db.execSQL(TasksDatabaseTrigger.createDeleteEventCategoryAfterCategoryTrigger());

            if (mContext != null) {
                // sync accounts that are still active (system accounts exist)
                AccountManager accountManager = AccountManager.get(mContext);

                if (accountManager != null) {
                    // Names from the old table are checked against the device accounts returned by
                    // AccountLoaderHelper. Only names found there are registered again and set to
                    // sync automatically.
                    Account[] allGoogleAccounts = AccountLoaderHelper.loadGoogleAccounts(mContext);
                    if (googleAccounts != null && googleAccounts.size() > 0) {

                        // If no AuthComponent is available, userManager stays null. Matching
                        // device accounts then get no registration and no sync setting, but their
                        // tasklists are not moved to the local account either.
                        AuthComponent authComponent = AuthComponent.Companion_2.from(mContext);
                        AndroidUserManager userManager = null;
                        if (authComponent != null) {
                            userManager = authComponent.userManager();
                        }
                        ArrayList<Account> currentAccounts = new ArrayList<>();

                        for (String googleAccount : googleAccounts) {
                            if (isAccountASystemAccount(allGoogleAccounts, googleAccount)) {
                                if (userManager != null) {
                                    // forceAdd registers the account for the GOOGLE_TASKS service.
                                    // accountForUser returns the platform Account used to turn on
                                    // automatic sync for the tasks authority; a null account is
                                    // skipped.
                                    Account systemAccount = userManager.accountForUser(userManager.forceAdd(UserType.GOOGLE_PLAY_SERVICES,
                                            googleAccount, Collections.singleton(UserService.GOOGLE_TASKS)));
                                    if (systemAccount != null) {
                                        currentAccounts.add(systemAccount);
                                        SyncUtil.setAutomaticallySync(systemAccount, TasksContract.AUTHORITY, true);
                                    }
                                }
                            } else {
                                // account no longer on the device: move its tasklists to the local account
                                ContentValues updateSyncFlagTasklist = new ContentValues();
                                updateSyncFlagTasklist.put("tasklist_account_type", "LOCAL");
                                updateSyncFlagTasklist.put("tasklist_account_name", "local_account");

                                // The table rebuild appended " (Google)" to every non-local
                                // account name, so the old name is matched with that suffix. For
                                // example, tasklists of a vanished account named work are stored
                                // under "work (Google)" and move to local_account with type LOCAL.
                                String whereTasklistExpression = "tasklist_account_type !=? and tasklist_account_name =?";

                                String googleTasklistAccount = googleAccount + " (Google)";

                                db.update("tasklists", updateSyncFlagTasklist, whereTasklistExpression, new String[]{"LOCAL", googleTasklistAccount});

                            }
                        }

                        // The saved sync accounts are replaced only when at least one account was
                        // registered again. An empty result leaves the earlier setting in place.
                        if (currentAccounts.size() > 0) {
                            SettingsHelper.Sync.setSyncAccounts(mContext, currentAccounts);
                        }
                    }

                    // remove the old sync account
                    try {
                        // removeAccountExplicitly throws SecurityException when the caller does
                        // not own the account's type. The exception is ignored so the upgrade
                        // continues either way.
                        accountManager.removeAccountExplicitly(new Account("Sync Account", "com.welmerel.bizcal"));
                    } catch (SecurityException ignored) {
                    }
                }
            }
        }

        if (oldVersion < 236006) {
            // set the account name of all local tasklists to "local_account"
            ContentValues values = new ContentValues();
            values.put("tasklist_account_name", "local_account");
            // Matching on type alone catches every LOCAL tasklist, whatever account name it
            // carried before.
            db.update("tasklists", values, "tasklist_account_type =?", new String[]{"LOCAL"});
            SettingsHelper.Setup.removeDeleteServiceBlockedPref(mContext);
        }

        // Note the <= guard: an install at exactly 237000 also runs this widget step.
        if (oldVersion <= 237000) {
            try {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext.getApplicationContext());
                if (appWidgetManager != null) {
                    int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext, WidgetProviderAgenda.class));
                    if (ids != null) {
                        for (int id : ids) {
                            WidgetProperties widgetProperties = SettingsHelper.Widget.OldPrefs
                                    .getWidgetPreferences(mContext, id);

                            if (widgetProperties != null && widgetProperties.getWidgetType() == WidgetType.AGENDA) {
                                // Agenda widgets always get 3.
                                widgetProperties.setShowMultiDayItems(3);
                                SettingsHelper.Widget.setWidgetPreferences(mContext, id, widgetProperties);
                            }
                        }
                    }

                    ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext, WidgetProviderDay.class));
                    if (ids != null) {
                        for (int id : ids) {
                            WidgetProperties widgetProperties = SettingsHelper.Widget.OldPrefs.getWidgetPreferences(mContext, id);

                            if (widgetProperties != null && widgetProperties.getWidgetType() == WidgetType.DAY) {
                                // Day widgets that had the show-once option get 2, and all others
                                // get 3, so the old boolean carries over into the new integer
                                // setting.
                                if (widgetProperties.isShowMultiDayItemsOnce()) {
                                    widgetProperties.setShowMultiDayItems(2);
                                } else {
                                    widgetProperties.setShowMultiDayItems(3);
                                }
                                SettingsHelper.Widget.setWidgetPreferences(mContext, id, widgetProperties);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }

        if (oldVersion <= 237200) {
            // Consent is refreshed only for users whose stored setting says they agreed to see
            // ads.
            if (SettingsHelper.Setup.getUserAgreedToSeeAds(mContext)) {
                StoreUtil.updateConsent(mContext);
            }
        }

        if (oldVersion <= 238000) {
            if (!SettingsHelper.Setup.getFavoriteBarSetupStarted(mContext)) {
                SettingsHelper.Setup.setFavoriteBarSetupStarted(mContext, true);
            }
        }

        if (oldVersion <= 238002) {
            // Example: if fullscreen ads were last shown 30 days ago, the user agreed to ads and
            // has no complete pro status, the days-without-interstitial counter becomes 4. At 20
            // days it is left alone. In every case the fullscreen-ads timestamp is then copied to
            // the interstitial timestamp.
            if (System.currentTimeMillis() - SettingsHelper.Setup.getFullscreenBannerAdsLastShown(mContext) > TimeUnit.DAYS.toMillis(28)
                    && SettingsHelper.Setup.getUserAgreedToSeeAds(mContext)
                    && !SettingsHelper.ProStatus.getCompleteProStatus(mContext)) {
                SettingsHelper.Setup.setDaysWithoutInterstitialShown(mContext, 4);
            }

            SettingsHelper.Setup.setInterstitialLastShown(mContext, SettingsHelper.Setup.getFullscreenBannerAdsLastShown(mContext));
        }

        // Runs only when the active store id is 7 and the ROM check matches. An install that also
        // passed the 232000 step saves the mapping a second time in this same call.
        if (oldVersion < 240502 && StoreUtil.getActiveStore() == 7) {
            if (EventUtil.deviceHasEmuiRom()) {
                ColorUtil.saveColorKeyMappingForHuawei(mContext);
            }
        }

        if (oldVersion < 240700) {
            // Requires calendar permission. Without it the step is skipped and never retried,
            // because the stored version moves past 240700 when this upgrade finishes. It also
            // runs only when at least one holidays calendar is found.
            if (PermissionGroupHelper.hasCalendarPermission(mContext)) {
                ArrayList<CalendarModel> models = CalendarLoaderHelper.loadHolidaysCalendars(mContext, "holidays_account");
                if (models.size() > 0) {
                    HolidaysUpdateWorker.initExistingHolidaysCalendars(mContext, models.toArray(new CalendarModel[]{}), true);
                }
            }
        }

        if (oldVersion < 242000) {
            // DEFAULT 1 matches the onCreate column, so every existing task gets task_is_expanded
            // set to 1.
            db.execSQL("ALTER TABLE tasks ADD COLUMN task_is_expanded INTEGER DEFAULT 1");
        }

        // Only a theme still at 0 is changed, so a theme the user picked is kept. The switch to 4
        // also needs Util.isSuitableForDesktopMode to report true.
        if (oldVersion < 243000 && Settings.Themecolor.getTheme(mContext) == 0) {
            if (Util.isSuitableForDesktopMode(mContext)) {
                Settings.Themecolor.setTheme(mContext, 4);
            }
        }

        if (oldVersion <= 244101) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Same read-and-write-back pattern: date_picker_bar_mode is stored as true unless a
            // value already exists.
            boolean dateBarMoreMode = preferences.getBoolean("date_picker_bar_mode", true);
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putBoolean("date_picker_bar_mode", dateBarMoreMode);
            preferencesEditor.apply();
        }

        if (oldVersion <= 244400){
            // The table is created with if not exists, so an install that already has it,
            // including one at exactly 244400 because of the <= guard, is not affected.
            createTableForRecurrentAllDayEventsWorkaround(db);
        }

        // The A/B test helper decides per install whether round corners are turned on. Installs
        // outside the test keep their setting.
        if (oldVersion <= 244500 && ABTesting.drawRoundCornersABTest(mContext)){
            Settings.Ui.setRoundCorners(mContext,true);
        }

        // Merges history rows of type 4 that share the same email. Rows flagged as deleted are
        // purged first so they can't be merged back in. The query orders by content ignoring case,
        // then newest and most used first, so the first row seen for each email becomes the kept
        // copy and keeps its id.
        if (oldVersion <= 244500) {
            // delete all history items flagged as deleted
            db.delete("history", "sync_deleted_flag = 1", null);

            // get all of the attendee names
            Cursor cursor = db.query("history",
                    null,
                    "type = 4",
                    null,
                    null,
                    null,
                    "content COLLATE NOCASE ASC, timestamp DESC, count DESC");

            if (cursor != null) {
                HashMap<String, HistoryItem> doublyAttendees = new HashMap<>();

                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    HistoryItem item = new HistoryItem().fromCursor(cursor);
                    // The map is keyed by the email parsed from content, so entries that differ
                    // only in display name collapse. Example: "Ann <x>" with count 2 and timestamp
                    // 100, plus "A. Smith <x>" with count 3 and timestamp 200, become one item
                    // with count 5, timestamp 200 and the name from mergeAttendeeContentNames. If
                    // that merged name is empty, the content becomes "x <x>".
                    HistoryItem copy = doublyAttendees.get(item.getEmailFromContent());
                    if (copy == null) {
                        doublyAttendees.put(item.getEmailFromContent(), item);
                    } else {
                        copy.setCount(copy.getCount() + item.getCount());
                        copy.setTimestamp(Math.max(copy.getTimestamp(),item.getTimestamp()));
                        String fullName = HistoryManager.mergeAttendeeContentNames(item.getEmailFromContent(), copy.getNameFromContent(), item.getNameFromContent());
                        copy.setContent((TextUtils.isEmpty(fullName) ? item.getEmailFromContent() : fullName) + " <" + item.getEmailFromContent() + ">");
                        doublyAttendees.put(item.getEmailFromContent(), copy);
                    }
                }
                cursor.close();

                // Any type-4 row puts an entry in the map, so whenever such rows exist all of them
                // are deleted and rewritten, even if nothing was merged.
                if (!doublyAttendees.isEmpty()) {
                    // delete old attendee entries
                    db.delete("history", "type = 4", null);

                    // write back the attendees without doubly entries
                    for (Map.Entry<String, HistoryItem> historyItem : doublyAttendees.entrySet()) {
                        // HistoryManager.addNameIfEmpty receives each merged item before it
                        // becomes ContentValues. Every rewritten row is flagged as changed and not
                        // deleted.
                        HistoryManager.addNameIfEmpty(mContext, historyItem.getValue());

                        ContentValues values = historyItem.getValue().toValues();
                        values.put("sync_changed_flag", 1);
                        values.put("sync_deleted_flag", 0);

                        // db.insert returns -1 instead of throwing, so one failing row does not
                        // stop the loop.
                        db.insert("history", null, values);
                    }
                }
            }
        }

        if (oldVersion <= 244601){
            Util.saveInstaller(mContext);
        }

        // Runs only for the manufacturer string checked here, when the model name lacks " Mi " and
        // the theme is still 0. If system dark mode is on, the follow-system option is turned on
        // and colors move from theme 0 to the next theme id ThemeUtil picks.
        if (oldVersion < 245000 &&
                "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) &&
                Build.MODEL != null && !Build.MODEL.contains(" Mi ")) {

            int themeId = Settings.Themecolor.getTheme(mContext);

            if (themeId == 0)  {

                if (ThemeUtil.isSystemDarkModeEnabled(mContext)) {
                    ThemeUtil.activateFollowSystemTheme(mContext, true);
                    ThemeUtil.followSystemThemeTransferColors(mContext, themeId,
                            ThemeUtil.getNextThemeId(mContext, themeId));
                }
            }
        }

        if (oldVersion < 245000) {
            // The locations table is created before the old rows are read so the inserts below
            // have a target. Old type-3 history rows are deleted before the new rows are written.
            createTableLocationItems(db);

            // get all of the previous location items
            Cursor cursor = db.query("history",
                    null,
                    "type = 3",
                    null,
                    null,
                    null,
                    "content COLLATE NOCASE ASC, timestamp DESC, count DESC");

            if (cursor != null) {
                List<HistoryItem> oldLocations = new ArrayList<>();

                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    oldLocations.add(new HistoryItem().fromCursor(cursor));
                }
                cursor.close();

                if (!oldLocations.isEmpty()) {
                    // delete old location entries
                    db.delete("history", "type = 3", null);

                    // run through all previous locations, and convert them to their newer form
                    List<LocationItem> toTransfer = new ArrayList<>();
                    // The user's country is looked up once and passed to PatternParseUtil for
                    // every entry. Address line, custom name and coordinates start out null, and
                    // quality is 5.
                    String userCountry = LocationUtil.getUserCountry(mContext);
                    for (HistoryItem historyItem : oldLocations) {
                        LocationItem locationItem = new LocationItem(historyItem.getContent(), PatternParseUtil.getAddressFromLocation(historyItem.getContent(), userCountry), null,
                                null, null, 5);
                        // Each location keeps the id, count and timestamp of the history row it
                        // came from, so its identity and usage carry over.
                        locationItem.setId(historyItem.getId());
                        locationItem.setCount(historyItem.getCount());
                        locationItem.setTimestamp(historyItem.getTimestamp());
                        toTransfer.add(locationItem);
                    }

                    // write back the updated location items
                    for (LocationItem historyItem : toTransfer) {
                        ContentValues values = historyItem.toValues();

                        values.put("sync_changed_flag", 1);
                        values.put("sync_deleted_flag", 0);

                        db.insert("locations", null, values);
                    }
                }
            }
        }

        if (oldVersion <= 245101) {
            // The colorized_days table comes with if not exists. The heat map theme is stored
            // explicitly, 0 if unset.
            createTableColorizeDays(db);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            int yearViewHeatMapTheme = preferences.getInt("year_view_heat_map_theme", 0);
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putInt("year_view_heat_map_theme", yearViewHeatMapTheme);
            preferencesEditor.apply();
        }

        if (oldVersion < 246202 && StoreUtil.getActiveStore() == 3 && Util.isWindows()) {
            // give pro status to Windows users
            SettingsHelper.ProStatus.setForceProStatus(mContext, true);
        }

        // Example: a stored list "Europe/Paris,,UTC" yields two history rows of type 13, because
        // empty pieces between commas are skipped. An empty or missing preference inserts nothing.
        if (oldVersion < 247001) {
            //add all old recent timezones from default calendar to the new recent timezones history section (to keep these timezones)
            SharedPreferences sharedPreferences;
            String recentTimezones;
            String PREF_RECENT_TIMEZONES = "preferences_recent_timezones";
            String PREFS_NAME = "com.android.calendar_preferences";
            sharedPreferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            recentTimezones = sharedPreferences.getString(PREF_RECENT_TIMEZONES, null);

            String[] timezones = null;
            if (!TextUtils.isEmpty(recentTimezones)) {
                timezones = recentTimezones.split(",");
            }

            if (timezones != null) {
                for (String recentTimezone : timezones) {
                    if (!TextUtils.isEmpty(recentTimezone) && TimeZone.getTimeZone(recentTimezone) != null) {
                        ContentValues values = new ContentValues();
                        // A random UUID gives each imported time zone its own history id. Each row
                        // starts with count 1 and the current time.
                        values.put("_id", UUID.randomUUID().toString());
                        values.put("type", 13);
                        values.put("content", recentTimezone);
                        values.put("timestamp", System.currentTimeMillis());
                        values.put("count", 1);
                        values.put("sync_changed_flag", 1);
                        values.put("sync_deleted_flag", 0);

                        db.insert("history", null, values);
                    }
                }
            }
        }

        if (oldVersion < 247803) {
            // 1000 × 60 × 60 × 24 × 15 = 1,296,000,000 ms, which still fits in an int, so the
            // watch check time is set to exactly 15 days before now.
            long lastTimestamp = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 15); // 15 days
            SettingsHelper.Watch.setLastTimeCheckedForWatch(mContext, lastTimestamp);
        }

        if (oldVersion < 249000) {
            Settings.Tasks.setTaskCompletedAllSubtasks(mContext, true);

            // The probe on task_linked_resource_name guards the whole group: if that column
            // exists, none of the four ALTERs or the category rebuild run. The four columns are
            // treated as always added together.
            if (isColumnNotExistingInTable(db, "tasks", TasksContract.Tasks.Columns.TASK_LINKED_RESOURCE_NAME.getName())) {
                db.execSQL("ALTER TABLE tasks ADD COLUMN task_linked_resource_name text");
                db.execSQL("ALTER TABLE tasks ADD COLUMN task_linked_resource_url text");
                db.execSQL("ALTER TABLE tasks ADD COLUMN task_category_id integer");
                db.execSQL("ALTER TABLE templates ADD COLUMN categories text");

                // Dropping and recreating the tables discards all existing categories and their
                // links to events and tasks. The new tables use _categoryId, replacing the _id and
                // categoryId names created in the 236000 step.
                db.execSQL("drop table categories");
                db.execSQL("drop table event_categories");
                db.execSQL("drop table task_categories");

                db.execSQL("create table categories (_categoryId integer primary key autoincrement, "
                        + "name text not null, "
                        + "color integer not null, "
                        + "colorKey text not null, "
                        + "accountName text not null, "
                        + "accountType text not null, "
                        + "sync_changed_flag integer not null, "
                        + "sync_deleted_flag integer not null, "
                        + "sync_external_id text"
                        + ");");

                db.execSQL("create table event_categories (_id integer primary key autoincrement, "
                        + "eventId text not null, "
                        + "_categoryId integer not null, "
                        + "position integer not null, "
                        + "foreign key (_categoryId) references categories (_categoryId) ON DELETE CASCADE ON UPDATE CASCADE"
                        + ");");

                db.execSQL("create table task_categories (_id integer primary key autoincrement, "
                        + "taskId text not null, "
                        + "_categoryId integer not null, "
                        + "position integer not null, "
                        + "foreign key (_categoryId) references categories (_categoryId) ON DELETE CASCADE ON UPDATE CASCADE, "
                        + "foreign key (taskId) references tasks (task_id) ON DELETE CASCADE ON UPDATE CASCADE"
                        + ");");

                // Dropping categories removed the triggers defined on it, so they are recreated.
                db.execSQL(TasksDatabaseTrigger.createDeleteTaskCategoryAfterCategoryTrigger());
                db.execSQL(TasksDatabaseTrigger.createDeleteEventCategoryAfterCategoryTrigger());
            }

            // Icon widgets with alignment 0 or 1 also get the brand color background and corner
            // rounding 40. Every icon widget gets the icon size from resources and one subtitle
            // line.
            List<Integer> appWidgets = WidgetProvider.getAllWidgetIdsOfType(mContext, WidgetType.ICON);
            for (int appWidgetId : appWidgets) {
                WidgetProperties properties = SettingsHelper.Widget.OldPrefs.getWidgetPreferences(mContext, appWidgetId);
                if (properties != null) {
                    int alignment = properties.getIconWidgetShows();
                    if (alignment == 0 || alignment == 1) {
                        properties.setColorBackground(ContextCompat.getColor(mContext, R.color.color_brand));
                        properties.setAppIconCornerRounding(40);
                    }
                    properties.setAppIconBackgroundSize(mContext.getResources().getInteger(R.integer.widget_icon_size));
                    properties.setIconSubtitleNumberOfLines(1);

                    SettingsHelper.Widget.setWidgetPreferences(mContext, appWidgetId, properties);
                }
            }
        }

        if (oldVersion < 251300) {
            // A watch install time of 0 is treated as no watch. Otherwise today's all-day events
            // and tasks are hidden on the watch tile, and the settings are flagged for syncing to
            // the watch.
            if (SettingsHelper.Watch.getWatchAppInstalledTime(mContext) != 0) {
                Settings.WatchTileAgenda.setWatchTileAgendaShowTodaysAllDayEvents(mContext, false);
                Settings.WatchTileAgenda.setWatchTileAgendaShowTodaysAllDayTasks(mContext, false);
                SettingsHelper.Watch.setSyncSettingsToWatch(mContext, true);
            }

            // The watch app follows the phone's hide-completed-tasks setting only when that
            // setting is on. Otherwise the watch setting is left alone.
            if (Settings.Ui.getTasksHideCompleted(mContext)) {
                Settings.WatchApp.setWatchAppHideCompletedTasks(mContext, true);
            }
        }

        if (oldVersion < 252000) {
            // The probe on task_cal_dav_uid guards all four columns, so they are added together or
            // not at all.
            if (isColumnNotExistingInTable(db, "tasks", TasksContract.Tasks.Columns.TASK_CAL_DAV_UID.getName())) {
                db.execSQL("ALTER TABLE tasks ADD COLUMN task_cal_dav_uid text");
                db.execSQL("ALTER TABLE tasks ADD COLUMN task_cal_dav_related_to text");
                db.execSQL("ALTER TABLE tasks ADD COLUMN task_cal_dav_percentage_complete integer");
                db.execSQL("ALTER TABLE tasks ADD COLUMN task_cal_dav_priority integer");
            }
        }

        if (oldVersion < 253000) {
            // Copies each widget's settings from the old storage into the new one and removes the
            // old copy. Later steps, such as migrateTaskWidgetSortPreferences in 255000, therefore
            // read the new storage. Widgets without old settings are left alone.
            List<Integer> appWidgets = WidgetProvider.getAllWidgetIds(mContext);
            for (int appWidgetID : appWidgets) {
                WidgetProperties properties = SettingsHelper.Widget.OldPrefs.getWidgetPreferences(mContext, appWidgetID);
                if (properties != null) {
                    SettingsHelper.Widget.setWidgetPreferences(mContext, appWidgetID, properties);
                    SettingsHelper.Widget.OldPrefs.removeWidgetPreferences(mContext, appWidgetID);
                }
            }
        }

        if (oldVersion < 253300) {
            Settings.LanguageAndHandling.setLanguageUpdateReset(mContext, true);
        }

        if (oldVersion < 255000) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Example: a stored tasks_default_sort of 5 becomes grouping 4 and sort mode 4, and 6
            // becomes grouping 1 and sort mode 2. The legacy key is removed afterwards, so the
            // conversion can't run twice.
            if (preferences.contains("tasks_default_sort")) {
                int legacyDefaultSort = preferences.getInt("tasks_default_sort", 0);
                int defaultGrouping = getTaskDefaultGroupingFromLegacyDefaultSort(legacyDefaultSort);
                int defaultSortMode = getTaskDefaultSortModeFromLegacyDefaultSort(legacyDefaultSort);
                Settings.Tasks.setTasksDefaultGrouping(mContext, defaultGrouping);
                Settings.Tasks.setTasksDefaultSortMode(mContext, defaultSortMode);
                preferences.edit().remove("tasks_default_sort").apply();
            }
            if (preferences.contains("day_tasks_sort")) {
                // The day list keeps the legacy value unchanged as its sort mode and derives only
                // the grouping. Legacy 3 gives grouping 3 and sort mode 3; legacy 0 gives grouping
                // 2, which getDayTaskGroupingFromLegacyDefaultSort turns into 1.
                int legacyDayTaskSort = preferences.getInt("day_tasks_sort", 7);
                int dayTaskGrouping = getDayTaskGroupingFromLegacyDefaultSort(legacyDayTaskSort);
                Settings.Day.setDayTasksGrouping(mContext, dayTaskGrouping);
                Settings.Day.setDayTasksSortMode(mContext, legacyDayTaskSort);
                preferences.edit().remove("day_tasks_sort").apply();
            }
            migrateTaskWidgetSortPreferences();
            // The column probe makes this a one-time step: the column, the initial numbering and
            // the marking of accounts for a position download happen together or not at all.
            if (isColumnNotExistingInTable(db, "tasks", "task_position")) {
                db.execSQL("ALTER TABLE tasks ADD COLUMN task_position integer DEFAULT 0");
                // initializeTaskPositions needs the column added just before it. DEFAULT 0 covers
                // the rows it skips, such as trashed tasks.
                initializeTaskPositions(db);
                markGoogleTaskPositionsInitialDownloadNeeded(db);
            }
        }

        // reset the gcm id
        SettingsHelper.Sync.setGcmId(mContext, null);
        // request an immediate sync after the upgrade
        Bundle bundle = new Bundle();
        // Manual and expedited ask the sync framework to start right away, and do-not-retry keeps
        // a failed attempt from being rescheduled. These extras are set after every upgrade,
        // whatever steps ran.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
        ContentResolver.requestSync(null, TasksContract.AUTHORITY, bundle);
    }

    /**
     * Compares names exactly, with case. A null array yields false, so with no device accounts
     * every old account counts as gone and its tasklists move to the local account.
     */
    private boolean isAccountASystemAccount(Account[] allGoogleAccounts, String accountName) {
        if (allGoogleAccounts != null) {
            for (Account account : allGoogleAccounts) {
                if (account.name.equals(accountName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same definition as in onCreate. if not exists lets the step run on installs that already
     * have the table.
     */
    private void createTableForRecurrentAllDayEventsWorkaround(SQLiteDatabase db) {
        db.execSQL("create table if not exists recurrent_all_day_events_duration ("
                + "_id text not null, "
                + "event_id text not null, "
                + "duration_millis integer not null, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "primary key (_id)"
                + ");");
    }

    /**
     * Same definition as in onCreate. julian_day as primary key allows one color per day.
     */
    private void createTableColorizeDays(SQLiteDatabase db) {
        db.execSQL("create table if not exists colorized_days ("
                + "julian_day integer not null, "
                + "day_bg_color integer not null, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "primary key (julian_day)"
                + ");");
    }

    /**
     * Keeps the derived grouping only when it is 3 or 4, and turns 0, 1 and 2 into 1. Example:
     * legacy 2 maps to grouping 4 and stays 4; legacy 1 maps to 2 and becomes 1.
     */
    private int getDayTaskGroupingFromLegacyDefaultSort(int legacyDefaultSort) {
        int defaultGrouping = getTaskDefaultGroupingFromLegacyDefaultSort(legacyDefaultSort);
        return (defaultGrouping == 3 || defaultGrouping == 4) ? defaultGrouping : 1;
    }

    /**
     * Reads task widgets from the new widget storage, which the 253000 step has already filled in
     * the same call. Any exception is swallowed, and it returns early when the widget manager or
     * the id list is missing.
     */
    private void migrateTaskWidgetSortPreferences() {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext.getApplicationContext());
            if (appWidgetManager == null) {
                return;
            }
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(mContext, WidgetProviderTask.class));
            if (ids == null) {
                return;
            }
            for (int id : ids) {
                WidgetProperties widgetProperties = SettingsHelper.Widget.getWidgetPreferences(mContext, id);
                if (widgetProperties != null && widgetProperties.getWidgetType() == WidgetType.TASK) {
                    // Writes the current sort order back through setSortOrder before saving, so
                    // the value is stored again through the setter.
                    widgetProperties.setSortOrder(widgetProperties.getSortOrder());
                    SettingsHelper.Widget.setWidgetPreferences(mContext, id, widgetProperties);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same definition as in onCreate. if not exists keeps a rerun from failing.
     */
    private void createTableLocationItems(SQLiteDatabase db) {
        db.execSQL("create table if not exists locations ("
                + "_id text not null, "
                + "location text not null, "
                + "address text not null, "
                + "address_line text, "
                + "custom_name text, "
                + "latLng text, "
                + "quality integer not null, "
                + "timestamp integer not null, "
                + "count integer not null, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "primary key (_id)"
                + ");");
    }

    /**
     * Brings pre-236000 schemas to the layout with accounts inside tasklists. It creates the
     * category, attachment and user tables if absent, adds seven task columns, then rebuilds
     * tasklists. The ALTERs have no column probe and fail if a column already exists, which aborts
     * the whole upgrade transaction.
     */
    private void upgradeDatabaseToMicrosoftSync(SQLiteDatabase db) {
        db.execSQL("create table if not exists categories (_id integer primary key autoincrement, "
                + "name text not null, "
                + "color integer not null, "
                + "colorKey text not null, "
                + "accountName text not null, "
                + "accountType text not null, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "sync_external_id text"
                + ");");

        db.execSQL("create table if not exists event_categories (_id integer primary key autoincrement, "
                + "eventId text not null, "
                + "categoryId integer not null, "
                + "position integer not null, "
                + "foreign key (categoryId) references categories (_id) ON DELETE CASCADE ON UPDATE CASCADE"
                + ");");

        db.execSQL("create table if not exists task_categories (_id integer primary key autoincrement, "
                + "taskId text not null, "
                + "categoryId integer not null, "
                + "position integer not null, "
                + "foreign key (categoryId) references categories (_id) ON DELETE CASCADE ON UPDATE CASCADE, "
                + "foreign key (taskId) references tasks (task_id) ON DELETE CASCADE ON UPDATE CASCADE"
                + ");");

        db.execSQL("create table if not exists event_attachments (_id text not null, "
                + "eventId text, "
                + "eventSyncId text, "
                + "name text not null, "
                + "mimeType text, "
                + "sourceUrl text, "
                + "thumbnailUrl text, "
                + "isFolder integer not null, "
                + "provider text not null, "
                + "mail text, "
                + "path text, "
                + "attendee_access integer, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "sync_external_id text, "
                + "primary key (_id)"
                + ");");

        db.execSQL("create table if not exists task_attachments (_id text not null, "
                + "taskId text not null, "
                + "name text not null, "
                + "mimeType text, "
                + "sourceUrl text not null, "
                + "thumbnailUrl text , "
                + "isFolder integer not null , "
                + "provider text not null, "
                + "mail text, "
                + "path text, "
                + "attendee_access integer, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "sync_external_id text, "
                + "primary key (_id), foreign key (taskId) references tasks (task_id) ON DELETE CASCADE ON UPDATE CASCADE"
                + ");");

        db.execSQL("create table if not exists shared_microsoft_users (_id integer not null, "
                + "accountName text not null, "
                + "accountType text not null, "
                + "userId text not null, "
                + "userPrincipalName text not null, "
                + "primary key (_id)"
                + ");");

        //add new sync columns for sync with Microsoft
        db.execSQL("ALTER TABLE tasks ADD COLUMN task_etag text");
        db.execSQL("ALTER TABLE tasks ADD COLUMN task_assigned_to text");
        db.execSQL("ALTER TABLE tasks ADD COLUMN task_completed_date_time integer");
        db.execSQL("ALTER TABLE tasks ADD COLUMN task_owner text");
        db.execSQL("ALTER TABLE tasks ADD COLUMN task_start_date_time integer");
        db.execSQL("ALTER TABLE tasks ADD COLUMN task_status_detailed text");
        db.execSQL("ALTER TABLE tasks ADD COLUMN task_sensitivity text");

        // The new table matches the onCreate definition of tasklists. Rows are copied into it, the
        // old table is dropped, and the new one takes the old name.
        db.execSQL("create table tasklists_new (tasklist_id text not null, "
                + "tasklist_name text not null, "
                + "tasklist_color integer not null, "
                + "tasklist_timezone text not null, "
                + "tasklist_custom_ringtone text, "
                + "tasklist_custom_notification_channel_version integer not null, "
                + "tasklist_visibility integer not null, "
                + "tasklist_favorite integer not null, "
                + "tasklist_is_primary integer not null, "
                + "tasklist_access_level integer not null, "
                + "tasklist_etag text, "
                + "tasklist_account_name text not null, "
                + "tasklist_account_type text not null, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "sync_external_id text, "
                + "primary key (tasklist_id)"
                + ");");

        // The inner JOIN on account_id copies only tasklists whose account row exists. A tasklist
        // without a matching account is not copied and disappears when the old table is dropped.
        String tasklistMigrateStatement = "INSERT INTO tasklists_new ("
                + " tasklist_id,"
                + " tasklist_name,"
                + " tasklist_color,"
                + " tasklist_timezone,"
                + " tasklist_custom_ringtone,"
                + " tasklist_custom_notification_channel_version,"
                + " tasklist_visibility,"
                + " tasklist_favorite,"
                + " tasklist_is_primary,"
                + " tasklist_access_level,"
                + " tasklist_etag,"
                + " tasklist_account_name,"
                + " tasklist_account_type,"
                + " sync_changed_flag,"
                + " sync_deleted_flag,"
                + " sync_external_id )"
                + " SELECT"
                + " tasklists.tasklist_id,"
                + " tasklists.tasklist_name,"
                + " tasklists.tasklist_color,"
                + " tasklists.tasklist_timezone,"
                + " tasklists.tasklist_custom_ringtone,"
                + " tasklists.tasklist_custom_notification_channel_version,"
                + " tasklists.tasklist_visibility,"
                + " tasklists.tasklist_favorite,"
                + " tasklists.tasklist_is_primary,"
                + " tasklists.tasklist_access_level,"
                + " null," //etag is new
                + " accounts.account_name,"
                + " accounts.account_type,"
                + " tasklists.sync_changed_flag,"
                + " tasklists.sync_deleted_flag,"
                + " tasklists.sync_external_id "
                + "FROM tasklists JOIN accounts USING (account_id);";

        db.execSQL(tasklistMigrateStatement);
        // Non-local accounts get " (Google)" appended to their name and the app's own account
        // type. The 236000 step relies on this suffix when it moves tasklists of accounts no
        // longer on the device.
        db.execSQL("UPDATE tasklists_new set tasklist_account_name = tasklist_account_name || ' (Google)',  tasklist_account_type = 'com.welmerel.bizcal' WHERE tasklist_account_type != 'LOCAL'");
        // Order matters: the copy and update must finish before tasklists is dropped, and accounts
        // is dropped last because the copy joins against it.
        db.execSQL("drop table tasklists");
        db.execSQL("alter table tasklists_new rename to tasklists");
        db.execSQL("drop table accounts");
    }

    /**
     * toValues supplies the account columns, and the two not-null sync flags are added here.
     * db.insert returns -1 instead of throwing when the id or the name and type pair already
     * exists, so a duplicate is skipped.
     */
    private void insertAccount(SQLiteDatabase db, BirthdayAccount birthdayAccount) {
        ContentValues values = birthdayAccount.toValues();

        values.put("sync_changed_flag", 1);
        values.put("sync_deleted_flag", 0);

        db.insert("birthday_accounts", null, values);
    }

    /**
     * Numbers the non-trashed tasks 0, 1, 2 and so on within each tasklist and parent. The order
     * is due day, all-day first, due minute, higher priority first, then title ignoring case.
     * Example: in list L, root tasks A and B followed by subtask C of A get positions 0, 1 and 0,
     * because C starts the new group (L, A).
     */
    private void initializeTaskPositions(SQLiteDatabase db) {
        Cursor cursor = db.query("tasks",
                new String[]{
                        "task_id",
                        "tasklist_id",
                        "task_parent_id"},
                "task_trashed != ?",
                new String[]{"1"},
                null,
                null,
                "tasklist_id ASC, "
                        + "task_parent_id ASC, "
                        + "task_dueday ASC, "
                        + "task_allday DESC, "
                        + "task_dueminute ASC, "
                        + "task_priority DESC, "
                        + "task_title COLLATE NOCASE ASC");
        if (cursor == null) {
            return;
        }
        try {
            ContentValues values = null;
            String currentTasklistId = null;
            String currentParentId = null;
            int position = 0;
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String tasklistId = cursor.getString(1);
                String parentId = cursor.getString(2);
                // A null parent counts as the empty root parent, so it joins the same group as "".
                if (parentId == null) {
                    parentId = "";
                }
                // positions restart for every tasklist / parent combination
                if (!TextUtils.equals(currentTasklistId, tasklistId) || !TextUtils.equals(currentParentId, parentId)) {
                    currentTasklistId = tasklistId;
                    currentParentId = parentId;
                    position = 0;
                }
                // One ContentValues is reused for every row, and put overwrites task_position each
                // time.
                if (values == null) {
                    values = new ContentValues(1);
                }
                values.put("task_position", position);
                db.update("tasks",
                        values,
                        "task_id = ?",
                        new String[]{cursor.getString(0)});
                position++;
            }
        } finally {
            // The cursor is closed even if an update throws.
            cursor.close();
        }
    }

    /**
     * The DISTINCT query returns each name and type pair once. Every pair that
     * GoogleTaskPositionSyncState recognises as a Google task account is marked as needing an
     * initial position download.
     */
    private void markGoogleTaskPositionsInitialDownloadNeeded(SQLiteDatabase db) {
        Cursor cursor = db.query(true,
                "tasklists",
                new String[]{"tasklist_account_name", "tasklist_account_type"},
                "tasklist_account_name IS NOT NULL",
                null,
                null,
                null,
                null,
                null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String accountName = cursor.getString(0);
                String accountType = cursor.getString(1);
                if (GoogleTaskPositionSyncState.isGoogleTaskAccount(accountName, accountType)) {
                    GoogleTaskPositionSyncState.markInitialPositionDownloadNeeded(mContext, accountName);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Rebuilds birthdays with a birthday_account_id column. Every copied row first gets
     * __local_birthday_account__. Then, for each account in the list, rows whose old
     * birthday_account_name and birthday_account_type match get that account's id. The UPDATEs
     * read the old birthdays table, so they must run before it is dropped.
     */
    private void upgradeToBirthdayAccountsTable(SQLiteDatabase db, ArrayList<BirthdayAccount> allBirthdayAccountsList, boolean onlyBizCalAccount) {
        db.execSQL("create table birthdays_temp ("
                + "birthday_id text not null, "
                + "birthdaytype_type text not null, "
                + "birthday_account_id text not null, "
                + "birthday_sync_id text, "
                + "birthday_contact_id integer, "
                + "birthday_rawcontact_id integer, "
                + "birthday_data_id integer, "
                + "birthday_lookup_key text, "
                + "birthday_name text, "
                + "birthday_date text, "
                + "birthday_day_of_month integer,"
                + "birthday_month integer, "
                + "birthday_year integer, "
                + "birthday_trashed integer not null, "
                + "birthday_color integer, "
                + "birthday_description text, "
                + "birthday_linked_contact text, "
                + "birthday_linked_contacts text, "
                + "birthday_has_reminders integer not null, "
                + "birthday_custom_label text, "
                + "sync_changed_flag integer not null, "
                + "sync_deleted_flag integer not null, "
                + "unique (birthday_name, birthday_date, birthdaytype_type), "
                + "primary key (birthday_id), "
                + "foreign key (birthdaytype_type) references birthdaytypes (birthdaytype_type) ON DELETE CASCADE ON UPDATE CASCADE, "
                + "foreign key (birthday_account_id) references birthday_accounts (birthday_account_id) ON DELETE CASCADE ON UPDATE CASCADE"
                + ");");

        //migrate birthdays to new table with account id reference, set default to __local_birthday_account__ id
        String statement = "INSERT INTO birthdays_temp ("
                + " birthday_id,"
                + " birthdaytype_type,"
                + " birthday_sync_id,"
                + " birthday_contact_id,"
                + " birthday_rawcontact_id,"
                + " birthday_data_id,"
                + " birthday_lookup_key,"
                + " birthday_name,"
                + " birthday_date,"
                + " birthday_day_of_month,"
                + "birthday_month,"
                + " birthday_year,"
                + " birthday_trashed,"
                + " birthday_color,"
                + " birthday_description,"
                + " birthday_linked_contact,"
                + " birthday_linked_contacts,"
                + " birthday_has_reminders,"
                + " birthday_custom_label,"
                + " sync_changed_flag,"
                + " sync_deleted_flag,"
                + " birthday_account_id) "
                + "SELECT "
                + "birthdays.birthday_id, "
                + "birthdays.birthdaytype_type, "
                + "birthdays.birthday_sync_id, "
                + "birthdays.birthday_contact_id, "
                + "birthdays.birthday_rawcontact_id, "
                + "birthdays.birthday_data_id, "
                + "birthdays.birthday_lookup_key, "
                + "birthdays.birthday_name, "
                + "birthdays.birthday_date, "
                + "birthdays.birthday_day_of_month,"
                + "birthdays.birthday_month, "
                + "birthdays.birthday_year, "
                + "birthdays.birthday_trashed, "
                + "birthdays.birthday_color, "
                + "birthdays.birthday_description, "
                + "birthdays.birthday_linked_contact, "
                + "birthdays.birthday_linked_contacts, "
                + "birthdays.birthday_has_reminders, "
                + "birthdays.birthday_custom_label, "
                + "birthdays.sync_changed_flag, "
                + "birthdays.sync_deleted_flag, "
                + "'__local_birthday_account__' "
                + "FROM birthdays";

        // With onlyBizCalAccount set, only rows whose old type column equals com.welmerel.bizcal
        // are copied. All others are lost with the old table.
        if (onlyBizCalAccount) {
            statement += " WHERE birthday_account_type = 'com.welmerel.bizcal';";
        } else {
            statement += ";";
        }
        db.execSQL(statement);

        if (allBirthdayAccountsList != null) {
            for (BirthdayAccount birthdayAccount : allBirthdayAccountsList) {
                // The account id is placed into the SQL text itself, while name and type are bound
                // as arguments.
                String updateStatement = "UPDATE birthdays_temp " +
                        "SET birthday_account_id = '" + birthdayAccount.getId() + "' " +
                        "WHERE birthday_id IN (" +
                        "SELECT birthday_id FROM birthdays WHERE birthday_account_name =? AND birthday_account_type =?" +
                        ")";
                db.execSQL(updateStatement, new String[]{birthdayAccount.getName(), birthdayAccount.getType()});

            }
        }

        //delete old table and rename "birthdays_temp" to table name "birthdays"
        db.execSQL("DROP TABLE birthdays");
        // The rename makes birthdays_temp take over the name birthdays, with the account column
        // and constraints defined above.
        db.execSQL("ALTER TABLE " + "birthdays_temp" + " rename to birthdays");
    }

    private ArrayList<BirthdayAccount> getBirthdayAccountsFromPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when the key is absent, because Gson returns null for null input. Otherwise
        // it returns the list parsed from the stored JSON array.
        return Util.getGson().fromJson(preferences.getString("birthday_accounts", null), new TypeToken<ArrayList<BirthdayAccount>>() {
        }.getType());
    }

    /**
     * A select with limit 0 returns no rows but still gives the column names, so getColumnIndex
     * reports -1 for a missing column. On any exception, such as a missing table, it returns
     * false, meaning not missing, so callers skip their ALTER.
     */
    private boolean isColumnNotExistingInTable(SQLiteDatabase db, String tableName, String columnName) {
        boolean isMissing = false;
        try {
            Cursor c = null;
            c = db.rawQuery("select * from " + tableName + " limit 0", null);
            if (c != null) {
                isMissing = c.getColumnIndex(columnName) == -1;
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            return false;
        }

        return isMissing;
    }

    private boolean isTableExisting(SQLiteDatabase db, String tableName) {
        boolean isExisting = true;
        Cursor cursor = null;
        try {
            // Compares upper-cased names, so the match ignores case. Locale.ROOT keeps the
            // upper-casing the same whatever the device language is.
            cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where UPPER(tbl_name) = '" + tableName.toUpperCase(Locale.ROOT) + "'", null);
            if (cursor != null) {
                if (cursor.getCount() <= 0) {
                    isExisting = false;
                }
            }
        } catch (Exception e) {
            // An exception yields true, so callers treat the table as present and skip re-creating
            // it.
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExisting;
    }

    private int getTaskDefaultGroupingFromLegacyDefaultSort(int legacyDefaultSort) {
        // Legacy values come in pairs: 0 and 1 give 2, 2 and 5 give 4, 3 and 4 give 3, and 6 gives
        // 1. So a stored 4 yields grouping 3, and an unknown value such as 9 yields 0.
        switch (legacyDefaultSort) {
            case 0:
            case 1:
                return 2;
            case 2:
            case 5:
                return 4;
            case 3:
            case 4:
                return 3;
            case 6:
                return 1;
            default:
                return 0;
        }
    }

    private int getTaskDefaultSortModeFromLegacyDefaultSort(int legacyDefaultSort) {
        // Agrees with the grouping mapping for 2 through 5, while 0, 1 and 6 all give sort mode 2
        // and unknown values give 0. So legacy 6 ends up as grouping 1 with sort mode 2.
        switch (legacyDefaultSort) {
            case 0:
            case 1:
            case 6:
                return 2;
            case 2:
            case 5:
                return 4;
            case 3:
            case 4:
                return 3;
            default:
                return 0;
        }
    }
}
