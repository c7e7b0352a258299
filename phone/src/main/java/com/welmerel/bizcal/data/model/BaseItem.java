/*
 * Base data model shared by calendar items such as events and tasks: it holds account and
 * collection details, display text and colour, recurrence values, the per-day layout values used
 * to place an item on screen, substitute "fake" times, reminders and contact details. Subclasses
 * supply the provider operations for saving and deleting. Identity comes only from id_2, through
 * equals and hashCode. Items move between components by parcelling: writeToParcel and
 * baseItem(Parcel) must read and write the same fields in the same order. cloneItem and
 * cloneSimple build copies, and createPartialCopy with partialCopyEquals snapshots and compares
 * the layout state.
 */
package com.welmerel.bizcal.data.model;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.ItemContentLoaderHelper;
import com.welmerel.bizcal.util.SharedColorUtil;

import java.util.ArrayList;

/**
 * Implementing Cloneable is what lets super.clone() in cloneItem and cloneSimple succeed;
 * Object.clone throws CloneNotSupportedException only for classes without it, so the catch blocks
 * below are never reached for these items.
 */
public abstract class BaseItem implements Cloneable, Parcelable {

    /**
     * Account and collection details for the calendar or list the item belongs to; isMsSyncItem
     * and isCalDavItem classify the item by accountType and accountName. collectionTimeZone has no
     * accessor here but is still parcelled.
     */
    protected String accountName;
    protected String accountType;
    protected String collectionId;
    protected String collectionName;
    protected int collectionColor;
    protected String collectionTimeZone;
    protected int collectionAccessLevel;
    protected boolean collectionIsPrimary;
    protected boolean collectionVisible;
    protected String collectionRingtoneUri;
    protected int collectionFavorite;

    /**
     * id_2 is the only field equals and hashCode use; itemId is the key passed to the reminder
     * loaders and the first field partialCopyEquals checks.
     */
    protected String id_2;
    protected String itemId;

    /**
     * categories and reminders are never parcelled, so an item rebuilt from a Parcel starts with
     * both null.
     */
    protected ArrayList<Category> categories;
    protected String title;
    protected int color;
    /**
     * These two are derived from color by setColor and are kept in step only through it; a direct
     * assignment to color leaves them stale.
     */
    protected int textColorOnBlankBg;
    protected boolean textColorOnColoredBgIsWhite;
    protected String location;
    protected String description;
    protected LinkedContact linkedContact;
    protected long dtstart;
    protected long dtend;
    protected String duration;
    protected String timeZone;
    protected boolean allDay;
    protected String rrule;
    protected boolean hasReminders;
    protected boolean canModify;
    protected boolean canInvite;
    protected boolean canRespond;

    /**
     * begin/end are the instance times. startDay/endDay are whole day numbers and
     * startMinute/endMinute are minutes within those days; getDayOfMultiDayEvent subtracts day
     * numbers directly.
     */
    protected long begin, end;
    protected int startDay, endDay;
    protected int startMinute, endMinute;

    /**
     * For a multi-day duplicate these record the start of the whole item, so each duplicate can
     * tell which day of the span it is; drawAsAllDay also checks multiDayDuplicate.
     */
    protected long multiDayOriginalBegin;
    protected int multiDayOriginalStartDay, multiDayOriginalStartMinute;
    protected boolean multiDayDuplicate;
    protected int mColumn;
    protected int mMaxColumns;

    protected boolean isEventCopy;
    protected boolean markedForDeletion;

    /**
     * A fakeBegin or fakeEnd of 0 means unset, and the getters then fall back to begin or end;
     * setBegin and setEnd shift these values so they keep their offset.
     */
    protected long fakeBegin, fakeEnd;
    protected boolean fakeTimes;

    protected ArrayList<BaseReminder> reminders;

    protected String[] phoneNumbers, emailAddresses, websites;

    protected boolean flagBoolean1, flagBoolean2, flagBoolean3, flagBoolean4;
    protected long flagLong1;

