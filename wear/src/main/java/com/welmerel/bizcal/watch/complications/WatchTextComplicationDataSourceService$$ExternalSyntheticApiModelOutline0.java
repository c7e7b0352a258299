/*
 * An empty final class in this package, declaring no fields or methods.
 */
package com.welmerel.bizcal.watch.complications;

public final /* synthetic */ class WatchTextComplicationDataSourceService$$ExternalSyntheticApiModelOutline0 {
}
