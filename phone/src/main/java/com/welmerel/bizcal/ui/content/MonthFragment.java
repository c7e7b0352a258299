/*
 * Connects a MonthView grid to MainActivity. The grid reports navigation, taps, load requests and
 * colouring changes through the listener interfaces implemented here, and the fragment forwards
 * them to the activity, whose loader hands items back through onLoadComplete. mMonthView also
 * serves as a flag: it is set to null when the calendar permission is mandatory and missing, and
 * the lifecycle, loading and shortcut code skip the grid in that case. The activity's shown time
 * and the grid's month are kept in step in both directions, and mChangingShownTime stops a change
 * that started here from being applied a second time. The loader listener is added in onResume and
 * removed in onPause.
 */
package com.welmerel.bizcal.ui.content;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.ops.ColorizedDaysOperations;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.BaseContentFragment;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.ColorPickerDialogFragment;
import com.welmerel.bizcal.ui.dialogs.print.PrintMonthDialogFragment;
import com.welmerel.bizcal.ui.settings.ThemeColorPreferences;
import com.welmerel.bizcal.util.Constants;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.view.MonthView;
import com.welmerel.bizcal.view.Popup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The month view (drawer position 1): the MonthView grid of the shown month. The grid asks for
 * the items of the weeks it shows (LoadRequestListener), which MainActivity's loader delivers
 * back here. Tapping a day selects it and opens the day popup with its items; tapping the
 * selected empty day again creates an event there; a range of days selected by dragging opens
 * the week view over that range. Flinging to another month moves the activity's shown time,
 * which the toolbar title follows. The menu prints the month, switches bars, shows the week-count
 * slider (1 to 8 weeks) and starts the colorize-days mode, in which tapped days get the chosen
 * colour; the changed days are stored when the mode ends.
 */
