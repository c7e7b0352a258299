package com.dorderex.noos.microsoft.model

import com.dorderex.noos.microsoft.model.ToDoTaskList.WellKnownListName
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ToDoTaskListJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ToDoTaskList>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "displayName", "isOwner",
      "isShared", "wellknownListName", "@odata.etag")

  /**
   * Reused for id, displayName and etag, though it is created under the name id.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "isOwner")

  private val wellKnownListNameAdapter: JsonAdapter<WellKnownListName> =
      moshi.adapter<WellKnownListName>(WellKnownListName::class.java, emptySet(),
      "wellknownListName")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ToDoTaskList").append(')')
  }

  override fun fromJson(reader: JsonReader): ToDoTaskList {
    var id: String? = null
    var displayName: String? = null
    var isOwner: Boolean? = null
    var isShared: Boolean? = null
    var wellknownListName: WellKnownListName? = null
    var etag: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A duplicate key overwrites the earlier value, since each branch just assigns.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> displayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName",
                "displayName", reader)
        2 -> isOwner = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isOwner",
                "isOwner", reader)
        3 -> isShared = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isShared",
                "isShared", reader)
        4 -> wellknownListName = wellKnownListNameAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("wellknownListName", "wellknownListName", reader)
        // Errors name the Kotlin property etag alongside the JSON key "@odata.etag".
        5 -> etag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("etag",
                "@odata.etag", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Each local still null here means its key never appeared, and missingProperty throws, e.g. an
    // object lacking isShared fails even with the other five present.
    return ToDoTaskList(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        displayName = displayName ?: throw Util.missingProperty("displayName", "displayName",
            reader),
        isOwner = isOwner ?: throw Util.missingProperty("isOwner", "isOwner", reader),
        isShared = isShared ?: throw Util.missingProperty("isShared", "isShared", reader),
        wellknownListName = wellknownListName ?: throw Util.missingProperty("wellknownListName",
            "wellknownListName", reader),
        etag = etag ?: throw Util.missingProperty("etag", "@odata.etag", reader)
    )
  }

  /**
   * A null value throws rather than writing a JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: ToDoTaskList?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("displayName")
    stringAdapter.toJson(writer, value_.displayName)
    writer.name("isOwner")
    booleanAdapter.toJson(writer, value_.isOwner)
    writer.name("isShared")
    booleanAdapter.toJson(writer, value_.isShared)
    writer.name("wellknownListName")
    // The enum goes out through Moshi's enum adapter as its constant name, e.g. defaultList.
    wellKnownListNameAdapter.toJson(writer, value_.wellknownListName)
    writer.name("@odata.etag")
    stringAdapter.toJson(writer, value_.etag)
    writer.endObject()
  }
}
