/*
 * Holds shared string constants, two Gson factories, and the sort and selection rules for the
 * watch model types. getGson registers a polymorphic adapter factory for each of three base types,
 * while getSimpleGson only pretty-prints. Four comparators order minimal items, collections, full
 * items and attendees; the item comparators use a collator fixed to the locale in effect when the
 * class loads. findSuitableCollection splits the collections by kind and, for events, hands the
 * calendars to findSuitableCalendar, which tries an id match and then steps down through
 * getCalendarIdForInserting with looser filters. getItemHashCode and fromHtml are standalone
 * helpers.
 */
package com.welmerel.bizcal.watch.model.util;

import android.annotation.SuppressLint;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.Spanned;

import com.welmerel.bizcal.watch.model.MinimalBaseItem;
import com.welmerel.bizcal.watch.model.MinimalBirthday;
import com.welmerel.bizcal.watch.model.MinimalEvent;
import com.welmerel.bizcal.watch.model.MinimalTask;
import com.welmerel.bizcal.watch.model.WatchBaseCollection;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchBirthday;
import com.welmerel.bizcal.watch.model.WatchBirthdayType;
import com.welmerel.bizcal.watch.model.WatchCalendarModel;
import com.welmerel.bizcal.watch.model.WatchEvent;
import com.welmerel.bizcal.watch.model.WatchEventAttendee;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.WatchTasklist;
import com.welmerel.bizcal.watch.model.misc.WatchRuntimeTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

/**
 * Declared abstract and holds only static members, so it is used through the class name and cannot
 * be instantiated itself.
 */
public abstract class WatchModelUtil {

    /**
     * Each PATH_ value starts with a slash, as do the MESSAGE_ values below; the KEY_ values below
     * are plain names without one, so keep any new value in the form of its group.
     */
    public static final String PATH_TRIAL_ENDED = "/trial_ended";
    public static final String PATH_PRO_STATUS = "/pro_status";
    public static final String PATH_SETTINGS = "/settings";
    public static final String PATH_COLLECTIONS = "/collections";
    public static final String PATH_ITEMS = "/items";
    public static final String PATH_ALERT_ITEMS = "/alert_items";
    public static final String PATH_ATTENDEES = "/attendees";
    public static final String PATH_SUBTASKS = "/subtasks";
    public static final String PATH_LINKED_CONTACT = "/linked_contact";
    public static final String PATH_SETUP_FINISHED = "/setup_finished";
    public static final String PATH_REMINDER = "/reminder";

    public static final String MESSAGE_GET_SETTINGS = "/get_settings";
    public static final String MESSAGE_GET_PRO_STATUS = "/get_pro_status";
    public static final String MESSAGE_INSERT_ITEM = "/insert_item";
    public static final String MESSAGE_UPDATE_ITEM = "/update_item";
    public static final String MESSAGE_UPDATE_CHECKED_TASK = "/update_checked_task";
    public static final String MESSAGE_DELETE_ITEM = "/delete_item";
    public static final String MESSAGE_SNOOZE_ALERT = "/snooze_alert";
    public static final String MESSAGE_CLEAR_ALERT = "/clear_alert";
    public static final String MESSAGE_GET_ITEMS = "/get_items";
    public static final String MESSAGE_GET_DETAILS = "/get_details";
    public static final String MESSAGE_OPEN_ON_PHONE = "/open_on_phone";

    public static final String MESSAGE_GO_PRO = "/go_pro";

    public static final String KEY_COLLECTIONS = "Collections";
    public static final String KEY_ITEMS = "Items";
    public static final String KEY_ATTENDEES = "Attendees";
    public static final String KEY_PRO_STATUS = "ProStatus";
    public static final String KEY_TIMESTAMP = "Timestamp";
    public static final String KEY_VERSION_NUMBER = "Version";
    public static final String KEY_BITMAP = "Bitmap";
    public static final String KEY_LINKED_CONTACT = "LinkedContact";
    public static final String KEY_REMINDER = "Reminder";
    public static final String KEY_SNOOZE_MINUTES = "SnoozeMinutes";
    public static final String KEY_NUMBER_PACKAGES = "Packages";
    public static final String KEY_SYNCED_UNTIL = "SyncedUntil";
    public static final String KEY_LAST_END_TIME = "LastEndTime";


