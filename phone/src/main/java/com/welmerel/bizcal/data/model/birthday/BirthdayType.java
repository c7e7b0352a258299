package com.welmerel.bizcal.data.model.birthday;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.CalendarQueryHandler;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.NotificationChannelUtil;
import com.welmerel.bizcal.util.SharedColorUtil;

import java.util.TimeZone;

/**
 * A kind of yearly contact date (birthday, anniversary, wedding day, name day), shown like a
 * calendar (TasksContract.BirthdayTypes). Birthdays refer to it by its {@link Type} index.
 */
public class BirthdayType extends BaseCollection {

    /**
     * The kinds of dates. The index is what the birthdays table stores (birthdaytype_type) and
     * equals the position in values().
     */
    public enum Type {
        BIRTHDAY(0xFF4CAF50, R.string.birthday),
        ANNIVERSARY(0xFFFF9800, R.string.anniversary),
        WEDDING(0xFFE91E63, R.string.wedding_day),
        NAME_DAY(0xFF03A9F4, R.string.nameday);

        private final int mDefaultColor;
        private final int mNameRes;

        Type(int defaultColor, int nameRes) {
            mDefaultColor = defaultColor;
            mNameRes = nameRes;
        }

        public int getIndex() {
            return ordinal();
        }

        /** The type with this index; unknown indexes give BIRTHDAY. */
        public static Type get(int index) {
            return index >= 0 && index < values().length ? values()[index] : BIRTHDAY;
        }

        /** Default colour of the type. */
        public int getColor(Context context) {
            return mDefaultColor;
        }

        /** Name of one such date, e.g. "Birthday". */
        public String getNameSingular(Context context) {
            return context.getString(mNameRes);
        }
    }

    private Type type = Type.BIRTHDAY;

    public static final Parcelable.Creator<BirthdayType> CREATOR = new Parcelable.Creator<BirthdayType>() {
        @Override
        public BirthdayType createFromParcel(Parcel in) {
            return new BirthdayType(in);
        }

        @Override
        public BirthdayType[] newArray(int size) {
            return new BirthdayType[size];
        }
    };

    public BirthdayType() {
        super();
        accountName = "";
        accountType = "";
        timeZone = TimeZone.getDefault().getID();
        accessLevel = CalendarContract.Calendars.CAL_ACCESS_READ;
        visible = true;
    }

    /** Stable id of the stored row of a type. */
    public static String getDefaultId(Type type) {
        return "birthdaytype_" + type.getIndex();
    }

    /** Reads the current row of a cursor over TasksContract.BirthdayTypes (default projection). */
    public BirthdayType fromCursor(Context context, Cursor c) {
        id = c.getString(TasksContract.BirthdayTypes.Columns.BIRTHDAYTYPE_ID.getIndex());
        type = Type.get(c.getInt(TasksContract.BirthdayTypes.Columns.BIRTHDAYTYPE_TYPE.getIndex()));
        name = c.getString(TasksContract.BirthdayTypes.Columns.BIRTHDAYTYPE_NAME.getIndex());
        databaseName = name;
        originalColor = c.getInt(TasksContract.BirthdayTypes.Columns.BIRTHDAYTYPE_COLOR.getIndex());
        boolean darker = context != null && SettingsHelper.UiCalendarColors.getCalendarColorTheme(context);
        color = originalColor < 0 ? (darker ? SharedColorUtil.getDarkerCalendarColor(originalColor) : originalColor) : originalColor * -1;
        ringtoneUri = c.getString(TasksContract.BirthdayTypes.Columns.BIRTHDAYTYPE_CUSTOM_RINGTONE.getIndex());
        customNotificationChannelVersion = c.getInt(TasksContract.BirthdayTypes.Columns.BIRTHDAYTYPE_CUSTOM_NOTIFICATION_CHANNEL_VERSION.getIndex());
        visible = c.getInt(TasksContract.BirthdayTypes.Columns.BIRTHDAYTYPE_VISIBILITY.getIndex()) == 1;
        isPrimary = c.getInt(TasksContract.BirthdayTypes.Columns.BIRTHDAYTYPE_IS_PRIMARY.getIndex()) == 1;
        favorite = c.getInt(TasksContract.BirthdayTypes.Columns.BIRTHDAYTYPE_FAVORITE.getIndex());
        ringtoneChanged = false;
        return this;
    }

