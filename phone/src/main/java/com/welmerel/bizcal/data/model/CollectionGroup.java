/*
 * Reads and writes collection groups. fromCursor fills the fields from a row and turns each stored
 * reference into one of the loaded calendars, task lists or birthday types, keeping references
 * that match nothing in unresolvedRefs. collectionsJson writes the resolved members followed by
 * the unresolved references, so saving a group whose member was not loaded keeps that member. The
 * stored flag decides whether a save inserts or updates, and save and delete both hand their
 * operation to CalendarQueryHandler. Parceling carries the references as strings only.
 */
package com.welmerel.bizcal.data.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.birthday.BirthdayType;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.CalendarQueryHandler;
import com.welmerel.bizcal.util.Util;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A named group of calendars, task lists and birthday types that can be shown or hidden together
 * (TasksContract.CollectionGroups). Its members are stored as a JSON array of references
 * "c:&lt;calendar id&gt;", "t:&lt;task list id&gt;" and "b:&lt;birthday type id&gt;".
 */
public class CollectionGroup extends BaseCollection {

    /**
     * The text after a prefix is compared as a string with the member's getId().
     */
    private static final String PREFIX_CALENDAR = "c:";
    private static final String PREFIX_TASKLIST = "t:";
    private static final String PREFIX_BIRTHDAY_TYPE = "b:";

    /**
     * Null until fromCursor or setCollections fills it; in that case collectionsJson and
     * writeToParcel fall back to collectionRefs.
     */
    private ArrayList<BaseCollection> collections;

    /** Member references as stored; kept so members that could not be resolved are not lost. */
    private ArrayList<String> collectionRefs;

    /** Stored member references that did not resolve when the group was read. */
    private ArrayList<String> unresolvedRefs;

    /**
     * True once the row is read from the cursor or an insert was built; false makes the next save
     * an insert.
     */
    private boolean stored;

    public static final Parcelable.Creator<CollectionGroup> CREATOR = new Parcelable.Creator<CollectionGroup>() {
        @Override
        public CollectionGroup createFromParcel(Parcel in) {
            return new CollectionGroup(in);
        }

        @Override
        public CollectionGroup[] newArray(int size) {
            return new CollectionGroup[size];
        }
    };

    public CollectionGroup() {
        super();
        visible = true;
        accessLevel = 700;
    }

    /**
     * Reads the current row of a cursor over TasksContract.CollectionGroups (default projection)
     * and resolves the members against the given calendars, task lists and birthday types (each
     * may be null).
     */
    public CollectionGroup fromCursor(Cursor c, Context context, ArrayList calendars, ArrayList tasklists, BaseCollection[] birthdayTypes) {
        id = c.getString(TasksContract.CollectionGroups.Columns.COLLECTIONGROUP_ID.getIndex());
        name = c.getString(TasksContract.CollectionGroups.Columns.COLLECTIONGROUP_NAME.getIndex());
        databaseName = name;
        color = c.getInt(TasksContract.CollectionGroups.Columns.COLLECTIONGROUP_COLOR.getIndex());
        originalColor = color;
        // Only 1 reads as visible; any other stored value means hidden.
        visible = c.getInt(TasksContract.CollectionGroups.Columns.COLLECTIONGROUP_VISIBILITY.getIndex()) == 1;
        favorite = c.getInt(TasksContract.CollectionGroups.Columns.COLLECTIONGROUP_FAVORITE.getIndex());
        // parseRefs gives an empty list for null, empty or malformed JSON, so a broken column
        // yields a group without members instead of an exception.
        collectionRefs = parseRefs(c.getString(TasksContract.CollectionGroups.Columns.COLLECTIONGROUP_COLLECTIONS.getIndex()));
        collections = new ArrayList<>();
        unresolvedRefs = new ArrayList<>();
        // Example: refs ["c:5", "t:abc", "x:1"] with calendar 5 loaded and no task list abc give
        // collections [calendar 5] and unresolvedRefs ["t:abc", "x:1"]; unknown prefixes, and
        // birthday references when birthdayTypes is null, end up unresolved too.
        for (String ref : collectionRefs) {
            BaseCollection member = null;
            if (ref.startsWith(PREFIX_CALENDAR)) {
                member = find(calendars, ref.substring(PREFIX_CALENDAR.length()));
            } else if (ref.startsWith(PREFIX_TASKLIST)) {
                member = find(tasklists, ref.substring(PREFIX_TASKLIST.length()));
            } else if (ref.startsWith(PREFIX_BIRTHDAY_TYPE) && birthdayTypes != null) {
                String memberId = ref.substring(PREFIX_BIRTHDAY_TYPE.length());
                for (BaseCollection type : birthdayTypes) {
                    if (type != null && memberId.equals(type.getId())) {
                        member = type;
                        break;
                    }
                }
            }
            if (member != null) {
                collections.add(member);
            } else {
                unresolvedRefs.add(ref);
            }
        }
        stored = true;
        return this;
    }

    /**
     * The list is raw, so entries that are not BaseCollection are skipped; the first id match
     * wins, and a null list finds nothing.
     */
    private static BaseCollection find(ArrayList list, String memberId) {
        if (list == null) {
            return null;
        }
        for (Object o : list) {
            if (o instanceof BaseCollection && memberId.equals(((BaseCollection) o).getId())) {
                return (BaseCollection) o;
            }
        }
        return null;
    }

