/*
 * Maps an Event.Organizer to and from a JSON object with keys id, email, displayName and self. The
 * text fields share a nullable string adapter, and self uses a primitive boolean adapter. fromJson
 * collects values in any key order and clears a mask bit when self is read. At the end the mask
 * selects a direct constructor call or a reflective call that supplies defaults.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class Event_OrganizerJsonAdapter(moshi: Moshi) : JsonAdapter<Event.Organizer>() {
    /**
     * selectName returns the index of the matched key in this list (id 0 to self 3), which the
     * branches in fromJson rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "email", "displayName",
            "self")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "self")

    /**
     * Cached after the first lookup of the defaults constructor; being volatile, the stored
     * reference is visible to other threads, and a concurrent duplicate lookup only repeats the
     * same work.
     */
    @Volatile
    private var constructorRef: Constructor<Event.Organizer>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("Event.Organizer").append(')')
    }

    override fun fromJson(reader: JsonReader): Event.Organizer {
        var id: String? = null
        var email: String? = null
        var displayName: String? = null
        var self: Boolean = false
        // Each set bit asks for a parameter default; bit 3 (value 8) belongs to self, so -1 with
        // that bit cleared is 0xfffffff7.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = nullableStringAdapter.fromJson(reader)
                1 -> email = nullableStringAdapter.fromJson(reader)
                2 -> displayName = nullableStringAdapter.fromJson(reader)
                3 -> {
                    // Null for self is rejected with a JsonDataException from unexpectedNull,
                    // while an absent self leaves its bit set so the default applies.
                    self = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "self", "self", reader
                    )
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"id":"a"} never clears bit 3, the mask stays -1, and the reflective path runs
        // with self=false as a placeholder.
        return if (mask0 == 0xfffffff7.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly.
            Event.Organizer(
                id = id,
                email = email,
                displayName = displayName,
                self = self
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            val localConstructor: Constructor<Event.Organizer> = this.constructorRef
                    ?: Event.Organizer::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The arguments follow the constructor's parameter list: the four fields, then the
            // mask, then null for the marker type.
            localConstructor.newInstance(
                id,
                email,
                displayName,
                self,
                mask0,
                null
            )
        }
    }

    /**
     * Throws on a null value rather than writing JSON null; the four keys are always emitted in
     * the same order.
     */
    override fun toJson(writer: JsonWriter, value_: Event.Organizer?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("displayName")
        nullableStringAdapter.toJson(writer, value_.displayName)
        writer.name("self")
        booleanAdapter.toJson(writer, value_.self)
        writer.endObject()
    }
}
