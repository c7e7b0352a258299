package com.dorderex.noos.auth

/** The user is not signed in or has to sign in again before the requested services can be used. */
class UserNotAuthenticatedException(message: String) : Exception(message)
