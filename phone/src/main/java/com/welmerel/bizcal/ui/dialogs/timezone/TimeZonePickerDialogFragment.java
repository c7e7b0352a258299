/*
 * Shows a searchable list of time zones as dialog content and returns the ID of the tapped zone to
 * whoever opened it. onCreate starts observing the view model's full zone list. On first creation
 * it also loads the history zones and picks out separate device and home zones, removing their
 * history copies; after a restore these come back from saved state instead. getContentView builds
 * the adapter from those fields and connects the search field's filtering to the empty view.
 * Tapping a row finishes the dialog, and long-pressing a history row offers to delete it from
 * history.
 */
package com.welmerel.bizcal.ui.dialogs.timezone;

import android.icu.util.TimeZone;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.welmerel.androidextensions.timezonepicker.TimeZoneItem;
import com.welmerel.androidextensions.timezonepicker.TimeZoneUtil;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.ops.HistoryManager;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.dialogs.CalendarEditDialogFragment;
import com.welmerel.bizcal.ui.dialogs.MessageDialogFragment;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.ui.settings.TimePreferences;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class TimeZonePickerDialogFragment extends DialogContentFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Observer<List<TimeZoneItem>> {

    private TimeZonePickerDialogAdapter mListAdapter;

    private int mHighlightColor;
    private String mEventTimeZoneId;
    private String mSelectedTimeZoneId;

    /**
     * Raw list that holds TimeZoneItem objects; each lambda and loop below casts its elements back
     * to TimeZoneItem.
     */
    private ArrayList mHistoryTimeZones;
    /**
     * Stays null when the device zone equals the event zone or its lookup returns null, and then
     * no separate device row is passed to the adapter.
     */
    private TimeZoneItem mSystemTimeZone;
    /**
     * Non-null only when the home zone setting is on, the home zone differs from both the event
     * and device zones, and its lookup succeeds.
     */
    private TimeZoneItem mHomeTimeZone;

    private AppCompatAutoCompleteTextView mAutoCompleteTextView;
    private LinearLayout mEmptyView;

    /**
     * Passes no positive button (0) and puts eventTimeZone and highlightColor last, as the two
     * extra args the constructor reads.
     */
    public static void showDialog(BaseActivity activity, Fragment callerFragment, String listenerTag, OnDialogFinishedListener onDialogFinishedListener, String eventTimeZone, int highlightColor) {
        DialogContentFragment.showDialog(TimeZonePickerDialogFragment.class, activity, callerFragment, listenerTag, R.string.cancel, 0, null, null, null, onDialogFinishedListener, eventTimeZone, highlightColor);
    }

    public TimeZonePickerDialogFragment() {

    }

    public TimeZonePickerDialogFragment(int negativeTextResId,
                                        int positiveTextResId,
                                        Fragment callerFragment,
                                        OnPositiveButtonClickedListener onPositiveButtonClicked,
                                        OnNegativeButtonClickedListener onNegativeButtonClicked,
                                        OnCancelledListener onCancelledListener,
                                        OnDialogFinishedListener onDialogFinishedListener,
                                        Object... args) {
        super(negativeTextResId, positiveTextResId, callerFragment, onPositiveButtonClicked, onNegativeButtonClicked, onCancelledListener, onDialogFinishedListener);

        // Extra args are read only when there are exactly two, in the order zone ID string then
        // int color; other types in those slots fail the casts.
        if (args != null && args.length == 2) {
            mEventTimeZoneId = (String) args[0];
            mHighlightColor = (int) args[1];
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean is24h = DateFormat.is24HourFormat(mActivity);
        String am = getString(R.string.am);
        String pm = getString(R.string.pm);

        // The view model is scoped to this fragment, and observing with this fragment as both
        // owner and observer sends each list to onChanged, which needs mListAdapter from
        // getContentView.
        TimeZonesViewModel viewModel = new ViewModelProvider(this).get(TimeZonesViewModel.class);
        LiveData<List<TimeZoneItem>> liveData = viewModel.getTimeZoneList();
        liveData.observe(this, this);

        if (savedInstanceState == null) {
            mHistoryTimeZones = new HistoryManager(mActivity).loadHistoryTimeZones(is24h, am, pm);

            // Device and home time zones are listed separately, so they are dropped from the history
            String defaultId = TimeZone.getDefault().getID();
            // When the device zone equals the event zone, no device row is made and its history
            // entry stays, e.g. event and device both "Europe/Berlin" leaves mSystemTimeZone null.
            if (!defaultId.equals(mEventTimeZoneId)) {
                mSystemTimeZone = TimeZoneUtil.getTimeZoneItemById(defaultId, false, is24h, am, pm);

                // The history copy is removed only when the separate item exists, so the zone
                // never vanishes from both places.
                if (mSystemTimeZone != null) {
                    mHistoryTimeZones.removeIf(timeZoneItem -> ((TimeZoneItem) timeZoneItem).getTimeZone().getID().equals(defaultId));
                }
            }

            if (Settings.Time.getUseHomeTimeZone(mActivity)) {
                String defaultHomeTZ = Settings.Time.getHomeTimeZone(mActivity);

                // The home zone is skipped when it matches the device zone too, so one zone never
                // gets two separate rows, even when the device row itself was skipped.
                if (!defaultHomeTZ.equals(mEventTimeZoneId) && !defaultHomeTZ.equals(defaultId)) {
                    mHomeTimeZone = TimeZoneUtil.getTimeZoneItemById(defaultHomeTZ, false, is24h, am, pm);

                    if (mHomeTimeZone != null) {
                        mHistoryTimeZones.removeIf(timeZoneItem -> ((TimeZoneItem) timeZoneItem).getTimeZone().getID().equals(defaultHomeTZ));
                    }
                }
            }
        } else {
            // Keys must match those written in onSaveInstanceState; the event zone ID is not
            // restored because only the first-creation branch uses it.
            mHighlightColor = savedInstanceState.getInt("key.extra.highlight.color");
            mHistoryTimeZones = savedInstanceState.getParcelableArrayList("key.extra.historic.time.zones");
            mSystemTimeZone = savedInstanceState.getParcelable("key.extra.device.time.zones");
            mHomeTimeZone = savedInstanceState.getParcelable("key.extra.home.time.zones");
        }
    }

    @Override
    public void onChanged(List timeZoneItems) {
        mListAdapter.setTimeZones(timeZoneItems);

        if (!TextUtils.isEmpty(mAutoCompleteTextView.getText())) {
            String currentFilterTxt = mAutoCompleteTextView.getText().toString();
            mListAdapter.performFilter(currentFilterTxt);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the derived items lets a restore skip reloading history and repeating the device
        // and home removals.
        outState.putInt("key.extra.highlight.color", mHighlightColor);
        outState.putParcelableArrayList("key.extra.historic.time.zones", mHistoryTimeZones);
        outState.putParcelable("key.extra.device.time.zones", mSystemTimeZone);
        outState.putParcelable("key.extra.home.time.zones", mHomeTimeZone);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void handleListenersOrientationChange(String listenerTag) {
        // Reattaches a finish listener for each known caller tag, handing the result bundle to the
        // caller only when not cancelled; an unknown tag, or a caller of the wrong type, leaves no
        // new listener set.
        switch (listenerTag) {
            case "TAG:listpicker.dialog.fragment.choose.timezone.calendar.edit.dialog":
                if (mCallerFragment instanceof CalendarEditDialogFragment) {
                    setDialogFinishedListener((dialogResultValues, cancelled) -> {
                        if (!cancelled) {
                            ((CalendarEditDialogFragment) mCallerFragment).setSelectedTimeZone(dialogResultValues);
                        }
                    });
                }
                break;
            case "TAG:listpicker.dialog.fragment.choose.timezone.preference":
                if (mCallerFragment instanceof TimePreferences) {
                    setDialogFinishedListener((dialogResultValues, cancelled) -> {
                        if (!cancelled) {
                            ((TimePreferences) mCallerFragment).mHomeTimezone.setSelectedTimeZone(dialogResultValues);
                        }
                    });
                }
                break;
            case "TAG:listpicker.dialog.fragment.choose.timezone.edit.activity":
                if (mActivity instanceof EditActivity) {
                    setDialogFinishedListener((dialogResultValues, cancelled) -> {
                        if (!cancelled) {
                            ((EditActivity) mActivity).setSelectedTimeZone(dialogResultValues);
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        View layout = inflateThemedView(mActivity, R.layout.dialog_timezonepicker);

        TextInputLayout autoCompleteTextViewLayout = layout.findViewById(R.id.timezonepicker_textview_inputlayout);
        mAutoCompleteTextView = layout.findViewById(R.id.timezonepicker_textview);
        ListView list = layout.findViewById(R.id.timezonepicker_list);
        mEmptyView = layout.findViewById(R.id.timezonepicker_empty);

        // The adapter takes the history, device and home fields, so this must run after onCreate
        // has filled them.
        mListAdapter = new TimeZonePickerDialogAdapter(mActivity, mHighlightColor, mHistoryTimeZones, mSystemTimeZone, mHomeTimeZone);

        list.setAdapter(mListAdapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);

        // Clearing the field also goes through the text watcher; the empty view is hidden here
        // directly.
        autoCompleteTextViewLayout.setEndIconOnClickListener(v -> {
            mAutoCompleteTextView.setText(null);
            mEmptyView.setVisibility(View.GONE);
        });

        mListAdapter.setFilterEmptyListener(new TimeZonePickerDialogAdapter.FilterResultsEmptyListener() {
            @Override
            public void onFilterResultsEmpty() {
                if (mAutoCompleteTextView.getText() != null && !TextUtils.isEmpty(mAutoCompleteTextView.getText().toString())) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFilterResultsNotEmpty() {
                // The filter can report results while the adapter still counts zero rows, so the
                // count decides here.
                if (mListAdapter.getCount() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        });

        mAutoCompleteTextView.addTextChangedListener(new TimeZoneTextWatcher(mListAdapter));

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAutoCompleteTextView.requestFocus();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position refers to the adapter's current, possibly filtered, rows; returnValues
        // hands this ID back.
        mSelectedTimeZoneId = (((TimeZoneItem) mListAdapter.getItem(position)).getTimeZone().getID());

        finishDialogAndPopFragment(false);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        TimeZoneItem selectedTimeZone = (TimeZoneItem) mListAdapter.getItem(position);

        // Home is checked before device, and either match shows its label as a toast and consumes
        // the long press without offering deletion.
        if (mHomeTimeZone != null && mHomeTimeZone.getTimeZone().getID().equals(selectedTimeZone.getTimeZone().getID())) {
            SnackbarAndToastUtil.showDarkToast(mActivity, getString(R.string.pref_home_time_zone));

            return true;
        }

        if (mSystemTimeZone != null && mSystemTimeZone.getTimeZone().getID().equals(selectedTimeZone.getTimeZone().getID())) {
            SnackbarAndToastUtil.showDarkToast(mActivity, getString(R.string.device_time_zone));

            return true;
        }

        // Only rows equal to a history item can be deleted; the zone ID travels in the bundle so
        // removeTimeZoneFromHistory receives it when OK is pressed.
        if (mHistoryTimeZones != null) {
            for (TimeZoneItem historyTimeZone : (ArrayList<TimeZoneItem>) mHistoryTimeZones) {
                if (historyTimeZone.equals(selectedTimeZone)) {
                    Bundle arguments = new Bundle();
                    arguments.putString("dialog.extra.bundle.selected.timezone", selectedTimeZone.getTimeZone().getID());

                    MessageDialogFragment.showDialog(mActivity,
                            this,
                            "TAG:message.dialog.fragment.remove.timezone",
                            R.string.cancel,
                            R.string.ok,
                            this::removeTimeZoneFromHistory,
                            null,
                            mActivity.getString(R.string.delete),
                            mActivity.getString(R.string.delete_history_message),
                            arguments);

                    return true;
                }
            }
        }

        // Other rows leave the long press unconsumed.
        return false;
    }

    /**
     * Deletes the stored history record first, then removes the zone from the in-memory list and
     * refreshes the adapter; a null bundle or no stored record changes nothing.
     */
    public void removeTimeZoneFromHistory(Bundle dialogResultValues) {
        if (dialogResultValues != null) {
            String selectedTimeZoneId = dialogResultValues.getString("dialog.extra.bundle.selected.timezone");
            HistoryManager historyManager = new HistoryManager(mActivity);

            // 13 is the history type for time zones
            HistoryItem item = historyManager.getItem(13, selectedTimeZoneId);

            if (item != null) {
                historyManager.deleteItem(item);

                mHistoryTimeZones.removeIf(timeZoneItem -> ((TimeZoneItem) timeZoneItem).getTimeZone().getID().equals(selectedTimeZoneId));
                mListAdapter.setHistoryTimeZones(mHistoryTimeZones);
            }
        }
    }

    @Override
    protected Bundle returnValues() {
        Bundle returnValues = new Bundle();
        // The ID is null when the dialog ends without a row being tapped.
        returnValues.putString("content_selected_timezone_id", mSelectedTimeZoneId);

        return returnValues;
    }

    @Override
    protected String getTitle() {
        return null;
    }

}
