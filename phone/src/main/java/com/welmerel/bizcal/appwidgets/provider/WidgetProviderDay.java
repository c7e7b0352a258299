package com.welmerel.bizcal.appwidgets.provider;

/**
 * App widget provider of the day widget (list of the coming days' events and tasks).
 * Each widget type has its own provider class, so the launcher lists it as its own widget with its
 * own appwidget-provider info; updates, clicks and list actions are handled by {@link WidgetProvider},
 * which draws each widget by the type stored in its WidgetProperties.
 */
public class WidgetProviderDay extends WidgetProvider {

    public WidgetProviderDay() {
        // An update broadcast without widget ids refreshes all widgets of this provider.
        mWidgetProviderClass = WidgetProviderDay.class;
    }
}
