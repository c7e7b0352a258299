package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class ToDoTask_LinkedResourceJsonAdapter(moshi: Moshi) : JsonAdapter<ToDoTask.LinkedResource>() {
  /**
   * selectName in fromJson returns the index in this list, so 0 means displayName and 1 means
   * webUrl.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("displayName", "webUrl")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "displayName")

  override fun toString(): String = "GeneratedJsonAdapter(" + "ToDoTask.LinkedResource" + ")"

  override fun fromJson(reader: JsonReader): ToDoTask.LinkedResource {
    var displayName: String? = null
    var webUrl: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> displayName = nullableStringAdapter.fromJson(reader)
        1 -> webUrl = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are dropped along with their values, so extra fields don't break parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ToDoTask.LinkedResource(
        displayName = displayName,
        webUrl = webUrl
    )
  }

  override fun toJson(writer: JsonWriter, value_: ToDoTask.LinkedResource?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("displayName")
    nullableStringAdapter.toJson(writer, value_.displayName)
    writer.name("webUrl")
    nullableStringAdapter.toJson(writer, value_.webUrl)
    writer.endObject()
  }
}
