/*
 * Builds a two-tab snooze picker: one list of durations to snooze for and, while the event has not
 * started, one list of offsets before the event start to snooze until. Each tab starts from an
 * integer array resource. Its -2 slots are filled with recent custom picks from history, plus one
 * further slot for a custom value chosen in a nested picker. loadStrings turns each array into
 * parallel label and minute lists behind a list adapter. Clicks and custom picks record the
 * selected minutes and tab, and OK returns them to the hosting activity, saving custom values to
 * history and remembering the opened tab.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.ops.HistoryManager;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class SnoozeDialogFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    private ViewPager mViewPager;
    /**
     * Cleared when the "until" tab is dropped, so finishing with only the "for" tab never
     * overwrites the remembered tab choice.
     */
    private boolean mSaveTabUse;

    /**
     * Raw minute arrays per tab. History loading and custom picks edit them in place, while
     * loadStrings always reads a sorted copy.
     */
    private int[] mTimesSnoozeFor, mTimesSnoozeUntil;
    /**
     * Parallel lists kept index-aligned: position i of a strings list labels the minute value at
     * position i of the matching values list, and list-view positions index both.
     */
    private ArrayList mTimeValuesSnoozeFor, mTimeValuesSnoozeUntil, mTimeStringsSnoozeFor, mTimeStringsSnoozeUntil;
    private ListPickerDialogAdapter mAdapterSnoozeFor, mAdapterSnoozeUntil;
    private ListView mListViewSnoozeFor, mListViewSnoozeUntil;
    /**
     * Index of the first -2 slot in each raw array. History fills the three slots starting here,
     * and a custom pick goes at this index plus three.
     */
    private int mNumRealTimesSnoozeFor, mNumRealTimesSnoozeUntil;
    /**
     * -1 means nothing has been picked; finish then falls back to the first listed value.
     */
    private int mSelectedMinutes = -1;
    /**
     * Tab the current selection belongs to, so a pick made on one tab is ignored if OK is pressed
     * on the other.
     */
    private int mSelectedTab;

    /**
     * Arguments for this dialog. A start time of 0 means no event start is known, and then every
     * "until" entry is offered.
     */
    public static Bundle createBundle(long lastStartTime) {
        Bundle data = new Bundle();
        data.putLong("lastStartTime", lastStartTime);
        return data;
    }

    public SnoozeDialogFragment() {
        mSaveTabUse = true;
    }

    @Override
    public String getTitle(Resources res) {
        return res.getString(R.string.snooze);
    }

    @Override
    public void callFinish() {
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }
    
    /**
     * Both tabs are built here before any view exists, because the pager adapter and
     * getContentView decide the tab count from whether mAdapterSnoozeUntil was created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Snooze for
        mTimesSnoozeFor = getResources().getIntArray(R.array.snooze_minutes);
        mNumRealTimesSnoozeFor = getNumRealTimes(mTimesSnoozeFor);
        // History id 6 holds custom "for" values; up to three recent ones replace the empty slots
        // before labels are built.
        addHistoryItems(6, mTimesSnoozeFor, mNumRealTimesSnoozeFor);
        mTimeStringsSnoozeFor = new ArrayList(mTimesSnoozeFor.length);
        mTimeValuesSnoozeFor = new ArrayList(mTimesSnoozeFor.length);
        loadStrings(0, mTimesSnoozeFor, mTimeStringsSnoozeFor, mTimeValuesSnoozeFor);
        mAdapterSnoozeFor = new ListPickerDialogAdapter(mActivity, this, (String[]) mTimeStringsSnoozeFor.toArray(new String[0]), true, false);

        // Snooze until
        long startTime = (getArguments() != null) ? getArguments().getLong("lastStartTime") : 0;
        long timeUntilStart = startTime - System.currentTimeMillis();
        // The "until" tab is only built when no start time is known or the start still lies in the
        // future.
        if (startTime == 0 || timeUntilStart > 0) {
            mTimesSnoozeUntil = getResources().getIntArray(R.array.snooze_until_minutes);
            mNumRealTimesSnoozeUntil = getNumRealTimes(mTimesSnoozeUntil);
            addHistoryItems(9, mTimesSnoozeUntil, mNumRealTimesSnoozeUntil);
            mTimeStringsSnoozeUntil = new ArrayList(mTimesSnoozeUntil.length);
            mTimeValuesSnoozeUntil = new ArrayList(mTimesSnoozeUntil.length);
            loadStrings(1, mTimesSnoozeUntil, mTimeStringsSnoozeUntil, mTimeValuesSnoozeUntil);
            mAdapterSnoozeUntil = new ListPickerDialogAdapter(mActivity, this, (String[]) mTimeStringsSnoozeUntil.toArray(new String[0]), true, false);
        } else {
            mSaveTabUse = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // OK returns the selection; Cancel finishes with RESULT_CANCELED and no data.
        setPositiveButton(R.string.ok, view1 -> finish());
        setNegativeButton(R.string.cancel, view1 -> callFinish());

        return view;
    }

    @SuppressWarnings("unchecked")
    private void loadStrings(int snoozeType, int[] rawArray, ArrayList outStrings, ArrayList outValues) {
        // Sorting a copy keeps the raw slot layout intact for later slot writes while listing
        // values in ascending order. 999999999, the largest value, sorts to the end, which is the
        // position onItemClick treats as the custom entry.
        int[] array = Arrays.copyOf(rawArray, rawArray.length);
        Arrays.sort(array);
        outValues.clear();
        outStrings.clear();

        long startTime = (getArguments() != null) ? getArguments().getLong("lastStartTime") : 0;
        long timeUntilStart = startTime - System.currentTimeMillis();
        for (int currentTimeMinutes : array) {
            if (currentTimeMinutes == -2) {
                // Skip empty slots
            } else if (currentTimeMinutes == 999999999) {
                outStrings.add(getString(R.string.pref_eventdefaults_remindertime_individual));
                outValues.add(currentTimeMinutes);
            } else if (currentTimeMinutes == 0 && snoozeType == 1) {
                outStrings.add(getString(R.string.snooze_until_event_starts));
                outValues.add(currentTimeMinutes);
            } else if (snoozeType == 0) {
                outStrings.add(DateTimeUtil.formatMinutes(mActivity, currentTimeMinutes, false));
                outValues.add(currentTimeMinutes);
            } else if (startTime == 0 || timeUntilStart >= (currentTimeMinutes * 60 * 1000L)) {
                outStrings.add(getString(R.string.snooze_until_time, DateTimeUtil.formatMinutes(mActivity, currentTimeMinutes, false)));
                outValues.add(currentTimeMinutes);
            }
        }
    }

    /**
     * Reads history entries for the given id and parses their content as minutes. At most three
     * are written, into slots firstEmptyIndex through firstEmptyIndex plus two.
     */
    private void addHistoryItems(int historyItemId, int[] array, int firstEmptyIndex) {
        ArrayList<HistoryItem> historyItems = new HistoryManager(mActivity).getItems(historyItemId, 2);
        for (int i = 0; i < Math.min(3, historyItems.size()); i++) {
            array[firstEmptyIndex + i] = Integer.parseInt(historyItems.get(i).getContent());
        }
    }

    private int getNumRealTimes(int[] array) {
        for (int i=0; i < array.length; i++) {
            if (array[i] == -2) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_snooze, container, false);

        mViewPager = view.findViewById(R.id.dialog_snooze_pager);
        SnoozePagerAdapter mViewPagerAdapter = new SnoozePagerAdapter();
        mViewPager.setAdapter(mViewPagerAdapter);

        SlidingTabLayout tabs = view.findViewById(R.id.dialog_snooze_tabs);
        // Tabs are only linked and shown when the "until" adapter exists. Otherwise the pager
        // holds the single "for" page and the tab strip is hidden.
        if (this.mAdapterSnoozeUntil != null) {
            tabs.setViewPager(mViewPager);
            TypedValue typedValue = new TypedValue();
            mActivity.getTheme().resolveAttribute(R.attr.active_indicator, typedValue, true);
            tabs.setSelectedIndicatorColors(new int[]{ContextCompat.getColor(mActivity, typedValue.resourceId)});
            // Reopens the tab saved by finish on the previous use.
            mViewPager.setCurrentItem(SettingsHelper.Reminder.getLastOpenedSnoozeTab(mActivity));
        } else {
            tabs.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * setReminderTime passes the strings list as valueList and the values list as stringList, so
     * loadStrings receives them in its outStrings, outValues order. The selection is recorded even
     * when the value is not added.
     */
    private void addValueToList(int selectedMinutes, int snoozeType, int[] rawArray, int firstEmptyIndex, ArrayList valueList, ArrayList stringList) {
        mSelectedMinutes = selectedMinutes;
        mSelectedTab = snoozeType;
        if (getShouldAdd(selectedMinutes, rawArray)) {
            // A new custom value goes into the slot three past firstEmptyIndex, replacing any
            // earlier custom pick, and the labels are rebuilt from the updated array.
            rawArray[firstEmptyIndex + 3] = selectedMinutes;
            loadStrings(snoozeType, rawArray, valueList, stringList);

            if (snoozeType == 0) {
                mAdapterSnoozeFor.setItems((String[]) valueList.toArray(new String[0]), null);
                // Only changes to the "for" list flag the settings for syncing to the watch.
                SettingsHelper.Watch.setSyncSettingsToWatch(mActivity, true);
            } else {
                mAdapterSnoozeUntil.setItems((String[]) valueList.toArray(new String[0]), null);
            }
        }

        // Finds the picked minutes among the rebuilt values to highlight and scroll to it. If the
        // value is not in the list, nothing is highlighted, but mSelectedMinutes still holds it.
        for (int i=0; i < stringList.size(); i++) {
            if ((Integer) stringList.get(i) == selectedMinutes) {
                if (snoozeType == 0) {
                    mAdapterSnoozeFor.selectPosition(i);
                    mListViewSnoozeFor.smoothScrollToPosition(i);
                } else {
                    mAdapterSnoozeUntil.selectPosition(i);
                    mListViewSnoozeUntil.smoothScrollToPosition(i);
                }
                return;
            }
        }
    }

    /**
     * Zero and values already present in the raw array are not added, so picking an existing entry
     * just selects it.
     */
    private boolean getShouldAdd(int selectedMinutes, int[] rawArray) {
        if (selectedMinutes == 0) {
            return false;
        }
        for (int minutes : rawArray) {
            if (minutes == selectedMinutes) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView adapter, View view, int position, long id) {
        int tabIndex = mViewPager.getCurrentItem();
        // Any row but the last records its value directly. The last row opens the custom picker,
        // whose result arrives in setReminderTime.
        if ((tabIndex == 0 && position != mTimeStringsSnoozeFor.size() - 1) ||
                (tabIndex == 1 && position != mTimeStringsSnoozeUntil.size() - 1)) {
            mSelectedMinutes = tabIndex == 0 ? (int) mTimeValuesSnoozeFor.get(position) : (int) mTimeValuesSnoozeUntil.get(position);
            mSelectedTab = tabIndex;
            if (tabIndex == 0) {
                mAdapterSnoozeFor.selectPosition(position);
            } else {
                mAdapterSnoozeUntil.selectPosition(position);
            }
        } else {
            String title = getString(R.string.individual_reminder);
            DayMinuteHourDialogFragment.showDialog(mActivity, this, "TAG:dialog.fragment.edit.reminder.time", this::setReminderTime, title, 0, true, true);
        }
    }

    public void setReminderTime(Bundle data) {
        int minutes = -1;
        if (data != null) {
            // Bundle.getInt returns 0 when the key is absent, which then behaves like picking 0
            // minutes.
            minutes = data.getInt("extra.content.time.picker.minutes");
        }
        int tabIndex = mViewPager.getCurrentItem();
        if (minutes != -1 && tabIndex == 0) {
            addValueToList(minutes, tabIndex, mTimesSnoozeFor, mNumRealTimesSnoozeFor, mTimeStringsSnoozeFor, mTimeValuesSnoozeFor);
        } else if (minutes != -1) {
            long startTime = (getArguments() != null) ? getArguments().getLong("lastStartTime") : 0;
            long timeUntilStart = startTime - System.currentTimeMillis();
            // Same rule as the list filter: a custom "until" offset must not reach past the event
            // start.
            if (startTime == 0 || timeUntilStart >= (minutes * 60 * 1000L)) {
                addValueToList(minutes, tabIndex, mTimesSnoozeUntil, mNumRealTimesSnoozeUntil, mTimeStringsSnoozeUntil, mTimeValuesSnoozeUntil);
            } else {
                // Example: with the event 20 minutes away and 30 picked, 1200000 ms divided by
                // 60000 rounds to 20, which the warning shows, and nothing is selected.
                Toast.makeText(mActivity, getString(R.string.invalid_because_event_starts_in, DateTimeUtil.formatMinutes(mActivity, Math.round(timeUntilStart / (float) (60 * 1000)), false)), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Order matters. A selection from the other tab is discarded first, so history only records a
     * custom value chosen on the tab being returned, and the fallback below then applies.
     */
    private void finish() {
        int tabIndex = mViewPager.getCurrentItem();
        if (mSelectedTab != tabIndex) {
            mSelectedMinutes = -1;
        }
        if (tabIndex == 0) {
            // Tab 0 history uses id 6 and tab 1 uses id 9, the same ids addHistoryItems reads.
            saveToHistory(mTimesSnoozeFor, mNumRealTimesSnoozeFor, 6);
        } else {
            saveToHistory(mTimesSnoozeUntil, mNumRealTimesSnoozeUntil, 9);
        }

        if (mSaveTabUse) {
            SettingsHelper.Reminder.setLastOpenedSnoozeTab(mActivity, tabIndex);
        }

        // With no pick, the first and smallest listed value of the current tab is returned.
        if (mSelectedMinutes < 0) {
            mSelectedMinutes = tabIndex == 0 ? (int) mTimeValuesSnoozeFor.get(0) : (int) mTimeValuesSnoozeUntil.get(0);
        }

        Intent data = new Intent();
        data.putExtra("snoozeMinutes", mSelectedMinutes);
        data.putExtra("snoozeType", tabIndex);
        mActivity.finish(Activity.RESULT_OK, data);
    }

    private void saveToHistory(int[] array, int firstEmptyIndex, int historyItemId) {
        // Only a selection equal to the custom slot is recorded. An existing item gets its count
        // increased and its timestamp refreshed; otherwise a new item is created and updated the
        // same way.
        if (mSelectedMinutes == array[firstEmptyIndex + 3]) {
            String content = String.valueOf(array[firstEmptyIndex + 3]);
            HistoryManager manager = new HistoryManager(mActivity);
            HistoryItem historyItem = manager.getItem(historyItemId, content);
            if (historyItem == null) {
                historyItem = new HistoryItem(historyItemId, content);
            }
            historyItem.setTimestamp(System.currentTimeMillis());
            historyItem.setCount(historyItem.getCount() + 1);
            manager.addOrEditItem(historyItem);
        }
    }

    /**
     * An inner class, so pages can share the fragment's adapters and store the created list views
     * for later scrolling.
     */
    public class SnoozePagerAdapter extends PagerAdapter {

        private final LayoutInflater mInflater;

        SnoozePagerAdapter() {
            mInflater = LayoutInflater.from(mActivity);
        }

        @Override
        public int getCount() {
            // Two pages only when the "until" adapter was built in onCreate.
            return mAdapterSnoozeUntil != null ? 2 : 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.snooze_for : R.string.snooze_until);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = mInflater.inflate(R.layout.dialog_snooze_list, container, false);
            container.addView(view);
            ListView listView = view.findViewById(R.id.dialog_list);
            listView.setAdapter(position == 0 ? mAdapterSnoozeFor : mAdapterSnoozeUntil);
            listView.setOnItemClickListener(SnoozeDialogFragment.this);
            if (position == 0) {
                mListViewSnoozeFor = listView;
                // Each newly created page highlights its first row, which matches the value finish
                // returns when nothing was picked.
                mAdapterSnoozeFor.selectPosition(0);
            } else {
                mListViewSnoozeUntil = listView;
                mAdapterSnoozeUntil.selectPosition(0);
            }
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            Parcelable superState = super.saveState();
            if (superState != null) {
                Bundle bundle = (Bundle) superState;
                bundle.putParcelableArray("states", null); // Never maintain any states from the base class, just null it out
                return bundle;
            } else {
                return null;
            }
        }
    }
}
