package com.welmerel.bizcal.watch.model;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * An event, task or birthday as the watch shows and edits it. Built from a MinimalBaseItem the
 * phone sent (fromMinimalBaseItem), from plain values (fromData) or field by field (voice input).
 * Instances travel as JSON through WatchModelUtil.getGson(), which adds the subtype label; the
 * phone reads the same class, so field names here are the wire format of "/update_item",
 * "/insert_item", "/delete_item" and the other item requests.
 * <p>
 * Days are Julian days and minutes are minutes after midnight: all-day items are read in UTC,
 * timed items in the device zone, as the phone's own items do.
 */
public abstract class WatchBaseItem {

    /** No reminder chosen; the phone then adds none on insert. */
    public static final int NO_REMINDER = -999;

    protected String itemId;
    protected String collectionId;
    protected String title;
    protected String location;
    protected String description;
    protected String rrule;
    protected String duration;
    protected String timezone;
    protected int color;
    protected boolean allDay;
    protected boolean synced;

    protected long begin;
    protected long end;
    protected int startDay;
    protected int endDay;
    protected int startMinute;
    protected int endMinute;

    protected long multiDayOriginalBegin;
    protected int multiDayOriginalStartDay;
    protected int multiDayOriginalStartMinute;
    protected boolean multiDayDuplicate;

    // The instance as the phone sent it; edits on the watch leave these alone, so the phone can
    // still find the instance that was changed.
    protected long multiDayOriginalBeginBeforeModification;
    protected int multiDayOriginalStartDayBeforeModification;
    protected int endDayBeforeModification;

    protected boolean headerEvent;
    protected int reminderTime = NO_REMINDER;

    // Month row layout only; never sent.
    protected transient int column;
    protected transient int maxColumns;

    /**
     * Copies the values of the phone's item and computes days and minutes with the given scratch
     * calendar (its zone is restored afterwards).
     */
    public WatchBaseItem fromMinimalBaseItem(MinimalBaseItem item, Calendar calendar) {
        itemId = item.getItemId();
        collectionId = item.getCollectionId();
        title = item.getTitle();
        location = item.getLocation();
        description = item.getDescription();
        rrule = item.getRrule();
        color = item.getColor();
        allDay = item.isAllDay();
        synced = item.isSynced();
        begin = item.getBegin();
        end = item.getEnd();
        timezone = allDay ? "UTC" : TimeZone.getDefault().getID();
        multiDayDuplicate = false;

        computeStartAndEndDay(calendar);
        rememberOriginal();
        return this;
    }

    /**
     * Builds the item from plain values, e.g. when the detail screen turns an event into a task.
     */
    public WatchBaseItem fromData(String itemId, String title, String location, String description, long begin, long end,
                                  int color, boolean allDay, String rrule, boolean synced, String collectionId) {
        this.itemId = itemId;
        this.title = title;
        this.location = location;
        this.description = description;
        this.begin = begin;
        this.end = end;
        this.color = color;
        this.allDay = allDay;
        this.rrule = rrule;
        this.synced = synced;
        this.collectionId = collectionId;
        this.timezone = allDay ? "UTC" : TimeZone.getDefault().getID();
        this.multiDayDuplicate = false;

        computeStartAndEndDay(Calendar.getInstance());
        rememberOriginal();
        return this;
    }

    private void rememberOriginal() {
        multiDayOriginalBeginBeforeModification = multiDayOriginalBegin;
        multiDayOriginalStartDayBeforeModification = multiDayOriginalStartDay;
        endDayBeforeModification = endDay;
    }

    /**
     * Recomputes start/end day and minute from begin and end. The all-day end is an exclusive
     * midnight, so 1 ms is taken off to land on the last covered day. A multi-day duplicate keeps
     * the values of its original item.
     */
    public void computeStartAndEndDay(Calendar calendar) {
        TimeZone previousZone = calendar.getTimeZone();
        calendar.setTimeZone(allDay ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());

        calendar.setTimeInMillis(begin);
        startDay = SharedDateTimeUtil.getJulianDay(calendar);
        startMinute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

        calendar.setTimeInMillis(allDay && end > begin ? end - 1 : end);
        endDay = SharedDateTimeUtil.getJulianDay(calendar);
        endMinute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

        if (!multiDayDuplicate) {
            multiDayOriginalBegin = begin;
            multiDayOriginalStartDay = startDay;
            multiDayOriginalStartMinute = startMinute;
        }

        calendar.setTimeZone(previousZone);
    }

