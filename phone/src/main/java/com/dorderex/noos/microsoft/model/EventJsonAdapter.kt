/*
 * Reads and writes Event values as JSON objects through Moshi, passing each property to a per-type
 * adapter fetched once from the Moshi instance when the adapter is built. fromJson accepts keys in
 * any order, matches each one by its position in the options list, and keeps each value in a local
 * variable. An int bit mask records which of the six properties from attendees to isOnlineMeeting
 * were present. If all six were read, the Event constructor is called directly; otherwise a
 * reflective constructor that takes that mask is looked up once, cached in a field, and used
 * instead. toJson writes every property in one fixed order, using the JSON name "@removed" for the
 * removed property.
 */
package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class EventJsonAdapter(moshi: Moshi) : JsonAdapter<Event>() {
    /**
     * Stays null until fromJson first needs the defaults-mask constructor, and is then reused.
     * Volatile makes the stored reference visible to other threads. Two threads may both do the
     * lookup, and each stores an equivalent Constructor.
     */
    @Volatile
    private var constructorRef: Constructor<Event>? = null

    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "changeKey",
        "start",
        "end",
        "isAllDay",
        "type",
        "recurrence",
        "seriesMasterId",
        "originalStart",
        "originalStartTimeZone",
        "originalEndTimeZone",
        "isCancelled",
        "subject",
        "location",
        "body",
        "showAs",
        "sensitivity",
        "isOrganizer",
        "organizer",
        "responseStatus",
        "attendees",
        "isReminderOn",
        "reminderMinutesBeforeStart",
        "hasAttachments",
        "categories",
        "isOnlineMeeting",
        "@removed"
    )

    /**
     * The last argument to moshi.adapter names the property only so that a failed adapter lookup
     * can report it. stringAdapter and nullableStringAdapter are both String adapters. Only the
     * callers decide whether a JSON null is rejected (for id) or kept.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "changeKey")

    private val nullableDateTimeTimeZoneAdapter: JsonAdapter<DateTimeTimeZone?> =
            moshi.adapter(DateTimeTimeZone::class.java, emptySet(), "start")

    /**
     * javaObjectType asks for the boxed Boolean, which lets a JSON null come through as null.
     * booleanAdapter below uses Boolean::class.java and is paired with an unexpectedNull check at
     * every read.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "isAllDay")

    private val nullableTypeAdapter: JsonAdapter<Event.Type?> = moshi.adapter(Event.Type::class.java,
            emptySet(), "type")

    private val nullablePatternedRecurrenceAdapter: JsonAdapter<PatternedRecurrence?> =
            moshi.adapter(PatternedRecurrence::class.java, emptySet(), "recurrence")

    private val nullableLocationAdapter: JsonAdapter<Event.Location?> =
            moshi.adapter(Event.Location::class.java, emptySet(), "location")

    private val nullableItemBodyAdapter: JsonAdapter<ItemBody?> = moshi.adapter(ItemBody::class.java,
            emptySet(), "body")

    private val nullableShowAsAdapter: JsonAdapter<Event.ShowAs?> =
            moshi.adapter(Event.ShowAs::class.java, emptySet(), "showAs")

    private val nullableSensitivityAdapter: JsonAdapter<Sensitivity?> =
            moshi.adapter(Sensitivity::class.java, emptySet(), "sensitivity")

    private val nullableRecipientAdapter: JsonAdapter<Event.Recipient?> =
            moshi.adapter(Event.Recipient::class.java, emptySet(), "organizer")

    private val nullableResponseStatusAdapter: JsonAdapter<Event.ResponseStatus?> =
            moshi.adapter(Event.ResponseStatus::class.java, emptySet(), "responseStatus")

    /**
     * Types.newParameterizedType builds the List<Event.Attendee> type at runtime so that Moshi can
     * pick an element adapter. Generic arguments are erased from a plain class literal.
     */
    private val listOfAttendeeAdapter: JsonAdapter<List<Event.Attendee>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Event.Attendee::class.java),
            emptySet(), "attendees")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "isReminderOn")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "reminderMinutesBeforeStart")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "categories")

    private val nullableRemovedReasonAdapter: JsonAdapter<Event.RemovedReason?> =
            moshi.adapter(Event.RemovedReason::class.java, emptySet(), "removed")

    /**
     * The capacity of 27 is the exact length of "GeneratedJsonAdapter(Event)": 21 characters for
     * the prefix, 5 for Event and 1 for the closing parenthesis.
     */
    override fun toString(): String =
            buildString(27) { append("GeneratedJsonAdapter(").append("Event").append(')') }

    /**
     * Throws on a missing id, on an explicit null for id, and on an explicit null for any of
     * attendees, isReminderOn, hasAttachments, categories or isOnlineMeeting. Any other property
     * that is absent or null stays null.
     */
    override fun fromJson(reader: JsonReader): Event {
        var localId: String? = null

        var changeKey: String? = null
        var start: DateTimeTimeZone? = null
        var end: DateTimeTimeZone? = null
        var isAllDay: Boolean? = null
        var type: Event.Type? = null
        var recurrence: PatternedRecurrence? = null
        var seriesMasterId: String? = null
        var originalStart: String? = null
        var originalStartTimeZone: String? = null
        var originalEndTimeZone: String? = null
        var isCancelled: Boolean? = null
        var subject: String? = null
        var location:
        Event.Location? = null
        var body: ItemBody? = null
        var showAs: Event.ShowAs? = null
        var sensitivity: Sensitivity? = null
        var isOrganizer: Boolean? = null
        var organizer:
        Event.Recipient? = null
        var responseStatus: Event.ResponseStatus? = null
        var attendees: List<Event.Attendee>? = null
        // These three Booleans start as false, not null. When their key is absent they are still
        // passed to the reflective constructor, which declares them as primitive boolean, and
        // reflection cannot unbox null into that parameter. The value is only a placeholder: with
        // its mask bit still set, the constructor uses the parameter's default instead.
        var isReminderOn: Boolean? = false
        var reminderMinutesBeforeStart: Int? = null
        var hasAttachments: Boolean? = false
        var categories: List<String>? = null
        var isOnlineMeeting: Boolean? = false
        var removed: Event.RemovedReason? = null
        // All 32 bits start set. Bit n stands for constructor parameter n, counting from 0, and
        // bits 20 to 25 (attendees through isOnlineMeeting) are cleared as their keys are read.
        // Bits 0 to 19 are never touched.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys may arrive in any order. A repeated key overwrites the earlier value, so the
            // last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for id fails here with unexpectedNull. An absent id is caught
                    // only after the loop, with missingProperty.
                    localId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id",
                            reader)
                }
                1 -> {
                    changeKey = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    start = nullableDateTimeTimeZoneAdapter.fromJson(reader)
                }
                3 -> {
                    end = nullableDateTimeTimeZoneAdapter.fromJson(reader)
                }
                4 -> {
                    isAllDay = nullableBooleanAdapter.fromJson(reader)
                }
                5 -> {
                    type = nullableTypeAdapter.fromJson(reader)
                }
                6 -> {
                    recurrence = nullablePatternedRecurrenceAdapter.fromJson(reader)
                }
                7 -> {
                    seriesMasterId = nullableStringAdapter.fromJson(reader)
                }
                8 -> {
                    originalStart = nullableStringAdapter.fromJson(reader)
                }
                9 -> {
                    originalStartTimeZone = nullableStringAdapter.fromJson(reader)
                }
                10 -> {
                    originalEndTimeZone = nullableStringAdapter.fromJson(reader)
                }
                11 -> {
                    isCancelled = nullableBooleanAdapter.fromJson(reader)
                }
                12 -> {
                    subject = nullableStringAdapter.fromJson(reader)
                }
                13 -> {
                    location = nullableLocationAdapter.fromJson(reader)
                }
                14 -> {
                    body = nullableItemBodyAdapter.fromJson(reader)
                }
                15 -> {
                    showAs = nullableShowAsAdapter.fromJson(reader)
                }
                16 -> {
                    sensitivity = nullableSensitivityAdapter.fromJson(reader)
                }
                17 -> {
                    isOrganizer = nullableBooleanAdapter.fromJson(reader)
                }
                18 -> {
                    organizer = nullableRecipientAdapter.fromJson(reader)
                }
                19 -> {
                    responseStatus = nullableResponseStatusAdapter.fromJson(reader)
                }
                20 -> {
                    attendees = listOfAttendeeAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "attendees", "attendees", reader)
                    // 0xffefffff has only bit 20 clear, marking attendees (parameter 20) as
                    // supplied. Each following branch clears the next bit, up to bit 25 for
                    // isOnlineMeeting.
                    mask0 = mask0 and 0xffefffff.toInt()
                }
                21 -> {
                    isReminderOn = booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "isReminderOn", "isReminderOn", reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }
                22 -> {
                    reminderMinutesBeforeStart = nullableIntAdapter.fromJson(reader)
                    // The bit is cleared even if the value read was null. So an explicit null for
                    // reminderMinutesBeforeStart reaches Event as null instead of letting the
                    // parameter's default apply.
                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                23 -> {
                    hasAttachments = booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "hasAttachments", "hasAttachments", reader)
                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                24 -> {
                    categories = listOfStringAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "categories", "categories", reader)
                    mask0 = mask0 and 0xfeffffff.toInt()
                }
                25 -> {
                    isOnlineMeeting = booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "isOnlineMeeting", "isOnlineMeeting", reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }
                26 -> {
                    removed = nullableRemovedReasonAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject must match the beginObject above. It leaves the reader positioned after this
        // object for whatever reads next.
        reader.endObject()
        // 0xfc0fffff is -1 with bits 20 to 25 cleared, so it matches only when all six tracked
        // keys were read. For example, if only categories was absent, bit 24 stays set and mask0
        // is 0xfd0fffff. That takes the reflective path so the default for categories is applied.
        // In this branch, the unchecked casts and !! below work on values that were actually read
        // from JSON.
        if (mask0 == 0xfc0fffff.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return Event(
                    id = localId ?: throw missingProperty("id", "id", reader),
                    changeKey = changeKey,
                    start = start,
                    end = end,
                    isAllDay = isAllDay,
                    type = type,
                    recurrence = recurrence,
                    seriesMasterId = seriesMasterId,
                    originalStart = originalStart,
                    originalStartTimeZone = originalStartTimeZone,
                    originalEndTimeZone = originalEndTimeZone,
                    isCancelled = isCancelled,
                    subject = subject,
                    location = location,
                    body = body,
                    showAs = showAs,
                    sensitivity = sensitivity,
                    isOrganizer = isOrganizer,
                    organizer = organizer,
                    responseStatus = responseStatus,
                    attendees = attendees as List<Event.Attendee>,
                    isReminderOn = isReminderOn!!,
                    reminderMinutesBeforeStart = reminderMinutesBeforeStart,
                    hasAttachments = hasAttachments!!,
                    categories = categories as List<String>,
                    isOnlineMeeting = isOnlineMeeting!!,
                    removed = removed
            )
        } else {
            // The lookup below finds the constructor taking the 27 properties in declaration
            // order, then an int mask and Moshi's default-constructor marker type. Primitive
            // Boolean::class.java and boxed javaObjectType must match each parameter exactly, or
            // getDeclaredConstructor will not find it.
            @Suppress("UNCHECKED_CAST")
            var localConstructor: Constructor<Event>? = this.constructorRef
            if (localConstructor == null) {
                localConstructor = Event::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, DateTimeTimeZone::class.java, DateTimeTimeZone::class.java,
                        Boolean::class.javaObjectType, Event.Type::class.java,
                        PatternedRecurrence::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, Boolean::class.javaObjectType,
                        String::class.java, Event.Location::class.java, ItemBody::class.java,
                        Event.ShowAs::class.java, Sensitivity::class.java,
                        Boolean::class.javaObjectType, Event.Recipient::class.java,
                        Event.ResponseStatus::class.java, List::class.java, Boolean::class.java,
                        Int::class.javaObjectType, Boolean::class.java, List::class.java,
                        Boolean::class.java, Event.RemovedReason::class.java, Int::class.java,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)!!
                // Caching here avoids repeating the reflective lookup on every later event that
                // lacks one of the six tracked keys.
                constructorRef = localConstructor
            }
            // The arguments follow the constructor's parameter order. mask0 tells the constructor
            // which parameters to replace with their defaults, and the final null fills the marker
            // parameter. Null values passed for attendees or categories are not used when their
            // mask bits are still set.
            return localConstructor.newInstance(
                    localId ?: throw missingProperty("id", "id", reader),
                    changeKey,
                    start,
                    end,
                    isAllDay,
                    type,
                    recurrence,
                    seriesMasterId,
                    originalStart,
                    originalStartTimeZone,
                    originalEndTimeZone,
                    isCancelled,
                    subject,
                    location,
                    body,
                    showAs,
                    sensitivity,
                    isOrganizer,
                    organizer,
                    responseStatus,
                    attendees,
                    isReminderOn,
                    reminderMinutesBeforeStart,
                    hasAttachments,
                    categories,
                    isOnlineMeeting,
                    removed,
                    mask0,
                    null
            )
        }
    }

    /**
     * Only a non-null Event is written. Callers that need to write null must wrap this adapter
     * with nullSafe(), as the exception message says.
     */
    override fun toJson(writer: JsonWriter, value_: Event?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, including null ones. A nullable adapter writes a JSON null
        // for a null value, and the JsonWriter drops that null together with its name unless
        // serializeNulls is enabled.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)

        writer.name("changeKey")
        nullableStringAdapter.toJson(writer, value_.changeKey)

        writer.name("start")
        nullableDateTimeTimeZoneAdapter.toJson(writer, value_.start)

        writer.name("end")
        nullableDateTimeTimeZoneAdapter.toJson(writer, value_.end)

        writer.name("isAllDay")
        nullableBooleanAdapter.toJson(writer, value_.isAllDay)

        writer.name("type")
        nullableTypeAdapter.toJson(writer, value_.type)

        writer.name("recurrence")
        nullablePatternedRecurrenceAdapter.toJson(writer, value_.recurrence)

        writer.name("seriesMasterId")
        nullableStringAdapter.toJson(writer, value_.seriesMasterId)

        writer.name("originalStart")
        nullableStringAdapter.toJson(writer, value_.originalStart)

        writer.name("originalStartTimeZone")
        nullableStringAdapter.toJson(writer, value_.originalStartTimeZone)

        writer.name("originalEndTimeZone")
        nullableStringAdapter.toJson(writer, value_.originalEndTimeZone)

        writer.name("isCancelled")
        nullableBooleanAdapter.toJson(writer, value_.isCancelled)

        writer.name("subject")
        nullableStringAdapter.toJson(writer, value_.subject)

        writer.name("location")
        nullableLocationAdapter.toJson(writer, value_.location)

        writer.name("body")
        nullableItemBodyAdapter.toJson(writer, value_.body)

        writer.name("showAs")
        nullableShowAsAdapter.toJson(writer, value_.showAs)

        writer.name("sensitivity")
        nullableSensitivityAdapter.toJson(writer, value_.sensitivity)

        writer.name("isOrganizer")
        nullableBooleanAdapter.toJson(writer, value_.isOrganizer)

        writer.name("organizer")
        nullableRecipientAdapter.toJson(writer, value_.organizer)

        writer.name("responseStatus")
        nullableResponseStatusAdapter.toJson(writer, value_.responseStatus)

        writer.name("attendees")
        listOfAttendeeAdapter.toJson(writer, value_.attendees)

        writer.name("isReminderOn")
        booleanAdapter.toJson(writer, value_.isReminderOn)

        writer.name("reminderMinutesBeforeStart")
        nullableIntAdapter.toJson(writer, value_.reminderMinutesBeforeStart)

        writer.name("hasAttachments")
        booleanAdapter.toJson(writer, value_.hasAttachments)

        writer.name("categories")
        listOfStringAdapter.toJson(writer, value_.categories)

        writer.name("isOnlineMeeting")
        booleanAdapter.toJson(writer, value_.isOnlineMeeting)

        // The removed property goes out under "@removed" so that output read back through fromJson
        // reaches option index 26.
        writer.name("@removed")
        nullableRemovedReasonAdapter.toJson(writer, value_.removed)

        writer.endObject()
    }
}