    public BaseItem() {
    }

    /**
     * Reads the parcelled base fields; same as calling baseItem(in) from a subclass constructor.
     */
    protected BaseItem(Parcel in) {
        // Subclass constructors that take a Parcel can call baseItem(in) first and then read their
        // own fields. The reads must come in the order writeToParcel wrote them.
        baseItem(in);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Items of different runtime classes are never equal, even if their id_2 values match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BaseItem baseItem = (BaseItem) o;

        // An item whose id_2 is null equals only itself, because a null id_2 fails this test
        // against any other object.
        return id_2 != null && id_2.equals(baseItem.id_2);
    }

    @Override
    public int hashCode() {
        // Uses 0 for a null id_2, which keeps it consistent with equals: equal items always have
        // non-null, equal ids.
        return id_2 != null ? id_2.hashCode() : 0;
    }

    /**
     * The save and delete operations are built by each subclass. accessLevel and newItemId are
     * passed through unchanged from the save and delete methods to the subclass code.
     */
    public abstract CalendarOperation getSaveContentProviderOperations(int accessLevel, Context context, String newItemId);
    public abstract CalendarOperation getDeleteContentProviderOperation(int accessLevel, Context context);
    public abstract void save(Context context, int accessLevel, String newItemId);
    public abstract void save(Context context, int accessLevel, String newItemId, boolean sendUpdate);
    public abstract void delete(Context context, int accessLevel);
    public abstract boolean hasEmailReminders();

    public abstract ArrayList getCategories(Context context);

    public abstract String getCustomNotificationChannelBaseId();

    /**
     * Only Event and Task can be copied; any other subclass, such as Birthday, throws
     * IllegalStateException. The copy is a fresh instance holding just itemId, allDay and the
     * layout, fake-time and deletion fields, so every other field keeps its default.
     */
    public BaseItem createPartialCopy() {
        BaseItem copiedItem;
        if (this instanceof Event) {
            copiedItem = new Event();
        } else if (this instanceof Task) {
            copiedItem = new Task();
        } else {
            throw new IllegalStateException("Unknown subclass of BaseItem");
        }
        copiedItem.itemId = itemId;
        copiedItem.allDay = allDay;
        copiedItem.begin = begin;
        copiedItem.end = end;
        copiedItem.fakeBegin = fakeBegin;
        copiedItem.fakeEnd = fakeEnd;
        copiedItem.startDay = startDay;
        copiedItem.endDay = endDay;
        copiedItem.startMinute = startMinute;
        copiedItem.endMinute = endMinute;
        copiedItem.multiDayOriginalStartDay = multiDayOriginalStartDay;
        copiedItem.multiDayOriginalStartMinute = multiDayOriginalStartMinute;
        copiedItem.multiDayOriginalBegin = multiDayOriginalBegin;
        copiedItem.multiDayDuplicate = multiDayDuplicate;
        copiedItem.markedForDeletion = markedForDeletion;
        return copiedItem;
    }

    /**
     * other.itemId must be non-null or this throws NullPointerException; this item's itemId may be
     * null and then the result is false. fakeBegin, fakeEnd and multiDayDuplicate are copied by
     * createPartialCopy but not checked here, so items that differ only in those compare as equal.
     */
    public boolean partialCopyEquals(final BaseItem other) {
        return other.itemId.equals(itemId) &&
                other.allDay == allDay &&
                other.begin == begin &&
                other.end == end &&
                other.startDay == startDay &&
                other.endDay == endDay &&
                other.startMinute == startMinute &&
                other.endMinute == endMinute &&
                other.multiDayOriginalBegin == multiDayOriginalBegin &&
                other.multiDayOriginalStartDay == multiDayOriginalStartDay &&
                other.multiDayOriginalStartMinute == multiDayOriginalStartMinute &&
                other.markedForDeletion == markedForDeletion;
    }

