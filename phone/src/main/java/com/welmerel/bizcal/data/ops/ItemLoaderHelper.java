/*
 * Builds the item lists a calendar view shows for a range of Julian days by querying the Android
 * calendar instances provider, a tasks provider and a birthday loader. The fullest load overload
 * calls loadEvents, loadTasks and, unless category filters are set, loadBirthdays. It then merges
 * their in-range results into one sorted list. loadEvents splits events into three lists by start
 * day relative to the range and expands multi-day events into one item per day. The two shorter
 * load overloads fill their remaining options from settings and forward to the fullest one, while
 * loadEvent and loadTask fetch single items by id.
 */
package com.welmerel.bizcal.data.ops;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.Time;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.firebase.FirebaseUtil;
import com.welmerel.bizcal.util.firebase.crashlytics.CrashlyticsErrorID;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

/**
 * Every member is static and the class is abstract, so it only holds loader functions; the
 * unchecked warnings come from the raw ArrayList and ArrayList[] types used throughout.
 */
@SuppressWarnings("unchecked")
public abstract class ItemLoaderHelper {

	/**
	 * Both event queries in this class pass this projection, so Event.fromCursor receives cursors
	 * with exactly these columns in this order; the trailing comments give each column's position,
	 * and several columns are named by raw strings rather than contract constants.
	 */
	public static final String[] INSTANCE_PROJECTION = new String[]{
            CalendarContract.Instances.CALENDAR_ID,                                                                        // 0
			"calendar_displayName",                                                                                        // 1
			"calendar_color",                                                                                              // 2
			"calendar_timezone",                                                                                           // 3
			"calendar_access_level",                                                                                       // 4
			CalendarContract.Instances.VISIBLE,                                                                            // 5
			CalendarContract.Instances._ID,                                                                                // 6
			CalendarContract.Instances.EVENT_ID,                                                                           // 7
			CalendarContract.Instances.EVENT_COLOR,                                                                        // 8
			CalendarContract.Instances.TITLE,                                                                            // 9
			CalendarContract.Instances.EVENT_LOCATION,                                                                   // 10
			CalendarContract.Instances.DESCRIPTION,                                                                      // 11
			CalendarContract.Instances.DTSTART,                                                                            // 12
			CalendarContract.Instances.DTEND,                                                                            // 13
			CalendarContract.Instances.DURATION,                                                                         // 14
			CalendarContract.Instances.EVENT_TIMEZONE,                                                                   // 15
			CalendarContract.Instances.ALL_DAY,                                                                          // 16
			CalendarContract.Instances.RRULE,                                                                            // 17
			CalendarContract.Instances.SELF_ATTENDEE_STATUS,                                                               // 18
			CalendarContract.Instances.ORGANIZER,                                                                        // 19
			CalendarContract.Instances.OWNER_ACCOUNT,                                                                      // 20
			CalendarContract.Instances.GUESTS_CAN_MODIFY,                                                                // 21
			CalendarContract.Instances.GUESTS_CAN_INVITE_OTHERS,                                                         // 22
			CalendarContract.Instances.CAN_ORGANIZER_RESPOND,                                                              // 23
			CalendarContract.Instances.BEGIN,                                                                            // 24
			CalendarContract.Instances.END,                                                                              // 25
			CalendarContract.Instances.EVENT_COLOR_KEY,                                                                    // 26
			CalendarContract.Instances.ORIGINAL_ID,                                                                        // 27
			CalendarContract.Instances.ORIGINAL_SYNC_ID,                                                                   // 28
			CalendarContract.Instances.ORIGINAL_INSTANCE_TIME,                                                             // 29
			CalendarContract.Instances.AVAILABILITY,                                                                       // 30
			CalendarContract.Instances.ACCESS_LEVEL,                                                                       // 31
			CalendarContract.Instances.HAS_ALARM,                                                                          // 32
			CalendarContract.Instances.HAS_ATTENDEE_DATA,                                                                  // 33
			"account_name",                                                                                                // 34
			"account_type",                                                                                                // 35
			"_sync_id",                                                                                                    // 36
			CalendarContract.Instances.STATUS,                                                                             // 37
			"calendar_color_index",                                                                                        // 38
            "allowedReminders",                                                                                            // 39
            "allowedAvailability",};                                                                                       // 40

