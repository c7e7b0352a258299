/*
 * Holds an optional preset for a new event or task and converts it between a database row,
 * ContentValues, a Parcel and, through Gson, JSON. fromCursor and toValues translate the text time
 * to the integer time column (-1 for all-day) and back, and keep the linked contact as JSON text
 * in its own column. clean turns empty text into null, which matters for isDuplicate because
 * TextUtils.equals counts an empty string and null as different. getTemplateInfo builds a one-line
 * summary from the title, time, duration and location.
 */
package com.welmerel.bizcal.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.Util;

import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

/**
 * A template for new events or tasks. Every value is optional (null = not set by the template).
 * The time is the start as minutes after midnight (as text) or "allday"; the duration is in
 * minutes. Stored in the templates table (see TemplatesManager) and as JSON in settings exports.
 */
public class Template implements Parcelable {

    /** Value of {@link #getTime()} for all-day templates. */
    public static final String TIME_ALL_DAY = "allday";

    private String templateId;
    private String templateName;
    private String generatedName;
    /**
     * Defaults to an event template; fromCursor sets it from template_type.
     */
    private boolean eventTemplate = true;
    private String calendar;
    private String eventTitle;
    private String time;
    /**
     * Boxed so that null can mean the template does not set the value; the same holds for the
     * other Integer fields.
     */
    private Integer duration;
    private String location;
    private String description;
    private String reminder;
    private Integer priority;
    private String guests;
    private Integer showMeAs;
    private Integer privacy;
    private String rrule;
    private String customColorKey;
    private Integer customColor;
    private LinkedContact linkedContact;
    private String categories;
    private String emoticon;
    /**
     * Milliseconds; toValues writes the current time in place of 0.
     */
    private long timestamp;
    private int count;

    /** Id used while a suggested template is not stored yet. */
    private transient String temporaryId;

