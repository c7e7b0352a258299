package com.welmerel.graphapi.task.api

import com.welmerel.graphapi.GraphApiService

/**
 * Microsoft To Do through Graph for one access token. The task lists and tasks themselves are
 * synced by the noos library (com.dorderex.noos.microsoft); this service carries the shared error
 * handling of [GraphApiService] for the token.
 */
class TaskService private constructor(val token: String) : GraphApiService {

  companion object {
    @JvmStatic
    fun getInstance(token: String): TaskService = TaskService(token)
  }
}
