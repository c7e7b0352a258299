package com.dorderex.noos.ops

/**
 * Thrown by a step that has nothing to do this time (e.g. the server answered "not modified");
 * [AbstractSyncOperation] treats it as a successful run.
 */
class IgnoredException : SyncException(false, "ignored")
