/*
 * Represents one calendar event row, or one occurrence of it, and converts it to and from
 * Android's CalendarContract provider. A fromCursor overload fills the collection fields and then
 * fromCursorRaw decodes the event columns by fixed index. fromCursorRaw strips extras embedded in
 * the description, derives display days, minutes and home-time-shifted times, and snapshots the
 * loaded timing and rule values into the BeforeModifications fields. The save and delete paths
 * build a CalendarOperation from those snapshots and the edited fields: an exception insert, a
 * series split, a plain update or an insert. toValues re-encodes the stripped extras. Parcel read
 * and write order must stay identical.
 */
package com.welmerel.bizcal.data.model.events;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.data.model.LinkedContact;
import com.welmerel.bizcal.data.model.attachments.Attachment;
import com.welmerel.bizcal.data.ops.CalendarFeatures;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.CalendarQueryHandler;
import com.welmerel.bizcal.data.ops.ItemContentLoaderHelper;
import com.welmerel.bizcal.data.ops.RecurrentAllDayEventsDurationSingleton;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.content.SimpleContact;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.NotificationChannelUtil;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.attachments.AttachmentUtil;
import com.welmerel.bizcal.util.attachments.DrawableThumbnailUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Timing, title, color and collection fields used here, such as dtstart, begin and
 * collectionColor, are inherited from BaseItem. This class adds event-specific provider columns
 * and the recurring-series logic.
 */
public class Event extends BaseItem {
	/**
	 * Read from column 26. toValues writes it back only when the event color differs from the
	 * collection color.
	 */
	private String colorKey;
	private int selfAttendeeStatus;
	private String organizer;
	private String ownerAccount;
	private boolean isOrganizer;
	/**
	 * Keeps this default when status column 37 is null.
	 */
	private int eventStatus = CalendarContract.Events.STATUS_CONFIRMED;
	private String syncId;
	/**
	 * A non-null value marks this row as an exception of a series, so delete cancels the row by
	 * status instead of removing it.
	 */
	private String originalId;
	private String originalSyncId;
	private long originalInstanceTime;
	private int availability;
	private int eventAccessLevel;
    /**
     * Set once getAttachments(Context) has appended the stored attachments, so later calls return
     * the field without loading again.
     */
    private boolean attachmentLoaded = false;
	private boolean eventCancelled = false;
	private boolean hasAttendees;
	private ArrayList<EventAttendee> attendees;
	private String emoticon;

	/**
	 * Written to SYNC_DATA3 only on sync-adapter writes. The value "teamsForBusiness" on an
	 * isMsSyncEvent event makes writeAsSyncAdapter return true.
	 */
	private String msTeamsMeeting = null;

    // Values before modifications
    private long beginBeforeModifications;
    /**
     * The snapshot is taken at the end of fromCursorRaw, before any edit. Series splits and
     * exception rows can therefore refer to the occurrence and rule as stored in the provider even
     * after begin, rrule or allDay are changed.
     */
    private long dtstartBeforeModifications;
    private String durationBeforeModifications;
    private String locationBeforeModifications;
    private String rruleBeforeModifications;
    private boolean allDayBeforeModifications;
	/**
	 * Milliseconds removed from the instance begin by correctValue, added back when writing
	 * ORIGINAL_INSTANCE_TIME. Example: a raw begin of 1700000000123 gives begin 1700000000000 and
	 * an adjustment of 123.
	 */
	private long instanceTimeAdjustment;

