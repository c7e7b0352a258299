/*
 * Converts events from the Android calendar provider into iCalendar text with ical4j, writing
 * either to a string or to an .ics file. For file output, initFileStream must run first to open a
 * buffered stream under the app folder. export then queries the event rows, sets the progress
 * maximum, adds the header and the local VTIMEZONE, and passes each row to saveToIcalWithIcal4j.
 * It then outputs the calendar and closes the stream. The fields mWritten, mWrittenTimeZones and
 * mExportError carry state across these calls, so one instance should serve one stream at a time.
 */
package com.welmerel.bizcal.ui.settings.importexport.calendars;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.format.DateUtils;

import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.data.ops.ItemContentLoaderHelper;
import com.welmerel.bizcal.data.ops.RecurrentAllDayEventsDurationSingleton;
import com.welmerel.bizcal.ui.settings.importexport.BaseAsyncTask;
import com.welmerel.bizcal.util.FileUtil;
import com.welmerel.bizcal.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateList;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.parameter.Cn;
import net.fortuna.ical4j.model.parameter.PartStat;
import net.fortuna.ical4j.model.parameter.Role;
import net.fortuna.ical4j.model.parameter.Rsvp;
import net.fortuna.ical4j.model.parameter.TzId;
import net.fortuna.ical4j.model.parameter.Value;
import net.fortuna.ical4j.model.property.Action;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Categories;
import net.fortuna.ical4j.model.property.Clazz;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.ExDate;
import net.fortuna.ical4j.model.property.ExRule;
import net.fortuna.ical4j.model.property.Location;
import net.fortuna.ical4j.model.property.Method;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.RDate;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.RecurrenceId;
import net.fortuna.ical4j.model.property.Sequence;
import net.fortuna.ical4j.model.property.Status;
import net.fortuna.ical4j.model.property.Summary;
import net.fortuna.ical4j.model.property.Transp;
import net.fortuna.ical4j.model.property.Trigger;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;
import net.fortuna.ical4j.model.property.XProperty;

@SuppressWarnings("ConstantConditions")
public class ExportCalendars {

    /**
     * Ids whose rows are selected by CALENDAR_ID when not in single-event mode; null entries are
     * skipped when the selection is built.
     */
    private final String[] mCalendarIds;
    private final Context mContext;
    /**
     * Device default zone id, captured once at construction; it is used for the header VTIMEZONE
     * and as the fallback zone for recurrence ids of events without a zone.
     */
    private final String mTimezone;
    /**
     * Resolves zone ids to ical4j TimeZone objects that carry VTIMEZONE definitions for the
     * output.
     */
    private final TimeZoneRegistry mTimeZoneRegistry = TimeZoneRegistryFactory.getInstance().createRegistry();
    /**
     * Ids of zones whose VTIMEZONE is already in the calendar being built, so each zone is emitted
     * once; cleared only after an open stream is closed.
     */
    private final Set<String> mWrittenTimeZones = new HashSet<>();

    private File mFile;
    private OutputStream mOut;
    /**
     * Set once the header properties and default zone are added; it is reset only in the branch
     * that closes mOut.
     */
    private boolean mWritten = false;

    /**
     * Set by a failed file open, output or close; nothing here clears it except setExportError.
     */
    private boolean mExportError = false;
    /**
     * When true, newlines in location and description become the two characters backslash and n
     * before the properties are built.
     */
    private boolean mConcatLineBreaks = false;
    /**
     * Row count of the count query in export, used as the progress maximum.
     */
    private int mNumberOfEvents;
    private BaseAsyncTask.ProgressListener mProgressListener;

    //CONSTRUCTORS

    public ExportCalendars(Context context, String[] calendarIds) {
        mContext = context;
        mCalendarIds = calendarIds;
        mTimezone = Calendar.getInstance().getTimeZone().getID();
    }

    // METHODS

    /** The form the share and QR code dialogs call: the text is returned when no file stream was opened. */
    public String export(boolean withAttendees, boolean singleEvent, String[] eventIds) {
        // returnString is true exactly when mOut is null, meaning initFileStream has not opened a
        // stream or failed to open one.
        return export(withAttendees, singleEvent, mOut == null, eventIds);
    }

