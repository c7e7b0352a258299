/*
 * Bundles a ContentProviderOperation with a caller-supplied cookie and an int operation code, plus
 * mutable settings: notifyChange, syncToNetwork, optional ContentValues and an optional secondary
 * CalendarOperation. A secondary operation can hold its own secondary, so instances can form a
 * chain.
 */
package com.welmerel.bizcal.data.ops;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

public class CalendarOperation {

    /**
     * Returned unchanged by getCookie; this class never inspects it.
     */
    private final Object cookie;
    private final int operation;
    private boolean notifyChange;
    private boolean syncToNetwork;
    private ContentValues values;
    private final ContentProviderOperation contentProviderOperation;

    private CalendarOperation secondaryOperation;

    public CalendarOperation(Object cookie, int operation, ContentProviderOperation contentProviderOperation) {
        this.cookie = cookie;
        this.operation = operation;
        this.contentProviderOperation = contentProviderOperation;
        // notifyChange starts as true, while syncToNetwork keeps Java's default of false until
        // set.
        this.notifyChange = true;
    }


    public ContentProviderOperation getContentProviderOperation() {
        return contentProviderOperation;
    }

    public Object getCookie() {
        return cookie;
    }

    public ContentValues getValues() {
        return values;
    }

    public void setValues(ContentValues values) {
        this.values = values;
    }

    public int getOperation() {
        return operation;
    }

    public CalendarOperation getSecondaryOperation() {
        return secondaryOperation;
    }

    public void setSecondaryOperation(CalendarOperation secondaryOperation) {
        this.secondaryOperation = secondaryOperation;
    }

    public boolean isNotifyChange() {
        return notifyChange;
    }

    public void setNotifyChange(boolean notifyChange) {
        this.notifyChange = notifyChange;
    }

    public boolean isSyncToNetwork() {
        return syncToNetwork;
    }

    public void setSyncToNetwork(boolean syncToNetwork) {
        this.syncToNetwork = syncToNetwork;
    }
}
