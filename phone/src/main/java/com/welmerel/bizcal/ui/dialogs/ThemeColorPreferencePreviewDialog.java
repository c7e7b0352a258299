/*
 * Shows previews of each theme in a grid and returns the tapped theme's id. getContentView creates
 * the shared state: the bitmap and error arrays, one slot per theme, and a position-to-theme map
 * that is the identity. It hands the same objects to both MultiRowListAdapter and
 * ThemePreviewDialogTask, so the adapter shows whatever has been stored in the arrays when it
 * binds a row. The task runs on the serial executor and is cancelled in onDestroy. A tap on a cell
 * goes through OnThemeClickListener to themeSelected, which ends the host activity with the id.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.view.MonthView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;

/**
 * Lets the user pick a theme from previews of the month screen in each theme (opened by
 * ThemeColorPreferences with request code 711). The previews are drawn by ThemePreviewDialogTask
 * from one month-screen layout that it recolours per theme; the list shows them several to a
 * row and fills in each one as it is drawn. A tap ends the dialog with RESULT_OK and the theme id
 * in "selected_theme".
 */
public class ThemeColorPreferencePreviewDialog extends BaseDialogFragment {

    /**
     * Result extra holding the chosen theme id as an int.
     */
    public static final String EXTRA_SELECTED_THEME = "selected_theme";

    /** The themes, ids 0 to 22, as ThemeUtil and ThemePreviewDialogTask know them. */
    private static final int THEME_COUNT = 23;

    /**
     * One preview per list position; an entry stays null until it has been drawn.
     */
    private Bitmap[] mBitmaps;
    /**
     * A set flag at a position makes the adapter show the theme colour instead of that preview.
     */
    private boolean[] mError;
    /** List position to theme id (Integer to Integer), as ThemePreviewDialogTask reads it. */
    private HashMap<Integer, Integer> mThemeOrder;
    private MultiRowListAdapter mAdapter;
    private ThemePreviewDialogTask mTask;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        Resources res = activity.getResources();

        mThemeOrder = new HashMap<>();
        // Position i shows theme i; the adapter and the task read the same map, so they agree on
        // which theme belongs in each slot.
        for (int i = 0; i < THEME_COUNT; i++) {
            mThemeOrder.put(i, i);
        }
        mBitmaps = new Bitmap[THEME_COUNT];
        mError = new boolean[THEME_COUNT];

        // Three previews a row on phones, one more per 160 dp of width beyond
        int screenWidthDp = res.getConfiguration().screenWidthDp;
        // screenWidthDp / 160 with a minimum of 3: 400 dp gives 3 columns, 600 dp gives 3, 800 dp
        // gives 5.
        int columns = Math.max(3, screenWidthDp / 160);
        int padding = res.getDimensionPixelSize(R.dimen.import_export_padding_small);
        // Each cell has a margin of padding on both sides and the row has padding at both ends, so
        // 2 * padding * (columns + 1) is taken off; for example, 1080 px, padding 8 and 3 columns
        // give (1080 - 64) / 3 = 338 px.
        int cellWidth = (res.getDisplayMetrics().widthPixels - padding * 2 * (columns + 1)) / columns;

        // The current theme is passed so the adapter can show its name in bold.
        mAdapter = new MultiRowListAdapter(activity, mBitmaps, mError, mThemeOrder, columns, cellWidth, padding,
                Settings.Themecolor.getTheme(activity), this::themeSelected);

        ListView listView = new ListView(activity);
        // Rows are placed without dividers; spacing comes from the row and cell padding.
        listView.setDivider(null);
        listView.setAdapter(mAdapter);

        // The month screen the task recolours and draws; it is never shown itself
        LinearLayout previewBase = (LinearLayout) inflater.inflate(R.layout.fragment_themecolor_preview, null, false);
        MonthView.addWeekdaysToHeaderLayout(activity, inflater, previewBase.findViewById(R.id.themecolor_preview_month_header_weekdays), false);
        MonthView monthView = previewBase.findViewById(R.id.themecolor_preview_month_view);
        // Removes the month view's touch listener.
        monthView.setOnTouchListener(null);
        FloatingActionButton fab = previewBase.findViewById(R.id.themecolor_preview_fab);

