package com.dorderex.noos.auth

import java.io.IOException

/** Hands out access tokens for a user's services. */
interface TokenManager {

  /**
   * An access token valid for all [services] of the user [id].
   *
   * @throws UserNotAuthenticatedException if the user is unknown or has to sign in again
   * @throws AuthenticationException if the token could not be obtained
   * @throws IOException on network errors
   */
  @Throws(UserNotAuthenticatedException::class, AuthenticationException::class, IOException::class)
  fun authToken(id: String, vararg services: UserService): String?

  @Throws(UserNotAuthenticatedException::class, AuthenticationException::class, IOException::class)
  fun authToken(id: String, services: Set<UserService>): String?

  /** Drops [token] so that the next [authToken] call fetches a fresh one. */
  fun invalidateAuthToken(id: String, token: String)
}
