package com.dorderex.noos.microsoft.model

/** Graph outlookCategory. [color] is a preset name ("preset0".."preset24" or "none"). */
data class Category(
  val id: String,
  val displayName: String,
  val color: String?
)

/** A category created locally, to be created on the server. */
data class CategoryInsert(
  @Transient val localId: Long? = null,
  val displayName: String,
  val color: String?
) {
  /** Graph keys a category by its name. */
  val id: String get() = displayName
}

/** A category changed locally (only its color can change on the server). */
data class CategoryUpdate(
  @Transient val localId: Long? = null,
  val id: String,
  val displayName: String,
  val color: String?
)
