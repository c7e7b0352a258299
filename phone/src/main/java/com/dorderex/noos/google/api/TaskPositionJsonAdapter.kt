/*
 * Reads and writes TaskPosition JSON through Moshi. A String adapter handles the required id, and
 * nullable String and Boolean adapters handle the rest. fromJson accepts fields in any order and
 * skips unknown names. It throws only when id is null or missing.
 */
package com.dorderex.noos.google.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class TaskPositionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TaskPosition>() {
  /**
   * The index order here maps the when branches in fromJson: 0 id, 1 parent, 2 position, 3 hidden,
   * 4 deleted.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "parent", "position",
      "hidden", "deleted")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "parent")

  /**
   * javaObjectType requests the boxed Boolean, so a JSON null reads as null instead of being
   * rejected as a primitive.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "hidden")

  /**
   * The capacity of 34 equals the 21 + 12 + 1 characters appended.
   */
  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(")
      append("TaskPosition")
      append(')')
    }

  public override fun fromJson(reader: JsonReader): TaskPosition {
    var id: String? = null
    var parent: String? = null
    var position: String? = null
    var hidden: Boolean? = null
    var deleted: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for id throws immediately, while a missing id throws after the object
        // ends.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> parent = nullableStringAdapter.fromJson(reader)
        2 -> position = nullableStringAdapter.fromJson(reader)
        3 -> hidden = nullableBooleanAdapter.fromJson(reader)
        4 -> deleted = nullableBooleanAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Optional fields pass through as read, so an absent key and an explicit null both yield null.
    return TaskPosition(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        parent = parent,
        position = position,
        hidden = hidden,
        deleted = deleted
    )
  }

  public override fun toJson(writer: JsonWriter, value_: TaskPosition?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All five names are written in fixed order even when values are null; dropping null entries
    // is left to the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("parent")
    nullableStringAdapter.toJson(writer, value_.parent)
    writer.name("position")
    nullableStringAdapter.toJson(writer, value_.position)
    writer.name("hidden")
    nullableBooleanAdapter.toJson(writer, value_.hidden)
    writer.name("deleted")
    nullableBooleanAdapter.toJson(writer, value_.deleted)
    writer.endObject()
  }
}
