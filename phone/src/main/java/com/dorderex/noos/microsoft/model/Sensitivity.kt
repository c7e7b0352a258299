package com.dorderex.noos.microsoft.model

/** Graph event sensitivity. */
enum class Sensitivity {
  normal, personal, private, confidential
}
