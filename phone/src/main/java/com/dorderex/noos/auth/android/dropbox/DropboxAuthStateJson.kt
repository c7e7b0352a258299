/*
 * Converts a DropboxAuthState to and from a JSON string: serialize writes only the fields that are
 * set, plus the refresh flag, and deserialize reads them back, leaving absent keys null.
 */
package com.dorderex.noos.auth.android.dropbox

import org.json.JSONObject

/** The Dropbox sign-in state as the JSON kept in the account's extra data. */
internal fun DropboxAuthState.serialize(): String {
  val json = JSONObject()
  uid?.let { json.put("uId", it) }
  token?.let { json.put("token", it) }
  accountId?.let { json.put("accountId", it) }
  email?.let { json.put("email", it) }
  // The flag is always written, as the string "1" or "0". Deserialize treats only "1" as true, so
  // a missing or other value reads back false.
  json.put("token_refresh", if (needsTokenRefresh) "1" else "0")
  refreshToken?.let { json.put("refresh_token", it) }
  expiresAt?.let { json.put("expires_at", it) }
  return json.toString()
}

/** Reads [serialize]'s JSON; an empty or malformed string gives null. */
internal fun deserialize(jsonStr: String): DropboxAuthState? {
  if (jsonStr.isEmpty()) return null
  return try {
    val json = JSONObject(jsonStr)
    fun str(key: String): String? = if (json.has(key) && !json.isNull(key)) json.getString(key) else null
    DropboxAuthState(
      uid = str("uId"),
      token = str("token"),
      accountId = str("accountId"),
      email = str("email"),
      needsTokenRefresh = str("token_refresh") == "1",
      refreshToken = str("refresh_token"),
      expiresAt = if (json.has("expires_at")) json.getLong("expires_at") else null
    )
  } catch (e: org.json.JSONException) {
    // Malformed JSON, or an expires_at that is not a number, ends up here.
    null
  }
}
