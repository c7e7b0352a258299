/*
 * Converts between TaskFileAttachmentResponse and a JSON object whose only known key is "value",
 * an array of file attachments. fromJson reads keys through options, passes the array to a list
 * adapter obtained once from Moshi, and skips every other key. It requires "value" to be present
 * and non-null, and toJson writes it back as a one-key object.
 */
package com.dorderex.noos.microsoft.api

import com.dorderex.noos.microsoft.model.ToDoTaskFileAttachment
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TaskFileAttachmentResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TaskFileAttachmentResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value")

    private val listOfToDoTaskFileAttachmentAdapter: JsonAdapter<List<ToDoTaskFileAttachment>> = moshi.adapter(Types.newParameterizedType(List::class.java, ToDoTaskFileAttachment::class.java), emptySet(), "value")

    override fun toString(): String = "GeneratedJsonAdapter(TaskFileAttachmentResponse)"

    override fun fromJson(reader: JsonReader): TaskFileAttachmentResponse {
        var value_: List<ToDoTaskFileAttachment>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null array throws here, naming both the property and the JSON key.
                0 -> value_ = listOfToDoTaskFileAttachmentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value", reader)
                -1 -> {
                    // Both name and value are consumed so the loop resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent "value" throws, while an empty array yields an empty list.
        return TaskFileAttachmentResponse(value_ ?: throw Util.missingProperty("value__", "value", reader))
    }

    override fun toJson(writer: JsonWriter, value_: TaskFileAttachmentResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        listOfToDoTaskFileAttachmentAdapter.toJson(writer, value_.value)
        writer.endObject()
    }
}
