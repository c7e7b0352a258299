package com.welmerel.bizcal.data.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.NotificationChannelUtil;

/**
 * Base class for calendars and task lists.
 */
public abstract class BaseCollection implements Parcelable {

    /**
     * Your Account's name
     */
    protected String accountName;

    /**
     * Your Account's type
     */
    protected String accountType;

    /**
     * Parcelled like the other fields, but it has no setter here.
     */
    protected String databaseName;

    /**
     * Your collection's identifier.
     */
    protected String id;

    /**
     * Optional.
     * The name of your Collection.
     */
    protected String name;

    /**
     * Optional.
     * Color of your collection.
     */
    protected int color;

    /**
     * Optional.
     * Original color of your collection.
     */
    protected int originalColor;

    /**
     * Optional.
     * Time zone of the collection.
     */
    protected String timeZone;

    /**
     * Optional.
     * The custom ringtone uri to set for the calendar.
     */
    protected String ringtoneUri;

    /**
     * Optional.
     * Whether this is the main collection of the account.
     */
    protected boolean isPrimary;

    /**
     * Whether the collection is visible to the user.
     */
    protected boolean visible;

    /**
     * -1 means the collection is not a favorite.
     */
    protected int favorite = -1;

    /**
     * Access level in regard to delete / insert/ modify permission
     */
    protected int accessLevel;

    /**
     * ETag of the collection.
     */
    protected String etag;

    /**
     * Carried through the parcel so the flag survives being passed between components.
     */
    protected boolean accountDeletedButCollectionStillInDatabase;

