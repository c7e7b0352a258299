package com.dorderex.noos.microsoft.api

import com.dorderex.noos.microsoft.model.Category

/** The master categories of a mailbox. */
data class CategoriesResponse(
  val value: List<Category>
)
