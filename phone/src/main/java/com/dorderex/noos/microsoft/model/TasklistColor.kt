package com.dorderex.noos.microsoft.model

/** The colors given to Microsoft To Do lists, which carry no color of their own. */
class TasklistColor private constructor() {
  enum class Colors(val hex: String) {
    BLUE("#1E88E5"),
    GREEN("#43A047"),
    ORANGE("#FB8C00"),
    PURPLE("#8E24AA"),
    RED("#E53935"),
    TEAL("#00897B"),
    PINK("#D81B60"),
    BROWN("#6D4C41")
  }
}
