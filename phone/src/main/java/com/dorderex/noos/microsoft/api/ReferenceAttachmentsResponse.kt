/*
 * Reads an event's attachments as raw JSON maps, so entries of any attachment type parse.
 * referenceAttachments then keeps only those whose "@odata.type" is the reference type and builds
 * a ReferenceAttachment from each.
 */
package com.dorderex.noos.microsoft.api

import com.dorderex.noos.microsoft.model.ReferenceAttachment

/** The attachments of an event; only reference attachments (links) are synced. */
data class ReferenceAttachmentsResponse(
  val value: List<Map<String, Any?>>
) {
  /** The reference attachments among [value]. */
  fun referenceAttachments(): List<ReferenceAttachment> = value.mapNotNull { a ->
    if (a["@odata.type"] != "#microsoft.graph.referenceAttachment") return@mapNotNull null
    // A missing, non-string or unknown providerType throws inside runCatching and falls back to
    // ProviderType.other.
    val provider = runCatching { ReferenceAttachment.ProviderType.valueOf(a["providerType"] as String) }
      .getOrDefault(ReferenceAttachment.ProviderType.other)
    // An entry without a string id is dropped, while a missing name or sourceUrl becomes "" and a
    // missing isFolder becomes false.
    ReferenceAttachment(
      id = a["id"] as? String ?: return@mapNotNull null,
      name = a["name"] as? String ?: "",
      sourceUrl = a["sourceUrl"] as? String ?: "",
      isFolder = a["isFolder"] as? Boolean ?: false,
      providerType = provider,
      thumbnailUrl = a["thumbnailUrl"] as? String,
      contentType = a["contentType"] as? String
    )
  }
}
