/*
 * Converts Task.Link objects to and from JSON objects keyed "type", "description" and "link". type
 * and link are required non-null strings, and description may be absent or null. fromJson holds
 * the values it reads in local variables until the object closes, then passes them to the
 * Task.Link constructor by position. toJson writes the three keys in that same order.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class Task_LinkJsonAdapter(moshi: Moshi) : JsonAdapter<Task.Link>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type", "description", "link")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "type")

    /**
     * Its results are not checked for null, which is what lets description be missing or
     * explicitly null.
     */
    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "description")

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("Task.Link").append(')')
    }

    override fun fromJson(reader: JsonReader): Task.Link {
        var type0: String? = null
        var description0: String? = null
        var link0: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> type0 = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> description0 = nullableStringAdapter.fromJson(reader)
                2 -> link0 = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("link", "link", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Example: {"type":"t","link":"l","icon":"x"} skips the unknown key "icon" and
                    // yields a Link with a null description.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The arguments are positional, so they must stay in the constructor's parameter order of
        // type, description, link.
        return Task.Link(type0
                ?: throw Util.missingProperty("type", "type", reader),
            description0, link0
                ?: throw Util.missingProperty("link", "link", reader))
    }

    override fun toJson(writer: JsonWriter, value_: Task.Link?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("link")
        stringAdapter.toJson(writer, value_.link)
        writer.endObject()
    }
}
