package com.dorderex.noos.microsoft.api

/**
 * Outlook has no color API: categories name one of 25 preset colors. These are the presets
 * ("preset0" Red .. "preset24" DarkCranberry) as the sync stores them for the account.
 */
class ColorsApiDefaults {

  fun presetColors(): Map<String, String> = PRESETS

  private companion object {
    val PRESETS = linkedMapOf(
      "preset0" to "#E7A1A2", "preset1" to "#F9BA89", "preset2" to "#F7DD8F", "preset3" to "#FCFA90",
      "preset4" to "#78D168", "preset5" to "#9FDCC9", "preset6" to "#C6D2B0", "preset7" to "#9DB7E8",
      "preset8" to "#B5A1E2", "preset9" to "#DAAEC2", "preset10" to "#DAD9DC", "preset11" to "#6B7994",
      "preset12" to "#BFBFBF", "preset13" to "#6F6F6F", "preset14" to "#4F4F4F", "preset15" to "#C11A25",
      "preset16" to "#E2620D", "preset17" to "#C79930", "preset18" to "#B9B300", "preset19" to "#368F2B",
      "preset20" to "#329B7A", "preset21" to "#778B45", "preset22" to "#2858A5", "preset23" to "#5C3FA3",
      "preset24" to "#93446B"
    )
  }
}