    /**
     * Matched with equals in COLLECTIONS_COMPARATOR, so only this exact account type counts as
     * Google.
     */
    public static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    /**
     * Matched with contains, so any account type holding this lowercase substring counts; the
     * match is case-sensitive.
     */
    public static final String ACCOUNT_TYPE_EXCHANGE_SYLLABLE = "exchange";


    /**
     * Builds a new instance on each call, with pretty printing and none of the subtype factories
     * that getGson registers.
     */
    public static Gson getSimpleGson() {
        return new GsonBuilder()
                .setPrettyPrinting()
                .create();
    }

    /**
     * Builds a new Gson on each call with one runtime type adapter factory per base type, each
     * listing its three concrete subtypes; a new subtype must be registered here before these
     * factories know of it.
     */
    public static Gson getGson() {
        WatchRuntimeTypeAdapterFactory<WatchBaseItem> baseItemFactory = WatchRuntimeTypeAdapterFactory
                .of(WatchBaseItem.class)
                .registerSubtype(WatchEvent.class)
                .registerSubtype(WatchTask.class)
                .registerSubtype(WatchBirthday.class);

        WatchRuntimeTypeAdapterFactory<MinimalBaseItem> minimalItemFactory = WatchRuntimeTypeAdapterFactory
                .of(MinimalBaseItem.class)
                .registerSubtype(MinimalEvent.class)
                .registerSubtype(MinimalTask.class)
                .registerSubtype(MinimalBirthday.class);

        WatchRuntimeTypeAdapterFactory<WatchBaseCollection> baseCollectionFactory = WatchRuntimeTypeAdapterFactory
                .of(WatchBaseCollection.class)
                .registerSubtype(WatchCalendarModel.class)
                .registerSubtype(WatchTasklist.class)
                .registerSubtype(WatchBirthdayType.class);

        return new GsonBuilder()
                .registerTypeAdapterFactory(baseItemFactory)
                .registerTypeAdapterFactory(minimalItemFactory)
                .registerTypeAdapterFactory(baseCollectionFactory)
                .create();
    }


    /**
     * Built once from the default locale at class load, so a later locale change is not picked up;
     * the lint annotation silences the warning about this.
     */
    @SuppressLint("ConstantLocale")
    private final static Collator COLLATOR = Collator.getInstance(Locale.getDefault());


    /**
     * Orders by begin ascending, then end descending so longer items with the same begin come
     * first, then all-day before timed, then title. Example: two items both beginning at 1000 and
     * ending at 5000 and 3000; the one ending at 5000 sorts first.
     */
    public static final Comparator<MinimalBaseItem> MINIMAL_ITEM_COMPARATOR = (item1, item2) -> {
        // Begin in millis
        if (item1.getBegin() < item2.getBegin()) {
            return -1;
        } else if (item1.getBegin() > item2.getBegin()) {
            return 1;
        }

        // End in millis
        if (item1.getEnd() > item2.getEnd()) {
            return -1;
        } else if (item1.getEnd() < item2.getEnd()) {
            return 1;
        }

        // All day
        if (item1.isAllDay() && item2.isAllDay()) {
            // Birthdays
            if (item1 instanceof MinimalBirthday && item2 instanceof MinimalBirthday)
                return COLLATOR.compare(item1.getTitle(), item2.getTitle());
            if (item1 instanceof MinimalBirthday)
                return -1;
            if (item2 instanceof MinimalBirthday)
                return 1;

            return 0;
        } else if (item1.isAllDay()) {
            return -1;
        } else if (item2.isAllDay()) {
            return 1;
        }

        // Case-insensitive title order; if either title is null, the pair compares equal.
        if (item1.getTitle() != null && item2.getTitle() != null && item1.getTitle().compareToIgnoreCase(item2.getTitle()) < 0) {
            return -1;
        } else if (item1.getTitle() != null && item2.getTitle() != null && item1.getTitle().compareToIgnoreCase(item2.getTitle()) > 0) {
            return 1;
        }

        return 0;
    };