    /**
     * Load items - events, tasks, birthdays - according to user settings
     *
     * @param startJulianDay date to load items from
     * @param endJulianDay   date to load items until
     * @param searchText search string to filter items or null
     * @param categories list of categories to filter items by or null
     * @return ArrayList[] { pastEvents, shownItems, futureEvents }
     */
    public static ArrayList[] load(Context context, int startJulianDay, int endJulianDay, String searchText, ArrayList categories) {

        // The setting says whether to show cancelled events, so it is inverted into a hide flag.
        boolean hideCancelledEvents = !SettingsHelper.Setup.getShowCancelledEvents(context);
        // Events from calendars of these accounts are removed later, in loadEvents, through an
        // extra selection clause.
        Set msSyncExchangeAccounts = SettingsHelper.Setup.getMsSyncExchangeAccounts(context);
        // Passes null id lists, so every visible calendar and tasklist is considered; birthdays
        // are turned on, and category colour and both show-all flags are turned off.
        return load(context, startJulianDay, endJulianDay, searchText, categories, Settings.Ui.getTasksHideCompleted(context), null, null, true, false, false, false, hideCancelledEvents, msSyncExchangeAccounts);
    }

	/**
	 * Reads the declined-events and overdue-to-today settings and never excludes subtasks, then
	 * forwards everything else unchanged to the full overload.
	 */
	public static ArrayList[] load(Context context, int startJulianDay, int endJulianDay, String searchText, ArrayList categories, boolean hideCompletedTasks,
			String[] ignoredCalendarIds, String[] ignoredTasklistIds, boolean showBirthdays, boolean showCategoryColor, boolean showAllCalendars, boolean showAllTasklists, boolean hideCancelledEvents, Set msSyncExchangeAccounts) {
        return load(context, startJulianDay, endJulianDay, searchText, categories, Settings.Ui.getHideDeclinedEvents(context), hideCompletedTasks, Settings.Ui.getTasksShowOverdueToday(context), ignoredCalendarIds, ignoredTasklistIds, showAllCalendars, showAllTasklists, false, showBirthdays, showCategoryColor, hideCancelledEvents, msSyncExchangeAccounts);
	}

