package com.welmerel.bizcal.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.appcompat.view.ActionMode;

import com.google.gson.Gson;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.ShareDialogFragment;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.data.model.LinkedContact;
import com.welmerel.bizcal.data.model.attachments.Attachment;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.CategoriesLoaderHelper;
import com.welmerel.bizcal.data.ops.ItemContentLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers around events and tasks: ordering and layout columns, the app's own data kept inside the
 * description of an item, colour keys, categories, sub tasks and a few item operations.
 * <p>
 * Data the calendar provider has no column for is written to the end of the description, one
 * marker line each:
 * <pre>
 * BC2-Emoticon: &lt;emoticon&gt;
 * &lt;linked contact, as LinkedContact.toDescription writes it&gt;
 * BC2-Cancelled
 * BC2-Color: #AARRGGBB
 * BC2-Time: H:mm            (task start time, for task services without times)
 * BC2-Priority: n           (task priority, for task services without priorities)
 * BC2-Attachment ...        (blocks written by Attachment.toDescription, always last)
 * </pre>
 */
public final class EventUtil {

    public static final String EMOTICON_MARKER = "BC2-Emoticon: ";
    public static final String EVENT_CANCELLED_MARKER = "BC2-Cancelled";
    public static final String COLOR_MARKER = "BC2-Color: ";
    public static final String TASK_TIME_MARKER = "BC2-Time: ";
    public static final String TASK_PRIORITY_MARKER = "BC2-Priority: ";

    /** Task priorities as stored in the tasks table. */
    public static final int PRIORITY_NONE = 0;
    public static final int PRIORITY_LOW = 1;
    public static final int PRIORITY_MEDIUM = 2;
    public static final int PRIORITY_HIGH = 3;

    /** The 24 calendar colours of Google Calendar. */
    public static final int[] GOOGLE_CALENDAR_COLORS = {
            0xFFAC725E, 0xFFD06B64, 0xFFF83A22, 0xFFFA573C, 0xFFFF7537, 0xFFFFAD46,
            0xFF42D692, 0xFF16A765, 0xFF7BD148, 0xFFB3DC6C, 0xFFFBE983, 0xFFFAD165,
            0xFF92E1C0, 0xFF9FE1E7, 0xFF9FC6E7, 0xFF4986E7, 0xFF9A9CFF, 0xFFB99AFF,
            0xFFC2C2C2, 0xFFCABDBF, 0xFFCCA6AC, 0xFFF691B2, 0xFFCD74E6, 0xFFA47AE2};

    /** The 11 event colours of Google Calendar (Tomato ... Graphite). */
    public static final int[] GOOGLE_EVENT_COLORS = {
            0xFFD50000, 0xFFE67C73, 0xFFF4511E, 0xFFF6BF26, 0xFF33B679, 0xFF0B8043,
            0xFF039BE5, 0xFF3F51B5, 0xFF7986CB, 0xFF8E24AA, 0xFF616161};

    /** Colours offered for items whose calendar has no colour palette of its own. */
    public static final int[] ADDITIONAL_BASE_ITEM_COLORS = {
            0xFFD50000, 0xFFE67C73, 0xFFF4511E, 0xFFEF6C00, 0xFFF6BF26, 0xFFC0CA33,
            0xFF33B679, 0xFF0B8043, 0xFF009688, 0xFF039BE5, 0xFF4285F4, 0xFF3F51B5,
            0xFF7986CB, 0xFFB39DDB, 0xFF9E69AF, 0xFF8E24AA, 0xFFAD1457, 0xFFD81B60,
            0xFF795548, 0xFFA79B8E, 0xFF616161};

    private static final Pattern COLOR_PATTERN = Pattern.compile("(?m)^" + Pattern.quote(COLOR_MARKER) + "(#[0-9A-Fa-f]{6,8})[ \\t]*$\\n?");
    private static final Pattern TASK_TIME_PATTERN = Pattern.compile(Pattern.quote(TASK_TIME_MARKER) + "(\\d{1,2}):(\\d{2})");
    private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

    private static Boolean sDeviceHasEmuiRom;

    private EventUtil() {
    }

    // ================================================================ device

    /** True on Huawei/Honor devices with EMUI, whose calendar provider needs workarounds. */
    public static boolean deviceHasEmuiRom() {
        if (sDeviceHasEmuiRom == null) {
            String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER.toLowerCase(Locale.ROOT) : "";
            String display = Build.DISPLAY != null ? Build.DISPLAY.toLowerCase(Locale.ROOT) : "";
            sDeviceHasEmuiRom = manufacturer.contains("huawei") || manufacturer.contains("honor") || display.contains("emui");
        }
        return sDeviceHasEmuiRom;
    }

    /**
     * EMUI's calendar provider does not tell observers about changes made to a calendar's events;
     * this announces them so loaders and widgets reload.
     */
    public static void executeWorkaroundForEmuiRoms(Context context, String collectionId) {
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        resolver.notifyChange(CalendarContract.Events.CONTENT_URI, null);
        resolver.notifyChange(CalendarContract.Instances.CONTENT_URI, null);
        if (collectionId != null) {
            resolver.notifyChange(Uri.withAppendedPath(CalendarContract.Calendars.CONTENT_URI, collectionId), null);
        }
    }

    public static boolean isExchangeAccount(String accountType) {
        if (accountType == null) {
            return false;
        }
        String type = accountType.toLowerCase(Locale.ROOT);
        return type.contains("exchange") || type.contains("eas");
    }

    // ================================================================ ordering and layout