        // The task draws each preview square, twice the given width: 1.5 times the cell width here
        mTask = new ThemePreviewDialogTask(activity, Math.max(1, cellWidth * 3 / 4), fab, mBitmaps, mError, mAdapter,
                previewBase, mThemeOrder, monthView);
        // The serial executor runs tasks one at a time.
        mTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        return listView;
    }

    @Override
    public String getTitle(Resources res) {
        return res.getString(R.string.pref_themecolor_dialog_title);
    }

    @Override
    public void callFinish() {
    }

    @Override
    public void onDestroy() {
        // cancel(true) also interrupts the task's thread, so no more previews are drawn after the
        // dialog has gone.
        if (mTask != null) {
            mTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * The Intent carries only the theme id; the host activity receives RESULT_OK with it.
     */
    private void themeSelected(int themeId) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SELECTED_THEME, themeId);
        mActivity.finish(Activity.RESULT_OK, data);
    }

    /** Told which theme was tapped. */
    public interface OnThemeClickListener {
        void onThemeClicked(int themeId);
    }

    /**
     * The theme previews, {@code columns} to a row: each a square picture (the theme's action bar
     * colour until it is drawn) with the theme's name below, the current theme in bold.
     */
    public static class MultiRowListAdapter extends BaseAdapter {
        private final Context mContext;
        private final Bitmap[] mBitmaps;
        private final boolean[] mError;
        private final HashMap<Integer, Integer> mThemeOrder;
        private final int mColumns;
        private final int mCellWidth;
        private final int mPadding;
        private final int mCurrentTheme;
        private final OnThemeClickListener mListener;

        public MultiRowListAdapter(Context context, Bitmap[] bitmaps, boolean[] error, HashMap<Integer, Integer> themeOrder,
                                   int columns, int cellWidth, int padding, int currentTheme, OnThemeClickListener listener) {
            mContext = context;
            mBitmaps = bitmaps;
            mError = error;
            mThemeOrder = themeOrder;
            mColumns = columns;
            mCellWidth = cellWidth;
            mPadding = padding;
            mCurrentTheme = currentTheme;
            mListener = listener;
        }

        @Override
        public int getCount() {
            // Ceiling division into rows: 23 themes in 3 columns give (23 + 2) / 3 = 8 rows, with
            // only 2 cells used in the last row.
            return (mBitmaps.length + mColumns - 1) / mColumns;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // The cells take the clicks, not the rows
            return false;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            LinearLayout rowLayout;
            // A recycled row is reused only if it has the same number of cells; otherwise a new
            // row with mColumns cells is built.
            if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == mColumns) {
                rowLayout = (LinearLayout) convertView;
            } else {
                rowLayout = new LinearLayout(mContext);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setPadding(mPadding, mPadding, mPadding, 0);
                for (int i = 0; i < mColumns; i++) {
                    rowLayout.addView(createCell());
                }
            }
            for (int column = 0; column < mColumns; column++) {
                // Cell index in the flat arrays: row 2, column 1 with 3 columns is position 7.
                bindCell((LinearLayout) rowLayout.getChildAt(column), row * mColumns + column);
            }
            return rowLayout;
        }

        private LinearLayout createCell() {
            LinearLayout cell = new LinearLayout(mContext);
            cell.setOrientation(LinearLayout.VERTICAL);
            // The fixed width and side margins match the sum used to compute cellWidth, so the
            // cells fill the row exactly.
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(mCellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            cellParams.setMargins(mPadding, 0, mPadding, 0);
            cell.setLayoutParams(cellParams);

            ImageView image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setAdjustViewBounds(true);
            // The image area is a cellWidth square whether it shows a preview or only a colour.
            cell.addView(image, new LinearLayout.LayoutParams(mCellWidth, mCellWidth));

            TextView name = new TextView(mContext);
            name.setGravity(Gravity.CENTER_HORIZONTAL);
            name.setSingleLine(true);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setPadding(0, mPadding / 2, 0, mPadding);
            cell.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return cell;
        }

        private void bindCell(LinearLayout cell, int position) {
            // Cells past the last theme are hidden with INVISIBLE, not GONE, so the cells before
            // them keep their widths. Their click listener is cleared because a reused cell may
            // still hold an old one.
            if (position >= mBitmaps.length) {
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
                return;
            }
            cell.setVisibility(View.VISIBLE);
            Integer themeObject = mThemeOrder.get(position);
            // A position missing from the map falls back to theme 0.
            final int themeId = themeObject != null ? themeObject : 0;

            ImageView image = (ImageView) cell.getChildAt(0);
            Bitmap bitmap = mBitmaps[position];
            // A preview is shown only if it exists, is not marked as failed and is wider than 10
            // px. Otherwise the theme's action bar colour fills the square. The background is
            // reset in both branches because the cell may be reused.
            if (bitmap != null && !mError[position] && bitmap.getWidth() > 10) {
                image.setImageBitmap(bitmap);
                image.setBackgroundColor(Color.TRANSPARENT);
            } else {
                image.setImageDrawable(null);
                image.setBackgroundColor(ThemeUtil.getActionbarColor(mContext, themeId));
            }

            TextView name = (TextView) cell.getChildAt(1);
            name.setText(ThemeUtil.getThemeName(mContext, themeId));
            name.setTypeface(null, themeId == mCurrentTheme ? Typeface.BOLD : Typeface.NORMAL);

            // The theme name also serves as the cell's content description.
            cell.setContentDescription(name.getText());
            // The lambda captures themeId for this binding; the next bind of a reused cell
            // replaces the listener.
            cell.setOnClickListener(v -> mListener.onThemeClicked(themeId));
        }
    }
}
