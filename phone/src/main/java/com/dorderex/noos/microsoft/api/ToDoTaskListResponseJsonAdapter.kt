package com.dorderex.noos.microsoft.api

import com.dorderex.noos.microsoft.model.ToDoTaskList
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ToDoTaskListResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ToDoTaskListResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value", "@odata.nextLink")

    private val listOfToDoTaskListAdapter: JsonAdapter<List<ToDoTaskList>> = moshi.adapter(Types.newParameterizedType(List::class.java, ToDoTaskList::class.java), emptySet(), "value")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "nextLink")

    override fun toString(): String = "GeneratedJsonAdapter(ToDoTaskListResponse)"

    override fun fromJson(reader: JsonReader): ToDoTaskListResponse {
        var value_: List<ToDoTaskList>? = null
        var nextLink: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null list throws right away via unexpectedNull.
                0 -> value_ = listOfToDoTaskListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value", reader)
                // An absent link and a JSON null both leave nextLink null; since the parameter has
                // no default to tell apart, the constructor is called directly.
                1 -> nextLink = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Input such as {"@odata.nextLink":"x"} with no "value" key throws from missingProperty
        // here.
        return ToDoTaskListResponse(
                value = value_ ?: throw Util.missingProperty("value__", "value", reader),
                nextLink = nextLink
        )
    }

    override fun toJson(writer: JsonWriter, value_: ToDoTaskListResponse?) {
        if (value_ == null) {
            // A null object is rejected; nullSafe() is the way to write null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        listOfToDoTaskListAdapter.toJson(writer, value_.value)
        writer.name("@odata.nextLink")
        nullableStringAdapter.toJson(writer, value_.nextLink)
        writer.endObject()
    }
}
