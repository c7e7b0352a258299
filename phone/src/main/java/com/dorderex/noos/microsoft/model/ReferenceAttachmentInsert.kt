package com.dorderex.noos.microsoft.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** A reference attachment added locally, to be created on the server. */
@JsonClass(generateAdapter = true)
data class ReferenceAttachmentInsert(
  @Transient val localId: Long? = null,
  val name: String,
  val sourceUrl: String,
  val isFolder: Boolean,
  val providerType: ReferenceAttachment.ProviderType,
  val thumbnailUrl: String?,
  val contentType: String?,
  @Json(name = "@odata.type") val odataType: String = "#microsoft.graph.referenceAttachment"
)