    /**
     * A timed item running from midnight to midnight for at least one full day (how Exchange
     * stores all-day events).
     */
    public boolean isExchangeAllDay() {
        return !allDay && multiDayOriginalStartMinute == 0 && startMinute == 0 && endMinute == 0
                && (end - begin) >= 24L * 60 * 60 * 1000;
    }

    /**
     * A multi-day duplicate whose slice spans more than one day is drawn like an all-day item.
     */
    public boolean drawAsAllDay() {
        return allDay || (multiDayDuplicate && startDay != endDay) || isExchangeAllDay();
    }

    public String getItemTitleOrNoTitle(Context context) {
        if (TextUtils.isEmpty(title)) {
            return context.getString(R.string.empty_event_task_title_placeholder);
        }
        return title;
    }

    /**
     * Same value as MinimalBaseItem.getHashCode of the item it was made from (it uses the begin
     * the phone sent), so an item without id can still be matched.
     */
    public long getHashCode() {
        long originalBegin = multiDayOriginalBeginBeforeModification != 0 ? multiDayOriginalBeginBeforeModification : begin;
        return WatchModelUtil.getItemHashCode(title, originalBegin, end, color, allDay, location, description, rrule, collectionId);
    }

    /**
     * The watch keeps only whether the phone's item has a sync id; a synced item answers an empty
     * id, an unsynced one null.
     */
    public String getSyncId() {
        return synced ? "" : null;
    }

    /**
     * Values for inserting this item as a row of CalendarContract.Events (phone side).
     */
    public ContentValues toValues(boolean isInsert, boolean syncAdapterWorkaround) {
        ContentValues values = new ContentValues();
        if (syncAdapterWorkaround) {
            values.put(CalendarContract.Events.DIRTY, 1);
        }
        if (isInsert) {
            values.put(CalendarContract.Events.HAS_ATTENDEE_DATA, 1);
        }
        values.put(CalendarContract.Events.CALENDAR_ID, collectionId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.DTSTART, begin);
        // Recurring rows carry DURATION and no DTEND, single rows the reverse.
        if (!TextUtils.isEmpty(rrule)) {
            values.put(CalendarContract.Events.DURATION, duration);
            values.putNull(CalendarContract.Events.DTEND);
        } else {
            values.put(CalendarContract.Events.DTEND, end);
            values.putNull(CalendarContract.Events.DURATION);
        }
        values.put(CalendarContract.Events.EVENT_TIMEZONE, timezone != null ? timezone : (allDay ? "UTC" : TimeZone.getDefault().getID()));
        values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        values.put(CalendarContract.Events.RRULE, rrule);
        return values;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getRrule() {
        return rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTimeZone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setIsAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public boolean isSynced() {
        return synced;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public int getStartDay() {
        return startDay;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public int getEndDay() {
        return endDay;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public long getMultiDayOriginalBegin() {
        return multiDayOriginalBegin;
    }

    public int getMultiDayOriginalStartDay() {
        return multiDayOriginalStartDay;
    }

    public int getMultiDayOriginalStartMinute() {
        return multiDayOriginalStartMinute;
    }

    public boolean isMultiDayDuplicate() {
        return multiDayDuplicate;
    }

    public void setMultiDayDuplicate(boolean multiDayDuplicate) {
        this.multiDayDuplicate = multiDayDuplicate;
    }

    public long getMultiDayOriginalBeginBeforeModification() {
        return multiDayOriginalBeginBeforeModification;
    }

    public int getMultiDayOriginalStartDayBeforeModification() {
        return multiDayOriginalStartDayBeforeModification;
    }

    public int getEndDayBeforeModification() {
        return endDayBeforeModification;
    }

    public boolean isHeaderEvent() {
        return headerEvent;
    }

    public void setHeaderEvent(boolean headerEvent) {
        this.headerEvent = headerEvent;
    }

    public int getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(int reminderTime) {
        this.reminderTime = reminderTime;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getMaxColumns() {
        return maxColumns;
    }

    public void setMaxColumns(int maxColumns) {
        this.maxColumns = maxColumns;
    }
}
