/*
 * Builds the widget picker grid: one card per widget type, in rows whose column count comes from
 * resources. Each card shows the type's preview image over the home-screen wallpaper when storage
 * permission allows, along with its name and a pro label for pro-only types while the feature is
 * not enabled. onCreate must run first, because it loads the column count, wallpaper and pro flag
 * that onCreateView uses. Tapping or long-pressing a card passes its type to the hosting activity,
 * which shows the preview for it.
 */
package com.welmerel.bizcal.appwidgets.configuration;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetType;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.BaseAnalyticsFragment;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.view.SquareImageView;

public class WidgetChooseFragment extends BaseAnalyticsFragment {

    /**
     * Cached once because values() builds a new array on each call.
     */
    private static final WidgetType[] WIDGET_TYPES = WidgetType.values();

    private WidgetConfigureActivity mActivity;
    private Drawable mWallpaperDrawable;
    public boolean mIsProFeatureEnabled;

    /**
     * Default that stays in effect when no activity is attached during onCreate.
     */
    private int mColumns = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = (WidgetConfigureActivity) getActivity();
        if (mActivity != null) {
            mColumns = mActivity.getResources().getInteger(R.integer.widget_config_grid_columns);
            mWallpaperDrawable = getWallpaperDrawable(mActivity);
            mIsProFeatureEnabled = ProUtil.isFeatureEnabled(mActivity, mActivity, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.appwidget_fragment_config_choose, container, false);
        LinearLayout gridLayout = (LinearLayout) root.findViewById(R.id.appwidget_config_gridlayout);

        int offset = 0;

        // Each pass builds one row covering indices i to i+mColumns-1; with five types and two
        // columns, rows start at 0, 2 and 4.
        for (int i = offset; i < WIDGET_TYPES.length; i += mColumns) {

            View row = inflater.inflate(R.layout.appwidget_fragment_config_choose_row, container, false);
            ViewGroup rowLayout = (LinearLayout) row.findViewById(R.id.appwidget_config_gridrow);

            for (int j = i; j < (i + mColumns); j++) {

                // Skips the last enum type while unactivated pro features are hidden, and the row
                // simply ends there; in the example above the third row is then added empty.
                if (StoreUtil.hideNotActivatedProFeatures() && j == WIDGET_TYPES.length - 1) {
                    break;
                }

                View item = inflater.inflate(R.layout.appwidget_fragment_config_choose_item, rowLayout, false);
                View background = item.findViewById(R.id.appwidget_config_chooseitem_background_rel);
                SquareImageView image = (SquareImageView) item.findViewById(R.id.appwidget_config_chooseitem_image);
                TextView text = (TextView) item.findViewById(R.id.appwidget_config_griditem_text);
                TextView textPro = (TextView) item.findViewById(R.id.appwidget_config_griditem_text_pro);

                // Indices past the last type still add a cell, with no tag or listeners, so the
                // last row keeps all its column slots.
                if (j < WIDGET_TYPES.length) {
                    image.setBackgroundDrawable(mWallpaperDrawable);
                    image.setImageResource(WIDGET_TYPES[j].getPreviewDrawableResourceId());
                    text.setText(WIDGET_TYPES[j].getStringResourceId());
                    textPro.setVisibility(WIDGET_TYPES[j].isProOnly() && !mIsProFeatureEnabled ? View.VISIBLE : View.GONE);
                    background.setVisibility(View.VISIBLE);
                    // The tag holds the type index that handleCardClick reads back.
                    background.setTag(j);

                    background.setOnClickListener(WidgetChooseFragment.this::handleCardClick);
                    background.setOnLongClickListener(view -> {
                        handleCardClick(view);
                        // Returning true consumes the long press, so it is not also delivered as a
                        // regular click.
                        return true;
                    });
                }

                rowLayout.addView(background);
            }

            gridLayout.addView(row);
        }

        return root;
    }

    /**
     * Views without a tag are ignored, so only cards bound to a type open a preview.
     */
    private void handleCardClick(View v) {
        if (v == null) {
            return;
        }
        Object tag = v.getTag();

        if (tag != null) {
            mActivity.showWidgetPreviewFragment(WIDGET_TYPES[(int) tag]);
        }
    }

    /**
     * Lädt das Hintergrundbild, falls die Speicherberechtigung vorliegt
     *
     * @return Gibt das Bild zurück, sonst bei Fehler null
     */
    public static Drawable getWallpaperDrawable(Context context) {
        // Without storage permission no wallpaper is read, and cards get no background image.
        if (!PermissionGroupHelper.hasStoragePermission(context, 0)) {
            return null;
        }
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            return wallpaperManager.getDrawable();
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return null;
    }
}
