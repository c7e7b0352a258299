package com.dorderex.noos.google.logic

import timber.log.Timber

/** Log tree shared by the Google sync steps. */
internal val TREE = Timber.tagged("noos/sync/google")
