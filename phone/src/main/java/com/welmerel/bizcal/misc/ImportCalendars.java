/*
 * Imports an iCalendar file into the Android calendar provider under one chosen calendar, turning
 * each VEVENT into an event row plus its reminder and attendee rows. importFromIcal reads the file
 * line by line. It hands each VTIMEZONE body to addTimezone, which fills mTimeZones for later TZID
 * lookups, and each complete VEVENT body to buildEvent, which returns the three row lists. Events
 * without an RRULE line are written at once by saveEvent. Recurring ones are held until
 * END:VCALENDAR and written by executeSuccess, which first reads the override and exclusion
 * records that buildEvent left in mRecEventData and mRecRangeEventData. A VTIMEZONE must therefore
 * come before the events that name it, and the counters and error flags are read through the
 * getters after the import.
 */
package com.welmerel.bizcal.misc;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.format.Time;

import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.ui.dialogs.CalendarImportHelperDialogFragment;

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
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance carries the state of an import. importFromIcal resets the recurrence lists, the
 * zone list and the progress, but not the counters or the two error flags, so a second call on the
 * same instance adds to them.
 */
public class ImportCalendars {
    /**
     * Property names that end a value in getMultipleLineText: an unfolded line that starts with
     * one of these, or with an X- name, followed by ":" or ";" begins a new property. BEGIN and
     * END are listed so that a BEGIN:VALARM or END:VALARM after a folded value is not glued onto
     * that value.
     */
    private final String[] mIcalContents = {"DTSTAMP", "DTSTART", "ORGANIZER", "SUMMARY", "UID", "RECURRENCE-ID",
            "SEQUENCE", "ATTACH", "CATEGORIES", "CLASS", "COMMENT", "CONTACT", "CREATED", "DESCRIPTION", "DTEND", "DURATION",
            "EXDATE", "EXRULE", "GEO", "LAST-MODIFIED", "LOCATION", "PRIORITY", "RDATE", "RELATED-TO", "RESOURCES",
            "RRULE", "STATUS", "TRANSP", "URL", "ATTENDEE", "REQUEST-STATUS", "END", "BEGIN"};

    /**
     * Target calendar, set by importFromIcal before any event is built. buildEvent and parseTime
     * read its id, time zone, account name and account type, so it must be set before they run.
     */
    private BaseCollection mSelectedCalendar;
    /**
     * Context whose content resolver serves every provider query, insert and update in this class.
     */
    private Context mActivity;
    /**
     * Files to import. importFromIcal reads only index 0, while getNumberOfEvents counts events
     * across all of them.
     */
    private List<File> mCalendarFiles;

    /**
     * One record per RECURRENCE-ID override and per excluded date, keyed by UID and by the
     * instance start in UTC milliseconds. A record with no id is still open: executeSuccess writes
     * it into the EXDATE of the first series with that UID that saves, then stores that series'
     * event id in it, so no later series picks it up.
     */
    private ArrayList<RecurringEventData> mRecEventData;
    /**
     * Records of RECURRENCE-ID overrides that carry a RANGE parameter. executeSuccess cuts the
     * rule of the series with the same UID at each THISANDFUTURE record.
     */
    private ArrayList<RecurringEventData> mRecRangeEventData;

    /**
     * Set on recoverable problems, such as an unreadable property, a failed event insert or a file
     * that ends before END:VCALENDAR. Nothing in this class clears it.
     */
    private boolean mImportError = false;
    /**
     * Counts each VEVENT that buildEvent returned without throwing, cancelled ones included even
     * though they are not saved. Recurring events are counted only when executeSuccess runs.
     */
    private int mImportedEventCounter;
    /**
     * Counts every END:VEVENT that importFromIcal reaches, whether or not the event could then be
     * built.
     */
    private int mEventCounter;
    /**
     * Set when the file has no BEGIN:VCALENDAR line, or when it ends inside a VTIMEZONE or VEVENT
     * block.
     */
    private boolean mCriticalError = false;
    /**
     * Index, within the event's line list, of the line that the buildEvent iterator returned last.
     * getMultipleLineText peeks at event.get(mCounter + 1), so every it.next() in those two
     * methods has a matching increment. With the first line taken, mCounter is 0 and the peek
     * reads the second line.
     */
    private int mCounter;
    /**
     * Zones built from the file's VTIMEZONE blocks. They are searched by ID, ignoring case, when a
     * TZID is not a known platform ID. An event only sees the blocks that came before it in the
     * file.
     */
    private ArrayList<SimpleTimeZone> mTimeZones;
    /**
     * Optional receiver of progress values; importFromIcal skips it when it is null.
     */
    private CalendarImportHelperDialogFragment.ProgressListener mProgressListener;
    /**
     * Grows by one for each VTIMEZONE and, when a listener is set, for each VEVENT. importFromIcal
     * resets it to 0.
     */
    private int mProgress = 0;


    /**
     * Device default zone ID, taken when the object is built. getEventTimeZoneNotNull falls back
     * to it for timed events that carry no zone.
     */
    private String mTimezone;

    /**
     * Only stores the arguments; no file is opened until importFromIcal or getNumberOfEvents runs.
     */
    public ImportCalendars(Context context, List<File> calendarFiles) {
        mActivity = context;
        mCalendarFiles = calendarFiles;
        mTimezone = Calendar.getInstance().getTimeZone().getID();
    }

