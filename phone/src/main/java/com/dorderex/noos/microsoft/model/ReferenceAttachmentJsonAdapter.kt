/*
 * Converts ReferenceAttachment objects to and from JSON objects through Moshi, using per-type
 * adapters looked up once at construction. fromJson collects the seven known keys into nullable
 * locals and skips unknown keys. It then calls the constructor directly, with no reflection or
 * default handling. toJson writes the same seven keys in a fixed order.
 */
package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReferenceAttachmentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ReferenceAttachment>() {
  /**
   * selectName returns positions in this list, so the list must stay aligned with the when
   * branches 0 to 6 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "sourceUrl",
      "isFolder", "providerType", "thumbnailUrl", "contentType")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "isFolder")

  private val providerTypeAdapter: JsonAdapter<ReferenceAttachment.ProviderType> =
      moshi.adapter<ReferenceAttachment.ProviderType>(ReferenceAttachment.ProviderType::class.java,
      emptySet(), "providerType")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "thumbnailUrl")

  /**
   * 41 is the exact length: 21 for "GeneratedJsonAdapter(", 19 for "ReferenceAttachment" and 1 for
   * ")".
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ReferenceAttachment").append(')')
   }

  override fun fromJson(reader: JsonReader): ReferenceAttachment {
    var id: String? = null
    var name: String? = null
    var sourceUrl: String? = null
    var isFolder: Boolean? = null
    var providerType: ReferenceAttachment.ProviderType? = null
    var thumbnailUrl: String? = null
    var contentType: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is not rejected; its later value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> {
          // A required key holding an explicit null throws at once, before the rest of the object
          // is read.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        2 -> {
          sourceUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sourceUrl",
              "sourceUrl", reader)
        }
        3 -> {
          isFolder = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isFolder",
              "isFolder", reader)
        }
        4 -> {
          providerType = providerTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("providerType",
              "providerType", reader)
        }
        // Optional fields stay null whether the key is absent or holds null.
        5 -> thumbnailUrl = nullableStringAdapter.fromJson(reader)
        6 -> contentType = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // The required-field checks run only after the whole object is consumed. For example, an
    // object without "id" fails on the first check with missingProperty naming "id".
    reader.endObject()
    return ReferenceAttachment(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        sourceUrl = sourceUrl ?: throw Util.missingProperty("sourceUrl", "sourceUrl", reader),
        isFolder = isFolder ?: throw Util.missingProperty("isFolder", "isFolder", reader),
        providerType = providerType ?: throw Util.missingProperty("providerType", "providerType",
            reader),
        thumbnailUrl = thumbnailUrl,
        contentType = contentType
    )
  }

  override fun toJson(writer: JsonWriter, value_: ReferenceAttachment?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("sourceUrl")
    stringAdapter.toJson(writer, value_.sourceUrl)
    writer.name("isFolder")
    booleanAdapter.toJson(writer, value_.isFolder)
    writer.name("providerType")
    providerTypeAdapter.toJson(writer, value_.providerType)
    // Null optional values are passed to the writer as null, so the writer's serializeNulls
    // setting decides whether these keys appear.
    writer.name("thumbnailUrl")
    nullableStringAdapter.toJson(writer, value_.thumbnailUrl)
    writer.name("contentType")
    nullableStringAdapter.toJson(writer, value_.contentType)
    writer.endObject()
  }
}
