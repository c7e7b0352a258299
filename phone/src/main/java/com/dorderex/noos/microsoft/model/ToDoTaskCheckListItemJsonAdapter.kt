package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```
 * {
 *   "id": "string (identifier)",
 *   "displayName": "String",
 *   "isChecked": true
 * }
 * ```
 */
internal class ToDoTaskCheckListItemJsonAdapter(moshi: Moshi) : JsonAdapter<ToDoTaskCheckListItem>() {
    /**
     * selectName returns a key's index in this list, so the when branches 0, 1 and 2 depend on
     * this order; reordering the names means reordering the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "displayName", "isChecked")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "displayName")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.java, emptySet(), "isChecked")

    override fun toString(): String = "GeneratedJsonAdapter(ToDoTaskCheckListItem)"

    override fun fromJson(reader: JsonReader): ToDoTaskCheckListItem {
        var id: String? = null
        var displayName: String? = null
        var isChecked: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for id fails here at once, while a missing id key is only caught
                // after the loop.
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                // An explicit null and an absent key both leave displayName null.
                1 -> displayName = nullableStringAdapter.fromJson(reader)
                2 -> isChecked = nullableBooleanAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName plus skipValue consume the unmatched key and its whole value,
                    // nested objects included, so the loop stays on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        @Suppress("UNCHECKED_CAST", "unused", "IMPLICIT_CAST_TO_ANY")
        return when {
            // Example: {"displayName":"Milk"} reaches here with id still null and throws.
            id == null -> throw Util.missingProperty("id", "id", reader)
            else -> ToDoTaskCheckListItem(id, displayName, isChecked)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ToDoTaskCheckListItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("displayName")
        // A null displayName is passed to the writer as a JSON null, and whether the key appears
        // depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.displayName)
        writer.name("isChecked")
        nullableBooleanAdapter.toJson(writer, value_.isChecked)
        writer.endObject()
    }
}