	/**
	 * Load items - events, tasks and birthdays - according to selected resource ids
	 *
	 * @param startVisibleJulianDay date to load items from
	 * @param endVisibleJulianDay   date to load items until
	 * @param searchText search string to filter items or null
	 * @param categories list of categories to filter items by or null, if present birthdays are not loaded
	 * @param hideCompletedTasks whether to hide completed tasks or not
	 * @param overdueToToday whether to move overdue tasks on loading day to the current day
	 * @param ignoredCalendarIds calendar ids to restrict loading of events to, or null
	 * @param ignoredTasklistIds tasklist ids to restrict loading of tasks to, or null
	 *  @param showAllCalendars  whether loading should consider invisible calendars
	 * @param showAllTasklists   whether loading should consider invisible tasklists
	 * @param excludeSubtasks    whether to leave out tasks that have a parent task
	 * @param hideCancelledEvents whether to hide events which were cancelled or not
	 * @param msSyncExchangeAccounts no calendars from these accounts will be returned
     * @return ArrayList[] { pastEvents, shownItems, futureEvents }
     */
    public static ArrayList[] load(Context context, int startVisibleJulianDay, int endVisibleJulianDay, String searchText, ArrayList categories, boolean hideDecliendEvents, boolean hideCompletedTasks, boolean overdueToToday,
            String[] ignoredCalendarIds, String[] ignoredTasklistIds, boolean showAllCalendars, boolean showAllTasklists, boolean excludeSubtasks, boolean showBirthdays, boolean showCategoryColor, boolean hideCancelledEvents, Set msSyncExchangeAccounts) {

        // Events come back as {past, in-range, later}, or null on an empty calendar id list,
        // missing calendar permission, an empty search string, a failed query or a null cursor.
        ArrayList[] events = loadEvents(context, startVisibleJulianDay, endVisibleJulianDay, searchText, hideDecliendEvents, ignoredCalendarIds, showAllCalendars, hideCancelledEvents, msSyncExchangeAccounts);
        // Tasks are a single list that the query has already limited to the range; null comes back
        // on the same kinds of early exit.
        ArrayList<BaseItem> tasks = loadTasks(context, startVisibleJulianDay, endVisibleJulianDay, searchText, hideCompletedTasks, overdueToToday, ignoredTasklistIds, showAllTasklists, excludeSubtasks);

        // A non-empty category list filters events and tasks below and also skips loading
        // birthdays entirely.
        boolean hideAll = categories != null &&
                categories.size() > 0;

        ArrayList<BaseItem> birthdays = showBirthdays && !hideAll ? loadBirthdays(context, startVisibleJulianDay, endVisibleJulianDay, searchText, showCategoryColor) : null;

        if (hideAll) {

            // Applied before the lists are merged, so the merged list is built from whatever the
            // filter leaves in events and tasks.
            EventUtil.filterEventsAndTasksByCategories(context, events, tasks, categories);
        }

        ArrayList allEventsTasks;
        // Only the in-range events (events[1]) are merged with tasks and birthdays; the past and
        // later event lists stay separate, and capacity is presized to the sum of the parts.
        if (events != null && tasks != null && birthdays != null) {

            allEventsTasks = new ArrayList<>(events[1].size() + tasks.size() + birthdays.size());
            allEventsTasks.addAll(events[1]);
            allEventsTasks.addAll(tasks);
            allEventsTasks.addAll(birthdays);

        } else if (events != null && tasks != null) {

            allEventsTasks = new ArrayList<>(events[1].size() + tasks.size());
            allEventsTasks.addAll(events[1]);
            allEventsTasks.addAll(tasks);

        } else if (events != null && birthdays != null) {

            allEventsTasks = new ArrayList<>(events[1].size() + birthdays.size());
            allEventsTasks.addAll(events[1]);
            allEventsTasks.addAll(birthdays);

        } else if (tasks != null && birthdays != null) {

            allEventsTasks = new ArrayList<>(birthdays.size() + tasks.size());
            allEventsTasks.addAll(birthdays);
            allEventsTasks.addAll(tasks);

        } else {

            // With a single source, events[1] and tasks are reused as they are, while birthdays
            // are copied into a new list.
            if (events != null) {

                allEventsTasks = events[1];

            } else if (tasks != null) {

                allEventsTasks = tasks;

            } else if (birthdays != null) {

                allEventsTasks = new ArrayList<>(birthdays.size());
                allEventsTasks.addAll(birthdays);

            } else {

                // No source produced a list, so the shown list stays null.
                allEventsTasks = null;
            }
        }

        if (events != null) {

            // Past and later lists are sorted on their own; the merged list is sorted as one, so
            // tasks and birthdays interleave with events in EventUtil.sortEvents order.
            EventUtil.sortEvents(events[0]);
            EventUtil.sortEvents(events[2]);
            EventUtil.sortEvents(allEventsTasks);

            // The merged list replaces the in-range events slot, so callers get the same
            // three-slot shape in both branches.
            events[1] = allEventsTasks;

        } else {

            EventUtil.sortEvents(allEventsTasks);

            // Without events, new empty past and later lists are created, so slots 0 and 2 are
            // never null.
            events = new ArrayList[3];
            events[0] = new ArrayList();
            events[1] = allEventsTasks;
            events[2] = new ArrayList();
        }

        return events;
	}