    // Sort order:
    // - Calendars, then tasklists, then birthday types
    // - Google accounts
    // - Exchange accounts
    // - Higher access level
    public static final Comparator<WatchBaseCollection> COLLECTIONS_COMPARATOR = (collection1, collection2) -> {
        // Calendar: priority over tasklists and birthday types
        if (collection1 instanceof WatchCalendarModel && !(collection2 instanceof WatchCalendarModel)) {
            return -1;
        } else if (collection2 instanceof WatchCalendarModel && !(collection1 instanceof WatchCalendarModel)) {
            return 1;
        }


        // Tasklist: priority over birthday types
        if (collection1 instanceof WatchTasklist && collection2 instanceof WatchBirthdayType) {
            return -1;
        } else if (collection2 instanceof WatchTasklist && collection1 instanceof WatchBirthdayType) {
            return 1;
        }


        // Google calendar: priority over everything else
        if (collection1.getAccountType().equals(ACCOUNT_TYPE_GOOGLE) && !collection2.getAccountType().equals(ACCOUNT_TYPE_GOOGLE))
            return -1;
        else if (collection2.getAccountType().equals(ACCOUNT_TYPE_GOOGLE) && !collection1.getAccountType().equals(ACCOUNT_TYPE_GOOGLE))
            return 1;


        // Exchange calendar: priority over all except google calendars
        if (collection1.getAccountType().contains(ACCOUNT_TYPE_EXCHANGE_SYLLABLE) && !collection2.getAccountType().contains(ACCOUNT_TYPE_EXCHANGE_SYLLABLE))
            return -1;
        else if (collection2.getAccountType().contains(ACCOUNT_TYPE_EXCHANGE_SYLLABLE) && !collection1.getAccountType().contains(ACCOUNT_TYPE_EXCHANGE_SYLLABLE))
            return 1;

        // Access level is the last key, higher first. Example: a Google task list and an Exchange
        // calendar sort calendar first, because kind is checked before account type. Every account
        // check above calls getAccountType on both sides, so it must be non-null for each
        // collection sorted.
        if (collection1.getAccessLevel() > collection2.getAccessLevel())
            return -1;
        else if (collection1.getAccessLevel() < collection2.getAccessLevel())
            return 1;

        // Two collections of the same kind, account group and access level keep no defined order
        // between them.
        return 0;
    };

    /**
     * Orders by start day, then all-day items, then Exchange all-day items, then multi-day
     * duplicates, and only then by start minute, end minute and title for plain timed items. Each
     * group is placed before everything that follows it.
     */
    public static final Comparator<WatchBaseItem> ITEM_COMPARATOR = (item1, item2) -> {
        // Start day
        if (item1.getStartDay() < item2.getStartDay()) {
            return -1;
        } else if (item1.getStartDay() > item2.getStartDay()) {
            return 1;
        }

        // All day: longer items first
        if (item1.isAllDay() && item2.isAllDay()) {
            // Among all-day items starting the same day, a later end day sorts first: end days 12
            // and 10 give -1 for the item ending on day 12.
            if (item1.getEndDay() > item2.getEndDay()) {
                return -1;
            } else if (item1.getEndDay() < item2.getEndDay()) {
                return 1;
            }

            // Birthdays
            if (item1 instanceof WatchBirthday && item2 instanceof WatchBirthday)
                return COLLATOR.compare(item1.getTitle(), item2.getTitle());
            if (item1 instanceof WatchBirthday)
                return -1;
            if (item2 instanceof WatchBirthday)
                return 1;
            // Non-birthday all-day items fall back to collator title order, or compare equal when
            // either title is null.
            return item1.getTitle() != null && item2.getTitle() != null ? COLLATOR.compare(item1.getTitle(), item2.getTitle()) : 0;
        } else if (item1.isAllDay()) {
            return -1;
        } else if (item2.isAllDay()) {
            return 1;
        }

        // Later end day first, done by swapping the arguments to Integer.compare.
        if (item1.isExchangeAllDay() && item2.isExchangeAllDay()) {
            return Integer.compare(item2.getEndDay(), item1.getEndDay());
        } else if (item1.isExchangeAllDay()) {
            return -1;
        } else if (item2.isExchangeAllDay()) {
            return 1;
        }

        // Multi-day duplicates sort later end day first, and on the same end day later end minute
        // first.
        if (item1.isMultiDayDuplicate() && item2.isMultiDayDuplicate()) {
            if (item1.getEndDay() > item2.getEndDay()) {
                return -1;
            } else if (item1.getEndDay() < item2.getEndDay()) {
                return 1;
            }
            return Integer.compare(item2.getEndMinute(), item1.getEndMinute());
        } else if (item1.isMultiDayDuplicate()) {
            return -1;
        } else if (item2.isMultiDayDuplicate()) {
            return 1;
        }

        // Only plain timed items reach here: start minute ascending, then end minute ascending,
        // which is the opposite of the end order used in MINIMAL_ITEM_COMPARATOR, then
        // case-insensitive title.
        if (item1.getStartMinute() < item2.getStartMinute()) {
            return -1;
        } else if (item1.getStartMinute() > item2.getStartMinute()) {
            return 1;
        }

        if (item1.getEndMinute() < item2.getEndMinute()) {
            return -1;
        } else if (item1.getEndMinute() > item2.getEndMinute()) {
            return 1;
        }

        if (item1.getTitle() != null && item2.getTitle() != null && item1.getTitle().compareToIgnoreCase(item2.getTitle()) < 0) {
            return -1;
        } else if (item1.getTitle() != null && item2.getTitle() != null && item1.getTitle().compareToIgnoreCase(item2.getTitle()) > 0) {
            return 1;
        }

        return 0;
    };

