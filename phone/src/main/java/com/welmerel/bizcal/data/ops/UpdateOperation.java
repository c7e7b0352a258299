/*
 * Holds the arguments for one provider update: the target uri, the values to write, a selection
 * with its arguments, and a cookie that identifies the request to its caller. All fields are final
 * and set once in the constructor, so the object is only read afterwards, through its getters.
 */
package com.welmerel.bizcal.data.ops;

import android.content.ContentValues;
import android.net.Uri;

/**
 * An update by selection on one uri, run by AsyncQueryHandler.startUpdateOperation. The cookie is
 * handed back when it completes.
 */
public class UpdateOperation {

    private final Object cookie;
    private final Uri uri;
    private final ContentValues contentValues;
    private final String selection;
    private final String[] selectionArgs;

    /**
     * Keeps each argument exactly as given, without checks, so a null selection, null arguments or
     * null values pass through unchanged to whatever runs the update.
     */
    public UpdateOperation(Object cookie, Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        this.cookie = cookie;
        this.uri = uri;
        this.contentValues = contentValues;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    public Object getCookie() {
        return cookie;
    }

    public Uri getUri() {
        return uri;
    }

    public ContentValues getContentValues() {
        return contentValues;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }
}
