/*
 * Maps a row of the system calendar provider onto the shared collection model and writes edits
 * back. fromCursor builds the model: it takes the provider's values, then overlays the name,
 * colour, favourite, ringtone and notification channel version kept in shared preferences. save
 * reverses that path. It writes the preferences first, then queues a provider update through
 * CalendarQueryHandler. insertBlocking creates a calendar row that has no id yet, and delete
 * removes the row as the account's sync adapter. originalColor holds the colour to store and color
 * holds the colour to show, and save compares the two to spot an edited colour.
 */
package com.welmerel.bizcal.data.model.events;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CalendarContract;

import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.ops.CalendarFeatures;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.CalendarQueryHandler;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.NotificationChannelUtil;
import com.welmerel.bizcal.util.SharedColorUtil;

import java.util.TimeZone;

/**
 * A calendar of the system calendar provider. Values the provider does not let the app change for
 * some accounts (display name, colour) and the app's own values (favourite position, ringtone) are
 * kept in shared preferences under the keys Event.fromCursor reads them from:
 * "Favorite" / "Ringtone" (id + account name), "Name" (id + account name + provider name) and
 * "Color" (id + account name + provider colour).
 */
public class CalendarModel extends BaseCollection {

    /**
     * Used as the owner on insert, where it falls back to the account name, and as part of the
     * notification channel id.
     */
    private String ownerAccount;
    private String colorKey;
    /**
     * The colour the provider row holds. It is part of the "Color" preference key, so an override
     * is found only while the provider still reports the same colour.
     */
    private int providerColor;
    private String allowedReminders;
    private String allowedAvailability;
    private String calSync3;

    public static final Parcelable.Creator<CalendarModel> CREATOR = new Parcelable.Creator<CalendarModel>() {
        @Override
        public CalendarModel createFromParcel(Parcel in) {
            return new CalendarModel(in);
        }

        @Override
        public CalendarModel[] newArray(int size) {
            return new CalendarModel[size];
        }
    };

    /**
     * A new calendar gets owner access and the device time zone until a provider row is read or
     * inserted.
     */
    public CalendarModel() {
        super();
        timeZone = TimeZone.getDefault().getID();
        accessLevel = CalendarContract.Calendars.CAL_ACCESS_OWNER;
    }

    public CalendarModel fromCursor(Context context, Cursor cursor) {
        // Checks the ROM on every call, then reads the row as the three-argument overload does.
        return fromCursor(context, cursor, EventUtil.deviceHasEmuiRom());
    }

