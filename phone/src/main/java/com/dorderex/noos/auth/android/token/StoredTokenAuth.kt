package com.dorderex.noos.auth.android.token

import com.dorderex.noos.auth.TokenManager
import com.dorderex.noos.auth.UserNotAuthenticatedException
import com.dorderex.noos.auth.UserService
import com.dorderex.noos.auth.android.account.AndroidAccountManager
import timber.log.Timber
import timber.log.Tree

/**
 * Serves the token a sign-in stored for the user. An expired or invalidated token is not renewed
 * here: the user's services are flagged for re-authentication and the call throws, so the app asks
 * the user to sign in again.
 */
internal class StoredTokenAuth(
  private val accountManager: AndroidAccountManager,
  private val clock: () -> Long = System::currentTimeMillis
) : TokenManager {

  override fun authToken(id: String, vararg services: UserService): String? = authToken(id, services.toSet())

  override fun authToken(id: String, services: Set<UserService>): String? {
    val state = SignInState.deserialize(accountManager.userExtra(id))
    val token = state?.token
    val expired = state?.expiresAt?.let { it <= clock() } ?: false
    if (state == null || token == null || state.needsTokenRefresh || expired) {
      accountManager.needsReAuthentication(id, services)
      TREE.d { "no valid token for $id; re-authentication needed" }
      throw UserNotAuthenticatedException("no valid token for user $id")
    }
    return token
  }

  override fun invalidateAuthToken(id: String, token: String) {
    val state = SignInState.deserialize(accountManager.userExtra(id)) ?: return
    if (state.token == token) {
      state.token = null
      state.needsTokenRefresh = true
      accountManager.saveUserExtra(id, state.serialize())
      TREE.d { "invalidated token of $id" }
    }
  }

  companion object {
    private val TREE: Tree = Timber.tagged("noos/auth/token/stored")
  }
}
