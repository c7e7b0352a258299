/*
 * Converts an Event.Reminders to and from a JSON object with the keys useDefault and overrides.
 * overrides is decoded as a list of Event.Reminder, so each element goes through the Reminder
 * adapter that Moshi resolves. fromJson clears one mask bit per key it reads and then either calls
 * the constructor directly or passes the mask to a cached reflective constructor, which fills in
 * defaults for the keys that were absent.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class Event_RemindersJsonAdapter(moshi: Moshi) : JsonAdapter<Event.Reminders>() {
    /**
     * useDefault maps to index 0 and overrides to index 1, matching the mask bits 0 and 1 below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("useDefault", "overrides")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "useDefault")

    private val listOfReminderAdapter: JsonAdapter<List<Event.Reminder>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Event.Reminder::class.java,),
            emptySet(), "overrides")

    @Volatile
    private var constructorRef: Constructor<Event.Reminders>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("Event.Reminders").append(')')
    }

    override fun fromJson(reader: JsonReader): Event.Reminders {
        var useDefault: Boolean = false
        var overrides: List<Event.Reminder>? = null
        // Bit 0 tracks useDefault and bit 1 tracks overrides; each set bit tells the defaults
        // constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    useDefault = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "useDefault", "useDefault", reader
                    )
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // Neither key accepts a JSON null, though each may be left out entirely.
                    overrides = listOfReminderAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "overrides", "overrides", reader
                    )
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: both keys read gives -1 and ~1 and ~2 = 0xfffffffc; only useDefault read gives
        // 0xfffffffe, so the reflective path passes null for overrides with bit 1 still set.
        return if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly.
            Event.Reminders(
                useDefault = useDefault,
                overrides = overrides as List<Event.Reminder>
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            val localConstructor: Constructor<Event.Reminders> = this.constructorRef ?:
                Event.Reminders::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                        List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                useDefault,
                overrides,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Event.Reminders?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("useDefault")
        booleanAdapter.toJson(writer, value_.useDefault)
        writer.name("overrides")
        // The list is written with the same element adapter used for reading, so a decoded value
        // round-trips with both keys present.
        listOfReminderAdapter.toJson(writer, value_.overrides)
        writer.endObject()
    }
}
