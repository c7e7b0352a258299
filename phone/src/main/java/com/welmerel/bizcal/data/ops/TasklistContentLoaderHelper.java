/*
 * Picks a default color for a new tasklist of an account. The public getNextDefaultTasklistColor
 * chooses the local or Google palette by whether the account name is "local_account". It runs the
 * private per-color check for each palette color in order and stops at the first result other than
 * -1; if every check returns -1, it falls back to the palette's initial color. Each check first
 * returns the account's old default color if a tasklist of that account still uses it.
 */
package com.welmerel.bizcal.data.ops;

import android.content.Context;
import android.database.Cursor;

import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;

public abstract class TasklistContentLoaderHelper {
    /**
     * Returns color when no tasklist uses it at all, the same color when this account already uses
     * it, and -1 when only other accounts use it, so the caller moves on to the next color. A null
     * cursor yields the first Google default color on the first query and the color itself on the
     * second.
     */
    private static int getNextDefaultTasklistColor(Context context, int color, String accountName) {
        int tasklistColor = getOldDefaultTasklistColor(context, accountName);
        if (tasklistColor != -1) {
            return tasklistColor;
        }
        String[] projection = new String[] {
                "tasklist_color",
                "tasklist_account_name"
        };
        try (Cursor cursor = TasklistLoaderHelper.getTasklistsCursor(context, projection, "tasklist_color =?", new String[] {String.valueOf(color)}, null)) {
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    return color;
                }
            } else {
                return ContextCompat.getColor(context, R.color.default_google_tasklist_color_1);
            }
        }
        try (Cursor cursor = TasklistLoaderHelper.getTasklistsCursor(context, projection, "tasklist_color =? AND tasklist_account_name =?", new String[] {String.valueOf(color), accountName}, null)) {
            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    return -1;
                } else {
                    return cursor.getInt(cursor.getColumnIndex("tasklist_color"));
                }
            } else {
                return color;
            }
        }
    }

    public static int getNextDefaultTasklistColor(Context context, String accountName) {
        int initialColor;

        int[] colors;
        // accountName must not be null, since equals is called on it.
        if (accountName.equals("local_account")) {
            colors = context.getResources().getIntArray(R.array.default_local_tasklist_colors);
            initialColor = ContextCompat.getColor(context, R.color.default_local_tasklist_color);
        } else {
            colors = context.getResources().getIntArray(R.array.default_google_tasklist_colors);
            initialColor = ContextCompat.getColor(context, R.color.default_google_tasklist_color_1);
        }

        int tasklistColor = -1;

        for (int color: colors) {
            tasklistColor = getNextDefaultTasklistColor(context, color, accountName);
            if (tasklistColor != -1) {
                break;
            }
        }

        if (tasklistColor == -1) {
            tasklistColor = initialColor;
        }

        return tasklistColor;
    }

    /**
     * Returns the account's old default color while any of its tasklists still has it, otherwise
     * -1. The result does not depend on the palette color, so a match ends the search at the first
     * color.
     */
    private static int getOldDefaultTasklistColor(Context context, String accountName) {
        final int oldDefaultTasklistColor;
        if (accountName.equals("local_account")) {
            oldDefaultTasklistColor = ContextCompat.getColor(context, R.color.default_tasklist_color);
        } else {
            oldDefaultTasklistColor = ContextCompat.getColor(context, R.color.old_default_google_tasklist_color);
        }
        try (Cursor cursor = TasklistLoaderHelper.getTasklistsCursor(context, new String[]{"tasklist_color", "tasklist_account_name"}, "tasklist_color =? AND tasklist_account_name =?", new String[]{String.valueOf(oldDefaultTasklistColor), accountName}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("tasklist_color"));
            } else {
                return -1;
            }
        }
    }
}
