/*
 * Converts a Task to and from a fifteen-key JSON object through Moshi's streaming reader and
 * writer. fromJson gathers the recognised keys into local variables and builds the Task after the
 * object closes, while toJson writes every key back in one fixed order. id, kind and etag are
 * required and fail on JSON null or absence; the other twelve fields may be null.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TaskJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Task>() {
  /**
   * A key's position in this list is the index selectName returns, so the when branches in
   * fromJson must keep this order; for example "notes" is entry 8 and fills the notes variable.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "kind",
      "etag", "title", "updated", "selfLink", "parent", "position", "notes", "status",
      "due", "completed", "deleted", "hidden", "links")

  /**
   * Shared by id, kind and etag; each caller turns a JSON null this adapter returns into an
   * exception.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "id")

  /**
   * Resolves the same String type, but typed nullable so the nine optional text fields accept JSON
   * null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  /**
   * javaObjectType gives the boxed Boolean, so deleted and hidden can hold null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "deleted")

  private val nullableListOfLinkAdapter: JsonAdapter<List<Task.Link>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Task.Link::class.java),
      emptySet(), "links")

  /**
   * The capacity 26 is the exact length of the result: 21 for "GeneratedJsonAdapter(", 4 for
   * "Task" and 1 for ")".
   */
  override fun toString(): String = buildString(26) {
    append("GeneratedJsonAdapter(").append("Task").append(')')
  }

  /**
   * A repeated key overwrites its earlier value, and a key that never appears leaves its local
   * variable null.
   */
  override fun fromJson(reader: JsonReader): Task {
    var id: String? = null
    var kind: String? = null
    var etag: String? = null
    var title: String? = null
    var updated: String? = null
    var selfLink: String? = null
    var parent: String? = null
    var position: String? = null
    var notes: String? = null
    var status: String? = null
    var due: String? = null
    var completed: String? = null
    var deleted: Boolean? = null
    var hidden: Boolean? = null
    var links: List<Task.Link>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null throws here at once, naming the property and the reader's path.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
            reader)
        1 -> kind = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("kind", "kind",
            reader)
        2 -> etag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("etag", "etag",
            reader)
        3 -> title = nullableStringAdapter.fromJson(reader)
        4 -> updated = nullableStringAdapter.fromJson(reader)
        5 -> selfLink = nullableStringAdapter.fromJson(reader)
        6 -> parent = nullableStringAdapter.fromJson(reader)
        7 -> position = nullableStringAdapter.fromJson(reader)
        8 -> notes = nullableStringAdapter.fromJson(reader)
        9 -> status = nullableStringAdapter.fromJson(reader)
        10 -> due = nullableStringAdapter.fromJson(reader)
        11 -> completed = nullableStringAdapter.fromJson(reader)
        12 -> deleted = nullableBooleanAdapter.fromJson(reader)
        13 -> hidden = nullableBooleanAdapter.fromJson(reader)
        14 -> links = nullableListOfLinkAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Name and value are both consumed so the reader sits on the next key; any nested object
          // or array under an unknown key is skipped whole.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent required field throws missingProperty only here, after endObject has consumed the
    // whole object.
    return Task(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        kind = kind ?: throw Util.missingProperty("kind", "kind", reader),
        etag = etag ?: throw Util.missingProperty("etag", "etag", reader),
        title = title,
        updated = updated,
        selfLink = selfLink,
        parent = parent,
        position = position,
        notes = notes,
        status = status,
        due = due,
        completed = completed,
        deleted = deleted,
        hidden = hidden,
        links = links
        )
  }

  /**
   * A null Task is rejected rather than written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: Task?) {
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
    // A null optional value goes out as JSON null; whether its name is kept depends on the
    // writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("updated")
    nullableStringAdapter.toJson(writer, value_.updated)
    writer.name("selfLink")
    nullableStringAdapter.toJson(writer, value_.selfLink)
    writer.name("parent")
    nullableStringAdapter.toJson(writer, value_.parent)
    writer.name("position")
    nullableStringAdapter.toJson(writer, value_.position)
    writer.name("notes")
    nullableStringAdapter.toJson(writer, value_.notes)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("due")
    nullableStringAdapter.toJson(writer, value_.due)
    writer.name("completed")
    nullableStringAdapter.toJson(writer, value_.completed)
    writer.name("deleted")
    nullableBooleanAdapter.toJson(writer, value_.deleted)
    writer.name("hidden")
    nullableBooleanAdapter.toJson(writer, value_.hidden)
    writer.name("links")
    nullableListOfLinkAdapter.toJson(writer, value_.links)
    writer.endObject()
  }
}
