/*
 * Reads and writes an Event.Reminder as a JSON object with the keys minutes and method. minutes
 * goes through a primitive int adapter and method through the adapter Moshi supplies for
 * Event.ReminderMethod. Both keys are required and neither may be null, and fromJson throws if
 * either is absent or null.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class Event_ReminderJsonAdapter(moshi: Moshi) : JsonAdapter<Event.Reminder>() {
    private val options: JsonReader.Options = JsonReader.Options.of("minutes", "method")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "minutes")

    private val reminderMethodAdapter: JsonAdapter<Event.ReminderMethod> =
        moshi.adapter(Event.ReminderMethod::class.java, emptySet(), "method")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("Event.Reminder").append(')')
    }

    override fun fromJson(reader: JsonReader): Event.Reminder {
        // Boxed nullable locals let fromJson tell an absent key apart from a value that was read.
        var minutes: Int? = null
        var method: Event.ReminderMethod? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws here at once, whereas an absent key throws only after the
                // whole object has been read.
                0 -> minutes = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minutes",
                        "minutes", reader)
                1 -> method = reminderMethodAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("method", "method", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"minutes":10} leaves method null after the loop, so missingProperty is thrown
        // for method, not minutes.
        return Event.Reminder(
            minutes = minutes ?: throw Util.missingProperty("minutes", "minutes", reader),
            method = method ?: throw Util.missingProperty("method", "method", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Event.Reminder?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("minutes")
        intAdapter.toJson(writer, value_.minutes)
        writer.name("method")
        reminderMethodAdapter.toJson(writer, value_.method)
        writer.endObject()
    }
}
