package com.dorderex.noos.google.model

/** A task deleted locally, to be deleted on the server: its sync id. */
typealias DeletedTask = String
