/*
 * Reads and writes SyncState as a JSON object with the single key eventSyncTokens, whose value
 * goes through Moshi's map adapter. Because SyncState carries @JsonClass(generateAdapter = true),
 * Moshi finds this class by its name and builds it through the Moshi constructor. Unknown keys are
 * skipped on read. A missing key gives the constructor default.
 */
package com.dorderex.noos.caldav.db

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class SyncStateJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SyncState>() {
    private val options: JsonReader.Options = JsonReader.Options.of("eventSyncTokens")

    /**
     * The Java Type built here is Map<String, String>, because reflection types carry no Kotlin
     * nullability. The String? values exist only in the Kotlin field type.
     */
    private val mapOfStringNullableStringAdapter: JsonAdapter<Map<String, String?>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                String::class.java,
            ),
            emptySet(),
            "eventSyncTokens",
        )

    override fun toString(): String = "GeneratedJsonAdapter(SyncState)"

    override fun fromJson(reader: JsonReader): SyncState {
        var eventSyncTokens: Map<String, String?>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for the map throws through Util.unexpectedNull. If the key
                // repeats, the last value wins.
                0 -> eventSyncTokens = mapOfStringNullableStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "eventSyncTokens",
                        "eventSyncTokens",
                        reader,
                    )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For input {} or {"x":1}, eventSyncTokens stays null, so the default empty map is used.
        return if (eventSyncTokens != null) {
            SyncState(eventSyncTokens)
        } else {
            SyncState()
        }
    }

    override fun toJson(writer: JsonWriter, value_: SyncState?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The key is always written, even for an empty map, so fromJson reads back the same map.
        writer.name("eventSyncTokens")
        mapOfStringNullableStringAdapter.toJson(writer, value_.eventSyncTokens)
        writer.endObject()
    }
}
