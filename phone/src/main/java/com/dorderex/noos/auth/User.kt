package com.dorderex.noos.auth

/**
 * A signed-in user.
 *
 * @property services the services the user granted access to
 * @property needsReAuthentication the granted services whose sign-in must be renewed before they
 * can be used again
 * @property extra opaque per-type state (e.g. a serialized auth state), null when there is none
 */
data class User(
  val id: String,
  val type: UserType,
  val email: String,
  val services: Set<UserService>,
  val needsReAuthentication: Set<UserService>,
  val extra: String?
) {

  /** True if the user granted access to [service] and that access is still valid. */
  fun hasAccessTo(service: UserService): Boolean =
    services.contains(service) && !needsReAuthentication.contains(service)

  /** True if the user has valid access to every one of [services]. */
  fun hasAccessTo(services: Set<UserService>): Boolean = services.all { hasAccessTo(it) }

  fun needsReAuthentication(service: UserService): Boolean = needsReAuthentication.contains(service)

  override fun toString(): String = "User(id=$id, type=$type, services=$services, needsReAuthentication=$needsReAuthentication)"
}
