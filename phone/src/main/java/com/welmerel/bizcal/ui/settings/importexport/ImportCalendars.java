/*
 * Imports the events of an iCalendar file into one chosen calendar of the Android calendar
 * provider. importFromIcal reads the file line by line. It turns each VTIMEZONE block into a
 * SimpleTimeZone through addTimezone, and hands each VEVENT block to buildEvent, which returns the
 * Events row, its reminder rows and its attendee rows. Events without an RRULE line are written at
 * once by saveEvent. Events with an RRULE line are held until END:VCALENDAR and then written by
 * executeSuccess, which uses the per-UID records that buildEvent left in mRecEventData and
 * mRecRangeEventData. These steps share instance state (mSelectedCalendar, mTimeZones, mCounter,
 * the error flags and counters), so importFromIcal has to run first and the private helpers rely
 * on what it set up.
 */
package com.welmerel.bizcal.ui.settings.importexport;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.format.Time;

import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.ui.dialogs.CalendarImportHelperFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance carries the state of an import run. importFromIcal resets the recurrence lists and
 * mTimeZones at its start, but mImportError, mCriticalError and mImportedEventCounter are never
 * reset, so a second run on the same instance adds to the earlier flags and count.
 */
public class ImportCalendars {
	/**
	 * Instance records keyed by UID: one for each RECURRENCE-ID override and one for each EXDATE
	 * value, all gathered while events are built. executeSuccess writes the unbound ones of a
	 * series into its EXDATE and then binds them by setting their id to the saved event's id.
	 */
	private ArrayList<RecurringEventData> mRecEventData;
	/**
	 * Records made from RECURRENCE-ID lines with a RANGE parameter. executeSuccess reads them
	 * after saving the series of the same UID and, when the range is THISANDFUTURE, ends that
	 * series with an UNTIL just before the recorded instance.
	 */
	private ArrayList<RecurringEventData> mRecRangeEventData;
	/**
	 * Pairs a UID with an instance time in epoch milliseconds, plus a THISANDFUTURE flag for range
	 * records. mId stays null until executeSuccess binds the record to a saved event; a non-null
	 * id is how later series of the same UID skip it.
	 */
	private class RecurringEventData {
		private String mId = null;
		private String mUid;
		private long mOriginalInstanceTime;
		private boolean mFuture;
	
		/**
		 * This form leaves mFuture false; buildEvent uses it for plain RECURRENCE-ID overrides and
		 * for each EXDATE value.
		 */
		private RecurringEventData(String uid, long originalInstanceTime){
			this.mUid = uid;
			this.mOriginalInstanceTime = originalInstanceTime;
		}
		
		public RecurringEventData(String uid, long originalInstanceTime,boolean future){
			this.mUid = uid;
			this.mOriginalInstanceTime = originalInstanceTime;
			this.mFuture = future;
		}
		
		private void setId(String id){
			this.mId = id;
		}
	
		private String getId() {
			return mId;
		}
	
		private String getUid() {
			return mUid;
		}
	
		private long getOriginalInstanceTimeAsLong() {
			return mOriginalInstanceTime;
		}
		
		/**
		 * Returns the THISANDFUTURE flag, not whether the record came from a RANGE parameter. A
		 * THISANDPRIOR record also sits in mRecRangeEventData but returns false here.
		 */
		private boolean getRange(){
			return mFuture;
		}
	}

    /**
     * Property names that end a folded value in getMultipleLineText. A non-indented line starting
     * with one of these, or with X-, is taken as the next property. END and BEGIN are listed so
     * that VALARM boundaries and the end of a VEVENT also stop a value.
     */
    private final String[] mIcalContents =
            {"DTSTAMP", "DTSTART", "ORGANIZER", "SUMMARY", "UID", "RECURRENCE-ID", "SEQUENCE", "ATTACH", "CATEGORIES", "CLASS", "COMMENT", "CONTACT", "CREATED", "DESCRIPTION",
             "DTEND", "DURATION", "EXDATE", "EXRULE", "GEO", "LAST-MODIFIED", "LOCATION", "PRIORITY", "RDATE", "RELATED-TO", "RESOURCES", "RRULE", "STATUS",
             "TRANSP", "URL", "ATTENDEE", "REQUEST-STATUS", "END", "BEGIN"};

	/**
	 * Source of the ContentResolver for every query, insert and update in this class.
	 */
	private Context mActivity;
	private List<File> mCalendarFiles;
	/**
	 * Index, in the line list that buildEvent is walking, of the line being handled. buildEvent
	 * sets it to 0 and advances it once per line, and getMultipleLineText advances it for each
	 * continuation line it consumes. Together these keep it equal to the index of the iterator's
	 * last returned element, which getMultipleLineText relies on to peek at the next line.
	 */
	private int mCounter;
	private CalendarImportHelperFragment.ProgressListener mProgressListener;
	/**
	 * Set on recoverable problems such as an unreadable date, a bad VTIMEZONE rule, an attendee
	 * without an address, a failed insert or a file ending without END:VCALENDAR. The import
	 * carries on after it is set.
	 */
	private boolean mImportError = false;
	/**
	 * Device default zone id, taken once in the constructor. getEventTimeZoneNotNull uses it for
	 * timed rows that have no zone.
	 */
	private String mTimezone;
    private BaseCollection mSelectedCalendar;
    /**
     * Set when no BEGIN:VCALENDAR line exists, or when a VTIMEZONE or VEVENT block reaches end of
     * file before its END line.
     */
    private boolean mCriticalError = false;
    /**
     * Zones built from the file's VTIMEZONE blocks, searched by id, ignoring case, when a TZID is
     * not a Java zone id. Events are parsed as they are met, so only VTIMEZONE blocks placed
     * before an event can resolve that event's TZID.
     */
    private ArrayList<SimpleTimeZone> mTimeZones;
    /**
     * Counts each one-off event that built into a row, cancelled or not, and each deferred
     * recurring event that is not cancelled.
     */
    private int mImportedEventCounter;

	/**
	 * calendarFiles must hold at least one file, since importFromIcal reads index 0. The device
	 * zone is captured here, not when the import runs.
	 */
	public ImportCalendars(Context context, List<File> calendarFiles) {
		this.mActivity = context;
        this.mCalendarFiles = calendarFiles;
        this.mTimezone = Calendar.getInstance().getTimeZone().getID();
	}

