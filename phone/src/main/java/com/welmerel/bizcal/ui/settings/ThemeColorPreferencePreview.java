/*
 * Shows a non-interactive preview of the month screen in the current theme inside the settings
 * activity. onCreateView styles the favourite bar, the floating action button and the month grid
 * from the stored theme and month settings. onActivityCreated then initialises the grid, which
 * asks for data through onLoadRequest; that forwards the request to the shared event loader, and
 * the loader's results reach onLoadComplete, which hands them to the grid. mActivity must be set
 * in onCreate before onCreateView reads it, and the loader listener is registered only between
 * onStart and onStop.
 */
package com.welmerel.bizcal.ui.settings;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseContentFragment;
import com.welmerel.bizcal.ui.FavoriteBarAdapter;
import com.welmerel.bizcal.ui.FavoriteBarFragment;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.FavoriteBarLayout;
import com.welmerel.bizcal.view.MonthView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ThemeColorPreferencePreview extends BaseContentFragment implements MonthView.OnMonthViewChangedListener, MonthView.LoadRequestListener,
        MonthView.OnSingleDaySelectionChangedListener, MonthView.OnMultiDaysSelectedListener, EventLoader2.LoadCompleteListener {

    /**
     * Pixel amount added to the label's end padding when the label text has fewer than 4
     * characters.
     */
    private static final int SIX_EVENTS_TEXT_PREVIEW = 32;
    /**
     * Pixel amount added to the end padding for a 4-character label and taken off the text size
     * for a 5-character label.
     */
    private static final int SIX_EVENTS_PADDING_END = 8;

    private MonthView mMonthView;
    private SettingsActivity mActivity;

    /**
     * Shared loader taken from the application context; it stays null if onCreate found no
     * activity, which onLoadRequest checks for.
     */
    private EventLoader2 mEventLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the fragment to be hosted by SettingsActivity; any other host throws a
        // ClassCastException here.
        mActivity = (SettingsActivity) getActivity();
        if (mActivity != null) {
            mEventLoader = EventLoader2.getInstance(mActivity.getApplicationContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_themecolor_preview, container, false);

        int themeId = Settings.Themecolor.getTheme(mActivity);

        mMonthView = view.findViewById(R.id.themecolor_preview_month_view);

        MonthView.addWeekdaysToHeaderLayout(mActivity, inflater, view.findViewById(R.id.themecolor_preview_month_header_weekdays), false);

        mMonthView.setOnTouchListener(null);

        FavoriteBarLayout favoriteBarLayout = view.findViewById(R.id.themecolor_preview_favoritebar);
        FavoriteBarAdapter favoriteBarAdapter = new FavoriteBarAdapter(getActivity(), favoriteBarLayout);
        favoriteBarLayout.setFavoriteBarLayoutAdapter(favoriteBarAdapter);

        FavoriteBarFragment.loadFavorites(mActivity, favoriteBarAdapter);
        // The bar background uses the same theme id as the rest of the preview, so switching
        // themes changes all parts together.
        favoriteBarLayout.setBackgroundColor(ThemeUtil.getFavoritebarColor(mActivity, themeId));

        FloatingActionButton fab = view.findViewById(R.id.themecolor_preview_fab);
        // Index 0 of the returned array is used as the button's background tint and index 1 as its
        // ripple colour.
        int[] fabColors = ThemeUtil.getFabColors(mActivity, Settings.Themecolor.getTheme(mActivity));
        fab.setBackgroundTintList(ColorStateList.valueOf(fabColors[0]));
        fab.setRippleColor(fabColors[1]);

        Drawable fabDrawable = AppCompatResources.getDrawable(mActivity, R.drawable.ic_add_18dp);
        fabDrawable = Util.colorizeDrawable(fabDrawable, ThemeUtil.getFabIconColor(mActivity, themeId));
        // If colourising yields null, the button keeps whatever image the layout gave it.
        if (fabDrawable != null) {
            fab.setImageDrawable(fabDrawable);
        }

        if (!Settings.UiFab.getFabEnabled(mActivity)) {
            fab.setVisibility(View.GONE);
        }

        mMonthView.setShowWeekNumbers(Settings.Month.getShowWeekNumbers(mActivity));
        // Day numbers are drawn on top only when the stored month option is 0.
        mMonthView.setShowDayNumberOnTop(Settings.Month.getMonthViewShowDayNumbers(mActivity) == 0);

        LinearLayout weekDaysLayout = view.findViewById(R.id.themecolor_preview_month_header_weekdays);
        TextView previewLabel = view.findViewById(R.id.themecolor_preview_label);
        // Padding and size depend on the length of the label's current text, so a translated label
        // gets its own values.
        int[] labelValues = getPreviewLabelParams(previewLabel.getText().length());
        previewLabel.setPaddingRelative(0, 0, labelValues[0], 0);
        previewLabel.setTextSize(labelValues[1]);

        // bringToFront moves each view to the end of its parent's child list, so the weekday
        // header and then the label draw above their siblings.
        weekDaysLayout.bringToFront();
        previewLabel.bringToFront();

        if (Util.isRightToLeft(mActivity)) {
            // In right-to-left layouts the label is hidden rather than resized.
            previewLabel.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Returns the end padding at index 0 and the text size at index 1, both starting from
     * dimension resources in pixels and adjusted by text length. Example: length 9 takes the
     * under-12 branch, so padding gains (9-7)*7 = 14 and size loses 14; length 6 gives (6-7)*7 =
     * -7, so padding shrinks by 7 and size grows by 7. Empty text falls into the under-4 branch.
     * Both results are then divided by the screen density and truncated, e.g. 40 px at density 2
     * becomes 20.
     */
    private int[] getPreviewLabelParams(final int previewTextLength) {
        int[] returnValues = new int[2];
        // paddingEnd (returnValues[0]) and textSize (returnValues[1]) of the preview label
        returnValues[0] = (int) getResources().getDimension(R.dimen.themecolor_preview_label_padding_right);
        returnValues[1] = (int) getResources().getDimension(R.dimen.themecolor_preview_text_preview);
        if (previewTextLength < 4) { // Padding-right
            returnValues[0] += SIX_EVENTS_TEXT_PREVIEW;
        } else if (previewTextLength == 4) {
            returnValues[0] += SIX_EVENTS_PADDING_END;
        } else if (previewTextLength == 5) {
            returnValues[1] -= SIX_EVENTS_PADDING_END;
        } else if (previewTextLength < 12) {
            returnValues[0] += (previewTextLength - 7) * 7;
            returnValues[1] -= (previewTextLength - 7) * 7;
        } else if (previewTextLength == 12) {
            returnValues[1] -= 12;
        } else { // longer than 12
            returnValues[1] -= 16;
        }

        // Convert the pixel values back to density-independent units
        returnValues[0] = (int) (returnValues[0] / getResources().getDisplayMetrics().density);
        returnValues[1] = (int) (returnValues[1] / getResources().getDisplayMetrics().density);

        return returnValues;
    }

    @Override
    public int getFragmentPosition() {
        return 0;
    }

    @Override
    public int showFavoriteBar() {
        return 0;
    }

    @Override
    public boolean showUpIndicator() {
        return false;
    }

    @Override
    public boolean showMainMenu() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mMonthView already exists; the fragment fills three of the
        // listener slots and the rest are null.
        mMonthView.init(System.currentTimeMillis(), SettingsHelper.Month.getBarMode(mActivity), 6,
                this, this, null, this, null, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so load results are delivered only while the fragment
        // is started.
        mEventLoader.addLoadCompleteListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after onStart has registered the listener, so results of this load
        // can reach onLoadComplete.
        mMonthView.initialLoad();
    }

    @Override
    public void onStop() {
        super.onStop();
        mEventLoader.removeLoadCompleteListener(this);
    }

    /**
     * The preview ignores month, selection, week, scroll and shown-time callbacks; their bodies
     * are empty.
     */
    @Override
    public void onMonthChanged(Calendar newTime) {

    }

    @Override
    public void onSingleDaySelectionChanged(long gridPosition, boolean animate, int width, Rect drawingRect) {

    }

    @Override
    public void onMultiDaysSelected(long startDay, long endDay, int monthCount, int startPage) {

    }

    @Override
    public void onFirstWeekChanged(int pagePosition, boolean animated) {

    }

    @Override
    public void onMouseOrKeyboardScrollInitiated() {

    }

    @Override
    public void onLoadComplete(List events, HashMap accountsModel, boolean loadFinished,
                               String lastEventId, ArrayList lastEventStartAndEndTime, int fromDay, int toDay) {
        // The whole result list is passed to the grid; the day range and the account data are not
        // used.
        mMonthView.setEvents(events);
    }

    @Override
    public void onLoadRequest(int fromDay, int toDay, int fromPage, int toPage) {
        if(mEventLoader != null) {
            // Forwards the grid's requested day and page range unchanged; results come back
            // through onLoadComplete.
            mEventLoader.loadEvents(fromDay, toDay, fromPage, toPage, null, null, false);
        }
    }

    @Override
    public void updateShownTime(boolean calledFromBottomSheetChanged, boolean forceUpdate) {

    }
}
