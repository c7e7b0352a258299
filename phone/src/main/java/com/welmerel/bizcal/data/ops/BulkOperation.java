package com.welmerel.bizcal.data.ops;

import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;

/**
 * A bulk insert of many rows into one uri, run by AsyncQueryHandler.startBulkOperation. The cookie
 * is handed back in onInsertComplete.
 */
public class BulkOperation {

    private final Object cookie;
    private final Uri uri;
    private final ArrayList<ContentValues> contentValues;

    public BulkOperation(Object cookie, Uri uri, ArrayList<ContentValues> contentValues) {
        this.cookie = cookie;
        this.uri = uri;
        this.contentValues = contentValues;
    }

    public Object getCookie() {
        return cookie;
    }

    public Uri getUri() {
        return uri;
    }

    public ArrayList<ContentValues> getContentValues() {
        return contentValues;
    }
}
