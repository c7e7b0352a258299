package com.dorderex.noos.microsoft.logic

import timber.log.Timber

/** Log tree shared by the Microsoft sync steps. */
internal val TREE = Timber.tagged("noos/sync/microsoft")