    /**
     * Id of the account the collection belongs to (not parcelled here; subclasses carry it).
     */
    protected String accountId;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }


    /**
     * Default constructor.
     */
    public BaseCollection() {
    }

    /**
     * Two collections are equal only if they are the same concrete class and have the same
     * non-null id. A collection with a null id equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseCollection baseCollection = (BaseCollection) o;

        // collections without an id are never equal to another instance
        return id != null && id.equals(baseCollection.id);

    }

    @Override
    public int hashCode() {
        // Returns 0 for a null id, which stays consistent with equals.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Get the account name associated with this collection
     *
     * @return Account name
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * Set the account name associated with this collection
     *
     * @param accountName Account name
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Get the account type associated with this collection
     *
     * @return Account type
     */
    public String getAccountType() {
        return accountType;
    }

    /**
     * Set the account type associated with this collection
     *
     * @param accountType Account type
     */
    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /**
     * Get the collection identifier
     *
     * @return Collection identifier
     */
    public String getId() {
        return id;
    }

    /**
     * Set the collection identifier
     *
     * @param id Collection identifier
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Get the collection name
     *
     * @return Collection name
     */
    public String getName() {
        return name;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Set the collection name.
     *
     * @param name Collection name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the color of the collection
     *
     * @return Color of collection
     */
    public int getColor() {
        return color;
    }

    /**
     * Set the color of the collection.
     *
     * @param color Color of collection
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Set original color of the collection
     *
     * @param originalColor Original color of the collection
     */
    public void setOriginalColor(int originalColor) {
        this.originalColor = originalColor;
    }

    /**
     * Get original color of the collection
     *
     * @return Original color of the collection
     */
    public int getOriginalColor() {
        return originalColor;
    }

    /**
     * Get the time zone of the collection
     *
     * @return Time zone of the collection
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Set the time zone of the collection
     *
     * @param timeZone Time zone of the collection
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Gets the ringtone Uri of the collection. Unless it was changed locally, the value stored for the
     * collection's notification channel is used if one is available.
     *
     * @param context The application context
     * @return Notification sound Uri of the calendar or task list
     */
    public String getRingtoneUri(Context context) {
        // Until the user changes the ringtone locally, the notification channel's sound overwrites
        // the stored value. If the channel returns null, the stored value is kept.
        if (!ringtoneChanged) {
            String ringtone = NotificationChannelUtil.getRingtone(context, this);

            if (ringtone != null) {
                ringtoneUri = ringtone;
            }
        }

        return ringtoneUri;
    }

    /**
     * Set by setRingtoneUri and cleared by saveRingtone. It is parcelled so a pending change is
     * not lost in transit.
     */
    protected boolean ringtoneChanged;

    /**
     * Sets the ringtone Uri and marks it as changed, so it is applied on the next save.
     *
     * @param ringtoneUri String uri or empty string for default
     */
    public void setRingtoneUri(String ringtoneUri) {
        ringtoneChanged = true;
        this.ringtoneUri = ringtoneUri;
    }

    /**
     * Determines if the Collection has a custom notification channel associated with it.
     *
     * @return True if the custom notification channel version is greater than 0.
     */
    public boolean hasCustomNotificationChannel() {
        // The sign of the version carries the state. Positive means the channel is active,
        // negative means it was removed with its number kept, and 0 means no channel was ever
        // created.
        return customNotificationChannelVersion > 0;
    }

    public abstract String getCustomNotificationChannelBaseId();

    /**
     * Needs a non-null id and context and a pending change. The flag is cleared before the channel
     * update, and the method returns true only when an update was issued.
     */
    protected boolean saveRingtone(Context context) {
        if (id != null && context != null && ringtoneChanged) {
            ringtoneChanged = false;
            NotificationChannelUtil.updateCollectionNotificationChannel(context, this, ringtoneUri, false, null, null);
            return true;
        }

        return false;
    }

    protected int customNotificationChannelVersion;

    public int getCustomNotificationChannelVersion() {
        return customNotificationChannelVersion;
    }

    /**
     * A negative (removed) version is flipped positive before the increment, so numbering
     * continues past the removed channel. For example, -3 becomes 3 and then 4.
     */
    public int nextCustomNotificationChannelVersion(Context context) {
        if (customNotificationChannelVersion < 0) {
            customNotificationChannelVersion = customNotificationChannelVersion * -1;
        }

        customNotificationChannelVersion++;
        return customNotificationChannelVersion;
    }

    /**
     * Returns the version held before the call. It stores the negated version under the base id in
     * the "NotificationChannelIds" preferences. For example, version 4 returns 4 and stores -4.
     */
    public int removeCustomNotificationChannel(Context context) {
        int returnValue = customNotificationChannelVersion;
        customNotificationChannelVersion = customNotificationChannelVersion * -1;
        String baseId = getCustomNotificationChannelBaseId();
        SharedPreferences customNotificationChannelIdsPreferences = context.getSharedPreferences("NotificationChannelIds", Context.MODE_PRIVATE);
        customNotificationChannelIdsPreferences.edit().putInt(baseId, customNotificationChannelVersion).apply();
        return returnValue;
    }

    /**
     * Find out if the Collection is the main Collection of the account
     *
     * @return True if it is the main Collection
     */
    public boolean isPrimary() {
        return isPrimary;
    }

    /**
     * Decide whether this is the main Collection of the account
     *
     * @param primary Set true if it should be the main Collection
     */
    public void setPrimary(boolean primary) {
        isPrimary = primary;
    }

    /**
     * Find out if the Collection is visible to the user
     *
     * @return True if it is visible to the user
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Decide whether this Collection is visible to the user
     *
     * @param visible Set true if it should be visible to the user
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Find out if the calendar is marked as a favorite
     *
     * @return Favorite value
     */
    public int getFavorite() {
        return favorite;
    }

    /**
     * Mark a Collection as favorite or reset it
     *
     * @param favorite Favorite value, -1 if the Collection is not a favorite.
     */
    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    /**
     * Find out access level in regard to delete / insert/ modify permission
     *
     * @return Access level
     */
    public int getAccessLevel() {
        return accessLevel;
    }

    /**
     * Set access level in regard to delete / insert/ modify permission
     *
     * @param accessLevel Access level
     */
    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public boolean isLocalCalendarAccount() {
        // "LOCAL" and "com.htc.pcsc" count as local accounts. A null account type is never local.
        return accountType != null && (accountType.equals("LOCAL") || accountType.equals("com.htc.pcsc"));
    }

    public boolean supportsHTMLFormatting() {
        // Exchange accounts get plain text only.
        return !isExchangeAccount();
    }

    public boolean isExchangeAccount() {
        return EventUtil.isExchangeAccount(accountType);
    }

    public boolean isMsSyncCollection() {
        // Collections of the app's own account type are told apart by a suffix in the account
        // name. accountName must be non-null whenever the type matches.
        return "com.welmerel.bizcal".equals(accountType) && accountName.contains(" (Microsoft)");
    }

    public boolean isCalDavCollection() {
        return "com.welmerel.bizcal".equals(accountType) && accountName.contains(" (CalDAV)");
    }

    public boolean isMsSyncCalendar() {
        // The calendar and task-list variants add a check on the concrete subclass.
        return isMsSyncCollection() && this instanceof CalendarModel;
    }

    public boolean isCalDavCalendar() {
        return isCalDavCollection() && this instanceof CalendarModel;
    }

    public boolean isMsSyncTaskList() {
        return isMsSyncCollection() && this instanceof Tasklist;
    }

    public boolean isCalDavTaskList() {
        return isCalDavCollection() && this instanceof Tasklist;
    }

    public abstract void delete(Context context);

    public abstract void save(Context context, boolean isResultReceiverApp);

    public abstract CalendarOperation getSaveContentProviderOperation();

    public abstract void save(Context context);

    public boolean getAccountDeletedButCollectionStillInDatabase() {
        return accountDeletedButCollectionStillInDatabase;
    }

    public void setAccountDeletedButCollectionStillInDatabase(boolean accountDeletedButCollectionStillInDatabase) {
        this.accountDeletedButCollectionStillInDatabase = accountDeletedButCollectionStillInDatabase;
    }

    /**
     * Reads must follow exactly the order and types used in writeToParcel. Booleans travel as a
     * byte, 1 or 0.
     */
    protected BaseCollection(Parcel in) {
        accountName = in.readString();
        accountType = in.readString();
        databaseName = in.readString();
        id = in.readString();
        name = in.readString();
        color = in.readInt();
        originalColor = in.readInt();
        timeZone = in.readString();
        ringtoneUri = in.readString();
        isPrimary = in.readByte() != 0;
        visible = in.readByte() != 0;
        favorite = in.readInt();
        accessLevel = in.readInt();
        etag = in.readString();
        customNotificationChannelVersion = in.readInt();
        ringtoneChanged = in.readByte() != 0;
        accountDeletedButCollectionStillInDatabase = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountName);
        dest.writeString(accountType);
        dest.writeString(databaseName);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(color);
        dest.writeInt(originalColor);
        dest.writeString(timeZone);
        dest.writeString(ringtoneUri);
        dest.writeByte((byte) (isPrimary ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeInt(favorite);
        dest.writeInt(accessLevel);
        dest.writeString(etag);
        dest.writeInt(customNotificationChannelVersion);
        dest.writeByte((byte) (ringtoneChanged ? 1 : 0));
        dest.writeByte((byte) (accountDeletedButCollectionStillInDatabase ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }
}
