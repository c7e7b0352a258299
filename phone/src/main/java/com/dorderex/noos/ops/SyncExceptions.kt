@file:JvmName("SyncExceptions")

package com.dorderex.noos.ops

/**
 * [SyncException] under the argument names some sync steps use. Each is fatal when its flag is
 * set. (Kotlin tells same-typed overloads apart only by their parameter types, hence the unused
 * marker varargs, which callers never pass.)
 */
@JvmName("needsLogin")
fun SyncException(needsLogin: Boolean, message: String, vararg unused: NeedsLogin): SyncException =
  SyncException(fatal = needsLogin, message = message)

@JvmName("authError")
fun SyncException(authError: Boolean, message: String, vararg unused: AuthError): SyncException =
  SyncException(fatal = authError, message = message)

/** Marker types of the functions above. */
class NeedsLogin private constructor()

class AuthError private constructor()
