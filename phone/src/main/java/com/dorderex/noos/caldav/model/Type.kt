package com.dorderex.noos.caldav.model

/** What a calendar object is within its recurrence series. */
enum class Type {
  singleInstance,
  seriesMaster,
  exception,
}
