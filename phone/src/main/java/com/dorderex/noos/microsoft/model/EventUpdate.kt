package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonWriter

/**
 * A partial update of an event: only the keys set through the setters are written, never id or
 * localId. [type] and [isCancelled] tell the uploader how to send it.
 */
@JsonClass(generateAdapter = false)
class EventUpdate(
  val id: String,
  val localId: Long?,
  val type: Event.Type,
  val isCancelled: Boolean,
  private val map: MutableMap<String, Any?> = mutableMapOf()
) {
  fun start(start: DateTimeTimeZone) = map.put("start", start)
  fun end(end: DateTimeTimeZone) = map.put("end", end)
  fun isAllDay(isAllDay: Boolean) = map.put("isAllDay", isAllDay)
  fun type(type: Event.Type) = map.put("type", type)
  fun recurrence(recurrence: PatternedRecurrence?) = map.put("recurrence", recurrence)
  fun seriesMasterId(seriesMasterId: String?) = map.put("seriesMasterId", seriesMasterId)
  fun originalStart(originalStart: String?) = map.put("originalStart", originalStart)
  fun isCancelled(isCancelled: Boolean) = map.put("isCancelled", isCancelled)
  fun subject(subject: String) = map.put("subject", subject)
  fun location(location: Event.Location) = map.put("location", location)
  fun body(body: ItemBody) = map.put("body", body)
  fun showAs(showAs: Event.ShowAs) = map.put("showAs", showAs)
  fun sensitivity(sensitivity: Sensitivity) = map.put("sensitivity", sensitivity)
  fun attendees(attendees: List<Event.Attendee>) = map.put("attendees", attendees)
  fun isReminderOn(isReminderOn: Boolean) = map.put("isReminderOn", isReminderOn)
  fun reminderMinutesBeforeStart(minutes: Int?) = map.put("reminderMinutesBeforeStart", minutes)
  fun categories(categories: List<String>) = map.put("categories", categories)
  fun isOnlineMeeting(isOnlineMeeting: Boolean?) = map.put("isOnlineMeeting", isOnlineMeeting)

  /** Writes the set keys; a key set to null is written as JSON null. */
  internal fun toJson(writer: JsonWriter, delegate: JsonAdapter<Any?>) =
    delegate.serializeNulls().toJson(writer, map)

  override fun toString(): String = "EventUpdate(id=$id, localId=$localId, type=$type, isCancelled=$isCancelled, $map)"
}
