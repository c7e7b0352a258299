package com.dorderex.noos.android.caldav.db

/**
 * converts an android color Integer to a hex color
 */
fun Int.toHexColor(): String {
    val negativeColor = this or 0xFF000000.toInt()
    val hexColor = String.format("%06X", negativeColor)

    // An opaque color such as 0xFF3366CC is a negative Int; keeping the last 6 hex digits drops
    // the alpha byte, giving #3366CC.
    return "#" + hexColor.takeLast(6)
}
