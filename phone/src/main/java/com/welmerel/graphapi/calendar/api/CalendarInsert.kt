/*
 * Holds the fields for creating a calendar, with a fixed set of named colors, each paired with a
 * hex string.
 */
package com.welmerel.graphapi.calendar.api

data class CalendarInsert(
        val name: String,
        val color: String?,
        val hexColor: String) {

    enum class CalendarColor(val hex: String) {
        lightBlue("#a6d1f5"),
        lightGreen("#87d28e"),
        lightOrange("#fcab73"),
        lightGray("#c0c0c0"),
        lightYellow("#f4d07a"),
        lightTeal("#4adacc"),
        lightPink("#f08cc0"),
        lightBrown("#cba287"),
        lightRed("#f88c9b")
    }
}
