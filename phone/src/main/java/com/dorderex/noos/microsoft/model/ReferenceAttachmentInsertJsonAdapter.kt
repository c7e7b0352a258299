/*
 * Converts ReferenceAttachmentInsert objects to and from JSON objects through Moshi. Each property
 * value goes through an adapter fetched once from the Moshi instance in the constructor. Reading
 * collects values by key into locals, then builds the object in one of two ways. It calls the
 * constructor directly when "@odata.type" is present, and otherwise uses a cached reflective
 * constructor that lets the class supply defaults. Writing emits the seven keys in a fixed order.
 */
package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReferenceAttachmentInsertJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ReferenceAttachmentInsert>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "sourceUrl", "isFolder",
      "providerType", "thumbnailUrl", "contentType", "@odata.type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "name")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "isFolder")

  private val providerTypeAdapter: JsonAdapter<ReferenceAttachment.ProviderType> =
      moshi.adapter<ReferenceAttachment.ProviderType>(ReferenceAttachment.ProviderType::class.java,
      emptySet(), "providerType")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "thumbnailUrl")

  /**
   * Filled on the first reflective construction; volatile so other threads see the cached value,
   * and a race only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ReferenceAttachmentInsert>? = null

  /**
   * 47 is the exact length: 21 characters for "GeneratedJsonAdapter(", 25 for the class name and 1
   * for ")".
   */
  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("ReferenceAttachmentInsert").append(')')
   }

  override fun fromJson(reader: JsonReader): ReferenceAttachmentInsert {
    var name: String? = null
    var sourceUrl: String? = null
    var isFolder: Boolean? = null
    var providerType: ReferenceAttachment.ProviderType? = null
    var thumbnailUrl: String? = null
    var contentType: String? = null
    var odataType: String? = null
    // Bit mask of constructor parameters that should take their defaults, starting with every bit
    // set; only bit 7 (0x80), the odataType slot of the reflective constructor, is ever cleared,
    // and only after "@odata.type" is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a required key fails here with unexpectedNull, while an absent
        // key fails after the loop with missingProperty.
        0 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
        }
        1 -> {
          sourceUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sourceUrl",
              "sourceUrl", reader)
        }
        2 -> {
          isFolder = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isFolder",
              "isFolder", reader)
        }
        3 -> {
          providerType = providerTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("providerType",
              "providerType", reader)
        }
        4 -> thumbnailUrl = nullableStringAdapter.fromJson(reader)
        5 -> contentType = nullableStringAdapter.fromJson(reader)
        6 -> {
          // An explicit null is rejected here rather than being treated like an absent key.
          odataType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("odataType",
              "@odata.type", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // True only if "@odata.type" was read, because -1 with bit 7 cleared is 0xffffff7f; odataType
    // is then non-null, so the !! below cannot fail.
    if (mask0 == 0xffffff7f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ReferenceAttachmentInsert(
          name = name ?: throw Util.missingProperty("name", "name", reader),
          sourceUrl = sourceUrl ?: throw Util.missingProperty("sourceUrl", "sourceUrl", reader),
          isFolder = isFolder ?: throw Util.missingProperty("isFolder", "isFolder", reader),
          providerType = providerType ?: throw Util.missingProperty("providerType", "providerType",
              reader),
          thumbnailUrl = thumbnailUrl,
          contentType = contentType,
          odataType = odataType!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ReferenceAttachmentInsert> =
          this.constructorRef ?:
          ReferenceAttachmentInsert::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
          ReferenceAttachment.ProviderType::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // On this path mask0 is still -1, so bit 0 (the leading Long) and bit 7 (odataType) are set,
      // and those parameters take their defaults even though null is passed.
      return localConstructor.newInstance(
          null,
          name ?: throw Util.missingProperty("name", "name", reader),
          sourceUrl ?: throw Util.missingProperty("sourceUrl", "sourceUrl", reader),
          isFolder ?: throw Util.missingProperty("isFolder", "isFolder", reader),
          providerType ?: throw Util.missingProperty("providerType", "providerType", reader),
          thumbnailUrl,
          contentType,
          odataType,
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: ReferenceAttachmentInsert?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("sourceUrl")
    stringAdapter.toJson(writer, value_.sourceUrl)
    writer.name("isFolder")
    booleanAdapter.toJson(writer, value_.isFolder)
    writer.name("providerType")
    providerTypeAdapter.toJson(writer, value_.providerType)
    // A null optional value reaches the writer as null, and the writer's serializeNulls setting
    // decides whether the key appears.
    writer.name("thumbnailUrl")
    nullableStringAdapter.toJson(writer, value_.thumbnailUrl)
    writer.name("contentType")
    nullableStringAdapter.toJson(writer, value_.contentType)
    writer.name("@odata.type")
    stringAdapter.toJson(writer, value_.odataType)
    writer.endObject()
  }
}