	public ArrayList<Attachment> attachments;
	/**
	 * Raised by notifyNewIdListener and read, optionally clearing it, by notifyNewId.
	 */
	private boolean mNotifyNewId;
	/**
	 * Raw strings from columns 39 and 40. hasEmailReminders and hasAvailability test them with a
	 * substring contains.
	 */
	protected String allowedReminders;
	protected String allowedAvailability;

	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		@Override
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		@Override
		public Event[] newArray(int size) {
			return new Event[size];
		}
	};

	public Event() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them after the base class, so
     * reordering one side shifts every later value. Fields not written there, such as
     * ownerAccount, msTeamsMeeting and attachmentLoaded, keep their declared defaults.
     */
    protected Event(Parcel in) {
		super(in);
		colorKey = in.readString();
		selfAttendeeStatus = in.readInt();
		organizer = in.readString();
		isOrganizer = in.readByte() != 0;
		eventStatus = in.readInt();
		syncId = in.readString();
		originalId = in.readString();
		originalSyncId = in.readString();
		originalInstanceTime = in.readLong();
		availability = in.readInt();
		eventAccessLevel = in.readInt();
		hasAttendees = in.readByte() != 0;
		attendees = in.createTypedArrayList(EventAttendee.CREATOR);
		beginBeforeModifications = in.readLong();
		dtstartBeforeModifications = in.readLong();
		durationBeforeModifications = in.readString();
		locationBeforeModifications = in.readString();
		rruleBeforeModifications = in.readString();
		allDayBeforeModifications = in.readByte() != 0;
		instanceTimeAdjustment = in.readLong();
		emoticon = in.readString();
		eventCancelled = in.readByte() != 0;
		mNotifyNewId = in.readByte() != 0;
		allowedReminders = in.readString();
		allowedAvailability = in.readString();
		reminders = in.createTypedArrayList(EventReminder.CREATOR);
		attachments = in.createTypedArrayList(Attachment.CREATOR);
		categories = in.createTypedArrayList(Category.CREATOR);
	}

	/**
	 * Computes the per-call helpers and then reads the collection from the cursor. The helpers are
	 * a fresh Calendar, the theme lightness, a Gson and the deviceHasEmuiRom check. Callers can
	 * pass these in through the longer overloads instead of recomputing them for every row.
	 */
	public Event fromCursor(Cursor cursorEvent, Context context) {
		Calendar tempCal = Calendar.getInstance();
		boolean isLightTheme = !ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(context));
		Gson gson = Util.getSimpleGson();
		boolean deviceHasEmuiRom = EventUtil.deviceHasEmuiRom();

		return fromCursor(cursorEvent, context, tempCal, isLightTheme, gson, deviceHasEmuiRom);
	}

	/**
	 * For callers that already hold the collection's name, color, favorite and ringtone. These are
	 * taken as given, skipping the shared-preference lookups and color adjustment of the other
	 * overload. Account, time zone, access level and visibility still come from the cursor, so the
	 * projection must match the fixed indexes.
	 */
	public Event fromCursor(Cursor cursorEvent, Context context, String collectionName, int collectionColor,
			int collectionFavorite, String collectionRingtoneUri, Calendar tempCal, boolean isLightTheme, Gson gson,
			boolean deviceHasEmuiRom) {
		accountName = cursorEvent.getString(34);
		accountType = cursorEvent.getString(35);
		collectionId = cursorEvent.getString(0);

		this.collectionName = collectionName;
		this.collectionColor = collectionColor;

		collectionTimeZone = cursorEvent.getString(3);
		collectionAccessLevel = cursorEvent.getInt(4);
		// Set to true for every row, whatever the cursor holds.
		collectionIsPrimary = true;
		collectionVisible = cursorEvent.getInt(5) == 1;

		this.collectionFavorite = collectionFavorite;
		this.collectionRingtoneUri = collectionRingtoneUri;

		return fromCursorRaw(cursorEvent, context, tempCal, isLightTheme, gson, deviceHasEmuiRom);
	}

	/**
	 * Reads the collection fields from the cursor and applies per-collection overrides stored in
	 * shared preferences before delegating to fromCursorRaw.
	 */
	public Event fromCursor(Cursor cursorEvent, Context context, Calendar tempCal, boolean isLightTheme, Gson gson,
			boolean deviceHasEmuiRom) {
		accountName = cursorEvent.getString(34);
		accountType = cursorEvent.getString(35);
		collectionId = cursorEvent.getString(0);

		collectionName = cursorEvent.getString(1);
		// When the account can't store a renamed calendar, a local name saved under collectionId +
		// accountName + provider name replaces it. The provider name is the default.
		if (!CalendarFeatures.canUpdateDisplayName(accountName, accountType)) {
			collectionName = context.getSharedPreferences(
					"Name", 0).getString(collectionId + accountName + collectionName, collectionName);
		}

		collectionColor = cursorEvent.getInt(2);
		// The local color override applies when any one of the four color capabilities is missing.
		// With deviceHasEmuiRom, a mapping keyed on column 38's color key is tried first, and its
		// result then becomes part of the "Color" preference key.
		if (!CalendarFeatures.canInsertColorId(accountName, accountType)
				|| !CalendarFeatures.canInsertColorWithoutId(accountName, accountType)
				|| !CalendarFeatures.canUpdateColorId(accountName, accountType)
				|| !CalendarFeatures.canUpdateColorWithoutId(accountName, accountType)) {
			if (deviceHasEmuiRom) {
				String colorKey = cursorEvent.getString(38);
				if (colorKey != null) {
					collectionColor =
							context.getSharedPreferences("color_key_mapping", Context.MODE_PRIVATE).getInt(ColorUtil.getKeyForColorKeyMapping(colorKey, 0, accountType), collectionColor);
				}
			}

			collectionColor = context.getSharedPreferences(
					"Color", 0).getInt(collectionId + accountName + collectionColor, collectionColor);
		}

		// Negative values are kept, darkened when the calendar-color theme setting is on.
		// Non-negative values are negated, so 0x00FF0000 (16711680) becomes -16711680.
		// fromCursorRaw and toValues compare the event color against this adjusted value.
		if (collectionColor < 0) {
			collectionColor = SettingsHelper.UiCalendarColors.getCalendarColorTheme(context) ? SharedColorUtil.getDarkerCalendarColor(collectionColor) : collectionColor;
		} else {
			collectionColor = collectionColor * -1;
		}


		collectionTimeZone = cursorEvent.getString(3);
		collectionAccessLevel = cursorEvent.getInt(4);
		collectionIsPrimary = true;
		collectionVisible = cursorEvent.getInt(5) == 1;

		// Favorite defaults to -1 and ringtone to null when nothing is stored for collectionId +
		// accountName.
		collectionFavorite = context.getSharedPreferences(
				"Favorite", 0).getInt(collectionId + accountName, -1);

		collectionRingtoneUri = context.getSharedPreferences(
				"Ringtone", 0).getString(collectionId + accountName, null);

		return fromCursorRaw(cursorEvent, context, tempCal, isLightTheme, gson, deviceHasEmuiRom);
	}

	/**
	 * Decodes the event columns by fixed index into this object and returns it. The collection
	 * fields must already be set, because color falls back to collectionColor and canModify and
	 * canRespond read collectionAccessLevel.
	 */
	private Event fromCursorRaw(Cursor cursorEvent, Context context, Calendar tempCal, boolean isLightTheme, Gson gson,
			boolean deviceHasEmuiRom) {
        id_2 = cursorEvent.getString(6);
		itemId = cursorEvent.getString(7);

		// A null or zero event color means the event uses the collection color.
		if (cursorEvent.isNull(8) || cursorEvent.getInt(8) == 0) {
			color = collectionColor;
		} else {
			color = cursorEvent.getInt(8);
		}
		colorKey = cursorEvent.getString(26);
		// With deviceHasEmuiRom, the stored color key overrides the provider color through the
		// same mapping preferences, passing 1 where the calendar lookup passes 0.
		if (colorKey != null && deviceHasEmuiRom) {
			color = context.getSharedPreferences("color_key_mapping", Context.MODE_PRIVATE).getInt(ColorUtil.getKeyForColorKeyMapping(colorKey, 1, accountType), color);
		}

		title = cursorEvent.getString(9);
		if (title == null) title = "";
		location = cursorEvent.getString(10);

		description = cursorEvent.getString(11);
		if (description == null) description = "";
		// Extras are peeled off in a fixed order, each step working on what the previous one left:
		// emoticon, linked contact, attachments, cancelled marker, then color. toValues puts them
		// all back in one EventUtil call, so adding an extra means changing both places.
		if (!TextUtils.isEmpty(description)) {
			emoticon = EventUtil.getEmoticonFromDescription(description);
			if (emoticon != null) {
				description = EventUtil.getDescriptionWithoutEmoticon(description);
			}

			linkedContact = LinkedContact.fromDescription(description, gson);
			if (linkedContact != null) {
				description = LinkedContact.getDescriptionWithoutContact(description);
			}

			// Trims only when an emoticon or linked contact was removed. Other descriptions keep
			// their surrounding whitespace.
			if (emoticon != null || linkedContact != null) {
				description = description.trim();
			}

			attachments = Attachment.fromDescription(description);
			if (attachments != null) {
				description = Attachment.getDescriptionWithoutAttachment(description);
			}

			eventCancelled = EventUtil.getEventCancelledFromDescription(description);
			if (eventCancelled) {
				description = EventUtil.getDescriptionWithoutEventCancelled(description);
				title = EventUtil.getTitleWithoutEventCancelled(title, context);
			}

			// This local shadows the field. A return of -1 means no color was embedded; a found
			// color replaces both the provider color and the collection color.
			int color = EventUtil.getColorFromDescription(description);
			if (color != -1) {
				this.color = color;
				description = EventUtil.getDescriptionWithoutColor(description);
			}
		}
		// Forces full opacity and keeps the RGB channels, so 0x80FF0000 becomes 0xFFFF0000. The
		// text color computations below depend on the final color and must run after this.
		if (Color.alpha(this.color) < 255) {
			this.color =
					Color.argb(255, Color.red(this.color), Color.green(this.color), Color.blue(this.color));
		}
		computeTextColorOnColoredBgIsWhite();
		computeTextColorOnBlankBg(isLightTheme);

		// Times are truncated to whole seconds before any day or minute is derived from them.
		dtstart = correctValue(dtstart = cursorEvent.getLong(12));
		dtend = correctValue(dtend = cursorEvent.getLong(13));
		// May be null if COLUMN_DTEND is not null. COLUMN_DTEND is used as the 'original' value
		// unless we have a recurring event, in which case we check this value
		duration = cursorEvent.getString(14);
		// A null zone falls back to the device default zone ID.
		timeZone = cursorEvent.getString(15);
		if (timeZone == null)
			timeZone = TimeZone.getDefault().getID();
		allDay = cursorEvent.getInt(16) == 1;

		rrule = cursorEvent.getString(17);

		selfAttendeeStatus = cursorEvent.getInt(18);
		organizer = cursorEvent.getString(19);
		ownerAccount = cursorEvent.getString(20);
		// TextUtils.equals treats two nulls as equal, so a row with no organizer and no owner
		// account counts as organized by the user.
		isOrganizer = TextUtils.equals(organizer, ownerAccount);
		boolean isEvent = false;
		// isEvent is true for a null account type, the local type and "com.htc.pcsc". Organizers
		// on such calendars can't invite, and non-organizers invite only when column 22 is 1.
		// Organizers respond only when column 23 is 1; others need at least CAL_ACCESS_RESPOND.
		if (accountType == null || accountType.equals(CalendarContract.ACCOUNT_TYPE_LOCAL) ||  accountType.equals("com.htc.pcsc")){
			isEvent = true;
		}
		int allowInvite = cursorEvent.getInt(22);
		boolean canInviteGoogle = allowInvite == 1;
		int allowRespond = cursorEvent.getInt(23);
		boolean canRespondGoogle = allowRespond == 1;

		// Needs at least CAL_ACCESS_OVERRIDE, so a respond-only calendar gives false.
		canModify = collectionAccessLevel >= CalendarContract.Calendars.CAL_ACCESS_OVERRIDE;
		canInvite = (isOrganizer && !isEvent) || (!isOrganizer && canInviteGoogle);
		canRespond = (isOrganizer && canRespondGoogle) || (!isOrganizer && collectionAccessLevel >= CalendarContract.Calendars.CAL_ACCESS_RESPOND);

		// Column 24 is stored corrected as begin, and the truncated difference is kept for
		// ORIGINAL_INSTANCE_TIME.
		long beginNotCorrected = cursorEvent.getLong(24);
		instanceTimeAdjustment = beginNotCorrected - (begin = correctValue(beginNotCorrected));

		end = correctValue(end = cursorEvent.getLong(25));

		// Recurring all-day rows with duration P0D and begin equal to end get their length from
		// the singleton by itemId, or one day when nothing or zero is stored. A stored 172800000
		// ms gives "P2D" and end = begin + 172800000. A stored 90000000 ms rounds to "P1D", while
		// end still adds the full 90000000.
		if (rrule != null && !rrule.isEmpty() && allDay && duration != null && duration.equalsIgnoreCase("P0D") && begin == end) {
			RecurrentAllDayEventsDurationSingleton singleton = RecurrentAllDayEventsDurationSingleton.getInstance(context);
			Long recurrentEventDuration = singleton.getDurationForRecurrentAllDayEvent(itemId);
			long durationMillis;
			int durationDays;
			if (recurrentEventDuration == null || recurrentEventDuration == 0) {
				durationDays = 1;
				durationMillis = DateUtils.DAY_IN_MILLIS;
			} else {
				durationDays = Math.round(recurrentEventDuration / (float) DateUtils.DAY_IN_MILLIS);
				durationMillis = recurrentEventDuration;
			}

			duration = "P" + durationDays + "D";
			end = begin + durationMillis;
			dtend = dtstart + durationMillis;
		}

		// Events in the home time zone are shown in home time while the device is in another time zone
		if (allDay) {
			// All-day events are evaluated in UTC with no shift.
			tempCal.setTimeZone(TimeZone.getTimeZone("UTC"));
			fakeBegin = begin;
			fakeEnd = end;
			fakeTimes = false;
		} else if (Settings.Time.getUseHomeTimeZone(context) && TimeZone.getDefault().getOffset(begin) != TimeZone.getTimeZone(Settings.Time.getHomeTimeZone(context))
				.getOffset(begin) && TimeZone.getTimeZone(timeZone).getOffset(begin) == TimeZone.getTimeZone(Settings.Time.getHomeTimeZone(context)).getOffset(begin)) {
			// Reached only when the home-zone setting is on, the device offset at begin differs
			// from the home offset and the event zone has the home offset. tempCal switches to the
			// home zone so the days below come out in home time. Example: device at +2h and home
			// at +1h give fakeBegin = begin - (7200000 - 3600000).
			tempCal.setTimeZone(TimeZone.getTimeZone(Settings.Time.getHomeTimeZone(context)));

			fakeBegin = begin - (TimeZone.getDefault().getOffset(begin) - tempCal.getTimeZone().getOffset(begin));
			fakeEnd = end - (TimeZone.getDefault().getOffset(end) - tempCal.getTimeZone().getOffset(end));
			fakeTimes = true;
		} else {
			fakeBegin = begin;
			fakeEnd = end;
			fakeTimes = false;
			tempCal.setTimeZone(TimeZone.getDefault());
		}

		// startMinute counts minutes from midnight in tempCal's zone, so 14:30 gives 870.
		tempCal.setTimeInMillis(begin);
		startDay = SharedDateTimeUtil.getJulianDay(tempCal);
		startMinute = tempCal.get(Calendar.HOUR_OF_DAY) * 60 + tempCal.get(Calendar.MINUTE);

		tempCal.setTimeInMillis(end);
		// An all-day end is the exclusive midnight after the last day, so stepping back 1 ms puts
		// endDay on the last covered day. This is skipped when dtstart equals dtend, so a
		// zero-length event doesn't end the day before it starts.
		if (allDay && dtstart != dtend) {
			tempCal.add(Calendar.MILLISECOND, -1);
		}
		endDay = SharedDateTimeUtil.getJulianDay(tempCal);
		endMinute = tempCal.get(Calendar.HOUR_OF_DAY) * 60 + tempCal.get(Calendar.MINUTE);

		// Resets the multi-day state, recording the original begin, start day and start minute
		// from this row's own values.
		multiDayDuplicate = false;
		multiDayOriginalBegin = begin;
		multiDayOriginalStartDay = startDay;
		multiDayOriginalStartMinute = startMinute;

        beginBeforeModifications = begin;
        dtstartBeforeModifications = dtstart;
        durationBeforeModifications = duration;
        locationBeforeModifications = location;
        rruleBeforeModifications = rrule;
        allDayBeforeModifications = allDay;

		syncId = cursorEvent.getString(36);
		originalId = cursorEvent.getString(27);
		originalSyncId = cursorEvent.getString(28);
		originalInstanceTime = cursorEvent.getLong(29);

		availability = cursorEvent.getInt(30);
		eventAccessLevel = cursorEvent.getInt(31);

		hasReminders = cursorEvent.getInt(32) == 1;
		hasAttendees = cursorEvent.getInt(33) == 1;

		if (!cursorEvent.isNull(37)) {
			eventStatus = cursorEvent.getInt(37);
		}

		allowedReminders = cursorEvent.getString(39);
		allowedAvailability = cursorEvent.getString(40);

		return this;
	}

	/**
	 * Truncates to whole seconds. Positive values round down, so 1234567 becomes 1234000. Negative
	 * values take the other branch: -1500 becomes 0 and -2000 becomes -1000.
	 */
	private long correctValue(long unixTime) {
		if (unixTime < 0)
			return unixTime - (unixTime % 1000) + 1000;

		return unixTime - (unixTime % 1000);
	}

	public ContentValues toValues(boolean isInsert, boolean syncAdapterWorkaround, Context context) {

		// isInsert adds the insert-only columns, and syncAdapterWorkaround adds the columns needed
		// when writing with CALLER_IS_SYNCADAPTER. Sync-adapter writes aren't flagged dirty by the
		// provider itself, hence DIRTY below.
		ContentValues values = new ContentValues();

		// Mark the event as dirty
		if (syncAdapterWorkaround) {
			values.put(CalendarContract.Events.DIRTY, 1);
		}

		if (isInsert) {
			if (syncAdapterWorkaround) {
				values.put(CalendarContract.Events.SYNC_DATA9, 0);

				// Local accounts get a generated _sync_id
				if (accountType == null || accountType.equals(CalendarContract.ACCOUNT_TYPE_LOCAL) || accountType.equals("com.htc.pcsc")) {
					values.put(CalendarContract.Events._SYNC_ID, UUID.randomUUID().toString());
				}
			}

			// Written on every insert, whatever the account type.
			values.put(CalendarContract.Events.HAS_ATTENDEE_DATA, 1);

			// Exchange: keep the own attendee status, or accept if the event has no sync id yet
			if (accountType != null && (accountType.contains("eas") || accountType.contains("exchange"))) {
				if (attendees != null && !attendees.isEmpty()) {
					values.put("selfAttendeeStatus", (syncId == null) ? CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED : selfAttendeeStatus);
				}
			}
		}

		values.put(CalendarContract.Events.CALENDAR_ID, collectionId);
		// Stored only when it differs from the collection color and is nonzero. Otherwise both
		// color columns are nulled so the calendar's color applies.
		if (color != collectionColor && color != 0) {
			values.put(CalendarContract.Events.EVENT_COLOR_KEY, colorKey);
			values.put(CalendarContract.Events.EVENT_COLOR, color);
		} else {
			values.putNull(CalendarContract.Events.EVENT_COLOR_KEY);
			values.putNull(CalendarContract.Events.EVENT_COLOR);
		}

		// Adds back, through EventUtil, the cancelled marker that was stripped from the title on
		// load.
		values.put(CalendarContract.Events.TITLE, eventCancelled ? EventUtil.eventCancelledToTitle(title, context) : title);
		values.put(CalendarContract.Events.EVENT_LOCATION, location);
		// The plain description is written only when nothing needs embedding. Otherwise all extras
		// are re-encoded together, the inverse of the stripping in fromCursorRaw.
		if (linkedContact == null && emoticon == null && attachments == null && !eventCancelled && !EventUtil.addEventColorToDescription(this, context)) {
			values.put(CalendarContract.Events.DESCRIPTION, description);
		} else {
			values.put(CalendarContract.Events.DESCRIPTION,
					EventUtil.emoticonLinkedContactAttachmentEventCancelledColorTaskPriorityToDescription(description, emoticon, linkedContact, attachments, eventCancelled, EventUtil.addEventColorToDescription(this, context),
							false, false, this));
		}
		values.put(CalendarContract.Events.DTSTART, dtstart);
		// Recurring rows carry DURATION and no DTEND, one-off rows carry DTEND. The other column
		// is nulled explicitly so switching between the two leaves no stale value.
		if (rrule != null && !rrule.isEmpty()) {
			values.put(CalendarContract.Events.DURATION, duration);
			values.putNull(CalendarContract.Events.DTEND);
		} else {
			values.put(CalendarContract.Events.DTEND, dtend);
			values.putNull(CalendarContract.Events.DURATION);
		}
		values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);
		values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
		values.put(CalendarContract.Events.RRULE, rrule);

		values.put(CalendarContract.Events.AVAILABILITY, availability);
		values.put(CalendarContract.Events.ACCESS_LEVEL, eventAccessLevel);
		values.put(CalendarContract.Events.STATUS, eventStatus);

		// SYNC_DATA columns are writable only by sync adapters, so this is written only on those
		// writes.
		if (syncAdapterWorkaround) {
			values.put(CalendarContract.Events.SYNC_DATA3, msTeamsMeeting);
		}
		return values;
	}

	/**
	 * Runs the chosen operation through CalendarQueryHandler. For a single-occurrence edit
	 * (modifyId 0) with deviceHasEmuiRom, it also runs the EventUtil workaround for the calendar.
	 */
	@Override
	public void save(Context context, int modifyId, String modifyInfo) {
		CalendarQueryHandler handler = new CalendarQueryHandler(context);
		handler.startOperation(getSaveContentProviderOperations(modifyId, context, modifyInfo));

		if (modifyId == 0 && EventUtil.deviceHasEmuiRom()) {
			EventUtil.executeWorkaroundForEmuiRoms(context, collectionId);
		}
	}

	/**
	 * A null itemId or modifyId -1 inserts a new event. modifyId 0 on a recurring event inserts an
	 * exception row for this occurrence. modifyId 1 on a recurring event inserts a new series from
	 * this occurrence and ends the old one before it. Every other case updates the row by itemId.
	 */
	@Override
	public CalendarOperation getSaveContentProviderOperations(int modifyId, Context context, String modifyInfo) {
		if (itemId != null && modifyId != -1) {

			if (modifyId == 0) {
				// Only this occurrence: insert an exception instance
				if (rrule != null && !rrule.isEmpty()) {

					// An exception row refers to its series by ORIGINAL_SYNC_ID. A series without
					// a sync id yet gets no operation, and the caller receives null.
					if (syncId == null)
						return null;

					// Clearing rrule makes toValues write DTEND for a single occurrence. It
					// changes this object too, so a later save of it takes the plain update path.
					rrule = null;
					boolean syncAdapterWorkaround = writeAsSyncAdapter();
					ContentValues values = toValues(true, syncAdapterWorkaround, context);
					values.put(CalendarContract.Events.ORIGINAL_ID, itemId);
					values.put(CalendarContract.Events.ORIGINAL_SYNC_ID, syncId);
					values.put(CalendarContract.Events.ORIGINAL_ALL_DAY, allDayBeforeModifications ? 1 : 0);
					// Adds back the truncated milliseconds so the instance time matches the stored
					// occurrence exactly.
					values.put(CalendarContract.Events.ORIGINAL_INSTANCE_TIME, beginBeforeModifications + instanceTimeAdjustment);
					if (organizer != null) {
						values.put(CalendarContract.Events.ORGANIZER, organizer);
					}
					CalendarOperation calOp = new CalendarOperation(this, 2,
							ContentProviderOperation.newInsert(getWorkaroundUri(CalendarContract.Events.CONTENT_URI, syncAdapterWorkaround)).withValues(values).build());
					calOp.setValues(values);
					return calOp;
				}
			}

			if (modifyId == 1) {
				if (rrule != null && !rrule.isEmpty()) { //edit this and all following:
					boolean syncAdapterWorkaround = writeAsSyncAdapter();
					CalendarOperation calOp =  new CalendarOperation(this, 2,
							ContentProviderOperation.newInsert(getWorkaroundUri(CalendarContract.Events.CONTENT_URI, syncAdapterWorkaround)).withValues(toValues(true, syncAdapterWorkaround, context)).build());
					// The secondary operation rewrites the old rule to stop before
					// beginBeforeModifications, so the old and new series don't overlap.
					calOp.setSecondaryOperation(getEndEventSeriesContentProviderOperation());
					return calOp;
				}
			}

			boolean syncAdapterWorkaround = writeAsSyncAdapter();
			Uri updateUri = CalendarContract.Events.CONTENT_URI.buildUpon().appendPath(itemId).build();
			return new CalendarOperation(this, 3,
					ContentProviderOperation.newUpdate(getWorkaroundUri(updateUri, syncAdapterWorkaround)).withValues(toValues(false, syncAdapterWorkaround, context)).build());

		} else {
			boolean syncAdapterWorkaround = writeAsSyncAdapter();

			return new CalendarOperation(this, 2,
					ContentProviderOperation.newInsert(getWorkaroundUri(CalendarContract.Events.CONTENT_URI, syncAdapterWorkaround)).withValues(toValues(true, syncAdapterWorkaround, context)).build());
		}
	}

	@Override
	public void save(Context context, int modifyId, String modifyInfo, boolean notifyChange) {
		CalendarQueryHandler handler = new CalendarQueryHandler(context);
		handler.startOperation(getSaveContentProviderOperations(context, modifyId, modifyInfo, notifyChange));
	}

	/**
	 * Wraps the main builder and sets notifyChange. A null operation, from a series with no sync
	 * id, is returned untouched.
	 */
	public CalendarOperation getSaveContentProviderOperations(Context context, int modifyId, String modifyInfo, boolean notifyChange) {
		CalendarOperation operation = getSaveContentProviderOperations(modifyId, context, modifyInfo);
		if (operation != null) {
			operation.setNotifyChange(notifyChange);
		}
		return operation;
	}

	/**
	 * Without the flag the URI is returned unchanged. With it, CALLER_IS_SYNCADAPTER and the
	 * account name and type are appended, which the provider requires for sync-adapter calls.
	 */
	private Uri getWorkaroundUri(Uri uri, boolean syncAdapterWorkaround) {
		if (!syncAdapterWorkaround) {
			return uri;
		}

		return uri.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
				.build();
	}

	@Override
	public void delete(Context context, int modifyId) {
		CalendarQueryHandler handler = new CalendarQueryHandler(context);
		handler.startOperation(getDeleteContentProviderOperation(modifyId, context));
	}

	/**
	 * Null itemId yields null. Unless only this occurrence goes, stored attachments and thumbnails
	 * are removed first. An exception row (originalId set) is cancelled by status. modifyId 0 on a
	 * series inserts a cancelled exception, and modifyId 1 ends the series before this occurrence.
	 * Anything else deletes the row.
	 */
	@Override
	public CalendarOperation getDeleteContentProviderOperation(int modifyId, Context context) {
		if (itemId == null) return null;
		if (modifyId != 0) {
			ArrayList<Attachment> attachments = getAttachments(context, itemId, syncId);
			if (attachments != null && !attachments.isEmpty()) {
				for (Attachment attachment: attachments) {
					DrawableThumbnailUtil.deleteThumbnailFromLocalStorage(context, attachment.getTitle());
					// The attachment itself is deleted only when
					// AttachmentUtil.deleteAttachmentFromDb returns true.
					if(AttachmentUtil.deleteAttachmentFromDb(attachment, this)) {
						attachment.delete(context, true);
					}
				}
			}
		}

		if (originalId != null) {
			ContentValues values = new ContentValues();
			values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CANCELED);
			Uri updateUri = CalendarContract.Events.CONTENT_URI.buildUpon().appendPath(itemId).build();
			return new CalendarOperation(this, 4,
					ContentProviderOperation.newUpdate(updateUri).withValues(values).build());
		}



		if (modifyId == 0) {

			if (rrule != null && !rrule.isEmpty()) {

				if (syncId == null)
					return null;

				// As in the save path, clearing rrule gives a one-off row. DTSTART and DTEND are
				// then overwritten with the occurrence's original begin and current end, and
				// STATUS with canceled.
				rrule = null;
				ContentValues values = toValues(true, false, context);
				values.put(CalendarContract.Events.DTSTART, multiDayOriginalBegin);
				values.put(CalendarContract.Events.DTEND, end);
				values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CANCELED);

				values.put(CalendarContract.Events.ORIGINAL_ID, itemId);
				values.put(CalendarContract.Events.ORIGINAL_SYNC_ID, syncId);
				values.put(CalendarContract.Events.ORIGINAL_ALL_DAY, allDayBeforeModifications ? 1 : 0);
				values.put(CalendarContract.Events.ORIGINAL_INSTANCE_TIME, beginBeforeModifications + instanceTimeAdjustment);

				// This insert uses the plain Events URI, without sync-adapter parameters.
				return new CalendarOperation(this, 2,
						ContentProviderOperation.newInsert(CalendarContract.Events.CONTENT_URI).withValues(values).build());
			}
		}

		if (modifyId == 1) {
			if (rrule != null && !rrule.isEmpty()) { // delete this and all following...
				return getEndEventSeriesContentProviderOperation();
			}
		}

		Uri updateUri = CalendarContract.Events.CONTENT_URI.buildUpon().appendPath(itemId).build();
		return new CalendarOperation(this, 4,
				ContentProviderOperation.newDelete(updateUri).build());
	}

	@Override
	public String getCustomNotificationChannelBaseId() {
		return NotificationChannelUtil.getChannelBaseId("calendar", accountType, accountName, id_2, ownerAccount);
	}

	/**
	 * Only isMsSyncEvent or isCalDavSyncEvent events have categories; they are loaded once and
	 * cached in the field. Other events get a new empty list on each call, which isn't stored.
	 */
	@Override
	public ArrayList getCategories(Context context) {
		if (isMsSyncEvent() || isCalDavSyncEvent()) {
			if (categories != null) {
				return categories;
			} else {
				categories = ItemContentLoaderHelper.loadCategoriesForItem(context, itemId, false);
				return categories;
			}
		}

		return new ArrayList<Category>();
	}

	/**
	 * Ends the original series one second before this occurrence. It uses the snapshot values so
	 * edits to this object don't reach the old series. Existing UNTIL and COUNT keys are removed
	 * first, since a rule may not carry both. "FREQ=WEEKLY;COUNT=10" becomes "FREQ=WEEKLY;UNTIL="
	 * plus the formatted time and Z.
	 */
	private CalendarOperation getEndEventSeriesContentProviderOperation() {
		// End the series before this occurrence
        Time untilTime = new Time();
        // Subtracting the local offset makes the fields format2445 prints in the default zone read
        // as UTC wall time, matching the appended Z.
        untilTime.set(beginBeforeModifications - Calendar.getInstance().getTimeZone().getOffset(beginBeforeModifications) - 1000); // minus 1000 to make it exclusive
        String rrule = EventUtil.deleteKeyFromRepetitionRule(rruleBeforeModifications, "UNTIL");
        rrule = EventUtil.deleteKeyFromRepetitionRule(rrule, "COUNT");


        rrule = rrule.concat(";UNTIL=" + untilTime.format2445() + "Z");

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.RRULE, rrule);
		// Keep the original DTSTART
		values.put(CalendarContract.Events.DTSTART, dtstartBeforeModifications);
        // Keeps the series' own start and length even if this occurrence was edited.
        values.put(CalendarContract.Events.DURATION, durationBeforeModifications);

        // Long.parseLong requires a numeric itemId.
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(itemId));
		return new CalendarOperation(this, 3,
				ContentProviderOperation.newUpdate(uri).withValues(values).build());
    }

	/**
	 * Untitled private events show the "busy" string instead of the base class's no-title text.
	 */
	@Override
	public String getEventTitleOrNoTitle(Context context) {
		if (TextUtils.isEmpty(title)) {
			if (eventAccessLevel == CalendarContract.Events.ACCESS_PRIVATE) {
                return context.getString(R.string.busy);
            }
            return super.getEventTitleOrNoTitle(context);
		} else {
			return title;
		}
	}

	public String getEmoticon() { return emoticon; }

	public void setEmoticon(String value) { emoticon = value; }

	/**
	 * Creates an empty field list when null, but returns the loader's list directly without
	 * storing it. getAttachments(Context) is the caching variant.
	 */
	public ArrayList getAttachments(Context context, String itemId, String syncId) {

		if (attachments == null) {
			attachments = new ArrayList<>();
		}

        return ItemContentLoaderHelper.loadAttachmentsFromItemId(context, itemId, syncId, true);
	}

	/**
	 * Loads once: the stored attachments are appended to the field and attachmentLoaded is set,
	 * after which the field is returned as is. Attachments added before the first call stay ahead
	 * of the loaded ones.
	 */
	public ArrayList getAttachments(Context context) {
		if (attachments == null) {
			attachments = new ArrayList<>();
		}

        if (attachmentLoaded)
            return attachments;

		attachments.addAll(getAttachments(context, itemId, syncId));

        attachmentLoaded = true;
		return attachments;
	}

	public void setAttachments(ArrayList newValue) { attachments = newValue; }

	public String getColorKey() {
		return colorKey;
	}

	public void setColorKey(String colorKey) {
		this.colorKey = colorKey;
	}

	public int getSelfAttendeeStatus() {
		return selfAttendeeStatus;
	}

	public void setSelfAttendeeStatus(int selfAttendeeStatus) {
		this.selfAttendeeStatus = selfAttendeeStatus;
	}

	public String getOrganizer() {
		return organizer;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public boolean isOrganizer() {
		return isOrganizer;
	}

	public String getOwnerAccount() {
		return ownerAccount;
	}

	public void setOwnerAccount(String ownerAccount) {
		this.ownerAccount = ownerAccount;
	}

	public String getSyncId() {
		return syncId;
	}

	public String getOriginalId() {
		return originalId;
	}

	public String getOriginalSyncId() {
		return originalSyncId;
	}

	public long getOriginalInstanceTime() { return originalInstanceTime; }

	public long getBeginBeforeModifications() {
		return beginBeforeModifications;
	}

	public long getDtstartBeforeModifications() {
		return dtstartBeforeModifications;
	}

	public boolean getAllDayBeforeModifications() {
		return allDayBeforeModifications;
	}

	public int getAvailability() {
		return availability;
	}

	public void setAvailability(int availability) {
		this.availability = availability;
	}

	public int getEventAccessLevel() {
		return eventAccessLevel;
	}

	public void setEventAccessLevel(int eventAccessLevel) {
		this.eventAccessLevel = eventAccessLevel;
	}

	public boolean getEventCancelled() {
		return eventCancelled;
	}

	public void setEventCancelled(boolean value) {
		eventCancelled = value;
	}

	public void setAllowedReminders(String allowedReminders) {
		this.allowedReminders = allowedReminders;
	}

	public void setAllowedAvailability(String allowedAvailability) {
		this.allowedAvailability = allowedAvailability;
	}

	public boolean isHasAttendees() {
		return hasAttendees;
	}

	public void setHasAttendees(boolean hasAttendees) {
		this.hasAttendees = hasAttendees;
	}

	public ArrayList<EventAttendee> getAttendees() {
		return attendees;
	}

	public void setAttendees(ArrayList attendees) {
		this.attendees = attendees;
	}

	/**
	 * Skips an attendee whose email equals one already listed. An attendee with a null email is
	 * always added, as is the first attendee when the list is null.
	 */
	public void addAttendee(EventAttendee attendee) {
		if (attendees == null) {
			attendees = new ArrayList<>();
		} else {
			for (SimpleContact contact : attendees) {
				if (attendee.getEmail() != null && attendee.getEmail().equals(contact.getEmail())) {
					return;
				}
			}
		}
		attendees.add(attendee);
	}

	public void addAttendeeWithoutCheck(EventAttendee attendee) {
		if (attendees == null) {
			attendees = new ArrayList<>();
		}
		attendees.add(attendee);
	}

	/**
	 * A null or empty argument does nothing. Removal matches elements by equals.
	 */
	public void removeAttendees(ArrayList attendees) {
		if (attendees == null || attendees.isEmpty()) return;
		this.attendees.removeAll(attendees);
	}

	/**
	 * Loads by itemId only when no list is set. A new event (null itemId) or a null load result
	 * gets an empty list, so the return is never null.
	 */
	public ArrayList<EventAttendee> getAttendees(ContentResolver cr) {
		if (attendees == null && itemId != null) {
			attendees = ItemContentLoaderHelper.loadEventAttendees(cr, itemId);
		}
		if (attendees == null) {
			attendees = new ArrayList<>();
		}
		return attendees;
	}

	public void clearAttendees() {
		attendees = new ArrayList<>();
	}

	/**
	 * True for a timed event starting and ending at midnight and lasting at least a day. 00:00 to
	 * 00:00 the next day is exactly DAY_IN_MILLIS and qualifies.
	 */
	@Override
	public boolean isExchangeAllDay() {
		return !allDay && multiDayOriginalStartMinute == 0
				&& startMinute == 0 && endMinute == 0 && (end - begin) >= DateUtils.DAY_IN_MILLIS;
	}

	@Override
	public boolean hasEmailReminders() {
		// Substring check of METHOD_EMAIL's number against the allowed-methods string.
		return allowedReminders != null && allowedReminders.contains(String.valueOf(CalendarContract.Reminders.METHOD_EMAIL));
	}

	public boolean hasAvailability(int availability) {
		return allowedAvailability != null && allowedAvailability.contains(String.valueOf(availability));
	}

	public void setMsTeamsMeeting(String value) {
		msTeamsMeeting = value;
	}

	/**
	 * Equal only when the other item is an Event with the same times, all-day flag, title, rule,
	 * emoticon and cancelled flag. Null and empty count as equal for location and description.
	 * Linked contacts must both be null or share a contact id.
	 */
	public boolean isDuplicateFrom(BaseItem other) {
		if (!(other instanceof Event) || dtstart != other.getDtstart() || dtend != other.getDtend() || begin != other.getBegin()
				|| end != other.getEnd() || allDay != other.isAllDay() || !TextUtils.equals(title, other.getTitle()) || !TextUtils.equals(rrule, other.getRrule())
				|| !checkLocation(other.getLocation()) || !checkDescription(other.getDescription())
				|| !checkLinkedContact(other.getLinkedContact()) || !TextUtils.equals(emoticon, ((Event) other).getEmoticon()) || eventCancelled != ((Event) other).getEventCancelled())
			return false;

		return true;
	}

	private boolean checkLocation(String otherLocation) {
		if (TextUtils.equals(location, otherLocation)) {
			return true;
		} else if (location == null && otherLocation != null && otherLocation.isEmpty()) {
			return true;
		} else if (location != null && location.isEmpty() && otherLocation == null) {
			return true;
		}

		return false;
	}

	private boolean checkDescription(String otherDescription) {
		if (TextUtils.equals(description, otherDescription)) {
			return true;
		} else if (description == null && otherDescription != null && otherDescription.isEmpty()) {
			return true;
		} else if (description != null && description.isEmpty() && otherDescription == null) {
			return true;
		}

		return false;
	}

	private boolean checkLinkedContact(LinkedContact other) {
		return (linkedContact == null && other == null) || (linkedContact != null && other != null && linkedContact.getContactId() == other.getContactId());
	}

	/**
	 * Returns null for events that already have a sync id. Otherwise it saves, as accepted
	 * organizer, the first attendee whose email equals accountName, who has no name and who isn't
	 * organizer yet. Returns null when none matches.
	 */
	public CalendarOperation getRepairExchangeAttendeesContentProviderOperation(Context context) {
		if (syncId != null) return null;

		// Mark the own attendee as accepted organizer
		ArrayList<EventAttendee> attendees = ItemContentLoaderHelper.loadEventAttendees(context.getContentResolver(), itemId);
		EventAttendee ownAttendee = null;
		if (!attendees.isEmpty()) {
			for (EventAttendee attendee : attendees) {
				if (attendee.getEmail() == null || !attendee.getEmail().equals(accountName)) {
					continue;
				}

				if (attendee.getName() != null) {
					continue;
				}

				if (attendee.getRelationship() == CalendarContract.Attendees.RELATIONSHIP_ORGANIZER) {
					continue;
				}

				ownAttendee = attendee;
				break;
			}
		}

		if (ownAttendee != null) {
			ownAttendee.setStatus(CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED);
			ownAttendee.setRelationship(CalendarContract.Attendees.RELATIONSHIP_ORGANIZER);
			return ownAttendee.getSaveContentProviderOperation();
		}

		return null;
	}

	/**
	 * Deletes, as sync adapter, this event's extended properties whose value matches "Come from
	 * :com.welmerel.bizcal" under SQL LIKE.
	 */
	public CalendarOperation getRepairHuaweiOutlookEventsContentProviderOperation(Context context) {
		Uri deletePropetyUri = CalendarContract.ExtendedProperties.CONTENT_URI
				.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
				.build();

		return new CalendarOperation(this, 4,
				ContentProviderOperation.newDelete(deletePropetyUri)
						.withSelection("event_id =? AND value like ?", new String[]{itemId, "Come from :com.welmerel.bizcal"})
						.build());
    }

	public void notifyNewIdListener() {
		mNotifyNewId = true;
	}

	/**
	 * Returns the flag. Passing true also clears it, so the next call returns false unless
	 * notifyNewIdListener runs again.
	 */
	public boolean notifyNewId(boolean save) {
		boolean notify = mNotifyNewId;
        if (save)
            mNotifyNewId = false;
        return notify;
	}

	/**
	 * Adds beginBeforeModifications to the base partial copy; the other snapshot fields aren't
	 * copied by this override.
	 */
	@Override
	public Event createPartialCopy() {
		Event copy = (Event) super.createPartialCopy();
		copy.beginBeforeModifications = beginBeforeModifications;

		return copy;
	}

	/**
	 * True for null, local and "com.htc.pcsc" account types, the same rule toValues uses for
	 * generating a _sync_id. Also true for isMsSyncEvent events whose msTeamsMeeting is
	 * "teamsForBusiness".
	 */
	protected boolean writeAsSyncAdapter() {
		return accountType == null || accountType.equals(CalendarContract.ACCOUNT_TYPE_LOCAL) || accountType.equals("com.htc.pcsc") || (isMsSyncEvent() && "teamsForBusiness".equals(msTeamsMeeting));
	}

	/**
	 * Must stay in lockstep with the Parcel constructor's read order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(colorKey);
		dest.writeInt(selfAttendeeStatus);
		dest.writeString(organizer);
		dest.writeByte((byte) (isOrganizer ? 1 : 0));
		dest.writeInt(eventStatus);
		dest.writeString(syncId);
		dest.writeString(originalId);
		dest.writeString(originalSyncId);
		dest.writeLong(originalInstanceTime);
		dest.writeInt(availability);
		dest.writeInt(eventAccessLevel);
		dest.writeByte((byte) (hasAttendees ? 1 : 0));
		dest.writeTypedList(attendees);
		dest.writeLong(beginBeforeModifications);
		dest.writeLong(dtstartBeforeModifications);
		dest.writeString(durationBeforeModifications);
		dest.writeString(locationBeforeModifications);
		dest.writeString(rruleBeforeModifications);
		dest.writeByte((byte) (allDayBeforeModifications ? 1 : 0));
		dest.writeLong(instanceTimeAdjustment);
		dest.writeString(emoticon);
		dest.writeByte((byte) (eventCancelled ? 1 : 0));
		dest.writeByte((byte) (mNotifyNewId ? 1 : 0));
		dest.writeString(allowedReminders);
		dest.writeString(allowedAvailability);
		dest.writeTypedList(reminders);
		dest.writeTypedList(attachments);
		dest.writeTypedList(categories);
	}

    /**
     * Assumes the other item is an Event. Attendees are compared position by position, so the same
     * attendees in another order differ. The other event's attachments go through
     * getAttachments(Context), which may load them, while this event's field is used directly. The
     * base class then compares the shared fields.
     */
    @Override
    public boolean valuesEqual(Context context, BaseItem event) {
        if (!title.equals(event.getTitle())) {
            return false;
        } else if ((emoticon == null && ((Event) event).getEmoticon() != null) ||
                (emoticon != null && ((Event) event).getEmoticon() == null)) {
            return false;
        } else if (emoticon != null && ((Event) event).getEmoticon() != null && !emoticon.equals(((Event) event).getEmoticon())) {
            return false;
        } else if (availability != ((Event) event).getAvailability()) {
            return false;
        } else if (eventAccessLevel != ((Event) event).getEventAccessLevel()) {
			return false;
		} else if (eventCancelled != ((Event) event).getEventCancelled()) {
			return false;
		} else if (attendees.size() != ((Event) event).getAttendees().size()) {
            return false;
        } else if (attendees.size() == ((Event) event).getAttendees().size()) {
            ArrayList<EventAttendee> eventAttendees = ((Event) event).getAttendees();
            for (int i = 0; i < attendees.size(); i++) {
                if (!attendees.get(i).valuesEqual(eventAttendees.get(i))) {
                    return false;
                }
            }
        }

        if (attachments.size() != ((Event) event).getAttachments(context).size()) {
            return false;
        } else if (attachments.size() == ((Event) event).getAttachments(context).size()) {
            ArrayList<Attachment> eventAttachments = ((Event) event).getAttachments(context);
            for (int i = 0; i < eventAttachments.size(); i++) {
                if (!attachments.get(i).valuesEqual(eventAttachments.get(i))) {
                    return false;
                }
            }
        }

        return super.valuesEqual(context, event);
    }
}
