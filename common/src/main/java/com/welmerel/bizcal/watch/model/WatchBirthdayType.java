package com.welmerel.bizcal.watch.model;

/**
 * A birthday type (e.g. birthday, anniversary) of the phone app; read-only on the watch.
 */
public class WatchBirthdayType extends WatchBaseCollection {
}
