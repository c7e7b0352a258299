/*
 * Builds file-system locations and file names for the app. Four public folder paths are computed
 * once, when the class loads, from the shared Documents and Pictures directories. One method cuts
 * the extension off a path. Another creates a working folder, or reuses it if it already exists,
 * choosing the location from the caller's flag and the API level. A last method looks up a display
 * name for a content Uri and falls back to a ringtone title.
 */
package com.welmerel.bizcal.util;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public abstract class FileUtil {
    /**
     * Every path ends with a slash, so a file name can be appended directly.
     */
    public static final String PUBLIC_DIR_BUSINESS_CALENDAR_2_DOCUMENTS = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath().concat("/BusinessCalendar2/");
    public static final String PUBLIC_DIR_BUSINESS_CALENDAR_2_PICTURES = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath().concat("/BusinessCalendar2/");
    public static final String PUBLIC_DIR_BUSINESS_CALENDAR_2_DOCUMENTS_CONFIG = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath().concat("/BusinessCalendar2/".concat("Config/"));
    public static final String PUBLIC_DIR_BUSINESS_CALENDAR_2_DOCUMENTS_ATTACHMENTS = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath().concat("/BusinessCalendar2/Attachments/");

    /**
     * Returns the text after the last dot, or null. For example, "report.pdf" gives "pdf", while
     * "archive.", "README" and null all give null.
     */
    public static String getExtension(String path) {
        String extension = null;
        if (path != null) {
            int i = path.lastIndexOf(".");

            if (i != -1 && i != path.length() - 1) {
                extension = path.substring(i + 1);
            }
        }

        return extension;
    }

    /**
     * If sharedDir is true, the folder is "sharedEvents" in internal app storage. Otherwise it is
     * the Documents config folder on Q and later, and a folder at the external storage root before
     * Q.
     */
    public static File createAppRelatedFolder(Context context, boolean sharedDir) {
        File folder;

        boolean success;

        if (sharedDir) {
            folder = new File(context.getApplicationContext().getFilesDir(), "sharedEvents");
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                folder = new File(PUBLIC_DIR_BUSINESS_CALENDAR_2_DOCUMENTS_CONFIG);
            } else {
                folder = new File(Environment.getExternalStorageDirectory() + "/BusinessCalendar2/");
            }
        }

        // mkdirs also returns false when the folder is already there, so the existence check
        // separates "already created" from a real failure. Null is returned only when the folder
        // is still missing.
        success = folder.mkdirs();

        if (!success && !folder.exists()) {
            return null;
        }
        return folder;
    }

    /**
     * Queries every column and reads DISPLAY_NAME from the first row. If that column is absent or
     * there are no rows, the Uri is treated as a ringtone and its title is used. The result is
     * null when the cursor is null, when nothing matches, or when a SecurityException is thrown;
     * the exception is logged.
     */
    public static String getFileNameFromUri(Context context, Uri uri) {
        String fileName = null;
        try {
            Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                if (columnIndex != -1 && cursor.getCount() != 0) {
                    // A fresh cursor sits before the first row, so it must be moved before any
                    // read.
                    cursor.moveToFirst();
                    fileName = cursor.getString(columnIndex);

                    cursor.close();
                } else {
                    cursor.close();
                    Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                    if (ringtone != null) {
                        fileName = ringtone.getTitle(context);
                    }
                }
            }
        } catch (SecurityException e) {
            LogUtil.logException(e);
        }

        return fileName;
    }
}
