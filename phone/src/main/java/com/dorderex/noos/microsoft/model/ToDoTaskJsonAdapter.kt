package com.dorderex.noos.microsoft.model

import com.dorderex.noos.microsoft.model.ToDoTask.Importance
import com.dorderex.noos.microsoft.model.ToDoTask.LinkedResource
import com.dorderex.noos.microsoft.model.ToDoTask.Status
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ToDoTaskJsonAdapter(moshi: Moshi) : JsonAdapter<ToDoTask>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "dueDateTime",
            "status", "body", "importance", "recurrence", "isReminderOn", "reminderDateTime",
            "hasAttachments", "categories", "startDateTime", "completedDateTime",
            "linkedResources", "@odata.etag", "@removed")
    /**
     * This is the only non-null adapter and is used just for id, which fromJson requires.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet<Annotation>(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet<Annotation>(), "title")
    private val nullableDateTimeTimeZoneAdapter: JsonAdapter<DateTimeTimeZone?> =
            moshi.adapter<DateTimeTimeZone?>(DateTimeTimeZone::class.java, emptySet<Annotation>(),
            "dueDateTime")
    private val nullableStatusAdapter: JsonAdapter<Status?> =
            moshi.adapter<Status?>(Status::class.java, emptySet<Annotation>(), "status")
    private val nullableItemBodyAdapter: JsonAdapter<ItemBody?> =
            moshi.adapter<ItemBody?>(ItemBody::class.java, emptySet<Annotation>(), "body")
    private val nullableImportanceAdapter: JsonAdapter<Importance?> =
            moshi.adapter<Importance?>(Importance::class.java, emptySet<Annotation>(), "importance")
    private val nullablePatternedRecurrenceAdapter: JsonAdapter<PatternedRecurrence?> =
            moshi.adapter<PatternedRecurrence?>(PatternedRecurrence::class.java,
            emptySet<Annotation>(), "recurrence")
    /**
     * Boolean::class.javaObjectType asks for the boxed java.lang.Boolean type, so the value can be
     * null. Both isReminderOn and hasAttachments use this adapter.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet<Annotation>(), "isReminderOn")
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java,
            String::class.java), emptySet<Annotation>(), "categories")
    private val nullableListOfNullableLinkedResourceAdapter: JsonAdapter<List<LinkedResource?>?> =
            moshi.adapter<List<LinkedResource?>?>(Types.newParameterizedType(List::class.java,
            LinkedResource::class.java), emptySet<Annotation>(), "linkedResources")
    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
            moshi.adapter<Map<String, String>?>(Types.newParameterizedType(Map::class.java,
            String::class.java, String::class.java), emptySet<Annotation>(), "reason")
    override fun toString(): String = buildString(30) {
            append("GeneratedJsonAdapter(").append("ToDoTask").append(')')
         }

    /**
     * Every field except id goes straight from its adapter into its local with no check, so a JSON
     * null and a missing key both end as null in the task.
     */
    override fun fromJson(reader: JsonReader): ToDoTask {
        var id: String? = null
        var title: String? = null
        var dueDateTime: DateTimeTimeZone? = null
        var status: Status? = null
        var body: ItemBody? = null
        var importance: Importance? = null
        var recurrence: PatternedRecurrence? = null
        var isReminderOn: Boolean? = null
        var reminderDateTime: DateTimeTimeZone? = null
        var hasAttachments: Boolean? = null
        var categories: List<String>? = null
        var startDateTime: DateTimeTimeZone? = null
        var completionDateTime: DateTimeTimeZone? = null
        var linkedResources: List<LinkedResource?>? = null
        var etag: String? = null
        var reason: Map<String, String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // id is the one field that rejects an explicit null here; if the key is absent, it
                // is rejected at construction below.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = nullableStringAdapter.fromJson(reader)
                2 -> dueDateTime = nullableDateTimeTimeZoneAdapter.fromJson(reader)
                3 -> status = nullableStatusAdapter.fromJson(reader)
                4 -> body = nullableItemBodyAdapter.fromJson(reader)
                5 -> importance = nullableImportanceAdapter.fromJson(reader)
                6 -> recurrence = nullablePatternedRecurrenceAdapter.fromJson(reader)
                7 -> isReminderOn = nullableBooleanAdapter.fromJson(reader)
                8 -> reminderDateTime = nullableDateTimeTimeZoneAdapter.fromJson(reader)
                9 -> hasAttachments = nullableBooleanAdapter.fromJson(reader)
                10 -> categories = nullableListOfStringAdapter.fromJson(reader)
                11 -> startDateTime = nullableDateTimeTimeZoneAdapter.fromJson(reader)
                // The JSON key completedDateTime fills the completionDateTime local and property;
                // toJson maps it back under the JSON name.
                12 -> completionDateTime = nullableDateTimeTimeZoneAdapter.fromJson(reader)
                13 -> linkedResources = nullableListOfNullableLinkedResourceAdapter.fromJson(reader)
                // Keys 14 and 15 carry the @odata.etag and @removed entries into etag and reason.
                14 -> etag = nullableStringAdapter.fromJson(reader)
                15 -> reason = nullableMapOfStringStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the key and its whole value lets unknown keys, even ones
                    // holding nested objects, pass without failing the read.
                    reader.skipValue()
                }
            }
        }
        // Only the id check below can fail after this point, because every other argument is
        // passed through as read.
        reader.endObject()
        return ToDoTask(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            title = title,
            dueDateTime = dueDateTime,
            status = status,
            body = body,
            importance = importance,
            recurrence = recurrence,
            isReminderOn = isReminderOn,
            reminderDateTime = reminderDateTime,
            hasAttachments = hasAttachments,
            categories = categories,
            startDateTime = startDateTime,
            completionDateTime = completionDateTime,
            linkedResources = linkedResources,
            etag = etag,
            reason = reason
        )
    }

    override fun toJson(writer: JsonWriter, value_: ToDoTask?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("dueDateTime")
        nullableDateTimeTimeZoneAdapter.toJson(writer, value_.dueDateTime)
        writer.name("status")
        nullableStatusAdapter.toJson(writer, value_.status)
        writer.name("body")
        nullableItemBodyAdapter.toJson(writer, value_.body)
        writer.name("importance")
        nullableImportanceAdapter.toJson(writer, value_.importance)
        writer.name("recurrence")
        nullablePatternedRecurrenceAdapter.toJson(writer, value_.recurrence)
        writer.name("isReminderOn")
        nullableBooleanAdapter.toJson(writer, value_.isReminderOn)
        writer.name("reminderDateTime")
        nullableDateTimeTimeZoneAdapter.toJson(writer, value_.reminderDateTime)
        writer.name("hasAttachments")
        nullableBooleanAdapter.toJson(writer, value_.hasAttachments)
        writer.name("categories")
        nullableListOfStringAdapter.toJson(writer, value_.categories)
        writer.name("startDateTime")
        nullableDateTimeTimeZoneAdapter.toJson(writer, value_.startDateTime)
        writer.name("completedDateTime")
        // completionDateTime is written under completedDateTime, mirroring index 12 in fromJson.
        nullableDateTimeTimeZoneAdapter.toJson(writer, value_.completionDateTime)
        writer.name("linkedResources")
        nullableListOfNullableLinkedResourceAdapter.toJson(writer, value_.linkedResources)
        writer.name("@odata.etag")
        nullableStringAdapter.toJson(writer, value_.etag)
        // reason is written back under the @removed key, as a JSON object of string values.
        writer.name("@removed")
        nullableMapOfStringStringAdapter.toJson(writer, value_.reason)
        writer.endObject()
    }
}