	/**
	 * Load events of resource ids (calendars) between start and end julian day
	 *  @param ignoredCalendarIds calendar ids to restrict loading to, or null
	 * @param showAllCalendars  whether loading should consider invisible calendars
	 * @param hideCancelledEvents whether to hide events which were cancelled or not
	 * @param msSyncExchangeAccounts no calendars from these accounts will be returned
     * @return List<BaseItem[] { pastEvents, shownEvents, futureEvents }>
     */
    public static ArrayList[] loadEvents(Context context, int startVisibleJulianDay, int endVisibleJulianDay, String searchText, boolean hideDeclinedEvents, String[] ignoredCalendarIds, boolean showAllCalendars, boolean hideCancelledEvents, Set msSyncExchangeAccounts) {

		// An empty but non-null id list selects no calendar, so null is returned without a query;
		// a null list means no restriction by id.
		if (ignoredCalendarIds != null && ignoredCalendarIds.length == 0) {
			return null;
		}

        // Returns null before building any query when calendar permission is missing.
        if (!PermissionGroupHelper.hasCalendarPermission(context)) {

            return null;
        }

		// Specify the date range you want to search for recurring event instances
		Uri.Builder builder = CalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon();
		// CONTENT_BY_DAY_URI takes the start and end Julian days as path segments, and the
		// provider returns the instances in that span with recurring events expanded into separate
		// rows.
		ContentUris.appendId(builder, startVisibleJulianDay);
		ContentUris.appendId(builder, endVisibleJulianDay);

		// whereArgs holds the three search patterns first, then one entry per calendar id, so
		// searchSize is the index where ids begin; for example, a search plus ids {"4","7"} gives
		// five args, with the ids at 3 and 4.
		int searchSize = searchText != null ? 3 : 0;
		int ignoredCalendarsSize = ignoredCalendarIds != null ? ignoredCalendarIds.length : 0;

		StringBuilder selectionBuilder = new StringBuilder();
		String[] whereArgs = new String[searchSize + ignoredCalendarsSize];

		// Keeps instances whose own attendee status is anything but declined; the clause has no
		// placeholder, so whereArgs is unaffected.
		if (hideDeclinedEvents) {

			//accept, tentative, needs-action
			selectionBuilder.append(CalendarContract.Instances.SELF_ATTENDEE_STATUS + " != " + CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED);
		}

		//append search parameters
		if (searchText != null) {

			if (selectionBuilder.length() > 0) {

				selectionBuilder.append(" AND ");
			}

			// An empty search string returns null before any query, so load sees a null events
			// result rather than an empty one.
			if (TextUtils.isEmpty(searchText)) {
				return null;
			}

			//search under title, description and location
			boolean replaceSearchAccents = !Util.stringHasAccents(searchText);
			// Accent folding of the columns is used only when Util.stringHasAccents reports false
			// for the search text, so a plain pattern is compared against de-accented column text.
			if (replaceSearchAccents) {

				selectionBuilder.append("(");
				// Nineteen nested REPLACE calls wrap LOWER(title), each mapping one accented
				// letter to its base letter, so a title 'Café' is compared as 'cafe' and matches a
				// search for 'caf'.
				selectionBuilder.append("REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(");
				selectionBuilder.append("LOWER(").append(CalendarContract.Events.TITLE).append(")").append(",");
				selectionBuilder.append("'é', 'e'), 'à', 'a'), 'è', 'e'), 'ë', 'e'), 'ï', 'i'), 'ç', 'c'), 'â', 'a'), 'ê', 'e'), 'î', 'i'), 'ô', 'o'), 'û', 'u'), 'ù', 'u'), 'á', 'a'), 'í', 'i'), 'ó', 'o'), 'ú', 'u'), 'ñ', 'n'), 'ò', 'o'), 'ě', 'e')");
				// The bound pattern is lowered but not de-accented; the three column tests are
				// joined with OR inside one parenthesised group, so the group ANDs as a unit with
				// the other clauses.
				selectionBuilder.append(" LIKE LOWER(?) OR ");

				selectionBuilder.append("REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(");
				selectionBuilder.append("LOWER(").append(CalendarContract.Events.DESCRIPTION).append(")").append(",");
				selectionBuilder.append("'é', 'e'), 'à', 'a'), 'è', 'e'), 'ë', 'e'), 'ï', 'i'), 'ç', 'c'), 'â', 'a'), 'ê', 'e'), 'î', 'i'), 'ô', 'o'), 'û', 'u'), 'ù', 'u'), 'á', 'a'), 'í', 'i'), 'ó', 'o'), 'ú', 'u'), 'ñ', 'n'), 'ò', 'o'), 'ě', 'e')");
				selectionBuilder.append(" LIKE LOWER(?) OR ");

				selectionBuilder.append("REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(");
				selectionBuilder.append("LOWER(").append(CalendarContract.Events.EVENT_LOCATION).append(")").append(",");
				selectionBuilder.append("'é', 'e'), 'à', 'a'), 'è', 'e'), 'ë', 'e'), 'ï', 'i'), 'ç', 'c'), 'â', 'a'), 'ê', 'e'), 'î', 'i'), 'ô', 'o'), 'û', 'u'), 'ù', 'u'), 'á', 'a'), 'í', 'i'), 'ó', 'o'), 'ú', 'u'), 'ñ', 'n'), 'ò', 'o'), 'ě', 'e')");
				selectionBuilder.append(" LIKE LOWER(?))");

			} else {

				// With accented search text the columns are compared without REPLACE, so an
				// accented term matches only text that has the same accented spelling, subject to
				// LIKE's own case rules.
				selectionBuilder.append("(").append(CalendarContract.Events.TITLE).append(" LIKE ? OR ").
						append(CalendarContract.Events.DESCRIPTION).append(" LIKE ? OR ").append(CalendarContract.Events.EVENT_LOCATION).append(" LIKE ?)");
			}

			// All three placeholders get the same pattern wrapped in %, so it matches anywhere in
			// the text; a '%' or '_' typed by the user acts as a LIKE wildcard.
			whereArgs[0] = "%" + searchText + "%";
			whereArgs[1] = "%" + searchText + "%";
			whereArgs[2] = "%" + searchText + "%";
		}

		//append selections of ignoredCalendarsIds
		if (ignoredCalendarIds != null) {

			if (selectionBuilder.length() > 0) {

				selectionBuilder.append(" AND ");
			}

			// Builds calendar_id IN (?,?,...) with one placeholder per id, and the ids fill
			// whereArgs after the search args; the first id is written outside the loop, which
			// relies on the empty-list early return above.
			selectionBuilder.append("(").append(CalendarContract.Instances.CALENDAR_ID + " IN (?");
			whereArgs[searchSize] = ignoredCalendarIds[0];

			for (int i = 1; i < ignoredCalendarsSize; i++) {

				selectionBuilder.append(",?");
				whereArgs[searchSize + i] = ignoredCalendarIds[i];
			}
			selectionBuilder.append("))");

		} else if (!showAllCalendars) {

			//specify only visible calendars
			if (selectionBuilder.length() > 0) {

				selectionBuilder.append(" AND ");
			}

			// With no id list and show-all off, only calendars marked visible are queried; with
			// show-all on there is no calendar filter at all.
			selectionBuilder.append(CalendarContract.Instances.VISIBLE + " = 1");
		}

        StringBuilder selection = selectionBuilder;
        if (msSyncExchangeAccounts != null) {

            // buildHideExchangeSelection receives the selection built so far and returns the
            // string used for the query, while whereArgs is passed on unchanged, so the
            // placeholders built here must still line up with it.
            selection = new StringBuilder(CalendarLoaderHelper.buildHideExchangeSelection(selectionBuilder.toString(), msSyncExchangeAccounts));
        }

        Cursor data;
		try {
			// Rows come sorted by start day, then all-day first, start minute, end minute, title
			// and calendar id; the three lists below keep this cursor order until load sorts them
			// again.
			data = context.getContentResolver().query(builder.build(), INSTANCE_PROJECTION, selection.toString(), whereArgs,
					CalendarContract.Instances.START_DAY + " ASC, " + CalendarContract.Instances.ALL_DAY + " DESC, " + CalendarContract.Instances.START_MINUTE + " ASC, " + CalendarContract.Instances.END_MINUTE + " ASC, " + CalendarContract.Instances.TITLE + " ASC, " +
							CalendarContract.Instances.CALENDAR_ID + " ASC");
		} catch (Exception e) {

            // Any exception from the query is logged as a non-fatal error and turned into a null
            // result instead of propagating.
            FirebaseUtil.Companion.getInstance(context).logNonFatalException(e, CrashlyticsErrorID.ERROR_ID_MISC, e.getMessage());
			return null;
		}

		if (data == null) {
			return null;
		}

		// Computed once per query and handed to every fromCursor call, as are the shared Calendar,
		// theme flag and Gson instance.
		boolean emuiDevice = EventUtil.deviceHasEmuiRom();

		Calendar calendar = Calendar.getInstance();
        boolean isLightTheme = !ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(context));
		Gson gson = Util.getSimpleGson();

