package com.dorderex.noos.android.caldav.db

import android.accounts.Account
import com.dorderex.noos.android.db.AndroidAttendee
import com.dorderex.noos.android.db.AndroidEvent
import com.dorderex.noos.android.db.AndroidEventCategory
import com.dorderex.noos.android.db.AndroidReminder
import com.dorderex.noos.android.db.other.AndroidCategory
import com.dorderex.noos.android.db.other.AndroidCategoryDb
import com.dorderex.noos.caldav.model.EventAttendee
import com.dorderex.noos.caldav.model.Reminder

// Row mappers of the CalDAV event bridge (EventDbForAndroid): each turns the provider row the
// cursor is on into the value the sync needs, so no row object outlives its cursor.

class GetEventEtagMapper : (AndroidEvent) -> String? {
  override fun invoke(event: AndroidEvent): String? = event.etag
}

class GetExceptionEtagMapper : (AndroidEvent) -> String? {
  override fun invoke(event: AndroidEvent): String? = event.etag
}

/** The master's time zone, used to render its exceptions' recurrence ids. */
class GetExceptionsMasterTimeZone : (AndroidEvent) -> String {
  override fun invoke(event: AndroidEvent): String = event.timezone
}

/** The local id of a recurring master. */
class UpdateLocalIdFallback1 : (AndroidEvent) -> Long {
  override fun invoke(event: AndroidEvent): Long = event.localId
}

/** The local id of an exception. */
class UpdateLocalIdFallback2 : (AndroidEvent) -> Long {
  override fun invoke(event: AndroidEvent): Long = event.localId
}

open class ReminderToCalDav : (AndroidReminder) -> Reminder {
  override fun invoke(reminder: AndroidReminder): Reminder = reminder.toReminder()
}

class GetNewEventsReminders : ReminderToCalDav()
class GetDirtyEventsReminders : ReminderToCalDav()
class GetMasterReminders : ReminderToCalDav()
class GetExceptionsReminders : ReminderToCalDav()

class UpdateReminderIds : (AndroidReminder) -> Long {
  override fun invoke(reminder: AndroidReminder): Long = reminder.localId
}

open class AttendeeToCalDav : (AndroidAttendee) -> EventAttendee {
  override fun invoke(attendee: AndroidAttendee): EventAttendee = attendee.toAttendee()
}

class GetNewEventsAttendees : AttendeeToCalDav()
class GetDirtyEventsAttendees : AttendeeToCalDav()
class GetMasterAttendees : AttendeeToCalDav()
class GetExceptionsAttendees : AttendeeToCalDav()

open class CategoryName : (AndroidEventCategory) -> String {
  override fun invoke(category: AndroidEventCategory): String = category.categoryKey
}

class GetNewEventsCategories : CategoryName()
class GetDirtyEventsCategories : CategoryName()
class GetMasterCategories : CategoryName()
class GetExceptionsCategories : CategoryName()

class UpdateCategoryIds : (AndroidEventCategory) -> Long {
  override fun invoke(category: AndroidEventCategory): Long = category.localId
}

/** true for any category row: used to test whether a category of a name exists. */
open class CategoryExists : (AndroidCategory) -> Any? {
  override fun invoke(category: AndroidCategory): Any? = true
}

class CategoryExistsMapper : CategoryExists()
class UpdateCategoryExistsMapper : CategoryExists()

/** A category's color as "#RRGGBB", as in categoryColorList. */
open class CategoryColor : (AndroidCategory) -> Any? {
  override fun invoke(category: AndroidCategory): Any? = String.format("#%06X", category.color and 0xFFFFFF)
}

class UsedColorsMapper : CategoryColor()
class UpdateUsedColorsMapper : CategoryColor()

/**
 * Matches the stored attendees of an event against [attendees] by email (ignoring case) and records
 * each match's row id in [existing]; the row id of a stored attendee without a match goes to [delete].
 */
fun updateAttendeesCallback(
  attendees: List<EventAttendee>,
  existing: MutableMap<EventAttendee, Long>,
  delete: (Long) -> Unit
): (AndroidAttendee) -> Unit = { stored ->
  attendees.firstOrNull { it.email.equals(stored.email, ignoreCase = true) && it !in existing }
    ?.let { existing[it] = stored.localId }
    ?: delete(stored.localId)
}

/** Inserts the category [categoryKey] (its name) under the new id [categoryId]. */
fun AndroidCategoryDb.insert(account: Account, categoryId: String, categoryKey: String, colorKey: String, color: Int) =
  insert(account, syncId = categoryId, name = categoryKey, colorKey = colorKey, color = color)

/** [value] (an iCalendar date or date-time) as epoch millis in [timeZone]. */
fun toMillis(value: String, timeZone: String): Long = value.toMillis(timeZone)
