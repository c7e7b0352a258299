/*
 * Converts TaskListResponse to and from JSON through Moshi. The sub-adapters it delegates to are
 * fetched from the Moshi instance once, at construction, and then reused for every call. fromJson
 * reads the object in one pass and matches each name against the options table by index. kind and
 * etag are required, while items may be absent.
 */
package com.dorderex.noos.google.api

import com.dorderex.noos.google.model.Task
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class TaskListResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TaskListResponse>() {
  /**
   * The index order here drives the when branches in fromJson: 0 is kind, 1 is etag, 2 is
   * nextPageToken and 3 is items.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("kind", "etag", "nextPageToken",
      "items")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "kind")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nextPageToken")

  private val listOfTaskAdapter: JsonAdapter<List<Task>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Task::class.java), emptySet(),
      "items")

  /**
   * The capacity of 38 equals the 21 + 16 + 1 characters of the three appended parts.
   */
  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(")
      append("TaskListResponse")
      append(')')
    }

  public override fun fromJson(reader: JsonReader): TaskListResponse {
    var kind: String? = null
    var etag: String? = null
    var nextPageToken: String? = null
    var items: List<Task>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for kind fails here at once, whereas a missing kind is only caught
        // after the loop.
        0 -> kind = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("kind", "kind", reader)
        1 -> etag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("etag", "etag", reader)
        2 -> nextPageToken = nullableStringAdapter.fromJson(reader)
        // A null items value throws, yet an absent items key falls back to an empty list below.
        3 -> items = listOfTaskAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items", "items",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The name and its value are both consumed, so the reader lands on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a key repeats, the last value read wins, because each branch overwrites its local.
    return TaskListResponse(
        kind = kind ?: throw Util.missingProperty("kind", "kind", reader),
        etag = etag ?: throw Util.missingProperty("etag", "etag", reader),
        nextPageToken = nextPageToken,
        items = items ?: emptyList()
    )
  }

  public override fun toJson(writer: JsonWriter, value_: TaskListResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("kind")
    stringAdapter.toJson(writer, value_.kind)
    writer.name("etag")
    stringAdapter.toJson(writer, value_.etag)
    writer.name("nextPageToken")
    // The token is written even when null; whether the name survives then depends on the writer's
    // serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.nextPageToken)
    writer.name("items")
    listOfTaskAdapter.toJson(writer, value_.items)
    writer.endObject()
  }
}
