/*
 * Converts TaskUpdate objects to and from JSON with six keys. id, title, status and notes must be
 * present and non-null, while parentId and due may be absent or null. fromJson collects each
 * matched value into a local variable and skips unknown keys. It constructs the TaskUpdate only
 * after endObject, which is when it checks that the required values are present. toJson writes all
 * six names in the same order every time.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class TaskUpdateJsonAdapter(moshi: Moshi) : JsonAdapter<TaskUpdate>() {
    /**
     * This order fixes the indices selectName returns, from 0 for id through 5 for due, and they
     * must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "parentId", "title",
            "status", "notes", "due")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "id")

    /**
     * This is the same String type as stringAdapter, but fromJson never null-checks what it
     * returns, so a JSON null for parentId or due stays null.
     */
    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "parentId")

    @Volatile
    private var constructorRef: Constructor<TaskUpdate>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("TaskUpdate").append(')')
    }

    override fun fromJson(reader: JsonReader): TaskUpdate {
        var id0: String? = null
        var parentId0: String? = null
        var title0: String? = null
        var status0: String? = null
        var notes0: String? = null
        var due0: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id0 = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                // Whether parentId is missing or explicitly null, no error is raised and parentId0
                // is left null.
                1 -> parentId0 = nullableStringAdapter.fromJson(reader)
                2 -> title0 = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)
                3 -> status0 = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("status", "status", reader)
                4 -> notes0 = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("notes", "notes", reader)
                5 -> due0 = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"id":"1","title":"t","status":"s"} reaches this point with notes0 null, so
        // missingProperty("notes") throws, since parentId and due are the only optional keys.
        return TaskUpdate(id = id0
                ?: throw Util.missingProperty("id", "id", reader),
            parentId = parentId0,
            title = title0
                ?: throw Util.missingProperty("title", "title", reader),
            status = status0
                ?: throw Util.missingProperty("status", "status", reader),
            notes = notes0
                ?: throw Util.missingProperty("notes", "notes", reader),
            due = due0)
    }

    override fun toJson(writer: JsonWriter, value_: TaskUpdate?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("parentId")
        // A null parentId or due is still handed to the adapter after its name is written, so
        // whether the pair appears in the output depends on how the writer handles null values.
        nullableStringAdapter.toJson(writer, value_.parentId)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("notes")
        stringAdapter.toJson(writer, value_.notes)
        writer.name("due")
        nullableStringAdapter.toJson(writer, value_.due)
        writer.endObject()
    }
}
