/*
 * Adds HTTP Basic credentials from the token manager to each CalDAV request that has no
 * Authorization header yet. Without a token, the request goes out unchanged.
 */
package com.dorderex.noos.android

import com.dorderex.noos.auth.TokenManager
import com.dorderex.noos.auth.User
import com.dorderex.noos.auth.UserService
import okhttp3.Interceptor
import okhttp3.Response

/** Signs each CalDAV request with the user's HTTP Basic credentials. */
class AuthenticationInterceptorCalDav(
  private val tokenManager: TokenManager,
  private val user: User
) : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    // A request already carrying Authorization is sent as is.
    if (request.header(AuthenticationInterceptor.AUTHORIZATION) != null) return chain.proceed(request)
    // Only the CalDAV services are asked for; a user with neither passes an empty set.
    val services = user.services.intersect(setOf(UserService.CALDAV_CALENDAR, UserService.CALDAV_TASKS))
    val token = tokenManager.authToken(user.id, services) ?: return chain.proceed(request)
    return chain.proceed(
      request.newBuilder()
        .header(AuthenticationInterceptor.AUTHORIZATION, "${AuthenticationInterceptor.BASIC} $token")
        .build()
    )
  }
}
