package com.dorderex.noos.android

import com.dorderex.noos.auth.TokenManager
import com.dorderex.noos.auth.User
import com.dorderex.noos.auth.UserService
import com.dorderex.noos.auth.UserType
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Signs each request with the user's OAuth token ("Authorization: Bearer ..."). As the client's
 * [Authenticator] it answers a 401 once: the refused token is invalidated and the request is
 * retried if the token manager hands out a different one.
 */
class AuthenticationInterceptor(
  private val tokenManager: TokenManager,
  private val user: User
) : Interceptor, Authenticator {

  /** The user's services a sync token must cover. */
  private val services: Set<UserService>
    get() = user.services.intersect(SYNC_SERVICES).ifEmpty { user.services }

  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request().ownMailboxAsMe()
    if (request.header(AUTHORIZATION) != null) return chain.proceed(request)
    val token = tokenManager.authToken(user.id, services) ?: return chain.proceed(request)
    return chain.proceed(request.withAuthorization(token))
  }

  override fun authenticate(route: Route?, response: Response): Request? {
    if (response.priorResponse() != null) return null
    val sent = response.request().header(AUTHORIZATION) ?: return null
    val scheme = sent.substringBefore(' ')
    val oldToken = sent.substringAfter(' ')
    tokenManager.invalidateAuthToken(user.id, oldToken)
    val newToken = try {
      tokenManager.authToken(user.id, services)
    } catch (e: Exception) {
      null
    } ?: return null
    if (newToken == oldToken) return null
    return response.request().newBuilder().header(AUTHORIZATION, "$scheme $newToken").build()
  }

  /**
   * Graph paths name the mailbox ("v1.0/users/{principal}/..."); the user's own mailbox goes out as
   * "v1.0/me/...", which also works for personal Microsoft accounts (they cannot be addressed by
   * their e-mail).
   */
  private fun Request.ownMailboxAsMe(): Request {
    if (user.type != UserType.MICROSOFT_OPEN_ID) return this
    val segments = url().pathSegments()
    val users = segments.indexOf("users")
    if (users < 0 || users + 1 >= segments.size || !segments[users + 1].equals(user.email, ignoreCase = true)) return this
    val builder = url().newBuilder().removePathSegment(users + 1).setPathSegment(users, "me")
    return newBuilder().url(builder.build()).build()
  }

  private fun Request.withAuthorization(token: String) =
    newBuilder().header(AUTHORIZATION, "$BEARER $token").build()

  companion object {
    const val AUTHORIZATION = "Authorization"
    const val BEARER = "Bearer"
    const val BASIC = "Basic"

    /** The services a sync signs in for. */
    val SYNC_SERVICES = setOf(
      UserService.GOOGLE_CALENDAR, UserService.GOOGLE_TASKS,
      UserService.MICROSOFT_CALENDAR, UserService.MICROSOFT_TASKS,
      UserService.MICROSOFT_CALENDAR_SHARED, UserService.MICROSOFT_TASKS_SHARED,
      UserService.CALDAV_CALENDAR, UserService.CALDAV_TASKS
    )
  }
}
