package com.dorderex.noos.auth

/** The user is not signed in or has to sign in again before the requested services can be used (a kind of
 * [AuthenticationException]: callers that only catch that one, as GoogleSyncRunner does, still handle it). */
class UserNotAuthenticatedException(message: String) : AuthenticationException(message)
