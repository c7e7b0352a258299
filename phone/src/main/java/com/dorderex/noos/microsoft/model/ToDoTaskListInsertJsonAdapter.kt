package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ToDoTaskListInsertJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ToDoTaskListInsert>() {
  /**
   * selectName returns 0 for displayName and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("displayName")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "displayName")

  @Volatile
  private var constructorRef: Constructor<ToDoTaskListInsert>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ToDoTaskListInsert").append(')')
  }

  override fun fromJson(reader: JsonReader): ToDoTaskListInsert {
    var displayName: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null throws here, whereas a missing key throws only after the loop.
            displayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName",
                "displayName", reader)
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            // Both the name and its value must be skipped so the reader sits on the next key.
            reader.skipValue()
        }
      }
    }
    reader.endObject()

    return ToDoTaskListInsert(
        displayName = displayName ?: throw Util.missingProperty("displayName", "displayName",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ToDoTaskListInsert?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("displayName")
    stringAdapter.toJson(writer, value_.displayName)
    writer.endObject()
  }
}
