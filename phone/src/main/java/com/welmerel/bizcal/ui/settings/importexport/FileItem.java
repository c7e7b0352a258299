package com.welmerel.bizcal.ui.settings.importexport;

import android.content.Context;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/**
 * One file in an import list: its name, the time it was last modified and its path. Items are
 * saved in the instance state as a serializable list. They order by modification time, so the
 * adapter, which inserts a file before the first item that compares lower, keeps the newest first.
 */
public class FileItem implements Serializable, Comparable<FileItem> {

    private static final long serialVersionUID = 1L;

    private final String mName;
    private final long mLastModified;
    /** Null for the items that are only used to compare. */
    private final String mPath;

    public FileItem(String name, long lastModified) {
        this(name, lastModified, null);
    }

    public FileItem(String name, long lastModified, String path) {
        mName = name;
        mLastModified = lastModified;
        mPath = path;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    /** Milliseconds since the epoch; 0 when unknown. */
    public long lastModified() {
        return mLastModified;
    }

    /** The modification date in the device's medium date format. */
    public String lastModifiedAsString(Context context) {
        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        return dateFormat.format(new Date(mLastModified));
    }

    @Override
    public int compareTo(FileItem other) {
        int byTime = Long.compare(mLastModified, other.mLastModified);
        if (byTime != 0) {
            return byTime;
        }
        // Equal times: names in reverse order, so the list stays stable for a given set of files
        return other.mName.compareToIgnoreCase(mName);
    }

    @Override
    public String toString() {
        return mName;
    }
}
