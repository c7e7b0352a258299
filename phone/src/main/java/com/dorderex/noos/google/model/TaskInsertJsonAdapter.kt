/*
 * Converts TaskInsert to and from JSON for Moshi, and handles only title, status, notes and due.
 * Reading walks the object once, matches names by index into options, skips unknown keys and
 * builds the object after endObject. Writing always emits all four keys in a fixed order.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TaskInsertJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TaskInsert>() {
  /**
   * Indices 0 to 3 here must match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "title",
      "status",
      "notes",
      "due")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "title")
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "due")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("TaskInsert").append(')') }

  /**
   * Transient fields are never read, so localId, parentId, allDay, dueMinute and timeZone come
   * back as null.
   */
  override fun fromJson(reader: JsonReader): TaskInsert {
    reader.beginObject()
    var title: String? = null
    var status: String? = null
    var notes: String? = null
    var due: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a required string throws here, while a missing key is caught
        // later by missingProperty.
        0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
                reader)
        1 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                "status", reader)
        2 -> notes = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("notes", "notes",
                reader)
        // due accepts null, so both a null value and a missing key leave it null.
        3 -> due = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TaskInsert(
        title = title ?: throw Util.missingProperty("title", "title", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader),
        notes = notes ?: throw Util.missingProperty("notes", "notes", reader),
        due = due
        )
  }

  /**
   * Transient fields are never written.
   */
  override fun toJson(writer: JsonWriter, value: TaskInsert?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.name("notes")
    stringAdapter.toJson(writer, value.notes)
    writer.name("due")
    nullableStringAdapter.toJson(writer, value.due)
    writer.endObject()
  }
}
