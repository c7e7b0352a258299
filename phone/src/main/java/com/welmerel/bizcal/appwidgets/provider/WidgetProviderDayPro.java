package com.welmerel.bizcal.appwidgets.provider;

/**
 * App widget provider of the Day-Pro widget (one day with timeline, side column and task list; a pro feature, the drawing shows the pro hint to unpaid users).
 * Each widget type has its own provider class, so the launcher lists it as its own widget with its
 * own appwidget-provider info; updates, clicks and list actions are handled by {@link WidgetProvider},
 * which draws each widget by the type stored in its WidgetProperties.
 */
public class WidgetProviderDayPro extends WidgetProvider {

    public WidgetProviderDayPro() {
        // An update broadcast without widget ids refreshes all widgets of this provider.
        mWidgetProviderClass = WidgetProviderDayPro.class;
    }
}
