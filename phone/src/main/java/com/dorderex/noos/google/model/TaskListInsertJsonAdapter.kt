/*
 * Converts a TaskListInsert to and from a JSON object whose only key is "title", which must be
 * present and non-null. localId is neither read nor written, so a decoded instance keeps its
 * default null localId.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TaskListInsertJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TaskListInsert>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "title")

  /**
   * The capacity 36 is 21 for "GeneratedJsonAdapter(", 14 for "TaskListInsert" and 1 for ")".
   */
  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("TaskListInsert").append(')')
  }

  override fun fromJson(reader: JsonReader): TaskListInsert {
    var title: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
            "title", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing title throws only after endObject; a JSON null title has already thrown inside the
    // loop.
    return TaskListInsert(
        title = title ?: throw Util.missingProperty("title", "title", reader)
        )
  }

  override fun toJson(writer: JsonWriter, value_: TaskListInsert?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }
}