    // Status values: 1 = accepted, 2 = declined, 4 = tentative
    public static final Comparator<WatchEventAttendee> ATTENDEES_COMPARATOR = (attendee1, attendee2) -> {
        // Resulting order: accepted, then tentative, then any other status, then declined. A
        // tentative attendee against a declined one hits the declined branch first, which still
        // puts the tentative one before the declined one.
        if (attendee1.getStatus() == CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED && attendee2.getStatus() != CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED) {
            // Attendee1 accepted: First position
            return -1;
        } else if (attendee2.getStatus() == CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED && attendee1.getStatus() != CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED) {
            // Attendee2 accepted: First position
            return 1;
        } else if (attendee1.getStatus() == CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED && attendee2.getStatus() != CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED) {
            // Attendee1 declined: Last position
            return 1;
        } else if (attendee2.getStatus() == CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED && attendee1.getStatus() != CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED) {
            // Attendee2 declined: Last position
            return -1;
        } else if (attendee1.getStatus() == CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE && attendee2.getStatus() != CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE) {
            // Attendee1 tentative: before the remaining attendees
            return -1;
        } else if (attendee2.getStatus() == CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE && attendee1.getStatus() != CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE) {
            // Attendee2 tentative: before the remaining attendees
            return 1;
        } else {
            // Equal statuses, or two statuses outside the three named ones, compare equal.
            return 0;
        }
    };


    /**
     * An id of -1 means "not set". standardCalendarId wins over lastUsedCalendarId. If both
     * are -1, no id match is tried. Returns null when no collection has access level 700 or above.
     */
    public static WatchBaseCollection findSuitableCalendar(ArrayList<WatchBaseCollection> availableCollections, long standardCalendarId, long lastUsedCalendarId) {
        // Result slot, filled either by an id match or by one of the fallback passes below.
        WatchBaseCollection watchModel = null;

        long id;

        if (standardCalendarId != -1) {
            id = standardCalendarId;
        } else {
            id = lastUsedCalendarId;
        }

        // Collection ids are strings, so the numeric id is compared as its decimal text: id 42
        // matches "42" but not "042".
        final String calendarIdString = String.valueOf(id);

        // The id search is skipped only when both the standard id and the last used id are -1.
        if (!calendarIdString.equals("-1")) {
            // Check calendar id
            for (WatchBaseCollection calendarModel : availableCollections) {
                if (calendarModel.getId() != null && calendarModel.getId().equals(calendarIdString)) {
                    watchModel = calendarModel;
                    break;
                }
            }
        }

        if (watchModel == null) {
            // Fall back to a writable calendar, relaxing the requirements step by step
            if (availableCollections != null && availableCollections.size() > 0) {
                // Four passes, strictest first: primary, visible and not one of the two excluded
                // account types; then primary at any visibility; then visible at any primary flag
                // with no account exclusion; then any writable collection. Example: if the only
                // writable calendar is visible, not primary and of account type LOCAL, passes one
                // and two skip it and pass three returns it.
                watchModel = getCalendarIdForInserting(availableCollections, true, true, true);
                if (watchModel == null) {
                    watchModel = getCalendarIdForInserting(availableCollections, true, false, true);
                }
                if (watchModel == null) {
                    watchModel = getCalendarIdForInserting(availableCollections, false, true, false);
                }
                if (watchModel == null) {
                    watchModel = getCalendarIdForInserting(availableCollections, false, false, false);
                }
            }
        }

        return watchModel;
    }

