package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ToDoCheckListItemInsertJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ToDoCheckListItemInsert>() {
  /**
   * The indices 0, 1 and 2 from selectName match the when branches in fromJson, so reordering
   * these names would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("parentId", "displayName", "isChecked")

  /**
   * This one String adapter serves both parentId and displayName.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "parentId")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isChecked")

  @Volatile
  private var constructorRef: Constructor<ToDoCheckListItemInsert>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("ToDoCheckListItemInsert").append(')')
    }

  override fun fromJson(reader: JsonReader): ToDoCheckListItemInsert {
    var parentId: String? = null
    var displayName: String? = null
    var isChecked: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> parentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("parentId",
            "parentId", reader)
        1 -> displayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName",
            "displayName", reader)
        2 -> isChecked = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isChecked", "isChecked",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that holds JSON null has already failed through unexpectedNull, while a key that never
    // appeared leaves its local null and fails here through missingProperty; for example,
    // {"parentId":"a","displayName":"b"} throws for isChecked.
    return ToDoCheckListItemInsert(
        parentId = parentId ?: throw Util.missingProperty("parentId", "parentId", reader),
        displayName = displayName ?: throw Util.missingProperty("displayName", "displayName", reader),
        isChecked = isChecked ?: throw Util.missingProperty("isChecked", "isChecked", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ToDoCheckListItemInsert?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("parentId")
    stringAdapter.toJson(writer, value_.parentId)
    writer.name("displayName")
    stringAdapter.toJson(writer, value_.displayName)
    writer.name("isChecked")
    booleanAdapter.toJson(writer, value_.isChecked)
    writer.endObject()
  }
}
