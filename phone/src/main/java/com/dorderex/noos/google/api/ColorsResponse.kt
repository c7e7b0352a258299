package com.dorderex.noos.google.api

/** colors.get: the palettes of calendars and events, by color id. */
data class ColorsResponse(
  val updated: String? = null,
  val calendar: Map<String, Color> = emptyMap(),
  val event: Map<String, Color> = emptyMap()
) {
  /** Colors as "#rrggbb". */
  data class Color(
    val background: String,
    val foreground: String? = null
  )
}