    /**
     * Reads the first file into the given calendar. importAttendee is passed to buildEvent and
     * decides whether attendee rows are built at all. An IOException is printed and stops the
     * reading without setting a flag.
     */
    public void importFromIcal(BaseCollection calendar, boolean importAttendee) {
        if(calendar != null) {
            try {
                // The model id is parsed as a provider row id. A non-numeric id or a null cursor
                // ends in the broad catch, which only prints the exception.
                Uri uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, Long.parseLong(calendar.getId()));
                Cursor cursor = mActivity.getContentResolver().query(uri, new String[]{CalendarContract.Calendars.SYNC_EVENTS, CalendarContract.Calendars.VISIBLE}, null, null, null);
                // Column 0 is SYNC_EVENTS and column 1 is VISIBLE. If the row exists and either is
                // 0, setVisible(true) is called on the model object; no provider row is written
                // here.
                if (cursor.moveToFirst() && (cursor.getInt(0) == 0 || cursor.getInt(1) == 0)) {
                    calendar.setVisible(true);
                }
                cursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The list holds only index 0, so the loop below runs once. With an empty file list,
        // get(0) throws IndexOutOfBoundsException, which the IOException catch does not handle.
        ArrayList<Integer> checkedFiles = new ArrayList<>();
        checkedFiles.add(0);

        // Fresh lists for each call, so override, exclusion and zone records from an earlier
        // import do not reach this one.
        mRecEventData = new ArrayList<>();
        mRecRangeEventData = new ArrayList<>();
        mTimeZones = new ArrayList<>();

        mSelectedCalendar = calendar;
        mProgress = 0;
        // only the first file is imported
        for(Integer i : checkedFiles) {
            // values and valuesRec each hold one built event at a time; only valuesRecList gathers
            // events across the file.
            ArrayList<ArrayList<ContentValues>> values = new ArrayList<>();
            ArrayList<ArrayList<ContentValues>> valuesRec = new ArrayList<>();
            // Recurring events wait here until END:VCALENDAR. By then, overrides and EXDATEs that
            // appear later in the file are already in mRecEventData when their series is saved.
            ArrayList<ArrayList<ArrayList<ContentValues>>> valuesRecList = new ArrayList<>();
            //1. file --> read ical file
            try (BufferedReader bufReader = new BufferedReader(new FileReader(mCalendarFiles.get(i)))) {
                String line;

                //skip until VCALENDAR
                line = bufReader.readLine();
                // Anything before the calendar header is skipped. The test needs the whole line to
                // be BEGIN:VCALENDAR, ignoring case.
                while (line != null && !(line.equalsIgnoreCase("BEGIN:VCALENDAR"))) {
                    line = bufReader.readLine();
                }
                // Without a header the critical flag is set, and with line null the main loop is
                // never entered.
                if (line == null) {
                    mCriticalError = true;
                } else {
                    //read next line
                    line = bufReader.readLine();
                }

                // Each pass looks at one top-level line. The block handlers below read their own
                // lines up to the block end, and the next line is read at the bottom of the pass.
                while (line != null) {
                    // Only the text before the first colon and the text between the first and
                    // second colons are compared. Non-BEGIN lines, such as VERSION, fall through
                    // to the read at the bottom. Lines inside an unhandled block, such as VTODO,
                    // are visited here one by one and ignored unless they are BEGIN:VTIMEZONE or
                    // BEGIN:VEVENT.
                    String[] starter = line.split(":");

                    if (starter[0].equalsIgnoreCase("BEGIN")) {
                        //only for VTIMEZONE
                        if (starter[1].equalsIgnoreCase("VTIMEZONE")) {
                            //read next line
                            line = bufReader.readLine();
                            mProgress++;
                            LinkedList<String> timezone = new LinkedList<>();
                            // The body is kept without its BEGIN and END lines, which is the form
                            // addTimezone expects.
                            while (line != null && !(line.equalsIgnoreCase("END:VTIMEZONE"))) {
                                timezone.add(line);
                                line = bufReader.readLine();
                            }
                            // The file ended inside the block, so the zone is dropped and the
                            // critical flag is set.
                            if (line == null) {
                                mCriticalError = true;
                            } else {
                                addTimezone(timezone);
                            }
                        } else if (starter[1].equalsIgnoreCase("VEVENT")) {
                            // Set when any body line starts with "rrule", ignoring case. This
                            // includes lines inside a VALARM and RRULE lines with parameters. Such
                            // events go to valuesRecList instead of being saved at once.
                            boolean recEvent = false;
                            //read next line
                            line = bufReader.readLine();
                            if (mProgressListener != null) {
                                // The post-increment passes the value before it grows, so the
                                // listener sees the number of VTIMEZONE and VEVENT blocks met
                                // before this one, capped at 90.
                                mProgressListener.onProgressChanged(Math.min(mProgress++, 90));
                            }
                            ArrayList<String> event = new ArrayList<>();
                            while (line != null) {
                                // END:VEVENT is not put into the body. The event counter grows
                                // even if the event is later rejected.
                                if (line.equalsIgnoreCase("END:VEVENT")) {
                                    mEventCounter++;
                                    break;
                                } else {
                                    event.add(line);
                                    if (line.toLowerCase().startsWith("rrule".toLowerCase())) {
                                        recEvent = true;
                                    }
                                }

                                line = bufReader.readLine();
                            }
                            // The file ended inside the event, so the event is dropped and the
                            // critical flag is set. The read at the bottom then returns null
                            // again, which also sets mImportError and ends the loop.
                            if (line == null) {
                                mCriticalError = true;
                            } else {
                                //handle repeating events afterwards
                                if (!recEvent) {
                                    //2. save event to database
                                    //2a. build event to content authority
                                    try {
                                        // Any exception from buildEvent, such as a
                                        // NumberFormatException from a non-numeric date, drops
                                        // only this event and sets the error flag; reading goes on
                                        // with the next line.
                                        values = buildEvent(event, importAttendee);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        mImportError = true;
                                        values = null;
                                    }
                                    if (values != null) {
                                        // buildEvent returns a row even when one of its properties
                                        // was unreadable, so the event counts as imported here
                                        // whenever no exception was thrown.
                                        mImportedEventCounter++;
                                        // Index 0 of the result is the one-element event list. A
                                        // cancelled event is counted but never written.
                                        if (values.get(0).get(0).getAsInteger(Events.STATUS) != Events.STATUS_CANCELED) {
                                            saveEvent(values);
                                        }
                                    }
                                } else {
                                    try {
                                        // Same handling as for single events, except that the
                                        // exception is not printed.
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
                        }
                    }

                    // If the file ends before END:VCALENDAR, the error flag is set and the held
                    // recurring events are never saved, because executeSuccess only runs on that
                    // closing line.
                    line = bufReader.readLine();
                    if (line == null) {
                        mImportError = true;
                    } else {
                        if (line.equalsIgnoreCase("END:VCALENDAR")) {
                            // Every held recurring event is written now, after all single events
                            // and overrides of the file have been handled.
                            executeSuccess(valuesRecList);
                            break;
                        }
                    }
                }
                bufReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One exclusion or override record. It holds the UID of the series it belongs to, the instance
     * start in UTC milliseconds, whether its RANGE was THISANDFUTURE, and the id of the series row
     * it has been applied to.
     */
    private class RecurringEventData {
        private String mId = null;
        private String mUid;
        private long mOriginalInstanceTime;
        private boolean mFuture;

        /**
         * Used for overrides and EXDATE entries; mFuture stays false.
         */
        private RecurringEventData (String uid, long originalInstanceTime){
            mUid = uid;
            mOriginalInstanceTime = originalInstanceTime;
        }

        /**
         * Used for RANGE overrides; future is true only for THISANDFUTURE.
         */
        public RecurringEventData(String uid, long originalInstanceTime, boolean future) {
            mUid = uid;
            mOriginalInstanceTime = originalInstanceTime;
            mFuture = future;
        }

        /**
         * Set by executeSuccess after the series with this UID is saved. A non-null id keeps the
         * record out of any later EXDATE list.
         */
        private void setId(String eventId){
            mId = eventId;
        }

        private String getId(){
            return mId;
        }

        private String getUid(){
            return mUid;
        }

        private  long getOriginalInstanceTimeAsLong(){
            return mOriginalInstanceTime;
        }

        /**
         * True only for a THISANDFUTURE record; executeSuccess cuts a series only at those.
         */
        private boolean getRange(){
            return mFuture;
        }
    }

    /**
     * Builds a SimpleTimeZone from one VTIMEZONE body and appends it to mTimeZones under its TZID.
     * The STANDARD sub-block gives the end rule, and its TZOFFSETTO becomes the raw offset. If the RRULE
     * in that block lacks BYMONTH or BYDAY, or its DTSTART is not in yyyyMMddTHHmmss form, the
     * zone is not added and the import error flag is set. Events naming that TZID then fall back
     * to UTC. A DAYLIGHT sub-block with a readable yearly rule gives the start rule; otherwise the
     * offset stays fixed.
     */
    private void addTimezone(LinkedList<String> timezones) {
        String name = null;
        Iterator<String> it = timezones.iterator();
        // Milliseconds in one hour. Offsets and times below are built in milliseconds, which is
        // how SimpleTimeZone takes them.
        int mMillisPerHour = 3600000;
        int offset = 0;

        int startMonth = 0;
        int startDay = 0;
        // The start values stay at these defaults unless a DAYLIGHT sub-block yields a full rule,
        // and they are only used together with that rule.
        int startDayOfWeek = 1;
        int startTime = 0;

        int endMonth = 0;
        int endDay = 0;
        int endDayOfWeek = 0;
        int endTime = 0;

        // One hour unless a STANDARD sub-block gives its offsets. For example, TZOFFSETFROM:+0200
        // and TZOFFSETTO:+0100 give 7200000 − 3600000 = 3600000.
        int daylightSavings = mMillisPerHour;

        //only for validation
        boolean valid = true;

        // True only when parseDaylightRule returned all four start values.
        boolean daylight = false;

        while (it.hasNext()) {
            String tmp = it.next();
            // The name must be word characters followed directly by ":", so lines with parameters
            // are skipped here.
            Pattern p = Pattern.compile("([\\w]+):(.*)", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(tmp);
            if (m.matches()) {
                if (m.group(1).equalsIgnoreCase("TZID")) {
                    name = m.group(2);
                }

                if (m.group(1).equalsIgnoreCase("BEGIN") && m.group(2).equalsIgnoreCase("DAYLIGHT")) {
                    // parseDaylightRule takes lines from the same iterator up to END:DAYLIGHT, so
                    // this loop carries on after the sub-block. With several DAYLIGHT blocks, the
                    // last readable rule wins.
                    int[] rule = parseDaylightRule(it);
                    if (rule != null) {
                        startMonth = rule[0];
                        startDay = rule[1];
                        startDayOfWeek = rule[2];
                        startTime = rule[3];
                        daylight = true;
                    }
                }

                // Values found in a later STANDARD block overwrite those from an earlier one, so
                // with several blocks the last one counts.
                if (m.group(1).equalsIgnoreCase("BEGIN") && m.group(2).equalsIgnoreCase("STANDARD")) {
                    // The offset in effect before the change to standard time; it only feeds the
                    // savings amount.
                    int tmpOffset = 0;

                    while (it.hasNext()) {
                        // Recompiled on each pass, because p is switched to the RRULE and DTSTART
                        // patterns further down.
                        p = Pattern.compile("([\\w]+):(.*)", Pattern.CASE_INSENSITIVE);

                        tmp = it.next();
                        if (tmp.equalsIgnoreCase("END:STANDARD")) {
                            break;
                        }
                        m = p.matcher(tmp);

                        if (m.matches()) {
                            if (m.group(1).equalsIgnoreCase("TZOFFSETFROM")) {
                                String tzOffset = m.group(2).substring(1);
                                // The sign character is cut off first and applied afterwards, and
                                // the digits after the first two are read as minutes: "-0500"
                                // gives 5 × 3600000 = 18000000, which then becomes −18000000.
                                tmpOffset = (Integer.parseInt(tzOffset.substring(0, 2)) * mMillisPerHour) + (Integer.parseInt(tzOffset.substring(2).trim()) * 1000 * 60);

                                tmpOffset *= m.group(2).startsWith("-") ? -1 : 1;

                            } else if (m.group(1).equalsIgnoreCase("TZOFFSETTO")) {
                                String tzOffset = m.group(2).substring(1);
                                // Raw offset of the zone, parsed the same way as TZOFFSETFROM.
                                offset = (Integer.parseInt(tzOffset.substring(0, 2)) * mMillisPerHour) + (Integer.parseInt(tzOffset.substring(2).trim()) * 1000 * 60);

                                offset *= m.group(2).startsWith("-") ? -1 : 1;
                            } else if (m.group(1).equalsIgnoreCase("RRULE")) {
                                tmp = m.group(2);
                                // BYMONTH is 1-based in the rule and 0-based in Calendar, so
                                // BYMONTH=10 becomes 9.
                                p = Pattern.compile(".*BYMONTH=([\\d]+).*", Pattern.CASE_INSENSITIVE);
                                m = p.matcher(tmp);
                                if (m.matches()) {
                                    endMonth = (Integer.parseInt(m.group(1)) - 1);
                                } else {
                                    valid = false;
                                }

                                // Only a one-digit count with an optional sign is read. For
                                // example, BYDAY=-1SU gives endDay −1, the last such weekday of
                                // the month. A plain BYDAY=SU does not match and makes the zone
                                // invalid.
                                p = Pattern.compile(".*BYDAY=([-+]?\\d)([\\w]{2}).*", Pattern.CASE_INSENSITIVE);
                                m = p.matcher(tmp);
                                if (m.matches()) {
                                    endDay = Integer.parseInt(m.group(1));
                                    String day = m.group(2);
                                    // The numbers follow Calendar.SUNDAY (1) through
                                    // Calendar.SATURDAY (7).
                                    if (day.equalsIgnoreCase("SU")) {
                                        endDayOfWeek = 1;
                                    } else if (day.equalsIgnoreCase("MO")) {
                                        endDayOfWeek = 2;
                                    } else if (day.equalsIgnoreCase("TU")) {
                                        endDayOfWeek = 3;
                                    } else if (day.equalsIgnoreCase("WE")) {
                                        endDayOfWeek = 4;
                                    } else if (day.equalsIgnoreCase("TH")) {
                                        endDayOfWeek = 5;
                                    } else if (day.equalsIgnoreCase("FR")) {
                                        endDayOfWeek = 6;
                                    } else if (day.equalsIgnoreCase("SA")) {
                                        endDayOfWeek = 7;
                                    }
                                } else {
                                    valid = false;
                                }

                            } else if (m.group(1).equalsIgnoreCase("DTSTART")) {
                                tmp = m.group(2);

                                // Only the time of day is kept: DTSTART:19701025T030000 gives 3 ×
                                // 3600000 = 10800000.
                                p = Pattern.compile("[\\d]{8}T([\\d]{6})", Pattern.CASE_INSENSITIVE);
                                m = p.matcher(tmp);
                                if (m.matches()) {
                                    tmp = m.group(1);
                                    int hour = Integer.parseInt(tmp.substring(0, 2));
                                    int min = Integer.parseInt(tmp.substring(2, 4));
                                    endTime = (hour * mMillisPerHour) + (min * 1000 * 60);
                                } else {
                                    valid = false;
                                }
                            }
                        }
                    }
                    // Set once the STANDARD block is finished, from the two offsets read in it. A
                    // block without TZOFFSETFROM compares against 0.
                    daylightSavings = Math.abs(tmpOffset - offset);
                }

            }

        }
        // Equal TZOFFSETFROM and TZOFFSETTO give 0, which SimpleTimeZone does not accept as a
        // savings amount when a daylight rule is set, so one hour is used instead.
        if(daylight && daylightSavings == 0) {
            daylightSavings = mMillisPerHour;
        }

        if (daylight && valid) {
            // For example: offset 3600000, start on the last Sunday of March at 02:00, end on the
            // last Sunday of October at 03:00, savings 3600000.
            mTimeZones.add(new SimpleTimeZone(offset, name, startMonth, startDay, startDayOfWeek, startTime, endMonth, endDay, endDayOfWeek, endTime, daylightSavings));
        } else if(valid) {
            // Without a daylight rule the zone keeps a fixed raw offset under the TZID name.
            mTimeZones.add(new SimpleTimeZone(offset, name));
        } else {
            // The zone is not added, so a TZID that names it resolves to UTC in buildEvent.
            mImportError = true;
        }
    }

    /**
     * Reads a DAYLIGHT sub-block up to END:DAYLIGHT and returns its start month (0-based), day,
     * day of week and time of day in ms, or null when BYMONTH, BYDAY or DTSTART is not readable.
     */
    private int[] parseDaylightRule(Iterator<String> it) {
        // Month and time start at −1, and day and weekday start at 0; the check at the end reads
        // these values as not found.
        int[] rule = {-1, 0, 0, -1};
        String[] days = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
        while (it.hasNext()) {
            String tmp = it.next();
            if (tmp.equalsIgnoreCase("END:DAYLIGHT")) {
                break;
            }
            // Each pattern carries the property name and must match the whole line, so RRULE or
            // DTSTART lines with parameters are not read.
            Matcher m = Pattern.compile("RRULE:.*BYMONTH=([\\d]+).*", Pattern.CASE_INSENSITIVE).matcher(tmp);
            if (m.matches()) {
                rule[0] = Integer.parseInt(m.group(1)) - 1;
            }
            m = Pattern.compile("RRULE:.*BYDAY=([-+]?\\d)([\\w]{2}).*", Pattern.CASE_INSENSITIVE).matcher(tmp);
            if (m.matches()) {
                rule[1] = Integer.parseInt(m.group(1));
                // A match at index d gives d + 1, the Calendar weekday constant; SU gives 1 and SA
                // gives 7.
                for (int d = 0; d < days.length; d++) {
                    if (days[d].equalsIgnoreCase(m.group(2))) {
                        rule[2] = d + 1;
                    }
                }
            }
            // DTSTART:19700329T020000 gives 2 × 3600000 + 0 = 7200000; seconds are ignored.
            m = Pattern.compile("DTSTART:[\\d]{8}T([\\d]{2})([\\d]{2})[\\d]{2}", Pattern.CASE_INSENSITIVE).matcher(tmp);
            if (m.matches()) {
                rule[3] = Integer.parseInt(m.group(1)) * 3600000 + Integer.parseInt(m.group(2)) * 60000;
            }
        }
        // All four values are needed for a rule. A count of 0, as in BYDAY=0SU, also counts as not
        // found.
        return (rule[0] < 0 || rule[1] == 0 || rule[2] == 0 || rule[3] < 0) ? null : rule;
    }

    /**
     * Turns the lines of one VEVENT, without its BEGIN and END, into three lists: a one-element
     * list with the event row, the reminder rows, and the attendee rows. An unreadable property
     * clears valid, but the event row is still returned with whatever was read. valid decides only
     * whether reminders, attendees and the records in mRecEventData and mRecRangeEventData are
     * produced. Exceptions from malformed digits are not caught here.
     */
    private ArrayList<ArrayList<ContentValues>> buildEvent(ArrayList<String> event, Boolean attendeeImport) {

        ContentValues cv = new ContentValues();
        ArrayList<ContentValues> reminderCvList = new ArrayList<>();
        ArrayList<ContentValues> attendeeCvList = new ArrayList<>();
		
		ArrayList<ArrayList<ContentValues>> result = new ArrayList<>();

        boolean valid = true;

        String title = "";
        long begin = 0;
        long end = 0;
        String duration = null;
        // Taken from UID; it ties overrides and exclusions to their series in executeSuccess.
        String _sync_id = null;
        String organizer = "";
        String description = "";
        String location = "";
        boolean allDay = false;
        boolean hasAlarm = false;
        String rrule = null;
        String rdate = null;
        boolean rdateAllday = false;
        boolean future = false;
        long originalInstanceTime = 0;
        boolean recEvent = false;
        // The zone stored with the event. It stays UTC for a DTSTART ending in Z, for VALUE=DATE,
        // and when no DTSTART is read. A floating DTSTART sets the calendar's zone, and a TZID
        // sets that zone.
        String eventTimezone = "UTC";
        boolean recRangeEvent = false;

        //default event status = tentative
        int eventStatus = 0;
        // 0 = default ; 1 = confidential ; 2 = private ; 3 = public
        int visibility = 0;
        // 0 = opaque; 1 = transparent
        Integer transparency = 0;

        ArrayList<String> alarm = new ArrayList<>();
        LinkedList<ArrayList<String>> alarms = new LinkedList<>();
        // Reminder minutes, one per alarm in alarm order. reminderMethod runs in parallel, and the
        // two are read by the same index.
        ArrayList<Integer> minutes = new ArrayList<>();
        List<Integer> reminderMethod = new ArrayList<>();

        ArrayList<EventAttendee> attendees = new ArrayList<>();

        ArrayList<Long> rdates = new ArrayList<>();
        ArrayList<Long> exdates = new ArrayList<>();

        // True between BEGIN:VALARM and END:VALARM.
        boolean alarmTrigger = false;


        Iterator<String> it = event.iterator();

        // Restarted for each event, because it indexes this event's line list.
        mCounter = 0;

        while (it.hasNext()) {
            String tmp = it.next();
            boolean done = false;
            if (tmp.equalsIgnoreCase("BEGIN:VALARM")) {
                // Lines up to END:VALARM, BEGIN:VALARM included, are gathered into a new alarm
                // list.
                alarmTrigger = true;
                alarm = new ArrayList<>();

            } else if(tmp.equalsIgnoreCase("END:VALARM")) {
                // The closing line is not added to the alarm. It then falls through to the
                // property parsing, which has no branch for END.
                alarmTrigger = false;
                alarms.add(alarm);
                // Keeps one method per alarm, so an alarm without DISPLAY or EMAIL still lines up
                // with its -1 entry in minutes.
                if (reminderMethod.size() < alarms.size()) {
                    reminderMethod.add(Reminders.METHOD_DEFAULT);
                }
            }
            // Alarm lines are kept out of the property parsing, so a DESCRIPTION or TRIGGER inside
            // a VALARM never overwrites the event's own fields. mCounter still advances before
            // continue, to stay in step with the iterator.
            if(alarmTrigger) {
                alarm.add(tmp);
                // ACTION must be the whole line, ignoring case. Other actions, such as AUDIO, get
                // METHOD_DEFAULT when the alarm closes.
                if(tmp.equalsIgnoreCase("ACTION:DISPLAY")) {
                    reminderMethod.add(Reminders.METHOD_ALERT);
                } else if (tmp.equalsIgnoreCase("ACTION:EMAIL")) {
                    reminderMethod.add(Reminders.METHOD_EMAIL);
                }
                mCounter++;
                continue;
            }

            // Colon form: the name may hold letters, digits, underscores and hyphens and must be
            // followed directly by ":". Lines with parameters therefore fall through to the second
            // pattern.
            Pattern p = Pattern.compile("([\\w-]+):(.*)", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(tmp);
            if (m.matches()) {
                String tmpGroup = m.group(1);
                //decide between SUMMARY, DTSTART, DTEND, DESCRIPTION, ALARM, RRULE
                if (tmpGroup.equalsIgnoreCase("summary")) {
                    title = m.group(2);
                    // Folded continuation lines are appended, and the iterator and mCounter move
                    // past them.
                    title = getMultipleLineText(event, it, title);
                    done = true;
                } else if (tmpGroup.equalsIgnoreCase("dtstart")) {
                    tmp = m.group(2);
                    // The value must start with yyyyMMddTHHmmss. A date-only value without
                    // VALUE=DATE makes the event invalid.
                    p = Pattern.compile("[\\d]{8}T[\\d]{6}.*", Pattern.CASE_INSENSITIVE);
                    if (p.matcher(tmp).matches()) {
                        //check if Z
                        if (tmp.toLowerCase().endsWith("z")) {
                            begin = parseTime(tmp, TimeZone.getTimeZone("UTC"), false);
                        } else {
                            begin = parseTime(tmp, null, false);
                            eventTimezone = mSelectedCalendar.getTimeZone();
                        }
                    } else {
                        mImportError = true;
                        valid = false;
                    }
                    done = true;
                } else if (tmpGroup.equalsIgnoreCase("dtend")) {
                    tmp = m.group(2);
                    p = Pattern.compile("[\\d]{8}T[\\d]{6}.*", Pattern.CASE_INSENSITIVE);
                    // DTEND follows the same rules but never changes eventTimezone.
                    if (p.matcher(tmp).matches()) {
                        //check if Z
                        if (tmp.toLowerCase().endsWith("z")) {
                            end = parseTime(tmp, TimeZone.getTimeZone("UTC"), false);
                        } else {
                            end = parseTime(tmp, null, false);
                        }
                    } else {
                        mImportError = true;
                        valid = false;
                    }
                    done = true;
                } else if (tmpGroup.equalsIgnoreCase("UID")) {
                    _sync_id = m.group(2);
                    // The UID may be folded over several lines.
                    _sync_id = getMultipleLineText(event, it, _sync_id);
                    done = true;
                } else if (tmpGroup.equalsIgnoreCase("organizer")) {
                    tmp = m.group(2);
                    tmp = getMultipleLineText(event, it, tmp);
                    // The address after "mailto:" must make up the rest of the value. A value of
                    // any other form leaves organizer as it was.
                    p = Pattern.compile("mailto:([a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9]))?", Pattern.CASE_INSENSITIVE);
                    m = p.matcher(tmp);
                    if (m.matches()) {
                        organizer = m.group(1);
                    }
                    done = true;
                } else if (tmpGroup.equalsIgnoreCase("description")) {
                    description = m.group(2);
                    description = getMultipleLineText(event, it, description);
                    done = true;
                } else if (tmpGroup.equalsIgnoreCase("location")) {
                    location = m.group(2);
                    location = getMultipleLineText(event, it, location);
                    done = true;
                } else if (tmpGroup.equalsIgnoreCase("attendee")) {
                    // A colon is put in front so that getAttendee's ".*:mailto:" pattern, which
                    // needs a colon before mailto, matches the colon form too.
                    String attendee = ":" + m.group(2);
                    attendee = getMultipleLineText(event, it, attendee);
                    EventAttendee at = getAttendee(attendee);
                    if (at != null) {
                        attendees.add(at);
                    }
                    done = true;
                } else if (tmpGroup.equalsIgnoreCase("transp")) {
                    // Only TRANSPARENT changes the value. It ends up in AVAILABILITY, where 1 is
                    // the provider's AVAILABILITY_FREE and 0 its AVAILABILITY_BUSY.
                    if (m.group(2).equalsIgnoreCase("transparent")) {
                        transparency = 1;
                    }
                    done = true;
                } else if (tmpGroup.equalsIgnoreCase("duration")) {
                    // Kept as raw text, such as PT1H. How it is used depends on whether the event
                    // has an RRULE.
                    duration = m.group(2);
                    done = true;
                } else if (tmpGroup.equalsIgnoreCase("rrule")) {
                    rrule = m.group(2);
                    rrule = getMultipleLineText(event, it, rrule);

                    done = true;
                } else if (tmpGroup.equalsIgnoreCase("exdate")) {
                    // Each comma-separated date is read on its own: with Z in UTC, without a T as
                    // an all-day date at midnight UTC, and otherwise in the calendar's zone.
                    String[] dates = m.group(2).split(",");
                    for (String date : dates) {
                        //check if Z
                        if (date.toLowerCase().endsWith("z")) {
                            exdates.add(parseTime(date, TimeZone.getTimeZone("UTC"), false));
                        } else {
                            if (!date.toLowerCase().contains("t")) {
                                exdates.add(parseTime(date, null, true));
                            } else {
                                exdates.add(parseTime(date, null, false));
                            }
                        }
                    }
                    done = true;
                } else if (tmpGroup.equalsIgnoreCase("rdate")) {
                    // Unlike EXDATE, the value is neither split nor parsed here.
                    rdate = m.group(2);
                    rdate = getMultipleLineText(event, it, rdate);
                    done = true;

                } else if (tmpGroup.equalsIgnoreCase("class")) {
                    String tmp2 = m.group(2);
                    if (tmp2.equalsIgnoreCase("confidential")) {
                        visibility = 1;
                    }
                    if (tmp2.equalsIgnoreCase("private")) {
                        visibility = 2;
                    }
                    if (tmp2.equalsIgnoreCase("public")) {
                        visibility = 3;
                    }
                    done = true;
                } else if (tmpGroup.equalsIgnoreCase("status")) {
                    String tmp2 = m.group(2);
                    // Only CANCELLED and CONFIRMED change the status; TENTATIVE and unknown values
                    // leave 0.
                    if (tmp2.equalsIgnoreCase("cancelled")) {
                        eventStatus = Events.STATUS_CANCELED;
                    }
                    if (tmp2.equalsIgnoreCase("confirmed")) {
                        eventStatus = Events.STATUS_CONFIRMED;
                    }
                    done = true;
                } else if (tmpGroup.equalsIgnoreCase("RECURRENCE-ID")) {
                    //this event replaces one instance of the recurring event with the same uid
                    tmp = m.group(2);

                    // Same timestamp check as for DTSTART. A Z value is read in UTC, and any other
                    // value in the calendar's zone.
                    p = Pattern.compile("[\\d]{8}T[\\d]{6}.*", Pattern.CASE_INSENSITIVE);

                    if (p.matcher(tmp).matches()) {
                        if (tmp.toLowerCase().endsWith("z")) {
                            originalInstanceTime = parseTime(tmp, TimeZone.getTimeZone("UTC"), false);
                        } else {
                            originalInstanceTime = parseTime(tmp, null, false);
                        }
                        // Marks the event as an override, so its instance start is recorded under
                        // the UID once the whole event has been read.
                        recEvent = true;
                    } else {
                        mImportError = true;
                        valid = false;
                    }

                    done = true;
                }
            }
            //property with parameters, e.g. DTSTART;TZID=US/Eastern:20120101T100000
            p = Pattern.compile("([\\w-]+);(.*)", Pattern.CASE_INSENSITIVE);
            m = p.matcher(tmp);
            if (m.matches() && !done) {
                String tmpGroup = m.group(1);

                if (tmpGroup.equalsIgnoreCase("dtstart")) {
                    // Only the first parameter is examined, and its value runs to the last colon.
                    // So DTSTART;VALUE=DATE;X=Y:20120101 gives the value DATE;X=Y, which is
                    // neither DATE nor DATE-TIME and marks the event invalid. A first parameter
                    // other than TZID or VALUE leaves begin at 0 with no error.
                    p = Pattern.compile("dtstart;(\\w+)=(.*):(.*)", Pattern.CASE_INSENSITIVE);
                    m = p.matcher(tmp);
                    if (m.matches()) {
                        if (m.group(1).equalsIgnoreCase("TZID")) {
                            //get all available timezones from android and compare with the tmp timezone
                            boolean knownId = false;
                            // The ID is matched against the platform list, ignoring case, and
                            // replaced by the platform spelling; for example, europe/berlin
                            // becomes Europe/Berlin.
                            String[] ids = TimeZone.getAvailableIDs();
                            String timeZone = m.group(2);
                            //strip surrounding quotes
                            if (timeZone.startsWith("\"") && timeZone.endsWith("\"")) {
                                // Only a pair of enclosing quotes is removed.
                                timeZone = timeZone.substring(1, timeZone.length() - 1);
                            }

                            for (String id : ids) {
                                if (id.equalsIgnoreCase(timeZone)) {
                                    timeZone = id;
                                    knownId = true;
                                    break;
                                }
                            }

                            //otherwise use a timezone from the file's VTIMEZONE blocks
                            if (knownId) {
                                // For a known zone, the wall time is read in that zone and its ID
                                // becomes the event zone.
                                begin = parseTime(m.group(3), TimeZone.getTimeZone(timeZone), false);
                                eventTimezone = timeZone;
                            } else {
                                // A TZID that is neither a platform ID nor a VTIMEZONE read
                                // earlier falls back to UTC, and the time is then read as UTC.
                                TimeZone tz = TimeZone.getTimeZone("UTC");
                                for (SimpleTimeZone stz : mTimeZones) {
                                    if (stz.getID().equalsIgnoreCase(timeZone)) {
                                        tz = stz;
                                        break;
                                    }
                                }
                                // For a file-defined or fallback zone, the zone's ID is stored as
                                // the event zone.
                                eventTimezone = tz.getID();

                                begin = parseTime(m.group(3), tz, false);
                            }
                        } else if (m.group(1).equalsIgnoreCase("VALUE")) {
                            // All-day: midnight UTC of that date. eventTimezone is not changed
                            // here.
                            if (m.group(2).equalsIgnoreCase("DATE")) {
                                begin = parseTime(m.group(3), null, true);
                                allDay = true;
                            } else if (m.group(2).equalsIgnoreCase("DATE-TIME")) {
                                tmp = m.group(3);
                                //check if its a valid datetime
                                p = Pattern.compile("[\\d]{8}T[\\d]{6}.*", Pattern.CASE_INSENSITIVE);
                                if (p.matcher(tmp).matches()) {
                                    //check if Z
                                    if (tmp.toLowerCase().endsWith("z")) {
                                        begin = parseTime(tmp, TimeZone.getTimeZone("UTC"), false);
                                        Time tmpTime = new Time();
                                        tmpTime.set(begin);
                                        tmpTime.timezone = mSelectedCalendar.getTimeZone();
                                        begin = tmpTime.normalize(true);
                                    } else {
                                        begin = parseTime(tmp, null, false);
                                        eventTimezone = mSelectedCalendar.getTimeZone();
                                    }
                                } else {
                                    mImportError = true;
                                    valid = false;
                                }
                            } else {
                                mImportError = true;
                                valid = false;
                            }

                        }
                    } else {
                        mImportError = true;
                        valid = false;
                    }
                } else if (tmpGroup.equalsIgnoreCase("dtend")) {
                    // DTEND follows the DTSTART rules above, but no branch here changes
                    // eventTimezone.
                    p = Pattern.compile("dtend;(\\w+)=(.*):(.*)", Pattern.CASE_INSENSITIVE);
                    m = p.matcher(tmp);
                    if (m.matches()) {
                        if (m.group(1).equalsIgnoreCase("TZID")) {
                            boolean knownId = false;
                            String[] ids = TimeZone.getAvailableIDs();
                            String timeZone = m.group(2);
                            //strip surrounding quotes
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
                                end = parseTime(m.group(3), TimeZone.getTimeZone(timeZone), false);
                            } else {
                                TimeZone tz = TimeZone.getTimeZone("UTC");
                                for (SimpleTimeZone stz : mTimeZones) {
                                    if (stz.getID().equalsIgnoreCase(timeZone)) {
                                        tz = stz;
                                        break;
                                    }
                                }
                                end = parseTime(m.group(3), tz, false);
                            }
                        } else if (m.group(1).equalsIgnoreCase("VALUE")) {
                            // All-day end at midnight UTC. iCalendar all-day ends are exclusive,
                            // so DTSTART 20120101 with DTEND 20120102 spans one day.
                            if (m.group(2).equalsIgnoreCase("DATE")) {

                                end = parseTime(m.group(3), null, true);
                                SimpleDateFormat tmpInstanceCal = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                                tmpInstanceCal.setTimeZone(TimeZone.getTimeZone("UTC"));
                            } else if (m.group(2).equalsIgnoreCase("DATE-TIME")) {
                                tmp = m.group(3);
                                //check if its a valid datetime
                                p = Pattern.compile("[\\d]{8}T[\\d]{6}.*", Pattern.CASE_INSENSITIVE);
                                if (p.matcher(tmp).matches()) {
                                    //check if Z
                                    if (tmp.toLowerCase().endsWith("z")) {
                                        end = parseTime(tmp, TimeZone.getTimeZone("UTC"), false);
                                        Time tmpTime = new Time();
                                        tmpTime.set(end);
                                        tmpTime.timezone = mSelectedCalendar.getTimeZone();
                                        end = tmpTime.normalize(true);
                                    } else {
                                        end = parseTime(tmp, null, false);
                                    }
                                } else {
                                    mImportError = true;
                                    valid = false;
                                }
                            } else {
                                mImportError = true;
                                valid = false;
                            }
                        }
                    } else {
                        mImportError = true;
                        valid = false;
                    }
                } else if (tmpGroup.equalsIgnoreCase("summary")) {
                    tmp = m.group(2);
                    tmp = getMultipleLineText(event, it, tmp);
                    p = Pattern.compile(".*?:(.*)", Pattern.CASE_INSENSITIVE);
                    m = p.matcher(tmp);
                    if (m.matches()) {
                        title = m.group(1);
                    }
                } else if (tmpGroup.equalsIgnoreCase("organizer")) {
                    tmp = m.group(2);
                    tmp = getMultipleLineText(event, it, tmp);
                    p = Pattern.compile(".*:mailto:([a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9]))?", Pattern.CASE_INSENSITIVE);
                    m = p.matcher(tmp);
                    if (m.matches()) {
                        organizer = m.group(1);
                    }
                } else if (tmpGroup.equalsIgnoreCase("UID")) {
                    tmp = m.group(2);
                    tmp = getMultipleLineText(event, it, tmp);
                    p = Pattern.compile(".*:(.*)", Pattern.CASE_INSENSITIVE);
                    m = p.matcher(tmp);
                    if (m.matches()) {
                        _sync_id = m.group(1);
                    } else {
                        _sync_id = tmp;
                    }
                } else if (tmpGroup.equalsIgnoreCase("description")) {
                    // Description and location also take the text after the last colon.
                    tmp = m.group(2);
                    tmp = getMultipleLineText(event, it, tmp);
                    p = Pattern.compile(".*:(.*)", Pattern.CASE_INSENSITIVE);
                    m = p.matcher(tmp);
                    if (m.matches()) {
                        description = m.group(1);
                    }
                } else if (tmpGroup.equalsIgnoreCase("location")) {
                    tmp = m.group(2);
                    tmp = getMultipleLineText(event, it, tmp);
                    p = Pattern.compile(".*:(.*)", Pattern.CASE_INSENSITIVE);
                    m = p.matcher(tmp);
                    if (m.matches()) {
                        location = m.group(1);
                    }
                } else if (tmpGroup.equalsIgnoreCase("attendee")) {
                    // Passed on without the colon prefix, because the parameters already put a
                    // colon before mailto.
                    String attendee = m.group(2);
                    attendee = getMultipleLineText(event, it, attendee);
                    EventAttendee at = getAttendee(attendee);
                    if (at != null) {
                        attendees.add(at);
                    }
                } else if (tmpGroup.equalsIgnoreCase("transp")) {
                    tmp = m.group(2);
                    p = Pattern.compile(".*:(.*)", Pattern.CASE_INSENSITIVE);
                    m = p.matcher(tmp);
                    if (m.matches() && m.group(1).equalsIgnoreCase("transparent")) {
                        transparency = 1;
                    }
                } else if (tmpGroup.equalsIgnoreCase("duration")) {
                    tmp = m.group(2);
                    p = Pattern.compile(".*:(.*)", Pattern.CASE_INSENSITIVE);
                    m = p.matcher(tmp);
                    if (m.matches()) {
                        duration = m.group(1);

                    }
                } else if (tmpGroup.equalsIgnoreCase("rrule")) {
                    tmp = m.group(2);
                    tmp = getMultipleLineText(event, it, tmp);
                    p = Pattern.compile(".*:(.*)", Pattern.CASE_INSENSITIVE);
                    m = p.matcher(tmp);
                    if (m.matches()) {
                        rrule = m.group(1);
                    }

                } else if (tmpGroup.equalsIgnoreCase("class")) {
                    tmp = m.group(2);
                    p = Pattern.compile(".*:(.*)", Pattern.CASE_INSENSITIVE);
                    m = p.matcher(tmp);
                    if (m.matches()) {
                        String tmp2 = m.group(1);
                        if (tmp2.equalsIgnoreCase("confidential")) {
                            visibility = 1;
                        }
                        if (tmp2.equalsIgnoreCase("private")) {
                            visibility = 2;
                        }
                        if (tmp2.equalsIgnoreCase("public")) {
                            visibility = 3;
                        }
                    }
                } else if (tmpGroup.equalsIgnoreCase("status")) {
                    tmp = m.group(2);
                    p = Pattern.compile(".*:(.*)", Pattern.CASE_INSENSITIVE);
                    m = p.matcher(tmp);
                    if (m.matches()) {
                        String tmp2 = m.group(1);
                        if (tmp2.equalsIgnoreCase("cancelled")) {
                            eventStatus = Events.STATUS_CANCELED;
                        }
                        if (tmp2.equalsIgnoreCase("confirmed")) {
                            eventStatus = Events.STATUS_CONFIRMED;
                        }
                    }
                }

                // Reached only for a RECURRENCE-ID line with parameters, since the colon form was
                // handled above.
                if (tmpGroup.equalsIgnoreCase("RECURRENCE-ID")) {
                    // As with DTSTART, only the first parameter name is read, and its value runs
                    // to the last colon.
                    p = Pattern.compile("RECURRENCE-ID;(\\w+)=(.*):(.*)", Pattern.CASE_INSENSITIVE);
                    m = p.matcher(tmp);

                    if (m.matches()) {
                        if (m.group(1).equalsIgnoreCase("TZID")) {
                            //get all available timezones from android and compare with the tmp timezone
                            boolean knownId = false;
                            String[] ids = TimeZone.getAvailableIDs();
                            String timeZone = m.group(2);
                            //strip surrounding quotes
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

                            // Zone lookup as for DTSTART: a platform ID first, then a VTIMEZONE
                            // zone read earlier, then UTC.
                            if (!knownId) {
                                TimeZone tz = TimeZone.getTimeZone("UTC");
                                for (SimpleTimeZone stz : mTimeZones) {
                                    if (stz.getID().equalsIgnoreCase(timeZone)) {
                                        tz = stz;
                                        break;
                                    }
                                }
                                originalInstanceTime = parseTime(m.group(3), tz, false);
                            } else {
                                originalInstanceTime = parseTime(m.group(3), TimeZone.getTimeZone(timeZone), false);
                            }
                            recEvent = true;

                        } else if (m.group(1).equalsIgnoreCase("VALUE")) {
                            if (m.group(2).equalsIgnoreCase("DATE")) {

                                // All-day instance: midnight UTC of that date.
                                originalInstanceTime = parseTime(m.group(3), null, true);
                                recEvent = true;


                            } else if (m.group(2).equalsIgnoreCase("DATE-TIME")) {
                                tmp = m.group(3);
                                //check if its a valid datetime
                                p = Pattern.compile("[\\d]{8}T[\\d]{6}.*", Pattern.CASE_INSENSITIVE);
                                if (p.matcher(tmp).matches()) {
                                    //check if Z
                                    if (tmp.toLowerCase().endsWith("z")) {
                                        originalInstanceTime = parseTime(tmp, TimeZone.getTimeZone("UTC"), false);
                                    } else {
                                        originalInstanceTime = parseTime(tmp, null, false);
                                    }
                                    recEvent = true;
                                } else {
                                    mImportError = true;
                                    valid = false;
                                }
                            } else {
                                mImportError = true;
                                valid = false;
                            }
                        } else if (m.group(1).equalsIgnoreCase("RANGE")) {
                            recRangeEvent = true;
                            if (m.group(2).equalsIgnoreCase("THISANDFUTURE")) {
                                future = true;
                                tmp = m.group(3);
                                //check if its a valid datetime
                                p = Pattern.compile("[\\d]{8}T[\\d]{6}Z", Pattern.CASE_INSENSITIVE);
                                if (p.matcher(tmp).matches()) {
                                    originalInstanceTime = parseTime(tmp, TimeZone.getTimeZone("UTC"), false);
                                } else {
                                    mImportError = true;
                                    valid = false;
                                }
                            } else {
                                if (m.group(2).equalsIgnoreCase("THISANDPRIOR")) {
                                    future = false;
                                } else {
                                    mImportError = true;
                                    valid = false;
                                }
                            }
                        }

                    } else {
                        mImportError = true;
                        valid = false;
                    }
                }

                // Only the first RDATE line that yields dates is read. Once rdates holds a value,
                // later RDATE lines are skipped.
                if (tmpGroup.equalsIgnoreCase("RDATE") && rdates.size() == 0) {
                    p = Pattern.compile("RDATE;(\\w+)=(.*):(.*)", Pattern.CASE_INSENSITIVE);
                    m = p.matcher(tmp);

                    if (m.matches()) {
                        if (m.group(1).equalsIgnoreCase("TZID")) {
                            // The value is unfolded before splitting, so a comma list spread over
                            // folded lines is read whole. The zone is looked up again for each
                            // date.
                            String[] tmpRdate = getMultipleLineText(event, it, m.group(3)).split(",");
                            for (String aTmpRdate : tmpRdate) {
                                boolean knownId = false;
                                // All quote characters are removed here, not just enclosing ones.
                                String zoneId = m.group(2).replace("\"", "");
                                String[] ids = TimeZone.getAvailableIDs();
                                for (String id : ids) {
                                    if (id.equalsIgnoreCase(zoneId)) {
                                        zoneId = id;
                                        knownId = true;
                                        break;
                                    }
                                }
                                //otherwise use a timezone from the file's VTIMEZONE blocks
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
                        } else if (m.group(1).equalsIgnoreCase("VALUE")) {
                            if (m.group(2).equalsIgnoreCase("DATE")) {
                                // Makes the list be written back as plain dates further down.
                                rdateAllday = true;

                                String[] tmpRdate = getMultipleLineText(event, it, m.group(3)).split(",");

                                for (String aTmpRdate : tmpRdate) {
                                    rdates.add(parseTime(aTmpRdate, null, true));
                                }
                            } else if (m.group(2).equalsIgnoreCase("DATE-TIME")) {
                                // The Z test looks at the end of the whole list, so it decides the
                                // zone for every date in it.
                                tmp = m.group(3);
                                //check if Z
                                if (tmp.toLowerCase().endsWith("z")) {
                                    String[] tmpRdate = getMultipleLineText(event, it, tmp).split(",");
                                    for (String aTmpRdate : tmpRdate) {
                                        rdates.add(parseTime(aTmpRdate, TimeZone.getTimeZone("UTC"), false));
                                    }
                                } else {
                                    String[] tmpRdate = getMultipleLineText(event, it, tmp).split(",");
                                    for (String aTmpRdate : tmpRdate) {
                                        rdates.add(parseTime(aTmpRdate, null, false));
                                    }
                                }
                            } else {
                                mImportError = true;
                                valid = false;
                            }
                        } else {
                            mImportError = true;
                            valid = false;
                        }

                    }
                }

                // Unlike RDATE, every EXDATE line with parameters adds its dates. A line whose
                // parameters do not fit the pattern is skipped without an error.
                if (tmpGroup.equalsIgnoreCase("EXDATE")) {
                    p = Pattern.compile("EXDATE;(\\w+)=(.*):(.*)", Pattern.CASE_INSENSITIVE);
                    m = p.matcher(tmp);

                    if (m.matches()) {
                        if (m.group(1).equalsIgnoreCase("TZID")) {
                            // Same zone rules as RDATE with TZID.
                            String[] tmpExdate = getMultipleLineText(event, it, m.group(3)).split(",");
                            for (String aTmpExdate : tmpExdate) {
                                boolean knownId = false;
                                String zoneId = m.group(2).replace("\"", "");
                                String[] ids = TimeZone.getAvailableIDs();
                                for (String id : ids) {
                                    if (id.equalsIgnoreCase(zoneId)) {
                                        zoneId = id;
                                        knownId = true;
                                        break;
                                    }
                                }
                                //otherwise use a timezone from the file's VTIMEZONE blocks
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
                        } else if (m.group(1).equalsIgnoreCase("VALUE")) {
                            if (m.group(2).equalsIgnoreCase("DATE")) {

                                String[] tmpExdate = getMultipleLineText(event, it, m.group(3)).split(",");
                                for (String aTmpExdate : tmpExdate) {
                                    exdates.add(parseTime(aTmpExdate, null, true));
                                }
                            } else if (m.group(2).equalsIgnoreCase("DATE-TIME")) {
                                tmp = m.group(3);

                                //check if Z
                                if (tmp.toLowerCase().endsWith("z")) {
                                    String[] tmpExdate = getMultipleLineText(event, it, tmp).split(",");
                                    for (String aTmpExdate : tmpExdate) {
                                        exdates.add(parseTime(aTmpExdate, TimeZone.getTimeZone("UTC"), false));
                                    }
                                } else {
                                    String[] tmpExdate = getMultipleLineText(event, it, tmp).split(",");
                                    for (String aTmpExdate : tmpExdate) {
                                        exdates.add(parseTime(aTmpExdate, null, false));
                                    }
                                }
                            } else {
                                mImportError = true;
                                valid = false;
                            }
                        } else {
                            mImportError = true;
                            valid = false;
                        }
                    }
                }
            }
            // Advanced once for each line taken by it.next() at the top, keeping it in step with
            // the iterator.
            mCounter++;
        }
        // The side records and the reminder and attendee rows are produced only for a fully
        // readable event.
        if (valid) {
            //import
            if (recEvent) {
                // The override's instance start is recorded under its UID, so the series with that
                // UID later lists it in EXDATE and does not show that instance twice. A record
                // without a UID is never matched.
                mRecEventData.add(new RecurringEventData(_sync_id, originalInstanceTime));
            }

            //handle exdate
            if (exdates.size() > 0) {
                // EXDATE values also go to the shared records rather than to this row.
                // executeSuccess writes them to the series with the same UID, so only recurring
                // events receive them.
                for(long time : exdates) {
                    mRecEventData.add(new RecurringEventData(_sync_id, time));
                }
            }
            //handle alarms
            for(ArrayList<String> alarmTmp :  alarms) {
                // Done after the loop, so begin is final whatever the order of DTSTART and VALARM.
                // An alarm that cannot be used gives -1, and saveEvent skips such entries.
                minutes.add(getAlarm(alarmTmp, begin));
            }
            if(minutes.size() > 0) {
                // Set as soon as any alarm exists, even if every alarm gave -1.
                hasAlarm = true;
            }
            // The RDATE text is rebuilt from the parsed times. Timed values become UTC, so
            // 2012-01-01 09:00 UTC is written as 20120101T090000Z. All-day values are written as
            // yyyyMMdd in UTC. If no date was parsed, rdate keeps the raw text of
            // an RDATE line without parameters.
            if(rdates.size() > 0) {
                rdate = "";
                for(long tmp : rdates) {
                    if(!rdateAllday) {
                        SimpleDateFormat tmpInstanceCal = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
                        tmpInstanceCal.setTimeZone(TimeZone.getTimeZone("UTC"));
                        if(rdate.length() != 0) {
                            rdate += ",";
                        }
                        rdate += tmpInstanceCal.format(new Date(tmp));
                    } else {
                        SimpleDateFormat tmpInstanceCal = new SimpleDateFormat("yyyyMMdd");
                        tmpInstanceCal.setTimeZone(TimeZone.getTimeZone("UTC"));
                        if(rdate.length() != 0) {
                            rdate += ",";
                        }
                        rdate += tmpInstanceCal.format(new Date(tmp));
                    }

                }
            }

            // Without attendees the organizer is dropped, so the account lookup below does not
            // find it.
            if(attendees.size() == 0) {
                organizer = "";
            }

            // minutes and reminderMethod are read at the same index, giving one reminder row per
            // alarm.
            for(int i=0;i<minutes.size();i++) {
                ContentValues reminderCv = new ContentValues();
                reminderCv.put(Reminders.MINUTES, minutes.get(i));
                reminderCv.put(Reminders.METHOD, reminderMethod.get(i));
                reminderCvList.add(reminderCv);
            }

            // Attendee rows are built only when the organizer's address owns a provider calendar
            // whose account name equals that of the selected calendar.
            if(attendeeImport) {
                if(getAccountNameFromOrganizer(organizer).equalsIgnoreCase(mSelectedCalendar.getAccountName())) {
                    for (EventAttendee at : attendees) {
                        ContentValues attendeeCv = new ContentValues();

                        // A placeholder only. saveEvent builds its own attendee rows with the new
                        // event id and reads just name, email and status.
                        attendeeCv.put("eventId", "");
                        attendeeCv.put("name", at.getName());
                        attendeeCv.put("email", at.getEmail());
                        attendeeCv.put("status", at.getStatus());

                        attendeeCvList.add(attendeeCv);
                    }
                }
            }

            //handle range
            if(recRangeEvent) {
                mRecRangeEventData.add(new RecurringEventData(_sync_id, originalInstanceTime, future));
            }
        }

        cv.put(Events.CALENDAR_ID, mSelectedCalendar.getId());
        // A RANGE change is not the series of its UID, so it goes without the key: executeSuccess
        // neither cuts it at its own range nor binds that UID's entries to it.
        cv.put("UID", recRangeEvent ? null : _sync_id);

        cv.put(Events.TITLE, title);
        cv.put(Events.DTSTART, begin);
        cv.put(Events.EVENT_TIMEZONE, eventTimezone);
        String rRule = "";
        if (rrule != null) {
            rRule = rrule;
        }

        // Without an RRULE the row carries DTEND. When DTEND is missing and DURATION is given, the
        // end is derived: PT1H30M gives durationToMin("T1H30M") = 90, so end = begin + 5400000.
        if (rRule.length() == 0) {
            if (end == 0 && duration != null) {
                end = begin + durationToMin(duration.substring(duration.indexOf('P') + 1)) * 60000L;
            }
            cv.put(Events.DTEND, end);
            cv.putNull(Events.DURATION);
        } else {
            // With an RRULE the provider takes DURATION instead of DTEND. If the file has none, it
            // is derived from the two times: all-day 20120101 to 20120103 gives P2D, and 10:00 to
            // 11:30 gives P5400S.
            if (duration == null) {
                if (allDay) {
                    long days = ((end - begin) / (1000 * 60 * 60 * 24));
                    duration = "P" + days + "D";
                } else {
                    duration = "P" + ((end - begin) / (1000)) + "S";
                }
            }
            cv.put(Events.DURATION, duration);
            cv.putNull(Events.DTEND);
        }

        if (allDay) {
            cv.put(Events.ALL_DAY, 1);
        } else {
            cv.put(Events.ALL_DAY, 0);
        }

        cv.put(Events.EVENT_LOCATION, location);
        cv.put(Events.DESCRIPTION, description);


        cv.put(Events.ACCESS_LEVEL, visibility);

        if(hasAlarm) {
            cv.put(Events.HAS_ALARM, 1);
        } else {
            cv.put(Events.HAS_ALARM, 0);
        }
        // Attendee data is marked as present on every row.
        cv.put(Events.HAS_ATTENDEE_DATA, 1);
        try {
            // Account types containing "eas" or "exchange" get the user marked as accepted. An
            // exception here, such as one from a null account type, is only printed.
            if(mSelectedCalendar.getAccountType().contains("eas") || mSelectedCalendar.getAccountType().contains("exchange")) {
                cv.put(Events.SELF_ATTENDEE_STATUS, Attendees.ATTENDEE_STATUS_ACCEPTED);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (rRule.length() > 0) {
            cv.put(Events.RRULE, rRule);
            // RDATE is written only alongside an RRULE; a single event drops it.
            if (rdate != null) {
                cv.put(Events.RDATE, rdate);
            } else {
                cv.putNull(Events.RDATE);
            }
            // Recurring rows never carry EXRULE, and EXDATE only as executeSuccess fills it from
            // mRecEventData, where excluded dates go.
            cv.putNull(Events.EXRULE);
            cv.putNull(Events.EXDATE);
        } else {
            cv.putNull(Events.RRULE);
        }


        cv.put(Events.AVAILABILITY, transparency);
        // Overriding instances are stored as standalone events, not linked to a series row; the
        // series leaves the replaced instance out through its EXDATE (executeSuccess).
        cv.putNull(Events.ORIGINAL_INSTANCE_TIME);
        cv.putNull(Events.ORIGINAL_ALL_DAY);
        // A cancelled status here makes importFromIcal and executeSuccess skip saving the event.
        cv.put(Events.STATUS, eventStatus);

        ArrayList<ContentValues> eventCvList = new ArrayList<>();
        eventCvList.add(cv);
		
		// The order is fixed: saveEvent, importFromIcal and executeSuccess read the event row at
		// index 0, reminders at index 1 and attendees at index 2.
		result.add(eventCvList);
		result.add(reminderCvList);
		result.add(attendeeCvList);

        return result;
    }

    /**
     * Inserts the event row, then its reminders and attendees, and returns the new event URI, or
     * null when the event insert throws or returns nothing. For Exchange-type accounts it also
     * turns a nameless, non-organizer attendee row whose email equals the account name into the
     * organizer row.
     */
    private Uri saveEvent(ArrayList<ArrayList<ContentValues>> values) {

        // A copy, so removing the UID key leaves the caller's values intact; executeSuccess reads
        // UID from them after this method returns.
        ContentValues cv = new ContentValues(values.get(0).get(0));
        // The UID key is only read by executeSuccess and is not a provider column.
        cv.remove("UID");
        ArrayList<ContentValues> reminderCv = values.get(1);
        ArrayList<ContentValues> attendeeCv = values.get(2);
        Uri newEvent = null;
        try {
            ContentResolver cr = mActivity.getContentResolver();
            try {
                // A thrown insert sets the error flag. A null result alone ends the method without
                // setting it.
                newEvent = cr.insert(Events.CONTENT_URI, cv);
            } catch (Exception e) {
                e.printStackTrace();
                mImportError = true;
            }

            if (newEvent == null) {
                return newEvent;
            }

            // The new row id is the last path segment of the returned URI.
            long eventId = Long.parseLong(newEvent.getLastPathSegment());

            // Each reminder gets the new event id. Reminders with -1 minutes, from alarms without
            // DISPLAY or EMAIL or with an unreadable trigger, are not inserted. The rows from
            // buildEvent are changed in place.
            for(ContentValues tmp : reminderCv) {
                int min = -1;
                try {
                    if(tmp.getAsInteger(Reminders.MINUTES) != null) {
                        min = tmp.getAsInteger(Reminders.MINUTES);
                        tmp.put(Reminders.EVENT_ID, eventId);
                    }
                    if(min != -1) {
                        cr.insert(Reminders.CONTENT_URI, tmp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Same account-type test as in buildEvent.
                if (mSelectedCalendar.getAccountType().contains("eas") || mSelectedCalendar.getAccountType().contains("exchange")) {
                    Uri.Builder builderEntry = Attendees.CONTENT_URI.buildUpon();

                    Cursor attendeeCursor = mActivity.getContentResolver().query(
                            builderEntry.build(),
                            new String[]{ Attendees._ID, Attendees.EVENT_ID, Attendees.ATTENDEE_NAME, Attendees.ATTENDEE_RELATIONSHIP, Attendees.ATTENDEE_EMAIL },
                            Attendees.EVENT_ID + "=" + eventId,
                            null,
                            null);

                    String attendee_id = "";
                    try {
                        // If several rows match, the last one is used. An exception here, such as
                        // one from a null email, lands in the outer catch, and the attendee rows
                        // below are still inserted.
                        while(attendeeCursor.moveToNext()) {
                            if(attendeeCursor.getString(2) == null && (attendeeCursor.getInt(3) != Attendees.RELATIONSHIP_ORGANIZER) && attendeeCursor.getString(4).equals(mSelectedCalendar.getAccountName())) {
                                attendee_id = attendeeCursor.getString(0);
                            }
                        }
                    } finally {
                        attendeeCursor.close();
                    }
                    // The matching row is rewritten as the organizer, with no name and status
                    // none.
                    if(attendee_id.length() > 0) {
                        ContentValues values2 = new ContentValues();

                        values2.put(Attendees.EVENT_ID, eventId);
                        values2.putNull(Attendees.ATTENDEE_NAME);
                        values2.put(Attendees.ATTENDEE_EMAIL, mSelectedCalendar.getAccountName());
                        values2.put(Attendees.ATTENDEE_STATUS, Attendees.ATTENDEE_STATUS_NONE);
                        values2.put(Attendees.ATTENDEE_RELATIONSHIP, Attendees.RELATIONSHIP_ORGANIZER);

                        try {
                            Uri attendeeUri = ContentUris.withAppendedId(Attendees.CONTENT_URI, Long.parseLong(attendee_id));
                            mActivity.getContentResolver().update(attendeeUri, values2, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    attendeeCursor.close();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (attendeeCv == null) {
                return newEvent;
            }

            // Each attendee row gets the new event id. The selected account's own address becomes
            // the organizer, and every other address an attendee.
            for (ContentValues tmp: attendeeCv) {
                ContentValues values3 = new ContentValues();
                values3.put(Attendees.EVENT_ID, eventId);
                values3.put(Attendees.ATTENDEE_NAME, tmp.getAsString("name"));
                values3.put(Attendees.ATTENDEE_EMAIL, tmp.getAsString("email"));
                values3.put(Attendees.ATTENDEE_STATUS, tmp.getAsInteger("status"));
                values3.put(Attendees.ATTENDEE_TYPE, Attendees.TYPE_NONE);

                try {
                    // A null account name ends in the catch and leaves the relationship unset.
                    if(mSelectedCalendar.getAccountName().equals(tmp.getAsString("email"))) {
                        values3.put(Attendees.ATTENDEE_RELATIONSHIP, Attendees.RELATIONSHIP_ORGANIZER);
                    } else {
                        values3.put(Attendees.ATTENDEE_RELATIONSHIP, Attendees.RELATIONSHIP_ATTENDEE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean addAttendee = true;
                if(!addAttendee) {
                    continue;
                }

                // A failed attendee insert is printed but does not set the error flag.
                try {
                    cr.insert(Attendees.CONTENT_URI, values3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return newEvent;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Saves the held-back recurring events after the whole file was read, leaving out the
     * instances of the still unbound override and EXDATE entries with the same UID. For each saved
     * series, it cuts the rule at a THISANDFUTURE instance and binds those entries to the new event
     * id.
     */
    private void executeSuccess(ArrayList<ArrayList<ArrayList<ContentValues>>> valuesRecList) {
        for(int i = 0; i < valuesRecList.size(); i++) {
            // Every held event is counted, cancelled ones included.
            mImportedEventCounter++;
            if (valuesRecList.get(i).get(0).get(0).getAsInteger(Events.STATUS) != Events.STATUS_CANCELED) {
                // The overridden and excluded instances recorded under this UID, and not yet bound
                // to a series, are left out of this one through its EXDATE column.
                String exdate = "";
                for(RecurringEventData tmp : mRecEventData) {
                    if(tmp.getUid() != null && tmp.getUid().equals(valuesRecList.get(i).get(0).get(0).getAsString("UID")) && tmp.getId() == null) {
                        // Instances are written in UTC; for example, 2012-01-05 09:00 UTC becomes
                        // 20120105T090000Z.
                        SimpleDateFormat tmpInstanceCal = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
                        tmpInstanceCal.setTimeZone(TimeZone.getTimeZone("UTC"));
                        exdate += (exdate.length() == 0 ? "" : ",") + tmpInstanceCal.format(new Date(tmp.getOriginalInstanceTimeAsLong()));
                    }
                }
                if(exdate.length() > 0) {
                    // Written into the held values, so the copy that saveEvent inserts carries it;
                    // buildEvent had put EXDATE as null.
                    valuesRecList.get(i).get(0).get(0).put(Events.EXDATE, exdate);
                }
                Uri uri = saveEvent(valuesRecList.get(i));

                if(uri != null) {
                    // Row id of the saved series, as text.
                    String eventID = uri.getLastPathSegment();

                    //handle range
                    for(RecurringEventData tmp : mRecRangeEventData) {
                        // Only THISANDFUTURE records whose UID equals this series' UID are acted
                        // on. The series row is rewritten with a rule that ends before that
                        // instance.
                        if(tmp.getUid() != null && tmp.getUid().equals(valuesRecList.get(i).get(0).get(0).getAsString("UID")) && tmp.getRange()) {
                            String old_rrule = valuesRecList.get(i).get(0).get(0).getAsString(Events.RRULE);
                            // UNTIL is removed first, so that only the new one is left.
                            old_rrule = deleteKey(old_rrule, "UNTIL");
                            Time old_endtime = new Time();
                            boolean knownId = false;
                            String[] ids = TimeZone.getAvailableIDs();
                            for (String id : ids) {
                                // EVENT_TIMEZONE is tested against the platform IDs. Otherwise a
                                // VTIMEZONE zone from the file, or UTC, is used, as in buildEvent.
                                if (id.equalsIgnoreCase(getEventTimeZoneNotNull(valuesRecList.get(i).get(0).get(0).getAsString(Events.EVENT_TIMEZONE), valuesRecList.get(i).get(0).get(0).getAsBoolean(Events.ALL_DAY)))) {
                                    knownId = true;
                                    break;
                                }
                            }
                            if (!knownId) {
                                TimeZone tz = TimeZone.getTimeZone("UTC");
                                for (SimpleTimeZone stz : mTimeZones) {

                                    if (stz.getID().equalsIgnoreCase(getEventTimeZoneNotNull(valuesRecList.get(i).get(0).get(0).getAsString(Events.EVENT_TIMEZONE), valuesRecList.get(i).get(0).get(0).getAsBoolean(Events.ALL_DAY)))) {
                                        tz = stz;
                                        break;
                                    }
                                }

                                Calendar cal = Calendar.getInstance(tz);
                                cal.setTimeInMillis(tmp.getOriginalInstanceTimeAsLong());

                                // The end is one second before the instance, moved back by the
                                // zone's offset at the series start. Time.set(long) fills its
                                // fields in the device's default zone and format2445 writes them,
                                // with a Z appended below. With the device in UTC, an instance at
                                // 09:00Z in a zone one hour ahead gives 20120105T075959Z.
                                old_endtime.set(cal.getTimeInMillis() - tz.getOffset(valuesRecList.get(i).get(0).get(0).getAsLong(Events.DTSTART)) - 1000L);
                            } else {
                                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(getEventTimeZoneNotNull(valuesRecList.get(i).get(0).get(0).getAsString(Events.EVENT_TIMEZONE), valuesRecList.get(i).get(0).get(0).getAsBoolean(Events.ALL_DAY))));
                                cal.setTimeInMillis(tmp.getOriginalInstanceTimeAsLong());
                                old_endtime.set(cal.getTimeInMillis() - TimeZone.getTimeZone(getEventTimeZoneNotNull(valuesRecList.get(i).get(0).get(0).getAsString(Events.EVENT_TIMEZONE), valuesRecList.get(i).get(0).get(0).getAsBoolean(Events.ALL_DAY))).
                                        getOffset(valuesRecList.get(i).get(0).get(0).getAsLong(Events.DTSTART)) - 1000L);
                            }


                            // COUNT is removed because an RRULE may not carry both COUNT and
                            // UNTIL. FREQ=WEEKLY;COUNT=10;BYDAY=TH becomes FREQ=WEEKLY;BYDAY=TH
                            // and then gets ;UNTIL=... appended.
                            old_rrule = deleteKey(old_rrule, "COUNT");
                            old_rrule += ";UNTIL=" + old_endtime.format2445() + "Z";

                            ContentValues old_cv = new ContentValues();
                            Uri old_uri;

                            // Both branches write the same three columns; they differ only in how
                            // the event URI is built.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                old_cv.put(Events.DTSTART, valuesRecList.get(i).get(0).get(0).getAsLong(Events.DTSTART));
                                old_cv.put(Events.DURATION, valuesRecList.get(i).get(0).get(0).getAsString(Events.DURATION));
                                old_cv.put(Events.RRULE, old_rrule);

                                old_uri = ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/events"), Long.parseLong(eventID));
                            } else {
                                old_cv.put(Events.DTSTART, valuesRecList.get(i).get(0).get(0).getAsLong(Events.DTSTART));
                                old_cv.put(Events.DURATION, valuesRecList.get(i).get(0).get(0).getAsString(Events.DURATION));
                                old_cv.put(Events.RRULE, old_rrule);
                                old_uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(eventID));
                            }

                            // Rewrites the series row just inserted, keeping DTSTART and DURATION
                            // with the shortened rule.
                            mActivity.getContentResolver().update(old_uri, old_cv, null, null);
                        }
                    }

                    //handle repeating
                    for(RecurringEventData tmp : mRecEventData) {
                        if(tmp.getUid() != null && tmp.getUid().equals(valuesRecList.get(i).get(0).get(0).getAsString("UID")) && tmp.getId() == null) {
                            tmp.setId(eventID);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes KEY=value from a rule and tidies the semicolons. For example, removing COUNT from
     * FREQ=DAILY;COUNT=5;BYDAY=MO gives FREQ=DAILY;;BYDAY=MO, then FREQ=DAILY;BYDAY=MO, and a
     * trailing semicolon is also cut. A rule without the key is returned as it is.
     */
    private String deleteKey(String str, String key) {
        if(str.contains(key)) {

            str = str.replaceFirst(key + "=" + getKeyValues(str, key), "").replaceFirst(";;", ";");
            if (str.endsWith(";")) {
                str = str.substring(0, str.length() - 1);
            }
        }

        return str;
    }

    /**
     * Returns the text after KEY= up to the next semicolon or the end, such as 5 for COUNT in
     * FREQ=DAILY;COUNT=5, or an empty string when the key is absent.
     */
    private String getKeyValues(String str, String key) {
        String s = "";
        if(str.contains(key)) {
            s = str.substring(str.indexOf(key + "=") + key.length() + 1);
            int pos = s.indexOf(";");
            s = pos == -1 ? s : s.substring(0, pos);
        }
        return s;
    }

    /**
     * Turns iCalendar date text into UTC milliseconds. With allDay, yyyyMMdd is read as midnight
     * UTC and the zone is ignored. Otherwise yyyyMMddTHHmmss is read in the given zone, or in the
     * calendar's zone when none is given. The T at index 8 and anything after the seconds, such as
     * Z, are skipped, so 20120105T100000Z in UTC gives 2012-01-05 10:00:00 UTC.
     */
    private long parseTime(String tmp, TimeZone timezone, boolean allDay) {
        Calendar cal;
        if(allDay) {
            int year = Integer.parseInt(tmp.substring(0, 4));
            // Calendar months are 0-based, so 01 becomes 0.
            int month = Integer.parseInt(tmp.substring(4, 6)) - 1;
            int day = Integer.parseInt(tmp.substring(6, 8));
            cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.set(year, month, day, 0, 0 ,0);
            // getInstance starts from the current time, so the milliseconds must be cleared or the
            // result would carry them.
            cal.set(Calendar.MILLISECOND, 0);



        } else if(timezone != null){
            int year = Integer.parseInt(tmp.substring(0, 4));
            int month = Integer.parseInt(tmp.substring(4, 6)) - 1;
            int day = Integer.parseInt(tmp.substring(6, 8));
            int hour = Integer.parseInt(tmp.substring(9, 11));
            int minute = Integer.parseInt(tmp.substring(11, 13));
            int second = Integer.parseInt(tmp.substring(13, 15));

            cal = Calendar.getInstance(timezone);
            cal.set(year, month, day, hour, minute , second);
            cal.set(Calendar.MILLISECOND, 0);


        } else {
            int year = Integer.parseInt(tmp.substring(0, 4));
            int month = Integer.parseInt(tmp.substring(4, 6)) - 1;
            int day = Integer.parseInt(tmp.substring(6, 8));
            int hour = Integer.parseInt(tmp.substring(9, 11));
            int minute = Integer.parseInt(tmp.substring(11, 13));
            int second = Integer.parseInt(tmp.substring(13, 15));
            // A floating time is read in the selected calendar's zone.
            cal = Calendar.getInstance(TimeZone.getTimeZone(mSelectedCalendar.getTimeZone()));
            cal.set(year, month, day, hour, minute , second);
            cal.set(Calendar.MILLISECOND, 0);

        }
        return cal.getTimeInMillis();
    }

    /**
     * Appends the following lines to property until a line starts with a known property name of
     * three or more characters followed by ":" or ";". One leading space is stripped, as in folded
     * iCalendar lines; a folded line always continues the value, even when its text begins like
     * "LOCATION:". Each line consumed advances both the iterator and mCounter.
     */
    private String getMultipleLineText(ArrayList<String> event, Iterator<String> it, String property) {
        while (it.hasNext()) {
            // An Iterator cannot peek, so the next line is read by index; this is why mCounter
            // must match the iterator's position.
            String nextLine = event.get(mCounter+1);
            boolean folded = nextLine.startsWith(" ");
            if(folded) {
                nextLine = nextLine.substring(1);
            }
            Pattern tmpPattern = Pattern.compile("(^[\\w-]{3,})[:;].*", Pattern.CASE_INSENSITIVE);
            Matcher tmpMatcher = tmpPattern.matcher(nextLine);
            // The property line is left for the caller's loop, which takes it with its next
            // it.next().
            if(!folded && tmpMatcher.matches() && isIcalProperty(tmpMatcher.group(1))) {
                break;
            }
            property += nextLine;
            // The appended line is consumed, so the caller's loop does not parse it again.
            it.next();
            mCounter++;
        }
        return property;
    }
    /**
     * True when the name equals a listed name, ignoring case, or starts with "x-", the prefix of
     * experimental iCalendar property names.
     */
    private boolean isIcalProperty(String property) {
        boolean z = false;
        for(String tmp : mIcalContents) {
            if(property.equalsIgnoreCase(tmp) || property.toLowerCase().startsWith("x-")) {
                z = true;
                break;
            }
        }
        return z;
    }

    /**
     * Builds an attendee from the text after ATTENDEE, which must contain ":mailto:" followed by
     * the address. Returns null for a ROLE=NON-PARTICIPANT entry or when no address is read.
     */
    private EventAttendee getAttendee(String attendee) {
        EventAttendee eventAttendee;
        String name;
        String email = null;
        int status = 0;
        //some field had mailto with "'" so first replace that
        Pattern p = Pattern.compile(".*:mailto:'(.*)'", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(attendee);
        if (m.matches()) {
            // The rebuilt text holds only the address, so CN and PARTSTAT are not found for such a
            // value, and the address is used as the name.
            attendee = ":mailto:" +  m.group(1);
        }

        // The address group is optional, so a bare ":mailto:" matches with a null email, and that
        // attendee is dropped at the end. A value without this form also sets the error flag.
        p = Pattern.compile(".*:mailto:([a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9]))?", Pattern.CASE_INSENSITIVE);
        m = p.matcher(attendee);
        if (m.matches()) {
            email = m.group(1);
        } else {
            mImportError = true;
        }

        // CN may hold only letters, digits, underscores and spaces, and must be followed by ";" or
        // ":". A hyphen or a quote in the name therefore makes the email stand in as the name.
        p = Pattern.compile(".*;CN=([\\w\\d\\s]+)[:|;]{1}.+", Pattern.CASE_INSENSITIVE);
        m = p.matcher(attendee);
        if (m.matches()) {
            name = m.group(1).replace("\"", "");
        } else {
            name = email;
        }

        // Other PARTSTAT values, such as DELEGATED, leave status at 0, the provider's
        // ATTENDEE_STATUS_NONE.
        p = Pattern.compile(".*;PARTSTAT=([\\w-]+)[:|;]{1}.+", Pattern.CASE_INSENSITIVE);
        m = p.matcher(attendee);
        if (m.matches()) {
            String tmp = m.group(1);
            if (tmp.equalsIgnoreCase("NEEDS-ACTION")) {
                status = Attendees.ATTENDEE_STATUS_INVITED;
            } else if (tmp.equalsIgnoreCase("ACCEPTED")) {
                status = Attendees.ATTENDEE_STATUS_ACCEPTED;
            } else if (tmp.equalsIgnoreCase("DECLINED")) {
                status = Attendees.ATTENDEE_STATUS_DECLINED;
            } else if (tmp.equalsIgnoreCase("TENTATIVE")) {
                status = Attendees.ATTENDEE_STATUS_TENTATIVE;
            }
        }

        p = Pattern.compile(".*;ROLE=NON-PARTICIPANT[:|;]{1}.+", Pattern.CASE_INSENSITIVE);
        m = p.matcher(attendee);
        // Entries with ROLE=NON-PARTICIPANT are left out, as are entries without an address.
        if (!m.matches() && email != null) {
            eventAttendee = new EventAttendee();

            eventAttendee.setAttendeeId(0L);
            eventAttendee.setName(name);
            eventAttendee.setEmail(email);
            eventAttendee.setStatus(status);

        } else {
            eventAttendee = null;
        }
        return eventAttendee;
    }

    /**
     * Returns the reminder offset in minutes before begin, or -1 when the alarm has no DISPLAY or
     * EMAIL action or has an unreadable trigger. A relative trigger of -PT15M gives 15, and PT5M
     * gives −5, which is after the start. An absolute 20120105T094500Z with begin at 10:00 UTC
     * gives 15. With several TRIGGER lines, the last one wins.
     */
    private Integer getAlarm(ArrayList<String> alarm, long begin) {
        int reminder = 0;
        boolean action = false;
        for(String tmp : alarm) {
            if(tmp.equalsIgnoreCase("action:display") | tmp.equalsIgnoreCase("action:email")) {
                action = true;
            }

            // The greedy pattern keeps the text after the last colon, so
            // TRIGGER;RELATED=START:-PT15M is read like TRIGGER:-PT15M.
            Pattern p = Pattern.compile("TRIGGER.*:(.*)", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(tmp);
            if (m.matches()) {
                tmp = m.group(1);
                p = Pattern.compile("([-]?)P(.*)", Pattern.CASE_INSENSITIVE);
                m = p.matcher(tmp);
                if (m.matches()) {
                    if(m.group(1).equalsIgnoreCase("-")) {
                        reminder = durationToMin(m.group(2));
                    } else {
                        reminder = durationToMin(m.group(2)) * (-1);
                    }
                } else {
                    p = Pattern.compile("[\\d]{8}T[\\d]{6}Z", Pattern.CASE_INSENSITIVE);
                    if (p.matcher(tmp).matches()) {
                        Time time = new Time();
                        time.set(begin - TimeZone.getDefault().getOffset(begin));
                        time.set(parseTime(tmp, TimeZone.getTimeZone("UTC"), false) - TimeZone.getDefault().getOffset(begin));
                        long tmpBegin = begin - parseTime(tmp, TimeZone.getTimeZone("UTC"), false);
                        reminder = (int)(tmpBegin / 1000 / 60);
                    } else {
                        // action is cleared, but an ACTION line later in the same alarm sets it
                        // again, and the reminder then keeps whatever value it had.
                        action = false;
                        mImportError = true;
                    }
                }
            }
        }
        return action ? reminder : -1;
    }

    /**
     * Converts the part of an iCalendar duration after P into minutes: days before D, hours
     * between T (or D) and H, and minutes between H, T or D and M. Seconds and weeks are not
     * counted, so T30S and 1W both give 0. For example, 1DT2H30M gives 1440 + 120 + 30 = 1590.
     */
    private Integer durationToMin(String duration) {
        int result = 0;

        int pos = duration.lastIndexOf("D");

        if(pos != -1) {
            result += Integer.parseInt(duration.substring(0, pos)) * 60 * 24;
        }

        pos = duration.lastIndexOf("T") == -1 ? pos : duration.lastIndexOf("T");

        int tmp = duration.lastIndexOf("H");
        if(tmp != -1) {
            result += Integer.parseInt(duration.substring(pos + 1,tmp)) * 60;
        } else {
            tmp = pos;
        }

        pos = duration.lastIndexOf("M");
        if(pos != -1) {
            result += Integer.parseInt(duration.substring(tmp + 1,pos));
        }
        return result;
    }

    /**
     * Scans every provider calendar and returns the ACCOUNT_NAME of the first one whose
     * OWNER_ACCOUNT equals the organizer, ignoring case. Returns an empty string when none does.
     */
    private String getAccountNameFromOrganizer(String organizer) {
        ContentResolver contentResolver = mActivity.getContentResolver();
        Cursor cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars.OWNER_ACCOUNT, CalendarContract.Calendars.ACCOUNT_NAME}, null, null, null);
        String result = "";
        while(cursor.moveToNext()) {
            if(organizer.equalsIgnoreCase(cursor.getString(0))) {
                result = cursor.getString(1);
                break;
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the zone unchanged when it is set. Otherwise it returns UTC for all-day events and
     * the device zone taken at construction for timed ones.
     */
    private String getEventTimeZoneNotNull(String timezone, boolean allDay) {
        if(timezone == null) {
            if(allDay) {
                timezone = TimeZone.getTimeZone("UTC").getID();
            } else {
                timezone = mTimezone;
            }
        }
        return timezone;
    }

    /**
     * Counts END:VEVENT lines across all files, including those that importFromIcal does not read.
     * A file that fails to open or read is printed, and the count gathered so far is kept.
     */
    public int getNumberOfEvents() {
        BufferedReader bufReader;
        int counter = 0;
        for(int i = 0; i < mCalendarFiles.size(); i++) {
            try {
                bufReader = new BufferedReader(new FileReader(mCalendarFiles.get(i)));
                String line = bufReader.readLine();
                while (line != null) {
                    if (line.equalsIgnoreCase("END:VEVENT")) {

                        counter++;
                    }

                    line = bufReader.readLine();
                }
                bufReader.close();
            }

            catch (IOException e) {
                e.printStackTrace();
            }

        }
        return counter;
    }

    public boolean isImportError() {
        return mImportError;
    }

    /**
     * Events built without an exception, cancelled ones included; compare with getEventCounter for
     * the number of events met in the file.
     */
    public int getImportedEventCounter() {
        return mImportedEventCounter;
    }

    public int getEventCounter() {
        return mEventCounter;
    }

    public boolean isCriticalError() {
        return mCriticalError;
    }

    /**
     * Returns the live list itself, which is null before the first import.
     */
    public ArrayList<RecurringEventData> getmRecEventData() {
        return mRecEventData;
    }

    /**
     * Must be set before importFromIcal runs in order to receive progress for the VEVENT blocks.
     */
    public void setProgressListener(CalendarImportHelperDialogFragment.ProgressListener progressListener) {
        mProgressListener = progressListener;
    }
}