		// The three lists split items by start day: before the range (events), inside it
		// (shownEvents) and after it (nextEvents), each presized to the row count.
		ArrayList<BaseItem> events = new ArrayList<>(data.getCount());
		ArrayList<BaseItem> shownEvents = new ArrayList<>(data.getCount());
		ArrayList<BaseItem> nextEvents = new ArrayList<>(data.getCount());

		// Resetting before the loop makes moveToNext start from the first row.
		data.moveToPosition(-1);
		while (data.moveToNext()) {

            Event baseEvent = new Event().fromCursor(data, context, calendar, isLightTheme, gson, emuiDevice);
            // Cancelled instances are skipped before day expansion, so none of their per-day
            // copies are created.
            if (hideCancelledEvents && baseEvent.getEventCancelled()) {

                continue;
            }

			//add one object for every day of a multi-day event
			if (baseEvent.getStartDay() != baseEvent.getEndDay()) {

				// startIndex and endIndex clip the event to the visible range; for example, event
				// days 100 to 103 with range 102 to 110 give startIndex 102 and endIndex 103.
				int startIndex = Math.max(startVisibleJulianDay, baseEvent.getStartDay());
				int endIndex = Math.min(endVisibleJulianDay, baseEvent.getEndDay());

				// The loop starts at the event's first day even when it lies before the range, so
				// a first-day copy is still produced; in the example, day 100 is kept, 101 is
				// skipped, and 102 and 103 are produced.
				for (int day = baseEvent.getStartDay(); day <= endIndex; day++) {

					//skip days before current date of adapter
					if (day != baseEvent.getStartDay() && day < startIndex) {

						continue;
					}

					// Each day gets a fresh Event built from the same cursor row, reusing the
					// collection name, colour, favourite flag and ringtone already read into
					// baseEvent.
					BaseItem duplicate = new Event().fromCursor(data, context, baseEvent.getCollectionName(), baseEvent.getCollectionColor(), baseEvent.getCollectionFavorite(), baseEvent.getCollectionRingtoneUri(), calendar, isLightTheme, gson, emuiDevice);

					//start from midnight of the event's first day
					calendar.setTimeInMillis(baseEvent.getBegin());
					// calendar is shared with the fromCursor calls, so it is reset from the
					// event's begin time on every iteration before being moved forward.
					SharedDateTimeUtil.setToMidnight(calendar);

					//adjust time (next days) to current day
					calendar.add(Calendar.DAY_OF_YEAR, day - baseEvent.getStartDay());

					//adjust values of all duplicates except first one
					duplicate.setMultiDayDuplicate(day != baseEvent.getStartDay());

					// Later-day copies start at midnight of their own day: begin is moved,
					// startDay is set and startMinute is zeroed, while the end fields keep the
					// event's values; in the example, day 102 begins two days after midnight of
					// day 100.
					if (duplicate.isMultiDayDuplicate()) {

						duplicate.setBegin(calendar.getTimeInMillis());
						duplicate.setStartDay(day);
						duplicate.setStartMinute(0);
					}

					//end minute of multi-day events might be 0 on the last day (or in our case on endday of requested event)
					if (duplicate.getEndMinute() == 0 && day == baseEvent.getEndDay()) {
						// The copy for the event's last day is dropped when its end minute is 0,
						// meaning the event ends at that day's midnight; an event ending at
						// midnight of day 103 yields copies only up to day 102.
						continue;
					}

					// Copies are filed by their own start day, so a first-day copy before the
					// range goes to the past list while the later copies land in the shown list.
					if (duplicate.getStartDay() < startVisibleJulianDay) {

						events.add(duplicate);

					} else if (duplicate.getStartDay() > endVisibleJulianDay) {

						nextEvents.add(duplicate);

					} else {

						shownEvents.add(duplicate);
					}
				}

			} else {

                // Single-day events are filed by the same start-day rule without making a copy.
                if (baseEvent.getStartDay() < startVisibleJulianDay) {

                    events.add(baseEvent);

                } else if (baseEvent.getStartDay() > endVisibleJulianDay) {

                    nextEvents.add(baseEvent);

                } else {

                    shownEvents.add(baseEvent);
                }
			}
		}