    public String export(boolean withAttendees, boolean singleEvent, boolean returnString, String[] eventIds) {

        // Single-event mode filters by event _ID using eventIds; otherwise it filters by
        // CALENDAR_ID using mCalendarIds and ignores eventIds.
        final String idString = singleEvent ? Events._ID : Events.CALENDAR_ID;
        final StringBuilder selection = new StringBuilder(idString).append(" IN (");

        // Ids go into the SQL text unquoted; ids "3" and "7" yield "… IN (3, 7, " before the tail
        // is replaced.
        if (singleEvent) {
            for (String eventId : eventIds) {
                if (eventId != null) {
                    selection.append(eventId).append(", ");
                }
            }
        } else {
            for (String calendarId : mCalendarIds) {
                if (calendarId != null) {
                    selection.append(calendarId).append(", ");
                }
            }
        }
        //get rid of last appended ", " and close bracket
        selection.replace(selection.length() - 2, selection.length(), ") AND deleted = 0");

        // A null projection returns every column; saveToIcalWithIcal4j reads many event columns
        // plus the calendar's account type and display name.
        final Cursor allEventsCursor = mContext.getContentResolver().query(Events.CONTENT_URI, null, selection.toString(), null, null);
        if (allEventsCursor != null) {
            //count events
            final StringBuilder countSelection = selection.append(" AND (").
                    append(Events.STATUS).append(" != ").append(Events.STATUS_CANCELED).append(" OR ").
                    append(Events.ORIGINAL_SYNC_ID).append(" IS NOT NULL)");
            final Cursor cursor = mContext.getContentResolver().query(Events.CONTENT_URI, null, countSelection.toString(), null, null);
            if (cursor != null) {
                mNumberOfEvents = cursor.getCount();
                cursor.close();
            }
            if (mProgressListener != null) {
                mProgressListener.setMax(mNumberOfEvents);
            }

            final net.fortuna.ical4j.model.Calendar iCalEvents = new net.fortuna.ical4j.model.Calendar();
            // The header and the default VTIMEZONE are added only once per stream, guarded by
            // mWritten.
            if (!mWritten) {
                //set calendar attributes
                iCalEvents.getProperties().add(new ProdId("-//EXAMPLE-PLANNER//EXAMPLE-VENDOR//"));
                iCalEvents.getProperties().add(Version.VERSION_2_0);
                iCalEvents.getProperties().add(CalScale.GREGORIAN);
                iCalEvents.getProperties().add(Method.PUBLISH);

                iCalEvents.getComponents().add(mTimeZoneRegistry.getTimeZone(mTimezone).getVTimeZone());
                // Recording the default zone keeps saveToIcalWithIcal4j from adding its VTIMEZONE
                // a second time.
                mWrittenTimeZones.add(mTimezone);
                mWritten = true;
            }
            // Rewinds to before the first row, so the loop visits every row regardless of where
            // the cursor was left.
            allEventsCursor.moveToPosition(-1);
            int count = 0;
            while (allEventsCursor.moveToNext()) {
                // A row that throws, for example on an unparsable rule or date, is logged and
                // skipped without aborting the export, and progress is not advanced for it. Rows
                // skipped by returning null still advance progress.
                try {
                    VEvent vEvent = saveToIcalWithIcal4j(allEventsCursor, withAttendees, iCalEvents);
                    if (vEvent != null) {
                        //add event to calendar
                        iCalEvents.getComponents().add(vEvent);
                    }
                    if (mProgressListener != null) {
                        mProgressListener.onProgressChanged(++count);
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
            allEventsCursor.close();

            // The writer receives text only in single-event mode with returnString set; in every
            // other case the method returns an empty string.
            final StringWriter singleEventWriter = new StringWriter();
            final CalendarOutputter iCalOut = new CalendarOutputter();
            try {
                // Only single-event string exports write to the writer; whole-calendar exports
                // always go to mOut.
                if (singleEvent) {
                    if (returnString) {
                        //write iCal-String
                        iCalOut.output(iCalEvents, singleEventWriter);
                    } else {
                        //write events to ics file
                        iCalOut.output(iCalEvents, mOut);
                    }
                } else {
                    //write events to ics file
                    iCalOut.output(iCalEvents, mOut);
                }
            } catch (Exception e) {
                mExportError = true;
                LogUtil.logException(e);
            }
            // Closing here means an opened stream serves a single export call. Resetting mWritten
            // and the zone set gives the next file its own header and zones.
            if (mOut != null) {
                try {
                    //close file
                    mOut.flush();
                    mOut.close();
                } catch (Exception e) {
                    mExportError = true;
                    LogUtil.logException(e);
                }
                mWritten = false;
                mWrittenTimeZones.clear();
            }

            return singleEventWriter.toString();
        }

        // Returned only when the event query yields no cursor.
        return null;
    }

    /**
     * Builds one VEVENT from the current cursor row, which must contain event columns and the
     * calendar's account type and display name. As a side effect it adds the event's VTIMEZONE to
     * iCalEvents if that zone is new. It returns null for cancelled rows without an original sync
     * id, and it runs extra provider queries for reminders, attendees and categories, all keyed by
     * the row's _ID.
     */
    @SuppressLint({"Range", "MissingPermission"})
    public VEvent saveToIcalWithIcal4j(final Cursor eventsCursor, boolean includeAttendees, final net.fortuna.ical4j.model.Calendar iCalEvents) throws Exception {

        final String localId = eventsCursor.getString(eventsCursor.getColumnIndex(Events._ID));
        final String syncId = eventsCursor.getString(eventsCursor.getColumnIndex(Events._SYNC_ID));
        String originalSyncId = eventsCursor.getString(eventsCursor.getColumnIndex(Events.ORIGINAL_SYNC_ID));
        final String accountType = eventsCursor.getString(eventsCursor.getColumnIndex(Calendars.ACCOUNT_TYPE));
        final String summary = eventsCursor.getString(eventsCursor.getColumnIndex(Events.TITLE));
        final String calendarName = eventsCursor.getString(eventsCursor.getColumnIndex(Calendars.CALENDAR_DISPLAY_NAME));
        final String description = eventsCursor.getString(eventsCursor.getColumnIndex(Events.DESCRIPTION));
        final String organizer = eventsCursor.getString(eventsCursor.getColumnIndex(Events.ORGANIZER));
        final String location = eventsCursor.getString(eventsCursor.getColumnIndex(Events.EVENT_LOCATION));
        final String eventTimezone = eventsCursor.getString(eventsCursor.getColumnIndex(Events.EVENT_TIMEZONE));
        String duration = eventsCursor.getString(eventsCursor.getColumnIndex(Events.DURATION));
        final String recurrenceRule = eventsCursor.getString(eventsCursor.getColumnIndex(Events.RRULE));
        final String exrule = eventsCursor.getString(eventsCursor.getColumnIndex(Events.EXRULE));
        final String exDate = eventsCursor.getString(eventsCursor.getColumnIndex(Events.EXDATE));
        final String rDate = eventsCursor.getString(eventsCursor.getColumnIndex(Events.RDATE));
        final long startDate = eventsCursor.getLong(eventsCursor.getColumnIndex(Events.DTSTART));
        long endDate = eventsCursor.getLong(eventsCursor.getColumnIndex(Events.DTEND));
        final long originalInstanceDate = eventsCursor.getLong(eventsCursor.getColumnIndex(Events.ORIGINAL_INSTANCE_TIME));
        final int isAllDay = eventsCursor.getInt(eventsCursor.getColumnIndex(Events.ALL_DAY));
        final int status = eventsCursor.getInt(eventsCursor.getColumnIndex(Events.STATUS));
        final int accessLevel = eventsCursor.getInt(eventsCursor.getColumnIndex(Events.ACCESS_LEVEL));
        final int availability = eventsCursor.getInt(eventsCursor.getColumnIndex(Events.AVAILABILITY));
        final int color = eventsCursor.getInt(eventsCursor.getColumnIndex(Events.EVENT_COLOR));
        // Provider flags are stored as integers, and only the value 1 counts as true.
        final boolean hasAttendees = (eventsCursor.getInt(eventsCursor.getColumnIndex(Events.HAS_ATTENDEE_DATA)) == 1);
        final boolean hasAlarms = (eventsCursor.getInt(eventsCursor.getColumnIndex(Events.HAS_ALARM)) == 1);
        final boolean isOriginalAllDay = (eventsCursor.getInt(eventsCursor.getColumnIndex(Events.ORIGINAL_ALL_DAY)) == 1);

        // Cancelled exceptions of a recurring series have an original sync id and are kept, so the
        // exported instance carries the cancelled status.
        if (status == Events.STATUS_CANCELED && originalSyncId == null) {
            // the event is canceled and has no original_sync_id: we DON'T want to export it
            return null;
        }

        //handle recurring all-day event without duration
        if (recurrenceRule != null && !recurrenceRule.isEmpty() && isAllDay == 1 && "P0D".equalsIgnoreCase(duration)) {
            //get the duration for this recurring all-day event, default is one day
            Long millis = RecurrentAllDayEventsDurationSingleton.getInstance(mContext).getDurationForRecurrentAllDayEvent(localId);
            // A missing or zero stored duration falls back to one day.
            if (millis == null || millis == 0) {
                millis = DateUtils.DAY_IN_MILLIS;
            }
            // Rounds milliseconds to whole days: 172800000 gives "P2D", and 90000000 (25 h) rounds
            // 1.04 down to "P1D". endDate uses the exact millis.
            final long days = Math.round(millis / 86400000f);
            duration = new StringBuilder("P").append(days).append("D").toString();
            endDate = startDate + millis;
        }

        //set start- and endTime
        VEvent calEvent;
        // All-day events use DATE values without a zone; unlike the timed branch there is no
        // one-hour default, so dtEnd stays null when neither DTEND nor DURATION is present.
        if (isAllDay == 1) {
            final Date dtStart = new Date(startDate);
            Date dtEnd = null;
            // DTEND is used only when there is no DURATION. Otherwise the end is start plus the
            // parsed duration, so "P1D" adds 86400000 ms.
            if (endDate != 0 && duration == null) {
                dtEnd = new Date(endDate);
            } else if (duration != null) {
                final long durationLong = ImportExportCalendarUtil.durationToMilli(duration);
                dtEnd = new Date(startDate + durationLong);
            }
            //create a new event with Start- and EndDate
            calEvent = new VEvent(dtStart, dtEnd, summary);
        } else {
            final TimeZone timeZone = mTimeZoneRegistry.getTimeZone(eventTimezone);
            final DateTime dtStart = new DateTime(startDate);
            dtStart.setTimeZone(timeZone);
            DateTime dtEnd = null;
            if (endDate != 0 && duration == null) {
                dtEnd = new DateTime(endDate);
                dtEnd.setTimeZone(timeZone);
            } else if (duration != null) {
                final long durationLong = ImportExportCalendarUtil.durationToMilli(duration);
                dtEnd = new DateTime(startDate + durationLong);
                dtEnd.setTimeZone(timeZone);
            }
            // Timed events with neither an end nor a duration get a one-hour length.
            if (dtEnd == null) {
                dtEnd = new DateTime(startDate + DateUtils.HOUR_IN_MILLIS);
                dtEnd.setTimeZone(timeZone);
            }
            //Add VTimeZone to calendar, once per time zone
            final String timeZoneId = timeZone.getID();
            // UTC needs no VTIMEZONE component. Each other zone is added once per calendar,
            // tracked in mWrittenTimeZones.
            if (!"UTC".equals(timeZoneId) && !mWrittenTimeZones.contains(timeZoneId)) {
                iCalEvents.getComponents().add(timeZone.getVTimeZone());
                mWrittenTimeZones.add(timeZoneId);
            }
            //create a new event with Start- and EndDate
            calEvent = new VEvent(dtStart, dtEnd, summary);
        }

        //set UID
        String uid;  //for google: <sync_id>@google.com
        // Order of preference: for local accounts, the original sync id is used as given; then the
        // sync id cut at its last underscore, so "evt_x" gives "evt"; then the original sync id
        // reduced by getUid.
        if ("local".equalsIgnoreCase(accountType) && originalSyncId != null) {
            // local event: the original sync id is used as it is
            uid = originalSyncId + "@google.com";
        } else if (syncId != null) {
            uid = trimSyncId(syncId) + "@google.com";
        } else if (originalSyncId != null) {
            uid = getUid(originalSyncId);
        } else {
            uid = null;
        }
        // Each branch below adds exactly one UID property to the event.
        if (uid != null) {
            calEvent.getProperties().add(new Uid(uid));
        } else if (originalSyncId != null) {
            //normaler Fall: wiederkehrendes Event
            uid = getUid(originalSyncId);
            calEvent.getProperties().add(new Uid(uid));
        } else if (syncId != null) {
            uid = getUid(syncId);
            calEvent.getProperties().add(new Uid(uid));
        } else {
            // Used only when the row has neither a sync id nor an original sync id. The suffix
            // is a random UUID.
            uid = generateUid();
            calEvent.getProperties().add(new Uid(uid));
        }

        //set Sequence
        int sequence = 0;
        // Rows that are exceptions of a series, marked by an original sync id, get SEQUENCE 1; all
        // other rows get 0.
        if (originalSyncId != null) {
            sequence = 1;
        }
        calEvent.getProperties().add(new Sequence(sequence));

        //set Recurrence-ID to reference which recurrence of recurring event you want to change
        if (originalSyncId != null) {

            final Property recurrenceID;
            // All-day originals get a DATE recurrence id at UTC midnight of the original instance
            // time, computed by toUtcMidnight.
            if (isOriginalAllDay) {
                //value= date: does not contain time
                recurrenceID = new RecurrenceId(new Date(toUtcMidnight(originalInstanceDate)));
            } else {
                //value=date-time
                final java.util.TimeZone eventTimeZone = java.util.TimeZone.getTimeZone(getEventTimeZoneNotNull(eventTimezone));
                final TimeZone recurrenceIdTimeZone = mTimeZoneRegistry.getTimeZone(eventTimeZone.getID());
                DateTime dateTime = new DateTime(originalInstanceDate);
                dateTime.setTimeZone(recurrenceIdTimeZone);
                recurrenceID = new RecurrenceId(dateTime);
                //Verify TZID
                if (recurrenceID.getParameter(Parameter.TZID) == null && dateTime.getTimeZone() != null) {
                    recurrenceID.getParameters().add(new TzId(dateTime.getTimeZone().getID()));
                }
            }
            calEvent.getProperties().add(recurrenceID);
        }

        //set recurrence rule, if event is reoccurring
        if (recurrenceRule != null && !recurrenceRule.isEmpty()) {
            // Recur parses the provider's RRULE text; a parse failure throws, and export then
            // skips the row.
            Recur recur = new Recur(recurrenceRule);
            final RRule rrule = new RRule(recur);
            calEvent.getProperties().add(rrule);
        }

        //set exception rule, if event has exceptions
        if (exrule != null && !exrule.isEmpty()) {
            Recur recur = new Recur(exrule);
            final ExRule mExRule = new ExRule(recur);
            calEvent.getProperties().add(mExRule);
        }

        //set EXDATE, if event has excluded dates
        if (exDate != null && !exDate.isEmpty()) {
            // Comma-separated values are parsed as DATE for all-day rows and as DATE_TIME
            // otherwise. The list's value type must match, so each element has to be in that form.
            final String[] dates = exDate.split(",");
            final ExDate exDates = new ExDate(new DateList(isAllDay == 1 ? Value.DATE : Value.DATE_TIME));
            for (String element : dates) {
                if (isAllDay == 1) {
                    exDates.getDates().add(new Date(element));
                } else {
                    exDates.getDates().add(new DateTime(element));
                }
            }
            calEvent.getProperties().add(exDates);
        }

        //set RDATE, if event has additional recurrence dates
        if (rDate != null && !rDate.isEmpty()) {
            final String[] dates = rDate.split(",");
            final RDate rDates = new RDate(new DateList(isAllDay == 1 ? Value.DATE : Value.DATE_TIME));
            for (String element : dates) {
                if (isAllDay == 1) {
                    rDates.getDates().add(new Date(element));
                } else {
                    rDates.getDates().add(new DateTime(element));
                }
            }
            calEvent.getProperties().add(rDates);
        }

        //set color
        if (color != 0) {
            // Masks off the alpha byte, so 0xFF3366CC becomes "#3366CC". A colour of 0 adds no
            // property.
            String colourText = String.format("#%06X", color & 0xFFFFFF);
            calEvent.getProperties().add(new XProperty("COLOR", colourText));
        }

        //set location, if set
        if (location != null) {
            // Replacing newlines keeps the value on one logical line, as literal backslash-n text.
            final String locationText = mConcatLineBreaks ? location.replace("\n", "\\n") : location;
            calEvent.getProperties().add(new Location(locationText));
        }

        //set description, if set
        if (description != null) {
            final String descriptionText = mConcatLineBreaks ? description.replace("\n", "\\n") : description;
            calEvent.getProperties().add(new Description(descriptionText));
        }

        //set status, tentative, confirmed, canceled
        switch (status) {
            case Events.STATUS_TENTATIVE:
                calEvent.getProperties().add(Status.VEVENT_TENTATIVE);
                break;
            case Events.STATUS_CONFIRMED:
                calEvent.getProperties().add(Status.VEVENT_CONFIRMED);
                break;
            case Events.STATUS_CANCELED:
                calEvent.getProperties().add(Status.VEVENT_CANCELLED);
                break;
        }

        //set access level, private ...
        switch (accessLevel) {
            case Events.ACCESS_PUBLIC:
                calEvent.getProperties().add(Clazz.PUBLIC);
                break;
            case Events.ACCESS_PRIVATE:
                calEvent.getProperties().add(Clazz.PRIVATE);
                break;
            case Events.ACCESS_CONFIDENTIAL:
                calEvent.getProperties().add(Clazz.CONFIDENTIAL);
                break;
            // Default and unknown access levels add no CLASS property.
            case Events.ACCESS_DEFAULT:
                break;
        }

        //set busy/available
        switch (availability) {
            case Events.AVAILABILITY_FREE:
                calEvent.getProperties().add(Transp.TRANSPARENT);
                break;
            case Events.AVAILABILITY_BUSY:
            case Events.AVAILABILITY_TENTATIVE:
            default:
                calEvent.getProperties().add(Transp.OPAQUE);
                break;
        }

        //set reminder
        if (localId != null && hasAlarms) {
            // A separate reminder query runs for each event that has alarms, bound by event_id.
            final Cursor reminderCursor = getReminderCursor(new String[]{localId});
            if (reminderCursor != null) {
                final int minutesIndex = reminderCursor.getColumnIndex(Reminders.MINUTES);
                final int methodIndex = reminderCursor.getColumnIndex(Reminders.METHOD);

                while (reminderCursor.moveToNext()) {
                    final int minutes = reminderCursor.getInt(minutesIndex);
                    final int method = reminderCursor.getInt(methodIndex);

                    final VAlarm reminder = new VAlarm();
                    //trigger the reminder the given number of minutes before the start
                    final Dur vAlarmDur = new Dur(0, 0, -minutes, 0);
                    reminder.getProperties().add(new Trigger(vAlarmDur));
                    // Methods other than alert and email get only a TRIGGER, with no ACTION.
                    if (method == Reminders.METHOD_ALERT) {
                        reminder.getProperties().add(Action.DISPLAY);
                        reminder.getProperties().add(new Description("This is an event reminder"));
                    } else if (method == Reminders.METHOD_EMAIL) {
                        reminder.getProperties().add(Action.EMAIL);
                        reminder.getProperties().add(new Summary("Alarm notification"));
                        reminder.getProperties().add(new Attendee("mailto:xx@localhost"));
                        reminder.getProperties().add(new Description("This is an event reminder"));
                    }

                    calEvent.getComponents().add(reminder);
                }
                reminderCursor.close();
            }
        }

        //set organizer
        String organizerMail = null;
        if (hasAttendees && organizer != null) {
            // Case-insensitive match of the whole organizer value against an address pattern; the
            // matched text is kept so the attendee loop can skip the organizer.
            final Pattern pattern = Pattern.compile("([a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9]))?", Pattern.CASE_INSENSITIVE);
            final Matcher matcher = pattern.matcher(organizer);
            if (matcher.matches()) {
                organizerMail = matcher.group();

                final Organizer organizerProperty = new Organizer("mailto:" + organizer);
                // CN comes from the calendar's display name, not from an attendee name.
                organizerProperty.getParameters().add(new Cn(calendarName));
                calEvent.getProperties().add(organizerProperty);
            }
        }

        //set attendees
        if (localId != null && includeAttendees && hasAttendees) {
            final Cursor sCur = getAttendeeCursor(new String[]{localId});
            if (sCur != null) {
                while (sCur.moveToNext()) {
                    final String attendeeEmail = sCur.getString(sCur.getColumnIndex(Attendees.ATTENDEE_EMAIL));
                    // Rows without an email, or whose email equals the organizer's ignoring case,
                    // are skipped, so the organizer is not listed again as an attendee.
                    if (attendeeEmail != null && !attendeeEmail.equalsIgnoreCase(organizerMail)) {
                        final String attendeeName = sCur.getString(sCur.getColumnIndex(Attendees.ATTENDEE_NAME));
                        final int attendeeStatus = sCur.getInt(sCur.getColumnIndex(Attendees.ATTENDEE_STATUS));

                        final Attendee mAttendee = new Attendee("mailto:" + attendeeEmail);
                        mAttendee.getParameters().add(new Cn(attendeeName));
                        // Every exported attendee is a required participant with RSVP set,
                        // whatever role it has in the provider.
                        mAttendee.getParameters().add(Role.REQ_PARTICIPANT);
                        mAttendee.getParameters().add(Rsvp.TRUE);
                        // None, invited and unknown statuses all map to NEEDS-ACTION.
                        switch (attendeeStatus) {
                            case Attendees.ATTENDEE_STATUS_ACCEPTED:
                                mAttendee.getParameters().add(PartStat.ACCEPTED);
                                break;
                            case Attendees.ATTENDEE_STATUS_DECLINED:
                                mAttendee.getParameters().add(PartStat.DECLINED);
                                break;
                            case Attendees.ATTENDEE_STATUS_TENTATIVE:
                                mAttendee.getParameters().add(PartStat.TENTATIVE);
                                break;
                            case Attendees.ATTENDEE_STATUS_NONE:
                            case Attendees.ATTENDEE_STATUS_INVITED:
                            default:
                                mAttendee.getParameters().add(PartStat.NEEDS_ACTION);
                                break;
                        }
                        calEvent.getProperties().add(mAttendee);
                    }

                }
                sCur.close();
            }
        }

        //set categories
        final ArrayList<Category> categories = ItemContentLoaderHelper.loadCategoriesForItem(mContext, localId, false);
        // An empty list adds nothing. Categories with null or empty names are left out, but the
        // property is still added once the list is non-empty.
        if (!categories.isEmpty()) {
            final Categories categoriesProperties = new Categories();
            for (Category category : categories) {
                final String categoryTitle = category.getName();
                if (categoryTitle != null && !categoryTitle.isEmpty()) {
                    categoriesProperties.getCategories().add(categoryTitle);
                }
            }
            calEvent.getProperties().add(categoriesProperties);
        }

        return calEvent;
    }

    /**
     * Truncates to midnight UTC of the same day: 90000000 ms (25 h after the epoch) becomes
     * 86400000.
     */
    private static long toUtcMidnight(long time) {
        Calendar origCal = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        origCal.setTimeInMillis(time);
        origCal.set(Calendar.HOUR_OF_DAY, 0);
        origCal.set(Calendar.MINUTE, 0);
        origCal.set(Calendar.SECOND, 0);
        origCal.set(Calendar.MILLISECOND, 0);
        return origCal.getTimeInMillis();
    }

    @SuppressLint("MissingPermission")
    private Cursor getReminderCursor(String[] eventId) {
        final String[] reminderFields = new String[]{Reminders.MINUTES, Reminders.METHOD};
        // Reads only minutes and method, with the event id bound as a selection argument.
        return mContext.getContentResolver().query(Reminders.CONTENT_URI, reminderFields, "event_id=?", eventId, null);
    }

    @SuppressLint("MissingPermission")
    private Cursor getAttendeeCursor(String[] eventId) {
        // Run query
        final String[] attendeeFields = new String[]{Attendees.ATTENDEE_NAME, Attendees.ATTENDEE_EMAIL, Attendees.ATTENDEE_STATUS};
        return mContext.getContentResolver().query(Attendees.CONTENT_URI, attendeeFields, "event_id=?", eventId, null);
    }

    /**
     * Chooses the .ics path in the app folder and opens a buffered stream for the next export. If
     * no folder is returned, the method exits and leaves mFile and mOut as they were.
     */
    public void initFileStream(boolean internal, String[] names, boolean hasFileName) {

        final File root = FileUtil.createAppRelatedFolder(mContext, internal);
        if (root == null) {
            return;
        }

        final DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss", Locale.US);
        final StringBuilder mCalendarNames = new StringBuilder();
        for (String name : names) {
            // remove all illegal parts from calendar name
            mCalendarNames.append(name.trim().replaceAll("[/\\\\:*?\"<>|]", "_"));
            // Without a given file name, each calendar name gets a trailing "-", and the timestamp
            // follows below. Names {"Work"} give "Work--" plus the timestamp plus ".ics".
            if (!hasFileName) {
                mCalendarNames.append("-");
            }
        }

        String eventName = mCalendarNames.toString();
        //Dateinamen auf bis zu 80 Zeichen kürzen
        if (eventName.length() > 80) {
            eventName = eventName.substring(0, 80);
        }
        if (!hasFileName) {
            mFile = new File(root, eventName + "-" + mDateFormat.format(new java.util.Date()) + ".ics");
        } else {
            // we already have a filename, so don't create a new one
            mFile = new File(root, eventName + ".ics");
        }

        // Cleared first so that a failed open leaves mOut null, which makes the three-argument
        // export return a string.
        mOut = null;
        try {
            //create FileOutputStream with BufferedStream
            mOut = new BufferedOutputStream(new FileOutputStream(mFile));
        } catch (FileNotFoundException e) {
            //error while creating FileOutputStream
            mExportError = true;
            LogUtil.logException(e);
        }
    }

    private String getEventTimeZoneNotNull(String eventTimezone) {
        // Falls back to the device zone id captured at construction.
        return eventTimezone == null ? mTimezone : eventTimezone;
    }

    private String generateUid() {
        final DateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        // A timestamp, a random UUID and a fixed domain, so two calls produce different values.
        return simpleDateFormat.format(new java.util.Date()) + '-' + UUID.randomUUID() + "@example-vendor.example";
    }

    private String getUid(String syncId) {
        // Keeps only the text after the last "/", so a full URI reduces to its final segment.
        syncId = syncId.substring(syncId.lastIndexOf("/") + 1); //Außenstehende Zeichen entfernen (nur wenn es ein kompletter Uri ist)
        String uid;
        // The greedy group keeps word characters up to the last underscore: "abc_def_ghi" gives
        // "abc_def". A value without an underscore is used whole.
        final Pattern pattern = Pattern.compile("(\\w+)_.*", Pattern.CASE_INSENSITIVE);
        final Matcher matcher = pattern.matcher(syncId);
        if (matcher.matches()) {
            uid = matcher.group(1) + "@google.com";
        } else {
            uid = syncId + "@google.com";
        }

        return uid;
    }

    public File getFile() {
        // Null until initFileStream has built a path.
        return mFile;
    }

    public boolean isExportError() {
        return mExportError;
    }

    public void setExportError(boolean exportError) {
        mExportError = exportError;
    }

    public void setConcatLineBreaks(boolean concatLineBreaks) {
        mConcatLineBreaks = concatLineBreaks;
    }

    public int getNumberOfEvents() {
        // Valid only after export has run its count query; before that it is 0.
        return mNumberOfEvents;
    }

    public void setProgressListener(BaseAsyncTask.ProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    /**
     * Cuts at the last underscore: "a_b_c" gives "a_b". Values without an underscore, and null,
     * are returned unchanged.
     */
    private String trimSyncId(String syncId) {
        if (syncId == null) {
            return null;
        } else if (syncId.contains("_")) {
            return syncId.substring(0, syncId.lastIndexOf("_"));
        }

        return syncId;
    }
}
