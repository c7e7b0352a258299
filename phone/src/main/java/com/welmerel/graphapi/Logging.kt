package com.welmerel.graphapi

import timber.log.Timber

/** Log tree of the Microsoft Graph helpers. */
internal val TREE_GRAPH_API = Timber.tagged("graphapi")
