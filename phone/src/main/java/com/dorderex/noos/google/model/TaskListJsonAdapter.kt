/*
 * Converts a TaskList to and from a JSON object with six string keys, all of them required.
 * fromJson records each recognised key, skips the rest, and builds the TaskList after the object
 * closes; toJson writes the six keys in the same order as options. A JSON null for any key throws
 * while reading, and an absent key throws once the object is consumed.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TaskListJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TaskList>() {
  /**
   * Indices 0 to 5 here match the when branches in fromJson; for example "updated" is 4.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "kind", "etag",
      "title", "updated", "selfLink")

  /**
   * One String adapter serves all six fields; each call site converts a JSON null result into
   * unexpectedNull.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "id")

  /**
   * The capacity 30 is 21 + 8 + 1, the exact length of the result.
   */
  override fun toString(): String = buildString(30) {
    append("GeneratedJsonAdapter(").append("TaskList").append(')')
  }

  override fun fromJson(reader: JsonReader): TaskList {
    var id: String? = null
    var kind: String? = null
    var etag: String? = null
    var title: String? = null
    var updated: String? = null
    var selfLink: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
            reader)
        1 -> kind = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("kind", "kind",
            reader)
        2 -> etag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("etag", "etag",
            reader)
        3 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
            "title", reader)
        4 -> updated = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updated",
            "updated", reader)
        5 -> selfLink = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("selfLink",
            "selfLink", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // An unknown key is dropped together with its value, including any nested object or
          // array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are checked in field order, so a body lacking both id and title reports id.
    return TaskList(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        kind = kind ?: throw Util.missingProperty("kind", "kind", reader),
        etag = etag ?: throw Util.missingProperty("etag", "etag", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        updated = updated ?: throw Util.missingProperty("updated", "updated", reader),
        selfLink = selfLink ?: throw Util.missingProperty("selfLink", "selfLink", reader)
        )
  }

  /**
   * A null TaskList throws rather than being written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: TaskList?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("kind")
    stringAdapter.toJson(writer, value_.kind)
    writer.name("etag")
    stringAdapter.toJson(writer, value_.etag)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("updated")
    stringAdapter.toJson(writer, value_.updated)
    writer.name("selfLink")
    stringAdapter.toJson(writer, value_.selfLink)
    writer.endObject()
  }
}
