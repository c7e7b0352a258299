package com.welmerel.bizcal.ui.content;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.BaseContentFragment;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.util.StoreUtil;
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
 * which the toolbar title follows.
 */
public class MonthFragment extends BaseContentFragment implements EventLoader2.LoadCompleteListener,
        MonthView.OnMonthViewChangedListener, MonthView.LoadRequestListener,
        MonthView.OnSingleDaySelectionChangedListener, MonthView.OnMultiDaysSelectedListener,
        MonthView.OnCreateNewEventListener {

    private MainActivity mActivity;
    private MonthView mMonthView;
    private TextView mNoPermissionView;
    private List<BaseItem> mItems = new ArrayList<>();
    private Popup mPopup;
    /** Set while this view moves the activity's shown time, so the echo is not applied again. */
    private boolean mChangingShownTime;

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
        mMonthView.setShowDayNumberOnTop(Settings.Month.getMonthViewShowDayNumbers(mActivity) == 0);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StoreUtil.isCalendarPermissionMandatory() && !PermissionGroupHelper.hasCalendarPermission(mActivity)) {
            mMonthView.setVisibility(View.GONE);
            mNoPermissionView.setVisibility(View.VISIBLE);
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
        mActivity.addLoaderListener(this);
        // Asks for the items of the shown weeks (onLoadRequest).
        mMonthView.initialLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMonthView != null) {
            mActivity.removeLoaderListener(this);
        }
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
        if (mMonthView == null) {
            return;
        }
        List<BaseItem> items = new ArrayList<>();
        if (entries != null) {
            for (Object entry : entries) {
                if (entry instanceof BaseItem) {
                    items.add((BaseItem) entry);
                }
            }
        }
        mItems = items;
        mMonthView.setEvents(items);
    }

    /** The items of one day from the last load. */
    List<BaseItem> getItemsOfDay(int julianDay) {
        List<BaseItem> dayItems = new ArrayList<>();
        for (BaseItem item : mItems) {
            if (item.getStartDay() == julianDay) {
                dayItems.add(item);
            }
        }
        return dayItems;
    }

    // ---- grid callbacks ----

    @Override
    public void onMonthChanged(Calendar month) {
        dismissPopup();
        Calendar shown = mActivity.getShownTimeSelected();
        if (shown.get(Calendar.MONTH) == month.get(Calendar.MONTH) && shown.get(Calendar.YEAR) == month.get(Calendar.YEAR)) {
            return;
        }
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(month.getTimeInMillis());
        first.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(first.getTimeInMillis());
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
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
        if (mPopup != null && mPopup.getPopupWindow() != null && mPopup.getPopupWindow().isShowing()) {
            mPopup.getPopupWindow().dismiss();
        }
        mPopup = null;
    }

    /** The colour picker's answer for colouring days: later taps colour days with it. */
    public void setColorizeDaysColor(Bundle result) {
        if (result != null && mMonthView != null) {
            mMonthView.setColorizeDaysColor(result.getInt("content_selected_color", mMonthView.getColorizeDaysColor()));
        }
    }

    @Override
    public void updateShownTime(boolean moveTime, boolean secondFlag) {
        if (mMonthView == null || mChangingShownTime) {
            return;
        }
        Calendar shown = mActivity.getShownTimeSelected();
        if (shown.get(Calendar.MONTH) != mMonthView.getCurrentMonth() || shown.get(Calendar.YEAR) != mMonthView.getCurrentYear()) {
            dismissPopup();
            initMonthView(shown.getTimeInMillis());
            mMonthView.initialLoad();
        }
    }

    @Override
    public boolean hasActiveActionMode() {
        return false;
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
        return true;
    }
}
