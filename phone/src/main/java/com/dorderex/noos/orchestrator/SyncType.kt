package com.dorderex.noos.orchestrator

/** What is synced for a user: events (calendar provider) or tasks (tasks provider). */
enum class SyncType {
  CALENDAR,
  TASKS,
}
