package com.welmerel.bizcal.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.welmerel.bc2contract.TasksContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test stand-in for the app's TasksProvider (authority TasksContract.AUTHORITY) while the real one is not in the
 * build: every TasksContract.Table as an in-memory SQLite table with the contract's columns, queries through the
 * table's FROM (the joined sub-selects of tasks and reminders), and the provider's sync rules (TasksProviderLogic):
 * an app's write sets sync_changed_flag, an app's delete sets sync_deleted_flag instead of removing the row, a sync
 * adapter's write clears sync_changed_flag and its delete removes the row, normal callers don't see deleted rows.
 */
public class SyncTasksProvider extends ContentProvider {

    public static SyncTasksProvider register() {
        return Robolectric.setupContentProvider(SyncTasksProvider.class, TasksContract.AUTHORITY);
    }

    private SQLiteDatabase db;
    private final Map<String, TasksContract.Table> tables = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        Map<String, Set<String>> columns = new LinkedHashMap<>();
        for (TasksContract.Table t : TasksContract.Table.values()) {
            tables.put(t.getTable(), t);
            Set<String> cols = columns.computeIfAbsent(t.getTable(), k -> new LinkedHashSet<>());
            cols.add(t.getPrimaryId());
            String[] projection;
            try {
                projection = t.getProjection();
            } catch (RuntimeException e) {
                projection = new String[0];
            }
            for (String p : projection) cols.add(p);
        }
        // the joined sub-selects name the columns of the tables they read
        Pattern ref = Pattern.compile("(\\w+)\\.(\\w+)");
        for (TasksContract.Table t : TasksContract.Table.values()) {
            if (t.getFrom().equals(t.getTable())) continue;
            Matcher m = ref.matcher(t.getFrom());
            while (m.find()) columns.computeIfAbsent(m.group(1), k -> new LinkedHashSet<>()).add(m.group(2));
        }
        // a joined view's own output names (e.g. tasklist_name) are not columns of its table
        for (TasksContract.Table t : TasksContract.Table.values()) {
            if (t.getFrom().equals(t.getTable())) continue;
            Matcher m = Pattern.compile("AS (\\w+)").matcher(t.getFrom());
            Set<String> own = columns.get(t.getTable());
            while (m.find()) {
                String name = m.group(1);
                if (!t.getFrom().contains(t.getTable() + "." + name + " ")) own.remove(name);
            }
            own.add(t.getPrimaryId());
        }
        for (Map.Entry<String, Set<String>> e : columns.entrySet()) {
            StringBuilder sb = new StringBuilder();
            for (String c : e.getValue()) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(c);
                sb.append(type(e.getKey(), c));
                if (c.endsWith("_flag") || c.endsWith("_trashed") || c.endsWith("_status") || c.startsWith("task_has_")) {
                    sb.append(" DEFAULT 0");
                }
            }
            db.execSQL("CREATE TABLE " + e.getKey() + " (" + sb + ")");
        }
        return true;
    }

    private static final Set<String> TEXT_ID_TABLES = new LinkedHashSet<>(java.util.Arrays.asList(
            "templates", "history", "event_attachments", "task_attachments"));

    /**
     * The column types of TasksDatabaseHelper that matter for matching: task and list ids are text (the provider is
     * given string arguments and joins tasks to their lists by them), the other ids and the flags are integers.
     */
    private static String type(String table, String column) {
        if (column.equals("task_id") || column.equals("tasklist_id") || column.equals("task_parent_id")
                || column.equals("task_before_id") || column.equals("sync_external_id")
                || column.equals("_id") && TEXT_ID_TABLES.contains(table)) {
            return " TEXT";
        }
        if (column.equals("_id") || column.endsWith("_id") || column.endsWith("Id") || column.endsWith("_flag")) {
            return " INTEGER";
        }
        return "";
    }

    public SQLiteDatabase database() {
        return db;
    }

    private static boolean isSyncAdapter(Uri uri) {
        return uri.getQueryParameter("caller_is_syncadapter") != null || uri.getQueryParameter("caller_is_sync_adapter") != null;
    }

    private TasksContract.Table table(Uri uri) {
        List<String> s = uri.getPathSegments();
        TasksContract.Table t = s.isEmpty() ? null : tables.get(s.get(0));
        if (t == null) throw new IllegalArgumentException("Unknown uri " + uri);
        return t;
    }

    private static String and(String a, String b) {
        if (TextUtils.isEmpty(a)) return b;
        if (TextUtils.isEmpty(b)) return a;
        return "(" + a + ") AND (" + b + ")";
    }

    private String byId(Uri uri, TasksContract.Table t, String selection, List<String> args) {
        if (uri.getPathSegments().size() < 2) return selection;
        args.add(0, uri.getPathSegments().get(1));
        return and(t.getPrimaryId() + " = ?", selection);
    }

    private static List<String> list(String[] args) {
        List<String> l = new ArrayList<>();
        if (args != null) for (String a : args) l.add(a);
        return l;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        TasksContract.Table t = table(uri);
        List<String> args = list(selectionArgs);
        String sel = byId(uri, t, selection, args);
        if (!isSyncAdapter(uri)) sel = and(sel, t.getSelection());
        String from = t.getFrom().equals(t.getTable()) ? t.getTable() : t.getFrom() + " AS " + t.getTable() + "_view";
        return db.query(from, projection, sel, args.toArray(new String[0]), null, null, sortOrder);
    }

    private ContentValues own(TasksContract.Table t, ContentValues values) {
        ContentValues v = new ContentValues(values);
        Set<String> cols = new LinkedHashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + t.getTable() + ")", null)) {
            while (c.moveToNext()) cols.add(c.getString(1));
        }
        for (String k : new ArrayList<>(v.keySet())) if (!cols.contains(k)) v.remove(k);
        return v;
    }

    private boolean hasSyncColumns(TasksContract.Table t) {
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + t.getTable() + ")", null)) {
            while (c.moveToNext()) if ("sync_changed_flag".equals(c.getString(1))) return true;
        }
        return false;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        TasksContract.Table t = table(uri);
        ContentValues v = own(t, values);
        if (hasSyncColumns(t)) {
            if (isSyncAdapter(uri)) v.put("sync_changed_flag", 0);
            else {
                v.put("sync_changed_flag", 1);
                if (!v.containsKey("sync_deleted_flag")) v.put("sync_deleted_flag", 0);
            }
        }
        long rowId = db.insertOrThrow(t.getTable(), null, v);
        String id = v.getAsString(t.getPrimaryId());
        if (id == null) {
            id = String.valueOf(rowId);
            ContentValues idv = new ContentValues();
            idv.put(t.getPrimaryId(), rowId);
            db.update(t.getTable(), idv, "rowid = ?", new String[]{id});
        }
        notifyChange(uri);
        return Uri.withAppendedPath(Uri.withAppendedPath(TasksContract.CONTENT_URI, t.getTable()), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        TasksContract.Table t = table(uri);
        List<String> args = list(selectionArgs);
        String sel = byId(uri, t, selection, args);
        ContentValues v = own(t, values);
        boolean onlyPosition = v.size() == 1 && v.containsKey("task_position");
        if (hasSyncColumns(t) && !onlyPosition) {
            if (isSyncAdapter(uri)) v.put("sync_changed_flag", 0);
            else {
                v.put("sync_changed_flag", 1);
                if (!v.containsKey("sync_deleted_flag")) v.put("sync_deleted_flag", 0);
            }
        }
        int n = v.size() == 0 ? 0 : db.update(t.getTable(), v, sel, args.toArray(new String[0]));
        if (n > 0) notifyChange(uri);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        TasksContract.Table t = table(uri);
        List<String> args = list(selectionArgs);
        String sel = byId(uri, t, selection, args);
        int n;
        if (!isSyncAdapter(uri) && hasSyncColumns(t) && t != TasksContract.Table.HISTORY) {
            ContentValues v = new ContentValues();
            v.put("sync_changed_flag", 1);
            v.put("sync_deleted_flag", 1);
            n = db.update(t.getTable(), v, sel, args.toArray(new String[0]));
        } else {
            n = db.delete(t.getTable(), sel, args.toArray(new String[0]));
        }
        if (n > 0) notifyChange(uri);
        return n;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