public class MonthFragment extends BaseContentFragment implements EventLoader2.LoadCompleteListener,
        MonthView.OnMonthViewChangedListener, MonthView.LoadRequestListener,
        MonthView.OnSingleDaySelectionChangedListener, MonthView.OnMultiDaysSelectedListener,
        MonthView.OnCreateNewEventListener, ActionMode.Callback, MonthView.ActionModeColorizeDaysListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Set by a cast in onCreate, so a host activity that is not a MainActivity throws
     * ClassCastException there.
     */
    private MainActivity mActivity;
    private MonthView mMonthView;
    /**
     * Shown in place of the grid when the permission check in onActivityCreated fails.
     */
    private TextView mNoPermissionView;
    /**
     * Replaced as a whole on each completed load, and read by getItemsOfDay to fill the day popup.
     */
    private List<BaseItem> mItems = new ArrayList<>();
    /**
     * At most one popup is held at a time, because dismissPopup runs before any new one is
     * created.
     */
    private Popup mPopup;
    /** Set while this view moves the activity's shown time, so the echo is not applied again. */
    private boolean mChangingShownTime;
    private View mWeekSlider;
    private SeekBar mWeekSeekBar;
    private TextView mWeekCountText;
    /**
     * Not null only while the colorize-days mode is active; hasActiveActionMode, and through it
     * showMainMenu, depend on it.
     */
    private ActionMode mActionMode;
    /**
     * Undo icon state reported by the grid and applied in onPrepareActionMode.
     */
    private boolean mUndoShown;
    private boolean mUndoEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_month, container, false);
        mMonthView = view.findViewById(R.id.month_view);
        mNoPermissionView = view.findViewById(R.id.month_no_permission);
        LinearLayout weekdays = view.findViewById(R.id.month_header_weekdays);
        MonthView.addWeekdaysToHeaderLayout(mActivity, inflater, weekdays, false);
        mMonthView.setShowWeekNumbers(Settings.Month.getShowWeekNumbers(mActivity));
        // Only the setting value 0 puts the day number on top; any other value does not.
        mMonthView.setShowDayNumberOnTop(Settings.Month.getMonthViewShowDayNumbers(mActivity) == 0);
        mWeekSlider = view.findViewById(R.id.month_week_slider);
        mWeekCountText = view.findViewById(R.id.month_week_count_text);
        mWeekSeekBar = view.findViewById(R.id.month_week_count_seekbar);
        // Progress is zero-based, so 6 stored weeks give progress 5 and the label "6". The
        // listener is attached only after this call, so the initial value does not trigger
        // onProgressChanged.
        mWeekSeekBar.setProgress(SettingsHelper.Month.getNumberOfWeeksInMonth(mActivity) - 1);
        mWeekCountText.setText(String.valueOf(mWeekSeekBar.getProgress() + 1));
        mWeekSeekBar.setOnSeekBarChangeListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On failure, mMonthView is nulled so that later callbacks and the menu treat the grid as
        // absent.
        if (StoreUtil.isCalendarPermissionMandatory() && !PermissionGroupHelper.hasCalendarPermission(mActivity)) {
            mMonthView.setVisibility(View.GONE);
            mNoPermissionView.setVisibility(View.VISIBLE);
            // The view stays in the layout as GONE; only this reference is dropped.
            mMonthView = null;
            return;
        }
        mNoPermissionView.setVisibility(View.GONE);
        initMonthView(mActivity.getShownTimeSelected().getTimeInMillis());
    }

    private void initMonthView(long day) {
        mMonthView.init(day, SettingsHelper.Month.getBarMode(mActivity),
                SettingsHelper.Month.getNumberOfWeeksInMonth(mActivity), this, this, this, this, this, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMonthView == null) {
            return;
        }
        // The listener is registered before the first load is requested, so the result of that
        // load can arrive in onLoadComplete.
        mActivity.addLoaderListener(this);
        // Asks for the items of the shown weeks (onLoadRequest).
        mMonthView.initialLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the listener only in the case where onResume added it.
        if (mMonthView != null) {
            mActivity.removeLoaderListener(this);
        }
        // Closes the popup so it does not outlive the visible fragment.
        dismissPopup();
    }

    // ---- loading ----

    @Override
    public void onLoadRequest(int juliandayStart, int julianDayEnd, int startDay, int endDay) {
        // While the activity's search mode is on, the grid shows only the matching items.
        mActivity.loadEvents(juliandayStart, julianDayEnd, startDay, endDay, mActivity.getQuery(), mActivity.getQueryCategories(), false);
    }

    @Override
    public void onLoadComplete(List entries, HashMap<String, List<int[]>> colorizedDaysList, boolean isPartial,
                               String query, ArrayList queryCategories, int minDay, int maxDay) {
        // Results can still arrive when the grid was dropped for lack of permission.
        if (mMonthView == null) {
            return;
        }
        // Keeps only BaseItem entries; a null list yields an empty list, which clears the grid's
        // events.
        List<BaseItem> items = new ArrayList<>();
        if (entries != null) {
            for (Object entry : entries) {
                if (entry instanceof BaseItem) {
                    items.add((BaseItem) entry);
                }
            }
        }
        mItems = items;
        // Raw cast, because the map's declared type differs from what the grid's setter takes.
        mMonthView.setColorizedDays((HashMap) colorizedDaysList);
        mMonthView.setEvents(items);
    }

    /** The items of one day from the last load. */
    List<BaseItem> getItemsOfDay(int julianDay) {
        List<BaseItem> dayItems = new ArrayList<>();
        for (BaseItem item : mItems) {
            // Matches on the start day only. An item running from julian day 100 to 102 is listed
            // for day 100 but not for 101 or 102.
            if (item.getStartDay() == julianDay) {
                dayItems.add(item);
            }
        }
        return dayItems;
    }

    // ---- grid callbacks ----

    @Override
    public void onMonthChanged(Calendar month) {
        // The popup is anchored to a cell of the month that is being left.
        dismissPopup();
        Calendar shown = mActivity.getShownTimeSelected();
        // Returns early when the activity already shows this month and year.
        if (shown.get(Calendar.MONTH) == month.get(Calendar.MONTH) && shown.get(Calendar.YEAR) == month.get(Calendar.YEAR)) {
            return;
        }
        // Builds the whole month as the shown range. For a 30-day month, first is day 1 and last
        // is day 30; the time of day comes from the month argument, in the default time zone.
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(month.getTimeInMillis());
        first.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(first.getTimeInMillis());
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        // setShownTime can call back into updateShownTime, which would otherwise re-init the grid
        // it came from. The finally block clears the flag even if the call throws.
        mChangingShownTime = true;
        try {
            mActivity.setShownTime(first.getTimeInMillis(), first.getTimeInMillis(), last.getTimeInMillis(), false);
        } finally {
            mChangingShownTime = false;
        }
    }

    @Override
    public void onFirstWeekChanged(int firstWeekNumber, boolean isPastOrToday) {
    }

    @Override
    public void onMouseOrKeyboardScrollInitiated() {
        dismissPopup();
    }

    @Override
    public void onSingleDaySelectionChanged(long startOfDay, boolean selected, int julianDay, Rect selectedCellRect) {
        dismissPopup();
        if (!selected) {
            return;
        }
        mPopup = new Popup(mActivity, julianDay, selectedCellRect, startOfDay, null, null,
                PermissionGroupHelper.hasContactsPermission(mActivity));
        // The popup lists the items of that day from the most recent load.
        mPopup.showInMonthView(mMonthView, getItemsOfDay(julianDay));
    }

    @Override
    public void onMultiDaysSelected(long startDay, long endDay, int startCell, int endCell) {
        dismissPopup();
        // The selected range opens in the week view, which shows as many days as were selected.
        mActivity.setShownTime(startDay, startDay, endDay, false);
        mActivity.changeNavigation(2, true);
    }

    @Override
    public void onCreateNewEvent(long startOfDay) {
        dismissPopup();
        mActivity.createEvent(startOfDay);
    }

    /** Closes the day popup, if one is open. */
    public void dismissPopup() {
        // Each of the three checks guards a case with no visible window. mPopup is cleared in
        // every case.
        if (mPopup != null && mPopup.getPopupWindow() != null && mPopup.getPopupWindow().isShowing()) {
            mPopup.getPopupWindow().dismiss();
        }
        mPopup = null;
    }

    /** The colour picker's answer for colouring days: later taps colour days with it. */
    public void setColorizeDaysColor(Bundle result) {
        if (result != null && mMonthView != null) {
            // A result without the colour key keeps the grid's current colour.
            mMonthView.setColorizeDaysColor(result.getInt("content_selected_color", mMonthView.getColorizeDaysColor()));
        }
    }

    @Override
    public void updateShownTime(boolean moveTime, boolean secondFlag) {
        // Ignores changes while the grid is absent, and the echo of a change made in
        // onMonthChanged.
        if (mMonthView == null || mChangingShownTime) {
            return;
        }
        Calendar shown = mActivity.getShownTimeSelected();
        // Re-inits only when the month or year differs, so a move inside the shown month leaves
        // the grid as it is.
        if (shown.get(Calendar.MONTH) != mMonthView.getCurrentMonth() || shown.get(Calendar.YEAR) != mMonthView.getCurrentYear()) {
            dismissPopup();
            initMonthView(shown.getTimeInMillis());
            // The rebuilt grid needs a fresh load request for its new weeks.
            mMonthView.initialLoad();
        }
    }

    // ---- menu, week-count slider and colorize-days mode ----

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_month, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The grid items and print are hidden during the action mode and when the grid is absent.
        boolean showPart = showMainMenu() && mMonthView != null;
        menu.findItem(R.id.month_colorize_days).setVisible(showPart);
        menu.findItem(R.id.month_bars).setVisible(showPart)
                .setTitle(SettingsHelper.Month.getBarMode(mActivity) ? R.string.show_text : R.string.show_bars);
        menu.findItem(R.id.month_show_hide_slider).setVisible(showPart);
        MenuItem printItem = menu.findItem(R.id.month_print);
        // The title depends on ProUtil's feature check for this feature number.
        printItem.setTitle(ProUtil.isFeatureEnabled(mActivity, mActivity, 7) ? R.string.print : R.string.print_pro);
        // Print is also hidden when the store setting hides pro features that are not activated.
        printItem.setVisible(showPart && !StoreUtil.hideNotActivatedProFeatures());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.month_colorize_days) {
            mActivity.startSupportActionMode(this);
            return true;
        } else if (itemId == R.id.month_bars) {
            // Stores the toggled mode first, then applies it to the grid. The menu is then rebuilt
            // so that the item's title flips.
            boolean barMode = !SettingsHelper.Month.getBarMode(mActivity);
            SettingsHelper.Month.setBarMode(mActivity, barMode);
            mMonthView.setBarMode(barMode);
            mActivity.invalidateOptionsMenu();
            return true;
        } else if (itemId == R.id.month_show_hide_slider) {
            mWeekSlider.setVisibility(mWeekSlider.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        } else if (itemId == R.id.month_print) {
            optionsItemPrint();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean handleShortcuts(int keyCode, KeyEvent event) {
        // Only Ctrl combinations are handled, and none are handled without a grid.
        if (!event.isCtrlPressed() || mMonthView == null) {
            return false;
        }
        // setProgress with a new value runs onProgressChanged, which stores the count and redraws.
        // For example, Ctrl+3 gives progress 2, which means 3 weeks.
        if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_8 && Settings.KeyboardShortcuts.getKeyboardShortcutNumberWeeks(mActivity)) {
            // Ctrl+1 to Ctrl+8 show 1 to 8 weeks
            mWeekSeekBar.setProgress(keyCode - KeyEvent.KEYCODE_1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_P && Settings.KeyboardShortcuts.getKeyboardShortcutPrint(mActivity)) {
            optionsItemPrint();
            return true;
        }
        return false;
    }

    /** The print dialog for the shown month. */
    private void optionsItemPrint() {
        // Prints the month of the activity's shown time, which may differ from the grid only
        // briefly during a change.
        PrintMonthDialogFragment.showDialog(mActivity, mActivity.getShownTimeSelected().getTimeInMillis(), null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs both for drags and for setProgress from handleShortcuts. Progress 0 to 7 maps to 1
        // to 8 weeks, which are stored and drawn.
        mWeekCountText.setText(String.valueOf(progress + 1));
        SettingsHelper.Month.setNumberOfWeeksInMonth(mActivity, progress + 1);
        mMonthView.setWeeksToDraw(progress + 1);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** The preset colours of the theme's palette, which ColorizedDaysOperations knows. */
    private int[] getColorizeDaysColors() {
        // The palette follows the current theme's dark or light setting.
        return ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mActivity))
                ? ThemeColorPreferences.DARK_COLORS_COLORIZE_DAYS : ThemeColorPreferences.LIGHT_COLORS_COLORIZE_DAYS;
    }

    // ActionMode.Callback
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mActionMode = mode;
        mActionMode.setTitle(R.string.menu_title_colorize_days);
        // Clears the undo state left from an earlier session of the mode.
        mUndoShown = false;
        mActivity.getMenuInflater().inflate(R.menu.fragment_month_am, menu);
        // Colouring starts with the first preset colour of the palette.
        mMonthView.setColorizeDaysSelectionActive(true, getColorizeDaysColors()[0], this);
        // Rebuilds the main menu so onPrepareOptionsMenu hides its items now that showMainMenu is
        // false.
        mActivity.invalidateOptionsMenu();
        return true;
    }

    // ActionMode.Callback
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Applies the undo state that onUndoIconVisibilityChanged last reported.
        menu.findItem(R.id.month_colorize_days_undo).setVisible(mUndoShown).setEnabled(mUndoEnabled);
        menu.findItem(R.id.month_colorize_days_show_hide).setIcon(SettingsHelper.Month.getShowColorizedDays(mActivity)
                ? R.drawable.ic_visibility_24dp : R.drawable.ic_visibility_off_24dp);
        return true;
    }

    // ActionMode.Callback
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.month_colorize_days_undo) {
            mMonthView.performUndoColorizedDays();
        } else if (i == R.id.month_colorize_days_show_hide) {
            boolean show = !SettingsHelper.Month.getShowColorizedDays(mActivity);
            SettingsHelper.Month.setShowColorizedDays(mActivity, show);
            mMonthView.setColorizedDaysHide(!show);
            // Re-runs onPrepareActionMode so the show/hide icon matches the new setting.
            mode.invalidate();
        } else if (i == R.id.month_colorize_days_choose_color) {
            // The chosen colour comes back through setColorizeDaysColor.
            ColorPickerDialogFragment.showDialog(mActivity, this, "TAG:color.picker.dialog.fragment.colorize.days",
                    this::setColorizeDaysColor, getColorizeDaysColors(), mMonthView.getColorizeDaysColor(), true, false,
                    Constants.ColorPickerDialogFragment.COLORIZE_DAYS_CUSTOM_COLOR, false, null, null);
        }
        // Returns true for every item, including ones not matched above.
        return true;
    }

    // ActionMode.Callback
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The days changed in the mode are stored as it ends.
        ColorizedDaysOperations.updateColorizedDays(mMonthView.getColorizedDaysAdded(), mMonthView.getColorizedDaysRemoved(), mActivity);
        // Ends day selection in the grid after its changes have been read and stored.
        mMonthView.setColorizeDaysSelectionActive(false, 0, null);
        mActionMode = null;
        // Runs after mActionMode is cleared, so the main menu items become visible again.
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void onUndoIconVisibilityChanged(boolean showIcon, boolean enabled) {
        mUndoShown = showIcon;
        mUndoEnabled = enabled;
        // The grid may report this while no action mode exists; the state is kept for the next
        // onPrepareActionMode.
        if (mActionMode != null) {
            mActionMode.invalidate();
        }
    }

    @Override
    public boolean hasActiveActionMode() {
        return mActionMode != null;
    }

    @Override
    public int getFragmentPosition() {
        return 1;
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
        return !hasActiveActionMode();
    }
}
