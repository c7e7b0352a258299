package com.dorderex.noos.android.db.tasks

import com.dorderex.noos.android.db.IntValue

/** A task list row (Tasks provider, tasklists). */
interface AndroidTaskList {
  val localId: String
  val syncId: String?
  val name: String
  val accessLevel: AccessLevel
  val primary: Boolean
  val color: Int
  val timeZone: String?
  val etag: String?
  val accountName: String

  /** What the account may do with the list; lists above 400 accept new tasks. */
  enum class AccessLevel(override val value: Int) : IntValue {
    NONE(0),
    READ(200),
    OWNER(700);

    companion object {
      @JvmStatic
      fun from(value: Int): AccessLevel = values().lastOrNull { value >= it.value } ?: NONE
    }
  }
}
