/*
 * Names a fixed set of colours, with each constant carrying its hex string.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonClass

class TaskListColor {
  @JsonClass(generateAdapter = false)
  enum class Colors(val hex: String) {
    softSkyBlue("#9FE1E7"),
    lavenderDream("#A47AE2"),
    softSkyBlue2("#9FE1E7"),
    sunsetCoral("#D06B64"),
    mintSplash("#42D692")
  }
}
