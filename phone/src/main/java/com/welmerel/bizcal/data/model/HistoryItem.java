/*
 * Holds one autocompletion history entry, made of a type, its text, a timestamp and a count. It
 * moves the entry between a database cursor, ContentValues and a Parcel. fromCursor and toValues
 * are the read and write ends for storage. The static helpers split text of the form 'Name
 * <email>' into its parts and build rows for a matrix cursor.
 */
package com.welmerel.bizcal.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welmerel.bc2contract.TasksContract;

public class HistoryItem implements Parcelable {
    private String id;
    private int type;
    private String content;
    private long timestamp;
    private int count;

    /**
     * Column order here matches the positions 0 to 4 that fromCursor reads.
     */
    public static final String[] MATRIX_CURSOR_PROJECTION_AUTOCOMPLETION = {
            TasksContract.History.Columns.ID.toString(),
            TasksContract.History.Columns.TYPE.toString(),
            TasksContract.History.Columns.CONTENT.toString(),
            TasksContract.History.Columns.TIMESTAMP.toString(),
            TasksContract.History.Columns.COUNT.toString()};

    public HistoryItem() {
    }

    public HistoryItem(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getEmailFromContent() {
        return getEmailFromContent(content);
    }

    public static String getEmailFromContent(String content) {
        if (TextUtils.isEmpty(content) || !content.contains("<") || content.indexOf("<") >= content.indexOf(">")) {
            return null;
        }
        return content.substring(content.indexOf("<") + 1, content.indexOf(">"));
    }

    public static String getNameFromContent(String content) {
        if (TextUtils.isEmpty(content) || !content.contains("<")) {
            return null;
        }

        int end = content.indexOf("<");
        if (end == 0) {
            return "";
        }

        return content.substring(0, end - 1);
    }

    public String getNameFromContent() {
        return getNameFromContent(content);
    }

    /**
     * Reads by position, so the cursor's columns must come in the order of
     * MATRIX_CURSOR_PROJECTION_AUTOCOMPLETION. It overwrites this object and returns it.
     */
    public HistoryItem fromCursor(Cursor cursor) {
        id = cursor.getString(0);
        type = cursor.getInt(1);
        content = cursor.getString(2);
        timestamp = cursor.getLong(3);
        count = cursor.getInt(4);

        return this;
    }

    /**
     * Content must not be null here, since it is trimmed before storing. The stored id is whatever
     * was set earlier and may be null.
     */
    public ContentValues toValues() {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("type", type);
        cv.put("content", content.trim());
        cv.put("timestamp", timestamp);
        cv.put("count", count);

        return cv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor below, which reads the fields back in
     * sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.content);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.count);
    }

    protected HistoryItem(Parcel in) {
        this.id = in.readString();
        this.type = in.readInt();
        this.content = in.readString();
        this.timestamp = in.readLong();
        this.count = in.readInt();
    }

    public static final Parcelable.Creator<HistoryItem> CREATOR = new Parcelable.Creator<HistoryItem>() {
        @Override
        public HistoryItem createFromParcel(Parcel source) {
            return new HistoryItem(source);
        }

        @Override
        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };

    /**
     * Values go into the row in argument order, so the caller's projection must list the columns
     * in that same order.
     */
    public static String[] getArrayForMatrixCursor(String id, String displayName, String address, String type, String lookupKey) {
        return new String[]{id, displayName, address, type, lookupKey};
    }
}
