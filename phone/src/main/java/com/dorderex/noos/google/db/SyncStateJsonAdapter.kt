/*
 * Converts SyncState to and from a JSON object with Moshi. fromJson starts from a default
 * SyncState and, for each recognized name, swaps in one field through copy, skipping unknown
 * names. toJson emits the fields in one fixed order.
 */
package com.dorderex.noos.google.db

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/** Moshi adapter for [SyncState] (the class is marked generateAdapter; absent fields keep their defaults). */
internal class SyncStateJsonAdapter(moshi: Moshi) : JsonAdapter<SyncState>() {
  /**
   * selectName returns a name's index in this list, 0 to 4, and the when in fromJson maps that
   * index to a field, so the two orders must stay in step.
   */
  private val options: JsonReader.Options =
    JsonReader.Options.of("calendarSyncToken", "calendarEtag", "colorsEtag", "eventSyncTokens", "eventCtags")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "calendarSyncToken")

  private val mapAdapter: JsonAdapter<Map<String, String?>> = moshi.adapter(
    Types.newParameterizedType(MutableMap::class.java, String::class.java, String::class.java), emptySet(), "eventSyncTokens"
  )

  override fun toString(): String = "GeneratedJsonAdapter(SyncState)"

  override fun fromJson(reader: JsonReader): SyncState {
    var state = SyncState()
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If a name appears twice, the later value overwrites the earlier one, since each match
        // simply copies again.
        0 -> state = state.copy(calendarSyncToken = nullableStringAdapter.fromJson(reader))
        1 -> state = state.copy(calendarEtag = nullableStringAdapter.fromJson(reader))
        2 -> state = state.copy(colorsEtag = nullableStringAdapter.fromJson(reader))
        // A JSON null for the map comes back as null, and orEmpty turns it into an empty map,
        // keeping the field non-null.
        3 -> state = state.copy(eventSyncTokens = mapAdapter.fromJson(reader).orEmpty())
        4 -> state = state.copy(eventCtags = mapAdapter.fromJson(reader).orEmpty())
        -1 -> {
          // When selectName returns -1 it has not consumed the name, so both skipName and
          // skipValue are needed to reach the next name.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return state
  }

  override fun toJson(writer: JsonWriter, value_: SyncState?) {
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("calendarSyncToken")
    nullableStringAdapter.toJson(writer, value_.calendarSyncToken)
    writer.name("calendarEtag")
    nullableStringAdapter.toJson(writer, value_.calendarEtag)
    writer.name("colorsEtag")
    nullableStringAdapter.toJson(writer, value_.colorsEtag)
    writer.name("eventSyncTokens")
    mapAdapter.toJson(writer, value_.eventSyncTokens)
    writer.name("eventCtags")
    mapAdapter.toJson(writer, value_.eventCtags)
    writer.endObject()
  }
}