    /**
     * calendar is the target for every row. Attendees are kept only when importAttendee is true
     * and the organizer maps to the target account. Afterwards the caller reads isImportError,
     * isCriticalError and getImportedEventCounter.
     */
    @SuppressWarnings("WeakerAccess")
    public void importFromIcal(BaseCollection calendar, boolean importAttendee) {
        if (calendar != null) {
            try {
                // The calendar id is parsed as a decimal long. A non-numeric id throws, and the
                // catch below only logs it, skipping the visibility check.
                Uri uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, Long.parseLong(calendar.getId()));
                String[] proj = new String[]{CalendarContract.Calendars.SYNC_EVENTS, CalendarContract.Calendars.VISIBLE};

                Cursor cursor = mActivity.getContentResolver().query(uri, proj, null, null, null);
                // If the provider reports the calendar as either not synced or not visible, only
                // the model object is marked visible; the provider row is left unchanged here.
                if (cursor.moveToFirst() && (cursor.getInt(0) == 0 || cursor.getInt(1) == 0)) {
                    calendar.setVisible(true);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String line;
        boolean recEvent;
        // Only index 0 is listed, so the loop below parses just the first entry of mCalendarFiles.
        ArrayList<Integer> checkedFiles = new ArrayList<>();
        checkedFiles.add(0);

        mRecEventData = new ArrayList<>();
        mRecRangeEventData = new ArrayList<>();
        mTimeZones = new ArrayList<>();

        mSelectedCalendar = calendar;
        // Progress position. A VTIMEZONE block also advances it. For events it is reported and
        // advanced only when a listener is set, so with no listener only timezone blocks move it.
        int cnt = 0;
        for (Integer checkedFile : checkedFiles) {
            int file = checkedFile;
            ArrayList<ArrayList<ContentValues>> values = new ArrayList<>();
            ArrayList<ArrayList<ContentValues>> valuesRec = new ArrayList<>();
            ArrayList<ArrayList<ArrayList<ContentValues>>> valuesRecList = new ArrayList<>();
            if (mProgressListener != null) {
                // The maximum is the END:VEVENT count over all files, which getNumberOfEvents
                // finds with a separate full read before parsing starts.
                mProgressListener.setMax(this.getNumberOfEvents());
            }
            try (BufferedReader bufReader = new BufferedReader(new FileReader(mCalendarFiles.get(file)))) {
                line = bufReader.readLine();
                // The search ignores case and matches the marker anywhere in the line. Text before
                // it, such as a mail header, is skipped.
                while (line != null && !line.toUpperCase().contains("BEGIN:VCALENDAR")) {// skip content before the calendar
                    line = bufReader.readLine();
                }
                if (line == null) {
                    mCriticalError = true;
                } else {
                    // Moves past the BEGIN:VCALENDAR line so the loop starts at its first child
                    // line.
                    line = bufReader.readLine();
                }

                while (line != null) {
                    // Only BEGIN lines of VTIMEZONE and VEVENT are handled here. Calendar-level
                    // properties and any other line fall through to the read at the bottom of the
                    // loop. starter[1] is read only after starter[0] equals BEGIN.
                    String[] starter = line.split(":");
                    if ("BEGIN".equalsIgnoreCase(starter[0]) && "VTIMEZONE".equalsIgnoreCase(starter[1])) {
                        line = bufReader.readLine();
                        cnt++;
                        LinkedList<String> timezone = new LinkedList<>();
                        // Lines are gathered raw, without unfolding, until a line that equals
                        // END:VTIMEZONE ignoring case. The comparison covers the whole line.
                        while (line != null && !"END:VTIMEZONE".equalsIgnoreCase(line)) {
                            timezone.add(line);
                            line = bufReader.readLine();
                        }
                        if (line == null) {
                            mCriticalError = true;
                        } else {
                            addTimezone(timezone);
                        }
                    } else if ("BEGIN".equalsIgnoreCase(starter[0]) && "VEVENT".equalsIgnoreCase(starter[1])) {
                        // An event counts as recurring only when one of its lines starts with
                        // rrule. A folded line starts with a space and does not count, and RDATE
                        // alone does not defer an event.
                        recEvent = false;
                        line = bufReader.readLine();
                        if (mProgressListener != null) {
                            mProgressListener.onProgressChanged(cnt);
                            cnt++;
                        }
                        ArrayList<String> event = new ArrayList<>();
                        // The event's lines, including any VALARM blocks, are passed to buildEvent
                        // unchanged; unfolding happens there through getMultipleLineText.
                        while (line != null && !"END:VEVENT".equalsIgnoreCase(line)) {
                            event.add(line);

                            if (line.toLowerCase(Locale.US).startsWith("rrule")) {
                                recEvent = true;
                            }
                            line = bufReader.readLine();
                        }
                        if (line == null) {
                            mCriticalError = true;
                        } else if (!recEvent) {
                            try {
                                // Any exception from buildEvent marks an import error and drops
                                // only this event; parsing goes on with the next block.
                                values = buildEvent(event, importAttendee);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mImportError = true;
                                values = null;
                            }
                            if (values != null && values.size() > 0 && values.get(0).size() > 0) {
                                this.mImportedEventCounter++;
                                // buildEvent always puts STATUS, so the Integer unboxes here
                                // without a null. Cancelled events (2) are counted but not saved.
                                if (values.get(0).get(0).getAsInteger(CalendarContract.Events.STATUS) != CalendarContract.Events.STATUS_CANCELED) {
                                    this.saveEvent(values);
                                }
                            }
                        } else {
                            try {
                                // Recurring events are built now but saved later by
                                // executeSuccess. By then every RECURRENCE-ID and EXDATE record
                                // for their UID is in mRecEventData, wherever it sat in the file.
                                valuesRec = buildEvent(event, importAttendee);
                            } catch (Exception e) {
                                mImportError = true;
                                valuesRec = null;
                            }
                            if (valuesRec != null) {
                                valuesRecList.add(valuesRec);
                            }
                        }
                    }
                    // Reads the line after a block end or a skipped line. If end of file comes
                    // before END:VCALENDAR, mImportError is set and executeSuccess is never
                    // called, so the held recurring events are not written.
                    line = bufReader.readLine();
                    if (line == null) {
                        this.mImportError = true;
                    } else if ("END:VCALENDAR".equalsIgnoreCase(line)) {
                        this.executeSuccess(valuesRecList);
                        break;
                    }
                }
                bufReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }//for loop

	}


    /**
     * Builds one SimpleTimeZone from the lines of a VTIMEZONE block and appends it to mTimeZones.
     * The STANDARD sub-block gives the end rule of daylight time and the DAYLIGHT sub-block gives
     * its start rule. Only BYMONTH, a BYDAY with a one-digit ordinal, and the hour and minute of
     * DTSTART are used. The base offset comes from STANDARD's TZOFFSETTO or DAYLIGHT's
     * TZOFFSETFROM, whichever is read last. If a rule part is missing or malformed, no zone is
     * added and mImportError is set.
     */
    private void addTimezone(LinkedList<String> timezones) {
        String name = null;
        int offset = 0;
        int endMonth = 0;
        int endDay = 0;
        int endDayOfWeek = 0;
        int endTime = 0;
        int startMonth = 0;
        int startDay = 0;
        int startDayOfWeek = 1;
        int startTime = 0;
        // Default saving of one hour in milliseconds. Each sub-block replaces it with the gap
        // between its two offsets.
        int daylightSavings = 3600000;
        boolean valid = true;
        boolean daylight = false;
        Pattern pattern;
        Matcher matcher;

        Iterator<String> it = timezones.iterator();

        while (it.hasNext()) {

            String tmp = it.next();

            // Only NAME:value lines whose name is all word characters match. Lines with parameters
            // (NAME;...) or hyphenated names such as X-LIC-LOCATION are ignored.
            pattern = Pattern.compile("([\\w]+):(.*)", Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(tmp);

            if (matcher.matches()) {
                // TZID gives the zone id that events later match, ignoring case. Without a TZID
                // line the name stays null.
                if ("TZID".equalsIgnoreCase(matcher.group(1))) {
                    name = matcher.group(2);
                }

                if ("BEGIN".equalsIgnoreCase(matcher.group(1))) {
                    if ("STANDARD".equalsIgnoreCase(matcher.group(2))) {
                        String tmp2;
                        String tzOffset;
                        int tmpOffset = 0;
                        // The inner loop takes the sub-block's lines from the same iterator, so
                        // the outer loop resumes after END:STANDARD.
                        while (it.hasNext()) {
                            pattern = Pattern.compile("([\\w]+):(.*)", Pattern.CASE_INSENSITIVE);
                            tmp2 = it.next();

                            if ("END:STANDARD".equalsIgnoreCase(tmp2)) {
                                break;
                            }

                            matcher = pattern.matcher(tmp2);
                            if (matcher.matches()) {
                                if ("TZOFFSETFROM".equalsIgnoreCase(matcher.group(1))) {
                                    // The sign is dropped and the rest is read as two hour digits
                                    // followed by minutes. +0200 gives 2*3600000 = 7200000; -0530
                                    // gives -(5*3600000 + 30*60000) = -19800000.
                                    tzOffset = matcher.group(2).substring(1);
                                    tmpOffset = (Integer.parseInt(tzOffset.substring(0, 2)) * 3600000) + (Integer.parseInt(tzOffset.substring(2).trim()) * 60000);
                                    tmpOffset = tmpOffset * (matcher.group(2).startsWith("-") ? (-1) : 1);
                                } else if ("TZOFFSETTO".equalsIgnoreCase(matcher.group(1))) {
                                    tzOffset = matcher.group(2).substring(1);
                                    offset = (Integer.parseInt(tzOffset.substring(0, 2)) * 3600000) + (Integer.parseInt(tzOffset.substring(2).trim()) * 60000);
                                    offset = offset * (matcher.group(2).startsWith("-") ? (-1) : 1);
                                } else if ("RRULE".equalsIgnoreCase(matcher.group(1))) {
                                    tmp2 = matcher.group(2);
                                    // BYMONTH counts months from 1, while Calendar counts from 0,
                                    // so BYMONTH=10 becomes 9, which is October.
                                    matcher = Pattern.compile(".*BYMONTH=([\\d]+).*", Pattern.CASE_INSENSITIVE).matcher(tmp2);
                                    if (matcher.matches()) {
                                        endMonth = Integer.parseInt(matcher.group(1)) - 1;
                                    } else {
                                        valid = false;
                                    }
                                    // BYDAY needs a signed single digit and a two-letter day. -1SU
                                    // gives endDay -1, the last such weekday, and endDayOfWeek 1.
                                    // SU to SA map to 1..7, the Calendar day-of-week values that
                                    // SimpleTimeZone takes. A BYDAY without a number, such as
                                    // BYDAY=SU, fails and makes the zone invalid.
                                    matcher = Pattern.compile(".*BYDAY=([-+]?\\d)([\\w]{2}).*", Pattern.CASE_INSENSITIVE).matcher(tmp2);
                                    if (matcher.matches()) {
                                        endDay = Integer.parseInt(matcher.group(1));
                                        String day = matcher.group(2);
                                        if ("SU".equalsIgnoreCase(day)) {
                                            endDayOfWeek = 1;
                                        }
                                        if ("MO".equalsIgnoreCase(day)) {
                                            endDayOfWeek = 2;
                                        }
                                        if ("TU".equalsIgnoreCase(day)) {
                                            endDayOfWeek = 3;
                                        }
                                        if ("WE".equalsIgnoreCase(day)) {
                                            endDayOfWeek = 4;
                                        }
                                        if ("TH".equalsIgnoreCase(day)) {
                                            endDayOfWeek = 5;
                                        }
                                        if ("FR".equalsIgnoreCase(day)) {
                                            endDayOfWeek = 6;
                                        }
                                        if ("SA".equalsIgnoreCase(day)) {
                                            endDayOfWeek = 7;
                                        }
                                    } else {
                                        valid = false;
                                    }
                                } else if ("DTSTART".equalsIgnoreCase(matcher.group(1))) {
                                    tmp2 = matcher.group(2);
                                    // DTSTART must be exactly eight digits, T and six digits, with
                                    // no zone suffix. Seconds are dropped: 19701025T030000 gives
                                    // endTime 3*3600000 = 10800000. The constructor used below
                                    // reads these times as wall-clock times.
                                    matcher = Pattern.compile("[\\d]{8}T([\\d]{6})", Pattern.CASE_INSENSITIVE).matcher(tmp2);
                                    if (matcher.matches()) {
                                        tmp2 = matcher.group(1);
                                        int hour = Integer.parseInt(tmp2.substring(0, 2));
                                        int min = Integer.parseInt(tmp2.substring(2, 4));
                                        endTime = (hour * 3600000) + (min * 60000);
                                    } else {
                                        valid = false;
                                    }
                                }
                            }
                        }
                        // The saving is the absolute gap between this sub-block's TZOFFSETFROM and
                        // TZOFFSETTO: +0200 to +0100 gives 3600000. Without a TZOFFSETFROM line
                        // tmpOffset stays 0, and the saving equals the size of the offset.
                        daylightSavings = Math.abs(tmpOffset - offset);
                    } else if ("DAYLIGHT".equalsIgnoreCase(matcher.group(2))) {
                        // Mirror of the STANDARD branch. Here FROM is the standard offset and goes
                        // to offset, TO goes to tmpOffset, and BYMONTH, BYDAY and DTSTART fill the
                        // start rule.
                        daylight = true;
                        String tmp2;
                        String tzOffset;
                        int tmpOffset = 0;

                        while (it.hasNext()) {
                            pattern = Pattern.compile("([\\w]+):(.*)", Pattern.CASE_INSENSITIVE);
                            tmp2 = it.next();

                            if ("END:DAYLIGHT".equalsIgnoreCase(tmp2)) {
                                break;
                            }

                            matcher = pattern.matcher(tmp2);

                            if (matcher.matches()) {
                                if ("TZOFFSETFROM".equalsIgnoreCase(matcher.group(1))) {
                                    tzOffset = matcher.group(2).substring(1);
                                    offset = (Integer.parseInt(tzOffset.substring(0, 2)) * 3600000) + (Integer.parseInt(tzOffset.substring(2).trim()) * 60000);
                                    offset = offset * (matcher.group(2).startsWith("-") ? (-1) : 1);
                                } else if ("TZOFFSETTO".equalsIgnoreCase(matcher.group(1))) {
                                    tzOffset = matcher.group(2).substring(1);
                                    tmpOffset = (Integer.parseInt(tzOffset.substring(0, 2)) * 3600000) + (Integer.parseInt(tzOffset.substring(2).trim()) * 60000);
                                    tmpOffset = tmpOffset * (matcher.group(2).startsWith("-") ? (-1) : 1);
                                } else if ("RRULE".equalsIgnoreCase(matcher.group(1))) {
                                    tmp2 = matcher.group(2);

                                    matcher = Pattern.compile(".*BYMONTH=([\\d]+).*", Pattern.CASE_INSENSITIVE).matcher(tmp2);
                                    if (matcher.matches()) {
                                        startMonth = Integer.parseInt(matcher.group(1)) - 1;
                                    } else {
                                        valid = false;
                                    }

                                    matcher = Pattern.compile(".*BYDAY=([-+]?\\d)([\\w]{2}).*", Pattern.CASE_INSENSITIVE).matcher(tmp2);
                                    if (matcher.matches()) {
                                        startDay = Integer.parseInt(matcher.group(1));
                                        String day = matcher.group(2);
                                        if ("SU".equalsIgnoreCase(day)) {
                                            startDayOfWeek = 1;
                                        }
                                        if ("MO".equalsIgnoreCase(day)) {
                                            startDayOfWeek = 2;
                                        }
                                        if ("TU".equalsIgnoreCase(day)) {
                                            startDayOfWeek = 3;
                                        }
                                        if ("WE".equalsIgnoreCase(day)) {
                                            startDayOfWeek = 4;
                                        }
                                        if ("TH".equalsIgnoreCase(day)) {
                                            startDayOfWeek = 5;
                                        }
                                        if ("FR".equalsIgnoreCase(day)) {
                                            startDayOfWeek = 6;
                                        }
                                        if ("SA".equalsIgnoreCase(day)) {
                                            startDayOfWeek = 7;
                                        }
                                    } else {
                                        valid = false;
                                    }
                                } else if ("DTSTART".equalsIgnoreCase(matcher.group(1))) {
                                    tmp2 = matcher.group(2);

                                    matcher = Pattern.compile("[\\d]{8}T([\\d]{6})", Pattern.CASE_INSENSITIVE).matcher(tmp2);
                                    if (matcher.matches()) {
                                        tmp2 = matcher.group(1);
                                        int hour = Integer.parseInt(tmp2.substring(0, 2));
                                        int min = Integer.parseInt(tmp2.substring(2, 4));
                                        startTime = (hour * 3600000) + (min * 60000);
                                    } else {
                                        valid = false;
                                    }
                                }
                            }
                        }
                        // Whichever sub-block is read last decides daylightSavings.
                        daylightSavings = Math.abs(tmpOffset - offset);
                    }
                }
            }
        }

        // Equal offsets give a zero saving; when a DAYLIGHT block exists it is replaced by one
        // hour.
        if (daylight && daylightSavings == 0) {
            daylightSavings = 3600000;
        }
        // With DAYLIGHT, the start rule comes from DAYLIGHT and the end rule from STANDARD.
        // Without DAYLIGHT only the fixed offset and name are kept, and any STANDARD RRULE values
        // are parsed but unused. A failed rule drops the zone, so events naming it fall back to
        // UTC.
        if (daylight && valid) {
            mTimeZones.add(new SimpleTimeZone(offset, name, startMonth, startDay, startDayOfWeek, startTime, endMonth, endDay, endDayOfWeek, endTime, daylightSavings));
        } else if (valid) {
            mTimeZones.add(new SimpleTimeZone(offset, name));
        } else {
            mImportError = true;
        }
    }

	/**
	 * Turns the raw lines of one VEVENT into provider values. Each line outside a VALARM is first
	 * tried as NAME:value and, if none of those branches handled it, as NAME;params:value; VALARM
	 * lines are only collected. Side effects: mCounter is reset and advanced, recurrence records
	 * go to mRecEventData and mRecRangeEventData, and mImportError is set for unreadable values.
	 * Returns three lists: the single Events row, which carries an extra UID key that is not a
	 * provider column, then the reminder rows, then the attendee rows.
	 */
	private ArrayList<ArrayList<ContentValues>> buildEvent(ArrayList<String> event, Boolean attendeeImport) {
		Pattern pattern;
		Matcher matcher;
		Iterator<String> it;

		String tmp, tmpGroup, title = "", syncId = null, description = "", location = "", rrule = null, rdate = null, organizer = "", duration = null;
		long begin = 0, end = 0, originalInstanceTime = 0;
		boolean allDay = false, hasAlarm = false, rdateAllday = false, future = false;
		boolean recEvent = false;
        // Stays UTC for values ending in Z and for all-day dates. Floating times switch it to the
        // target calendar's zone, and a TZID switches it to that zone.
        String eventTimezone = "UTC";
		boolean recRangeEvent = false;
		// 0 is kept unless CLASS or STATUS names one of the values mapped below.
		int visibility = 0, eventStatus = 0;
		Integer transparency = 0;
		boolean alarmTrigger = false;
		// Cleared by unreadable dates and unknown VALUE or RANGE parameters. When false, the
		// recurrence records, reminders, attendees and the RDATE rewrite are skipped, but the
		// Events row is still built and returned with whatever was parsed.
		boolean valid = true;
		ArrayList<String> alarm = new ArrayList<>();
		LinkedList<ArrayList<String>> alarms = new LinkedList<>();
		ArrayList<Integer> minutes = new ArrayList<>();
		List<Integer> reminderMethod = new ArrayList<>();
		ArrayList<EventAttendee> attendees = new ArrayList<>();
		ArrayList<Long> rdates = new ArrayList<>();
		ArrayList<Long> exdates = new ArrayList<>();
		ContentValues cv = new ContentValues();
        ArrayList<ContentValues> reminderCvList = new ArrayList<>();
        ArrayList<ContentValues> attendeeCvList = new ArrayList<>();
		ArrayList<ArrayList<ContentValues>> result = new ArrayList<>();


		it = event.iterator();
		// Must start at 0 together with the new iterator, because getMultipleLineText reads
		// event.get(mCounter + 1) as the next line.
		this.mCounter = 0;
		while (it.hasNext()) {
			tmp = it.next();

			boolean done = false;

			// These tests run before alarmTrigger is checked. BEGIN:VALARM is therefore added to
			// the new alarm, while END:VALARM is not and goes through property parsing below,
			// where no branch matches it.
			if ("BEGIN:VALARM".equalsIgnoreCase(tmp)) {
				alarmTrigger = true;
				alarm = new ArrayList<>();

			} else if ("END:VALARM".equalsIgnoreCase(tmp)) {
				alarmTrigger = false;
				alarms.add(alarm);
				// Keeps one method per alarm, so an alarm without DISPLAY or EMAIL still lines up
				// with its -1 entry in minutes.
				if (reminderMethod.size() < alarms.size()) {
					reminderMethod.add(CalendarContract.Reminders.METHOD_DEFAULT);
				}

			}

			if (alarmTrigger) {
				alarm.add(tmp);

				// The method is recorded per ACTION line: 1 is an alert and 2 an email in
				// CalendarContract.Reminders. Other actions such as AUDIO get the default method
				// at END:VALARM, and getAlarm returns -1 for them, so saveEvent writes no
				// reminder.
				if ("ACTION:DISPLAY".equalsIgnoreCase(tmp)) {
					reminderMethod.add(1);

				} else if ("ACTION:EMAIL".equalsIgnoreCase(tmp)) {
					reminderMethod.add(2);

				}

            } else {
                // Hyphens are allowed in names here, so RECURRENCE-ID matches. A line with
                // parameters does not match, because ';' is not in the name class and must come
                // before the colon.
                pattern = Pattern.compile("([\\w-]+):(.*)", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(tmp);
                if (matcher.matches()) {
                    tmpGroup = matcher.group(1);
                    if ("summary".equalsIgnoreCase(tmpGroup)) {
                        title = matcher.group(2);
                        // Joins any folded continuation lines with newlines. The call also
                        // advances the iterator and mCounter past them, so they are not parsed
                        // again as properties.
                        title = getMultipleLineText(event, it, title);
                        done = true;
                    } else if ("dtstart".equalsIgnoreCase(tmpGroup)) {
                        tmp = matcher.group(2);
                        // Only date-times are read on this path; a bare date such as
                        // DTSTART:20200101 fails and makes the event invalid.
                        pattern = Pattern.compile("[\\d]{8}T[\\d]{6}.*", Pattern.CASE_INSENSITIVE);
                        if (pattern.matcher(tmp).matches()) {
                            // A trailing Z means UTC and leaves eventTimezone as it is. Otherwise
                            // the floating time is read in the target calendar's zone, which also
                            // becomes the event zone.
                            if (tmp.toLowerCase(Locale.US).endsWith("z")) {
                                TimeZone utc = TimeZone.getTimeZone("UTC");
                                begin = parseTime(tmp, utc, false);
                            } else {
                                begin = parseTime(tmp, null, false);
                                eventTimezone = mSelectedCalendar.getTimeZone();
                            }
                        } else {
                            this.mImportError = true;
                            valid = false;
                        }
                        done = true;
                    } else if ("dtend".equalsIgnoreCase(tmpGroup)) {
                        // Same rule as DTSTART, except that the end time never changes
                        // eventTimezone.
                        tmp = matcher.group(2);
                        pattern = Pattern.compile("[\\d]{8}T[\\d]{6}.*", Pattern.CASE_INSENSITIVE);
                        if (pattern.matcher(tmp).matches()) {
                            if (tmp.toLowerCase(Locale.US).endsWith("z")) {
                                TimeZone utc = TimeZone.getTimeZone("UTC");
                                end = parseTime(tmp, utc, false);
                            } else {
                                end = parseTime(tmp, null, false);
                            }
                        } else {
                            this.mImportError = true;
                            valid = false;
                        }
                        done = true;
                    } else if ("UID".equalsIgnoreCase(tmpGroup)) {
                        syncId = matcher.group(2);
                        syncId = getMultipleLineText(event, it, syncId);
                        done = true;
                    } else if ("organizer".equalsIgnoreCase(tmpGroup)) {
                        tmp = matcher.group(2);
                        tmp = getMultipleLineText(event, it, tmp);
                        // The address group is optional, so a bare mailto: still matches, with
                        // group 1 null. A value that is not a mailto URI leaves organizer at its
                        // previous value.
                        pattern = Pattern.compile("mailto:([a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9]))?",
                                Pattern.CASE_INSENSITIVE);
                        matcher = pattern.matcher(tmp);
                        if (matcher.matches()) {
                            organizer = matcher.group(1);
                        }
                        done = true;
                    } else if ("description".equalsIgnoreCase(tmpGroup)) {
                        description = matcher.group(2);
                        description = getMultipleLineText(event, it, description);
                        done = true;
                    } else if ("location".equalsIgnoreCase(tmpGroup)) {
                        location = matcher.group(2);
                        location = getMultipleLineText(event, it, location);
                        done = true;
                    } else if ("attendee".equalsIgnoreCase(tmpGroup)) {
                        // A colon is put in front so that getAttendee's patterns, which expect
                        // text before ':mailto:', also fit the plain ATTENDEE:mailto:address form.
                        String attendee = ":" + matcher.group(2);
                        attendee = getMultipleLineText(event, it, attendee);
                        EventAttendee at = getAttendee(attendee);
                        if (at != null) {
                            attendees.add(at);
                        }
                        done = true;
                    } else if ("transp".equalsIgnoreCase(tmpGroup)) {
                        // Only TRANSPARENT changes availability, to 1, the provider's free value;
                        // anything else stays 0, busy.
                        if ("transparent".equalsIgnoreCase(matcher.group(2))) {
                            transparency = 1;
                        }
                        done = true;
                    } else if ("duration".equalsIgnoreCase(tmpGroup)) {
                        // Kept raw, for example PT1H30M. The end time is derived from it only for
                        // one-off events without an end.
                        duration = matcher.group(2);
                        done = true;
                    } else if ("rrule".equalsIgnoreCase(tmpGroup)) {
                        rrule = matcher.group(2);
                        rrule = getMultipleLineText(event, it, rrule);
                        done = true;
                    } else if ("exdate".equalsIgnoreCase(tmpGroup)) {
                        // Each comma-separated value is classed by its form. A trailing Z means
                        // UTC. A T without Z means local time in the target calendar's zone. No T
                        // means an all-day date at UTC midnight.
                        String[] dates = matcher.group(2).split(",");
                        for (String date : dates) {
                            if (date.toLowerCase(Locale.US).endsWith("z")) {
                                TimeZone utc = TimeZone.getTimeZone("UTC");
                                exdates.add(parseTime(date, utc, false));
                            } else if (date.toLowerCase(Locale.US).contains("t")) {
                                exdates.add(parseTime(date, null, false));
                            } else {
                                exdates.add(parseTime(date, null, true));
                            }
                        }
                        done = true;
                    } else if ("rdate".equalsIgnoreCase(tmpGroup)) {
                        // Raw RDATE text. If a parameterised RDATE line later fills rdates, this
                        // text is replaced by the rebuilt list.
                        rdate = matcher.group(2);
                        rdate = getMultipleLineText(event, it, rdate);
                        done = true;
                    } else if ("class".equalsIgnoreCase(tmpGroup)) {
                        // 1, 2 and 3 are the provider's confidential, private and public access
                        // levels. Any other CLASS value keeps 0, the default level.
                        String classValue = matcher.group(2);
                        if ("confidential".equalsIgnoreCase(classValue)) {
                            visibility = 1;
                        }
                        if ("private".equalsIgnoreCase(classValue)) {
                            visibility = 2;
                        }
                        if ("public".equalsIgnoreCase(classValue)) {
                            visibility = 3;
                        }
                        done = true;
                    } else if ("status".equalsIgnoreCase(tmpGroup)) {
                        String statusValue = matcher.group(2);
                        // 2 is cancelled and 1 confirmed in Events.STATUS. TENTATIVE and unknown
                        // values stay 0.
                        if ("cancelled".equalsIgnoreCase(statusValue)) {
                            eventStatus = 2;
                        }
                        if ("confirmed".equalsIgnoreCase(statusValue)) {
                            eventStatus = 1;
                        }
                        done = true;
                    } else if ("RECURRENCE-ID".equalsIgnoreCase(tmpGroup)) {
                        tmp = matcher.group(2);
                        pattern = Pattern.compile("[\\d]{8}T[\\d]{6}.*", Pattern.CASE_INSENSITIVE);
                        if (pattern.matcher(tmp).matches()) {
                            if (tmp.toLowerCase(Locale.US).endsWith("z")) {
                                TimeZone utc = TimeZone.getTimeZone("UTC");
                                originalInstanceTime = parseTime(tmp, utc, false);
                            } else {
                                originalInstanceTime = parseTime(tmp, null, false);
                            }
                            recEvent = true;
                        } else {
                            this.mImportError = true;
                            valid = false;
                        }
                        done = true;
                    }
                }
                // Second pass, for NAME;params:value lines. The done flag keeps lines already
                // handled by the first pass from being parsed again.
                pattern = Pattern.compile("([\\w-]+);(.*)", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(tmp);
                if (matcher.matches() && !done) {
                    tmpGroup = matcher.group(1);
                    if ("dtstart".equalsIgnoreCase(tmpGroup)) {
                        // Only the first parameter is read.
                        // DTSTART;TZID=Europe/Berlin:20200101T090000 gives group 1 TZID, group 2
                        // Europe/Berlin and group 3 the time. Group 2 is greedy, so group 3 is the
                        // text after the last colon.
                        pattern = Pattern.compile("dtstart;(\\w+)=(.*):(.*)", Pattern.CASE_INSENSITIVE);
                        matcher = pattern.matcher(tmp);
                        if (matcher.matches()) {
                            if ("TZID".equalsIgnoreCase(matcher.group(1))) {
                                boolean knownId = false;
                                String[] ids = TimeZone.getAvailableIDs();
                                String timeZone = matcher.group(2);
                                // The TZID parameter value may be quoted, and the quotes are
                                // removed before the lookup.
                                if (timeZone.startsWith("\"") && timeZone.endsWith("\"")) {
                                    timeZone = timeZone.substring(1, timeZone.length() - 1);
                                }
                                // Java zone ids match ignoring case and are replaced by their
                                // canonical spelling. An unknown id falls back to a zone built
                                // from the file's VTIMEZONE blocks, and then to UTC.
                                for (String id : ids) {
                                    if (id.equalsIgnoreCase(timeZone)) {
                                        timeZone = id;
                                        knownId = true;
                                        break;
                                    }
                                }
                                if (knownId) {
                                    begin = parseTime(matcher.group(3), TimeZone.getTimeZone(timeZone), false);
                                    eventTimezone = timeZone;
                                } else {
                                    TimeZone tz = TimeZone.getTimeZone("UTC");
                                    for (SimpleTimeZone stz : mTimeZones) {
                                        if (stz.getID().equalsIgnoreCase(timeZone)) {
                                            tz = stz;
                                            break;
                                        }
                                    }
                                    // For a zone taken from the file this is its TZID text, so the
                                    // row's EVENT_TIMEZONE carries the name used in the file. With
                                    // no match it is UTC.
                                    eventTimezone = tz.getID();
                                    begin = parseTime(matcher.group(3), tz, false);
                                }
                            } else if ("VALUE".equalsIgnoreCase(matcher.group(1))) {
                                // An all-day start is UTC midnight of the date; eventTimezone is
                                // left as it is.
                                if ("DATE".equalsIgnoreCase(matcher.group(2))) {
                                    begin = parseTime(matcher.group(3), null, true);
                                    allDay = true;
                                } else if ("DATE-TIME".equalsIgnoreCase(matcher.group(2))) {
                                    tmp = matcher.group(3);
                                    pattern = Pattern.compile("[\\d]{8}T[\\d]{6}.*", Pattern.CASE_INSENSITIVE);
                                    if (pattern.matcher(tmp).matches()) {
                                        // The UTC instant is re-read as a wall clock: Time.set
                                        // fills its fields in the device zone, the zone is then
                                        // swapped to the calendar's, and normalize rebuilds the
                                        // millis. With the device at UTC+1 and the calendar at
                                        // UTC+2, 12:00Z becomes 13:00 at UTC+2, which is 11:00Z.
                                        // When both zones agree, the instant does not change.
                                        if (tmp.toLowerCase(Locale.US).endsWith("z")) {
                                            TimeZone utc = TimeZone.getTimeZone("UTC");
                                            begin = parseTime(tmp, utc, false);
                                            Time tmpTime = new Time();
                                            tmpTime.set(begin);
                                            tmpTime.timezone = mSelectedCalendar.getTimeZone();
                                            begin = tmpTime.normalize(true);
                                        } else {
                                            begin = parseTime(tmp, null, false);
                                            eventTimezone = mSelectedCalendar.getTimeZone();
                                        }
                                    } else {
                                        this.mImportError = true;
                                        valid = false;
                                    }
                                } else {
                                    this.mImportError = true;
                                    valid = false;
                                }
                            }
                        } else {
                            this.mImportError = true;
                            valid = false;
                        }
                    } else if ("dtend".equalsIgnoreCase(tmpGroup)) {
                        pattern = Pattern.compile("dtend;(\\w+)=(.*):(.*)", Pattern.CASE_INSENSITIVE);
                        matcher = pattern.matcher(tmp);
                        if (matcher.matches()) {
                            if ("TZID".equalsIgnoreCase(matcher.group(1))) {
                                boolean knownId = false;
                                String[] ids = TimeZone.getAvailableIDs();
                                String timeZone = matcher.group(2);
                                if (timeZone.startsWith("\"") && timeZone.endsWith("\"")) {
                                    timeZone = timeZone.substring(1, timeZone.length() - 1);
                                }
                                for (String id : ids) {
                                    if (id.equalsIgnoreCase(timeZone)) {
                                        timeZone = id;
                                        knownId = true;
                                        break;
                                    }
                                }
                                if (knownId) {
                                    end = parseTime(matcher.group(3), TimeZone.getTimeZone(timeZone), false);
                                } else {
                                    TimeZone tz = TimeZone.getTimeZone("UTC");
                                    for (SimpleTimeZone stz : mTimeZones) {
                                        if (stz.getID().equalsIgnoreCase(timeZone)) {
                                            tz = stz;
                                            break;
                                        }
                                    }
                                    end = parseTime(matcher.group(3), tz, false);
                                }
                            } else if ("VALUE".equalsIgnoreCase(matcher.group(1))) {
                                // The date is kept as given, as UTC midnight. An exclusive end
                                // such as 20200102 for a one-day event on 20200101 therefore falls
                                // exactly one day after the start.
                                if ("DATE".equalsIgnoreCase(matcher.group(2))) {
                                    end = parseTime(matcher.group(3), null, true);
                                    SimpleDateFormat isoStart = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
                                    isoStart.setTimeZone(TimeZone.getTimeZone("UTC"));
                                } else if ("DATE-TIME".equalsIgnoreCase(matcher.group(2))) {
                                    tmp = matcher.group(3);
                                    pattern = Pattern.compile("[\\d]{8}T[\\d]{6}.*", Pattern.CASE_INSENSITIVE);
                                    if (pattern.matcher(tmp).matches()) {
                                        if (tmp.toLowerCase(Locale.US).endsWith("z")) {
                                            TimeZone utc = TimeZone.getTimeZone("UTC");
                                            end = parseTime(tmp, utc, false);
                                            Time tmpTime = new Time();
                                            tmpTime.set(end);
                                            tmpTime.timezone = mSelectedCalendar.getTimeZone();
                                            end = tmpTime.normalize(true);
                                        } else {
                                            end = parseTime(tmp, null, false);
                                        }
                                    } else {
                                        this.mImportError = true;
                                        valid = false;
                                    }
                                } else {
                                    this.mImportError = true;
                                    valid = false;
                                }
                            }
                        } else {
                            this.mImportError = true;
                            valid = false;
                        }
                    } else if ("summary".equalsIgnoreCase(tmpGroup)) {
                        tmp = matcher.group(2);
                        tmp = getMultipleLineText(event, it, tmp);
                        pattern = Pattern.compile(".*?:(.*)", Pattern.CASE_INSENSITIVE);
                        matcher = pattern.matcher(tmp);

                        if (matcher.matches()) {
                            title = matcher.group(1);
                        }
                    } else if ("organizer".equalsIgnoreCase(tmpGroup)) {
                        tmp = matcher.group(2);
                        tmp = getMultipleLineText(event, it, tmp);
                        pattern = Pattern.compile(".*:mailto:([a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9]))?",
                                Pattern.CASE_INSENSITIVE);
                        matcher = pattern.matcher(tmp);
                        if (matcher.matches()) {
                            organizer = matcher.group(1);
                        }
                    } else if ("UID".equalsIgnoreCase(tmpGroup)) {
                        tmp = matcher.group(2);
                        tmp = getMultipleLineText(event, it, tmp);
                        // The greedy pattern keeps only the text after the last colon. If there is
                        // no colon, the whole value becomes the UID.
                        pattern = Pattern.compile(".*:(.*)", Pattern.CASE_INSENSITIVE);
                        matcher = pattern.matcher(tmp);
                        if (matcher.matches()) {
                            syncId = matcher.group(1);
                        } else {
                            syncId = tmp;
                        }
                    } else if ("description".equalsIgnoreCase(tmpGroup)) {
                        tmp = matcher.group(2);
                        tmp = getMultipleLineText(event, it, tmp);
                        pattern = Pattern.compile(".*:(.*)", Pattern.CASE_INSENSITIVE);
                        matcher = pattern.matcher(tmp);
                        if (matcher.matches()) {
                            description = matcher.group(1);
                        }
                    } else if ("location".equalsIgnoreCase(tmpGroup)) {
                        tmp = matcher.group(2);
                        tmp = getMultipleLineText(event, it, tmp);
                        pattern = Pattern.compile(".*:(.*)", Pattern.CASE_INSENSITIVE);
                        matcher = pattern.matcher(tmp);
                        if (matcher.matches()) {
                            location = matcher.group(1);
                        }
                    } else if ("attendee".equalsIgnoreCase(tmpGroup)) {
                        // Group 2 starts with the parameters and contains ':mailto:', as
                        // getAttendee's patterns expect.
                        String attendee = matcher.group(2);
                        attendee = getMultipleLineText(event, it, attendee);
                        EventAttendee at = getAttendee(attendee);
                        if (at != null) {
                            attendees.add(at);
                        }
                    } else if ("transp".equalsIgnoreCase(tmpGroup)) {
                        tmp = matcher.group(2);
                        pattern = Pattern.compile(".*:(.*)", Pattern.CASE_INSENSITIVE);
                        matcher = pattern.matcher(tmp);
                        if (matcher.matches()) {
                            if ("transparent".equalsIgnoreCase(matcher.group(1))) {
                                transparency = 1;
                            }
                        }
                    } else if ("duration".equalsIgnoreCase(tmpGroup)) {
                        tmp = matcher.group(2);
                        pattern = Pattern.compile(".*:(.*)", Pattern.CASE_INSENSITIVE);
                        matcher = pattern.matcher(tmp);
                        if (matcher.matches()) {
                            duration = matcher.group(1);
                        }
                    } else if ("rrule".equalsIgnoreCase(tmpGroup)) {
                        tmp = matcher.group(2);
                        tmp = getMultipleLineText(event, it, tmp);
                        pattern = Pattern.compile(".*:(.*)", Pattern.CASE_INSENSITIVE);
                        matcher = pattern.matcher(tmp);
                        if (matcher.matches()) {
                            rrule = matcher.group(1);
                        }
                    } else if ("class".equalsIgnoreCase(tmpGroup)) {
                        tmp = matcher.group(2);
                        pattern = Pattern.compile(".*:(.*)", Pattern.CASE_INSENSITIVE);
                        matcher = pattern.matcher(tmp);
                        if (matcher.matches()) {
                            String classValue = matcher.group(1);
                            if ("confidential".equalsIgnoreCase(classValue)) {
                                visibility = 1;
                            }
                            if ("private".equalsIgnoreCase(classValue)) {
                                visibility = 2;
                            }
                            if ("public".equalsIgnoreCase(classValue)) {
                                visibility = 3;
                            }
                        }
                    } else if ("status".equalsIgnoreCase(tmpGroup)) {
                        tmp = matcher.group(2);
                        pattern = Pattern.compile(".*:(.*)", Pattern.CASE_INSENSITIVE);
                        matcher = pattern.matcher(tmp);
                        if (matcher.matches()) {
                            String statusValue = matcher.group(1);
                            if ("cancelled".equalsIgnoreCase(statusValue)) {
                                eventStatus = 2;
                            }
                            if ("confirmed".equalsIgnoreCase(statusValue)) {
                                eventStatus = 1;
                            }
                        }
                    }
                    // This test and the RDATE and EXDATE tests below stand outside the else-if
                    // chain, but each compares tmpGroup itself, so at most one of them acts on a
                    // line.
                    if ("RECURRENCE-ID".equalsIgnoreCase(tmpGroup)) {
                        pattern = Pattern.compile("RECURRENCE-ID;(\\w+)=(.*):(.*)", Pattern.CASE_INSENSITIVE);
                        matcher = pattern.matcher(tmp);
                        if (matcher.matches()) {
                            if ("TZID".equalsIgnoreCase(matcher.group(1))) {
                                boolean knownId = false;
                                String[] ids = TimeZone.getAvailableIDs();
                                String timeZone = matcher.group(2);
                                if (timeZone.startsWith("\"") && timeZone.endsWith("\"")) {
                                    timeZone = timeZone.substring(1, timeZone.length() - 1);
                                }
                                for (String id : ids) {
                                    if (id.equalsIgnoreCase(timeZone)) {
                                        timeZone = id;
                                        knownId = true;
                                        break;
                                    }
                                }
                                if (!knownId) {
                                    TimeZone tz = TimeZone.getTimeZone("UTC");
                                    for (SimpleTimeZone stz : mTimeZones) {
                                        if (stz.getID().equalsIgnoreCase(timeZone)) {
                                            tz = stz;
                                            break;
                                        }
                                    }
                                    originalInstanceTime = parseTime(matcher.group(3), tz, false);
                                } else {
                                    originalInstanceTime = parseTime(matcher.group(3), TimeZone.getTimeZone(timeZone), false);
                                }
                                recEvent = true;
                            } else if ("VALUE".equalsIgnoreCase(matcher.group(1))) {
                                if ("DATE".equalsIgnoreCase(matcher.group(2))) {
                                    originalInstanceTime = parseTime(matcher.group(3), null, true);
                                    recEvent = true;
                                } else if ("DATE-TIME".equalsIgnoreCase(matcher.group(2))) {
                                    tmp = matcher.group(3);
                                    pattern = Pattern.compile("[\\d]{8}T[\\d]{6}.*", Pattern.CASE_INSENSITIVE);
                                    if (pattern.matcher(tmp).matches()) {
                                        if (tmp.toLowerCase(Locale.US).endsWith("z")) {
                                            TimeZone utc = TimeZone.getTimeZone("UTC");
                                            originalInstanceTime = parseTime(tmp, utc, false);
                                        } else {
                                            originalInstanceTime = parseTime(tmp, null, false);
                                        }
                                        recEvent = true;
                                    } else {
                                        this.mImportError = true;
                                        valid = false;
                                    }
                                } else {
                                    this.mImportError = true;
                                    valid = false;
                                }
                            } else if ("RANGE".equalsIgnoreCase(matcher.group(1))) {
                                recRangeEvent = true;
                                if ("THISANDFUTURE".equalsIgnoreCase(matcher.group(2))) {
                                    future = true;

                                    tmp = matcher.group(3);
                                    pattern = Pattern.compile("[\\d]{8}T[\\d]{6}Z", Pattern.CASE_INSENSITIVE);
                                    if (pattern.matcher(tmp).matches()) {
                                        originalInstanceTime = parseTime(tmp, TimeZone.getTimeZone("UTC"), false);
                                    } else {
                                        this.mImportError = true;
                                        valid = false;
                                    }

                                } else if ("THISANDPRIOR".equalsIgnoreCase(matcher.group(2))) {
                                    future = false;
                                } else {
                                    this.mImportError = true;
                                    valid = false;
                                }
                            }
                        } else {
                            this.mImportError = true;
                            valid = false;
                        }
                    }

                    if ("RDATE".equalsIgnoreCase(tmpGroup)) {
                        // Only the first parameterised RDATE line is used. Once rdates holds
                        // values, later RDATE;... lines are skipped.
                        if (rdates.size() == 0) {

                            pattern = Pattern.compile("RDATE;(\\w+)=(.*):(.*)", Pattern.CASE_INSENSITIVE);
                            matcher = pattern.matcher(tmp);
                            if (matcher.matches()) {
                                if ("TZID".equalsIgnoreCase(matcher.group(1))) {
                                    tmp = matcher.group(3);
                                    tmp = this.getMultipleLineText(event, it, tmp);

                                    String[] tmpRdate = tmp.split(",");
                                    for (String aTmpRdate : tmpRdate) {
                                        boolean knownId = false;
                                        // The zone is resolved for each value of the list, always
                                        // to the same result: a Java id if known, else a file
                                        // zone, else UTC.
                                        String zoneId = matcher.group(2).replace("\"", "");
                                        String[] ids = TimeZone.getAvailableIDs();
                                        for (String id : ids) {
                                            if (id.equalsIgnoreCase(zoneId)) {
                                                zoneId = id;
                                                knownId = true;
                                                break;
                                            }
                                        }
                                        if (!knownId) {
                                            TimeZone tz = TimeZone.getTimeZone("UTC");
                                            for (SimpleTimeZone stz : mTimeZones) {
                                                if (stz.getID().equalsIgnoreCase(zoneId)) {

                                                    tz = stz;
                                                    break;
                                                }
                                            }
                                            rdates.add(parseTime(aTmpRdate, tz, false));
                                        } else {
                                            rdates.add(parseTime(aTmpRdate, TimeZone.getTimeZone(zoneId), false));
                                        }
                                    }
                                } else if ("VALUE".equalsIgnoreCase(matcher.group(1))) {
                                    if ("DATE".equalsIgnoreCase(matcher.group(2))) {
                                        // A single DATE-typed RDATE line makes every collected
                                        // value be written as a date when the list is rebuilt.
                                        rdateAllday = true;

                                        tmp = matcher.group(3);
                                        tmp = this.getMultipleLineText(event, it, tmp);
                                        String[] tmpRdate = tmp.split(",");
                                        for (String aTmpRdate : tmpRdate) {
                                            rdates.add(parseTime(aTmpRdate, null, true));
                                        }
                                    } else if ("DATE-TIME".equalsIgnoreCase(matcher.group(2))) {
                                        tmp = matcher.group(3);

                                        // The Z test looks at the end of the first line's text
                                        // only, and its result applies to every value, including
                                        // those on folded lines.
                                        if (tmp.toLowerCase(Locale.US).endsWith("z")) {
                                            tmp = this.getMultipleLineText(event, it, tmp);
                                            String[] tmpRdate = tmp.split(",");
                                            for (String aTmpRdate : tmpRdate) {
                                                TimeZone utc = TimeZone.getTimeZone("UTC");
                                                rdates.add(parseTime(aTmpRdate, utc, false));
                                            }
                                        } else {
                                            tmp = this.getMultipleLineText(event, it, tmp);
                                            String[] tmpRdate = tmp.split(",");
                                            for (String aTmpRdate : tmpRdate) {
                                                rdates.add(parseTime(aTmpRdate, null, false));
                                            }
                                        }
                                    } else {
                                        this.mImportError = true;
                                        valid = false;
                                    }
                                } else {
                                    this.mImportError = true;
                                    valid = false;
                                }
                            }
                        }
                    }//End rdate

                    if ("EXDATE".equalsIgnoreCase(tmpGroup)) {
                        // Unlike RDATE, every parameterised EXDATE line is read and added to the
                        // same list.
                        pattern = Pattern.compile("EXDATE;(\\w+)=(.*):(.*)", Pattern.CASE_INSENSITIVE);
                        matcher = pattern.matcher(tmp);
                        if (matcher.matches()) {
                            if ("TZID".equalsIgnoreCase(matcher.group(1))) {
                                tmp = matcher.group(3);
                                tmp = this.getMultipleLineText(event, it, tmp);

                                String[] tmpExdate = tmp.split(",");
                                for (String aTmpExdate : tmpExdate) {
                                    boolean knownId = false;
                                    String zoneId = matcher.group(2).replace("\"", "");
                                    String[] ids = TimeZone.getAvailableIDs();
                                    for (String id : ids) {
                                        if (id.equalsIgnoreCase(zoneId)) {
                                            zoneId = id;
                                            knownId = true;
                                            break;
                                        }
                                    }
                                    if (!knownId) {
                                        TimeZone tz = TimeZone.getTimeZone("UTC");
                                        for (SimpleTimeZone stz : mTimeZones) {
                                            if (stz.getID().equalsIgnoreCase(zoneId)) {

                                                tz = stz;
                                                break;
                                            }
                                        }
                                        exdates.add(parseTime(aTmpExdate, tz, false));
                                    } else {
                                        exdates.add(parseTime(aTmpExdate, TimeZone.getTimeZone(zoneId), false));
                                    }
                                }
                            } else if ("VALUE".equalsIgnoreCase(matcher.group(1))) {
                                if ("DATE".equalsIgnoreCase(matcher.group(2))) {

                                    tmp = matcher.group(3);
                                    tmp = this.getMultipleLineText(event, it, tmp);
                                    String[] tmpExdate = tmp.split(",");
                                    for (String aTmpExdate : tmpExdate) {
                                        exdates.add(parseTime(aTmpExdate, null, true));
                                    }
                                } else if ("DATE-TIME".equalsIgnoreCase(matcher.group(2))) {
                                    tmp = matcher.group(3);

                                    if (tmp.toLowerCase(Locale.US).endsWith("z")) {
                                        tmp = this.getMultipleLineText(event, it, tmp);
                                        String[] tmpExdate = tmp.split(",");
                                        for (String aTmpExdate : tmpExdate) {
                                            TimeZone utc = TimeZone.getTimeZone("UTC");
                                            exdates.add(parseTime(aTmpExdate, utc, false));
                                        }
                                    } else {
                                        tmp = this.getMultipleLineText(event, it, tmp);
                                        String[] tmpExdate = tmp.split(",");
                                        for (String aTmpExdate : tmpExdate) {
                                            exdates.add(parseTime(aTmpExdate, null, false));
                                        }
                                    }
                                } else {
                                    this.mImportError = true;
                                    valid = false;
                                }
                            } else {
                                this.mImportError = true;
                                valid = false;
                            }
                        }
                    }// End EXDATE
                }
            }

            // Advanced after any folded lines have been consumed, so it matches the index the next
            // it.next() will return minus one.
            this.mCounter++;
        } // End while Statement
        if (valid) {
            if (recEvent) {
                // The override's instance time is filed under its UID; the series of that UID
                // later lists this time in EXDATE.
                mRecEventData.add(new RecurringEventData(syncId, originalInstanceTime));
            }

            // Each excluded date is kept as an instance record rather than in the EXDATE column,
            // which the Events row leaves null until executeSuccess fills it from these records.
            // getmRecEventData exposes these records.
            if (exdates.size() > 0) {
                for (long time : exdates) {
                    mRecEventData.add(new RecurringEventData(syncId, time));
                }

            }

            // One entry per collected alarm: minutes before the start, or -1 for an alarm
            // saveEvent will skip.
            for (ArrayList<String> alarmTmp : alarms) {
                minutes.add(getAlarm(alarmTmp, begin));
            }

            // Set whenever any VALARM exists, even if every entry is -1 and no reminder is
            // written.
            if (minutes.size() > 0) {
                hasAlarm = true;
            }

            // RDATE values are rewritten as one comma-separated list: timed ones in UTC as
            // "yyyyMMddTHHmmssZ", all-day ones as "yyyyMMdd" in UTC. This list
            // replaces any RDATE text read without parameters.
            if (rdates.size() > 0) {
                rdate = "";
                for (long time : rdates) {
                    if (!rdateAllday) {
                        // Timed values are written in UTC: an RDATE for 2020-03-01 09:00 in a
                        // UTC+1 zone becomes 20200301T080000Z.
                        SimpleDateFormat isoStart = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
                        isoStart.setTimeZone(TimeZone.getTimeZone("UTC"));
                        if (rdate.length() != 0) {
                            rdate = rdate + ",";
                        }
                        rdate = rdate + isoStart.format(new Date(time));
                    } else {
                        SimpleDateFormat isoStart = new SimpleDateFormat("yyyyMMdd", Locale.US);
                        isoStart.setTimeZone(TimeZone.getTimeZone("UTC"));
                        if (rdate.length() != 0) {
                            rdate = rdate + ",";
                        }
                        rdate = rdate + isoStart.format(new Date(time));
                    }
                }
            }

            // Without attendees the organizer is blanked, so the account check below does not
            // match an organizer address on an event that has no attendees to import.
            if (attendees.size() == 0) {
                organizer = "";
            }



            // MINUTES may be -1 here; those rows reach saveEvent and are dropped there.
            for (int i = 0; i < minutes.size(); i++) {
                ContentValues reminderCv = new ContentValues();
                reminderCv.put(CalendarContract.Reminders.MINUTES, minutes.get(i));
                reminderCv.put(CalendarContract.Reminders.METHOD, reminderMethod.get(i));
                reminderCvList.add(reminderCv);
            }


            // Attendees are kept only when the flag is set and the organizer is the owner account
            // of a calendar whose account name equals the target's, ignoring case. eventId is left
            // empty, and saveEvent uses the new row's id instead.
            if (attendeeImport && getAccountNameFromOrganizer(organizer).equalsIgnoreCase(mSelectedCalendar.getAccountName())) {
                for (EventAttendee at : attendees) {
                    ContentValues attendeeCv = new ContentValues();
                    attendeeCv.put("eventId", "");
                    attendeeCv.put("name", at.getName());
                    attendeeCv.put("email", at.getEmail());
                    attendeeCv.put("status", at.getStatus());
                    attendeeCvList.add(attendeeCv);
                }
            }

            if (recRangeEvent) {

                // Filed with the override's UID, which is expected to be the series' UID;
                // executeSuccess matches on it.
                mRecRangeEventData.add(new RecurringEventData(syncId, originalInstanceTime, future));
            }


        }

        // Everything from here runs even when valid is false. A partly unreadable event still
        // yields a row, possibly with begin or end still 0.
        cv.put(CalendarContract.Events.CALENDAR_ID, mSelectedCalendar.getId());
        // A RANGE change is not the series of its UID, so it goes without the key: executeSuccess
        // neither cuts it at its own range nor binds that UID's entries to it.
        cv.put("UID", recRangeEvent ? null : syncId);
        cv.put(CalendarContract.Events.TITLE, title);
        cv.put(CalendarContract.Events.DTSTART, begin);
        cv.put(CalendarContract.Events.EVENT_TIMEZONE, eventTimezone);
        // A null rrule becomes empty text, and that empty text decides between the one-off and
        // recurring layouts below.
        String RRule = "";
        if (rrule != null) {
            RRule = rrule;
        }
        if (RRule.length() == 0) {
            // A one-off end is derived from DURATION only when no DTEND was read. PT1H30M becomes
            // T1H30M, which durationToMin reads as 90, so end = begin + 5400000.
            if (end == 0 && duration != null) {
                end = begin + durationToMin(duration.substring(duration.indexOf('P') + 1)) * 60000L;
            }
            // An all-day event whose start equals its end is given one day.
            if (allDay && begin == end) {
                end = end + 86400000;
            }
            cv.put(CalendarContract.Events.DTEND, end);
            cv.putNull(CalendarContract.Events.DURATION);
        } else {
            // Recurring rows use DURATION instead of DTEND. 09:00 to 10:30 gives P5400S, and an
            // all-day 1 to 2 January gives P1D.
            if (duration == null) {
                if (allDay) {
                    long days = (end - begin) / 86400000;
                    duration = "P" + days + "D";
                } else {
                    duration = "P" + ((end - begin) / 1000) + "S";
                }
            }
            cv.put(CalendarContract.Events.DURATION, duration);
            cv.putNull(CalendarContract.Events.DTEND);
        }
        // A one-day duration also sets DTEND to one day after the start, for one-off and recurring
        // rows alike, replacing the DTEND value or null set above.
        if ("P1D".equals(duration) || "1D".equals(duration)) {
            cv.put(CalendarContract.Events.DURATION, duration);
            cv.put(CalendarContract.Events.DTEND, begin + 86400000);
        }


        // ALL_DAY is set only by a DTSTART with VALUE=DATE; a date-typed DTEND alone does not set
        // it.
        if (allDay) {
            cv.put(CalendarContract.Events.ALL_DAY, 1);
        } else {
            cv.put(CalendarContract.Events.ALL_DAY, 0);
        }
        cv.put(CalendarContract.Events.EVENT_LOCATION, location);
        cv.put(CalendarContract.Events.DESCRIPTION, description);
        cv.put(CalendarContract.Events.ACCESS_LEVEL, visibility);
        if (hasAlarm) {
            cv.put(CalendarContract.Events.HAS_ALARM, 1);
        } else {
            cv.put(CalendarContract.Events.HAS_ALARM, 0);
        }
        // Always 1, including for events written without attendee rows.
        cv.put(CalendarContract.Events.HAS_ATTENDEE_DATA, 1);

        try {
            // Accounts whose type contains eas or exchange get the owner's status set to accepted.
            // Any exception from the account type is only logged.
            if (mSelectedCalendar.getAccountType().contains("eas") || mSelectedCalendar.getAccountType().contains("exchange")) {
                cv.put(CalendarContract.Events.SELF_ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Recurring rows carry RRULE and RDATE but no EXRULE, and EXDATE only as executeSuccess
        // fills it from mRecEventData. One-off rows get RRULE cleared and no RDATE.
        if (RRule.length() > 0) {
            cv.put(CalendarContract.Events.RRULE, RRule);

            if (rdate != null) {
                cv.put(CalendarContract.Events.RDATE, rdate);
            } else {
                cv.putNull(CalendarContract.Events.RDATE);
            }

            cv.putNull(CalendarContract.Events.EXRULE);
            cv.putNull(CalendarContract.Events.EXDATE);
        } else {
            cv.putNull(CalendarContract.Events.RRULE);
        }


        cv.put(CalendarContract.Events.AVAILABILITY, transparency);
        // Events with RECURRENCE-ID are written without ORIGINAL_INSTANCE_TIME or ORIGINAL_ID, so
        // the provider stores them as separate events. Their tie to the series lives only in
        // mRecEventData, through which executeSuccess leaves the replaced instance out of it.
        cv.putNull(CalendarContract.Events.ORIGINAL_INSTANCE_TIME);

        cv.putNull(CalendarContract.Events.ORIGINAL_ALL_DAY);

        cv.put(CalendarContract.Events.STATUS, eventStatus);

        // Order is fixed: index 0 holds a one-element list with the Events row, 1 the reminders
        // and 2 the attendees. saveEvent and executeSuccess read them by these indexes.
        result.add(new ArrayList<ContentValues>());
        result.get(0).add(cv);
        result.add(reminderCvList);
        result.add(attendeeCvList);
        return result;
    }

    /**
     * Inserts one built event, then its reminders and attendees, through the ContentResolver.
     * Returns the new event's Uri, or null when the insert failed or threw. Reminder and attendee
     * failures are logged per row and do not remove the event.
     */
    private Uri saveEvent(ArrayList<ArrayList<ContentValues>> values) {
        Uri uri;
        long eventId;

        // Changes are made on a copy, so the built row, including its UID key and any EXDATE,
        // stays as executeSuccess needs it after this call.
        ContentValues cv = new ContentValues(values.get(0).get(0));
        // The UID key is only read by executeSuccess and is not a provider column.
        cv.remove("UID");

        // The cast works because buildEvent stores DTEND as a long or as null.
        Long dtend = (Long) cv.get(CalendarContract.Events.DTEND);
        // With no end and no duration parsed, DTEND is 0 or null, and the event then ends at its start.
        if ((dtend == null || dtend == 0) && cv.get(CalendarContract.Events.DURATION) == null) {
            cv.put(CalendarContract.Events.DTEND, (Long) cv.get(CalendarContract.Events.DTSTART));
        }

        ArrayList<ContentValues> reminderCv = values.get(1);
        ArrayList<ContentValues> attendeeCv = values.get(2);

        Uri newEvent = null;
        try {
            ContentResolver cr = mActivity.getContentResolver();

            uri = CalendarContract.Events.CONTENT_URI;

            try {
                // A row with a location is written as a sync adapter, with DIRTY 1 and SYNC_DATA9
                // 0. buildEvent always stores a location string, empty by default, so rows it
                // builds take this path.
                if (cv.get(CalendarContract.Events.EVENT_LOCATION) != null) {
                    cv.put(CalendarContract.Events.DIRTY, 1);
                    cv.put(CalendarContract.Events.SYNC_DATA9, 0);

                    // local and HTC calendars get a generated sync id
                    if (mSelectedCalendar.getAccountType().equals(CalendarContract.ACCOUNT_TYPE_LOCAL) ||
                        mSelectedCalendar.getAccountType().equals("com.htc.pcsc")) {
                        cv.put(CalendarContract.Events._SYNC_ID, UUID.randomUUID().toString());
                    }

                    // getWorkaroundUri adds the sync-adapter and account parameters for the target
                    // calendar.
                    newEvent = cr.insert(getWorkaroundUri(uri, true), cv);
                } else {
                    newEvent =  cr.insert(uri, cv);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mImportError = true;
            }

            if (newEvent != null) {
                // The id is the last path segment of the returned content Uri and is used as
                // EVENT_ID for every child row.
                eventId = Long.parseLong(newEvent.getLastPathSegment());
            } else {
                return null;
            }

            int min;
            for (ContentValues tmp : reminderCv) {
                // -1 marks an alarm without a usable action or trigger, and also a row with no
                // MINUTES; neither is inserted.
                min = -1;
                try {
                    if (tmp.getAsInteger(CalendarContract.Reminders.MINUTES) != null) {
                        min = tmp.getAsInteger(CalendarContract.Reminders.MINUTES);
                        tmp.put(CalendarContract.Reminders.EVENT_ID, eventId);
                    }
                    if (min != -1) {
                        cr.insert(CalendarContract.Reminders.CONTENT_URI, tmp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // exchange or EAS account: mark the own attendee entry as organizer
            if (mSelectedCalendar.getAccountType().contains("eas") || mSelectedCalendar.getAccountType().contains("exchange")) {
                String attendeeId = "";
                Cursor attendeeCursor = null;
                try {
                    Uri.Builder builderEntry = CalendarContract.Attendees.CONTENT_URI.buildUpon();
                    // The selection is built from the numeric event id; it lists the attendee rows
                    // the provider holds for the new event.
                    attendeeCursor = mActivity.getContentResolver().query(
                            builderEntry.build(),
                            new String[] {
                                    CalendarContract.Attendees._ID,
                                    CalendarContract.Attendees.EVENT_ID,
                                    CalendarContract.Attendees.ATTENDEE_NAME,
                                    CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,
                                    CalendarContract.Attendees.ATTENDEE_EMAIL},
                            CalendarContract.Attendees.EVENT_ID + "=" + eventId,
                            null,
                            null);

                    // The owner's entry is a row with no name, not already organizer, whose email
                    // equals the account name. If there are several, the last one read wins, and
                    // it is rewritten as organizer with status none.
                    while (attendeeCursor.moveToNext()) {
                        if (attendeeCursor.getString(2) == null && attendeeCursor.getInt(3) != CalendarContract.Attendees.RELATIONSHIP_ORGANIZER) {
                            if (attendeeCursor.getString(4).equals(mSelectedCalendar.getAccountName())) {
                                attendeeId = attendeeCursor.getString(0);
                            }
                        }
                    }

                    if (attendeeId.length() > 0) {
                        ContentValues attendeeValues = new ContentValues();
                        attendeeValues.put(CalendarContract.Attendees.EVENT_ID, eventId);
                        attendeeValues.putNull(CalendarContract.Attendees.ATTENDEE_NAME);
                        attendeeValues.put(CalendarContract.Attendees.ATTENDEE_EMAIL, mSelectedCalendar.getAccountName());
                        attendeeValues.put(CalendarContract.Attendees.ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_NONE);
                        attendeeValues.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, CalendarContract.Attendees.RELATIONSHIP_ORGANIZER);
                        Uri attendeeUri = ContentUris.withAppendedId(CalendarContract.Attendees.CONTENT_URI, Long.parseLong(attendeeId));
                        mActivity.getContentResolver().update(attendeeUri, attendeeValues, null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (attendeeCursor != null) {
                        attendeeCursor.close();
                    }
                }
            }


            // The list is empty unless buildEvent allowed attendee import for this event.
            if (attendeeCv != null) {
                for (ContentValues tmp : attendeeCv) {
                    ContentValues attendeeValues = new ContentValues();
                    attendeeValues.put(CalendarContract.Attendees.EVENT_ID, eventId);
                    attendeeValues.put(CalendarContract.Attendees.ATTENDEE_NAME, tmp.getAsString("name"));
                    attendeeValues.put(CalendarContract.Attendees.ATTENDEE_EMAIL, tmp.getAsString("email"));
                    attendeeValues.put(CalendarContract.Attendees.ATTENDEE_STATUS, tmp.getAsInteger("status"));
                    attendeeValues.put(CalendarContract.Attendees.ATTENDEE_TYPE, CalendarContract.Attendees.TYPE_NONE);
                    try {
                        // The attendee whose email equals the account name becomes organizer;
                        // everyone else becomes a plain attendee.
                        if (mSelectedCalendar.getAccountName().equals(tmp.getAsString("email"))) {
                            attendeeValues.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, CalendarContract.Attendees.RELATIONSHIP_ORGANIZER);
                        } else {
                            attendeeValues.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, CalendarContract.Attendees.RELATIONSHIP_ATTENDEE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cr.insert(CalendarContract.Attendees.CONTENT_URI, attendeeValues);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return newEvent;
    }

    /**
     * Runs once END:VCALENDAR is read. It saves every deferred recurring event whose status is not
     * cancelled, counting each one, with the instances of the still unbound mRecEventData entries
     * of its UID as EXDATE. It then goes through mRecRangeEventData and mRecEventData for
     * entries whose UID matches the saved row. An IndexOutOfBoundsException stops the remaining
     * events.
     */
    private void executeSuccess(ArrayList<ArrayList<ArrayList<ContentValues>>> valuesRecList) throws IndexOutOfBoundsException {
        try {
            for (int i = 0; i < valuesRecList.size(); i++) {
                // Cancelled series are neither counted nor saved, and records under their UID stay
                // unbound for any later series.
                if (valuesRecList.get(i).get(0).get(0).getAsInteger(CalendarContract.Events.STATUS) != CalendarContract.Events.STATUS_CANCELED) {
                    this.mImportedEventCounter++;
                    // The overridden and excluded instances recorded under this UID, and not yet
                    // bound to a series, are left out of this one through its EXDATE column.
                    String exdate = "";
                    for (RecurringEventData tmp : this.mRecEventData) {
                        // Each instance time is written in UTC as yyyyMMddTHHmmssZ: an override at
                        // 2020-05-04 09:00 in a UTC+2 zone becomes 20200504T070000Z. Records
                        // already bound to an earlier series of the same UID are left out.
                        if (tmp.getUid() != null && tmp.getUid().equals(valuesRecList.get(i).get(0).get(0).getAsString("UID")) && tmp.getId() == null) {
                            SimpleDateFormat isoExdate = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
                            isoExdate.setTimeZone(TimeZone.getTimeZone("UTC"));
                            exdate = exdate + (exdate.length() == 0 ? "" : ",") + isoExdate.format(new Date(tmp.getOriginalInstanceTimeAsLong()));
                        }
                    }
                    if (exdate.length() > 0) {
                        valuesRecList.get(i).get(0).get(0).put(CalendarContract.Events.EXDATE, exdate);
                    }
                    // saveEvent works on a copy, so the UID and RRULE reads below still see the
                    // built row.
                    Uri uri = this.saveEvent(valuesRecList.get(i));
                    if (uri != null) {
                        String eventID = uri.getLastPathSegment();
                        String oldRrule;

                        for (RecurringEventData tmp : this.mRecRangeEventData) {

                            if (tmp.getUid() != null && tmp.getUid().equals(valuesRecList.get(i).get(0).get(0).getAsString("UID"))) {
                                if (tmp.getRange()) {
                                    // The series is cut before the range's instance: UNTIL and
                                    // COUNT are removed, then an UNTIL is appended.
                                    oldRrule = valuesRecList.get(i).get(0).get(0).getAsString(CalendarContract.Events.RRULE);
                                    oldRrule = this.deleteKey(oldRrule, "UNTIL");
                                    Time oldEndtime = new Time();

                                    boolean knownId = false;
                                    String[] ids = TimeZone.getAvailableIDs();
                                    for (String id : ids) {
                                        if (id.equalsIgnoreCase(this.getEventTimeZoneNotNull(valuesRecList.get(i).get(0).get(0).getAsString(CalendarContract.Events.EVENT_TIMEZONE), valuesRecList.get(i).get(0).get(0).getAsBoolean(CalendarContract.Events.ALL_DAY)))) {

                                            knownId = true;
                                            break;
                                        }
                                    }
                                    // The row's zone is resolved as in buildEvent: Java ids first,
                                    // then the file's zones, then UTC. The row's zone is always
                                    // set by buildEvent, so getEventTimeZoneNotNull's fallback is
                                    // not reached for these rows.
                                    if (knownId == false) {
                                        TimeZone tz = TimeZone.getTimeZone("UTC");
                                        for (SimpleTimeZone stz : mTimeZones) {
                                            if (stz.getID().equalsIgnoreCase(this.getEventTimeZoneNotNull(valuesRecList.get(i).get(0).get(0).getAsString(CalendarContract.Events.EVENT_TIMEZONE), valuesRecList.get(i).get(0).get(0).getAsBoolean(CalendarContract.Events.ALL_DAY)))) {

                                                tz = stz;
                                                break;
                                            }
                                        }
                                        Calendar cal = Calendar.getInstance(tz);
                                        cal.setTimeInMillis(tmp.getOriginalInstanceTimeAsLong());
                                        // UNTIL is the instance time minus the zone offset at
                                        // DTSTART minus one second, then formatted in the device
                                        // zone with Z added. With device and event both at UTC+2
                                        // and an instance at 07:00Z, the result is
                                        // 20200601T065959Z.
                                        oldEndtime.set(cal.getTimeInMillis() - tz.getOffset(valuesRecList.get(i).get(0).get(0).getAsLong(CalendarContract.Events.DTSTART)) - 1000);
                                    } else {
                                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(this.getEventTimeZoneNotNull(valuesRecList.get(i).get(0).get(0).getAsString(CalendarContract.Events.EVENT_TIMEZONE), valuesRecList.get(i).get(0).get(0).getAsBoolean(CalendarContract.Events.ALL_DAY))));
                                        cal.setTimeInMillis(tmp.getOriginalInstanceTimeAsLong());
                                        oldEndtime.set(cal.getTimeInMillis() - TimeZone.getTimeZone(this.getEventTimeZoneNotNull(valuesRecList.get(i).get(0).get(0).getAsString(CalendarContract.Events.EVENT_TIMEZONE), valuesRecList.get(i).get(0).get(0).getAsBoolean(CalendarContract.Events.ALL_DAY))).getOffset(valuesRecList.get(i).get(0).get(0).getAsLong(CalendarContract.Events.DTSTART)) - 1000);
                                    }

                                    // FREQ=WEEKLY;COUNT=10 becomes FREQ=WEEKLY, and then
                                    // FREQ=WEEKLY;UNTIL=...Z.
                                    oldRrule = this.deleteKey(oldRrule, "COUNT");
                                    oldRrule = oldRrule + ";UNTIL=" + oldEndtime.format2445() + "Z";

                                    ContentValues oldCv = new ContentValues();
                                    Uri oldUri;
                                    // Both branches send the same values; below API 14 the events
                                    // Uri is given as a literal string instead of the
                                    // CalendarContract constant.
                                    if (Build.VERSION.SDK_INT < 14) {
                                        oldCv.put(CalendarContract.Events.DTSTART, valuesRecList.get(i).get(0).get(0).getAsLong(CalendarContract.Events.DTSTART));
                                        oldCv.put(CalendarContract.Events.DURATION, valuesRecList.get(i).get(0).get(0).getAsString(CalendarContract.Events.DURATION));
                                        oldCv.put(CalendarContract.Events.RRULE, oldRrule);
                                        oldUri = ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/events"), Long.parseLong(eventID));
                                    } else {
                                        oldCv.put(CalendarContract.Events.DTSTART, valuesRecList.get(i).get(0).get(0).getAsLong(CalendarContract.Events.DTSTART));
                                        oldCv.put(CalendarContract.Events.DURATION, valuesRecList.get(i).get(0).get(0).getAsString(CalendarContract.Events.DURATION));
                                        oldCv.put(CalendarContract.Events.RRULE, oldRrule);
                                        oldUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(eventID));
                                    }
                                    // Only DTSTART, DURATION and RRULE are sent. This method
                                    // catches only IndexOutOfBoundsException, so other exceptions
                                    // from this update leave both executeSuccess and
                                    // importFromIcal.
                                    this.mActivity.getContentResolver().update(oldUri, oldCv, null, null);
                                }
                            }
                        }

                        // Every unbound record of this UID gets the new event id, so a later
                        // series with the same UID neither lists these times in its EXDATE nor
                        // binds them again.
                        for (RecurringEventData tmp : this.mRecEventData) {
                            if (tmp.getUid() != null && tmp.getUid().equals(valuesRecList.get(i).get(0).get(0).getAsString("UID"))) {
                                if (tmp.getId() == null) {
                                    tmp.setId(eventID);
                                }
                            }
                        }
                    }
                }
            }
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes KEY=value from an RRULE string, using getKeyValues for the value and matching it
	 * with replaceFirst. FREQ=DAILY;UNTIL=20201231T000000Z;INTERVAL=2 with UNTIL leaves
	 * FREQ=DAILY;;INTERVAL=2, which becomes FREQ=DAILY;INTERVAL=2. A trailing ';' is trimmed. text
	 * must not be null.
	 */
	private String deleteKey(String text, String key) {
		if (text.contains(key)) {
			text = text.replaceFirst(key + "=" + getKeyValues(text, key), "");
			text = text.replaceFirst(";;", ";");
			if (text.endsWith(";")) {
				text = text.substring(0, text.length() - 1);
			}
		}
		return text;
	}

    /**
     * Returns the text after the first KEY= up to the next ';' or the end: FREQ=WEEKLY;COUNT=10
     * with COUNT gives 10. Returns empty text when the key is absent.
     */
    private String getKeyValues(String text, String key) {
        String result;
        int pos;
        if (text.contains(key)) {
            result = text.substring(text.indexOf(key + "=") + key.length() + 1);
            pos = result.indexOf(";");
            if (pos != -1) {
                result = result.substring(0, pos);
            }
        } else {
            result = "";
        }
        return result;
    }


    /**
     * Converts yyyyMMdd or yyyyMMddTHHmmss text into epoch milliseconds by fixed positions.
     * All-day values are UTC midnight and ignore timezone. Timed values use the given zone, or the
     * target calendar's zone when it is null. Text after the seconds, such as Z, is ignored, which
     * is why callers pass UTC for those. Example: 20200301T090000 in a UTC+1 zone gives
     * 2020-03-01T08:00:00Z.
     */
    private long parseTime(String tmp, TimeZone timezone, boolean allDay) {
        Calendar cal;

		if (allDay) {
            int year = Integer.parseInt(tmp.substring(0, 4));
			int month = Integer.parseInt(tmp.substring(4, 6)) - 1;
			int day = Integer.parseInt(tmp.substring(6, 8));
			cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.set(year, month, day, 0, 0, 0);
			// Calendar.getInstance starts from the current time, so milliseconds are cleared to
			// keep results whole seconds.
			cal.set(Calendar.MILLISECOND, 0);

        } else if (timezone != null) {
            int year = Integer.parseInt(tmp.substring(0, 4));
			int month = Integer.parseInt(tmp.substring(4, 6)) - 1;
			int day = Integer.parseInt(tmp.substring(6, 8));
			int hour = Integer.parseInt(tmp.substring(9, 11));
			int minute = Integer.parseInt(tmp.substring(11, 13));
			int second = Integer.parseInt(tmp.substring(13, 15));
			cal = Calendar.getInstance(timezone);
			cal.set(year, month, day, hour, minute, second);
			cal.set(Calendar.MILLISECOND, 0);

        } else {
            int year = Integer.parseInt(tmp.substring(0, 4));
			int month = Integer.parseInt(tmp.substring(4, 6)) - 1;
			int day = Integer.parseInt(tmp.substring(6, 8));
			int hour = Integer.parseInt(tmp.substring(9, 11));
			int minute = Integer.parseInt(tmp.substring(11, 13));
			int second = Integer.parseInt(tmp.substring(13, 15));
			cal = Calendar.getInstance(TimeZone.getTimeZone(mSelectedCalendar.getTimeZone()));
			cal.set(year, month, day, hour, minute, second);
			cal.set(Calendar.MILLISECOND, 0);
		}
		return cal.getTimeInMillis();
    }

    /**
     * Consumes the continuation lines of a value. A following line that is not folded (does not
     * begin with a space) ends the value when it starts with a name of three or more word or hyphen
     * characters, then ':' or ';', and that name is in mIcalContents or begins with X-. Every other
     * line loses one leading space and is appended
     * after a newline. Example: "DESCRIPTION:first", " second", "LOCATION:x" gives "first\nsecond"
     * and leaves the iterator on " second". This relies on mCounter being the index of the current
     * line, and moves it and the iterator forward in step.
     */
    private String getMultipleLineText(ArrayList<String> event, Iterator<String> it, String text) {
        Matcher tmpMatcher;
        Pattern tmpPattern;
        String tmp;
        while (it.hasNext()) {
			// Looks ahead by index instead of through the iterator, so a line is consumed with
			// it.next() only after it is known to belong to this value.
			tmp = event.get(mCounter + 1);
			// Exactly one leading space is removed from a folded line; further spaces stay as part
			// of the text.
			boolean folded = tmp.startsWith(" ");
			if (folded) {
				tmp = tmp.substring(1);
			}
			tmpPattern = Pattern.compile("(^[\\w-]{3,})[:;].*", Pattern.CASE_INSENSITIVE);
			tmpMatcher = tmpPattern.matcher(tmp);
			if (!folded && tmpMatcher.matches()) {
				if (this.isIcalProperty(tmpMatcher.group(1))) {
                    break;
                }
            }
            text = text + "\n";
            text = text + tmp;
            it.next();
            mCounter++;
        }
        return text;
    }

	/**
	 * True when prop equals any listed name, ignoring case, or begins with x-. The x- test gives
	 * the same answer on every pass, so such a name returns true on the first element.
	 */
	private boolean isIcalProperty(String prop) {
        boolean result = false;
		for (String tmp : mIcalContents) {
			if (prop.equalsIgnoreCase(tmp) | prop.toLowerCase(Locale.US).startsWith("x-")) {
				result = true;
				break;
			}
		}
		return result;
	}

    /**
     * Parses an ATTENDEE value (parameters, then :mailto:address) into an EventAttendee. Returns
     * null when no address is found or the role is NON-PARTICIPANT. CN must be word characters or
     * spaces before ';' or ':'; otherwise the email is used as the name. PARTSTAT maps to the
     * provider's attendee statuses: ACCEPTED 1, DECLINED 2, NEEDS-ACTION 3, TENTATIVE 4, others 0.
     */
    private EventAttendee getAttendee(String attendee) {
        Pattern pattern;
        Matcher matcher;
        String email = null;
        String name ;
        String tmp;
        int status = 0;
        EventAttendee eventAttendee = null;

        pattern = Pattern.compile(".*:mailto:'(.*)'", Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(attendee);
        if (matcher.matches()) {
            attendee = ":mailto:" + matcher.group(1);
        }

        pattern = Pattern.compile(".*:mailto:([a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9]))?",
                Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(attendee);
		// The whole value must end in a valid address or in a bare :mailto:. Any other value sets
		// mImportError, and a bare :mailto: gives a null email without setting it.
		if (matcher.matches()) {
			email = matcher.group(1);
		} else {
			this.mImportError = true;
		}
		pattern = Pattern.compile(".*;CN=([\\w\\d\\s]+)[:|;]{1}.+", Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(attendee);
		if (matcher.matches()) {
			name = matcher.group(1).replace("\"", "");
		} else {
			name = email;
		}

		pattern = Pattern.compile(".*;PARTSTAT=([\\w-]+)[:|;]{1}.+", Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(attendee);
		if (matcher.matches()) {
			tmp = matcher.group(1);
			if ("NEEDS-ACTION".equalsIgnoreCase(tmp)) {
				status = 3;
			} else if ("ACCEPTED".equalsIgnoreCase(tmp)) {
				status = 1;
			} else if ("DECLINED".equalsIgnoreCase(tmp)) {
				status = 2;
			} else if ("TENTATIVE".equalsIgnoreCase(tmp)) {
				status = 4;
			}
		}

		// Only a value containing a mailto address and without ROLE=NON-PARTICIPANT yields an
		// attendee; the id is 0 until saveEvent inserts the row.
		pattern = Pattern.compile(".*;ROLE=NON-PARTICIPANT[:|;]{1}.+", Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(attendee);
		if (!matcher.matches() && email != null) {
			eventAttendee = new EventAttendee();
			eventAttendee.setAttendeeId(0L);
			eventAttendee.setName(name);
			eventAttendee.setEmail(email);
			eventAttendee.setStatus(status);
		}
		return eventAttendee;
	}

	/**
	 * Returns minutes before begin for one VALARM, or -1 when it has no DISPLAY or EMAIL action or
	 * its trigger cannot be read. TRIGGER:-PT15M gives 15, and a positive PT5M gives -5, five
	 * minutes after. Parameters such as RELATED are ignored, since the value after the last colon
	 * is used. An absolute trigger 20200301T084500Z for a start at 09:00Z gives 15.
	 */
	private Integer getAlarm(ArrayList<String> alarm, long begin) {
        Pattern pattern;
        Matcher matcher;

        int reminder = 0;
		boolean action = false;
        for (String tmp : alarm) {

            // Whole-line match ignoring case; ACTION:AUDIO and other actions leave action false.
            if ("action:display".equalsIgnoreCase(tmp) | "action:email".equalsIgnoreCase(tmp)) {
				action = true;
			}

			pattern = Pattern.compile("TRIGGER.*:(.*)", Pattern.CASE_INSENSITIVE);
			matcher = pattern.matcher(tmp);
			if (matcher.matches()) {
				tmp = matcher.group(1);
				pattern = Pattern.compile("([-]?)P(.*)", Pattern.CASE_INSENSITIVE);
				matcher = pattern.matcher(tmp);
				if (matcher.matches()) {
					if ("-".equalsIgnoreCase(matcher.group(1))) {
						reminder = durationToMin(matcher.group(2));
					} else {
						reminder = durationToMin(matcher.group(2)) * (-1);
					}
				} else if (Pattern.compile("[\\d]{8}T[\\d]{6}Z", Pattern.CASE_INSENSITIVE).matcher(tmp).matches()) {
					Time time = new Time();
					time.set(begin - TimeZone.getDefault().getOffset(begin));
					time.set(parseTime(tmp, TimeZone.getTimeZone("UTC"), false) - TimeZone.getDefault().getOffset(begin));
					reminder = (int) ((begin - parseTime(tmp, TimeZone.getTimeZone("UTC"), false)) / 60000L);
                } else {
					action = false;
					this.mImportError = true;
				}
			}
		}
		return action ? reminder : -1;

	}

	// Converts an iCal duration without the leading "P" into minutes
	private Integer durationToMin(String duration) {
		int pos;
		int pos2;
		int result = 0;
		// 1DT2H30M: D at 1 gives 1*1440; T at 2 and H at 4 give 2*60; M at 7 gives 30, for a total
		// of 1590. Weeks and seconds are not read: T30S gives 0.
		pos = duration.lastIndexOf("D");
		if (pos != -1) {
			result += Integer.parseInt(duration.substring(0, pos)) * 1440;
		}
		// Without a T, hours and minutes start after the D, or from the beginning when there is no
		// D (pos -1).
		pos = duration.lastIndexOf("T");
		if (pos == -1) {
			pos = duration.lastIndexOf("D");
		}
		pos2 = duration.lastIndexOf("H");
		if (pos2 != -1) {
            result += Integer.parseInt(duration.substring(pos + 1, pos2)) * 60;
        } else {
            // With no hours, minutes start right after the T or D.
            pos2 = pos;
        }
        pos = duration.lastIndexOf("M");
		if (pos != -1) {
            result += Integer.parseInt(duration.substring(pos2 + 1, pos));
        }
        return result;

    }

    /**
     * Returns the account name of the first calendar whose owner account equals organizer,
     * ignoring case, or empty text when none does. All calendars are queried on each call, once
     * per event that has attendee import enabled.
     */
    private String getAccountNameFromOrganizer(String organizer) {
		ContentResolver contentResolver = this.mActivity.getContentResolver();
        Cursor cursor = contentResolver.query(
                CalendarContract.Calendars.CONTENT_URI,
                new String[] {
                        CalendarContract.Calendars.OWNER_ACCOUNT,
                        CalendarContract.Calendars.ACCOUNT_NAME},
                null,
                null, null);
        String result = "";
        while (cursor.moveToNext()) {
			if (organizer.equalsIgnoreCase(cursor.getString(0))) {
				result = cursor.getString(1);
				break;
			}
		}
		cursor.close();
		return result;
	}

	/**
	 * Fallbacks for a missing zone: timed events use the device zone captured in the constructor,
	 * and all-day events use UTC.
	 */
	private String getEventTimeZoneNotNull(String eventTimeZone, boolean allDay) {
		if (eventTimeZone == null) {
			if (!allDay) {
                eventTimeZone = this.mTimezone;
            } else {
                eventTimeZone = TimeZone.getTimeZone("UTC").getID();
            }
        }
        return eventTimeZone;
    }

    /**
     * Counts lines equal to END:VEVENT across every file, not only the one importFromIcal parses,
     * so the progress maximum can be larger than the number of events read. A read error is
     * logged, and that file adds only what was counted before it.
     */
    @SuppressWarnings("WeakerAccess")
    public int getNumberOfEvents() {
        String line;
        int counter = 0;
        for (int i = 0; i < this.mCalendarFiles.size(); i++) {
            try {
                BufferedReader bufReader = new BufferedReader(new FileReader(this.mCalendarFiles.get(i)));
                line = bufReader.readLine();
                while (line != null) {
                    if ("END:VEVENT".equalsIgnoreCase(line)) {
                        counter++;
                    }
                    line = bufReader.readLine();
                }
                bufReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return counter;
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isImportError() {
        return mImportError;
    }

	/**
	 * Read after importFromIcal; cancelled one-off events are included in the count.
	 */
	public int getImportedEventCounter() {
        return mImportedEventCounter;
    }

    @SuppressWarnings("unused")
    public boolean isCriticalError() {
		return mCriticalError;
	}

	/**
	 * Returns the list itself, not a copy, and null before the first importFromIcal. After an
	 * import, records with an id are bound to the saved series of their UID.
	 */
	public ArrayList<RecurringEventData> getmRecEventData() {
		return mRecEventData;
	}

    /**
     * Must be set before importFromIcal for the maximum and the per-event progress to be reported.
     */
    public void setProgressListener(CalendarImportHelperFragment.ProgressListener progressListener) {
        this.mProgressListener = progressListener;
	}

    /**
     * With the flag set, the Uri gains CALLER_IS_SYNCADAPTER and the target's ACCOUNT_NAME and
     * ACCOUNT_TYPE as query parameters, so the insert is made as the account's sync adapter.
     * saveEvent's writes of DIRTY, SYNC_DATA9 and _SYNC_ID go through this path.
     */
    private Uri getWorkaroundUri(Uri base, boolean writeAsSyncAdapter) {
        return writeAsSyncAdapter ?
				base.buildUpon()
						.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, mSelectedCalendar.getAccountName())
                        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, mSelectedCalendar.getAccountType())
				.build() :
				base;
    }
}
