package com.dorderex.noos.android.db

import android.accounts.Account

/** The Calendar provider's color table for an account (calendar and event colors by key). */
interface AndroidColorDb {
  fun getCalendarColorValue(account: Account, colorKey: String): Int?

  fun putCalendarColor(account: Account, colorKey: String, color: Int, data: String? = null)

  fun deleteCalendarColorsExcept(account: Account, colorKeys: List<String>)

  fun getEventColorValue(account: Account, colorKey: String): Int?

  fun putEventColor(account: Account, colorKey: String, color: Int, data: String? = null)

  fun deleteEventColorsExcept(account: Account, colorKeys: List<String>)
}