        // The slot order {before, in, after} is what load reads by index as events[0], events[1]
        // and events[2].
        ArrayList[] result = new ArrayList[3];
		result[0] = events;
		result[1] = shownEvents;
		result[2] = nextEvents;

		data.close();

		return result;
	}

    /**
     * Load EventItem of events database with specified eventId.
     *
     * @return the first matching event instance or null if none was found
     */
    public static Event loadEvent(Context context, String eventId, int startVisibleJulianDay, int endVisibleJulianDay) {

        //event instances of the event id
        Uri.Builder builder = CalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon();
        // Same day-range instance query as loadEvents, narrowed to one event id; with no sort
        // order given, the first row is whichever instance the provider returns first.
        ContentUris.appendId(builder, startVisibleJulianDay);
        ContentUris.appendId(builder, endVisibleJulianDay);

        String selection = CalendarContract.Instances.EVENT_ID + " =?";
        String[] selectionArgs = new String[]{eventId};

        // Unlike loadEvents, exceptions from this query are not caught here and reach the caller.
        Cursor cursor = context.getContentResolver().query(builder.build(), INSTANCE_PROJECTION, selection, selectionArgs, null);
        Event baseEvent = null;

        if (cursor != null) {

            if (cursor.moveToFirst()) {

                // Uses the shorter fromCursor overload, without the shared Calendar, theme flag or
                // Gson arguments.
                baseEvent = new Event().fromCursor(cursor, context);
            }

            cursor.close();
        }

        return baseEvent;
    }

    /**
     * Load TaskItem of tasks database with specified taskId.
     *
     * @return the first matching task or null if none was found
     */
    public static Task loadTask(Context context, String taskId) {

        Uri.Builder builder = TasksContract.Tasks.CONTENT_URI.buildUpon();
        // Matches on task_id with a bound argument; the null projection below requests every
        // column of the tasks provider.
        String selection = "task_id =?";
        String[] selectionArgs = new String[]{taskId};

        Cursor cursor = context.getContentResolver().query(builder.build(), null, selection, selectionArgs, null);

        Task taskItem = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                taskItem = new Task().fromCursor(cursor, context);
            }
            cursor.close();
        }
        return taskItem;
    }

    /**
     * Load tasks of tasklists between start and end julian day
     *
     * @param ignoredTasklistIds tasklist ids to restrict loading to, or null
     * @param showAllTasklists   whether loading should consider invisible tasklists
     * @param excludeSubtasks    whether to leave out tasks that have a parent task
     * @return List<TaskItem>
     */
    public static ArrayList loadTasks(Context context, int startVisibleJulianDay, int endVisibleJulianDay, String searchText, boolean hideCompleted, boolean overdueToToday, String[] ignoredTasklistIds, boolean showAllTasklists, boolean excludeSubtasks) {

		// Same rule as for calendars: an empty but non-null list returns null, and a null list
		// means no restriction by tasklist.
		if (ignoredTasklistIds != null && ignoredTasklistIds.length == 0) {

			return null;
		}

		Calendar calendar = Calendar.getInstance();
		// Today's Julian day and the current time come from one Calendar, which is later moved to
		// midnight for the overdue cutoff.
		int todayJulianDay = SharedDateTimeUtil.getJulianDay(calendar);
		long currentTimeMillis = calendar.getTimeInMillis();

		Uri uri = TasksContract.Tasks.CONTENT_URI;

		// getTaskSelectionOverdue supplies the date clause for the range; every clause appended
		// after it starts with AND, so it must return a non-empty condition.
		StringBuilder selectionBuilder = new StringBuilder(TaskLoaderHelper.getTaskSelectionOverdue(overdueToToday, startVisibleJulianDay, endVisibleJulianDay, todayJulianDay));
		// Drops tasks whose due date equals Long.MAX_VALUE, as well as trashed tasks.
		selectionBuilder.append(" AND ").append("task_duedate").append(" < ").append(Long.MAX_VALUE);
		selectionBuilder.append(" AND ").append("task_trashed").append(" = 0");

		if (excludeSubtasks) {

			// Only rows whose task_parent_id is the empty string pass, which leaves out tasks with
			// a parent.
			selectionBuilder.append(" AND task_parent_id = ''");
		}

		// whereArgs uses the same layout as for events: the search patterns at 0 to 2, then
		// tasklist ids starting at searchSize.
		int searchSize = searchText != null ? 3 : 0;
		int ignoredTasklistsSize = ignoredTasklistIds != null ? ignoredTasklistIds.length : 0;
		String[] whereArgs = new String[searchSize + ignoredTasklistsSize];

		if (hideCompleted) {

			//specify non-completed tasks
			selectionBuilder.append(" AND task_status = 0");
		}

		//append search parameters
		if (searchText != null) {

			// Here the empty-text check comes before any search clause is appended; either way, an
			// empty search string yields null.
			if (TextUtils.isEmpty(searchText)) {
				return null;
			}

			//search under title, description and location
			selectionBuilder.append(" AND (").append("task_title").append(" LIKE ? OR ").append("task_description").append(" LIKE ? OR ").append("task_location").append(" LIKE ?)");
			// No accent folding is done for tasks: title, description and location are matched
			// with plain LIKE and the same %text% pattern.
			whereArgs[0] = "%" + searchText + "%";
			whereArgs[1] = "%" + searchText + "%";
			whereArgs[2] = "%" + searchText + "%";
		}

		//append selections of ignored tasklist ids
		if (ignoredTasklistIds != null) {

			// Restricts to tasklists whose id is in the list, mirroring the calendar IN clause;
			// the first id is written before the loop, which relies on the empty-list check above.
			selectionBuilder.append(" AND (").append("tasklist_id" + " IN (?");
			whereArgs[searchSize] = ignoredTasklistIds[0];

			for (int i = 1; i < ignoredTasklistsSize; i++) {

				selectionBuilder.append(",?");
				whereArgs[searchSize + i] = ignoredTasklistIds[i];
			}
			selectionBuilder.append("))");

		} else if (!showAllTasklists) {

			// Without an id list or show-all, only tasklists marked visible are queried.
			selectionBuilder.append(" AND tasklist_visibility = 1");
		}

		long overdueToTodayCutOff = 0;
		if (overdueToToday) {

			SharedDateTimeUtil.setToMidnight(calendar);
			// Local midnight in millis plus the zone's offset at that instant gives the millis at
			// which a UTC clock reads midnight of today's date; a zone one hour ahead of UTC adds
			// 3,600,000, and the cutoff stays 0 when tasks are not moved.
			overdueToTodayCutOff = calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis());
		}

		String selection = selectionBuilder.toString();
		// Higher priority comes first, then due day, all-day tasks before timed ones, due minute,
		// title and tasklist id.
		String sort = "task_priority DESC, task_dueday ASC, task_allday DESC, task_dueminute ASC, task_title ASC, tasklist_id ASC";
		Cursor data = context.getContentResolver().query(uri, null, selection, whereArgs, sort);

		if (data == null)
			return null;

		ArrayList<Task> shownTasks = new ArrayList<>(data.getCount());
		Task taskItem;

		data.moveToPosition(-1);
		while (data.moveToNext()) {

			taskItem = new Task().fromCursor(data, context);

			//move overdue tasks to the current day
			if (overdueToToday) {
				// Each task is passed the cutoff, today's Julian day and the time taken at the
				// start; how they are compared is decided by Task.moveOverdueToToday.
				taskItem.moveOverdueToToday(overdueToTodayCutOff, todayJulianDay, currentTimeMillis);
			}

			shownTasks.add(taskItem);
		}

		data.close();

		// Returned in cursor order; load sorts them again together with events and birthdays.
		return shownTasks;
	}

    /**
     * Load BirthdayItems that will be shown on the specified time range.
     */
    public static ArrayList loadBirthdays(Context context, int startVisibleJulianDay, int endVisibleJulianDay, String searchText, boolean showCategoryColor) {

        // Returns null before any date work when no birthday calendar has been created, which load
        // treats as having no birthday list.
        if (!SettingsHelper.Birthday.isBirthdayCalendarCreated(context)) {
            return null;
        }

        // Time converts the Julian day numbers to a day of month, a zero-based month and a year,
        // which fits the zero-based Calendar month constants used below.
        Time time = new Time();
        time.setJulianDay(startVisibleJulianDay);
        int martStartMonthDay = time.monthDay;
        int martStartMonth = time.month;
        int martStartYear = time.year;

        time.setJulianDay(endVisibleJulianDay);
        int martEndMonthDay = time.monthDay;
        int martEndMonth = time.month;
        int martEndYear = time.year;

        // A range within one year is loaded with a single call.
        if (martStartYear == martEndYear) {

            return BirthdayLoaderHelper.loadBirthdaysInYear(context, true, showCategoryColor, false, 1, searchText, martStartYear, martStartMonthDay, martStartMonth, martEndMonthDay, martEndMonth);

        } else {

            // A range across years is split by year: the start year from its start day to 31
            // December, each full year in between, and the end year from 1 January to its end day;
            // a range from late December of year Y to early January of Y+2 makes three calls, with
            // Y+1 loaded whole.
            ArrayList birthdayList = new ArrayList<>();

            ArrayList currentResult = BirthdayLoaderHelper.loadBirthdaysInYear(context, true, showCategoryColor, false, 1, searchText, martStartYear, martStartMonthDay, martStartMonth, 31, Calendar.DECEMBER);
            // A null result for a year is skipped rather than passed to addAll, so the other years
            // still contribute.
            if (currentResult != null)
                birthdayList.addAll(currentResult);

            for (int year = martStartYear + 1; year < martEndYear; year++) {

                currentResult = BirthdayLoaderHelper.loadBirthdaysInYear(context, true, showCategoryColor, false, 1, searchText, year, 1, Calendar.JANUARY, 31, Calendar.DECEMBER);
                if (currentResult != null)
                    birthdayList.addAll(currentResult);
            }

            currentResult = BirthdayLoaderHelper.loadBirthdaysInYear(context, true, showCategoryColor, false, 1, searchText, martEndYear, 1, Calendar.JANUARY, martEndMonthDay, martEndMonth);
            if (currentResult != null)
                birthdayList.addAll(currentResult);

            return birthdayList;
        }
    }

}
