package com.welmerel.bizcal.appwidgets.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.appwidgets.WidgetThemeColors;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.ui.gopro.features.data.ProFeaturesThemesAndConfigurationKt;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a widget theme (shown in DialogActivity). Each theme is listed with a preview
 * of the widget being configured drawn in that theme; the chosen theme's position goes back as
 * "selected_position". Themes marked in WidgetThemeColors.APPWIDGET_THEMING_PRO_FEATURE need the
 * widget theming pro feature: without it, picking one opens the pro screen instead.
 */
public class WidgetThemeDialogFragment extends BaseDialogFragment {

    private static final String KEY_TITLE = "widget_theme_dialog_title";
    private static final String KEY_THEME = "widget_theme_dialog_theme";
    private static final String KEY_PROPERTIES = "widget_theme_dialog_properties";
    private static final String KEY_APPWIDGET_ID = "widget_theme_dialog_appwidget_id";
    private static final String KEY_ITEMS = "widget_theme_dialog_items";

    private String mTitle;
    private int mSelectedTheme;
    private WidgetProperties mWidgetProperties;
    private int mAppWidgetId;
    private ArrayList<BaseItem> mItems;
    private boolean mThemingEnabled;
    private String[] mThemeNames;
    private Bitmap[] mPreviews;
    private ThemeAdapter mAdapter;
    private PreviewTask mPreviewTask;

