package com.dorderex.noos.microsoft.model

/** Graph itemBody. */
data class ItemBody(
  val contentType: String? = "text",
  val content: String?
)
