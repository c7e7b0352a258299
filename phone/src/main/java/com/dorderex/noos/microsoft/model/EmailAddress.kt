package com.dorderex.noos.microsoft.model

/** Graph emailAddress. */
data class EmailAddress(
  val name: String?,
  val address: String = ""
)
