package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ToDoTaskInsertJsonAdapter(moshi: Moshi) : JsonAdapter<ToDoTaskInsert>() {
    /**
     * selectName returns the position of a matched key in this list, so title is 0 and
     * completedDateTime is 9. The when branches in fromJson must use the same numbering, so adding
     * or reordering a key means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "dueDateTime", "status",
            "body", "importance", "recurrence", "reminderDateTime", "categories", "startDateTime",
            "completedDateTime")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet<Annotation>(), "title")
    /**
     * One adapter serves all four date-time fields (due, reminder, start and completed), so
     * changing how DateTimeTimeZone is read or written affects each of them.
     */
    private val nullableDateTimeTimeZoneAdapter: JsonAdapter<DateTimeTimeZone?> =
            moshi.adapter<DateTimeTimeZone?>(DateTimeTimeZone::class.java, emptySet<Annotation>(),
            "dueDateTime")
    private val statusAdapter: JsonAdapter<ToDoTask.Status> =
            moshi.adapter<ToDoTask.Status>(ToDoTask.Status::class.java, emptySet<Annotation>(),
            "status")
    private val itemBodyAdapter: JsonAdapter<ItemBody> = moshi.adapter<ItemBody>(ItemBody::class.java,
            emptySet<Annotation>(), "body")
    private val importanceAdapter: JsonAdapter<ToDoTask.Importance> =
            moshi.adapter<ToDoTask.Importance>(ToDoTask.Importance::class.java,
            emptySet<Annotation>(), "importance")
    private val nullablePatternedRecurrenceAdapter: JsonAdapter<PatternedRecurrence?> =
            moshi.adapter<PatternedRecurrence?>(PatternedRecurrence::class.java,
            emptySet<Annotation>(), "recurrence")
    /**
     * The parameterized List<String> type makes Moshi resolve a list adapter with String elements
     * instead of a raw list adapter.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet<Annotation>(), "categories")
    @Volatile
    private var constructorRef: Constructor<ToDoTaskInsert>? = null
    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("ToDoTaskInsert").append(')')
         }

    /**
     * Each field collects in a nullable local, so after the whole object is read an absent key can
     * be told apart from a present one. A repeated key simply overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): ToDoTaskInsert {
        var title: String? = null
        var dueDateTime: DateTimeTimeZone? = null
        var status: ToDoTask.Status? = null
        var body: ItemBody? = null
        var importance: ToDoTask.Importance? = null
        var recurrence: PatternedRecurrence? = null
        var reminderDateTime: DateTimeTimeZone? = null
        var categories: List<String>? = null
        var startDateTime: DateTimeTimeZone? = null
        var completedDateTime: DateTimeTimeZone? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field fails here at once with
                // unexpectedNull, while a key that never appears is caught later by
                // missingProperty. For example, {"title":null} throws on this line, and {} throws
                // when the object is built.
                0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
                        reader)

                // Optional fields accept a JSON null and stay null when their key is absent, so no
                // check follows.
                1 -> dueDateTime = nullableDateTimeTimeZoneAdapter.fromJson(reader)

                2 -> status = statusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                        "status", reader)

                3 -> body = itemBodyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body",
                        reader)

                4 -> importance =
                        importanceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("importance",
                        "importance", reader)

                5 -> recurrence = nullablePatternedRecurrenceAdapter.fromJson(reader)

                6 -> reminderDateTime = nullableDateTimeTimeZoneAdapter.fromJson(reader)

                // An empty JSON array is accepted for categories, but a null or a missing key is
                // rejected.
                7 -> categories =
                        listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categories",
                        "categories", reader)

                8 -> startDateTime = nullableDateTimeTimeZoneAdapter.fromJson(reader)

                9 -> completedDateTime = nullableDateTimeTimeZoneAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed: skipName consumes the unmatched key and skipValue
                    // consumes its whole value, including nested objects or arrays, so the loop
                    // resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        // The required-field checks run only after the whole object is consumed. Named arguments
        // are evaluated in the order written, so the first absent field among title, status, body,
        // importance and categories is the one reported.
        reader.endObject()
        // The first constructor parameter is left at its default value.
        return ToDoTaskInsert(
            title = title ?: throw Util.missingProperty("title", "title", reader),
            dueDateTime = dueDateTime,
            status = status ?: throw Util.missingProperty("status", "status", reader),
            body = body ?: throw Util.missingProperty("body", "body", reader),
            importance = importance ?: throw Util.missingProperty("importance", "importance",
                    reader),
            recurrence = recurrence,
            reminderDateTime = reminderDateTime,
            categories = categories ?: throw Util.missingProperty("categories", "categories",
                    reader),
            startDateTime = startDateTime,
            completedDateTime = completedDateTime
        )
    }

    /**
     * Writes every key in the options order and hands nullable fields to their adapters unchanged.
     * How a null value appears in the output is left to the writer and those adapters.
     */
    override fun toJson(writer: JsonWriter, value_: ToDoTaskInsert?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The key order here mirrors the options list, so the output reads back through fromJson
        // key by key.
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("dueDateTime")
        nullableDateTimeTimeZoneAdapter.toJson(writer, value_.dueDateTime)
        writer.name("status")
        statusAdapter.toJson(writer, value_.status)
        writer.name("body")
        itemBodyAdapter.toJson(writer, value_.body)
        writer.name("importance")
        importanceAdapter.toJson(writer, value_.importance)
        writer.name("recurrence")
        nullablePatternedRecurrenceAdapter.toJson(writer, value_.recurrence)
        writer.name("reminderDateTime")
        nullableDateTimeTimeZoneAdapter.toJson(writer, value_.reminderDateTime)
        writer.name("categories")
        listOfStringAdapter.toJson(writer, value_.categories)
        writer.name("startDateTime")
        nullableDateTimeTimeZoneAdapter.toJson(writer, value_.startDateTime)
        writer.name("completedDateTime")
        nullableDateTimeTimeZoneAdapter.toJson(writer, value_.completedDateTime)
        writer.endObject()
    }
}