    private static final Comparator<Object> ITEM_ORDER = (o1, o2) -> {
        BaseItem a = (BaseItem) o1;
        BaseItem b = (BaseItem) o2;
        if (a.getStartDay() != b.getStartDay()) {
            return a.getStartDay() < b.getStartDay() ? -1 : 1;
        }
        boolean allDayA = a.drawAsAllDay();
        boolean allDayB = b.drawAsAllDay();
        if (allDayA != allDayB) {
            return allDayA ? -1 : 1;
        }
        if (a.getStartMinute() != b.getStartMinute()) {
            return a.getStartMinute() < b.getStartMinute() ? -1 : 1;
        }
        if (a.getEnd() != b.getEnd()) {
            // the longer item first
            return a.getEnd() > b.getEnd() ? -1 : 1;
        }
        String titleA = a.getTitle() != null ? a.getTitle() : "";
        String titleB = b.getTitle() != null ? b.getTitle() : "";
        return titleA.compareToIgnoreCase(titleB);
    };

    /** Orders items by day, all-day first, start time, longer first, then title. */
    @SuppressWarnings("unchecked")
    public static void sortEvents(List items) {
        if (items != null && items.size() > 1) {
            Collections.sort(items, ITEM_ORDER);
        }
    }

    @SuppressWarnings("unchecked")
    public static void sortEventsByItemId(List items) {
        if (items == null) {
            return;
        }
        Collections.sort(items, (o1, o2) -> {
            String a = ((BaseItem) o1).getItemId();
            String b = ((BaseItem) o2).getItemId();
            if (a == null || b == null) {
                return a == null ? (b == null ? 0 : -1) : 1;
            }
            try {
                return Long.compare(Long.parseLong(a), Long.parseLong(b));
            } catch (NumberFormatException e) {
                return a.compareTo(b);
            }
        });
    }

    /** Organizer first, then accepted, tentative, no answer, declined; then by name or mail. */
    @SuppressWarnings("unchecked")
    public static void sortAttendees(List attendees) {
        if (attendees == null) {
            return;
        }
        Collections.sort(attendees, (o1, o2) -> {
            EventAttendee a = (EventAttendee) o1;
            EventAttendee b = (EventAttendee) o2;
            boolean organizerA = a.getRelationship() == CalendarContract.Attendees.RELATIONSHIP_ORGANIZER;
            boolean organizerB = b.getRelationship() == CalendarContract.Attendees.RELATIONSHIP_ORGANIZER;
            if (organizerA != organizerB) {
                return organizerA ? -1 : 1;
            }
            int rankA = attendeeStatusRank(a.getStatus());
            int rankB = attendeeStatusRank(b.getStatus());
            if (rankA != rankB) {
                return rankA - rankB;
            }
            return attendeeLabel(a).compareToIgnoreCase(attendeeLabel(b));
        });
    }

    private static int attendeeStatusRank(int status) {
        switch (status) {
            case CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED:
                return 0;
            case CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE:
                return 1;
            case CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED:
                return 3;
            default:
                return 2;
        }
    }

    private static String attendeeLabel(EventAttendee attendee) {
        String name = attendee.getName();
        if (TextUtils.isEmpty(name)) {
            name = attendee.getEmail();
        }
        return name != null ? name : "";
    }

    /**
     * Sorts sub tasks like the task list sort modes: 0, 7, 8 due date ascending, 1 due date
     * descending, 2 priority high to low, 3 title A-Z, 4 title Z-A, 5 priority low to high; any
     * other mode keeps the manual position.
     *
     * @param completedLast completed sub tasks after the open ones
     * @param descending    reverse the resulting order (completed ones stay last)
     */
    @SuppressWarnings("unchecked")
    public static void sortSubTasks(List subtasks, int sortMode, boolean completedLast, boolean descending) {
        if (subtasks == null || subtasks.size() < 2) {
            return;
        }
        Comparator<Task> order;
        Comparator<Task> byDue = (a, b) -> Long.compare(a.getDtstart(), b.getDtstart());
        Comparator<Task> byTitle = (a, b) -> String.valueOf(a.getTitle()).compareToIgnoreCase(String.valueOf(b.getTitle()));
        Comparator<Task> byPosition = (a, b) -> Integer.compare(a.getPosition(), b.getPosition());
        switch (sortMode) {
            case 0:
            case 7:
            case 8:
                order = byDue.thenComparing(byPosition);
                break;
            case 1:
                order = byDue.reversed().thenComparing(byPosition);
                break;
            case 2:
                order = ((Comparator<Task>) (a, b) -> Integer.compare(b.getPriority(), a.getPriority())).thenComparing(byDue);
                break;
            case 3:
                order = byTitle;
                break;
            case 4:
                order = byTitle.reversed();
                break;
            case 5:
                order = ((Comparator<Task>) (a, b) -> Integer.compare(a.getPriority(), b.getPriority())).thenComparing(byDue);
                break;
            default:
                order = byPosition;
                break;
        }
        if (descending) {
            order = order.reversed();
        }
        if (completedLast) {
            order = ((Comparator<Task>) (a, b) -> Boolean.compare(a.isStatus(), b.isStatus())).thenComparing(order);
        }
        Collections.sort((List<Task>) subtasks, order);
    }

