/*
 * Converts TaskListUpdate objects to and from JSON objects whose keys "id" and "title" are both
 * required and must not be null. fromJson matches each key against options, reads its value
 * through the shared string adapter into a local variable, and builds the object only after the
 * JSON object closes. toJson writes the two keys in a fixed order.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class TaskListUpdateJsonAdapter(moshi: Moshi) : JsonAdapter<TaskListUpdate>() {
    /**
     * The position of each name here is the index selectName returns in fromJson, so reordering
     * these names means reordering the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "id")

    @Volatile
    private var constructorRef: Constructor<TaskListUpdate>? = null

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("TaskListUpdate").append(')')
    }

    override fun fromJson(reader: JsonReader): TaskListUpdate {
        var id0: String? = null
        var title0: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value wins because the local variable is simply
            // reassigned.
            when (reader.selectName(options)) {
                0 -> id0 = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title0 = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // For {"id":"a","title":"b","extra":1}, the key "extra" matches no option, so
                    // its name and value are both skipped and the result still builds.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An explicit JSON null fails earlier with unexpectedNull, while a key that never appeared
        // fails here with missingProperty.
        return TaskListUpdate(id = id0
                ?: throw Util.missingProperty("id", "id", reader),
            title = title0
                ?: throw Util.missingProperty("title", "title", reader))
    }

    override fun toJson(writer: JsonWriter, value_: TaskListUpdate?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.endObject()
    }
}
