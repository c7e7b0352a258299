package com.dorderex.noos.android.google.db

/** RFC 3339 text as epoch millis (function form of [String.parseRfc3339]). */
fun parseRfc3339(value: String): Long = value.parseRfc3339()