    /**
     * Picks where a new item goes. For a task: the task list with the standard id, else the last
     * used one, else the first task list the user may write to (access level 700 or above). For an
     * event: findSuitableCalendar over the calendars only. Empty or null task list ids count as
     * unset. Returns null when nothing fits.
     */
    public static WatchBaseCollection findSuitableCollection(ArrayList<WatchBaseCollection> availableCollections, long standardCalendarId, long lastUsedCalendarId, String standardTaskListId, String lastUsedTaskListId, boolean isTask) {
        // A null list yields null before any filtering.
        if (availableCollections == null) {
            return null;
        }
        if (isTask) {
            ArrayList<WatchBaseCollection> tasklists = new ArrayList<>();
            for (WatchBaseCollection collection : availableCollections) {
                if (collection instanceof WatchTasklist) {
                    tasklists.add(collection);
                }
            }
            // The standard id is tried before the last used id; an id that matches no task list
            // falls through to the next one.
            for (String wantedId : new String[]{standardTaskListId, lastUsedTaskListId}) {
                if (wantedId != null && !wantedId.isEmpty()) {
                    for (WatchBaseCollection tasklist : tasklists) {
                        if (wantedId.equals(tasklist.getId())) {
                            return tasklist;
                        }
                    }
                }
            }
            // This fallback checks only access level, not the primary or visible flags, and
            // returns the first match in list order.
            for (WatchBaseCollection tasklist : tasklists) {
                if (tasklist.getAccessLevel() >= 700) {
                    return tasklist;
                }
            }
            return null;
        }

        // Only calendars are passed on, so an event is never placed in a task list or birthday
        // type, even one that would pass the access checks.
        ArrayList<WatchBaseCollection> calendars = new ArrayList<>();
        for (WatchBaseCollection collection : availableCollections) {
            if (collection instanceof WatchCalendarModel) {
                calendars.add(collection);
            }
        }
        return findSuitableCalendar(calendars, standardCalendarId, lastUsedCalendarId);
    }

    /**
     * Returns the first collection, in list order, that passes every enabled filter; a false flag
     * switches its filter off. The account exclusion compares account types with equals, so they
     * must be non-null when that flag is true.
     */
    private static WatchBaseCollection getCalendarIdForInserting(ArrayList<WatchBaseCollection> availableCollections, boolean onlyPrimary, boolean onlyVisible, boolean excludeInvisibleAndPlannerAccounts) {
        for (WatchBaseCollection watchModel : availableCollections) {
            // Access level 700 and above allows inserting events
            if (watchModel.getAccessLevel() >= 700 && (watchModel.isPrimary() || !onlyPrimary) && (watchModel.isVisible() || !onlyVisible)) {
                if (!excludeInvisibleAndPlannerAccounts || (!watchModel.getAccountType().equals("LOCAL") && !watchModel.getAccountType().equals("com.osp.app.signin")))
                    return watchModel;
            }
        }
        return null;
    }


    /**
     * The parts are added, not mixed, so the result does not depend on which field holds a value.
     * Equal sums from different items collide, and long overflow wraps silently. Null strings add
     * 0. For example, null strings with begin 1000, end 2000, color 60 and all-day true give
     * 3061.
     */
    public static long getItemHashCode(String title, long beginDateUtc, long endDateUtc, int color, boolean isAllDay, String location, String description, String rrule, String collectionId) {
        // Each int hash is widened to long before adding, so a negative string hash lowers the
        // total. Swapping begin 1000 and end 2000 gives the same result.
        long hashCode = 0;

        hashCode += title != null ? title.hashCode() : 0;
        hashCode += beginDateUtc;
        hashCode += endDateUtc;
        hashCode += color;
        hashCode += isAllDay ? 1 : 0;
        hashCode += location != null ? location.hashCode() : 0;
        hashCode += description != null ? description.hashCode() : 0;
        hashCode += rrule != null ? rrule.hashCode() : 0;
        hashCode += collectionId != null ? collectionId.hashCode() : 0;

        return hashCode;
    }

    /**
     * Uses the two-argument Html.fromHtml overload, available from API level 24; legacy mode
     * separates block-level elements with blank lines.
     */
    public static Spanned fromHtml(String descriptionHtml) {
        return Html.fromHtml(descriptionHtml, Html.FROM_HTML_MODE_LEGACY);
    }

}
