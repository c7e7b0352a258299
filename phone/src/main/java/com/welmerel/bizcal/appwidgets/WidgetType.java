package com.welmerel.bizcal.appwidgets;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.welmerel.bizcal.R;

/**
 * The home-screen widget types. The order matters: callers pass a type as its ordinal
 * (intent extras, bundles) and read it back through values(), and the configuration screens
 * leave out the last value when pro features are hidden, so the pro-only type stays last.
 */
public enum WidgetType {
    MONTH(R.string.widget_type_month, R.drawable.ic_widget_month_24dp, R.drawable.widget_preview_month, false),
    WEEK(R.string.widget_type_week, R.drawable.ic_widget_week_24dp, R.drawable.widget_preview_week, false),
    DAY(R.string.widget_type_day, R.drawable.ic_widget_day_24dp, R.drawable.widget_preview_day, false),
    AGENDA(R.string.widget_type_agenda, R.drawable.ic_widget_agenda_24dp, R.drawable.widget_preview_agenda, false),
    TASK(R.string.widget_type_task, R.drawable.ic_widget_task_24dp, R.drawable.widget_preview_task, false),
    ICON(R.string.widget_type_icon, R.drawable.ic_widget_icon_24dp, R.drawable.widget_preview_icon, false),
    DAYPRO(R.string.widget_daypro, R.drawable.ic_widget_daypro_24dp, R.drawable.widget_preview_daypro, true);

    private final int mStringResourceId;
    private final int mIconDrawableResourceId;
    private final int mPreviewDrawableResourceId;
    private final boolean mProOnly;

    WidgetType(@StringRes int stringResourceId, @DrawableRes int iconDrawableResourceId,
               @DrawableRes int previewDrawableResourceId, boolean proOnly) {
        mStringResourceId = stringResourceId;
        mIconDrawableResourceId = iconDrawableResourceId;
        mPreviewDrawableResourceId = previewDrawableResourceId;
        mProOnly = proOnly;
    }

    /** Name of the type as shown in the type chooser and the toolbar spinner. */
    @StringRes
    public int getStringResourceId() {
        return mStringResourceId;
    }

    /** Small icon for the toolbar spinner. */
    @DrawableRes
    public int getIconDrawableResourceId() {
        return mIconDrawableResourceId;
    }

    /** Picture of the widget on the type chooser's cards. */
    @DrawableRes
    public int getPreviewDrawableResourceId() {
        return mPreviewDrawableResourceId;
    }

    /** True for types that need the pro widget feature (ProUtil feature 1). */
    public boolean isProOnly() {
        return mProOnly;
    }
}
