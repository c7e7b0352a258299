package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonClass

/** Graph referenceAttachment: a link to a file in cloud storage attached to an event. */
@JsonClass(generateAdapter = true)
data class ReferenceAttachment(
  val id: String,
  val name: String,
  val sourceUrl: String,
  val isFolder: Boolean,
  val providerType: ProviderType,
  val thumbnailUrl: String?,
  val contentType: String?
) {
  enum class ProviderType {
    other, oneDriveBusiness, oneDriveConsumer, dropbox
  }
}
