package com.welmerel.bizcal.watch.model;

/**
 * A task list of the phone app's tasks provider.
 */
public class WatchTasklist extends WatchBaseCollection {
}
