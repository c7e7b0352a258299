package com.dorderex.noos.auth.android

import android.app.Activity
import android.content.Intent
import com.dorderex.noos.auth.UserService
import com.dorderex.noos.auth.UserType
import com.google.android.gms.tasks.Task

/** Signing users of one [UserType] in and renewing their sign-in. */
interface UserManagerActions {

  /** The Intent of the sign-in screen; its result goes to [addNewUserResult]. */
  fun addNewUser(activity: Activity, type: UserType, services: Set<UserService>): Intent

  /** Adds the user the sign-in screen returned; the task's result is the new user's id. */
  fun addNewUserResult(type: UserType, services: Set<UserService>, result: Intent): Task<*>

  /** Starts a new sign-in of the user [id] for [services]; the task completes when it is done. */
  fun authenticate(activity: Activity, id: String, services: Set<UserService>): Task<*>

  /** Applies the result of the sign-in screen started for the user [id]. */
  fun authenticateResult(id: String, services: Set<UserService>, result: Intent): Task<*>

  /** Adds (or extends) the user [email] without a sign-in screen; returns its id. */
  fun forceAdd(type: UserType, email: String, services: Set<UserService>): String
}
