package com.welmerel.bizcal.data.ops;

import android.net.Uri;

/**
 * A delete by selection on one uri, run by AsyncQueryHandler.startDeleteOperation. The cookie is
 * handed back when it completes.
 */
public class DeleteOperation {

    private final Object cookie;
    private final Uri uri;
    private final String where;
    private final String[] selectionArgs;

    public DeleteOperation(Object cookie, Uri uri, String where, String[] selectionArgs) {
        this.cookie = cookie;
        this.uri = uri;
        this.where = where;
        this.selectionArgs = selectionArgs;
    }

    public Object getCookie() {
        return cookie;
    }

    public Uri getUri() {
        return uri;
    }

    public String getWhere() {
        return where;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }
}
