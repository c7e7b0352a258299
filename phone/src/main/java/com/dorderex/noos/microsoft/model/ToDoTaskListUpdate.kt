/*
 * Builds a partial task-list update: only keys set by name() enter the map, and toJson writes just
 * that map, so id stays out of the body.
 */
package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonWriter

@JsonClass(generateAdapter = false)
data class ToDoTaskListUpdate(
    val id: String,
    private val map: MutableMap<String, Any?> = mutableMapOf()
) {

    fun name(name: String) = map.put("displayName", name)

    internal fun toJson(writer: JsonWriter, delegate: JsonAdapter<Any?>) =
        delegate.serializeNulls().toJson(writer, map)
}
