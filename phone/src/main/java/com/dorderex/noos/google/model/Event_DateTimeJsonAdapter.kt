/*
 * Converts between an Event.DateTime and a JSON object with the optional string keys date,
 * dateTime and timeZone. One nullable string adapter serves all three. No key is required and
 * there are no defaults to track, so fromJson always calls the constructor directly.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class Event_DateTimeJsonAdapter(moshi: Moshi) : JsonAdapter<Event.DateTime>() {
    private val options: JsonReader.Options = JsonReader.Options.of("date", "dateTime",
            "timeZone")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "date")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("Event.DateTime").append(')')
    }

    override fun fromJson(reader: JsonReader): Event.DateTime {
        var date: String? = null
        var dateTime: String? = null
        var timeZone: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0, 1 or 2 follows the order in options; a missing key or a JSON null leaves
            // the local null, so an empty object {} yields a DateTime with all three fields null.
            when (reader.selectName(options)) {
                0 -> date = nullableStringAdapter.fromJson(reader)
                1 -> dateTime = nullableStringAdapter.fromJson(reader)
                2 -> timeZone = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its whole value are skipped, so unknown keys with nested
                    // objects or arrays are passed over without error.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Event.DateTime(
            date = date,
            dateTime = dateTime,
            timeZone = timeZone
        )
    }

    override fun toJson(writer: JsonWriter, value_: Event.DateTime?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All three keys are written on every call in a fixed order; null fields are passed on to
        // the string adapter unchanged.
        writer.beginObject()
        writer.name("date")
        nullableStringAdapter.toJson(writer, value_.date)
        writer.name("dateTime")
        nullableStringAdapter.toJson(writer, value_.dateTime)
        writer.name("timeZone")
        nullableStringAdapter.toJson(writer, value_.timeZone)
        writer.endObject()
    }
}
