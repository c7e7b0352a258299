/*
 * Converts between JSON objects and EventsResponse, reading the event list under "value" and two
 * optional links under "@odata.nextLink" and "@odata.deltaLink". fromJson matches each key by
 * index against options, hands each value to a list or string adapter built once from the Moshi
 * instance, skips unknown keys, and fails if "value" is absent or null. toJson writes the three
 * keys back in a fixed order.
 */
package com.dorderex.noos.microsoft.api

import com.dorderex.noos.microsoft.model.Event
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EventsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<EventsResponse>() {
    /**
     * The index order here drives the when branches in fromJson: 0 is "value", 1 is the next link
     * and 2 is the delta link.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("value", "@odata.nextLink", "@odata.deltaLink")

    private val listOfEventAdapter: JsonAdapter<List<Event>> = moshi.adapter(Types.newParameterizedType(List::class.java, Event::class.java), emptySet(), "value")

    /**
     * One nullable adapter serves both link keys.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "nextLink")

    override fun toString(): String = "GeneratedJsonAdapter(EventsResponse)"

    override fun fromJson(reader: JsonReader): EventsResponse {
        var value_: List<Event>? = null
        var nextLink: String? = null
        var deltaLink: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for "value" throws at once instead of leaving value_ null.
                0 -> value_ = listOfEventAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value", reader)
                1 -> nextLink = nullableStringAdapter.fromJson(reader)
                2 -> deltaLink = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unrecognised keys lose both name and value, so the reader stays aligned on
                    // the next key and extra fields never break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If no "value" key was read, missingProperty throws; absent or null links simply stay
        // null.
        return EventsResponse(
                value = value_ ?: throw Util.missingProperty("value__", "value", reader),
                nextLink = nextLink,
                deltaLink = deltaLink
        )
    }

    override fun toJson(writer: JsonWriter, value_: EventsResponse?) {
        if (value_ == null) {
            // Null top-level objects are refused; a caller that must write null wraps this adapter
            // with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        listOfEventAdapter.toJson(writer, value_.value)
        // A null link is written through the writer's nullValue, which by default drops the key
        // unless the writer has serializeNulls set.
        writer.name("@odata.nextLink")
        nullableStringAdapter.toJson(writer, value_.nextLink)
        writer.name("@odata.deltaLink")
        nullableStringAdapter.toJson(writer, value_.deltaLink)
        writer.endObject()
    }
}
