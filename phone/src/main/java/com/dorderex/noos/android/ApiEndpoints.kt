package com.dorderex.noos.android

/**
 * Base URLs of the services the sync talks to. They default to the public services; a test or a
 * debug setting may point them at another server that speaks the same API (each value ends with
 * "/"). Also read from the system properties noos.google.url, noos.microsoft.url when set.
 */
object ApiEndpoints {

  const val GOOGLE_DEFAULT = "https://www.googleapis.com/"
  const val GOOGLE_TASKS_DEFAULT = "https://tasks.googleapis.com/"
  const val MICROSOFT_GRAPH_DEFAULT = "https://graph.microsoft.com/"

  /** Google Calendar API v3 (paths start with calendar/v3/). */
  @JvmStatic
  @Volatile
  var google: String = System.getProperty("noos.google.url") ?: GOOGLE_DEFAULT

  /** Google Tasks API v1 (paths start with tasks/v1/). */
  @JvmStatic
  @Volatile
  var googleTasks: String = System.getProperty("noos.google.tasks.url") ?: GOOGLE_TASKS_DEFAULT

  /** Microsoft Graph (paths start with v1.0/). */
  @JvmStatic
  @Volatile
  var microsoftGraph: String = System.getProperty("noos.microsoft.url") ?: MICROSOFT_GRAPH_DEFAULT
}
