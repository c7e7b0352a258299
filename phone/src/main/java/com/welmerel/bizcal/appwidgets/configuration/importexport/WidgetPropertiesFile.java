/*
 * An immutable record for one loaded settings file: the parsed properties, display title, absolute
 * path, last-modified time and background color. Entries are ordered by last-modified time, which
 * ImportFileBaseAdapter uses to keep its list newest first.
 */
package com.welmerel.bizcal.appwidgets.configuration.importexport;

import android.content.Context;
import android.text.format.DateUtils;

import com.welmerel.bizcal.appwidgets.WidgetProperties;

public class WidgetPropertiesFile implements Comparable {

    private final WidgetProperties widgetProperties;
    private final String title;
    private final String path;
    private final long lastMod;
    private final int color;

    /**
     * The raw Comparable method casts and forwards to the typed overload, so comparing with
     * another type throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareTo((WidgetPropertiesFile) o);
    }

    public WidgetPropertiesFile(WidgetProperties widgetProperties, String title, String path, long lastMod, int color) {
        this.widgetProperties = widgetProperties;
        this.title = title;
        this.path = path;
        this.lastMod = lastMod;
        this.color = color;
    }

    public WidgetProperties getWidgetProperties() {
        return widgetProperties;
    }

    public String getTitle() {
        return title;
    }

    public long getLastMod() {
        return lastMod;
    }

    /**
     * Formats lastMod as a date only. The adapter appends the time separately.
     */
    public String getLastModifiedAsString(Context context) {
        return DateUtils.formatDateTime(context, lastMod, DateUtils.FORMAT_SHOW_DATE);
    }

    public int getColor() {
        return color;
    }

    public String getPath() {
        return path;
    }

    /**
     * Orders by last-modified time, oldest first. Example: 10 compared with 20 gives a negative
     * result.
     */
    public int compareTo(WidgetPropertiesFile another) {
        return Long.compare(lastMod, another.getLastMod());
    }
}