    /**
     * The base class answers false; drawAsAllDay consults this hook.
     */
    public boolean isExchangeAllDay() {
        return false;
    }

    /**
     * Example: a multi-day duplicate with startDay 10 and endDay 12 is drawn as all-day, while a
     * duplicate with startDay and endDay both 12 is drawn at its times unless allDay is set.
     */
    public boolean drawAsAllDay() {
        return allDay || (isMultiDayDuplicate() && startDay != endDay) || isExchangeAllDay();
    }
    /**
     * Counts from 1. With multiDayOriginalStartDay 10, the duplicate whose startDay is 12 is day
     * 12 − 10 + 1 = 3.
     */
    public int getDayOfMultiDayEvent() {
        return startDay - multiDayOriginalStartDay + 1;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    /**
     * The list is stored as given and not copied, so later changes by the caller show up in this
     * item.
     */
    public void setCategories(ArrayList categories) {
        this.categories = categories;
    }

    /**
     * Creates the list on first use, so adding to an item whose categories were never set works.
     */
    public void addCategory(Category category) {
        if (categories == null) {
            categories = new ArrayList<>();
        }
        categories.add(category);
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public int getCollectionColor() {
        return collectionColor;
    }

    public void setCollectionColor(int collectionColor) {
        this.collectionColor = collectionColor;
    }

    public int getCollectionAccessLevel() {
        return collectionAccessLevel;
    }

    public void setCollectionAccessLevel(int collectionAccessLevel) {
        this.collectionAccessLevel = collectionAccessLevel;
    }

    public boolean isCollectionIsPrimary() {
        return collectionIsPrimary;
    }

    public boolean isCollectionVisible() {
        return collectionVisible;
    }

    public String getCollectionRingtoneUri() {
        return collectionRingtoneUri;
    }

    public int getCollectionFavorite() {
        return collectionFavorite;
    }

    public String getId() {
        return id_2;
    }

    public void setId(String id) {
        this.id_2 = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Falls back to the placeholder string for both a null title and an empty title.
     */
    public String getEventTitleOrNoTitle(Context context) {
        return !TextUtils.isEmpty(title) ? title : context.getString(R.string.empty_event_task_title_placeholder);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getColor() {
        return color;
    }

    /**
     * The order matters: computeTextColorOnBlankBg reads textColorOnColoredBgIsWhite, so that
     * value must be computed first from the new color.
     */
    public void setColor(int color, boolean textColorIsWhiteOnBlankBackground) {
        this.color = color;
        computeTextColorOnColoredBgIsWhite();
        computeTextColorOnBlankBg(textColorIsWhiteOnBlankBackground);
    }

    public void computeTextColorOnColoredBgIsWhite() {
        int textColor = SharedColorUtil.getTextColorForBackground(this.color);
        // Only pure white text counts, meaning red, green and blue all equal 255; the alpha
        // channel is ignored.
        textColorOnColoredBgIsWhite = Color.red(textColor) == 255 && Color.green(textColor) == 255 && Color.blue(textColor) == 255;
    }

    /**
     * The flag chooses the adjustment. When it is true, a colour whose own text is not white is
     * passed through getReadableColorOnWhiteBG, and other colours are kept. When it is false, a
     * colour whose text is white is passed through getReadableColorOnBlackBG, and other colours
     * are kept.
     */
    public void computeTextColorOnBlankBg(boolean textColorIsWhite) {
        if (textColorIsWhite) {
            textColorOnBlankBg = !textColorOnColoredBgIsWhite ? SharedColorUtil.getReadableColorOnWhiteBG(color) : color;
        } else {
            textColorOnBlankBg = textColorOnColoredBgIsWhite ? SharedColorUtil.getReadableColorOnBlackBG(color) : color;
        }
    }

    public boolean getTextColorOnColoredBgIsWhite() {
        return textColorOnColoredBgIsWhite;
    }

    public int getTextColorOnBlankBg() {
        return textColorOnBlankBg;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public LinkedContact getLinkedContact() {
        return linkedContact;
    }

    public void setLinkedContact(LinkedContact linkedContact) {
        this.linkedContact = linkedContact;
    }

    public long getDtstart() {
        return dtstart;
    }

    public void setDtstart(long dtstart) {
        this.dtstart = dtstart;
    }

    public long getDtend() {
        return dtend;
    }

    public void setDtend(long dtend) {
        this.dtend = dtend;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public String getRrule() {
        return rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public boolean isCanModify() {
        return canModify;
    }

    public void setCanModify(boolean canModify) {
        this.canModify = canModify;
    }

    public boolean isCanInvite() {
        return canInvite;
    }

    public void setCanInvite(boolean canInvite) {
        this.canInvite = canInvite;
    }

    public boolean isCanRespond() {
        return canRespond;
    }

    public long getBegin() {
        return begin;
    }

    /**
     * Moves fakeBegin with begin. If fakeBegin equals the old begin it follows exactly. Otherwise
     * the offset is kept: with begin 1000 and fakeBegin 1600, setBegin(5000) does 1600 − (1000 −
     * 5000) = 5600. When the old begin is 0, fakeBegin is left alone.
     */
    public void setBegin(long begin) {
        if (this.begin != 0) {
            if (fakeBegin == this.begin) {
                fakeBegin = begin;
            } else {
                fakeBegin -= this.begin - begin;
            }
        }
        this.begin = begin;
    }

    public int getStartDay() {
        return startDay;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public long getEnd() {
        return end;
    }

    /**
     * Same offset rule as setBegin: with end 2000 and fakeEnd 2500, setEnd(3000) gives fakeEnd
     * 3500. When the old end is 0, fakeEnd is left alone.
     */
    public void setEnd(long end) {
        if (this.end != 0) {
            if (fakeEnd == this.end) {
                fakeEnd = end;
            } else {
                fakeEnd -= this.end - end;
            }
        }
        this.end = end;
    }

    public int getEndDay() {
        return endDay;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public boolean isMultiDayDuplicate() {
        return multiDayDuplicate;
    }

    public void setMultiDayDuplicate(boolean multiDayDuplicate) {
        this.multiDayDuplicate = multiDayDuplicate;
    }

    public long getMultiDayOriginalBegin() {
        return multiDayOriginalBegin;
    }

    public void setMultiDayOriginalBegin(long multiDayOriginalBegin) {
        this.multiDayOriginalBegin = multiDayOriginalBegin;
    }

    public int getMultiDayOriginalStartDay() {
        return multiDayOriginalStartDay;
    }

    public void setMultiDayOriginalStartDay(int multiDayOriginalStartDay) {
        this.multiDayOriginalStartDay = multiDayOriginalStartDay;
    }

    public int getMultiDayOriginalStartMinute() {
        return multiDayOriginalStartMinute;
    }

    public void setMultiDayOriginalStartMinute(int multiDayOriginalStartMinute) {
        this.multiDayOriginalStartMinute = multiDayOriginalStartMinute;
    }

    public int getColumn() {
        return mColumn;
    }

    public void setColumn(int column) {
        this.mColumn = column;
    }

    public int getMaxColumns() {
        return mMaxColumns;
    }

    public void setMaxColumns(int maxColumns) {
        this.mMaxColumns = maxColumns;
    }

    public boolean isEventCopy() {
        return isEventCopy;
    }

    public void setEventCopy(boolean isEventCopy) {
        this.isEventCopy = isEventCopy;
    }

    public boolean isMarkedForDeletion() {
        return markedForDeletion;
    }

    public void setMarkedForDeletion(boolean markedForDeletion) {
        this.markedForDeletion = markedForDeletion;
    }

    public boolean isHasReminders() {
        return hasReminders;
    }

    public void setHasReminders(boolean hasReminders) {
        this.hasReminders = hasReminders;
    }

    /**
     * Stored without copying. Unlike getReminders(ContentResolver), the plain getter below can
     * return null.
     */
    public void setReminders(ArrayList reminders) {
        this.reminders = reminders;
    }

    public void addReminder(BaseReminder reminder) {
        if (reminders == null) {
            reminders = new ArrayList<>();
        }
        reminders.add(reminder);
    }

    public ArrayList<BaseReminder> getReminders() {
        return reminders;
    }

    /**
     * Loads lazily and caches. When reminders is null and hasReminders is set, it loads by itemId
     * with the Task or Event loader, and anything else uses the birthday loader. When hasReminders
     * is false it stores an empty list. The result is never null, and once the field is set it is
     * returned again without reloading.
     */
    public ArrayList<BaseReminder> getReminders(ContentResolver cr) {
        if (reminders == null && hasReminders) {
            if (this instanceof Task) {
                reminders = new ArrayList<>(ItemContentLoaderHelper.loadTaskReminders(cr, itemId));
            } else if (this instanceof Event) {
                reminders = new ArrayList<>(ItemContentLoaderHelper.loadEventReminders(cr, itemId));
            } else {
                reminders = new ArrayList<>(ItemContentLoaderHelper.loadBirthdayReminders(cr, itemId));
            }

        } else if (reminders == null) {
            reminders = new ArrayList<>();
        }
        return reminders;
    }

    public String[] getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(String[] phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public String[] getEmailAddresses() {
        return emailAddresses;
    }

    public void setEmailAddresses(String[] emailAddresses) {
        this.emailAddresses = emailAddresses;
    }

    public String[] getWebsites() {
        return websites;
    }

    public void setWebsites(String[] websites) {
        this.websites = websites;
    }

    public boolean isFlagBoolean1() {
        return flagBoolean1;
    }

    public void setFlagBoolean1(boolean flagBoolean1) {
        this.flagBoolean1 = flagBoolean1;
    }

    public boolean isFlagBoolean2() {
        return flagBoolean2;
    }

    public void setFlagBoolean2(boolean flagBoolean2) {
        this.flagBoolean2 = flagBoolean2;
    }

    public boolean isFlagBoolean3() {
        return flagBoolean3;
    }

    public void setFlagBoolean3(boolean flagBoolean3) {
        this.flagBoolean3 = flagBoolean3;
    }

    public boolean isFlagBoolean4() {
        return flagBoolean4;
    }

    public void setFlagBoolean4(boolean flagBoolean4) {
        this.flagBoolean4 = flagBoolean4;
    }

    public long getFlagLong1() {
        return flagLong1;
    }

    public void setFlagLong1(long flagLong1) {
        this.flagLong1 = flagLong1;
    }

    /**
     * Attachments are fetched before cloning, and their list is cloned for the copy while the
     * elements stay shared. For an Event with shallowAttendees set, getAttendees(ContentResolver)
     * is called first so the attendee list can be cloned. super.clone() shares every reference
     * field, so any list not replaced below (reminders, and categories outside the list-cloning
     * case) is the same list object in both items.
     */
    public BaseItem cloneItem(Context context, boolean shallowAttendees, boolean shallowReminders, boolean shallowCategories) {
        ArrayList shallowAttachments = new ArrayList();
        if (this instanceof Event) {
            if (shallowAttendees) {
                ((Event) this).getAttendees(context.getContentResolver());
            }
            shallowAttachments = (ArrayList) ((Event) this).getAttachments(context).clone();
        } else if (this instanceof Task) {
            shallowAttachments = (ArrayList) ((Task) this).getAttachments(context).clone();
        }

        try {
            BaseItem clonedItem = (BaseItem) super.clone();
            if (this instanceof Event) {
                // Without shallowAttendees the copy gets a new empty attendee list rather than
                // sharing the original's.
                if (!shallowAttendees) {
                    ((Event) clonedItem).setAttendees(new ArrayList<>());
                } else {
                    ((Event) clonedItem).setAttendees((ArrayList) ((Event) this).getAttendees().clone());
                }

                ((Event) clonedItem).setAttachments(shallowAttachments);
            } else if (this instanceof Task) {
                ((Task) clonedItem).setAttachments(shallowAttachments);
            }

            // Loading through getReminders(ContentResolver) first guarantees the reminders field
            // is non-null before it is cloned.
            if (shallowReminders) {
                getReminders(context.getContentResolver());

                clonedItem.setReminders((ArrayList<BaseReminder>) reminders.clone());
            }

            // Only these items get their own categories list. getCategories(context) is called for
            // its effect before the field is cloned, and its return value is unused. For other
            // items the copy shares the original categories reference.
            if (shallowCategories && isMsSyncItem()) {
                getCategories(context);

                clonedItem.setCategories((ArrayList<Category>) categories.clone());
            }

            return clonedItem;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * A field-by-field copy: all lists, arrays and the linked contact are the same objects as in
     * the original, so changing a shared list changes both items.
     */
    public BaseItem cloneSimple() {
        try {
            return (BaseItem) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public long getFakeBegin() {
        // 0 means unset and falls back to the real time: with fakeBegin 0 and begin 1000 this
        // returns 1000.
        return fakeBegin == 0 ? begin : fakeBegin;
    }
    public long getFakeEnd() {
        return fakeEnd == 0 ? end : fakeEnd;
    }
    public boolean getFakeTimes() {
        return fakeTimes;
    }

    public void setFakeBegin(long begin) {
        fakeBegin = begin;
    }
    public void setFakeEnd(long end) {
        fakeEnd = end;
    }
    public void setFakeTimes(boolean fakeTimes) {
        this.fakeTimes = fakeTimes;
    }

    /**
     * Requires the account type string used here and an account name containing the marker text;
     * Birthday items never qualify, whatever their account. A null accountName returns false
     * before contains is reached.
     */
    public boolean isMsSyncItem() {
        return "com.welmerel.bizcal".equals(this.accountType) && this.accountName != null && this.accountName.contains(" (Microsoft)") && !(this instanceof Birthday);
    }
    public boolean isMsSyncEvent() {
        return isMsSyncItem() && this instanceof Event;
    }
    public boolean isMsSyncTask() {
        return isMsSyncItem() && this instanceof Task;
    }

    /**
     * Same test as isMsSyncItem, but with the CalDAV marker in the account name.
     */
    public boolean isCalDavItem() {
        return "com.welmerel.bizcal".equals(this.accountType) && this.accountName != null && this.accountName.contains(" (CalDAV)") && !(this instanceof Birthday);
    }
    public boolean isCalDavSyncEvent() {
        return isCalDavItem() && this instanceof Event;
    }
    public boolean isCalDavSyncTask() {
        return isCalDavItem() && this instanceof Task;
    }


    @Override
    public int describeContents() {
        // 0 signals that the parcel carries no file descriptors.
        return 0;
    }

    /**
     * The field order here is the contract with baseItem(Parcel). Adding, removing or reordering a
     * write without the matching read shifts every later value. The derived text colours are
     * written as stored rather than recomputed. writeStringArray also accepts null arrays, which
     * read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountName);
        dest.writeString(this.accountType);
        dest.writeString(this.collectionId);
        dest.writeString(this.collectionName);
        dest.writeInt(this.collectionColor);
        dest.writeString(this.collectionTimeZone);
        dest.writeInt(this.collectionAccessLevel);
        dest.writeByte(this.collectionIsPrimary ? (byte) 1 : (byte) 0);
        dest.writeByte(this.collectionVisible ? (byte) 1 : (byte) 0);
        dest.writeString(this.collectionRingtoneUri);
        dest.writeInt(this.collectionFavorite);
        dest.writeString(this.id_2);
        dest.writeString(this.itemId);
        dest.writeString(this.title);
        dest.writeInt(this.color);
        dest.writeString(this.location);
        dest.writeString(this.description);
        dest.writeParcelable(this.linkedContact, flags);
        dest.writeLong(this.dtstart);
        dest.writeLong(this.dtend);
        dest.writeString(this.duration);
        dest.writeString(this.timeZone);
        dest.writeByte(this.allDay ? (byte) 1 : (byte) 0);
        dest.writeString(this.rrule);
        dest.writeByte(this.hasReminders ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canModify ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canInvite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canRespond ? (byte) 1 : (byte) 0);
        dest.writeLong(this.begin);
        dest.writeInt(this.startDay);
        dest.writeInt(this.startMinute);
        dest.writeLong(this.end);
        dest.writeInt(this.endDay);
        dest.writeInt(this.endMinute);
        dest.writeByte(this.multiDayDuplicate ? (byte) 1 : (byte) 0);
        dest.writeLong(this.multiDayOriginalBegin);
        dest.writeInt(this.multiDayOriginalStartDay);
        dest.writeInt(this.multiDayOriginalStartMinute);
        dest.writeInt(this.mColumn);
        dest.writeInt(this.mMaxColumns);
        dest.writeByte(this.isEventCopy ? (byte) 1 : (byte) 0);
        dest.writeByte(this.markedForDeletion ? (byte) 1 : (byte) 0);
        dest.writeByte(this.textColorOnColoredBgIsWhite ? (byte) 1 : (byte) 0);
        dest.writeInt(this.textColorOnBlankBg);
        dest.writeLong(this.fakeBegin);
        dest.writeLong(this.fakeEnd);
        dest.writeByte(this.fakeTimes ? (byte) 1 : (byte) 0);
        dest.writeStringArray(this.phoneNumbers);
        dest.writeStringArray(this.emailAddresses);
        dest.writeStringArray(this.websites);
        dest.writeByte(this.flagBoolean1 ? (byte) 1 : (byte) 0);
        dest.writeByte(this.flagBoolean2 ? (byte) 1 : (byte) 0);
        dest.writeByte(this.flagBoolean3 ? (byte) 1 : (byte) 0);
        dest.writeByte(this.flagBoolean4 ? (byte) 1 : (byte) 0);
        dest.writeLong(this.flagLong1);
    }

    /**
     * Reads the fields in the same sequence writeToParcel writes them. Booleans come back as
     * bytes, where any non-zero value is true.
     */
    protected void baseItem(Parcel in) {
        this.accountName = in.readString();
        this.accountType = in.readString();
        this.collectionId = in.readString();
        this.collectionName = in.readString();
        this.collectionColor = in.readInt();
        this.collectionTimeZone = in.readString();
        this.collectionAccessLevel = in.readInt();
        this.collectionIsPrimary = in.readByte() != 0;
        this.collectionVisible = in.readByte() != 0;
        this.collectionRingtoneUri = in.readString();
        this.collectionFavorite = in.readInt();
        this.id_2 = in.readString();
        this.itemId = in.readString();
        this.title = in.readString();
        this.color = in.readInt();
        this.location = in.readString();
        this.description = in.readString();
        // Uses LinkedContact's class loader so the nested Parcelable can be recreated.
        this.linkedContact = in.readParcelable(LinkedContact.class.getClassLoader());
        this.dtstart = in.readLong();
        this.dtend = in.readLong();
        this.duration = in.readString();
        this.timeZone = in.readString();
        this.allDay = in.readByte() != 0;
        this.rrule = in.readString();
        this.hasReminders = in.readByte() != 0;
        this.canModify = in.readByte() != 0;
        this.canInvite = in.readByte() != 0;
        this.canRespond = in.readByte() != 0;
        this.begin = in.readLong();
        this.startDay = in.readInt();
        this.startMinute = in.readInt();
        this.end = in.readLong();
        this.endDay = in.readInt();
        this.endMinute = in.readInt();
        this.multiDayDuplicate = in.readByte() != 0;
        this.multiDayOriginalBegin = in.readLong();
        this.multiDayOriginalStartDay = in.readInt();
        this.multiDayOriginalStartMinute = in.readInt();
        this.mColumn = in.readInt();
        this.mMaxColumns = in.readInt();
        this.isEventCopy = in.readByte() != 0;
        this.markedForDeletion = in.readByte() != 0;
        this.textColorOnColoredBgIsWhite = in.readByte() != 0;
        this.textColorOnBlankBg = in.readInt();
        this.fakeBegin = in.readLong();
        this.fakeEnd = in.readLong();
        this.fakeTimes = in.readByte() != 0;
        this.phoneNumbers = in.createStringArray();
        this.emailAddresses = in.createStringArray();
        this.websites = in.createStringArray();
        this.flagBoolean1 = in.readByte() != 0;
        this.flagBoolean2 = in.readByte() != 0;
        this.flagBoolean3 = in.readByte() != 0;
        this.flagBoolean4 = in.readByte() != 0;
        this.flagLong1 = in.readLong();
    }

    /**
     * Compares colour, the dtstart and dtend values, time zone, all-day flag, location,
     * description, rrule, linked contact, reminders and categories. Ids, title and layout fields
     * are not compared. This item's timeZone must be non-null.
     */
    public boolean valuesEqual(Context context, BaseItem item) {
        if (color != item.getColor()) {
            return false;
        }
        if (dtstart != item.getDtstart()) {
            return false;
        }
        if (dtend != item.getDtend()) {
            return false;
        }
        if (!timeZone.equals(item.getTimeZone())) {
            return false;
        }
        if (allDay != item.isAllDay()) {
            return false;
        }
        // Location is null-sensitive: a null location and an empty string count as different.
        if (location == null && item.getLocation() != null ||
                location != null && item.getLocation() == null ||
                location != null && item.getLocation() != null && !location.equals(item.getLocation())) {
            return false;
        }
        // Description is not: TextUtils.isEmpty treats null and "" alike, so an item with a null
        // description matches one with an empty description.
        if (TextUtils.isEmpty(description) && !TextUtils.isEmpty(item.getDescription()) ||
                !TextUtils.isEmpty(description) && TextUtils.isEmpty(item.getDescription()) ||
                !TextUtils.isEmpty(description) && !TextUtils.isEmpty(item.getDescription()) && !description.equals(item.getDescription())) {
            return false;
        }
        if (rrule != null && item.getRrule() == null ||
                rrule == null && item.getRrule() != null ||
                rrule != null && item.getRrule() != null && !rrule.equals(item.getRrule())) {
            return false;
        }
        if (linkedContact != null && item.getLinkedContact() == null ||
                linkedContact == null && item.getLinkedContact() != null ||
                linkedContact != null && item.getLinkedContact() != null && !linkedContact.equals(item.getLinkedContact())) {
            return false;
        }

        // Both reminder lists must already be non-null, since the plain getters do not load them.
        // Reminders are matched by position, so the same reminders in a different order compare
        // unequal.
        if (reminders.size() != item.getReminders().size()) {
            return false;
        }

        if (reminders.size() == item.getReminders().size()) {
            ArrayList otherReminders = item.getReminders();
            for (int i = 0; i < reminders.size(); i++) {
                BaseReminder reminder = reminders.get(i);
                if (!reminder.valuesEqual((BaseReminder) otherReminders.get(i))) {
                    return false;
                }
            }
        }

        // Categories are compared only when both lists are non-null; if either is null the check
        // is skipped. Matching is by position, as with reminders.
        if (categories != null && item.getCategories() != null) {
            if (categories.size() != item.getCategories().size()) {
                return false;
            }

            if (categories.size() == item.getCategories().size()) {
                ArrayList otherCategories = item.getCategories();
                for (int i = 0; i < categories.size(); i++) {
                    Category category = categories.get(i);
                    if (!category.valuesEqual((Category) otherCategories.get(i))) {
                        return false;
                    }
                }
            }
        }

        // Reached only when every compared value matched.
        return true;
    }
}