    public Template() {
    }

    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };

    protected Template(Parcel in) {
        templateId = in.readString();
        templateName = in.readString();
        generatedName = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 written by writeToParcel.
        eventTemplate = in.readByte() != 0;
        calendar = in.readString();
        eventTitle = in.readString();
        time = in.readString();
        // readValue restores a null Integer as null, which readInt could not do.
        duration = (Integer) in.readValue(Integer.class.getClassLoader());
        location = in.readString();
        description = in.readString();
        reminder = in.readString();
        priority = (Integer) in.readValue(Integer.class.getClassLoader());
        guests = in.readString();
        showMeAs = (Integer) in.readValue(Integer.class.getClassLoader());
        privacy = (Integer) in.readValue(Integer.class.getClassLoader());
        rrule = in.readString();
        customColorKey = in.readString();
        customColor = (Integer) in.readValue(Integer.class.getClassLoader());
        // Read at the same position where writeParcelable writes it; every read must follow the
        // write order exactly.
        linkedContact = in.readParcelable(LinkedContact.class.getClassLoader());
        categories = in.readString();
        emoticon = in.readString();
        timestamp = in.readLong();
        count = in.readInt();
        temporaryId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(templateId);
        dest.writeString(templateName);
        dest.writeString(generatedName);
        dest.writeByte((byte) (eventTemplate ? 1 : 0));
        dest.writeString(calendar);
        dest.writeString(eventTitle);
        dest.writeString(time);
        dest.writeValue(duration);
        dest.writeString(location);
        dest.writeString(description);
        dest.writeString(reminder);
        dest.writeValue(priority);
        dest.writeString(guests);
        dest.writeValue(showMeAs);
        dest.writeValue(privacy);
        dest.writeString(rrule);
        dest.writeString(customColorKey);
        dest.writeValue(customColor);
        dest.writeParcelable(linkedContact, flags);
        dest.writeString(categories);
        dest.writeString(emoticon);
        dest.writeLong(timestamp);
        dest.writeInt(count);
        // temporaryId is transient, so Gson leaves it out of JSON, but it is still carried through
        // a Parcel.
        dest.writeString(temporaryId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * ---------------- database ----------------
     */

    public Template fromCursor(Cursor c) {
        templateId = getString(c, "_id");
        templateName = getString(c, "template_name");
        // A null or 0 type means event and any other value means task; this mirrors toValues
        // writing 0 or 1.
        eventTemplate = getInteger(c, "template_type") == null || getInteger(c, "template_type") == 0;
        calendar = getString(c, "calendar_name_and_account");
        eventTitle = getString(c, "title");
        Integer timeValue = getInteger(c, "time");
        // Any negative stored time means all-day; otherwise the minute count becomes text, e.g.
        // 540 becomes "540" (9:00). Null stays null.
        time = timeValue == null ? null : (timeValue < 0 ? TIME_ALL_DAY : Integer.toString(timeValue));
        duration = getInteger(c, "duration_days");
        location = getString(c, "location");
        description = getString(c, "description");
        reminder = getString(c, "reminder");
        priority = getInteger(c, "priority");
        guests = getString(c, "guests");
        showMeAs = getInteger(c, "show_me_as");
        privacy = getInteger(c, "privacy");
        rrule = getString(c, "rrule");
        customColorKey = getString(c, "custom_color_key");
        customColor = getInteger(c, "custom_color");
        // The contact column holds JSON text, parsed back into a LinkedContact here.
        linkedContact = Util.parseLinkedContact(Util.getSimpleGson(), getString(c, "linkedcontact"));
        categories = getString(c, "categories");
        emoticon = getString(c, "emoticon");
        Integer ts = getInteger(c, "timestamp");
        int idx = c.getColumnIndex("timestamp");
        // getInteger serves only as the null check; the value itself is read with getLong, so a
        // large millisecond count is kept whole.
        timestamp = idx == -1 || ts == null ? 0 : c.getLong(idx);
        Integer cnt = getInteger(c, "count");
        count = cnt == null ? 0 : cnt;
        return this;
    }

    private static String getString(Cursor c, String column) {
        int idx = c.getColumnIndex(column);
        return idx == -1 ? null : c.getString(idx);
    }

    private static Integer getInteger(Cursor c, String column) {
        int idx = c.getColumnIndex(column);
        // Null both for a missing column and for an SQL NULL, so callers cannot tell the two
        // apart.
        return idx == -1 || c.isNull(idx) ? null : c.getInt(idx);
    }

    /** Values of the templates table (without the sync flags, which the provider sets). */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("_id", templateId);
        // Falls back to the generated name, then to an empty string, so the name column never gets
        // NULL.
        values.put("template_name", templateName != null ? templateName : (generatedName != null ? generatedName : ""));
        values.put("template_type", eventTemplate ? 0 : 1);
        values.put("calendar_name_and_account", calendar);
        values.put("title", eventTitle);
        // Reverses fromCursor: null gives NULL, allday gives -1, "570" gives 570, and text that is
        // not a whole number, such as "9:30", gives NULL.
        if (time == null) {
            values.putNull("time");
        } else if (TIME_ALL_DAY.equals(time)) {
            values.put("time", -1);
        } else {
            try {
                values.put("time", Integer.parseInt(time));
            } catch (NumberFormatException e) {
                values.putNull("time");
            }
        }
        values.put("duration_days", duration);
        values.put("location", location);
        values.put("description", description);
        values.put("reminder", reminder);
        values.put("priority", priority);
        values.put("guests", guests);
        values.put("show_me_as", showMeAs);
        values.put("privacy", privacy);
        values.put("rrule", rrule);
        values.put("custom_color_key", customColorKey);
        values.put("custom_color", customColor);
        values.put("linkedcontact", linkedContact != null ? Util.getSimpleGson().toJson(linkedContact) : null);
        values.put("categories", categories);
        values.put("emoticon", emoticon);
        // A zero timestamp is written as the current time; the field itself keeps 0.
        values.put("timestamp", timestamp != 0 ? timestamp : System.currentTimeMillis());
        values.put("count", count);
        return values;
    }

    /*
     * ---------------- logic ----------------
     */

    /** Empty texts become null (not set). */
    public void clean() {
        // Only text fields are cleaned; generatedName and the numeric fields keep their values.
        templateName = emptyToNull(templateName);
        calendar = emptyToNull(calendar);
        eventTitle = emptyToNull(eventTitle);
        time = emptyToNull(time);
        location = emptyToNull(location);
        description = emptyToNull(description);
        reminder = emptyToNull(reminder);
        guests = emptyToNull(guests);
        rrule = emptyToNull(rrule);
        customColorKey = emptyToNull(customColorKey);
        categories = emptyToNull(categories);
        emoticon = emptyToNull(emoticon);
    }

    private static String emptyToNull(String s) {
        return TextUtils.isEmpty(s) ? null : s;
    }

    /**
     * A template can create an item without the editor when it says what to create and where: a
     * title, a calendar (or list) and, for events, a start time.
     */
    public boolean canBeAppliedDirectly() {
        // Task templates need no time; for event templates TIME_ALL_DAY counts as a time, so
        // all-day event templates qualify.
        return !TextUtils.isEmpty(eventTitle) && !TextUtils.isEmpty(calendar) && (!eventTemplate || !TextUtils.isEmpty(time));
    }

    /**
     * Same content as the other template; the names count only when ignoreName is false.
     */
    public boolean isDuplicate(Template other, boolean ignoreName) {
        if (other == null) {
            return false;
        }
        // With ignoreName false the names must match exactly; null and an empty string count as
        // different.
        if (!ignoreName && !TextUtils.equals(templateName, other.templateName)) {
            return false;
        }
        // templateId, generatedName, customColorKey, timestamp, count and temporaryId are not
        // compared, so copies with different ids or usage still match; the contact is compared
        // with LinkedContact.equals, which includes its id.
        return eventTemplate == other.eventTemplate
                && TextUtils.equals(calendar, other.calendar)
                && TextUtils.equals(eventTitle, other.eventTitle)
                && TextUtils.equals(time, other.time)
                && Objects.equals(duration, other.duration)
                && TextUtils.equals(location, other.location)
                && TextUtils.equals(description, other.description)
                && TextUtils.equals(reminder, other.reminder)
                && Objects.equals(priority, other.priority)
                && TextUtils.equals(guests, other.guests)
                && Objects.equals(showMeAs, other.showMeAs)
                && Objects.equals(privacy, other.privacy)
                && TextUtils.equals(rrule, other.rrule)
                && Objects.equals(customColor, other.customColor)
                && Objects.equals(linkedContact, other.linkedContact)
                && TextUtils.equals(categories, other.categories)
                && TextUtils.equals(emoticon, other.emoticon);
    }

    /**
     * One line describing what the template sets: title, start time, duration and location.
     */
    public String getTemplateInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(eventTitle)) {
            sb.append(eventTitle);
        }
        // All-day templates and templates without a time show no clock time.
        if (time != null && !TIME_ALL_DAY.equals(time)) {
            try {
                int minutes = Integer.parseInt(time);
                // Puts the time on the epoch day in UTC and formats it in UTC as well, so the
                // device's time zone cannot shift it: 570 minutes gives hour 9, minute 30, shown
                // in the user's 12- or 24-hour format.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                cal.setTimeInMillis(0);
                cal.set(Calendar.HOUR_OF_DAY, minutes / 60);
                cal.set(Calendar.MINUTE, minutes % 60);
                java.text.DateFormat format = DateFormat.getTimeFormat(context);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                appendPart(sb, format.format(cal.getTime()));
            } catch (NumberFormatException e) {
                // no start time shown
            }
        }
        if (duration != null && duration > 0) {
            // For all-day templates 1440 minutes are added before formatting, e.g. a duration of
            // 60 is formatted as 1500 minutes; a null or non-positive duration shows nothing.
            appendPart(sb, DateTimeUtil.formatMinutes(context, TIME_ALL_DAY.equals(time) ? duration + 1440 : duration, false));
        }
        if (!TextUtils.isEmpty(location)) {
            appendPart(sb, location);
        }
        return sb.toString();
    }

    /**
     * Empty parts are skipped, and the comma goes only between parts, so a template without a
     * title starts with its time.
     */
    private static void appendPart(StringBuilder sb, String part) {
        if (TextUtils.isEmpty(part)) {
            return;
        }
        if (sb.length() > 0) {
            sb.append(", ");
        }
        sb.append(part);
    }

    /*
     * ---------------- accessors ----------------
     */

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getGeneratedName() {
        return generatedName;
    }

    public void setGeneratedName(String generatedName) {
        this.generatedName = generatedName;
    }

    public boolean isEventTemplate() {
        return eventTemplate;
    }

    public void setEventTemplate(boolean eventTemplate) {
        this.eventTemplate = eventTemplate;
    }

    /** Id of the calendar or task list. */
    public String getCalendar() {
        return calendar;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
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

    public String getReminder() {
        return reminder;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getGuests() {
        return guests;
    }

    public void setGuests(String guests) {
        this.guests = guests;
    }

    public Integer getShowMeAs() {
        return showMeAs;
    }

    public void setShowMeAs(Integer showMeAs) {
        this.showMeAs = showMeAs;
    }

    public Integer getPrivacy() {
        return privacy;
    }

    public void setPrivacy(Integer privacy) {
        this.privacy = privacy;
    }

    public String getRrule() {
        return rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public String getCustomColorKey() {
        return customColorKey;
    }

    public void setCustomColorKey(String customColorKey) {
        this.customColorKey = customColorKey;
    }

    public Integer getCustomColor() {
        return customColor;
    }

    public void setCustomColor(Integer customColor) {
        this.customColor = customColor;
    }

    public LinkedContact getLinkedContact() {
        return linkedContact;
    }

    public void setLinkedContact(LinkedContact linkedContact) {
        this.linkedContact = linkedContact;
    }

    /** Category ids as comma separated list. */
    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getEmoticon() {
        return emoticon;
    }

    public void setEmoticon(String emoticon) {
        this.emoticon = emoticon;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTemporaryId() {
        // Not written by toValues or to JSON; only the Parcel carries it.
        return temporaryId;
    }

    public void setTemporaryId(String temporaryId) {
        this.temporaryId = temporaryId;
    }
}
