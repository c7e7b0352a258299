package com.dorderex.noos.auth.android.caldav

import com.dorderex.noos.auth.TokenManager
import com.dorderex.noos.auth.UserNotAuthenticatedException
import com.dorderex.noos.auth.UserService
import com.dorderex.noos.auth.android.account.AndroidAccountManager

/**
 * CalDAV servers take HTTP Basic credentials: the "token" is the Base64 of "user:password" kept in
 * the user's [CalDavAuthState]. Invalidating it (after the server refused it) flags the user for a
 * new sign-in.
 */
internal class CalDavAuth(private val accountManager: AndroidAccountManager) : TokenManager {

  override fun authToken(id: String, vararg services: UserService): String? = authToken(id, services.toSet())

  override fun authToken(id: String, services: Set<UserService>): String? {
    val state = state(id)
    val token = state?.token
    if (state == null || token == null || state.needsTokenRefresh) {
      accountManager.needsReAuthentication(id, services)
      throw UserNotAuthenticatedException("no CalDAV credentials for user $id")
    }
    return token
  }

  override fun invalidateAuthToken(id: String, token: String) {
    val state = state(id) ?: return
    if (state.token == token) {
      state.needsTokenRefresh = true
      accountManager.saveUserExtra(id, state.serialize())
      accountManager.userById(id)?.let { accountManager.needsReAuthentication(id, it.services) }
    }
  }

  fun state(id: String): CalDavAuthState? =
    accountManager.userExtra(id)?.takeIf { it.isNotEmpty() }?.let { runCatching { deserialize(it) }.getOrNull() }
}
