package com.dorderex.noos.android

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.Type

/**
 * JSON for the Kotlin model classes of one API package ([packagePrefix]). A class with a generated
 * adapter (XxxJsonAdapter next to it) keeps it; the others are read and written by reflection on
 * their constructor (moshi-kotlin). Partial-update classes ([patchTypes]) are written through
 * their own toJson(writer, delegate) so that only the keys they set go out.
 */
class ModelJsonAdapterFactory(
  private val packagePrefix: String,
  private val patchTypes: Set<Class<*>> = emptySet()
) : JsonAdapter.Factory {

  private val reflective = KotlinJsonAdapterFactory()

  override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
    if (annotations.isNotEmpty()) return null
    val raw = Types.getRawType(type)
    if (!raw.name.startsWith(packagePrefix) || raw.isEnum || raw.isInterface) return null
    if (raw in patchTypes) return PatchAdapter(moshi.adapter(Any::class.java))
    if (hasGeneratedAdapter(raw)) return null
    return reflective.create(type, annotations, moshi)
  }

  private fun hasGeneratedAdapter(raw: Class<*>): Boolean {
    val name = raw.name.substringAfterLast('.').replace('$', '_')
    val adapterName = raw.name.substringBeforeLast('.') + "." + name + "JsonAdapter"
    return try {
      Class.forName(adapterName, false, raw.classLoader)
      true
    } catch (e: ClassNotFoundException) {
      false
    }
  }

  /** Writes a patch object by calling its toJson(JsonWriter, JsonAdapter) method. */
  private class PatchAdapter(private val delegate: JsonAdapter<Any>) : JsonAdapter<Any>() {
    override fun fromJson(reader: com.squareup.moshi.JsonReader): Any =
      throw UnsupportedOperationException("partial updates are only written")

    override fun toJson(writer: JsonWriter, value: Any?) {
      if (value == null) {
        writer.nullValue()
        return
      }
      val method = value.javaClass.declaredMethods.first {
        it.name.startsWith("toJson") && it.parameterTypes.size == 2 && it.parameterTypes[0] == JsonWriter::class.java
      }
      method.isAccessible = true
      method.invoke(value, writer, delegate)
    }
  }
}
