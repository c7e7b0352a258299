/*
 * Converts EventInsert values to and from JSON objects with Moshi, handing each property to a
 * delegate adapter fetched once from the Moshi instance when the adapter is built. Reading matches
 * each name against a fixed options table and keeps one local per property. Unknown names are
 * skipped, and EventInsert is built only after the closing brace, failing if a required property
 * never appeared. Writing emits all eighteen names in one fixed order, passing nullable values
 * straight to their delegates.
 */
package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EventInsertJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EventInsert>() {
  /**
   * The position of each name here is the index that selectName returns, so "start" is 0 and
   * "isOnlineMeeting" is 17. The branches in fromJson depend on this order, so reordering the
   * names without renumbering the branches stores values in the wrong fields.
   */
  private val options: JsonReader.Options =
    JsonReader.Options.of("start", "end", "isAllDay", "type",
        "recurrence", "seriesMasterId", "originalStart", "isCancelled", "subject", "location",
        "body", "showAs", "sensitivity", "attendees", "isReminderOn",
        "reminderMinutesBeforeStart", "categories", "isOnlineMeeting")

  /**
   * One delegate serves both start and end. The last argument gives Moshi a property name to use
   * when it reports a failed adapter lookup.
   */
  private val dateTimeTimeZoneAdapter: JsonAdapter<DateTimeTimeZone> =
    moshi.adapter<DateTimeTimeZone>(DateTimeTimeZone::class.java, emptySet(), "start")

  /**
   * The primitive Boolean type gives a non-null delegate, which isAllDay, isCancelled and
   * isReminderOn all share.
   */
  private val booleanAdapter: JsonAdapter<Boolean> =
    moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "isAllDay")

  private val typeAdapter: JsonAdapter<Event.Type> =
    moshi.adapter<Event.Type>(Event.Type::class.java, emptySet(), "type")

  private val nullablePatternedRecurrenceAdapter: JsonAdapter<PatternedRecurrence> =
    moshi.adapter<PatternedRecurrence>(PatternedRecurrence::class.java, emptySet(), "recurrence")

  /**
   * Both String delegates are built the same way, and only fromJson decides nullability. This one
   * reads seriesMasterId and originalStart, where null is accepted, while stringAdapter's result
   * for subject is checked for null.
   */
  private val nullableStringAdapter: JsonAdapter<String> =
    moshi.adapter<String>(String::class.java, emptySet(), "seriesMasterId")

  private val stringAdapter: JsonAdapter<String> =
    moshi.adapter<String>(String::class.java, emptySet(), "subject")

  private val locationAdapter: JsonAdapter<Event.Location> =
    moshi.adapter<Event.Location>(Event.Location::class.java, emptySet(), "location")

  private val itemBodyAdapter: JsonAdapter<ItemBody> =
    moshi.adapter<ItemBody>(ItemBody::class.java, emptySet(), "body")

  private val showAsAdapter: JsonAdapter<Event.ShowAs> =
    moshi.adapter<Event.ShowAs>(Event.ShowAs::class.java, emptySet(), "showAs")

  private val sensitivityAdapter: JsonAdapter<Sensitivity> =
    moshi.adapter<Sensitivity>(Sensitivity::class.java, emptySet(), "sensitivity")

  /**
   * The parameterized List type makes Moshi build a list adapter whose elements go through the
   * Event.Attendee adapter.
   */
  private val listOfAttendeeAdapter: JsonAdapter<List<Event.Attendee>> =
    moshi.adapter<List<Event.Attendee>>(Types.newParameterizedType(List::class.java,
        Event.Attendee::class.java), emptySet(), "attendees")

  /**
   * javaObjectType asks for the boxed Integer type, so this delegate can carry a null
   * reminderMinutesBeforeStart.
   */
  private val nullableIntAdapter: JsonAdapter<Int> =
    moshi.adapter<Int>(Int::class.javaObjectType, emptySet(), "reminderMinutesBeforeStart")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
    moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "categories")

  /**
   * This boxed Boolean delegate is separate from booleanAdapter, so that isOnlineMeeting alone may
   * be null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean> =
    moshi.adapter<Boolean>(Boolean::class.javaObjectType, emptySet(), "isOnlineMeeting")

  override fun toString(): String = "GeneratedJsonAdapter(EventInsert)"

  /**
   * Every local starts as null, meaning the name has not been seen yet. If a name repeats in the
   * input, the later value overwrites the earlier one.
   */
  override fun fromJson(reader: JsonReader): EventInsert {
    var start: DateTimeTimeZone? = null
    var end: DateTimeTimeZone? = null
    var isAllDay: Boolean? = null
    var type: Event.Type? = null
    var recurrence: PatternedRecurrence? = null
    var seriesMasterId: String? = null
    var originalStart: String? = null
    var isCancelled: Boolean? = null
    var subject: String? = null
    var location: Event.Location? = null
    var body: ItemBody? = null
    var showAs: Event.ShowAs? = null
    var sensitivity: Sensitivity? = null
    var attendees: List<Event.Attendee>? = null
    var isReminderOn: Boolean? = null
    var reminderMinutesBeforeStart: Int? = null
    var categories: List<String>? = null
    var isOnlineMeeting: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // For a required property, an explicit JSON null throws a JsonDataException at once
        // through unexpectedNull. An absent name is caught separately after the loop.
        0 -> start = dateTimeTimeZoneAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("start", "start", reader)
        1 -> end = dateTimeTimeZoneAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("end", "end", reader)
        2 -> isAllDay = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("isAllDay", "isAllDay", reader)
        3 -> type = typeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("type", "type", reader)
        // A nullable property takes a JSON null and stays null. Leaving the name out gives the
        // same null, so the two cases cannot be told apart afterwards.
        4 -> recurrence = nullablePatternedRecurrenceAdapter.fromJson(reader)
        5 -> seriesMasterId = nullableStringAdapter.fromJson(reader)
        6 -> originalStart = nullableStringAdapter.fromJson(reader)
        7 -> isCancelled = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("isCancelled", "isCancelled", reader)
        8 -> subject = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("subject", "subject", reader)
        9 -> location = locationAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("location", "location", reader)
        10 -> body = itemBodyAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("body", "body", reader)
        11 -> showAs = showAsAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("showAs", "showAs", reader)
        12 -> sensitivity = sensitivityAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("sensitivity", "sensitivity", reader)
        13 -> attendees = listOfAttendeeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("attendees", "attendees", reader)
        14 -> isReminderOn = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("isReminderOn", "isReminderOn", reader)
        15 -> reminderMinutesBeforeStart = nullableIntAdapter.fromJson(reader)
        16 -> categories = listOfStringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("categories", "categories", reader)
        // The last nullable branch; the remaining index, -1, belongs to names not in options.
        17 -> isOnlineMeeting = nullableBooleanAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName returns -1 without consuming the name. Both skips are needed, or the unread
          // value would be taken as the next name.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace, so the caller's reader ends up just past this object.
    reader.endObject()
    // Each required local still null here was never seen, and missingProperty names it in the
    // error. For example, input lacking only "subject" fails on subject. recurrence,
    // seriesMasterId, originalStart, reminderMinutesBeforeStart and isOnlineMeeting fall back to
    // null.
    return EventInsert(
        start = start ?: throw Util.missingProperty("start", "start", reader),
        end = end ?: throw Util.missingProperty("end", "end", reader),
        isAllDay = isAllDay ?: throw Util.missingProperty("isAllDay", "isAllDay", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        recurrence = recurrence,
        seriesMasterId = seriesMasterId,
        originalStart = originalStart,
        isCancelled = isCancelled ?: throw Util.missingProperty("isCancelled", "isCancelled", reader),
        subject = subject ?: throw Util.missingProperty("subject", "subject", reader),
        location = location ?: throw Util.missingProperty("location", "location", reader),
        body = body ?: throw Util.missingProperty("body", "body", reader),
        showAs = showAs ?: throw Util.missingProperty("showAs", "showAs", reader),
        sensitivity = sensitivity ?: throw Util.missingProperty("sensitivity", "sensitivity", reader),
        attendees = attendees ?: throw Util.missingProperty("attendees", "attendees", reader),
        isReminderOn = isReminderOn ?: throw Util.missingProperty("isReminderOn", "isReminderOn", reader),
        reminderMinutesBeforeStart = reminderMinutesBeforeStart,
        categories = categories ?: throw Util.missingProperty("categories", "categories", reader),
        isOnlineMeeting = isOnlineMeeting
    )
  }

  /**
   * Writes every property, even null ones, so the output always lists all eighteen names in
   * options order.
   */
  override fun toJson(writer: JsonWriter, value_: EventInsert?) {
    if (value_ == null) {
      // A null EventInsert is rejected here. Callers that need a null written must wrap this
      // adapter with nullSafe(), which writes JSON null itself.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("start")
    dateTimeTimeZoneAdapter.toJson(writer, value_.start)
    writer.name("end")
    dateTimeTimeZoneAdapter.toJson(writer, value_.end)
    writer.name("isAllDay")
    booleanAdapter.toJson(writer, value_.isAllDay)
    writer.name("type")
    typeAdapter.toJson(writer, value_.type)
    writer.name("recurrence")
    // A null recurrence goes to the delegate as null. Moshi's JsonWriter then writes null or drops
    // the pending name, depending on its serializeNulls setting.
    nullablePatternedRecurrenceAdapter.toJson(writer, value_.recurrence)
    writer.name("seriesMasterId")
    nullableStringAdapter.toJson(writer, value_.seriesMasterId)
    writer.name("originalStart")
    nullableStringAdapter.toJson(writer, value_.originalStart)
    writer.name("isCancelled")
    booleanAdapter.toJson(writer, value_.isCancelled)
    writer.name("subject")
    stringAdapter.toJson(writer, value_.subject)
    writer.name("location")
    locationAdapter.toJson(writer, value_.location)
    writer.name("body")
    itemBodyAdapter.toJson(writer, value_.body)
    writer.name("showAs")
    showAsAdapter.toJson(writer, value_.showAs)
    writer.name("sensitivity")
    sensitivityAdapter.toJson(writer, value_.sensitivity)
    writer.name("attendees")
    listOfAttendeeAdapter.toJson(writer, value_.attendees)
    writer.name("isReminderOn")
    booleanAdapter.toJson(writer, value_.isReminderOn)
    writer.name("reminderMinutesBeforeStart")
    nullableIntAdapter.toJson(writer, value_.reminderMinutesBeforeStart)
    writer.name("categories")
    listOfStringAdapter.toJson(writer, value_.categories)
    writer.name("isOnlineMeeting")
    nullableBooleanAdapter.toJson(writer, value_.isOnlineMeeting)
    // Closes the object opened at beginObject; the writer needs the begin and end calls to
    // balance.
    writer.endObject()
  }
}
