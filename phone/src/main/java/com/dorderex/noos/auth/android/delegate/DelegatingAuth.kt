/*
 * Routes token requests to the TokenManager registered for the user's type, once the account
 * manager confirms the user is signed in. authToken also checks that the user has every requested
 * service enabled. invalidateAuthToken checks only that the user exists. A missing user throws
 * UserNotAuthenticatedException. A type with no registered manager fails in requireNotNull with
 * IllegalArgumentException.
 */
package com.dorderex.noos.auth.android.delegate

import com.dorderex.noos.auth.TokenManager
import com.dorderex.noos.auth.User
import com.dorderex.noos.auth.UserNotAuthenticatedException
import com.dorderex.noos.auth.UserService
import com.dorderex.noos.auth.UserType
import com.dorderex.noos.auth.android.account.AndroidAccountManager
import timber.log.Timber
import timber.log.Tree

/** Delegates requesting tokens to the TokenManager for the type of the requested user. */
internal class DelegatingAuth(
    private val accountManager: AndroidAccountManager,
    private val tokenManagers: Map<UserType, TokenManager>
) : TokenManager {

  private fun tokenManager(user: User): TokenManager {
    val tokenManager = requireNotNull(
      tokenManagers[user.type],
      { "no TokenManager for ${user.type} available" }
    )
    TREE.d { "choosing ${tokenManager::class.java.simpleName} based on user" }
    return tokenManager
  }

  override fun authToken(id: String, vararg services: UserService): String? =
    authToken(id, services.toSet())

  override fun authToken(id: String, services: Set<UserService>): String? {
    val user = accountManager.userById(id)?.let {
      it
    } ?: run {
      TREE.d { "user $id not signed in" }
      throw UserNotAuthenticatedException("user $id not signed in")
    }

    // This check runs before any delegate is chosen, so a user lacking a service is rejected even
    // when a TokenManager for its type exists.
    if (!user.hasAccessTo(services)) {
      TREE.d { "not all services for user $id not enabled" }
      TREE.d { "requested: $services; has: ${user.services}" }
      throw UserNotAuthenticatedException("not all services for user $id not enabled")
    }

    // The delegate gets the same id and services and does no further lookup of its own here.
    return tokenManager(user).authToken(id, services)
  }

  override fun invalidateAuthToken(id: String, token: String) {
    val user = accountManager.userById(id) ?: run {
      TREE.d { "user $id not signed in" }
      throw UserNotAuthenticatedException("user $id not signed in")
    }
    // No service check happens here, so a token can still be invalidated after the user's services
    // were removed.
    tokenManager(user).invalidateAuthToken(id, token)
  }

  companion object {
    private val TREE: Tree = Timber.tagged("noos/auth/token/delegate")
  }
}
