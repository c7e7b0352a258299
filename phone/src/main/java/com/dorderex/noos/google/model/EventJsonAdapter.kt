/*
 * Converts a calendar Event to and from a JSON object using Moshi, with one child adapter per
 * property type. Reading walks the object's keys, matches each one against a fixed name table and
 * stores its value in a local, while a bit mask records which of ten defaulted properties were
 * present. If all ten were seen, Event's primary constructor is called directly. Otherwise
 * Kotlin's synthetic default-argument constructor is found by reflection, cached in a volatile
 * field and called with the mask, so absent properties take their declared defaults. Writing emits
 * every property in the same order as the name table.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Uses the Moshi instance only to resolve child adapters at construction time; the only mutable
 * field is the cached constructor.
 */
class EventJsonAdapter(moshi: Moshi) : JsonAdapter<Event>() {

    /**
     * Each name's position is the index that selectName returns, and the branches in fromJson are
     * numbered to match. Reordering, inserting or removing a name means renumbering those branches
     * and, for defaulted properties, their mask bits.
     */
    private val options = JsonReader.Options.of("id", "etag", "start", "end",
        "endTimeUnspecified", "recurrence", "recurringEventId", "originalStartTime", "status",
        "summary", "description", "location", "colorId", "hangoutLink", "htmlLink",
        "transparency", "visibility", "guestsCanModify", "guestsCanInviteOthers",
        "guestsCanSeeOtherGuests", "creator", "organizer", "attendees", "reminders",
        "attachments")
    /**
     * Shared by id and etag. It can still return null on a JSON null, which fromJson turns into an
     * error. The last argument is the property name Moshi uses in its error messages.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java,
        emptySet(), "id")
    private val nullableDateTimeAdapter = moshi.adapter<Event.DateTime?>(Event.DateTime::class.java,
        emptySet(), "start")
    /**
     * Resolved for the primitive boolean type and shared by the four flag properties.
     */
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!,
        emptySet(), "endTimeUnspecified")
    /**
     * Types.newParameterizedType builds the List<String> type, so Moshi resolves an adapter that
     * knows the element type is String.
     */
    private val nullableListOfStringAdapter = moshi.adapter<List<String>?>(Types.newParameterizedType(
            List::class.java, String::class.java),
        emptySet(), "recurrence")
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java,
        emptySet(), "recurringEventId")
    private val statusAdapter = moshi.adapter<Event.Status>(Event.Status::class.java,
        emptySet(), "status")
    private val transparencyAdapter = moshi.adapter<Event.Transparency>(Event.Transparency::class.java,
        emptySet(), "transparency")
    private val visibilityAdapter = moshi.adapter<Event.Visibility>(Event.Visibility::class.java,
        emptySet(), "visibility")
    private val nullableCreatorAdapter = moshi.adapter<Event.Creator?>(Event.Creator::class.java,
        emptySet(), "creator")
    private val nullableOrganizerAdapter = moshi.adapter<Event.Organizer?>(Event.Organizer::class.java,
        emptySet(), "organizer")
    /**
     * This list type is non-null, so fromJson rejects a JSON null for attendees, unlike the
     * nullable lists and objects above.
     */
    private val listOfAttendeeAdapter = moshi.adapter<List<Event.Attendee>>(Types.newParameterizedType(
            List::class.java, Event.Attendee::class.java),
        emptySet(), "attendees")
    private val remindersAdapter = moshi.adapter<Event.Reminders>(Event.Reminders::class.java,
        emptySet(), "reminders")
    private val listOfAttachmentAdapter = moshi.adapter<List<Event.Attachment>>(Types.newParameterizedType(
            List::class.java, Event.Attachment::class.java),
        emptySet(), "attachments")

    @Volatile
    private var constructorRef: Constructor<Event>? = null
    override fun toString(): String {
        // Capacity 27 is exactly the length of the result: 20 for GeneratedJsonAdapter, 1 for each
        // parenthesis and 5 for Event.
        return buildString(27) {
            append("GeneratedJsonAdapter(").append("Event").append(')')
        }
    }

    /**
     * Builds an Event from one JSON object. It throws if id or etag is missing, if a non-null
     * property is given JSON null, or if a child adapter fails. A key that appears twice keeps its
     * last value.
     */
    override fun fromJson(reader: JsonReader): Event {
        var id: String? = null
        var etag: String? = null
        var start: Event.DateTime? = null
        var end: Event.DateTime? = null
        // This false is only a placeholder. If the key never appears, its mask bit stays set and
        // the synthetic constructor ignores this argument in favour of Event's own default.
        var endTimeUnspecified: Boolean? = false
        var recurrence: List<String>? = null
        var recurringEventId: String? = null
        var originalStartTime: Event.DateTime? = null
        var status: Event.Status? = null
        var summary: String? = null
        var description: String? = null
        var location: String? = null
        var colorId: String? = null
        var hangoutLink: String? = null
        var htmlLink: String? = null
        var transparency: Event.Transparency? = null
        var visibility: Event.Visibility? = null
        var guestsCanModify: Boolean? = false
        var guestsCanInviteOthers: Boolean? = false
        var guestsCanSeeOtherGuests: Boolean? = false
        var creator: Event.Creator? = null
        var organizer: Event.Organizer? = null
        var attendees: List<Event.Attendee>? = null
        var reminders: Event.Reminders? = null
        var attachments: List<Event.Attachment>? = null
        // Starts with all 32 bits set. Bit i stands for constructor parameter i, and a set bit
        // tells the Kotlin default-argument constructor to use the declared default for that
        // parameter. Only the ten defaulted properties ever clear their bit.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index into options, or -1 for a name not in the table.
            when (reader.selectName(options)) {
                // A JSON null for id fails here, while a missing id is reported only after the
                // whole object is read.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                    reader)
                1 -> etag = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("etag", "etag", reader)
                // Nullable properties accept JSON null as it is and leave the mask untouched.
                2 -> start = nullableDateTimeAdapter.fromJson(reader)
                3 -> end = nullableDateTimeAdapter.fromJson(reader)
                4 -> {
                    endTimeUnspecified = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("endTimeUnspecified", "endTimeUnspecified",
                            reader)
                    // Clears bit 4, endTimeUnspecified's parameter position, so the constructor
                    // uses the parsed value instead of the default.
                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }
                5 -> recurrence = nullableListOfStringAdapter.fromJson(reader)
                6 -> recurringEventId = nullableStringAdapter.fromJson(reader)
                7 -> originalStartTime = nullableDateTimeAdapter.fromJson(reader)
                8 -> {
                    status = statusAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("status", "status", reader)
                    // Bit 8 matches status, the ninth constructor parameter.
                    mask0 = mask0 and 0xFFFFFEFF.toInt()
                }
                9 -> summary = nullableStringAdapter.fromJson(reader)
                10 -> description = nullableStringAdapter.fromJson(reader)
                11 -> location = nullableStringAdapter.fromJson(reader)
                12 -> colorId = nullableStringAdapter.fromJson(reader)
                13 -> hangoutLink = nullableStringAdapter.fromJson(reader)
                14 -> htmlLink = nullableStringAdapter.fromJson(reader)
                15 -> {
                    transparency = transparencyAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("transparency", "transparency", reader)
                    // Bits 15 through 19 track transparency, visibility and the three guest flags,
                    // in parameter order.
                    mask0 = mask0 and 0xFFFF7FFF.toInt()
                }
                16 -> {
                    visibility = visibilityAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("visibility", "visibility", reader)
                    mask0 = mask0 and 0xFFFEFFFF.toInt()
                }
                17 -> {
                    guestsCanModify = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("guestsCanModify", "guestsCanModify", reader)
                    mask0 = mask0 and 0xFFFDFFFF.toInt()
                }
                18 -> {
                    guestsCanInviteOthers = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("guestsCanInviteOthers",
                            "guestsCanInviteOthers", reader)
                    mask0 = mask0 and 0xFFFBFFFF.toInt()
                }
                19 -> {
                    guestsCanSeeOtherGuests = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("guestsCanSeeOtherGuests",
                            "guestsCanSeeOtherGuests", reader)
                    mask0 = mask0 and 0xFFF7FFFF.toInt()
                }
                20 -> creator = nullableCreatorAdapter.fromJson(reader)
                21 -> organizer = nullableOrganizerAdapter.fromJson(reader)
                22 -> {
                    attendees = listOfAttendeeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("attendees", "attendees", reader)
                    // Bits 22, 23 and 24 track attendees, reminders and attachments; none of these
                    // three may be JSON null.
                    mask0 = mask0 and 0xFFBFFFFF.toInt()
                }
                23 -> {
                    reminders = remindersAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("reminders", "reminders", reader)
                    mask0 = mask0 and 0xFF7FFFFF.toInt()
                }
                24 -> {
                    attachments = listOfAttachmentAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("attachments", "attachments", reader)
                    mask0 = mask0 and 0xFEFFFFFF.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped, name and value together, so extra fields in the
                    // payload neither fail the read nor reach Event.
                    reader.skipValue()
                }
            }
        }
        // endObject must come after the loop has consumed every name; before that, the reader is
        // not positioned at the closing brace.
        reader.endObject()
        // 0xFE307EEF is -1 with exactly bits 4, 8, 15–19 and 22–24 cleared, meaning every
        // defaulted property was present. Byte by byte from the low end: 0xFF minus bit 4 gives
        // 0xEF, minus bits 8 and 15 gives 0x7E, minus bits 16–19, 22 and 23 gives 0x30, and minus
        // bit 24 gives 0xFE.
        if (mask0 == 0xFE307EEF.toInt()) {
            // Every defaulted property was read, so the non-null assertions hold and no reflection
            // is needed.
            return Event(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                etag = etag ?: throw Util.missingProperty("etag", "etag", reader),
                start = start,
                end = end,
                endTimeUnspecified = endTimeUnspecified!!,
                recurrence = recurrence,
                recurringEventId = recurringEventId,
                originalStartTime = originalStartTime,
                status = status!!,
                summary = summary,
                description = description,
                location = location,
                colorId = colorId,
                hangoutLink = hangoutLink,
                htmlLink = htmlLink,
                transparency = transparency!!,
                visibility = visibility!!,
                guestsCanModify = guestsCanModify!!,
                guestsCanInviteOthers = guestsCanInviteOthers!!,
                guestsCanSeeOtherGuests = guestsCanSeeOtherGuests!!,
                creator = creator,
                organizer = organizer,
                attendees = attendees!!,
                reminders = reminders!!,
                attachments = attachments!!
            )
        } else {
            // The parameter types must match Event's constructor exactly, followed by the Int mask
            // and the marker type that identify Kotlin's synthetic default-argument constructor.
            // Any change to Event's constructor needs the same change here.
            val localConstructorRef = this.constructorRef ?: Event::class.java.getDeclaredConstructor(
                String::class.java, String::class.java,
                Event.DateTime::class.java, Event.DateTime::class.java,
                Boolean::class.javaPrimitiveType, List::class.java, String::class.java,
                Event.DateTime::class.java, Event.Status::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, Event.Transparency::class.java, Event.Visibility::class.java,
                Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Event.Creator::class.java,
                Event.Organizer::class.java, List::class.java, Event.Reminders::class.java,
                List::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            // Example: an object with only id, etag and status leaves mask0 at 0xFFFFFEFF, so this
            // path runs and Event fills the other nine defaulted properties itself, ignoring the
            // values passed for them. The Boolean locals are never null here, which matters
            // because reflection unboxes them into primitive parameters.
            return localConstructorRef.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                etag ?: throw Util.missingProperty("etag", "etag", reader),
                start,
                end,
                endTimeUnspecified,
                recurrence,
                recurringEventId,
                originalStartTime,
                status,
                summary,
                description,
                location,
                colorId,
                hangoutLink,
                htmlLink,
                transparency,
                visibility,
                guestsCanModify,
                guestsCanInviteOthers,
                guestsCanSeeOtherGuests,
                creator,
                organizer,
                attendees,
                reminders,
                attachments,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * Writes every property under its JSON name, in the table's order. Nulls are passed to the
     * child adapters, and the writer's serializeNulls setting decides whether their keys appear.
     */
    override fun toJson(writer: JsonWriter, value: Event?) {
        // The adapter handles only non-null Events; callers that may hold null must wrap it with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("etag")
        stringAdapter.toJson(writer, value.etag)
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
        writer.name("hangoutLink")
        nullableStringAdapter.toJson(writer, value.hangoutLink)
        writer.name("htmlLink")
        nullableStringAdapter.toJson(writer, value.htmlLink)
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
        writer.name("creator")
        nullableCreatorAdapter.toJson(writer, value.creator)
        writer.name("organizer")
        nullableOrganizerAdapter.toJson(writer, value.organizer)
        writer.name("attendees")
        listOfAttendeeAdapter.toJson(writer, value.attendees)
        writer.name("reminders")
        remindersAdapter.toJson(writer, value.reminders)
        writer.name("attachments")
        listOfAttachmentAdapter.toJson(writer, value.attachments)
        writer.endObject()
    }
}
