package com.welmerel.bizcal.data.ops;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.sync.SyncTasklist;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Static helpers that read task lists from the app's own tasks provider, the counterpart of
 * CalendarLoaderHelper for calendars.
 */
public abstract class TasklistLoaderHelper {

    /** Writable means at least contributor access (local lists have 700). */
    private static final int MIN_WRITE_ACCESS_LEVEL = 500;

    /**
     * Lists ordered by account (local lists last), primary list first, then by name.
     */
    private static final String SORT_BY_ACCOUNT =
            "CASE WHEN tasklist_account_type = 'LOCAL' THEN 1 ELSE 0 END ASC, "
                    + "tasklist_account_name ASC, tasklist_is_primary DESC, tasklist_name COLLATE NOCASE ASC";

    private static final String SORT_BY_NAME = "tasklist_name COLLATE NOCASE ASC";

    public static Cursor getTasklistsCursor(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (context == null) {
            return null;
        }
        return context.getContentResolver().query(TasksContract.Tasklists.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
    }

    /** The list with this id, or null. */
    public static Tasklist loadTasklist(Context context, String tasklistId) {
        if (context == null || tasklistId == null) {
            return null;
        }
        Tasklist tasklist = null;
        try (Cursor c = getTasklistsCursor(context, null, "tasklist_id = ?", new String[]{tasklistId}, null)) {
            if (c != null && c.moveToFirst()) {
                tasklist = new Tasklist().fromCursor(c, context);
            }
        }
        return tasklist;
    }

    /**
     * The list whose id at the sync service (sync_external_id) is foreignId, deleted ones included,
     * or null.
     */
    public static SyncTasklist loadSyncTaskList(Context context, String foreignId) {
        if (context == null || foreignId == null) {
            return null;
        }
        Uri uri = TasksContract.Tasklists.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_sync_adapter", "none").build();
        SyncTasklist tasklist = null;
        try (Cursor c = context.getContentResolver().query(uri, null, "sync_external_id = ?", new String[]{foreignId}, null)) {
            if (c != null && c.moveToFirst()) {
                tasklist = new SyncTasklist().fromCursor(c, context);
            }
        }
        return tasklist;
    }

    /**
     * @param alwaysIncludeId list that is kept even when it is hidden (may be null)
     * @param onlyWriteable   only lists the user may add tasks to
     * @param sortByAccount   group by account; otherwise by name
     * @param addHidden       with onlyWriteable: hidden lists are appended after the visible ones
     *                        instead of being left out
     */
    public static Tasklist[] loadTasklists(Context context, String alwaysIncludeId, boolean onlyWriteable, boolean sortByAccount, boolean addHidden) {
        return loadTasklistsList(context, alwaysIncludeId, onlyWriteable, sortByAccount, addHidden, null, null).toArray(new Tasklist[0]);
    }

    /**
     * @param accountName            only lists of this account (null: all accounts)
     * @param hiddenButWriteableIds  hidden lists that are kept like visible ones (may be null)
     */
    public static List<Tasklist> loadTasklistsList(Context context, String alwaysIncludeId, boolean onlyWriteable, boolean sortByAccount,
                                                   boolean addHidden, String accountName, Set<String> hiddenButWriteableIds) {
        ArrayList<Tasklist> data = new ArrayList<>();
        if (context == null) {
            return data;
        }
        ArrayList<Tasklist> hidden = new ArrayList<>();

        StringBuilder selection = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        if (onlyWriteable) {
            selection.append("tasklist_access_level >= ?");
            args.add(String.valueOf(MIN_WRITE_ACCESS_LEVEL));
        }
        if (accountName != null) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append("tasklist_account_name = ?");
            args.add(accountName);
        }

        String standardId = Settings.EventDefaults.getStandardTaskList(context);
        String lastUsedId = SettingsHelper.Eventdefaults.getLastUsedTasklistId(context);

        try (Cursor c = getTasklistsCursor(context, null, selection.length() > 0 ? selection.toString() : null,
                args.isEmpty() ? null : args.toArray(new String[0]), sortByAccount ? SORT_BY_ACCOUNT : SORT_BY_NAME)) {
            if (c == null) {
                return data;
            }
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                Tasklist tasklist = new Tasklist().fromCursor(c, context);
                if (onlyWriteable && !tasklist.isVisible() && tasklist.getFavorite() <= -1) {
                    String id = tasklist.getId();
                    if (TextUtils.equals(id, alwaysIncludeId) || TextUtils.equals(id, standardId) || TextUtils.equals(id, lastUsedId)
                            || (hiddenButWriteableIds != null && hiddenButWriteableIds.contains(id))) {
                        data.add(tasklist);
                    } else {
                        hidden.add(tasklist);
                    }
                } else {
                    data.add(tasklist);
                }
            }
        }

        // When every list is hidden, the hidden ones are returned so there is still one to pick.
        if (data.isEmpty()) {
            return hidden;
        }
        if (addHidden) {
            data.addAll(hidden);
        }
        return data;
    }

    /**
     * All lists as collections, favourites first (by favourite position) when sortFavorites is set.
     */
    public static List<BaseCollection> loadTasklistsAsBaseCollectionList(Context context, boolean sortByAccount, boolean sortFavorites) {
        List<BaseCollection> result = new ArrayList<>(loadTasklistsList(context, null, false, sortByAccount, true, null, null));
        if (sortFavorites) {
            Collections.sort(result, (a, b) -> {
                int fa = a.getFavorite();
                int fb = b.getFavorite();
                if (fa > -1 && fb > -1) {
                    return Integer.compare(fa, fb);
                }
                if (fa > -1) {
                    return -1;
                }
                if (fb > -1) {
                    return 1;
                }
                return 0;
            });
        }
        return result;
    }
}
