/*
 * Builds a partial task update: each setter puts one JSON key into the map, replacing any earlier
 * value, and toJson writes only the keys that were set.
 */
package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonWriter

@JsonClass(generateAdapter = false)
data class ToDoTaskUpdate(
    private val localId: String,
    val id: String,
    private val map: MutableMap<String, Any?> = mutableMapOf()
) {

    /**
     * Each setter returns the previous value for that key, or null.
     */
    fun title(title: String) =
            map.put("title", title)

    fun dueDateTime(dueDateTime: DateTimeTimeZone?) =
            map.put("dueDateTime", dueDateTime)

    fun status(status: ToDoTask.Status) =
            map.put("status", status)

    fun body(body: ItemBody) =
            map.put("body", body)

    fun importance(importance: ToDoTask.Importance) =
        map.put("importance", importance)

    fun recurrence(recurrence: PatternedRecurrenceTasks?) =
        map.put("recurrence", recurrence)

    fun reminderDateTime(reminderDateTime: DateTimeTimeZone?) =
        map.put("reminderDateTime", reminderDateTime)

    /**
     * Stores true only when reminderStatus is 0; 1 or null both give false.
     */
    fun isReminderOn(reminderStatus: Int?) =
        map.put("isReminderOn", reminderStatus == 0)

    fun categories(categories: List<*>) =
            map.put("categories", categories)

    fun startDateTime(startDateTime: DateTimeTimeZone?) =
        map.put("startDateTime", startDateTime)

    fun completedDateTime(completedDateTime: DateTimeTimeZone?) =
            map.put("completedDateTime", completedDateTime)

    /**
     * serializeNulls keeps keys set to null, e.g. dueDateTime(null) writes "dueDateTime": null
     * instead of dropping it; localId and id are not written.
     */
    internal fun toJson(writer: JsonWriter, delegate: JsonAdapter<Any?>) =
        delegate.serializeNulls().toJson(writer, map)
}
