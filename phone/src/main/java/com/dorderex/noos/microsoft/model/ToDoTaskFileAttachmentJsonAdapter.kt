package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```
 * {
 *   "id": "String (identifier)",
 *   "name": "String",
 *   "contentType": "string",
 *   "contentBytes": "string",
 *   "size": 512
 * }
 * ```
 */
class ToDoTaskFileAttachmentJsonAdapter(moshi: Moshi) : JsonAdapter<ToDoTaskFileAttachment>() {
    /**
     * Indexes returned by selectName follow this list: id 0, name 1, contentType 2, contentBytes
     * 3, size 4. The when branches below rely on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "contentType", "contentBytes", "size")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "contentType")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "size")

    override fun toString(): String = "GeneratedJsonAdapter(ToDoTaskFileAttachment)"

    override fun fromJson(reader: JsonReader): ToDoTaskFileAttachment {
        var id: String? = null
        var name: String? = null
        var contentType: String? = null
        var contentBytes: String? = null
        // size is held as a nullable Int so that a missing key can be told apart from a real 0.
        var size: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> contentType = nullableStringAdapter.fromJson(reader)
                3 -> contentBytes = nullableStringAdapter.fromJson(reader)
                // A JSON null for size throws here rather than defaulting to 0.
                4 -> size = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("size", "size", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        @Suppress("UNCHECKED_CAST", "unused", "IMPLICIT_CAST_TO_ANY")
        return when {
            // Checks run in this order, so an object missing both name and size reports name.
            // Example: {"id":"a","name":"f.txt"} passes the first two checks and throws on size.
            id == null -> throw Util.missingProperty("id", "id", reader)
            name == null -> throw Util.missingProperty("name", "name", reader)
            size == null -> throw Util.missingProperty("size", "size", reader)
            else -> ToDoTaskFileAttachment(id, name, contentType, contentBytes, size)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ToDoTaskFileAttachment?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("contentType")
        nullableStringAdapter.toJson(writer, value_.contentType)
        writer.name("contentBytes")
        // A null contentType or contentBytes is written as a JSON null, which the writer may drop
        // along with its key unless serializeNulls is on.
        nullableStringAdapter.toJson(writer, value_.contentBytes)
        writer.name("size")
        intAdapter.toJson(writer, value_.size)
        writer.endObject()
    }
}
