/*
 * Draws the navigation drawer and turns taps into navigation positions for MainActivity. POSITIONS
 * maps list indexes to position numbers, and the same numbers drive titles, the selected-row
 * highlight and the toolbar subtitle. The go-pro entry and the tour hint sit outside the list:
 * their visibility comes from mShowGoProItem, mSale and a stored preference, and is reapplied each
 * time the view is created, so calls made before the view exists are not lost. The activity must
 * call updateList after it switches views so the highlight follows.
 */
package com.welmerel.bizcal.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.misc.DrawerIconDrawable;
import com.welmerel.bizcal.ui.tour.TourActivity;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;

import java.util.Calendar;

/**
 * The navigation drawer of MainActivity: the list of views (year to agenda, tasks, birthdays,
 * invites, calendars, accounts) plus settings and help, a "go pro" entry and a hint that offers the
 * app tour. Choosing an entry goes to {@link MainActivity#onNavigationChange(int)}. It also names
 * the views for the toolbar ({@link #getTitle(int, boolean)}) and supplies the drawer/back icon of
 * the toolbar.
 */
public class DrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    /** Navigation positions in drawer order (see MainActivity.getFragmentForPosition). */
    private static final int[] POSITIONS = {0, 1, 2, 3, 4, 6, 9, 10, 11, 12, 13, 14};
    /**
     * Not part of POSITIONS, so the go-pro entry is reachable only through mGoProItemLayout, never
     * through the list.
     */
    private static final int POSITION_GO_PRO = 15;

    /**
     * Key in the default SharedPreferences; once true the tour hint stays hidden, and nothing in
     * this class sets it back.
     */
    private static final String PREF_TOUR_HINT_DISMISSED = "drawer_tour_hint_dismissed";

    // bound by DrawerFragment_ViewBinding
    ViewGroup mTourContainer;
    ImageView mTourIcon;
    TextView mTourTextView;
    ListView mListView;
    FrameLayout mGoProItemLayout;

    /**
     * Held so onDestroyView can unbind the views it assigned.
     */
    private DrawerFragment_ViewBinding mBinding;
    private final DrawerListAdapter mAdapter = new DrawerListAdapter();
    /**
     * Remembered so onViewCreated can apply a show or hide request that arrived before the view
     * existed.
     */
    private boolean mShowGoProItem;
    /**
     * Set only by setSale; nothing here clears it, so once set the go-pro entry stays visible for
     * the fragment's lifetime.
     */
    private boolean mSale;

    /** String resource naming the view at a drawer position. */
    public static int getTitleText(int position) {
        // Positions outside the switch, such as 5 or 7, fall back to the app name; 8 (search) and
        // 15 have titles although neither is in POSITIONS.
        switch (position) {
            case 0:
                return R.string.year;
            case 1:
                return R.string.month;
            case 2:
                return R.string.week;
            case 3:
                return R.string.day;
            case 4:
                return R.string.agenda;
            case 6:
                return R.string.tasks;
            case 8:
                return R.string.search;
            case 9:
                return R.string.birthdays;
            case 10:
                return R.string.invites;
            case 11:
                return R.string.calendars;
            case 12:
                return R.string.googlesync_account_manage;
            case 13:
                return R.string.settings;
            case 14:
                return R.string.help;
            case POSITION_GO_PRO:
                return R.string.go_pro;
            default:
                return R.string.app_name;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawer, container, false);
        // The binding assigns the package-private view fields, so it must run before any of them
        // are used below.
        mBinding = new DrawerFragment_ViewBinding(this, view);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mGoProItemLayout.setOnClickListener(v -> navigate(POSITION_GO_PRO));
        mTourIcon.setImageResource(android.R.drawable.ic_menu_help);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // MainActivity animates this icon between drawer (0) and back arrow (1) in
        // refreshActionBar, which already runs in its onCreate, before this fragment may have a
        // view.
        if (context instanceof MainActivity && ((MainActivity) context).mDrawerIconDrawable == null) {
            ((MainActivity) context).mDrawerIconDrawable = new DrawerIconDrawable(context.getResources());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Colours and the tour hint need the bound views, which is why these run here rather than
        // in onAttach.
        applyColors(view);
        updateTourHint();
        showOrHideGoProItem(mShowGoProItem);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar exists once the activity's onCreate has run.
        MainActivity activity = getMainActivity();
        // With a permanently shown drawer the toolbar keeps its own navigation icon, so the drawer
        // icon is installed only otherwise.
        if (activity != null && activity.getToolbar() != null && !Util.drawerIsShownPermanently(activity)) {
            Toolbar toolbar = activity.getToolbar();
            int theme = Settings.Themecolor.getTheme(activity);
            toolbar.setNavigationIcon(Util.colorizeDrawable(activity.mDrawerIconDrawable,
                    ThemeUtil.getActionbarContentColor(activity, theme)));
            toolbar.setNavigationContentDescription(R.string.uibase_open_drawer);
        }
        // Highlights whichever view the activity is already showing when the drawer is first set
        // up.
        updateList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBinding != null) {
            mBinding.unbind();
            mBinding = null;
        }
    }

    private MainActivity getMainActivity() {
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
    }

    private void applyColors(View root) {
        Context context = root.getContext();
        int theme = Settings.Themecolor.getTheme(context);
        root.setBackgroundColor(ThemeUtil.getDrawerBottomColor(context, theme));
        mTourContainer.setBackgroundColor(ThemeUtil.getDrawerTopColor(context, theme));
        mTourTextView.setTextColor(ThemeUtil.getDrawerTopTextColor(context, theme));
        mTourIcon.setColorFilter(ThemeUtil.getDrawerTopTextColor(context, theme));
    }

    // ---------------------------------------------------------------------------------------------
    // What MainActivity asks

    public View getListView() {
        return mListView;
    }

    /**
     * Toolbar title for a view. With {@code withShownTime} the time views name the shown time
     * instead: the year, month and year, or the day.
     */
    public String getTitle(int position, boolean withShownTime) {
        MainActivity activity = getMainActivity();
        // Falls back to the fragment's context when the host is not MainActivity; the shown-time
        // titles then are skipped because they need the activity.
        Context context = activity != null ? activity : getContext();
        if (context == null) {
            return null;
        }
        if (withShownTime && activity != null && activity.getShownTimeSelected() != null) {
            Calendar shown = activity.getShownTimeSelected();
            long millis = shown.getTimeInMillis();
            String timeZone = shown.getTimeZone().getID();
            switch (position) {
                // Year view: just the year number of the shown calendar.
                case 0:
                    return String.valueOf(shown.get(Calendar.YEAR));
                case 1:
                // Week view uses the month and year like month view; the week number goes to the
                // subtitle instead.
                case 2:
                    return SharedDateTimeUtil.formatMonthYear(context, shown);
                case 3:
                    // Start and end are the same instant, so the range formats as one date with an
                    // abbreviated weekday, in the shown calendar's time zone.
                    return SharedDateTimeUtil.formatDateRange(context, millis, millis,
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY,
                            timeZone);
                default:
                    break;
            }
        }
        return context.getString(getTitleText(position));
    }

    /** Toolbar subtitle: the calendar week for the week view, none for the other views. */
    public String getSubTitle(int position) {
        MainActivity activity = getMainActivity();
        // Only the week view gets a subtitle, and only once the activity has a week start.
        if (position != 2 || activity == null || activity.getWeekNumberStart() == null) {
            return null;
        }
        Calendar weekStart = activity.getWeekNumberStart();
        Calendar weekEnd = activity.getWeekNumberEnd();
        int first = weekStart.get(Calendar.WEEK_OF_YEAR);
        // A missing week end counts as the same week. Example: start in week 9 and end in week 10
        // gives the two-number string with 9 and 10, while 9 and 9 gives the single-number string.
        int last = weekEnd != null ? weekEnd.get(Calendar.WEEK_OF_YEAR) : first;
        if (first == last) {
            return activity.getString(R.string.uibase_week_number, first);
        }
        return activity.getString(R.string.uibase_week_numbers, first, last);
    }

    /** Marks the current view and redraws the entries. */
    public void updateList() {
        MainActivity activity = getMainActivity();
        // -1 matches no entry, since POSITIONS holds no negative number, so no row is highlighted
        // while no content view exists.
        int selected = -1;
        if (activity != null && activity.mContentFragment != null) {
            selected = activity.getSelectedPosition();
        }
        mAdapter.setSelectedPosition(selected);
        updateTourHint();
    }

    public void showOrHideGoProItem(boolean show) {
        // Stored before the null check so the request survives until onViewCreated applies it.
        mShowGoProItem = show;
        if (mGoProItemLayout == null) {
            return;
        }
        // A running sale shows the entry even when show is false, and also swaps its title text.
        mGoProItemLayout.setVisibility(show || mSale ? View.VISIBLE : View.GONE);
        TextView title = mGoProItemLayout.findViewById(R.id.drawer_gopro_item_title);
        if (title != null) {
            title.setText(mSale ? R.string.uibase_drawer_sale : R.string.go_pro);
        }
    }

    /** A sale runs: the go-pro entry is shown and announces it. */
    public void setSale() {
        mSale = true;
        showOrHideGoProItem(true);
    }

    // ---------------------------------------------------------------------------------------------
    // Tour hint

    private SharedPreferences prefs() {
        // requireContext throws while detached; updateTourHint checks getContext first, but the
        // click handlers rely on being called from the attached view.
        return PreferenceManager.getDefaultSharedPreferences(requireContext());
    }

    private void updateTourHint() {
        if (mTourContainer == null || getContext() == null) {
            return;
        }
        boolean dismissed = prefs().getBoolean(PREF_TOUR_HINT_DISMISSED, false);
        mTourContainer.setVisibility(dismissed ? View.GONE : View.VISIBLE);
    }

    void onTourClick(View clicked) {
        // The hint is dismissed before the tour starts, so returning from the tour shows the
        // drawer without it.
        prefs().edit().putBoolean(PREF_TOUR_HINT_DISMISSED, true).apply();
        updateTourHint();
        if (getActivity() != null) {
            TourActivity.showTour(getActivity());
        }
    }

    void onTourCancelClick(View clicked) {
        prefs().edit().putBoolean(PREF_TOUR_HINT_DISMISSED, true).apply();
        updateTourHint();
    }

    // ---------------------------------------------------------------------------------------------
    // List

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // The list index is translated through POSITIONS; index 5, for example, navigates to
        // position 6, tasks.
        navigate(POSITIONS[index]);
    }

    private void navigate(int position) {
        MainActivity activity = getMainActivity();
        // Taps while the host is no MainActivity are ignored.
        if (activity != null) {
            activity.onNavigationChange(position);
        }
    }

    private class DrawerListAdapter extends BaseAdapter {

        private int mSelectedPosition = -1;

        /**
         * Notifying redraws every visible row, so the old highlight is cleared and the new one
         * drawn.
         */
        void setSelectedPosition(int position) {
            mSelectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return POSITIONS.length;
        }

        @Override
        public Integer getItem(int index) {
            return POSITIONS[index];
        }

        @Override
        public long getItemId(int index) {
            // Returning the position number as the id keeps ids stable and equal to what
            // onItemClick navigates to.
            return POSITIONS[index];
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every branch below sets visibility and colours
            // explicitly instead of relying on the inflated defaults.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_drawer_item, parent, false);
            Context context = parent.getContext();
            int position = POSITIONS[index];
            int theme = Settings.Themecolor.getTheme(context);
            int contentColor = ThemeUtil.getDrawerBottomContentColor(context, theme);

            TextView title = view.findViewById(R.id.drawer_item_title);
            title.setText(getTitleText(position));
            title.setTextColor(contentColor);

            // Day and agenda show today's day of the month beside the title.
            TextView date = view.findViewById(R.id.drawer_item_date);
            if (position == 3 || position == 4) {
                // Uses the device's current day, not the activity's shown time, so it changes only
                // when the list is redrawn.
                date.setText(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
                date.setTextColor(contentColor);
                date.setVisibility(View.VISIBLE);
            } else {
                date.setVisibility(View.GONE);
            }

            ImageView icon = view.findViewById(R.id.drawer_item_icon);
            icon.setVisibility(View.GONE);

            boolean selected = position == mSelectedPosition;
            // The active background is chosen by whether white text would suit the content colour,
            // inverted into a light-text flag.
            boolean textLight = !ThemeUtil.computeTextColorOnColoredBgIsWhite(contentColor);
            view.setBackgroundColor(selected ? ThemeUtil.getDrawerActiveBgColor(context, textLight) : Color.TRANSPARENT);
            // Activated state lets state-list drawables in the row layout react to the selection
            // as well.
            view.setActivated(selected);
            return view;
        }
    }
}