    /** The unsaved default of a type (its name and colour, visible, no favourite). */
    public BirthdayType getDefaultFromType(Context context, Type t) {
        type = t;
        id = getDefaultId(t);
        name = context != null ? t.getNameSingular(context) : t.name();
        databaseName = name;
        originalColor = t.getColor(context);
        color = originalColor;
        visible = true;
        isPrimary = t == Type.BIRTHDAY;
        favorite = -1;
        return this;
    }

    /** The contacts provider's event type (ContactsContract.CommonDataKinds.Event.TYPE) of a type. */
    public static int getIdFromBirthdayType(Type type) {
        if (type == Type.ANNIVERSARY) {
            return ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY;
        } else if (type == Type.WEDDING || type == Type.NAME_DAY) {
            return ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM;
        }
        return ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
    }

    /**
     * The birthday type for a contacts event type. Custom events are a wedding day or name day
     * when their label names one; other custom and "other" events count as anniversaries. The
     * stored type is taken from types when it holds one, otherwise its default.
     */
    public static BirthdayType getTypeFromContactsDataType(BirthdayType[] types, int dataType, Context context, String label) {
        Type t;
        if (dataType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
            t = Type.BIRTHDAY;
        } else if (dataType == ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY) {
            t = Type.ANNIVERSARY;
        } else if (!TextUtils.isEmpty(label) && context != null && label.trim().equalsIgnoreCase(Type.WEDDING.getNameSingular(context))) {
            t = Type.WEDDING;
        } else if (!TextUtils.isEmpty(label) && context != null && label.trim().equalsIgnoreCase(Type.NAME_DAY.getNameSingular(context))) {
            t = Type.NAME_DAY;
        } else {
            t = Type.ANNIVERSARY;
        }
        if (types != null) {
            for (BirthdayType birthdayType : types) {
                if (birthdayType != null && birthdayType.getType() == t) {
                    return birthdayType;
                }
            }
        }
        return new BirthdayType().getDefaultFromType(context, t);
    }

    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("birthdaytype_id", id != null ? id : getDefaultId(type));
        values.put("birthdaytype_type", type.getIndex());
        values.put("birthdaytype_name", name != null ? name : "");
        values.put("birthdaytype_color", originalColor != 0 ? originalColor : color);
        values.put("birthdaytype_custom_ringtone", ringtoneUri);
        values.put("birthdaytype_custom_notification_channel_version", customNotificationChannelVersion);
        values.put("birthdaytype_visibility", visible ? 1 : 0);
        values.put("birthdaytype_is_primary", isPrimary ? 1 : 0);
        values.put("birthdaytype_favorite", favorite);
        return values;
    }

    @Override
    public void save(Context context) {
        save(context, false);
    }

    @Override
    public void save(Context context, boolean isResultReceiverApp) {
        saveRingtone(context);
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(() -> saveBlocking(appContext)).start();
    }

    /** Updates the stored type or inserts it when it is not stored yet. */
    public void saveBlocking(Context context) {
        if (id == null) {
            id = getDefaultId(type);
        }
        Uri uri = TasksContract.BirthdayTypes.CONTENT_URI.buildUpon().appendPath(id).build();
        if (context.getContentResolver().update(uri, toValues(), null, null) == 0) {
            context.getContentResolver().insert(TasksContract.BirthdayTypes.CONTENT_URI, toValues());
        }
    }

    @Override
    public CalendarOperation getSaveContentProviderOperation() {
        if (id == null) {
            id = getDefaultId(type);
        }
        Uri uri = TasksContract.BirthdayTypes.CONTENT_URI.buildUpon().appendPath(id).build();
        return new CalendarOperation(this, 3, ContentProviderOperation.newUpdate(uri).withValues(toValues()).build());
    }

    /** Birthday types are fixed; deleting one hides it. */
    @Override
    public void delete(Context context) {
        visible = false;
        new CalendarQueryHandler(context).startOperation(getSaveContentProviderOperation());
    }

    @Override
    public String getCustomNotificationChannelBaseId() {
        return NotificationChannelUtil.getChannelBaseId("birthday_type", "", "", id, null);
    }

    /** Index of the type (see Type.getIndex). */
    public int getIndex() {
        return type.getIndex();
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    protected BirthdayType(Parcel in) {
        super(in);
        type = Type.get(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type.getIndex());
    }
}
