package com.dorderex.noos.auth.android.token

import org.json.JSONObject

/**
 * The token of an OAuth sign-in (Google, Microsoft) as kept in the account's extra data.
 * [expiresAt] is in epoch milliseconds; null means the token does not expire on its own.
 */
internal data class SignInState(
  var token: String?,
  var refreshToken: String?,
  var expiresAt: Long?,
  var needsTokenRefresh: Boolean = false
) {
  fun serialize(): String = JSONObject().apply {
    token?.let { put("token", it) }
    refreshToken?.let { put("refresh_token", it) }
    expiresAt?.let { put("expires_at", it) }
    put("token_refresh", if (needsTokenRefresh) "1" else "0")
  }.toString()

  companion object {
    fun deserialize(json: String?): SignInState? {
      if (json.isNullOrEmpty()) return null
      return try {
        val o = JSONObject(json)
        SignInState(
          token = if (o.has("token")) o.getString("token") else null,
          refreshToken = if (o.has("refresh_token")) o.getString("refresh_token") else null,
          expiresAt = if (o.has("expires_at")) o.getLong("expires_at") else null,
          needsTokenRefresh = o.optString("token_refresh") == "1"
        )
      } catch (e: org.json.JSONException) {
        null
      }
    }
  }
}
