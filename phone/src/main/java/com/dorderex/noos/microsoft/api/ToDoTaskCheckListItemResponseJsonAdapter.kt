package com.dorderex.noos.microsoft.api

import com.dorderex.noos.microsoft.model.ToDoTaskCheckListItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ToDoTaskCheckListItemResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ToDoTaskCheckListItemResponse>() {
    @Volatile
    private var constructorRef: Constructor<ToDoTaskCheckListItemResponse>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("value", "@odata.nextLink")

    private val listOfToDoTaskCheckListItemAdapter: JsonAdapter<List<ToDoTaskCheckListItem>> = moshi.adapter(Types.newParameterizedType(List::class.java, ToDoTaskCheckListItem::class.java), emptySet(), "value")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "nextLink")

    override fun toString(): String = "GeneratedJsonAdapter(ToDoTaskCheckListItemResponse)"

    override fun fromJson(reader: JsonReader): ToDoTaskCheckListItemResponse {
        var value_: List<ToDoTaskCheckListItem>? = null
        var nextLink: String? = null
        // Bits stay set for parameters that were absent and must take their default value
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> value_ = listOfToDoTaskCheckListItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value", reader)
                1 -> {
                    nextLink = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 1 (value 2) marks parameter 1, nextLink, as supplied: -1 and
                    // 0xfffffffd gives 0xfffffffd. An explicit JSON null also counts as supplied,
                    // so nextLink becomes null rather than its default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only bit 1 is ever cleared, so the mask is either -1 (link absent) or 0xfffffffd (link
        // present); only the second case takes the plain constructor.
        return if (mask0 == 0xfffffffd.toInt()) {
            ToDoTaskCheckListItemResponse(
                    value = value_ ?: throw Util.missingProperty("value__", "value", reader),
                    nextLink = nextLink
            )
        } else {
            // Use the synthetic defaults constructor so absent parameters get their default values
            val constructorRef =
                this.constructorRef ?: ToDoTaskCheckListItemResponse::class.java.getDeclaredConstructor(List::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // The arguments follow the reflective signature: the list, nextLink, the mask (-1
            // here, so bit 1 asks for nextLink's default) and null for the marker slot. "value" is
            // still checked, so it is required on both paths.
            constructorRef.newInstance(value_ ?: throw Util.missingProperty("value__", "value", reader), nextLink, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ToDoTaskCheckListItemResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        listOfToDoTaskCheckListItemAdapter.toJson(writer, value_.value)
        writer.name("@odata.nextLink")
        // Both keys are written whatever the source's defaults were; a null link goes through the
        // nullable adapter.
        nullableStringAdapter.toJson(writer, value_.nextLink)
        writer.endObject()
    }
}