    private static ArrayList<String> parseRefs(String json) {
        ArrayList<String> refs = new ArrayList<>();
        if (json == null || json.isEmpty()) {
            return refs;
        }
        try {
            // A JSON null literal yields a null array, which is handled as empty; null entries are
            // dropped.
            String[] parsed = Util.getSimpleGson().fromJson(json, String[].class);
            if (parsed != null) {
                for (String ref : parsed) {
                    if (ref != null) {
                        refs.add(ref);
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            // an unreadable list leaves the group empty
        }
        return refs;
    }

    /**
     * Any other BaseCollection subtype gives null, and such a member is left out of the stored
     * JSON and of parcels.
     */
    private static String refOf(BaseCollection collection) {
        if (collection instanceof CalendarModel) {
            return PREFIX_CALENDAR + collection.getId();
        } else if (collection instanceof Tasklist) {
            return PREFIX_TASKLIST + collection.getId();
        } else if (collection instanceof BirthdayType) {
            return PREFIX_BIRTHDAY_TYPE + collection.getId();
        }
        return null;
    }

    /**
     * Resolved members come first, skipping null members, null ids and duplicates, followed by
     * unresolved references not already present. Example: members [calendar 5, calendar 5] with
     * unresolvedRefs ["t:abc"] give ["c:5","t:abc"]. Only when collections is null are the stored
     * references copied unchanged.
     */
    private String collectionsJson() {
        ArrayList<String> refs = new ArrayList<>();
        if (collections != null) {
            for (BaseCollection collection : collections) {
                String ref = collection != null && collection.getId() != null ? refOf(collection) : null;
                if (ref != null && !refs.contains(ref)) {
                    refs.add(ref);
                }
            }
            if (unresolvedRefs != null) {
                for (String ref : unresolvedRefs) {
                    if (!refs.contains(ref)) {
                        refs.add(ref);
                    }
                }
            }
        } else if (collectionRefs != null) {
            refs.addAll(collectionRefs);
        }
        return Util.getSimpleGson().toJson(refs.toArray(new String[0]));
    }

    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("collectiongroup_id", id);
        values.put("collectiongroup_name", name != null ? name : "");
        values.put("collectiongroup_color", color);
        values.put("collectiongroup_visibility", visible ? 1 : 0);
        values.put("collectiongroup_favorite", favorite);
        values.put("collectiongroup_collections", collectionsJson());
        return values;
    }

    @Override
    public void save(Context context) {
        save(context, false);
    }

    @Override
    public void save(Context context, boolean isResultReceiverApp) {
        new CalendarQueryHandler(context).startOperation(getSaveContentProviderOperation());
    }

    @Override
    public CalendarOperation getSaveContentProviderOperation() {
        // The id is generated before toValues runs, so the inserted row carries it. stored is set
        // while building, so a second call returns an update even if the insert has not run yet.
        if (!stored || id == null) {
            if (id == null) {
                id = UUID.randomUUID().toString();
            }
            stored = true;
            return new CalendarOperation(this, 2,
                    ContentProviderOperation.newInsert(TasksContract.CollectionGroups.CONTENT_URI).withValues(toValues()).build());
        }
        // Update and delete address the row by appending its id as a path segment.
        Uri uri = TasksContract.CollectionGroups.CONTENT_URI.buildUpon().appendPath(id).build();
        return new CalendarOperation(this, 3, ContentProviderOperation.newUpdate(uri).withValues(toValues()).build());
    }

    @Override
    public void delete(Context context) {
        // Without an id there is no row URI, so nothing is queued.
        if (id == null) {
            return;
        }
        Uri uri = TasksContract.CollectionGroups.CONTENT_URI.buildUpon().appendPath(id).build();
        new CalendarQueryHandler(context).startOperation(new CalendarOperation(this, 4, ContentProviderOperation.newDelete(uri).build()));
    }

    /** Groups have no notification channel of their own. */
    @Override
    public String getCustomNotificationChannelBaseId() {
        return "collectiongroup_" + id;
    }

    public ArrayList<BaseCollection> getCollections() {
        return collections;
    }

    /**
     * unresolvedRefs stay as they were, so collectionsJson still writes them after the new
     * members; passing null makes it fall back to collectionRefs.
     */
    public void setCollections(ArrayList<BaseCollection> collections) {
        this.collections = collections;
    }

    /**
     * Reads in writeToParcel's order: base fields, accountId, stored byte, reference list;
     * collections and unresolvedRefs stay null.
     */
    protected CollectionGroup(Parcel in) {
        super(in);
        accountId = in.readString();
        stored = in.readByte() != 0;
        collectionRefs = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(accountId);
        dest.writeByte((byte) (stored ? 1 : 0));
        // With collections set, only members whose type refOf knows are written, and
        // unresolvedRefs are not among them; with collections null, references read from an
        // earlier parcel pass through unchanged.
        ArrayList<String> refs = new ArrayList<>();
        if (collections != null) {
            for (BaseCollection collection : collections) {
                String ref = collection != null ? refOf(collection) : null;
                if (ref != null) {
                    refs.add(ref);
                }
            }
        } else if (collectionRefs != null) {
            refs.addAll(collectionRefs);
        }
        dest.writeStringList(refs);
    }
}
