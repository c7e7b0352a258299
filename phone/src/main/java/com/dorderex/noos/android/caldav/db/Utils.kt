/*
 * Parses CalDAV color strings into ARGB ints and inspects date-time strings split at 'T'.
 */
package com.dorderex.noos.android.caldav.db

internal fun String?.asColor(): Int {
    val color = this ?: return 0xFF0000FF.toInt()

    if (!color.startsWith('#')) return 0xFF0000FF.toInt()

    val rgb = color.substring(1)
    return when (rgb.length) {
        // A six-digit value gets full alpha, so "#336699" becomes 0xFF336699. A missing value, no
        // '#' or other lengths give the default color.
        6 -> (rgb.toLong(16) or 0x00000000FF000000L).toInt()
        // RRGGBBAA is reordered to AARRGGBB
        8 -> (rgb.substring(6, 8) + rgb.substring(0, 2) + rgb.substring(2, 4) +
                rgb.substring(4, 6)).toLong(16).toInt()
        else -> 0xFF0000FF.toInt()
    }
}

internal fun String.getDateFromDateTime() = substringBefore("T")

internal fun String.isMidnight(): Boolean {
    if (!contains("T")) return false

    // Only the digits right after 'T' are checked, so "T000000Z" is midnight. An empty digit run
    // also passes all().
    val time = substringAfter("T").takeWhile { it.isDigit() }
    return time.all { it == '0' }
}
