/*
 * Feeds the action-bar spinner of the widget configuration with one entry per widget type plus a
 * final preview entry. Types come in enum order, and the last type is dropped while unactivated
 * pro features are hidden. The closed spinner shows the chosen type's icon and name, tinted with
 * the theme's action-bar content color. The drop-down list shows plain icons, names and a pro
 * hint, and draws the preview entry from a separate layout.
 */
package com.welmerel.bizcal.appwidgets.configuration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetType;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;

/**
 * Adapter der Spinnerview in der Actionbar
 */
public class ActionBarWidgetTypeSpinnerAdapter extends BaseAdapter {

    /**
     * Enum order decides the order of the entries and which type is dropped when hiding.
     */
    private final WidgetType[] mWidgetTypes;

    private final Context mContext;
    private final int mNumberOfItemsToShow;
    private final boolean mIsProFeatureEnabled;

    public ActionBarWidgetTypeSpinnerAdapter(Context context, boolean isProFeatureEnabled) {
        mWidgetTypes = WidgetType.values();
        mContext = context;
        mIsProFeatureEnabled = isProFeatureEnabled;

        // Versteckte Features werden nicht angezeigt
        if (StoreUtil.hideNotActivatedProFeatures()) {
            // Drops the last enum value; with five types, for example, only indices 0 to 3 are
            // shown.
            mNumberOfItemsToShow = mWidgetTypes.length - 1;
        } else {
            mNumberOfItemsToShow = mWidgetTypes.length;
        }
    }

    @Override
    public int getCount() {
        // With four types shown the count is 5, and position 4 is the preview entry.
        return mNumberOfItemsToShow + 1; // Eins mehr für Vorschau anzeigen
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mWidgetTypes[position];
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the shown types is the preview entry and is marked as view type
        // 1.
        if (position == mNumberOfItemsToShow) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {

        if (convert == null) {
            convert = LayoutInflater.from(mContext).inflate(R.layout.appwidget_spinner_adapter_item, parent, false);
        }

        // The preview position is not filled here, so the closed spinner shows the layout as
        // inflated for that entry.
        if (position < mNumberOfItemsToShow) {
            // The theme color is read on every call so icon and text match the current action bar.
            int textAndImageColor = ThemeUtil.getActionbarContentColor(mContext, Settings.Themecolor.getTheme(mContext));
            Drawable drawable = AppCompatResources.getDrawable(mContext, mWidgetTypes[position].getIconDrawableResourceId());
            drawable = Util.colorizeDrawable(drawable, textAndImageColor);
            ((ImageView) convert.findViewById(R.id.appwidget_spinner_item_drawable)).setImageDrawable(drawable);

            TextView textView = ((TextView) convert.findViewById(R.id.appwidget_spinner_item_text));
            textView.setText(mWidgetTypes[position].getStringResourceId());
            textView.setTextColor(textAndImageColor);
        }
        return convert;
    }

    @Override
    public View getDropDownView(int position, View convert, ViewGroup parent) {
        int layoutToInflate;

        int viewType = getItemViewType(position);

        if (viewType == 0) {
            layoutToInflate = R.layout.appwidget_spinner_adapter_item;
        } else {
            layoutToInflate = R.layout.activity_editevent_template_manage;
        }

        // A new view is inflated on each call instead of reusing convert, because the two kinds of
        // entry use different layouts.
        convert = LayoutInflater.from(mContext).inflate(layoutToInflate, parent, false);

        if (position > mNumberOfItemsToShow) {
            return convert;
        }

        if (viewType == 0) {
            ((ImageView) convert.findViewById(R.id.appwidget_spinner_item_drawable)).setImageResource(mWidgetTypes[position].getIconDrawableResourceId());
            ((TextView) convert.findViewById(R.id.appwidget_spinner_item_text)).setText(mWidgetTypes[position].getStringResourceId());
            ((TextView) convert.findViewById(R.id.appwidget_spinner_item_subtext)).setVisibility(mWidgetTypes[position].isProOnly() && !mIsProFeatureEnabled ? View.VISIBLE : View.GONE);
        } else if (viewType == 1) {
            ((TextView) convert.findViewById(R.id.editevent_template_item_text)).setText(R.string.widget_config_preview);
        }

        return convert;
    }
}
