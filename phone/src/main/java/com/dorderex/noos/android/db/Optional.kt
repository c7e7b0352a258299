package com.dorderex.noos.android.db

/**
 * A value that may be absent, unlike null, which is a value. Used for updates: absent columns are
 * left unchanged, present ones are written (null included).
 */
class Optional<out T> private constructor(private val present: Boolean, private val value: T?) {

  fun present(): Boolean = present

  /** The value; throws if absent. */
  @Suppress("UNCHECKED_CAST")
  fun get(): T {
    check(present) { "no value present" }
    return value as T
  }

  override fun equals(other: Any?): Boolean =
    other is Optional<*> && other.present == present && other.value == value

  override fun hashCode(): Int = if (present) 31 + (value?.hashCode() ?: 0) else 0

  override fun toString(): String = if (present) "Optional[$value]" else "Optional.empty"

  companion object {
    private val EMPTY = Optional<Nothing>(false, null)

    @JvmStatic
    fun <T> some(value: T): Optional<T> = Optional(true, value)

    @JvmStatic
    fun <T> empty(): Optional<T> = EMPTY
  }
}
