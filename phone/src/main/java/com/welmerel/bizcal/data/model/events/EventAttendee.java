/*
 * Holds one attendee row of the calendar provider on top of a contact's name, email and photo. It
 * is read from an Attendees cursor by column name, turned into ContentValues, and saved or deleted
 * through CalendarOperation objects run by a CalendarQueryHandler. Whether a save inserts or
 * updates depends only on attendeeId: 0 or below inserts a new row, above 0 updates that row.
 * initAttendeeFromData builds the new-attendee case with id -1 and invited status.
 */
package com.welmerel.bizcal.data.model.events;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.CalendarQueryHandler;
import com.welmerel.bizcal.ui.content.SimpleContact;

/**
 * An attendee of an event (CalendarContract.Attendees row). An attendee id of 0 or below means
 * the attendee is not stored yet.
 */
public class EventAttendee extends SimpleContact {

    /**
     * The row _ID. It is -1 from initAttendeeFromData, or when the cursor has no _ID column.
     */
    private long attendeeId;
    /**
     * Required for saving: getSaveContentProviderOperation returns null while this is null.
     */
    private String eventId;
    /**
     * These defaults (no status, plain attendee, required) are also the fallbacks fromCursor uses
     * for missing columns.
     */
    private int status = CalendarContract.Attendees.ATTENDEE_STATUS_NONE;
    private int relationship = CalendarContract.Attendees.RELATIONSHIP_ATTENDEE;
    private int type = CalendarContract.Attendees.TYPE_REQUIRED;

    public static final Parcelable.Creator<EventAttendee> CREATOR = new Parcelable.Creator<EventAttendee>() {
        @Override
        public EventAttendee createFromParcel(Parcel in) {
            return new EventAttendee(in);
        }

        @Override
        public EventAttendee[] newArray(int size) {
            return new EventAttendee[size];
        }
    };

    public EventAttendee() {
        super();
    }

    /** A new (not stored) attendee with an invited status. */
    public static EventAttendee initAttendeeFromData(String email, String name, String thumbnail) {
        EventAttendee attendee = new EventAttendee();
        attendee.setEmail(email);
        attendee.setName(name);
        attendee.setPhotoThumbnailUri(thumbnail);
        attendee.setAttendeeId(-1L);
        attendee.setStatus(CalendarContract.Attendees.ATTENDEE_STATUS_INVITED);
        attendee.setRelationship(CalendarContract.Attendees.RELATIONSHIP_ATTENDEE);
        attendee.setType(CalendarContract.Attendees.TYPE_REQUIRED);
        return attendee;
    }

    /**
     * Reads the current row of an Attendees cursor; columns are found by name
     * (ItemContentLoaderHelper.ATTENDEE_PROJECTION holds all).
     */
    public EventAttendee fromCursor(Cursor c) {
        // Each column is looked up by name, and a missing one falls back to a default: id -1; null
        // event id, name and email; status none; relationship attendee; type required. A cursor
        // without _ID therefore gives an attendee that a save would insert as a new row.
        int idx = c.getColumnIndex(CalendarContract.Attendees._ID);
        attendeeId = idx == -1 ? -1 : c.getLong(idx);
        idx = c.getColumnIndex(CalendarContract.Attendees.EVENT_ID);
        eventId = idx == -1 ? null : c.getString(idx);
        idx = c.getColumnIndex(CalendarContract.Attendees.ATTENDEE_NAME);
        name = idx == -1 ? null : c.getString(idx);
        idx = c.getColumnIndex(CalendarContract.Attendees.ATTENDEE_EMAIL);
        email = idx == -1 ? null : c.getString(idx);
        idx = c.getColumnIndex(CalendarContract.Attendees.ATTENDEE_STATUS);
        status = idx == -1 ? CalendarContract.Attendees.ATTENDEE_STATUS_NONE : c.getInt(idx);
        idx = c.getColumnIndex(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP);
        relationship = idx == -1 ? CalendarContract.Attendees.RELATIONSHIP_ATTENDEE : c.getInt(idx);
        idx = c.getColumnIndex(CalendarContract.Attendees.ATTENDEE_TYPE);
        type = idx == -1 ? CalendarContract.Attendees.TYPE_REQUIRED : c.getInt(idx);
        return this;
    }

    /**
     * No _ID is put: for updates the row id goes into the URI instead. A null eventId, name or
     * email is put as null.
     */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Attendees.EVENT_ID, eventId);
        values.put(CalendarContract.Attendees.ATTENDEE_NAME, name);
        values.put(CalendarContract.Attendees.ATTENDEE_EMAIL, email);
        values.put(CalendarContract.Attendees.ATTENDEE_STATUS, status);
        values.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, relationship);
        values.put(CalendarContract.Attendees.ATTENDEE_TYPE, type);
        return values;
    }

    public void save(Context context) {
        // The operation passed on is null when there is no event id.
        new CalendarQueryHandler(context).startOperation(getSaveContentProviderOperation());
    }

    /** Insert (not stored yet) or update of the attendee; null without an event. */
    public CalendarOperation getSaveContentProviderOperation() {
        if (eventId == null) {
            return null;
        }
        // The insert is built with the value 2 and the update with 3, the same pairing Task uses
        // for its inserts and updates.
        if (attendeeId <= 0) {
            return new CalendarOperation(this, 2,
                    ContentProviderOperation.newInsert(CalendarContract.Attendees.CONTENT_URI).withValues(toValues()).build());
        }
        // The update targets the single row Attendees/<attendeeId>, e.g. attendees/42.
        Uri uri = ContentUris.withAppendedId(CalendarContract.Attendees.CONTENT_URI, attendeeId);
        return new CalendarOperation(this, 3, ContentProviderOperation.newUpdate(uri).withValues(toValues()).build());
    }

    public void delete(Context context) {
        new CalendarQueryHandler(context).startOperation(getDeleteContentProviderOperation());
    }

    public CalendarOperation getDeleteContentProviderOperation() {
        // An attendee that was never stored has no row to delete, so null is returned.
        if (attendeeId <= 0) {
            return null;
        }
        Uri uri = ContentUris.withAppendedId(CalendarContract.Attendees.CONTENT_URI, attendeeId);
        return new CalendarOperation(this, 4, ContentProviderOperation.newDelete(uri).build());
    }

    /** Same person (by email, case-insensitive) with the same status, relationship and type. */
    public boolean valuesEqual(EventAttendee other) {
        return other != null
                && (TextUtils.isEmpty(email) ? TextUtils.isEmpty(other.getEmail()) : email.equalsIgnoreCase(other.getEmail()))
                && status == other.getStatus()
                && relationship == other.getRelationship()
                && type == other.getType();
    }

    public long getAttendeeId() {
        return attendeeId;
    }

    public void setAttendeeId(long attendeeId) {
        this.attendeeId = attendeeId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Reads the contact fields through super first, then the five own fields in the order
     * writeToParcel writes them.
     */
    protected EventAttendee(Parcel in) {
        super(in);
        attendeeId = in.readLong();
        eventId = in.readString();
        status = in.readInt();
        relationship = in.readInt();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(attendeeId);
        dest.writeString(eventId);
        dest.writeInt(status);
        dest.writeInt(relationship);
        dest.writeInt(type);
    }
}
