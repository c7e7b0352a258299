/*
 * Converts EventInsert values to and from JSON objects with Moshi. The constructor asks the given
 * Moshi instance for one adapter per property type, and both directions reuse those adapters for
 * nested values such as Event.DateTime, attendee lists and reminders. fromJson reads keys in any
 * order into local slots, matched by position in options. It builds EventInsert only after the
 * object closes, so a missing required property is reported at the end. toJson writes all nineteen
 * names in the same fixed order as options.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class EventInsertJsonAdapter(moshi: Moshi) : JsonAdapter<EventInsert>() {
    @Volatile
    private var constructorRef: Constructor<EventInsert>? = null

    /**
     * The position of each name here is the index that selectName returns, and fromJson's when
     * branches depend on it. Adding or reordering a name means renumbering those branches to
     * match, or values land in the wrong property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("start", "end",
            "endTimeUnspecified", "recurrence", "recurringEventId", "originalStartTime", "status",
            "summary", "description", "location", "colorId", "transparency", "visibility",
            "guestsCanModify", "guestsCanInviteOthers", "guestsCanSeeOtherGuests", "attendees",
            "reminders", "attachments")

    /**
     * The trailing string passed to each moshi.adapter call is a field name that Moshi can use in
     * error messages. This adapter is shared by start, end and originalStartTime.
     */
    private val nullableDateTimeAdapter: JsonAdapter<Event.DateTime?> =
            moshi.adapter<Event.DateTime?>(Event.DateTime::class.java, emptySet(), "start")

    /**
     * Shared by endTimeUnspecified and the three guestsCan flags. Each of them is required, so
     * fromJson rejects a null from this adapter.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter<Boolean>(Boolean::class.java, emptySet(),
            "endTimeUnspecified")

    /**
     * Types.newParameterizedType builds the List<String> type at runtime, because a Kotlin class
     * literal cannot carry a generic argument.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java,
            String::class.java), emptySet(), "recurrence")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "recurringEventId")

    private val statusAdapter: JsonAdapter<Event.Status> =
            moshi.adapter<Event.Status>(Event.Status::class.java, emptySet(), "status")

    private val transparencyAdapter: JsonAdapter<Event.Transparency> =
            moshi.adapter<Event.Transparency>(Event.Transparency::class.java, emptySet(),
            "transparency")

    private val visibilityAdapter: JsonAdapter<Event.Visibility> =
            moshi.adapter<Event.Visibility>(Event.Visibility::class.java, emptySet(), "visibility")

    /**
     * A non-null list type, so an explicit JSON null for attendees is rejected rather than stored.
     */
    private val listOfAttendeeAdapter: JsonAdapter<List<Event.Attendee>> =
            moshi.adapter<List<Event.Attendee>>(Types.newParameterizedType(List::class.java,
            Event.Attendee::class.java), emptySet(), "attendees")

    private val remindersAdapter: JsonAdapter<Event.Reminders> =
            moshi.adapter<Event.Reminders>(Event.Reminders::class.java, emptySet(), "reminders")

    private val listOfAttachmentAdapter: JsonAdapter<List<Event.Attachment>> =
            moshi.adapter<List<Event.Attachment>>(Types.newParameterizedType(List::class.java,
            Event.Attachment::class.java), emptySet(), "attachments")

    override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("EventInsert").append(')') }


    /**
     * Slots stay null until their key is seen. A repeated key overwrites the earlier value, so
     * {"summary":"a","summary":"b"} ends with summary "b".
     */
    override fun fromJson(reader: JsonReader): EventInsert {
        var start: Event.DateTime? = null
        var end: Event.DateTime? = null
        var endTimeUnspecified: Boolean? = null
        var recurrence: List<String>? = null
        var recurringEventId: String? = null
        var originalStartTime: Event.DateTime? = null
        var status: Event.Status? = null
        var summary: String? = null
        var description: String? = null
        var location: String? = null
        var colorId: String? = null
        var transparency: Event.Transparency? = null
        var visibility: Event.Visibility? = null
        var guestsCanModify: Boolean? = null
        var guestsCanInviteOthers: Boolean? = null
        var guestsCanSeeOtherGuests: Boolean? = null
        var attendees: List<Event.Attendee>? = null
        var reminders: Event.Reminders? = null
        var attachments: List<Event.Attachment>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the name in options, or -1 if the name is not listed
            // there.
            when (reader.selectName(options)) {
                0 -> start = nullableDateTimeAdapter.fromJson(reader)
                1 -> end = nullableDateTimeAdapter.fromJson(reader)
                // The elvis throw separates two failures. {"endTimeUnspecified":null} fails here
                // with unexpectedNull while the key is being read. An object with no
                // endTimeUnspecified key at all instead fails later with missingProperty.
                2 -> endTimeUnspecified = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("endTimeUnspecified", "endTimeUnspecified",
                                reader)
                // Nullable properties like recurrence accept both an absent key and an explicit
                // null, and either way they stay null.
                3 -> recurrence = nullableListOfStringAdapter.fromJson(reader)
                4 -> recurringEventId = nullableStringAdapter.fromJson(reader)
                5 -> originalStartTime = nullableDateTimeAdapter.fromJson(reader)
                6 -> status = statusAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("status", "status", reader)
                7 -> summary = nullableStringAdapter.fromJson(reader)
                8 -> description = nullableStringAdapter.fromJson(reader)
                9 -> location = nullableStringAdapter.fromJson(reader)
                10 -> colorId = nullableStringAdapter.fromJson(reader)
                11 -> transparency = transparencyAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("transparency", "transparency", reader)
                12 -> visibility = visibilityAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("visibility", "visibility", reader)
                13 -> guestsCanModify = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("guestsCanModify", "guestsCanModify", reader)
                14 -> guestsCanInviteOthers = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("guestsCanInviteOthers", "guestsCanInviteOthers",
                                reader)
                15 -> guestsCanSeeOtherGuests = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("guestsCanSeeOtherGuests", "guestsCanSeeOtherGuests",
                                reader)
                16 -> attendees = listOfAttendeeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("attendees", "attendees", reader)
                17 -> reminders = remindersAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("reminders", "reminders", reader)
                18 -> attachments = listOfAttachmentAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("attachments", "attachments", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName is called before skipValue, so an unknown key and its value, even a
                    // nested object or array, are both consumed. Parsing then continues with the
                    // next key.
                    reader.skipValue()
                }
            }
        }
        // endObject must run before construction so that the reader is positioned past the closing
        // brace for whoever reads next.
        reader.endObject()
        // Required checks happen here, after all keys are read. For example,
        // {"status":"confirmed"} with every other required key missing throws for
        // endTimeUnspecified, the first required argument that is still null. The throw comes from
        // Util.missingProperty.
        return EventInsert(
                start = start,
                end = end,
                endTimeUnspecified = endTimeUnspecified ?: throw Util.missingProperty("endTimeUnspecified", "endTimeUnspecified", reader),
                recurrence = recurrence,
                recurringEventId = recurringEventId,
                originalStartTime = originalStartTime,
                status = status ?: throw Util.missingProperty("status", "status", reader),
                summary = summary,
                description = description,
                location = location,
                colorId = colorId,
                transparency = transparency ?: throw Util.missingProperty("transparency", "transparency", reader),
                visibility = visibility ?: throw Util.missingProperty("visibility", "visibility", reader),
                guestsCanModify = guestsCanModify ?: throw Util.missingProperty("guestsCanModify", "guestsCanModify", reader),
                guestsCanInviteOthers = guestsCanInviteOthers ?: throw Util.missingProperty("guestsCanInviteOthers", "guestsCanInviteOthers", reader),
                guestsCanSeeOtherGuests = guestsCanSeeOtherGuests ?: throw Util.missingProperty("guestsCanSeeOtherGuests", "guestsCanSeeOtherGuests", reader),
                attendees = attendees ?: throw Util.missingProperty("attendees", "attendees", reader),
                reminders = reminders ?: throw Util.missingProperty("reminders", "reminders", reader),
                attachments = attachments ?: throw Util.missingProperty("attachments", "attachments", reader)
        )
    }


    /**
     * Emits the properties in a fixed order regardless of the order they were read in. Nullable
     * properties are passed to their adapters even when null, so their output depends on those
     * adapters and the writer.
     */
    override fun toJson(writer: JsonWriter, value: EventInsert?) {
        // Null input is rejected outright. Callers that need to write null should use the
        // nullSafe() wrapper, which handles null before this method is reached.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every writer.name call must be followed by exactly one value from an adapter, or the
        // writer's name/value pairing breaks.
        writer.beginObject()
        writer.name("start")
        nullableDateTimeAdapter.toJson(writer, value.start)
        writer.name("end")
        nullableDateTimeAdapter.toJson(writer, value.end)
        writer.name("endTimeUnspecified")
        booleanAdapter.toJson(writer, value.endTimeUnspecified)
        writer.name("recurrence")
        nullableListOfStringAdapter.toJson(writer, value.recurrence)
        writer.name("recurringEventId")
        nullableStringAdapter.toJson(writer, value.recurringEventId)
        writer.name("originalStartTime")
        nullableDateTimeAdapter.toJson(writer, value.originalStartTime)
        writer.name("status")
        statusAdapter.toJson(writer, value.status)
        writer.name("summary")
        nullableStringAdapter.toJson(writer, value.summary)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("location")
        nullableStringAdapter.toJson(writer, value.location)
        writer.name("colorId")
        nullableStringAdapter.toJson(writer, value.colorId)
        writer.name("transparency")
        transparencyAdapter.toJson(writer, value.transparency)
        writer.name("visibility")
        visibilityAdapter.toJson(writer, value.visibility)
        writer.name("guestsCanModify")
        booleanAdapter.toJson(writer, value.guestsCanModify)
        writer.name("guestsCanInviteOthers")
        booleanAdapter.toJson(writer, value.guestsCanInviteOthers)
        writer.name("guestsCanSeeOtherGuests")
        booleanAdapter.toJson(writer, value.guestsCanSeeOtherGuests)
        writer.name("attendees")
        listOfAttendeeAdapter.toJson(writer, value.attendees)
        writer.name("reminders")
        remindersAdapter.toJson(writer, value.reminders)
        writer.name("attachments")
        listOfAttachmentAdapter.toJson(writer, value.attachments)
        writer.endObject()
    }
}