    /**
     * Places overlapping items of a day side by side: sets each item's column and the number of
     * columns of its group of overlapping items (max columns).
     *
     * @param minDurationMillis an item occupies at least this long (its minimum drawn height)
     * @param separateAllDay    lay out all-day items among themselves, apart from timed items
     * @param setMaxColumns     also set the max columns of each group
     */
    public static void computePositions(List items, long minDurationMillis, boolean separateAllDay, boolean setMaxColumns) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // group by day (and all-day / timed)
        Map<String, List<BaseItem>> groups = new LinkedHashMap<>();
        for (Object object : items) {
            if (!(object instanceof BaseItem)) {
                continue;
            }
            BaseItem item = (BaseItem) object;
            String key = item.getStartDay() + (separateAllDay && item.drawAsAllDay() ? "a" : "t");
            List<BaseItem> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(item);
        }
        for (List<BaseItem> group : groups.values()) {
            layoutColumns(group, minDurationMillis, setMaxColumns);
        }
    }

    private static void layoutColumns(List<BaseItem> group, long minDurationMillis, boolean setMaxColumns) {
        List<BaseItem> sorted = new ArrayList<>(group);
        Collections.sort(sorted, (a, b) -> {
            long beginA = positionBegin(a);
            long beginB = positionBegin(b);
            if (beginA != beginB) {
                return beginA < beginB ? -1 : 1;
            }
            return Long.compare(positionEnd(b, minDurationMillis), positionEnd(a, minDurationMillis));
        });
        List<Long> columnEnds = new ArrayList<>();
        List<BaseItem> cluster = new ArrayList<>();
        long clusterEnd = Long.MIN_VALUE;
        for (BaseItem item : sorted) {
            long begin = positionBegin(item);
            long end = positionEnd(item, minDurationMillis);
            if (!cluster.isEmpty() && begin >= clusterEnd) {
                finishCluster(cluster, columnEnds.size(), setMaxColumns);
                cluster.clear();
                columnEnds.clear();
            }
            int column = -1;
            for (int i = 0; i < columnEnds.size(); i++) {
                if (columnEnds.get(i) <= begin) {
                    column = i;
                    break;
                }
            }
            if (column == -1) {
                column = columnEnds.size();
                columnEnds.add(end);
            } else {
                columnEnds.set(column, end);
            }
            item.setColumn(column);
            cluster.add(item);
            clusterEnd = cluster.size() == 1 ? end : Math.max(clusterEnd, end);
        }
        finishCluster(cluster, columnEnds.size(), setMaxColumns);
    }

    private static void finishCluster(List<BaseItem> cluster, int columns, boolean setMaxColumns) {
        if (setMaxColumns) {
            for (BaseItem item : cluster) {
                item.setMaxColumns(columns);
            }
        }
    }

    private static long positionBegin(BaseItem item) {
        return item.drawAsAllDay() ? 0 : item.getStartMinute() * 60000L;
    }

    private static long positionEnd(BaseItem item, long minDurationMillis) {
        if (item.drawAsAllDay()) {
            return DAY_MILLIS;
        }
        long begin = positionBegin(item);
        long end = item.getEndDay() > item.getStartDay() ? DAY_MILLIS : item.getEndMinute() * 60000L;
        return Math.max(end, begin + Math.max(minDurationMillis, 1));
    }

    /** Same item, same occurrence and same kind (event, task, birthday). */
    public static boolean eventsAreSameInstancesAndType(BaseItem first, BaseItem second) {
        if (first == null || second == null) {
            return false;
        }
        return first.getClass() == second.getClass()
                && TextUtils.equals(first.getItemId(), second.getItemId())
                && first.getMultiDayOriginalBegin() == second.getMultiDayOriginalBegin();
    }

    // ================================================================ time checks

    /**
     * Whether the item is over: timed items when their end has passed, all-day items and birthdays
     * when their last day is before today, tasks when done or due before now.
     */
    public static boolean eventIsInPast(BaseItem item, Context context) {
        if (item == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        int today = SharedDateTimeUtil.getJulianDay(Calendar.getInstance());
        if (item instanceof Birthday) {
            return item.getStartDay() < today;
        }
        if (item instanceof Task) {
            Task task = (Task) item;
            if (task.isStatus()) {
                return true;
            }
            if (!task.hasDueDate()) {
                return false;
            }
            return task.isAllDay() ? task.getStartDay() < today : task.getBegin() < now;
        }
        if (item.isAllDay()) {
            // all-day items run from midnight UTC to an exclusive midnight UTC
            return SharedDateTimeUtil.getJulianDay(item.getEnd() - 1, 0) < today;
        }
        return item.getEnd() < now;
    }

    /** True when the instant is midnight UTC (how task services store a date without time). */
    public static boolean isMidnight(long millis) {
        return millis % DAY_MILLIS == 0;
    }

    /**
     * All-day items have reminders at a time of day before the day (e.g. "1 day before at 9:00"),
     * except on Exchange, whose all-day reminders are plain minutes before.
     */
    public static boolean useAllDayReminders(boolean allDay) {
        return allDay;
    }

    public static boolean useAllDayReminders(BaseItem item) {
        return item != null && (item.isAllDay() || item instanceof Birthday) && !isExchangeAccount(item.getAccountType());
    }

    /**
     * Google adds contacts' birthdays to the primary calendar as yearly all-day events; the app
     * shows birthdays itself, so those are recognised by their title.
     */
    public static boolean isGoogleBirthdayInPrimaryCalendar(BaseItem item, Pattern googleBirthdayPattern) {
        if (item == null || googleBirthdayPattern == null || !(item instanceof Event)) {
            return false;
        }
        if (!item.isAllDay() || !item.isCollectionIsPrimary() || !"com.google".equals(item.getAccountType())) {
            return false;
        }
        String rrule = item.getRrule();
        if (rrule == null || !rrule.toUpperCase(Locale.ROOT).contains("FREQ=YEARLY")) {
            return false;
        }
        return item.getTitle() != null && googleBirthdayPattern.matcher(item.getTitle()).find();
    }

    // ================================================================ description data

    private static String getMarkerLineValue(String description, String marker) {
        if (description == null) {
            return null;
        }
        int index = description.indexOf(marker);
        if (index < 0) {
            return null;
        }
        int start = index + marker.length();
        int end = description.indexOf('\n', start);
        return (end < 0 ? description.substring(start) : description.substring(start, end)).trim();
    }

    private static String removeMarkerLine(String description, String marker) {
        if (description == null) {
            return null;
        }
        int index = description.indexOf(marker);
        if (index < 0) {
            return description;
        }
        int end = description.indexOf('\n', index);
        String before = description.substring(0, index);
        String after = end < 0 ? "" : description.substring(end + 1);
        if (before.endsWith("\n") && after.isEmpty()) {
            before = before.substring(0, before.length() - 1);
        }
        return before + after;
    }

    public static String getEmoticonFromDescription(String description) {
        String emoticon = getMarkerLineValue(description, EMOTICON_MARKER);
        return TextUtils.isEmpty(emoticon) ? null : emoticon;
    }

    public static String getDescriptionWithoutEmoticon(String description) {
        return removeMarkerLine(description, EMOTICON_MARKER);
    }

    public static boolean getEventCancelledFromDescription(String description) {
        return description != null && description.contains(EVENT_CANCELLED_MARKER);
    }

    public static String getDescriptionWithoutEventCancelled(String description) {
        return removeMarkerLine(description, EVENT_CANCELLED_MARKER);
    }

    /** @return the colour kept in the description, or -1 when there is none */
    public static int getColorFromDescription(String description) {
        if (description == null) {
            return -1;
        }
        Matcher matcher = COLOR_PATTERN.matcher(description);
        if (matcher.find()) {
            try {
                return Color.parseColor(matcher.group(1));
            } catch (IllegalArgumentException e) {
                return -1;
            }
        }
        return -1;
    }

    public static String getDescriptionWithoutColor(String description) {
        if (description == null) {
            return null;
        }
        return COLOR_PATTERN.matcher(description).replaceAll("");
    }

    /** Minute of the day kept in a task's description ("BC2-Time: 9:30"), else the given minutes. */
    public static int getTaskStartMinutesFromDescription(String description, int minutes) {
        if (description == null) {
            return minutes;
        }
        Matcher matcher = TASK_TIME_PATTERN.matcher(description);
        if (matcher.find()) {
            int hours = Integer.parseInt(matcher.group(1));
            int mins = Integer.parseInt(matcher.group(2));
            if (hours < 24 && mins < 60) {
                return hours * 60 + mins;
            }
        }
        return minutes;
    }

    private static String cancelledPrefix(Context context) {
        return context.getString(R.string.event_cancelled_title_prefix) + " ";
    }

    /** Title shown in other calendar apps for a cancelled event, e.g. "Cancelled: Meeting". */
    public static String eventCancelledToTitle(String title, Context context) {
        String plain = getTitleWithoutEventCancelled(title, context);
        return cancelledPrefix(context) + (plain != null ? plain : "");
    }

    public static String getTitleWithoutEventCancelled(String title, Context context) {
        if (title == null || context == null) {
            return title;
        }
        String prefix = cancelledPrefix(context);
        return title.startsWith(prefix) ? title.substring(prefix.length()) : title;
    }

    /**
     * Whether an event's own colour must be kept in its description: the calendar stores it only
     * through a colour key (sync adapters and EMUI drop a bare colour), and the event has a colour
     * other than its calendar's but no key.
     */
    public static boolean addEventColorToDescription(Event event, Context context) {
        if (event == null) {
            return false;
        }
        int color = event.getColor();
        if (color == 0 || color == event.getCollectionColor() || event.getColorKey() != null) {
            return false;
        }
        String accountType = event.getAccountType();
        boolean localAccount = CalendarContract.ACCOUNT_TYPE_LOCAL.equals(accountType) || "com.htc.pcsc".equals(accountType);
        return !localAccount || deviceHasEmuiRom();
    }

    /**
     * Appends the app's own data as marker lines to the description (see class comment).
     *
     * @param addColor        write the item's colour
     * @param addTaskTime     write the task's start time
     * @param addTaskPriority write the task's priority
     */
    public static String emoticonLinkedContactAttachmentEventCancelledColorTaskPriorityToDescription(String description, String emoticon, LinkedContact linkedContact,
            ArrayList attachments, boolean eventCancelled, boolean addColor, boolean addTaskTime, boolean addTaskPriority, BaseItem item) {
        String text = description != null ? description : "";
        if (linkedContact != null) {
            text = linkedContact.toDescription(text, new Gson());
        }
        StringBuilder builder = new StringBuilder(text);
        StringBuilder markers = new StringBuilder();
        if (!TextUtils.isEmpty(emoticon)) {
            markers.append(EMOTICON_MARKER).append(emoticon).append('\n');
        }
        if (eventCancelled) {
            markers.append(EVENT_CANCELLED_MARKER).append('\n');
        }
        if (addColor && item != null) {
            markers.append(COLOR_MARKER).append(String.format(Locale.ROOT, "#%08X", item.getColor())).append('\n');
        }
        if (addTaskTime && item != null && !item.isAllDay()) {
            int minute = item.getStartMinute();
            markers.append(TASK_TIME_MARKER).append(minute / 60).append(':').append(String.format(Locale.ROOT, "%02d", minute % 60)).append('\n');
        }
        if (addTaskPriority && item instanceof Task) {
            markers.append(TASK_PRIORITY_MARKER).append(((Task) item).getPriority()).append('\n');
        }
        if (markers.length() > 0) {
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '\n') {
                builder.append('\n');
            }
            builder.append(markers);
        }
        if (attachments != null && !attachments.isEmpty()) {
            @SuppressWarnings("unchecked")
            String attachmentText = Attachment.toDescription((ArrayList<Attachment>) attachments, item);
            if (!attachmentText.isEmpty()) {
                if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '\n') {
                    builder.append('\n');
                }
                builder.append(attachmentText);
            }
        }
        // no trailing line break
        while (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
            builder.setLength(builder.length() - 1);
        }
        return builder.toString();
    }

    /** Removes a key ("UNTIL", "COUNT", ...) and its value from a recurrence rule. */
    public static String deleteKeyFromRepetitionRule(String rrule, String key) {
        if (rrule == null || key == null) {
            return rrule;
        }
        StringBuilder result = new StringBuilder();
        for (String part : rrule.split(";")) {
            if (part.isEmpty() || part.toUpperCase(Locale.ROOT).startsWith(key.toUpperCase(Locale.ROOT) + "=")) {
                continue;
            }
            if (result.length() > 0) {
                result.append(';');
            }
            result.append(part);
        }
        return result.toString();
    }

    // ================================================================ priorities

    /** Drawable of a priority marker; 0 for no priority. */
    public static int getPriorityDrawable(int priority) {
        switch (priority) {
            case PRIORITY_LOW:
                return R.drawable.ic_priority_low;
            case PRIORITY_MEDIUM:
                return R.drawable.ic_priority_medium;
            case PRIORITY_HIGH:
                return R.drawable.ic_priority_high;
            default:
                return 0;
        }
    }

    public static int getPriorityString(int priority) {
        switch (priority) {
            case PRIORITY_LOW:
                return R.string.priority_low;
            case PRIORITY_MEDIUM:
                return R.string.priority_medium;
            case PRIORITY_HIGH:
                return R.string.priority_high;
            default:
                return R.string.priority_none;
        }
    }

    // ================================================================ colours and calendars

    /** Event colours of the calendar's account (colour key to colour), in key order; null if none. */
    public static LinkedHashMap<String, Integer> loadEventColorKeyMap(Context context, BaseCollection calendar) {
        if (calendar == null) {
            return null;
        }
        return loadEventColorKeyMap(context, calendar.getAccountType(), calendar.getAccountName(), false);
    }

    public static LinkedHashMap<String, Integer> loadEventColorKeyMap(Context context, String accountType, String accountName, boolean calDav) {
        if (context == null || calDav || accountType == null || accountName == null
                || !PermissionGroupHelper.hasCalendarPermission(context)) {
            return null;
        }
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        String[] projection = {CalendarContract.Colors.COLOR_KEY, CalendarContract.Colors.COLOR};
        String selection = CalendarContract.Colors.ACCOUNT_TYPE + "=? AND " + CalendarContract.Colors.ACCOUNT_NAME + "=? AND "
                + CalendarContract.Colors.COLOR_TYPE + "=?";
        String[] args = {accountType, accountName, String.valueOf(CalendarContract.Colors.TYPE_EVENT)};
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Colors.CONTENT_URI, projection, selection, args, CalendarContract.Colors.COLOR_KEY)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    map.put(cursor.getString(0), cursor.getInt(1));
                }
            }
        } catch (RuntimeException e) {
            LogUtil.logException(e);
        }
        // numeric keys in numeric order
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys, (a, b) -> {
            try {
                return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
            } catch (NumberFormatException e) {
                return a.compareTo(b);
            }
        });
        LinkedHashMap<String, Integer> ordered = new LinkedHashMap<>();
        for (String key : keys) {
            ordered.put(key, map.get(key));
        }
        return ordered;
    }

    /**
     * The colours of a colour-key map as a palette. Locally based calendars can also store any
     * other colour, so the additional item colours not in the map are offered after them.
     */
    public static int[] getArrayFromEventColorMap(Map eventColorMap, boolean isLocallyBasedCalendar) {
        List<Integer> colors = new ArrayList<>();
        if (eventColorMap != null) {
            for (Object value : eventColorMap.values()) {
                colors.add(0xFF000000 | (Integer) value);
            }
        }
        if (isLocallyBasedCalendar) {
            for (int color : ADDITIONAL_BASE_ITEM_COLORS) {
                if (!colors.contains(color)) {
                    colors.add(color);
                }
            }
        }
        int[] result = new int[colors.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = colors.get(i);
        }
        return result;
    }

    /** The key of a colour (alpha ignored) in a colour-key map, or null. */
    public static String getColorKeyFromEventColorValue(Map eventColorKeyMap, int color) {
        if (eventColorKeyMap == null) {
            return null;
        }
        for (Object entryObject : eventColorKeyMap.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            if (entry.getValue() instanceof Integer && (((Integer) entry.getValue()) & 0xFFFFFF) == (color & 0xFFFFFF)) {
                return (String) entry.getKey();
            }
        }
        return null;
    }

    /** Colour of the calendar new events go to (the standard calendar), else the given colour. */
    public static int getNewEventCalendarColor(Context context, int defaultColor) {
        if (context == null) {
            return defaultColor;
        }
        long calendarId = Settings.EventDefaults.getStandardCalendar(context);
        if (calendarId > 0) {
            CalendarModel calendar = CalendarLoaderHelper.loadCalendar(context, Long.toString(calendarId), false);
            if (calendar != null && calendar.getColor() != 0) {
                return calendar.getColor();
            }
        }
        return defaultColor;
    }

    /** Colour for a calendar list: the calendar's colour made opaque; a missing one gets grey. */
    public static int getProperCalendarColor(int color, String calendarId, String accountName, Context context) {
        if (color == 0) {
            return 0xFF9E9E9E;
        }
        return 0xFF000000 | color;
    }

    /** Name for a calendar list: its display name, else its account name, else its id. */
    public static String getProperCalendarName(String displayName, String calendarId, String accountName, Context context) {
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        if (!TextUtils.isEmpty(accountName)) {
            return accountName;
        }
        return calendarId != null ? calendarId : "";
    }

    // ================================================================ categories

    public static String getCategoryIdsCsvFromItem(BaseItem item) {
        if (item == null || item.getCategories() == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Object object : item.getCategories()) {
            Category category = (Category) object;
            if (category.getCategoryId() == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(category.getCategoryId());
        }
        return builder.toString();
    }

    /** Colour of the first of the comma separated categories that exists, else 0. */
    public static int getCategoryColorFromCategoryIds(String categoryIdsCsv, Context context) {
        if (TextUtils.isEmpty(categoryIdsCsv) || context == null) {
            return 0;
        }
        ArrayList<Category> categories = CategoriesLoaderHelper.loadCategories(context, null);
        for (String id : categoryIdsCsv.split(",")) {
            for (Category category : categories) {
                if (id.trim().equals(category.getCategoryId())) {
                    return category.getColor();
                }
            }
        }
        return 0;
    }

    /** The categories of the first list whose id is not in the second. */
    public static ArrayList<Category> getNotFoundCategories(List categories, List others) {
        ArrayList<Category> result = new ArrayList<>();
        if (categories == null) {
            return result;
        }
        Set<String> otherIds = new HashSet<>();
        if (others != null) {
            for (Object other : others) {
                otherIds.add(((Category) other).getCategoryId());
            }
        }
        for (Object object : categories) {
            Category category = (Category) object;
            if (!otherIds.contains(category.getCategoryId())) {
                result.add(category);
            }
        }
        return result;
    }

    /** Operations linking the added categories to the item and unlinking the removed ones. */
    public static ArrayList<CalendarOperation> getUpdateCategoriesForItemCalendarOperations(List addedCategories, List removedCategories, BaseItem item, Context context) {
        ArrayList<CalendarOperation> operations = new ArrayList<>();
        if (addedCategories != null) {
            for (Object category : addedCategories) {
                operations.add(((Category) category).getItemSaveContentProviderOperation(item));
            }
        }
        if (removedCategories != null) {
            for (Object category : removedCategories) {
                if (((Category) category).getIdInEventOrTaskCategoriesTable() != null) {
                    operations.add(((Category) category).getItemDeleteContentProviderOperation(item));
                }
            }
        }
        return operations;
    }

    /**
     * Keeps only the events and tasks that have one of the categories.
     *
     * @param events the lists returned by the event loader (past, shown, future); each is filtered
     */
    @SuppressWarnings("unchecked")
    public static void filterEventsAndTasksByCategories(Context context, ArrayList[] events, ArrayList tasks, ArrayList categories) {
        if (categories == null || categories.isEmpty()) {
            return;
        }
        if (events != null) {
            for (ArrayList list : events) {
                filterByCategories(context, list, categories, false);
            }
        }
        filterByCategories(context, tasks, categories, true);
    }

    @SuppressWarnings("unchecked")
    private static void filterByCategories(Context context, ArrayList items, ArrayList categories, boolean isTask) {
        if (items == null || items.isEmpty()) {
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        for (Object object : items) {
            String id = ((BaseItem) object).getItemId();
            if (id != null && !ids.contains(id)) {
                ids.add(id);
            }
        }
        Set<String> keep = ids.isEmpty() ? new HashSet<>()
                : new HashSet<>(ItemContentLoaderHelper.filterItemIdsByCategories(context, ids, categories, isTask));
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            if (!keep.contains(((BaseItem) iterator.next()).getItemId())) {
                iterator.remove();
            }
        }
    }

    // ================================================================ sub tasks

    /**
     * The task followed by its sub tasks.
     *
     * @param includeCompleted also the completed sub tasks
     */
    public static BaseItem[] getItemWithSubTasks(Task task, boolean includeCompleted, Context context) {
        List<BaseItem> items = new ArrayList<>();
        items.add(task);
        ArrayList<Task> subTasks = task.getSubTasks(context);
        if (subTasks != null) {
            for (Task subTask : subTasks) {
                if (includeCompleted || !subTask.isStatus()) {
                    items.add(subTask);
                }
            }
        }
        return items.toArray(new BaseItem[0]);
    }

    /**
     * Puts every sub task of a selected task right after it (once), and lets a selected sub task
     * of a selected parent follow that parent instead of standing alone.
     */
    @SuppressWarnings("unchecked")
    public static void addSubTasksCorrectlyToList(List items, Context context) {
        if (items == null || items.isEmpty()) {
            return;
        }
        Set<String> parentIds = new HashSet<>();
        for (Object object : items) {
            if (object instanceof Task && ((Task) object).isHasSubTasks()) {
                parentIds.add(((Task) object).getId());
            }
        }
        List<Object> result = new ArrayList<>();
        Set<String> added = new HashSet<>();
        for (Object object : items) {
            if (object instanceof Task) {
                Task task = (Task) object;
                if (task.getParentTaskId() != null && parentIds.contains(task.getParentTaskId())) {
                    continue; // comes with its parent
                }
                if (!added.add("t" + task.getId())) {
                    continue;
                }
                result.add(task);
                if (task.isHasSubTasks()) {
                    ArrayList<Task> subTasks = task.getSubTasks(context);
                    if (subTasks != null) {
                        for (Task subTask : subTasks) {
                            if (added.add("t" + subTask.getId())) {
                                result.add(subTask);
                            }
                        }
                    }
                }
            } else {
                result.add(object);
            }
        }
        items.clear();
        items.addAll(result);
    }

    // ================================================================ multi-day events

    /** One copy of the event per day it covers, each limited to its part of that day. */
    public static BaseItem[] getSeparateEventsFromOneMultiDayEvent(Context context, Event event) {
        List<BaseItem> parts = new ArrayList<>();
        long begin = event.getMultiDayOriginalBegin() != 0 ? event.getMultiDayOriginalBegin() : event.getBegin();
        long end = event.getEnd();
        TimeZone zone = event.isAllDay() ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
        Calendar dayStart = Calendar.getInstance(zone);
        dayStart.setTimeInMillis(begin);
        SharedDateTimeUtil.setToMidnight(dayStart);
        while (dayStart.getTimeInMillis() < end || parts.isEmpty()) {
            Calendar dayEnd = (Calendar) dayStart.clone();
            dayEnd.add(Calendar.DAY_OF_MONTH, 1);
            long partBegin = Math.max(begin, dayStart.getTimeInMillis());
            long partEnd = Math.min(end, dayEnd.getTimeInMillis());
            BaseItem part = event.cloneItem(context, true, true, true);
            if (part == null) {
                break;
            }
            part.setRrule(null);
            part.setMultiDayDuplicate(false);
            part.setDtstart(partBegin);
            part.setDtend(partEnd);
            part.setBegin(partBegin);
            part.setEnd(partEnd);
            part.setMultiDayOriginalBegin(partBegin);
            parts.add(part);
            dayStart = dayEnd;
        }
        return parts.toArray(new BaseItem[0]);
    }

    /**
     * After a later day of a multi-day event was changed, its new end is given to the first part of
     * that event in the list (the one that is saved).
     */
    public static void applyEndTimeChangesToFirstInstanceOfMultiDayEvent(BaseItem changedItem, List items) {
        if (changedItem == null || items == null) {
            return;
        }
        for (Object object : items) {
            BaseItem item = (BaseItem) object;
            if (item != changedItem && !item.isMultiDayDuplicate() && TextUtils.equals(item.getId(), changedItem.getId())) {
                item.setDtend(changedItem.getEnd());
                item.setEnd(changedItem.getEnd());
                item.setEndDay(changedItem.getEndDay());
                item.setEndMinute(changedItem.getEndMinute());
                return;
            }
        }
    }

    // ================================================================ attendees

    /**
     * Exchange lists the calendar owner as attendee of its own events; that entry is dropped so
     * it is not copied as a guest.
     */
    public static void removeUnnecessaryExchangeAttendee(BaseItem item) {
        if (!(item instanceof Event) || !isExchangeAccount(item.getAccountType())) {
            return;
        }
        Event event = (Event) item;
        ArrayList attendees = event.getAttendees();
        if (attendees == null || attendees.isEmpty()) {
            return;
        }
        ArrayList<Object> remove = new ArrayList<>();
        for (Object object : attendees) {
            EventAttendee attendee = (EventAttendee) object;
            String email = attendee.getEmail();
            if (email != null && (email.equalsIgnoreCase(item.getAccountName()) || email.equalsIgnoreCase(event.getOwnerAccount()))) {
                remove.add(attendee);
            }
        }
        if (remove.size() == attendees.size()) {
            // only the owner: the event has no guests at all
            attendees.clear();
        } else {
            attendees.removeAll(remove);
        }
    }

    /**
     * Sets the calendar owner's answer to an invitation.
     *
     * @param allInstances the answer counts for the whole series (the provider row of the series);
     *                     otherwise for the row of this event
     */
    public static void updateAttendeeStatus(Event event, boolean allInstances, int status, Context context) {
        if (event == null || context == null) {
            return;
        }
        String eventId = allInstances && event.getOriginalId() != null ? event.getOriginalId() : event.getItemId();
        String owner = event.getOwnerAccount() != null ? event.getOwnerAccount() : event.getAccountName();
        if (eventId == null || owner == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Attendees.ATTENDEE_STATUS, status);
        try {
            context.getContentResolver().update(CalendarContract.Attendees.CONTENT_URI, values,
                    CalendarContract.Attendees.EVENT_ID + "=? AND " + CalendarContract.Attendees.ATTENDEE_EMAIL + "=?",
                    new String[]{eventId, owner});
            event.setSelfAttendeeStatus(status);
        } catch (RuntimeException e) {
            LogUtil.logException(e);
        }
    }

    // ================================================================ loading and operations

    public static void loadAdditionalInformation(BaseItem item, boolean withAttendeesAndAttachments, Context context) {
        if (item != null) {
            loadAdditionalInformation(new BaseItem[]{item}, withAttendeesAndAttachments, false, context);
        }
    }

    public static void loadAdditionalInformation(BaseItem[] items, boolean withAttendeesAndAttachments, Context context) {
        loadAdditionalInformation(items, withAttendeesAndAttachments, false, context);
    }

    /**
     * Loads what an item list from the loaders leaves out, before items are copied, moved or
     * saved: reminders always, attendees and attachments, categories when asked.
     */
    public static void loadAdditionalInformation(BaseItem[] items, boolean withAttendeesAndAttachments, boolean withCategories, Context context) {
        if (items == null || context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        for (BaseItem item : items) {
            if (item == null || item instanceof Birthday) {
                continue;
            }
            item.getReminders(resolver);
            if (withAttendeesAndAttachments) {
                if (item instanceof Event) {
                    ((Event) item).getAttendees(resolver);
                    ((Event) item).getAttachments(context);
                } else if (item instanceof Task) {
                    ((Task) item).getAttachments(context);
                }
            }
            if (withCategories) {
                item.getCategories(context);
            }
        }
    }

    /**
     * Deletes the items. When some of them recur (recurringEvents, the callers' count), the user first picks per series
     * this / this and following / all (DeleteRecurringEventsDialogFragment; its OK leads to MainActivity.handleDeleteRecurringEvents).
     */
    public static void deleteEvents(Context context, BaseItem[] events, int recurringEvents, boolean deleteFromDetailActivity) {
        if (recurringEvents > 0 && context instanceof com.welmerel.bizcal.ui.MainActivity) {
            com.welmerel.bizcal.ui.MainActivity activity = (com.welmerel.bizcal.ui.MainActivity) context;
            com.welmerel.bizcal.ui.dialogs.DeleteRecurringEventsDialogFragment.showDialog(activity,
                    activity::handleDeleteRecurringEvents, events, activity.getString(R.string.delete));
            return;
        }
        deleteEventsImpl(context, events, null, 2, null);
    }

    /**
     * @param eventStatusHashMap the part of each recurring event's series to delete (0 this, 1 following, 2 all), keyed
     *                           by its position among the recurring events of itemsToDelete (as
     *                           DeleteRecurringEventsDialogFragment lists them); other items use appliedTo
     * @param actionMode         finished after deleting, if given
     */
    public static void deleteEventsImpl(Context context, BaseItem[] itemsToDelete, Map eventStatusHashMap, int appliedTo, ActionMode actionMode) {
        if (context == null || itemsToDelete == null) {
            return;
        }
        Set<String> collections = new HashSet<>();
        int recurring = 0;
        for (BaseItem item : itemsToDelete) {
            if (item == null) {
                continue;
            }
            int mode = appliedTo;
            if (eventStatusHashMap != null && item instanceof Event && item.getRrule() != null && !item.isMultiDayDuplicate()) {
                Object status = eventStatusHashMap.get(recurring++);
                if (status instanceof Integer) {
                    mode = (Integer) status;
                }
            }
            item.delete(context, mode);
            if (item instanceof Event && item.getCollectionId() != null) {
                collections.add(item.getCollectionId());
            }
        }
        if (deviceHasEmuiRom()) {
            for (String collectionId : collections) {
                executeWorkaroundForEmuiRoms(context, collectionId);
            }
        }
        if (actionMode != null) {
            actionMode.finish();
        }
        if (context instanceof com.welmerel.bizcal.ui.MainActivity && ((com.welmerel.bizcal.ui.MainActivity) context).getDetailFragment() != null) {
            ((com.welmerel.bizcal.ui.MainActivity) context).getDetailFragment().eventDeleted();
        }
    }

    /** Shares the items as text (title, time, location, description) through the app's share dialog; events can add an .ics file or a QR code there. */
    public static void shareEvents(BaseItem[] items, int appliedTo, Context context) {
        if (items == null || items.length == 0 || context == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        List<String> eventIds = new ArrayList<>();
        List<String> calendarIds = new ArrayList<>();
        for (BaseItem item : items) {
            if (item == null) {
                continue;
            }
            if (!(item instanceof Task)) {
                eventIds.add(item.getItemId());
                calendarIds.add(item.getCollectionId());
            }
            if (text.length() > 0) {
                text.append("\n\n");
            }
            text.append(item.getTitle() != null ? item.getTitle() : "");
            if (!(item instanceof Task) || ((Task) item).hasDueDate()) {
                int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR;
                if (!item.isAllDay()) {
                    flags |= DateUtils.FORMAT_SHOW_TIME;
                }
                long begin = item.getMultiDayOriginalBegin() != 0 ? item.getMultiDayOriginalBegin() : item.getBegin();
                long end = item.isAllDay() ? Math.max(begin, item.getEnd() - 1) : item.getEnd();
                String zone = item.isAllDay() ? "UTC" : TimeZone.getDefault().getID();
                text.append('\n').append(SharedDateTimeUtil.formatDateRange(context, begin, end, flags, zone));
            }
            if (!TextUtils.isEmpty(item.getLocation())) {
                text.append('\n').append(item.getLocation());
            }
            if (!TextUtils.isEmpty(item.getDescription())) {
                text.append("\n\n").append(item.getDescription());
            }
        }
        String subject = items.length == 1 && items[0] != null ? items[0].getTitle() : null;
        Intent intent = DialogActivity.getIntent(context, ShareDialogFragment.class, ShareDialogFragment.createBundle(null, subject, text.toString(), null, null,
                calendarIds.toArray(new String[0]), eventIds.toArray(new String[0]), !eventIds.isEmpty()));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
