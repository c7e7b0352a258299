/*
 * Holds a partial update for a checklist item: localId and id identify it, and the displayName and
 * isChecked calls record only the fields being changed in a map. toJson writes just that map with
 * nulls serialized, so fields that were never set are left out.
 */
package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonWriter

@JsonClass(generateAdapter = false)
class ToDoCheckListItemUpdate(
  val localId: String,
  val id: String,
  private val map: MutableMap<String, Any?> = mutableMapOf()
) {
  /**
   * map.put returns the previous value for the key, or null if there was none, and a repeated call
   * overwrites the earlier value.
   */
  fun displayName(displayName: String): Any? = map.put("displayName", displayName)

  fun isChecked(isChecked: Boolean): Any? = map.put("isChecked", isChecked)

  @Suppress("unused")
  internal fun toJson(writer: JsonWriter, delegate: JsonAdapter<Any>) {
    delegate.serializeNulls().toJson(writer, map)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ToDoCheckListItemUpdate) return false
    if (localId != other.localId) return false
    if (id != other.id) return false
    if (map != other.map) return false
    return true
  }

  override fun hashCode(): Int {
    var result = localId.hashCode()
    result = 31 * result + id.hashCode()
    result = 31 * result + map.hashCode()
    return result
  }

  override fun toString(): String {
    return "ToDoCheckListItemUpdate(localId=$localId, id=$id, map=$map)"
  }
}