    /**
     * @param items the rows of the current preview (list widgets), drawn into the theme previews; may be null
     */
    public static Bundle createBundle(String title, int selectedTheme, WidgetProperties widgetProperties,
                                      int appWidgetId, List items) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putInt(KEY_THEME, selectedTheme);
        if (widgetProperties != null) {
            args.putString(KEY_PROPERTIES, Util.getGson().toJson(widgetProperties));
        }
        args.putInt(KEY_APPWIDGET_ID, appWidgetId);
        if (items != null) {
            ArrayList<Parcelable> parcelables = new ArrayList<>();
            for (Object item : items) {
                if (item instanceof BaseItem) {
                    parcelables.add((BaseItem) item);
                }
            }
            args.putParcelableArrayList(KEY_ITEMS, parcelables);
        }
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mTitle = args.getString(KEY_TITLE);
        mSelectedTheme = args.getInt(KEY_THEME, 0);
        mAppWidgetId = args.getInt(KEY_APPWIDGET_ID);
        String json = args.getString(KEY_PROPERTIES);
        if (json != null) {
            mWidgetProperties = Util.getGson().fromJson(json, WidgetProperties.class);
        }
        ArrayList<Parcelable> parcelables = args.getParcelableArrayList(KEY_ITEMS);
        if (parcelables != null) {
            mItems = new ArrayList<>();
            for (Parcelable p : parcelables) {
                mItems.add((BaseItem) p);
            }
        }
        mThemingEnabled = ProUtil.isFeatureEnabled(mActivity, mActivity, 1);
        mThemeNames = getResources().getStringArray(R.array.appwidget_theme_names);
        int count = Math.min(mThemeNames.length, WidgetThemeColors.APPWIDGET_THEMES.length);
        mPreviews = new Bitmap[count];
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(mActivity);
        listView.setId(R.id.theme_dialog_grid_view);
        listView.setDivider(null);
        mAdapter = new ThemeAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onThemeClicked(position));
        if (mSelectedTheme >= 0 && mSelectedTheme < mAdapter.getCount()) {
            listView.setSelection(mSelectedTheme);
        }
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setNegativeButton(R.string.cancel, v -> callFinish());
        if (mWidgetProperties != null && mPreviewTask == null) {
            mPreviewTask = new PreviewTask(this);
            mPreviewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onDestroy() {
        if (mPreviewTask != null) {
            mPreviewTask.cancel(true);
        }
        super.onDestroy();
    }

    /** The task drawing the theme previews, so that a back press can cancel it. */
    public AsyncTask getPreviewTask() {
        return mPreviewTask;
    }

    private void onThemeClicked(int position) {
        if (isProTheme(position) && !mThemingEnabled) {
            // Themes beyond dark and light stay with the pro users.
            Intent goPro = GoProActivity.getIntent(mActivity, ProFeaturesThemesAndConfigurationKt.getProFeature_14WidgetThemes());
            startActivity(goPro);
            return;
        }
        mSelectedTheme = position;
        if (mPreviewTask != null) {
            mPreviewTask.cancel(true);
        }
        Intent result = new Intent();
        result.putExtra("selected_position", position);
        mActivity.finish(Activity.RESULT_OK, result);
    }

    private static boolean isProTheme(int position) {
        return position >= 0 && position < WidgetThemeColors.APPWIDGET_THEMING_PRO_FEATURE.length
                && WidgetThemeColors.APPWIDGET_THEMING_PRO_FEATURE[position];
    }

    @Override
    public String getTitle(Resources resources) {
        return mTitle != null ? mTitle : resources.getString(R.string.widget_theme);
    }

    @Override
    public void callFinish() {
        if (mPreviewTask != null) {
            mPreviewTask.cancel(true);
        }
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }

    /** Draws the widget in the given theme into a bitmap of the given size, on the UI thread. */
    private Bitmap renderPreview(RemoteViews views, WidgetProperties properties, int width, int height) {
        Context context = mActivity;
        FrameLayout frame = new FrameLayout(context);
        View content = views.apply(context, frame);
        frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ListView list = content.findViewById(R.id.appwidget_layout_list);
        if (list != null && mItems != null && !mItems.isEmpty()) {
            PreviewFactoryAdapter adapter = new PreviewFactoryAdapter(context, properties, mAppWidgetId, mItems, true);
            list.setAdapter(adapter);
            adapter.notifyFactoryDataChanged(false);
        }
        frame.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Builds each theme's preview views in the background and draws them on the UI thread. */
    private static class PreviewTask extends AsyncTask<Void, Object, Void> {

        private final WeakReference<WidgetThemeDialogFragment> mFragment;
        private final Context mContext;
        private final String mPropertiesJson;
        private final int mAppWidgetId;
        private final int mCount;

        PreviewTask(WidgetThemeDialogFragment fragment) {
            mFragment = new WeakReference<>(fragment);
            mContext = fragment.mActivity.getApplicationContext();
            mPropertiesJson = Util.getGson().toJson(fragment.mWidgetProperties);
            mAppWidgetId = fragment.mAppWidgetId;
            mCount = fragment.mPreviews.length;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (int theme = 0; theme < mCount && !isCancelled(); theme++) {
                try {
                    WidgetProperties copy = Util.getGson().fromJson(mPropertiesJson, WidgetProperties.class);
                    copy.setTheme(theme, mContext);
                    RemoteViews views = WidgetPreviewAsyncTask.drawPreview(mContext, copy, mAppWidgetId);
                    if (views != null) {
                        publishProgress(theme, views, copy);
                    }
                } catch (RuntimeException e) {
                    LogUtil.logException(e);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            WidgetThemeDialogFragment fragment = mFragment.get();
            if (fragment == null || fragment.mActivity == null || isCancelled() || !fragment.isAdded()) {
                return;
            }
            int theme = (Integer) values[0];
            try {
                Resources res = fragment.getResources();
                int width = res.getDisplayMetrics().widthPixels / 2;
                int height = Math.max(1, res.getDimensionPixelSize(R.dimen.appwidget_preview_size) / 2);
                fragment.mPreviews[theme] = fragment.renderPreview((RemoteViews) values[1], (WidgetProperties) values[2], Math.max(1, width), height);
                fragment.mAdapter.notifyDataSetChanged();
            } catch (RuntimeException | OutOfMemoryError e) {
                LogUtil.logException(e);
            }
        }
    }

    private class ThemeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPreviews.length;
        }

        @Override
        public Object getItem(int position) {
            return mThemeNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            LinearLayout row;
            ImageView preview;
            TextView name;
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
                preview = (ImageView) row.getChildAt(0);
                name = (TextView) row.getChildAt(1);
            } else {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(padding, padding, padding, padding);
                preview = new ImageView(context);
                preview.setAdjustViewBounds(true);
                preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                row.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                name = new TextView(context);
                name.setGravity(Gravity.CENTER_HORIZONTAL);
                name.setPadding(0, padding / 2, 0, 0);
                row.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            Bitmap bitmap = mPreviews[position];
            if (bitmap != null) {
                preview.setImageBitmap(bitmap);
                preview.setBackgroundColor(Color.TRANSPARENT);
            } else {
                preview.setImageDrawable(null);
                preview.setMinimumHeight(padding * 4);
                preview.setBackgroundColor(WidgetThemeColors.APPWIDGET_THEME_PREVIEW_COLORS[
                        Math.min(position, WidgetThemeColors.APPWIDGET_THEME_PREVIEW_COLORS.length - 1)]);
            }

            String text = mThemeNames[position];
            if (isProTheme(position) && !mThemingEnabled) {
                text = text + " (" + getString(R.string.pro_feature) + ")";
                name.setTextColor(ContextCompat.getColor(context, R.color.color_pro));
            } else {
                name.setTextColor(ContextCompat.getColor(context, R.color.dialog_title));
            }
            name.setText(text);
            row.setBackgroundColor(position == mSelectedTheme ? 0x22000000 : Color.TRANSPARENT);
            return row;
        }
    }
}
