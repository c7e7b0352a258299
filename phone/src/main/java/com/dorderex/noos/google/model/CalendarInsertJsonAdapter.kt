/*
 * Converts CalendarInsert to and from a JSON object. Reading looks up each key's position in a
 * fixed options table and fills a local variable for it. Unknown keys are skipped, and summary
 * must be present and non-null. The other fields may be null or absent. localId is neither read
 * nor written, so a decoded object always gets 0. Writing always emits all four keys in a fixed
 * order, and the property timezone maps to the key timeZone both ways.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CalendarInsertJsonAdapter(moshi: Moshi) : JsonAdapter<CalendarInsert>() {
  /**
   * selectName returns an index into this list, so the when branches 0 to 3 in fromJson must keep
   * this same order.
   */
  private val options = JsonReader.Options.of(
      "summary",
      "description",
      "location",
      "timeZone")

  /**
   * Both adapters are fetched once per adapter instance and reused for every read and write.
   */
  private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "summary")
  private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "description")

  override fun toString() = "GeneratedJsonAdapter(CalendarInsert)"

  override fun fromJson(reader: JsonReader): CalendarInsert {
    var summary: String? = null
    var description: String? = null
    var location: String? = null
    var timezone: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> summary = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("summary", "summary", reader)
        // An explicit JSON null and a missing key both leave these fields null.
        1 -> description = nullableStringAdapter.fromJson(reader)
        2 -> location = nullableStringAdapter.fromJson(reader)
        3 -> timezone = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // summary fails in two ways: a JSON null throws unexpectedNull inside the loop, and a missing
    // key throws missingProperty here.
    return CalendarInsert(
        summary = summary ?: throw Util.missingProperty("summary", "summary", reader),
        description = description,
        location = location,
        timezone = timezone)
  }

  override fun toJson(writer: JsonWriter, value_: CalendarInsert?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null values are still named here; whether they appear in the output depends on the writer's
    // serializeNulls setting.
    writer.beginObject()
    writer.name("summary")
    stringAdapter.toJson(writer, value_.summary)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("location")
    nullableStringAdapter.toJson(writer, value_.location)
    writer.name("timeZone")
    nullableStringAdapter.toJson(writer, value_.timezone)
    writer.endObject()
  }
}