    /**
     * Reads the current row of a Calendars cursor. Columns are found by name, so any projection
     * that holds them works (CalendarLoaderHelper.CALENDAR_PROJECTION holds all).
     */
    public CalendarModel fromCursor(Context context, Cursor c, boolean deviceHasEmuiRom) {
        id = getString(c, CalendarContract.Calendars._ID);
        accountName = getString(c, CalendarContract.Calendars.ACCOUNT_NAME);
        accountType = getString(c, CalendarContract.Calendars.ACCOUNT_TYPE);
        // The account name doubles as the account id and is parcelled separately from the base
        // fields.
        accountId = accountName;
        ownerAccount = getString(c, CalendarContract.Calendars.OWNER_ACCOUNT);
        databaseName = getString(c, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
        name = databaseName;
        providerColor = getInt(c, CalendarContract.Calendars.CALENDAR_COLOR, 0);
        colorKey = getString(c, CalendarContract.Calendars.CALENDAR_COLOR_KEY);
        timeZone = getString(c, CalendarContract.Calendars.CALENDAR_TIME_ZONE);
        // Rows without a time zone fall back to the device zone, so timeZone is never null after
        // reading.
        if (timeZone == null) {
            timeZone = TimeZone.getDefault().getID();
        }
        isPrimary = getInt(c, CalendarContract.Calendars.IS_PRIMARY, 0) == 1;
        // Defaults to 1, so a projection without VISIBLE treats the calendar as visible.
        visible = getInt(c, CalendarContract.Calendars.VISIBLE, 1) == 1;
        accessLevel = getInt(c, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        allowedReminders = getString(c, CalendarContract.Calendars.ALLOWED_REMINDERS);
        allowedAvailability = getString(c, CalendarContract.Calendars.ALLOWED_AVAILABILITY);
        calSync3 = getString(c, CalendarContract.Calendars.CAL_SYNC3);

        // Colour overrides stack, and each lookup uses the previous result as its default:
        // provider colour, then the colour-key mapping, then the "Color" preference. A later
        // source wins only when it has an entry.
        int shownColor = providerColor;
        if (context != null) {
            if (!CalendarFeatures.canUpdateDisplayName(accountName, accountType)) {
                // Example: id "5", account "me", provider name "Work" gives the key "5meWork".
                // Because the key holds the provider's name, a rename on the provider side falls
                // back to the new provider name.
                name = context.getSharedPreferences("Name", Context.MODE_PRIVATE).getString(id + accountName + databaseName, databaseName);
            }
            // If the account lacks any one of the four colour capabilities, the colour is taken
            // from preferences.
            if (!CalendarFeatures.canInsertColorId(accountName, accountType)
                    || !CalendarFeatures.canInsertColorWithoutId(accountName, accountType)
                    || !CalendarFeatures.canUpdateColorId(accountName, accountType)
                    || !CalendarFeatures.canUpdateColorWithoutId(accountName, accountType)) {
                if (deviceHasEmuiRom && colorKey != null) {
                    shownColor = context.getSharedPreferences("color_key_mapping", Context.MODE_PRIVATE)
                            .getInt(ColorUtil.getKeyForColorKeyMapping(colorKey, 0, accountType), shownColor);
                }
                shownColor = context.getSharedPreferences("Color", Context.MODE_PRIVATE).getInt(id + accountName + providerColor, shownColor);
            }
            // -1 means the calendar is not a favourite.
            favorite = context.getSharedPreferences("Favorite", Context.MODE_PRIVATE).getInt(id + accountName, -1);
            ringtoneUri = context.getSharedPreferences("Ringtone", Context.MODE_PRIVATE).getString(id + accountName, null);
            // getCustomNotificationChannelBaseId reads id, account and owner, so those fields must
            // already be set at this point.
            customNotificationChannelVersion = context.getSharedPreferences("NotificationChannelIds", Context.MODE_PRIVATE)
                    .getInt(getCustomNotificationChannelBaseId(), 0);
        }
        // originalColor keeps the stored value unchanged, and color gets the display form derived
        // from it.
        originalColor = shownColor;
        color = shownColor(context, shownColor);
        ringtoneChanged = false;
        return this;
    }

    /**
     * The colour shown for a stored one. Same rule as Event.fromCursor: negative (opaque ARGB) colours are kept or
     * darkened, non-negative values are negated.
     */
    private static int shownColor(Context context, int storedColor) {
        boolean darker = context != null && SettingsHelper.UiCalendarColors.getCalendarColorTheme(context);
        // Example: the opaque colour 0xFF2196F3 is a negative int, so it is kept, or darkened
        // under the darker theme. A stored 5 becomes -5.
        return storedColor < 0 ? (darker ? SharedColorUtil.getDarkerCalendarColor(storedColor) : storedColor) : storedColor * -1;
    }

    private static String getString(Cursor c, String column) {
        int idx = c.getColumnIndex(column);
        // getColumnIndex returns -1 for an absent column, which gives null here rather than an
        // exception.
        return idx == -1 ? null : c.getString(idx);
    }

    private static int getInt(Cursor c, String column, int defaultValue) {
        int idx = c.getColumnIndex(column);
        // A SQL NULL also yields the default, because getInt on a null column would return 0.
        return idx == -1 || c.isNull(idx) ? defaultValue : c.getInt(idx);
    }

    /*
     * ---------------- writing ----------------
     */

    @Override
    public void save(Context context) {
        save(context, false);
    }

    @Override
    public void save(Context context, boolean isResultReceiverApp) {
        // An unedited colour equals shownColor(originalColor), because fromCursor derived it that
        // way. Any other value means the user picked a new colour.
        if (color != shownColor(context, originalColor)) {
            originalColor = color; // a colour picked in the editor is the one to store
        }
        // Preferences are written before the provider update is queued, and they stay written even
        // if that update fails.
        savePreferences(context);
        saveRingtone(context);
        CalendarOperation operation = getSaveContentProviderOperation();
        // The operation is null while the calendar has no id, and then nothing is sent to the
        // provider.
        if (operation != null) {
            if (Looper.myLooper() == null) {
                // a background task (SetupFavoriteBarAsyncTask): the handler needs a looper, so it is built on the main one
                new Handler(Looper.getMainLooper()).post(() -> new CalendarQueryHandler(context).startOperation(operation));
            } else {
                new CalendarQueryHandler(context).startOperation(operation);
            }
        }
    }

    /**
     * Stores the app's own values and, where the provider cannot hold them, the name and colour.
     */
    private void savePreferences(Context context) {
        // Without an id every key would begin with "null", so nothing is stored until
        // insertBlocking assigns one.
        if (context == null || id == null) {
            return;
        }
        // Written even when it is -1, so a removed favourite overwrites the old position.
        context.getSharedPreferences("Favorite", Context.MODE_PRIVATE).edit().putInt(id + accountName, favorite).apply();
        SharedPreferences ringtones = context.getSharedPreferences("Ringtone", Context.MODE_PRIVATE);
        // Removing the key makes fromCursor read its null default again.
        if (ringtoneUri == null) {
            ringtones.edit().remove(id + accountName).apply();
        } else {
            ringtones.edit().putString(id + accountName, ringtoneUri).apply();
        }
        if (!CalendarFeatures.canUpdateDisplayName(accountName, accountType) && name != null) {
            // Uses the same key fromCursor reads: id, account and the provider's name.
            context.getSharedPreferences("Name", Context.MODE_PRIVATE).edit().putString(id + accountName + databaseName, name).apply();
        }
        if (!canWriteColor()) {
            // The key uses providerColor, which matches the lookup in fromCursor.
            context.getSharedPreferences("Color", Context.MODE_PRIVATE).edit().putInt(id + accountName + providerColor, originalColor).apply();
        }
    }

    private boolean canWriteColor() {
        // All four capabilities must hold. This is the exact negation of the condition fromCursor
        // uses to read colours from preferences.
        return CalendarFeatures.canInsertColorId(accountName, accountType)
                && CalendarFeatures.canInsertColorWithoutId(accountName, accountType)
                && CalendarFeatures.canUpdateColorId(accountName, accountType)
                && CalendarFeatures.canUpdateColorWithoutId(accountName, accountType);
    }

    /**
     * Update of the provider row (visibility, and name and colour where the provider takes them).
     * A calendar without id has no row yet: insertBlocking creates it.
     */
    @Override
    public CalendarOperation getSaveContentProviderOperation() {
        if (id == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        // Visibility is always sent, so the update is never empty.
        values.put(CalendarContract.Calendars.VISIBLE, visible ? 1 : 0);
        if (CalendarFeatures.canUpdateDisplayName(accountName, accountType) && name != null) {
            values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        }
        // A zero colour is not written. Clearing the colour key keeps the explicit colour from
        // being tied to a palette entry.
        if (canWriteColor() && originalColor != 0) {
            values.put(CalendarContract.Calendars.CALENDAR_COLOR, originalColor);
            values.putNull(CalendarContract.Calendars.CALENDAR_COLOR_KEY);
        }
        // The id must be numeric, otherwise Long.parseLong throws.
        Uri uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, Long.parseLong(id));
        return new CalendarOperation(this, 3, ContentProviderOperation.newUpdate(uri).withValues(values).build());
    }

    /**
     * Creates the calendar as a local calendar of its account (as sync adapter, which the
     * provider requires for new calendars) on the calling thread and takes the new id.
     *
     * @return the id of the new calendar, or null when the provider refused it
     */
    public String insertBlocking(Context context) {
        String type = accountType != null ? accountType : CalendarContract.ACCOUNT_TYPE_LOCAL;
        String account = accountName != null ? accountName : "local_account";
        // Falls back to the shown colour when no stored colour exists yet, for example for a model
        // that was never read from a cursor.
        int storedColor = originalColor != 0 ? originalColor : color;

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, account);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, type);
        values.put(CalendarContract.Calendars.NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, storedColor);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ownerAccount != null ? ownerAccount : account);
        values.put(CalendarContract.Calendars.VISIBLE, visible ? 1 : 0);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone != null ? timeZone : TimeZone.getDefault().getID());

        // The account name and type parameters must accompany CALLER_IS_SYNCADAPTER for the
        // provider to accept a sync-adapter write.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, type)
                .build();
        Uri result = context.getContentResolver().insert(uri, values);
        if (result == null) {
            return null;
        }
        // The returned row URI ends in the new numeric id.
        id = result.getLastPathSegment();
        accountName = account;
        accountType = type;
        databaseName = name;
        // Aligning providerColor with the stored colour makes the preference keys written next
        // match the ones fromCursor will build when it reads the row back.
        providerColor = storedColor;
        originalColor = storedColor;
        accessLevel = CalendarContract.Calendars.CAL_ACCESS_OWNER;
        // Runs only after the id is set, because savePreferences skips calendars without one.
        savePreferences(context);
        saveRingtone(context);
        return id;
    }

    /**
     * Deletes the calendar with its events. Calendars of sync accounts are removed by their sync
     * adapter, so the deletion is done as sync adapter of the calendar's account.
     */
    @Override
    public void delete(Context context) {
        // A calendar that was never inserted has no row to delete.
        if (id == null) {
            return;
        }
        Uri uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, Long.parseLong(id)).buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();
        // The delete is queued, but the favourite and ringtone entries below are removed at once,
        // whatever the deletion's outcome.
        new CalendarQueryHandler(context).startOperation(new CalendarOperation(this, 4,
                ContentProviderOperation.newDelete(uri).build()));
        context.getSharedPreferences("Favorite", Context.MODE_PRIVATE).edit().remove(id + accountName).apply();
        context.getSharedPreferences("Ringtone", Context.MODE_PRIVATE).edit().remove(id + accountName).apply();
    }

    @Override
    public String getCustomNotificationChannelBaseId() {
        // Includes the account and owner, so calendars with equal ids in different accounts get
        // different channels.
        return NotificationChannelUtil.getChannelBaseId("calendar", accountType, accountName, id, ownerAccount);
    }

    /*
     * ---------------- accessors ----------------
     */

    /** The ringtone as stored, without asking the notification channel. */
    public String getRingtoneUri() {
        return ringtoneUri;
    }

    public String getOwnerAccount() {
        return ownerAccount;
    }

    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount = ownerAccount;
    }

    public String getColorKey() {
        return colorKey;
    }

    public String getAllowedReminders() {
        return allowedReminders;
    }

    public String getAllowedAvailability() {
        return allowedAvailability;
    }

    public String getCalSync3() {
        return calSync3;
    }

    protected CalendarModel(Parcel in) {
        super(in);
        // Fields must be read in exactly the order writeToParcel writes them, after the base
        // class's own fields.
        accountId = in.readString();
        ownerAccount = in.readString();
        colorKey = in.readString();
        providerColor = in.readInt();
        allowedReminders = in.readString();
        allowedAvailability = in.readString();
        calSync3 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, matching the super(in) call that starts the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(accountId);
        dest.writeString(ownerAccount);
        dest.writeString(colorKey);
        dest.writeInt(providerColor);
        dest.writeString(allowedReminders);
        dest.writeString(allowedAvailability);
        dest.writeString(calSync3);
    }
}
