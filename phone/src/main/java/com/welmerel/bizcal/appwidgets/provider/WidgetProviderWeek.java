package com.welmerel.bizcal.appwidgets.provider;

/**
 * App widget provider of the week widget (seven or fewer days side by side, with previous/next and expandable all-day area and timeline).
 * Each widget type has its own provider class, so the launcher lists it as its own widget with its
 * own appwidget-provider info; updates, clicks and list actions are handled by {@link WidgetProvider},
 * which draws each widget by the type stored in its WidgetProperties.
 */
public class WidgetProviderWeek extends WidgetProvider {

    public WidgetProviderWeek() {
        // An update broadcast without widget ids refreshes all widgets of this provider.
        mWidgetProviderClass = WidgetProviderWeek.class;
    }
}
