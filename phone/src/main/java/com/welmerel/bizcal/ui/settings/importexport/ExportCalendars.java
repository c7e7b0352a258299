/*
 * Exports events from the device calendar provider as iCalendar text, written to a file and also
 * returned as a string. A caller opens the output with initFileStream, then calls export, which
 * queries the events of the chosen calendars (or the chosen event ids), loads each event's
 * reminders and attendees, and hands every row to saveToIcal to build one VEVENT block. saveToIcal
 * writes the VCALENDAR header before the first block, tracked by the shared mWritten flag, and
 * export appends the closing line and closes the stream. Failures while opening or writing the
 * stream are caught and only set mExportError, which the caller reads afterwards.
 */
package com.welmerel.bizcal.ui.settings.importexport;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExportCalendars {
	private Context mActivity;
	private String[] mCalendarIds;
	private File mFile;
	/**
	 * Set by initFileStream; when it is null, export still builds and returns the text but writes
	 * nothing to disk.
	 */
	private OutputStream mOut;
	/**
	 * True once the VCALENDAR header has been emitted, so the header appears only before the first
	 * event; export also uses it to choose between writing END:VCALENDAR and deleting the empty
	 * file, and resets it after closing the stream.
	 */
	private boolean mWritten = false;
	/**
	 * Set by any caught stream failure and never cleared by export itself, only through
	 * setExportError.
	 */
	private boolean mExportError = false;
	/**
	 * When true, line breaks inside descriptions and locations are written as the two characters
	 * backslash and n, keeping each property on one line; when false, raw newlines go into the
	 * output.
	 */
	private boolean mConcatLineBreaks = false;
	private String mTimezone;

	public ExportCalendars(Context activity, String[] calendarsIds) {
		mActivity = activity;
		mCalendarIds = calendarsIds;

		// Device default zone id, captured once here; used for timed events without a zone of
		// their own and not re-read if the device zone changes later.
		mTimezone = Calendar.getInstance().getTimeZone().getID();
	}

	/**
	 * Returns the text of the last event written (with the header if it was also the first), or
	 * null if no event was written; with shareEventAsIcs and a single id in range this is that
	 * event's full text. The calendar ids come from the constructor; range is only read when
	 * sharing.
	 */
	public String export(boolean includeAttendees, boolean shareEventAsIcs, String[] range) {
		String retICS = null;

		Cursor cal = getCalendarCursor(null, null);
		cal.moveToPosition(-1);

		// store calendars, that will be exported
		String[] selCalendars = mCalendarIds;

		cal.close();

		// build selection for events query
		String idName;
		// Sharing selects events by their own _id from range; a normal export selects every event
		// whose calendar_id is in the constructor's list.
		if (shareEventAsIcs) {
			idName = "_id";
		} else {
			idName = "calendar_id";
		}
		StringBuilder selection = new StringBuilder(idName + " IN (");
		if (shareEventAsIcs) {
			for (String aRange : range) {
				if (aRange != null)
				selection.append(aRange).append(", ");
			}
		} else {
			for (String selCalendar : selCalendars) {
				if (selCalendar != null)
					selection.append(selCalendar).append(", ");
			}
		}
		// Each id is followed by ", ", so the last two characters are swapped for the closing
		// parenthesis: ids "3" and "7" give "calendar_id IN (3, 7) AND deleted = 0", which also
		// leaves out rows marked deleted.
		selection.replace(selection.length() - 2, selection.length(), ") AND deleted = 0");

		// get events from all selected calendars
		Cursor evnt = getEventCursor(selection);
        
        // Column positions are resolved once for the whole cursor instead of per row.
        int titleIndex = evnt.getColumnIndex(Events.TITLE);
        int dtStartIndex = evnt.getColumnIndex(Events.DTSTART);
        int dtEndIndex = evnt.getColumnIndex(Events.DTEND);
        int hasAttendeeIndex = evnt.getColumnIndex(Events.HAS_ATTENDEE_DATA);
        int organizerIndex = evnt.getColumnIndex(Events.ORGANIZER);
        int originalSyncIdIndex = evnt.getColumnIndex(Events.ORIGINAL_SYNC_ID);
        int allDayIndex = evnt.getColumnIndex(Events.ALL_DAY);
        int eventTimeZoneIndex = evnt.getColumnIndex(Events.EVENT_TIMEZONE);
        int durationIndex = evnt.getColumnIndex(Events.DURATION);
        int orgInstTimeIndex = evnt.getColumnIndex(Events.ORIGINAL_INSTANCE_TIME);
        int descriptionIndex = evnt.getColumnIndex(Events.DESCRIPTION);
        int exDateIndex = evnt.getColumnIndex(Events.EXDATE);
        int exRuleIndex = evnt.getColumnIndex(Events.EXRULE);
        int eventLocationIndex = evnt.getColumnIndex(Events.EVENT_LOCATION);
        int rRuleIndex = evnt.getColumnIndex(Events.RRULE);
        int rDateIndex = evnt.getColumnIndex(Events.RDATE);
        int eventStatusIndex = evnt.getColumnIndex(Events.STATUS);
        int accessLevelIndex = evnt.getColumnIndex(Events.ACCESS_LEVEL);
        int hasAlarmIndex = evnt.getColumnIndex(Events.HAS_ALARM);
        int originalAllDayIndex = evnt.getColumnIndex(Events.ORIGINAL_ALL_DAY);
        int availabilityIndex = evnt.getColumnIndex(Events.AVAILABILITY);

        // saveToIcal reads these by list position (0 title through 20 access level), so the add
        // order here must match those positions; availability, alarm, original-all-day and access
        // level are added in a different order than they were looked up above.
        ArrayList<Integer> eventColIndices = new ArrayList<>();
        eventColIndices.add(titleIndex);
        eventColIndices.add(dtStartIndex);
        eventColIndices.add(dtEndIndex);
        eventColIndices.add(hasAttendeeIndex);
        eventColIndices.add(organizerIndex);
        eventColIndices.add(originalSyncIdIndex);
        eventColIndices.add(allDayIndex);
        eventColIndices.add(eventTimeZoneIndex);
        eventColIndices.add(durationIndex);
        eventColIndices.add(orgInstTimeIndex);
        eventColIndices.add(descriptionIndex);
        eventColIndices.add(exDateIndex);
        eventColIndices.add(exRuleIndex);
        eventColIndices.add(eventLocationIndex);
        eventColIndices.add(rRuleIndex);
        eventColIndices.add(rDateIndex);
        eventColIndices.add(eventStatusIndex);
        eventColIndices.add(availabilityIndex);
        eventColIndices.add(hasAlarmIndex);
        eventColIndices.add(originalAllDayIndex);
        eventColIndices.add(accessLevelIndex);

        // These columns reach saveToIcal as separate arguments rather than through the index list.
        int calDsplIndex = evnt.getColumnIndex(Events.CALENDAR_DISPLAY_NAME);
        int calTimezoneIndex= evnt.getColumnIndex(Events.CALENDAR_TIME_ZONE);
        int calIdIndex = evnt.getColumnIndex(Events.CALENDAR_ID);
        int accountTypeIndex = evnt.getColumnIndex(Events.ACCOUNT_TYPE);
        int idIndex = evnt.getColumnIndex(Events._ID);

		evnt.moveToPosition(-1);

		// iterate through all events
		while (evnt.moveToNext()) {
            String currentCalendarDisplayName = evnt.getString(calDsplIndex);
            String currentCalendarTimezone = evnt.getString(calTimezoneIndex);
            int currentCalendarId = evnt.getInt(calIdIndex);
            String accountType = evnt.getString(accountTypeIndex);
			// reminders
			String[] eventID = new String[1];
			// The reminder and attendee queries are opened for every event, even when saveToIcal
			// will not read them, and are closed at the end of each iteration.
			eventID[0] = Integer.toString(evnt.getInt(idIndex));
			Cursor reminder = getReminderCursor(eventID);
            int reminderMinutesIndex = reminder.getColumnIndex(Reminders.MINUTES);
            int reminderMethodIndex = reminder.getColumnIndex(Reminders.METHOD);
			// attendees
			Cursor attendee = getAttendeeCursor(eventID);
            int attendeeNameIndex = attendee.getColumnIndex(Attendees.ATTENDEE_NAME);
            int attendeeEmailIndex = attendee.getColumnIndex(Attendees.ATTENDEE_EMAIL);
            int attendeeStatusIndex = attendee.getColumnIndex(Attendees.ATTENDEE_STATUS);

            ArrayList<Integer> attendeeColIndices = new ArrayList<>();
            attendeeColIndices.add(attendeeNameIndex);
            attendeeColIndices.add(attendeeEmailIndex);
            attendeeColIndices.add(attendeeStatusIndex);

			// A cancelled event that has an original sync id belongs to a series and is still
			// exported, with its RECURRENCE-ID and STATUS:CANCELLED; only standalone cancelled
			// events are dropped.
			if (evnt.getInt(eventStatusIndex) == Events.STATUS_CANCELED
					&& evnt.getString(originalSyncIdIndex) == null) {
				// skip cancelled events that are not exceptions of a recurring event

			} else {
				// The returned string is overwritten on each pass, so only the last written event
				// remains in retICS while the file receives every event.
				retICS = saveToIcal(evnt, eventColIndices, reminder, reminderMinutesIndex, reminderMethodIndex, attendee, attendeeColIndices,
                        currentCalendarId, currentCalendarDisplayName, currentCalendarTimezone, accountType, mOut, includeAttendees);

			}
			reminder.close();
			attendee.close();
		}

		evnt.close();
		// close output stream
		if (mOut != null) {
			// Flushing first surfaces buffered write errors before the footer is handled.
			try {
				mOut.flush();
			} catch (Exception e) {
				mExportError = true;
				e.printStackTrace();
			}
			// An export that wrote no event has no header, so the footer is skipped and the empty
			// file removed instead; the footer is written without a trailing CRLF.
			if (mWritten) {
				// write end
				try {
					mOut.write("END:VCALENDAR".getBytes());
				} catch (Exception e) {
					mExportError = true;
					e.printStackTrace();
				}
			} else if (mFile != null){
				mFile.delete();
			}
			try {
				mOut.flush();
				mOut.close();
			} catch (Exception e) {
				mExportError = true;
				e.printStackTrace();
			}
			// A further export on this instance needs a fresh initFileStream, because this stream
			// is now closed.
			mWritten = false;
		}
		return retICS;
	}

	/**
	 * Builds one VEVENT for the event cursor's current row, prefixed with the VCALENDAR header on
	 * the first call, writes it to out when out is not null and returns the text. The reminder and
	 * attendee cursors are walked from their current position, so each must be freshly opened for
	 * this event.
	 */
	private String saveToIcal(Cursor eventCursor, ArrayList<Integer> eventColIndices, Cursor reminderCursor,
			int reminderColIndexMinutes, int reminderColIndexMethod, Cursor attendeeCursor, ArrayList<Integer> attendeeColIndices, int calendarId,
			String calDisplayName, String calTimeZone, String accountType, OutputStream out, boolean includeAttendees) {

		String eventTitle = eventCursor.getString(eventColIndices.get(0));

		long dtStart = eventCursor.getLong(eventColIndices.get(1));
		long dtEnd = eventCursor.getLong(eventColIndices.get(2));

        boolean hasAttendeeData;
		// Provider flag columns hold 1 for true; any other value, including 0, is read as false.
		if (eventCursor.getInt(eventColIndices.get(3)) == 1) {
			hasAttendeeData = true;
		} else {
			hasAttendeeData = false;
		}
		String organizer = eventCursor.getString(eventColIndices.get(4));
		String originalSyncID = eventCursor.getString(eventColIndices.get(5));
        boolean allDay;
        if (eventCursor.getInt(eventColIndices.get(6)) == 1) {
            allDay = true;
        } else {
            allDay = false;
        }
		String eventTimeZone = eventCursor.getString(eventColIndices.get(7));
		String duration = eventCursor.getString(eventColIndices.get(8));
		long orgInstTime = eventCursor.getLong(eventColIndices.get(9));
		String description = eventCursor.getString(eventColIndices.get(10));
		String exDate = eventCursor.getString(eventColIndices.get(11));
		String exRule = eventCursor.getString(eventColIndices.get(12));
		String eventLocation = eventCursor.getString(eventColIndices.get(13));
		String rRule = eventCursor.getString(eventColIndices.get(14));
		String rDate = eventCursor.getString(eventColIndices.get(15));
		int eventStatus = eventCursor.getInt(eventColIndices.get(16));
		int availability = eventCursor.getInt(eventColIndices.get(17));
        boolean hasAlarm;
        if (eventCursor.getInt(eventColIndices.get(18)) == 1) {
            hasAlarm = true;
        } else {
            hasAlarm = false;
        }
        boolean originalAllDay;
        if (eventCursor.getInt(eventColIndices.get(19)) == 1) {
            originalAllDay = true;
        } else {
            originalAllDay = false;
        }
		int accessLevel = eventCursor.getInt(eventColIndices.get(20));

        String sourceCode = "";

		// date format
		SimpleDateFormat isoFormatWithZone = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
        // isoFormat writes UTC times with a literal Z suffix, while isoFormatWithZone writes local
        // wall time that is paired with a TZID parameter.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        // All-day times are midnight UTC, so their dates are formatted in UTC.
        SimpleDateFormat dateFormatUtc = new SimpleDateFormat("yyyyMMdd", Locale.US);
        dateFormatUtc.setTimeZone(TimeZone.getTimeZone("UTC"));

		// calendar beginning
		if (!mWritten) {
			// The header's calendar name and zone come from the calendar of the first exported
			// event, even when events of several calendars follow.
			sourceCode = "BEGIN:VCALENDAR\r\n"
					+ "PRODID:-//BUSINESS-CALENDAR//SAMPLE-VENDOR//\r\n"
					+ "VERSION:2.0\r\n"
					+ "CALSCALE:GREGORIAN\r\n"
					+ "METHOD:PUBLISH\r\n"
					+ "X-WR-CALNAME:" + calDisplayName + "\r\n"
					+ "X-WR-TIMEZONE:" + calTimeZone + "\r\n";
			mWritten = true;
		}

		// event
		sourceCode += "BEGIN:VEVENT\r\n"
				+ "SUMMARY:" + eventTitle + "\r\n";

		// The organizer line is only written when the event has attendee data; its CN is the
		// calendar display name, and a mailto address is added when the organizer string matches
		// the address pattern.
		if (hasAttendeeData && organizer != null) {
            // checks whether the organizer is an e-mail address
			Pattern p = Pattern.compile("([a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9]))?", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(organizer);
			boolean isMail = false;

			if (m.matches()) {
				isMail = true;
			}

			// e-mail
			if (isMail) {
				sourceCode += "ORGANIZER;CN=" + calDisplayName + ":mailto:" + organizer + "\r\n";
			} else { // no e-mail, only name
				sourceCode += "ORGANIZER:CN=" + calDisplayName + "\r\n";
			}
		}

		String uid;

        // For a local account with an original sync id, the UID is that id plus a fixed domain
        // suffix; a series or standalone event uses its own _SYNC_ID, reduced by getUid unless the
        // account is local; an exception of any other account uses getUid of the original sync id.
        // An event without any sync id gets a generated UID below.
        if ("local".equalsIgnoreCase(accountType) && originalSyncID != null) {
			uid = originalSyncID + "@google.com";

		} else if (originalSyncID == null) {
			// A series takes its own sync id, which its exceptions carry as original sync id.
			String syncID = eventCursor.getString(eventCursor.getColumnIndex(Events._SYNC_ID));
			if (syncID == null) {
				uid = null;
			} else if ("local".equalsIgnoreCase(accountType)) {
				uid = syncID + "@google.com";
			} else {
				uid = getUid(syncID);
			}
		} else {
			uid = getUid(originalSyncID);
		}

		// write start date, differ between all day events and
		// events with time
		if (!allDay) {
			// A zone is written with TZID only when its raw offset is non-zero; zero-offset zones
			// are emitted as UTC with the Z suffix. getRawOffset ignores daylight saving, so a
			// zone such as Europe/London also takes the UTC branch.
			if (TimeZone.getTimeZone(getEventTimeZoneNotNull(eventTimeZone, allDay)).getRawOffset() != 0) {
				isoFormatWithZone.setTimeZone(TimeZone.getTimeZone(getEventTimeZoneNotNull(eventTimeZone, allDay)));
				sourceCode += "DTSTART;TZID=" + getEventTimeZoneNotNull(eventTimeZone, allDay) + ":" + isoFormatWithZone.format(new Date(dtStart)) + "\r\n";
            } else {
                isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                sourceCode += "DTSTART:" + isoFormat.format(new Date(dtStart)) + "\r\n";
            }
		} else {
			sourceCode += "DTSTART;VALUE=DATE:" + dateFormatUtc.format(new Date(dtStart)) + "\r\n";
		}

		// write end date, differ between all day events and
		// events with time
		if (dtEnd != 0 && duration == null) {
			// With a stored end and no duration the end is written directly; when a duration
			// exists it takes precedence and the end is dtStart plus durationToMilli; with
			// neither, no DTEND line is written.
			if (!allDay) {
				if (TimeZone.getTimeZone(getEventTimeZoneNotNull(eventTimeZone, allDay)).getRawOffset() != 0) {
					isoFormatWithZone.setTimeZone(TimeZone.getTimeZone(getEventTimeZoneNotNull(eventTimeZone, allDay)));
					sourceCode += "DTEND;TZID=" + getEventTimeZoneNotNull(eventTimeZone, allDay) + ":" + isoFormatWithZone.format(new Date(dtEnd)) + "\r\n";
                } else {
                    isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    sourceCode += "DTEND:" + isoFormat.format(new Date( dtEnd)) + "\r\n";
                }
			} else {
				sourceCode += "DTEND;VALUE=DATE:" + dateFormatUtc.format(new Date(dtEnd)) + "\r\n";
			}
		} else if(duration != null) {
			if (!allDay) {
				if (TimeZone.getTimeZone(getEventTimeZoneNotNull(eventTimeZone, allDay)).getRawOffset() != 0) {
					isoFormatWithZone.setTimeZone(TimeZone.getTimeZone(getEventTimeZoneNotNull(eventTimeZone, allDay)));
					// Example: a 10:00 start with duration "PT1H30M" adds 5400000 ms and gives an
					// 11:30 end in the same zone.
					sourceCode += "DTEND;TZID=" + getEventTimeZoneNotNull(eventTimeZone, allDay) + ":" + isoFormatWithZone.format(new Date(dtStart + durationToMilli(duration))) + "\r\n";
                } else {
                    isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    sourceCode += "DTEND:" + isoFormat.format(new Date(dtStart + durationToMilli(duration))) + "\r\n";
                }
			} else {
				sourceCode += "DTEND;VALUE=DATE:" + dateFormatUtc.format(new Date(dtStart + durationToMilli(duration))) + "\r\n";
			}
		}

		// write event stamp
		isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// DTSTAMP, CREATED and LAST-MODIFIED all use the moment of export, not stored event times.
		sourceCode += "DTSTAMP:" + isoFormat.format(new Date()) + "\r\n";

		// write uid
		if (uid != null) {
			sourceCode += "UID:" + uid + "\r\n";
		} else if (originalSyncID != null) {
			sourceCode += "UID:" + getUid(originalSyncID) + "\r\n";
		} else {
			sourceCode += "UID:" + generateUid() + "\r\n";
		}

		// if event is exception
		if (originalSyncID != null) {
			// Exceptions get a RECURRENCE-ID from the original instance time plus SEQUENCE 1, all
			// other events SEQUENCE 0; the date-only form follows the series' all-day flag, not
			// this event's.
			if (!originalAllDay) {
				if (TimeZone.getTimeZone(getEventTimeZoneNotNull(eventTimeZone, allDay)).getRawOffset() != 0) {
					isoFormatWithZone.setTimeZone(TimeZone.getTimeZone(getEventTimeZoneNotNull(eventTimeZone, allDay)));
					sourceCode += "RECURRENCE-ID;TZID=" + getEventTimeZoneNotNull(eventTimeZone, allDay) + ":" + isoFormatWithZone.format(new Date(orgInstTime)) + "\r\n";

				} else {
					// When this event's zone has zero offset, the series' own zone is fetched by
					// sync id, so a series in a zoned calendar still gets a TZID-qualified
					// RECURRENCE-ID.
					String originalTimeZone = getOriginalTimeZone(String.valueOf(calendarId), originalSyncID);
					if (TimeZone.getTimeZone(originalTimeZone).getRawOffset() == 0) {
                        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        sourceCode += "RECURRENCE-ID:" + isoFormat.format(new Date(orgInstTime)) + "\r\n";
					} else {
						isoFormatWithZone.setTimeZone(TimeZone.getTimeZone(originalTimeZone));
						sourceCode += "RECURRENCE-ID;TZID=" + originalTimeZone + ":" + isoFormatWithZone.format(new Date(orgInstTime)) + "\r\n";
					}

				}
			} else {
				sourceCode += "RECURRENCE-ID;VALUE=DATE:" + dateFormatUtc.format(new Date(orgInstTime)) + "\r\n";
			}
			sourceCode += "SEQUENCE:1\r\n";

		} else {
			sourceCode += "SEQUENCE:0\r\n";
		}

		// store and set permission accessLevel stores in accessLevel private
		// or confidential if shared with availability busy.
		// otherwise the event is visible
		if (accessLevel > 0 && availability == 1) {
			// Any non-zero access level with availability 1 adds CONFIDENTIAL, level 2 adds
			// PRIVATE and level 3 adds PUBLIC; level 0 writes no CLASS line.
			sourceCode += "CLASS:CONFIDENTIAL" + "\r\n";
		}
		if (accessLevel == 2) {
			sourceCode += "CLASS:PRIVATE" + "\r\n";
		}
		if (accessLevel == 3) {
			sourceCode += "CLASS:PUBLIC" + "\r\n";
		}

		// write created
		isoFormatWithZone.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The pattern has no Z, so the formatter is switched to UTC and the Z appended by hand;
		// LAST-MODIFIED below reuses this UTC setting.
		sourceCode += "CREATED:" + isoFormatWithZone.format(new Date()) + "Z\r\n";

		// write description
		if (description != null) {
			if (mConcatLineBreaks) {
                description = description.replace("\n", "\\n");
			}
			sourceCode += "DESCRIPTION:" + description + "\r\n";
		}

		// write exdate
		if (exDate != null) {
			// EXDATE, EXRULE, RRULE and RDATE are copied verbatim from the provider's stored
			// strings.
			sourceCode += "EXDATE:" + exDate + "\r\n";

		}
		// write exrule
		if (exRule != null) {
			sourceCode += "EXRULE:" + exRule + "\r\n";
		}

		// write last modified
		sourceCode += "LAST-MODIFIED:" + isoFormatWithZone.format(new Date()) + "Z\r\n";

		// write location
		if (eventLocation != null) {
			if (mConcatLineBreaks) {
				eventLocation = eventLocation.replace("\n", "\\n");
			}

			sourceCode += "LOCATION:" + eventLocation + "\r\n";
		}

		// write recurrence rule
		if (rRule != null) {
			sourceCode += "RRULE:" + rRule + "\r\n";
		}

		// write recurrence date
		if (rDate != null) {
			sourceCode += "RDATE:" + rDate + "\r\n";
		}

		// write status
		if (eventStatus == 0) {
			// Status 0, 1 and 2 map to tentative, confirmed and cancelled; any other value writes
			// no STATUS line.
			sourceCode += "STATUS:TENTATIVE" + "\r\n";
		} else if (eventStatus == 1) {
			sourceCode += "STATUS:CONFIRMED" + "\r\n";
		} else if (eventStatus == 2) {
			sourceCode += "STATUS:CANCELLED" + "\r\n";
		}

		// write transp
		if (availability == 0) {
			// Availability 0 is busy and written as opaque; every other value, including
			// tentative, is written as transparent.
			sourceCode += "TRANSP:OPAQUE" + "\r\n";
		} else {
			sourceCode += "TRANSP:TRANSPARENT" + "\r\n";
		}

		// write alarms
		if (hasAlarm) {
			// Each reminder row becomes one VALARM; method 1 maps to DISPLAY and 2 to EMAIL with a
			// placeholder attendee, while other methods get no ACTION line.
			while (reminderCursor.moveToNext()) {

				sourceCode += "BEGIN:VALARM\r\n"
						+ "DESCRIPTION:This is an event reminder\r\n";
				if (reminderCursor.getInt(reminderColIndexMethod) == 1) {
					sourceCode += "ACTION:DISPLAY\r\n";
				} else if (reminderCursor.getInt(reminderColIndexMethod) == 2) {
					sourceCode += "ACTION:EMAIL\r\n";
                    sourceCode += "ATTENDEE:MAILTO:xx@localhost\r\n";
                    sourceCode += "SUMMARY:Alarm notification\r\n";
				}

				// The trigger is a negative offset before the start: 90 minutes gives
				// -P0DT1H30M0S, 1440 gives -P1D, and 1500 gives -P1DT1H0M0S.
				sourceCode += "TRIGGER:-P";
				if (reminderCursor.getInt(reminderColIndexMinutes) / 1440 > 0) {
					sourceCode += reminderCursor.getInt(reminderColIndexMinutes) / 1440 + "D";

				} else {
					sourceCode += "0D";
				}
				if (reminderCursor.getInt(reminderColIndexMinutes) % 1440 != 0) {
					sourceCode += "T" + reminderCursor.getInt(reminderColIndexMinutes) % 1440 / 60 + "H";
					sourceCode += reminderCursor.getInt(reminderColIndexMinutes) % 60 + "M0S";
				}
				sourceCode += "\r\nEND:VALARM\r\n";

			}
		}
		// write attendees
		if (includeAttendees && hasAttendeeData) {
			// Attendees are written only when the caller asked for them and the event flags
			// attendee data; every row becomes a required individual participant.
			while (attendeeCursor.moveToNext()) {
				sourceCode += "ATTENDEE;TYPE=INDIVIDUAL;ROLE=REQ-PARTICIPANT;";

				// Status 1 is accepted, 2 declined, 3 needs action and 4 tentative; other values
				// leave out PARTSTAT.
				if(attendeeCursor.getInt(attendeeColIndices.get(2)) == 3) {
					sourceCode += "PARTSTAT=NEEDS-ACTION;";
				} else if (attendeeCursor.getInt(attendeeColIndices.get(2)) == 1) {
					sourceCode += "PARTSTAT=ACCEPTED;";
				} else if (attendeeCursor.getInt(attendeeColIndices.get(2)) == 2) {
					sourceCode += "PARTSTAT=DECLINED;";
				} else if (attendeeCursor.getInt(attendeeColIndices.get(2)) == 4) {
					sourceCode += "PARTSTAT=TENTATIVE;";
				}

				sourceCode += "CN=" + attendeeCursor.getString(attendeeColIndices.get(0))
						+ ":MAILTO:" + attendeeCursor.getString(attendeeColIndices.get(1)) + "\r\n";
			}
		}

		// event end
		sourceCode += "END:VEVENT\r\n";

		// write to stream
		if (out != null) {
			// Stream errors only set mExportError, so the event text is still returned.
			try {
				out.flush();
				out.write(sourceCode.getBytes());
			} catch (Exception e) {
				mExportError = true;
				e.printStackTrace();
			}
		}
		return sourceCode;
	}

	// get cursor over the calendars matching the selection
	private Cursor getCalendarCursor(String where, String sortOrder) {
		// Returns all columns; where and sortOrder go straight to the provider.
		return mActivity.getContentResolver().query(Calendars.CONTENT_URI, null, where, null, sortOrder);
	}

	// get all events from the given calendars
	private Cursor getEventCursor(StringBuilder where) {
		// The selection is the text built in export, with no selection arguments.
		return mActivity.getContentResolver().query(Events.CONTENT_URI, null, where.toString(), null, null);
	}

	private Cursor getReminderCursor(String[] string) {

		String[] projection = new String[] {
				Reminders.MINUTES,
				Reminders.METHOD };

		String reminderWhere = Reminders.EVENT_ID + "=?";
		// The event id is bound as a selection argument, so only that event's reminders come back,
		// limited to minutes and method.
		return mActivity.getContentResolver().query(Reminders.CONTENT_URI, projection, reminderWhere, string, null);
	}

	private Cursor getAttendeeCursor(String[] string) {

		String[] projection = new String[] {
				Attendees.ATTENDEE_NAME,
				Attendees.ATTENDEE_EMAIL,
				Attendees.ATTENDEE_STATUS };

		String attendeeWhere = Attendees.EVENT_ID + "=?";
		// Bound the same way as the reminder query; only name, e-mail and status are fetched.
		return mActivity.getContentResolver().query(Attendees.CONTENT_URI, projection, attendeeWhere, string, null);
	}

	// create file and init the buffered output stream
	public void initFileStream(boolean external, String[] calendars, boolean shareEventAsICS) {

		File fileDir;
		// External exports go to a fixed folder on shared storage, others to sharedEvents in the
		// app's private files directory; the result of mkdirs is ignored, so a missing folder
		// shows up as the FileNotFoundException below.
		if (external) {
			// create filepath
			fileDir = new File(Environment.getExternalStorageDirectory().toString() + "/BusinessCalendar2/");
		} else {
			// create filepath
			fileDir = new File(mActivity.getApplicationContext().getFilesDir(), "sharedEvents");
		}

		// create filepath, if it does not exist
		fileDir.mkdirs();

		SimpleDateFormat fileDateFormat = new  SimpleDateFormat("yyyy-MM-dd--HH-mm-ss", Locale.US);

		String title = "";
		// For an export each entry is followed by "-", so calendars Work and Home give
		// "Work-Home--" plus the timestamp and ".ics"; for sharing the entries are joined with no
		// separator and no timestamp, so sharing the same ids again reuses the same file name.
		for (String calendar : calendars) {
			title +=  calendar;
			if(!shareEventAsICS) {
				title += "-";
			}
		}

		if (!shareEventAsICS) {
			mFile = new File(fileDir, title + "-" + fileDateFormat.format(new Date()) + ".ics");
		} else {
			mFile = new File(fileDir, title + ".ics");
		}

		// Cleared first so a failed open leaves mOut null; export then writes nothing to disk and
		// mExportError is set.
		mOut = null;

		// init the buffered output stream
		try {
			// FileOutputStream truncates an existing file of the same name.
			mOut = new BufferedOutputStream(new FileOutputStream(mFile));
		} catch (FileNotFoundException e) {
			mExportError = true;
			e.printStackTrace();
		}
	}

	private String getEventTimeZoneNotNull(String eventTimeZone, boolean allDay) {
		// A missing zone means UTC for all-day events and the zone captured in the constructor for
		// timed ones.
		if (eventTimeZone == null) {
			if (allDay) {
				eventTimeZone = TimeZone.getTimeZone("UTC").getID();
			} else {
				eventTimeZone = mTimezone;
			}
		}
		return eventTimeZone;
	}

	private String generateUid() {
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        // A timestamp followed by a random UUID and a fixed domain, so two calls give different
        // ids.
        return isoFormat.format(new Date()) + "-" + UUID.randomUUID() + "@sample-vendor.example";
	}

	private String getUid(String currentUid) {
		// set last '/' char as start
		int pos;
		// Example: "events/abc_R1" keeps "abc_R1" after the last slash (a string without a slash
		// is kept whole, since the index is -1); the greedy \w+ then stops before the last
		// underscore, giving "abc" plus the fixed domain suffix, and "a_b_c" would keep "a_b". A
		// string without an underscore is kept whole.
		pos = currentUid.lastIndexOf("/", currentUid.length());

		// get substring
		currentUid = currentUid.substring(pos + 1);

		// the pattern we want to search for
		Pattern p = Pattern.compile("(\\w+)_.*", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(currentUid);

		if (m.matches()) {
			currentUid = m.group(1);
			currentUid += "@google.com";

		} else {
			currentUid += "@google.com";
		}
		return currentUid;
	}

	/**
	 * Parses a duration such as P1DT2H30M into milliseconds by finding the last D, T, H, M and S
	 * and reading the digits between them; the leading character is dropped unchecked. Example:
	 * "P1DT2H30M" gives 86400000 + 7200000 + 1800000 = 95400000. An empty string yields 0, and a
	 * number that fails to parse makes the whole result 0.
	 */
	public static long durationToMilli(String duration) {
		if (duration.length() == 0) {
			return 0;
		}
		String str = duration.substring(1);
		long durationMilli = 0;
		int multiplicator = 3600000; // 3600 * 1000

		try {
			int pos = str.lastIndexOf("D");
			if (pos != -1) {
				durationMilli += Long.parseLong(str.substring(0, pos)) * multiplicator * 24;
			}
			pos = str.lastIndexOf("T");

			// differentiate between all day, which has no T
			if (pos == -1) {
				pos = str.lastIndexOf("D");
			}

			int pos2 = str.lastIndexOf("H");
			if (pos2 != -1) {
				durationMilli += Long.parseLong(str.substring(pos + 1, pos2)) * multiplicator;
			} else {
				// Without an hour part the minutes start after the T or the day part.
				pos2 = pos;
			}

			pos = str.lastIndexOf("M");

			if (pos != -1) {
				String duraHelp = str.substring(pos2 + 1, pos);
				if (duraHelp.startsWith("T")) {
					duraHelp = duraHelp.substring(1);
				}
				durationMilli += Long.parseLong(duraHelp) * 60 * 1000;
			}

			// Without a minute part pos is -1, so seconds are read from the start: "PT45S" yields
			// "T45", the T is stripped and 45000 results, and "P3600S" gives 3600000.
			pos2 = str.lastIndexOf("S");

			if (pos2 != -1) {
				String duraHelp = str.substring(pos + 1, pos2);
				if (duraHelp.startsWith("T")) {
					duraHelp = duraHelp.substring(1);
				}
				durationMilli += Long.parseLong(duraHelp) * 1000;
			}
		} catch (Exception e) {
			e.printStackTrace();
			durationMilli = 0;
		}

		return durationMilli;
	}

	/**
	 * Returns the event zone of the first event in the calendar whose _SYNC_ID equals syncID; with
	 * no match, or a match with a null zone, the device's current default zone is returned.
	 */
	private String getOriginalTimeZone(String calendarID, String syncID) {
		String originalTimeZone = null;

		ContentResolver cr = mActivity.getContentResolver();
		String[] projection = new String[] {
				Events._SYNC_ID,
				Events.EVENT_TIMEZONE };

		// selection for the events of the given calendar
		String where = Events.CALENDAR_ID + "=" + calendarID;

		Uri.Builder builderEntry = Uri.parse("content://com.android.calendar/events").buildUpon();
		Cursor eventCursor = cr.query(builderEntry.build(), projection, where, null, null);

		while (eventCursor.moveToNext()) {
			// The sync id is compared here rather than in the selection, so every event of the
			// calendar is read until a match.
			if (syncID.equals(eventCursor.getString(0))) {
				originalTimeZone = eventCursor.getString(1);
				break;
			}
		}

		eventCursor.close();

		if (originalTimeZone == null) {
			originalTimeZone = Calendar.getInstance().getTimeZone().getID();
		}
		return originalTimeZone;
	}

	public File getFile() {
		return mFile;
	}

	/**
	 * True after any caught stream failure in this or an earlier export, until reset through
	 * setExportError.
	 */
	public boolean isExportError() {
		return mExportError;
	}

	public void setExportError(boolean error) {
		mExportError = error;
	}

	/**
	 * Must be set before export to affect DESCRIPTION and LOCATION.
	 */
	public void setConcatLineBreaks(boolean concat) {
		mConcatLineBreaks = concat;
	}
}
