/*
 * Writes the events of selected Android calendars into one iCalendar (.ics) file. initFileStream
 * must run first: it picks the folder and file name and opens the buffered stream that export then
 * fills and closes. export queries the calendar provider for events of the given calendar ids,
 * fetches each event's reminders and attendees, and hands them to saveToIcal, which builds one
 * VEVENT text block and writes it. The shared mWritten flag makes the first written event also
 * emit the VCALENDAR header, and it decides whether export ends the file with END:VCALENDAR or
 * deletes it as empty. Failures are printed and recorded in mExportError instead of being thrown.
 */
package com.welmerel.bizcal.misc;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.format.DateFormat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExportCalendars {

	/**
	 * Becomes true once the VCALENDAR header has been written with the first event. export resets
	 * it at the end, so a later export into a new stream writes its own header.
	 */
	private boolean mWritten = false;
	private Context mActivity;
	private String[] mCalendarIds;
	private File mFile;
	/**
	 * Opened by initFileStream, written by saveToIcal and closed by export, so initFileStream has
	 * to be called again before every export.
	 */
	private OutputStream mOut;
	/**
	 * Device default zone ID captured at construction. getEventTimeZoneNotNull uses it for timed
	 * events that have no zone of their own.
	 */
	private String mTimezone;
	/**
	 * Sticky flag: any I/O failure sets it, and only setExportError clears it.
	 */
	private boolean mExportError = false;

	public ExportCalendars(Context activity, String[] calenderIds) {
		mActivity = activity;
		mCalendarIds = calenderIds;
		// Taken once here, so a later change of the device zone is not seen by this instance.
		mTimezone = Calendar.getInstance().getTimeZone().getID();
	}

	public void export(boolean guests) {
		// The calendar cursor is opened and closed without reading any row; the ids exported are
		// the constructor's array as given.
		Cursor calCur = getCalendarCursor(null, null);

		calCur.moveToPosition(-1);

		String[] mCalendarIdsFinal = mCalendarIds;

		calCur.close();

		// Builds a raw SQL IN clause from the ids, e.g. {"3", "7"} gives "calendar_id IN (3, 7, "
		// and the replace below swaps the trailing ", " for ")", giving "calendar_id IN (3, 7)".
		StringBuilder Selection = new StringBuilder("calendar_id");
		Selection.append(" IN (");

		for (String s : mCalendarIdsFinal) {
			Selection.append(s);
			Selection.append(", ");
		}

		Selection.replace(Selection.length() - 2, Selection.length(), ")");

		Cursor eventCur = getEventCursor(Selection);

		// Positional contract with saveToIcal, which reads these by index 0 to 19; the add order
		// below must match the get order there.
		ArrayList<Integer> eventIndices = new ArrayList<>();

		final int indexTitle = eventCur.getColumnIndex(Events.TITLE);
		final int indexBegin = eventCur.getColumnIndex(Events.DTSTART);
		final int indexEnd = eventCur.getColumnIndex(Events.DTEND);
		final int indexHasAttendeeData = eventCur.getColumnIndex(Events.HAS_ATTENDEE_DATA);
		final int indexOrganizer = eventCur.getColumnIndex(Events.ORGANIZER);
		final int indexOriginalSyncId = eventCur.getColumnIndex(Events.ORIGINAL_SYNC_ID);
		final int indexAllDay = eventCur.getColumnIndex(Events.ALL_DAY);
		final int indexTimeZone = eventCur.getColumnIndex(Events.EVENT_TIMEZONE);
		final int indexDuration = eventCur.getColumnIndex(Events.DURATION);
		final int indexOriginalInstanceTime = eventCur.getColumnIndex(Events.ORIGINAL_INSTANCE_TIME);
		final int indexDescription = eventCur.getColumnIndex(Events.DESCRIPTION);
		final int indexExDate = eventCur.getColumnIndex(Events.EXDATE);
		final int indexExRule = eventCur.getColumnIndex(Events.EXRULE);
		final int indexLocation = eventCur.getColumnIndex(Events.EVENT_LOCATION);
		final int indexRRule = eventCur.getColumnIndex(Events.RRULE);
		final int indexRDate = eventCur.getColumnIndex(Events.RDATE);
		final int indexStatus = eventCur.getColumnIndex(Events.STATUS);
		final int indexAccessLevel = eventCur.getColumnIndex(Events.ACCESS_LEVEL);
		final int indexHasAlarm = eventCur.getColumnIndex(Events.HAS_ALARM);
		final int indexOriginalAllDay = eventCur.getColumnIndex(Events.ORIGINAL_ALL_DAY);

		eventIndices.add(indexTitle);
		eventIndices.add(indexBegin);
		eventIndices.add(indexEnd);
		eventIndices.add(indexHasAttendeeData);
		eventIndices.add(indexOrganizer);
		eventIndices.add(indexOriginalSyncId);
		eventIndices.add(indexAllDay);
		eventIndices.add(indexTimeZone);
		eventIndices.add(indexDuration);
		eventIndices.add(indexOriginalInstanceTime);
		eventIndices.add(indexDescription);
		eventIndices.add(indexExDate);
		eventIndices.add(indexExRule);
		eventIndices.add(indexLocation);
		eventIndices.add(indexRRule);
		eventIndices.add(indexRDate);
		eventIndices.add(indexStatus);
		eventIndices.add(indexAccessLevel);
		eventIndices.add(indexHasAlarm);
		eventIndices.add(indexOriginalAllDay);

		// The Events content URI exposes calendar columns alongside each event, so calendar name,
		// calendar zone and account type come from the same row.
		final int indexCalendarTitle = eventCur.getColumnIndex(Calendars.CALENDAR_DISPLAY_NAME);
		final int indexTimeZoneCalender = eventCur.getColumnIndex(Calendars.CALENDAR_TIME_ZONE);
		final int indexCalendarId = eventCur.getColumnIndex(Events.CALENDAR_ID);
		final int indexAcountType = eventCur.getColumnIndex(Calendars.ACCOUNT_TYPE);
		final int indexId = eventCur.getColumnIndex(Events._ID);

		eventCur.moveToPosition(-1);

		while (eventCur.moveToNext()) {

			String cald = eventCur.getString(indexCalendarTitle);
			String calt = eventCur.getString(indexTimeZoneCalender);
			int cali = eventCur.getInt(indexCalendarId);
			String account = eventCur.getString(indexAcountType);
			int id = eventCur.getInt(indexId);
			// The event's _ID is the single selection argument for both the reminder query and the
			// attendee query.
			String[] args = new String[1];
			args[0] = Integer.toString(id);

			Cursor reminderCur = getReminderCursor(args);

			final int indexMinutes = reminderCur.getColumnIndex(Reminders.MINUTES);
			final int indexMethod = reminderCur.getColumnIndex(Reminders.METHOD);

			Cursor attendeeCur = getAttendeeCursor(args);

			// Positional contract with saveToIcal: 0 is name, 1 is email, 2 is status.
			ArrayList<Integer> attendeeIndices = new ArrayList<>();

			final int indexAttendeeName = attendeeCur.getColumnIndex(Attendees.ATTENDEE_NAME);
			final int indexAttendeeEmail = attendeeCur.getColumnIndex(Attendees.ATTENDEE_EMAIL);
			final int indexAttendeeStatus = attendeeCur.getColumnIndex(Attendees.ATTENDEE_STATUS);

			attendeeIndices.add(indexAttendeeName);
			attendeeIndices.add(indexAttendeeEmail);
			attendeeIndices.add(indexAttendeeStatus);

			// Skips cancelled (status 2) events that are not exceptions of a series. Cancelled
			// exception instances, which have an original sync id, are still written so they
			// appear with RECURRENCE-ID and STATUS:CANCELLED.
			if (!(eventCur.getInt(indexStatus) == 2 && eventCur.getString(indexOriginalSyncId) == null)) {
				saveToIcal(eventCur, eventIndices, reminderCur, indexMinutes, indexMethod, attendeeCur, attendeeIndices, cali, cald, calt, account, mOut, guests);
			}
			// Closed for every row, whether or not the event was written.
			reminderCur.close();
			attendeeCur.close();
		}

		eventCur.close();

		try {
			mOut.flush();
		} catch (Exception e1) {
			mExportError = true;
			e1.printStackTrace();
		}

		// The header is only written together with the first event, so with no event written the
		// file holds nothing and is deleted instead of being closed with a footer.
		if (mWritten) {
			try {
				mOut.write("END:VCALENDAR".getBytes());
			} catch (Exception e) {
				mExportError = true;
				e.printStackTrace();
			}
		} else
			mFile.delete();

		try {
			mOut.flush();
			mOut.close();
		} catch (Exception e) {
			mExportError = true;
			e.printStackTrace();
		}

		// Reset so that the next export, into a freshly opened stream, starts with a header again.
		mWritten = false;
	}

	/**
	 * Reads one event row positionally, appends the header first if nothing has been written yet,
	 * builds the VEVENT text with CRLF line ends and writes it to out in one call.
	 */
	private void saveToIcal(Cursor eventCur, ArrayList<Integer> indices, Cursor reminderCur, int indexMinutes, int indexMethod, Cursor attendeeCur, ArrayList<Integer> attendeeIndices,
							int cali, String cald, String calt, String account, OutputStream out, boolean guests) {

		String title = eventCur.getString(indices.get(0));
		long dStart = eventCur.getLong(indices.get(1));
		long dEnd = eventCur.getLong(indices.get(2));
		boolean hasAttendeeData;
		if ((eventCur.getInt(indices.get(3))) == 1)
			hasAttendeeData = true;
		else
			hasAttendeeData = false;
		String organizer = eventCur.getString(indices.get(4));
		String originalSyncId = eventCur.getString(indices.get(5));
		boolean allDay;
		if ((eventCur.getInt(indices.get(6))) == 1)
			allDay = true;
		else
			allDay = false;
		String timeZone = eventCur.getString(indices.get(7));
		String duration = eventCur.getString(indices.get(8));
		long originalInstanceTime = eventCur.getLong(indices.get(9));
		String description = eventCur.getString(indices.get(10));
		String exDate = eventCur.getString(indices.get(11));
		String exRule = eventCur.getString(indices.get(12));
		String location = eventCur.getString(indices.get(13));
		String rRule = eventCur.getString(indices.get(14));
		String rDate = eventCur.getString(indices.get(15));
		int status = eventCur.getInt(indices.get(16));
		int accessLevel = eventCur.getInt(indices.get(17));
		boolean hasAlarm;
		if ((eventCur.getInt(indices.get(18))) == 1)
			hasAlarm = true;
		else
			hasAlarm = false;
		boolean originalAllDay;
		if ((eventCur.getInt(indices.get(19))) == 1)
			originalAllDay = true;
		else
			originalAllDay = false;

		String ics = "";

		// timeIcs gives wall-clock time for TZID properties, timeIcsUTC gives UTC time with a Z
		// suffix, and dateIcsUTC gives date-only values taken in UTC. Each formatter uses the
		// device zone until a zone is set on it.
		SimpleDateFormat timeIcs = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		SimpleDateFormat timeIcsUTC = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		SimpleDateFormat dateIcsUTC = new SimpleDateFormat("yyyyMMdd");
		dateIcsUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

		// Header name and zone come from the calendar of the first written event, even when
		// several calendars are exported into the file.
		if (mWritten == false) {
			ics = "BEGIN:VCALENDAR\r\n" + "PRODID:-//BUSINESS-CALENDAR//NORTHWIND-LABS//\r\n" + "VERSION:2.0\r\n" + "CALSCALE:GREGORIAN\r\n" + "METHOD:PUBLISH\r\n" + "X-WR-CALNAME:" + cald + "\r\n"
					+ "X-WR-TIMEZONE:" + calt + "\r\n";
			mWritten = true;
		}

		ics += "BEGIN:VEVENT\r\n" + "SUMMARY:" + title + "\r\n";

		// The organizer is written only when the event has attendee data. The CN is the calendar
		// display name; the mailto part is added only when the organizer text fully matches the
		// case-insensitive address pattern.
		if (hasAttendeeData && organizer != null) {

			Pattern pattern = Pattern.compile("([a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9]))?", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(organizer);
			if (matcher.matches()) {
				ics += "ORGANIZER;CN=" + cald + ":mailto:" + organizer + "\r\n";
			} else {
				ics += "ORGANIZER:CN=" + cald + "\r\n";
			}
		}

		// Stays null when the event has neither an original sync id nor a sync id; the UID step
		// below then falls back to a generated value.
		String uid = null;
		// Local accounts keep the original (or own) sync id whole before the suffix; other
		// accounts go through getUid.
		String syncId = eventCur.getString(eventCur.getColumnIndex(Events._SYNC_ID));
		if (account.equalsIgnoreCase("local") && originalSyncId != null)
			uid = originalSyncId + "@google.com";
		else if (originalSyncId != null) {
			uid = getUid(originalSyncId);
		} else if (account.equalsIgnoreCase("local") && syncId != null)
			uid = syncId + "@google.com";
		else if (syncId != null)
			uid = getUid(syncId);

		// Timed events in a zone with a nonzero raw offset keep wall time with TZID, e.g.
		// Europe/Berlin and dStart 0 give "DTSTART;TZID=Europe/Berlin:19700101T010000". Zones with
		// raw offset 0, such as UTC or Europe/London, are written as UTC with Z, also during
		// daylight saving.
		if (allDay == false) {
			if (TimeZone.getTimeZone(getEventTimeZoneNotNull(timeZone, allDay)).getRawOffset() != 0) {
				timeIcs.setTimeZone(TimeZone.getTimeZone(getEventTimeZoneNotNull(timeZone, allDay)));
				ics += "DTSTART;TZID=" + getEventTimeZoneNotNull(timeZone, allDay) + ":" + timeIcs.format(new Date(dStart)) + "\r\n";
			} else {
				timeIcsUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
				ics += "DTSTART:" + timeIcsUTC.format(new Date(dStart)) + "\r\n";
			}
		} else {
			// All-day dates are formatted in UTC.
			ics += "DTSTART;VALUE=DATE:" + dateIcsUTC.format(new Date(dStart)) + "\r\n";
		}

		// An explicit end is used only when no duration is stored; with a duration, DTEND is start
		// plus durationToMilli, e.g. "PT1H" adds 3,600,000 ms. With dEnd 0 and no duration, no
		// DTEND line is written.
		if (dEnd != 0 && duration == null) {
			if (allDay == false) {
				if (TimeZone.getTimeZone(getEventTimeZoneNotNull(timeZone, allDay)).getRawOffset() != 0) {
					timeIcs.setTimeZone(TimeZone.getTimeZone(getEventTimeZoneNotNull(timeZone, allDay)));
					ics += "DTEND;TZID=" + getEventTimeZoneNotNull(timeZone, allDay) + ":" + timeIcs.format(new Date(dEnd)) + "\r\n";
				} else {
					timeIcsUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
					ics += "DTEND:" + timeIcsUTC.format(new Date(dEnd)) + "\r\n";
				}
			} else {
				ics += "DTEND;VALUE=DATE:" + dateIcsUTC.format(new Date(dEnd)) + "\r\n";
			}
		} else if (duration != null) {

			if (allDay == false) {
				if (TimeZone.getTimeZone(getEventTimeZoneNotNull(timeZone, allDay)).getRawOffset() != 0) {
					timeIcs.setTimeZone(TimeZone.getTimeZone(getEventTimeZoneNotNull(timeZone, allDay)));
					ics += "DTEND;TZID=" + getEventTimeZoneNotNull(timeZone, allDay) + ":" + timeIcs.format(new Date(durationToMilli(duration) + dStart)) + "\r\n";
				} else {
					timeIcsUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
					ics += "DTEND:" + timeIcsUTC.format(new Date(durationToMilli(duration) + dStart)) + "\r\n";
				}
			} else {
				ics += "DTEND;VALUE=DATE:" + dateIcsUTC.format(new Date(durationToMilli(duration) + dStart)) + "\r\n";
			}
		}

		// DTSTAMP is the export time in UTC, not a time stored with the event.
		timeIcsUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		ics += "DTSTAMP:" + timeIcsUTC.format(new Date()) + "\r\n";

		// Without any sync id, generateUid supplies a new random UID, so repeated exports of such
		// an event carry different UIDs.
		if (uid != null) {
			ics += "UID:" + uid + "\r\n";
		} else if (originalSyncId != null) {
			ics += "UID:" + getUid(originalSyncId) + "\r\n";
		} else {
			ics += "UID:" + generateUid() + "\r\n";
		}

		// Exceptions of a recurring series get a RECURRENCE-ID at the original instance start and
		// SEQUENCE:1, while other events get SEQUENCE:0. The value type follows originalAllDay,
		// not allDay.
		if (originalSyncId != null) {
			if (originalAllDay == false) {
				if (TimeZone.getTimeZone(getEventTimeZoneNotNull(timeZone, allDay)).getRawOffset() != 0) {
					timeIcs.setTimeZone(TimeZone.getTimeZone(getEventTimeZoneNotNull(timeZone, allDay)));
					ics += "RECURRENCE-ID;TZID=" + getEventTimeZoneNotNull(timeZone, allDay) + ":" + timeIcs.format(new Date(originalInstanceTime)) + "\r\n";
				} else {
					// Check if original timezone derived from orignalSyncId is
					// UTC or floating if we timezone format is requested
					String originalCalendarTimezone = getOriginalTimeZone(String.valueOf(cali), originalSyncId);

					if (TimeZone.getTimeZone(originalCalendarTimezone).getRawOffset() == 0) {
						timeIcsUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
						ics += "RECURRENCE-ID:" + timeIcsUTC.format(new Date(originalInstanceTime)) + "\r\n";
					} else {
						timeIcs.setTimeZone(TimeZone.getTimeZone(originalCalendarTimezone));
						ics += "RECURRENCE-ID;TZID=" + originalCalendarTimezone + ":" + timeIcs.format(new Date(originalInstanceTime)) + "\r\n";
					}
				}
			} else {
				ics += "RECURRENCE-ID;VALUE=DATE:" + dateIcsUTC.format(new Date(originalInstanceTime)) + "\r\n";
			}

			ics += "SEQUENCE:1\r\n";
		} else {
			ics += "SEQUENCE:0\r\n";
		}

		// Access level 1 maps to CONFIDENTIAL, 2 to PRIVATE and 3 to PUBLIC; 0 and any other value
		// write no CLASS line.
		if (accessLevel > 0) {
			if (accessLevel == 1) {
				ics += "CLASS:CONFIDENTIAL\r\n";
			}
		}

		if (accessLevel == 2) {
			ics += "CLASS:PRIVATE\r\n";
		}

		if (accessLevel == 3) {
			ics += "CLASS:PUBLIC\r\n";
		}

		// timeIcs is switched to UTC and the Z is appended by hand. CREATED and LAST-MODIFIED both
		// carry the export time.
		timeIcs.setTimeZone(TimeZone.getTimeZone("UTC"));

		ics += "CREATED:" + timeIcs.format(new Date()) + "Z\r\n";

		// Optional text fields are copied as stored and skipped when null.
		if (description != null)
			ics += "DESCRIPTION:" + description + "\r\n";
		if (exDate != null)
			ics += "EXDATE:" + exDate + "\r\n";
		if (exRule != null)
			ics += "EXRULE:" + exRule + "\r\n";

		ics += "LAST-MODIFIED:" + timeIcs.format(new Date()) + "Z\r\n";

		if (location != null)
			ics += "LOCATION:" + location + "\r\n";
		if (rRule != null)
			ics += "RRULE:" + rRule + "\r\n";
		if (rDate != null)
			ics += "RDATE:" + rDate + "\r\n";

		// Provider status 0, 1 and 2 map to TENTATIVE, CONFIRMED and CANCELLED; any other value
		// writes no STATUS line.
		if (status == 0) {
			ics += "STATUS:TENTATIVE\r\n";
		} else if (status == 1) {
			ics += "STATUS:CONFIRMED\r\n";
		} else if (status == 2) {
			ics += "STATUS:CANCELLED\r\n";
		}

		// The availability column is looked up by name here; any value other than free, busy or
		// tentative alike, is written as OPAQUE.
		if (eventCur.getInt(eventCur.getColumnIndex(Events.AVAILABILITY)) != Events.AVAILABILITY_FREE) {
			ics += "TRANSP:OPAQUE\r\n";
		} else {
			ics += "TRANSP:TRANSPARENT\r\n";
		}

		// Reminders are written only when hasAlarm is set. The cursor starts before its first row,
		// so moveToNext visits every reminder. Method 1 gives a display alarm, method 2 an email
		// alarm with a placeholder attendee, and other methods get no ACTION line.
		if (hasAlarm == true) {
			while (reminderCur.moveToNext()) {

				ics += "BEGIN:VALARM\r\n" + "DESCRIPTION:This is an event reminder\r\n";

				if (reminderCur.getInt(indexMethod) == 1) {
					ics += "ACTION:DISPLAY\r\n";
				} else if (reminderCur.getInt(indexMethod) == 2) {
					ics += "ACTION:EMAIL\r\n";
					ics += "ATTENDEE:MAILTO:xx@localhost\r\n";
					ics += "SUMMARY:Alarm notification\r\n";
				}

				// Minutes before start become a negative duration: 1500 gives 1 day and 60 minutes
				// left, so "-P1DT1H0M0S"; 1440 gives "-P1D"; 10 gives "-P0DT0H10M0S".
				ics += "TRIGGER:-P";

				if (reminderCur.getInt(indexMinutes) / 1440 > 0) {
					ics += reminderCur.getInt(indexMinutes) / 1440 + "D";
				} else {
					ics += "0D";
				}

				if (!(reminderCur.getInt(indexMinutes) % 1440 == 0)) {
					ics += "T" + (reminderCur.getInt(indexMinutes) % 1440) / 60 + "H";
					ics += (reminderCur.getInt(indexMinutes) % 60) + "M0S";
				}

				ics += "\r\n" + "END:VALARM\r\n";
			}
		}

		// Attendees are written only when the caller asked for guests and the event has attendee
		// data. Status 1 maps to ACCEPTED, 2 to DECLINED, 3 to NEEDS-ACTION and 4 to TENTATIVE;
		// other values get no PARTSTAT.
		if (guests == true && hasAttendeeData == true) {
			while (attendeeCur.moveToNext()) {
				ics += "ATTENDEE;TYPE=INDIVIDUAL;ROLE=REQ-PARTICIPANT;";

				if (attendeeCur.getInt(attendeeIndices.get(2)) == 3) {
					ics += "PARTSTAT=NEEDS-ACTION;";
				} else if (attendeeCur.getInt(attendeeIndices.get(2)) == 1) {
					ics += "PARTSTAT=ACCEPTED;";
				} else if (attendeeCur.getInt(attendeeIndices.get(2)) == 2) {
					ics += "PARTSTAT=DECLINED;";
				} else if (attendeeCur.getInt(attendeeIndices.get(2)) == 4) {
					ics += "PARTSTAT=TENTATIVE;";
				}

				ics += "CN=" + attendeeCur.getString(attendeeIndices.get(0)) + ":MAILTO:" + attendeeCur.getString(attendeeIndices.get(1)) + "\r\n";

			}
		}

		ics += "END:VEVENT\r\n";

		// The whole block, header included for the first event, is written in one call; a failure
		// only sets the error flag, and export goes on with the next event.
		try {
			out.flush();
			out.write(ics.getBytes());
		} catch (Exception e) {
			mExportError = true;
			e.printStackTrace();
		}
	}

	private Cursor getCalendarCursor(String selection, String order) {
		return mActivity.getContentResolver().query(Calendars.CONTENT_URI, null, selection, null, order);
	}

	/**
	 * The selection is the raw IN clause from export with no selection arguments, and all columns
	 * are returned.
	 */
	private Cursor getEventCursor(StringBuilder Selection) {
		return mActivity.getContentResolver().query(Events.CONTENT_URI, null, Selection.toString(), null, null);
	}

	/**
	 * Only minutes and method are projected, so export reads their indices from this cursor.
	 */
	private Cursor getReminderCursor(String[] eventId) {
		String[] projectionReminders = new String[] { Reminders.MINUTES, Reminders.METHOD };
		String SelectionReminders = Reminders.EVENT_ID + "=?";
		return mActivity.getContentResolver().query(Reminders.CONTENT_URI, projectionReminders, SelectionReminders, eventId, null);
	}

	private Cursor getAttendeeCursor(String[] eventId) {
		String[] projectionAttendees = new String[] { Attendees.ATTENDEE_NAME, Attendees.ATTENDEE_EMAIL, Attendees.ATTENDEE_STATUS };
		String SelectionAttendees = Attendees.EVENT_ID + "=?";
		return mActivity.getContentResolver().query(Attendees.CONTENT_URI, projectionAttendees, SelectionAttendees, eventId, null);
	}

	/**
	 * extern true writes into a fixed folder under the shared external storage root; false uses
	 * the app's external files folder. The name joins the titles with "_", then adds "_" and the
	 * time, e.g. {"Work", "Home"} gives "Work_Home__yyyyMMdd_HH-mm-ss.ics". If the stream cannot
	 * be opened, mOut stays null and the error flag is set.
	 */
	public void initFileStream(boolean extern, String[] calendarTitles) {
		// Choose the export directory.
		File extDirsRoot = null;
		File extDirsRootApp;
		String extRoots = null;

		if (extern == true) {
			extDirsRoot = new File(Environment.getExternalStorageDirectory().toString() + "/BusinessCalendar2/");
		} else {
			extRoots = mActivity.getExternalFilesDir(null).toString();
			extDirsRoot = new File(extRoots);
		}

		extDirsRootApp = extDirsRoot;

		// The result is not checked; a folder that cannot be made shows up as the
		// FileNotFoundException below.
		extDirsRootApp.mkdirs();
		
		SimpleDateFormat formatterFile = new SimpleDateFormat("yyyyMMdd_HH-mm-ss");

		String calendars = "";
		for (String caldendarTitle : calendarTitles) {
			calendars += caldendarTitle;
			calendars += "_";
		}

		mFile = new File(extDirsRootApp, calendars + "_" + formatterFile.format(new Date()) + ".ics");

		mOut = null;
		
		// Open FileOutputStream
		try {
			mOut = new BufferedOutputStream(new FileOutputStream(mFile));
		} catch (FileNotFoundException e) {
			mExportError = true;
			e.printStackTrace();
		}
	}

	/**
	 * A null zone becomes "UTC" for all-day events and the zone captured at construction for timed
	 * ones; a non-null zone is returned unchanged.
	 */
	private String getEventTimeZoneNotNull(String timeZone, boolean allDay) {
		if (timeZone == null) {
			if (allDay) {
				timeZone = TimeZone.getTimeZone("UTC").getID();
			} else {
				timeZone = mTimezone;
			}
		}
		return timeZone;
	}

	/**
	 * Export time followed by a random UUID.
	 */
	private String generateUid() {
		SimpleDateFormat icsUid = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");

		return icsUid.format(new Date()) + "-" + UUID.randomUUID() + "@northwind-labs.example";
	}

	/**
	 * Takes the part after the last "/" (the whole id if there is none). If that part is word
	 * characters, an underscore and anything after it, the greedy group keeps everything before
	 * the last underscore that still leaves a match, e.g. "cal/abc_def_ghi" gives "abc_def".
	 * Otherwise, as with "a-b_c", where "-" is not a word character, the whole part is kept. A
	 * fixed domain suffix is appended in both cases.
	 */
	private String getUid(String eventSyncId) {

		int slashIdx = eventSyncId.lastIndexOf("/", eventSyncId.length());

		String baseEventId = eventSyncId.substring(slashIdx + 1);

		String exchangePattern = "(\\w+)_.*";

		Pattern p = Pattern.compile(exchangePattern, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(baseEventId);
		String uid;

		if (m.matches()) {
			uid = m.group(1);

			uid += "@google.com";
		} else {
			uid = baseEventId + "@google.com";
		}

		return uid;
	}

	/**
	 * Parses an iCalendar-style duration after dropping its first character. "P1DT2H30M" becomes
	 * "1DT2H30M": 1 day is 86,400,000 ms, "2" between T and H adds 7,200,000 and "30" between H
	 * and M adds 1,800,000, giving 95,400,000. An empty string returns 0.
	 */
	public static long durationToMilli(String duration) {
		long duraMilli = 0;

		if (duration.length() == 0)
			return duraMilli;

		duration = duration.substring(1);

		try {
			int posDays = duration.lastIndexOf("D");

			if (posDays != -1) {
				String dur = duration.substring(0, posDays);
				duraMilli += (Long.parseLong(dur) * 1000 * 60 * 60 * 24);
			}

			int posTime = duration.lastIndexOf("T");

			if (posTime == -1) {
				posTime = duration.lastIndexOf("D");
			}

			int posHours = duration.lastIndexOf("H");

			if (posHours != -1) {
				String dur = duration.substring(posTime + 1, posHours);
				duraMilli += (Long.parseLong(dur) * 1000 * 60 * 60);
			}

			int posMins = duration.lastIndexOf("M");

			if (posMins != -1) {
				String dur = duration.substring((posHours != -1 ? posHours : posTime) + 1, posMins);

				// Without an hour part the slice starts after the T or the day part.
				if (dur.startsWith("T")) {
					dur = dur.substring(1);
				}
				duraMilli += (Long.parseLong(dur) * 1000 * 60);
			}

			int posSecs = duration.lastIndexOf("S");

			if (posSecs != -1) {
				// Seconds are sliced from just after the minutes marker; with no minutes part
				// posMins is -1, so "T3600S" yields "T3600", which is stripped to 3600 and gives
				// 3,600,000 ms.
				String dur = duration.substring(posMins + 1, posSecs);

				if (dur.startsWith("T")) {
					dur = dur.substring(1);
				}
				duraMilli += (Long.parseLong(dur) * 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			duraMilli = 0;
		}

		return duraMilli;
	}

	/**
	 * Finds the zone of the series' master event: it queries every event of the calendar for sync
	 * id and zone and scans for the row whose _SYNC_ID equals the given id. It falls back to the
	 * current device default zone when there is no such row or its zone is null.
	 */
	private String getOriginalTimeZone(String calId, String eventSyncId) {

		ContentResolver cr = mActivity.getContentResolver();
		String selection = Events.CALENDAR_ID + "=" + calId;

		Uri.Builder builderEntry = Uri.parse("content://com.android.calendar/events").buildUpon();

		Cursor eventCur = cr.query(builderEntry.build(), new String[] { Events._SYNC_ID, Events.EVENT_TIMEZONE }, selection, null, null);

		String timeZone = null;

		while (eventCur.moveToNext()) {

			if (eventSyncId.equals(eventCur.getString(0))) {
				timeZone = eventCur.getString(1);
				break;
			}
		}

		eventCur.close();

		if (timeZone == null) {
			timeZone = Calendar.getInstance().getTimeZone().getID();
		}

		return timeZone;

	}

	/**
	 * The file chosen by the last initFileStream; export may already have deleted it when no event
	 * was written.
	 */
	public File getFile() {
		return mFile;
	}

	/**
	 * Stays true after any failure until setExportError(false) is called.
	 */
	public boolean isExportError() {
		return mExportError;
	}

	public void setExportError(boolean error) {
		mExportError = error;
	}
}
