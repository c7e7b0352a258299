/*
 * Lets the user choose how many minutes before an event, task or birthday a reminder fires and,
 * optionally, whether it alerts or emails, editing the passed BaseReminder in place. onCreate
 * builds mTimes from a resource array whose -2 entries are free slots, then fills up to three of
 * them from history and one with a custom value. loadStrings sorts a copy of mTimes into parallel
 * label and value lists that back the ListView positions. Picking a row sets the minutes directly,
 * while the last row opens a number or duration picker whose result is written into the custom
 * slot and reselected. On confirm, a custom value is recorded in history and the reminder is
 * returned in a Bundle.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.os.Bundle;
import android.provider.CalendarContract.Reminders;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseReminder;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.model.birthday.BirthdayReminder;
import com.welmerel.bizcal.data.model.events.EventReminder;
import com.welmerel.bizcal.data.model.tasks.TaskReminder;
import com.welmerel.bizcal.data.ops.HistoryManager;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.util.BirthdayUtil;
import com.welmerel.bizcal.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class ReminderDialogFragment extends DialogContentFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private BaseReminder mReminder;
    private ListPickerDialogAdapter mAdapter;
    private ListView mListView;

    private View mNotiActive;
    private View mEmailActive;

    /**
     * Candidate offsets in minutes, in resource order. Slots from mNumRealTimes onward start as
     * placeholders (-2): the next three take history values and the fourth, at mNumRealTimes + 3,
     * takes a custom value. It is kept unsorted so these slot indices stay fixed.
     */
    protected int[] mTimes;
    /**
     * Index of the first placeholder, which equals how many fixed times the resource supplies.
     */
    protected int mNumRealTimes;
    /**
     * Display labels, index-aligned with mTimeValues and with adapter positions; loadStrings
     * always rebuilds both lists together.
     */
    protected ArrayList mTimeStrings;
    protected ArrayList mTimeValues;

    private boolean mShowType;
    private boolean mIsBirthdayReminder;
    private boolean mIsAllDayReminder;
    private boolean mIsMsSyncTaskReminder;

    /**
     * Extras are passed in the order reminder, showType, isAllDay, isMsSyncTask, which the
     * constructor unpacks by position; the three nulls are the negative, cancel and finished
     * listeners.
     */
    public static void showDialog(BaseActivity activity, Fragment caller, String tag, OnPositiveButtonClickedListener listener, BaseReminder reminder, boolean showType, boolean isAllDay, boolean isMsSyncTask) {
        DialogContentFragment.showDialog(ReminderDialogFragment.class, activity, caller, tag, R.string.cancel, R.string.ok, listener, null, null, null, reminder, showType, isAllDay, isMsSyncTask);
    }

    public ReminderDialogFragment() { }

    public ReminderDialogFragment(int negativeButton, int positiveButton, Fragment caller, OnPositiveButtonClickedListener positiveListener, OnNegativeButtonClickedListener negativeListener, OnCancelledListener cancelListener, OnDialogFinishedListener finishedListener, Object... customExtraInfo) {
        super(negativeButton, positiveButton, caller, positiveListener, negativeListener, cancelListener, finishedListener);
        // Extras are ignored unless exactly four are given, leaving the fields at their defaults
        // until onCreate restores them.
        if (customExtraInfo != null && customExtraInfo.length == 4) {
            mReminder = (BaseReminder) customExtraInfo[0];
            mShowType = (Boolean) customExtraInfo[1];
            mIsAllDayReminder = (Boolean) customExtraInfo[2];
            mIsMsSyncTaskReminder = (Boolean) customExtraInfo[3];
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the reminder and flags come back from the keys written in
        // onSaveInstanceState; the birthday flag is not saved because it is derived from the
        // reminder's type below.
        if (savedInstanceState != null) {
            mReminder = savedInstanceState.getParcelable("key.extra.reminder");
            mShowType = savedInstanceState.getBoolean("key.extra.show.type");
            mIsAllDayReminder = savedInstanceState.getBoolean("key.extra.is.allday");
            mIsMsSyncTaskReminder = savedInstanceState.getBoolean("key.extra.is.ms.sync.task");
        }

        mIsBirthdayReminder = mReminder instanceof BirthdayReminder;
        // Only reminders without an id get a default: a negative minute count is replaced with the
        // per-kind standard time from settings.
        if (mReminder.getReminderId() == null) {
            if (mReminder.getMinutes() < 0) {
                if (mReminder instanceof EventReminder) {
                    mReminder.setMinutes(Settings.EventDefaults.getStandardReminderTimeEvents(mActivity));
                } else if (mReminder instanceof TaskReminder) {
                    mReminder.setMinutes(Settings.EventDefaults.getStandardReminderTimeTasks(mActivity));
                } else {
                    mReminder.setMinutes(Settings.EventDefaults.getStandardReminderTimeBirthdays(mActivity));
                }
            }
            // If the value is still negative it falls back to 0, except that birthday reminders
            // keep -480 and -720.
            if (mReminder.getMinutes() < 0 && (!(mReminder instanceof BirthdayReminder) || (mReminder.getMinutes() != -480 && mReminder.getMinutes() != -720))) {
                mReminder.setMinutes(0);
            }
        }

        mTimes = getTimes();
        mNumRealTimes = 0;
        // Example: for a resource like {0, 5, 10, -2, -2, -2, -2}, mNumRealTimes becomes 3, so
        // history fills indices 3 to 5 and the custom slot is index 6.
        for (int i = 0; i < mTimes.length; i++) {
            if (mTimes[i] == -2) { // first placeholder slot for history and custom times
                mNumRealTimes = i;
                break;
            }
        }

        HistoryManager manager = new HistoryManager(mActivity);
        // saveToHistory stores the minutes as a decimal string, so the content parses straight
        // back; at most three entries fit the history slots.
        ArrayList<HistoryItem> historyItems = manager.getItems(getHistoryType(), 2);
        for (int i = 0; i < Math.min(3, historyItems.size()); i++) {
            int minutes = Integer.parseInt(historyItems.get(i).getContent());
            mTimes[mNumRealTimes + i] = minutes;
        }

        // An existing non-birthday reminder whose offset is not already listed is put in the
        // custom slot, so it appears in the list and can be preselected.
        if (!mIsBirthdayReminder) {
            int minutes = mReminder.getMinutes();
            if (getShouldAdd(minutes)) {
                mTimes[mNumRealTimes + 3] = minutes;
            }
        }

        mTimeStrings = new ArrayList<>(mTimes.length);
        mTimeValues = new ArrayList<>(mTimes.length);
        loadStrings();
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        View view = inflateThemedView(mActivity, R.layout.dialog_reminder);

        View rTypeHeader = view.findViewById(R.id.reminders_type_header);
        rTypeHeader.setVisibility(mShowType ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.reminders_type_layout).setVisibility(mShowType ? View.VISIBLE : View.GONE);
        // The type toggles are only wired when mShowType is set, so mNotiActive and mEmailActive
        // stay null otherwise.
        if (mShowType) {
            view.findViewById(R.id.reminders_type_noti).setOnClickListener(this);
            mNotiActive = view.findViewById(R.id.reminders_type_noti_active);
            mNotiActive.setVisibility(mReminder.getMethod() == Reminders.METHOD_ALERT ? View.VISIBLE : View.INVISIBLE);

            view.findViewById(R.id.reminders_type_email).setOnClickListener(this);
            mEmailActive = view.findViewById(R.id.reminders_type_email_active);
            mEmailActive.setVisibility(mReminder.getMethod() == Reminders.METHOD_EMAIL ? View.VISIBLE : View.INVISIBLE);
        }

        // Adapter rows follow mTimeStrings order, so a list position indexes mTimeValues directly.
        mAdapter = new ListPickerDialogAdapter(mActivity, this, (String[]) mTimeStrings.toArray(new String[0]), true, false);
        mListView = (ListView) view.findViewById(R.id.dialog_list);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

        int minutes = mReminder.getMinutes();
        // Preselects the row whose value equals the reminder's minutes; if none matches, nothing
        // is selected.
        for (int i = 0; i < mTimeValues.size(); i++) {
            if ((int) mTimeValues.get(i) == minutes) {
                mAdapter.selectPosition(i);
                break;
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the two type buttons register this listener, so any other id means the email
        // button.
        if (v.getId() == R.id.reminders_type_noti) {
            mReminder.setMethod(Reminders.METHOD_ALERT);
            mNotiActive.setVisibility(View.VISIBLE);
            mEmailActive.setVisibility(View.INVISIBLE);
        } else {
            mReminder.setMethod(Reminders.METHOD_EMAIL);
            mNotiActive.setVisibility(View.INVISIBLE);
            mEmailActive.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row but the last applies its value; the last row opens a picker instead of being
        // selected.
        if (position != mTimeStrings.size() - 1) {
            mReminder.setMinutes((int) mTimeValues.get(position));
            mAdapter.selectPosition(position);
        } else { // last entry is the individual time, so open a picker
            // Birthday and all-day reminders use a number picker labelled in days before the
            // event; other reminders use a day, hour and minute picker.
            if ((mIsBirthdayReminder || mIsAllDayReminder)) {
                NumberPickerDialogFragment.showDialog(mActivity, this, "TAG:dialog.fragment.reminder.dialog", this::setReminderMinutes, mActivity.getString(R.string.days_before_event), 0, 999, 0, true, true, true, mIsMsSyncTaskReminder);
            } else {
                DayMinuteHourDialogFragment.showDialog(mActivity, this, "TAG:dialog.fragment.edit.reminder.time", this::setReminderTime, mActivity.getString(R.string.individual_reminder), 0, true, true);
            }
        }
    }

    /**
     * A cancelled picker leaves the reminder unchanged; otherwise BirthdayUtil converts the picker
     * Bundle to minutes and updateList applies them.
     */
    public void setReminderMinutes(Bundle results, boolean cancelled) {
        if (!cancelled) {
            updateList(BirthdayUtil.getReminderMinutesFromNumberPicker(results));
        }
    }

    /**
     * A null result keeps the current minutes. A value not yet in mTimes overwrites the custom
     * slot, replacing any earlier custom or preloaded value, and the list is rebuilt before the
     * matching row is selected and scrolled into view.
     */
    public void setReminderTime(Bundle results) {
        int minutes = mReminder.getMinutes();
        if (results != null) minutes = results.getInt("extra.content.time.picker.minutes");

        mReminder.setMinutes(minutes);
        if (getShouldAdd(minutes)) {
            mTimes[mNumRealTimes + 3] = minutes;
            loadStrings();
            mAdapter.setItems((String[]) mTimeStrings.toArray(new String[0]), null);
        }

        for (int i = 0; i < mTimeValues.size(); i++) {
            if ((int) mTimeValues.get(i) == minutes) {
                mAdapter.selectPosition(i);
                mListView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Handles number picker results the same way setReminderTime handles duration picker results:
     * the new minutes replace the custom slot only when no slot already holds them, then the
     * matching row is selected and scrolled to.
     */
    private void updateList(int minutes) {
        mReminder.setMinutes(minutes);

        boolean isListed = false;
        for (int time : mTimes) {
            if (time == minutes) {
                isListed = true;
                break;
            }
        }

        if (!isListed) {
            mTimes[mNumRealTimes + 3] = minutes;
            loadStrings();
            mAdapter.setItems((String[]) mTimeStrings.toArray(new String[0]), null);
        }

        for (int i = 0; i < mTimeValues.size(); i++) {
            if ((int) mTimeValues.get(i) == minutes) {
                mAdapter.selectPosition(i);
                mListView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Returns true when minutes matches no slot in mTimes, placeholders included, so a value
     * already shown is not copied into the custom slot.
     */
    protected boolean getShouldAdd(int minutes) {
        for (int time : mTimes) {
            if (time == minutes) {
                return false;
            }
        }
        return true;
    }

    protected int[] getTimes() {
        // MS-synced all-day tasks are checked first, because they are also all-day and would
        // otherwise get the generic all-day list.
        if (mIsAllDayReminder && mIsMsSyncTaskReminder) {
            return getResources().getIntArray(R.array.ms_task_reminder_minutes_all_day);
        }
        if (mIsBirthdayReminder) {
            return getResources().getIntArray(R.array.birthday_reminder_minutes);
        }
        if (mIsAllDayReminder) {
            return getResources().getIntArray(R.array.reminder_minutes_all_day);
        }
        return getResources().getIntArray(R.array.reminder_minutes);
    }

    protected void loadStrings() {
        // Sorting a copy keeps mTimes in slot order, so index mNumRealTimes + 3 still addresses
        // the custom slot afterwards.
        int[] times = Arrays.copyOf(mTimes, mTimes.length);
        if (mIsBirthdayReminder || mIsAllDayReminder) {
            // sort order: 0 first, then negative values from closest to zero,
            // then positive values by day, within a day whole days first and larger remainders before smaller ones
            sortBirthdayAndAllDayReminders(times);
        } else {
            // Ascending order puts 999999999, when present, last, which is the row onItemClick
            // treats as the picker entry.
            Arrays.sort(times);
        }

        mTimeValues.clear();
        mTimeStrings.clear();
        for (int minutes : times) {
            if (minutes == -2) continue; // unused placeholder slot

            if (minutes == 999999999) {
                mTimeStrings.add(mActivity.getString(R.string.pref_eventdefaults_remindertime_individual));
                mTimeValues.add(minutes);
            } else if (minutes == 0 && !mIsAllDayReminder) {
                mTimeStrings.add(mActivity.getString(R.string.pref_eventdefaults_remindertime_ontime));
                mTimeValues.add(minutes);
            } else {
                if (mIsBirthdayReminder || mIsAllDayReminder) {
                    mTimeStrings.add(DateTimeUtil.formatBirthdayAndAllDayReminderTime(mActivity, minutes));
                } else {
                    mTimeStrings.add(DateTimeUtil.formatMinutes(mActivity, minutes, false));
                }
                mTimeValues.add(minutes);
            }
        }
    }

    private void sortBirthdayAndAllDayReminders(int[] times) {
        Integer[] newTimes = new Integer[times.length];
        int index = 0;
        for (int time : times) {
            newTimes[index++] = time;
        }

        // Example: {600, 1440, -720, 2880, 0, 900, -480} sorts to {0, -480, -720, 1440, 900, 600,
        // 2880}.
        Arrays.sort(newTimes, (o1, o2) -> {
            if (o1.intValue() == o2.intValue()) { // equality case
                return 0;
            }
            if (o1 == 0) { // 0 is always first
                return -1;
            } else if (o2 == 0) {
                return 1;
            } else if (o1 < 0 && o2 < 0) { // negative values: closest to zero first
                if (o1 < o2) {
                    return 1;
                } else {
                    return -1;
                }
            } else if (o1 > 0 && o2 < 0) { // mixed cases negative before positive
                return 1; // second is negative => first positive
            } else if (o2 > 0 && o1 < 0) { // first is negative => second positive
                return -1;
            }

            // Positive values are grouped by days rounded up: 600 and 900 both count as day 1, the
            // same as 1440, while 2880 is day 2.
            int days = (o1 / 1440);
            int restMinutes = (o1 % 1440);
            if (restMinutes != 0) days += 1;

            int days2 = (o2 / 1440);
            int restMinutes2 = (o2 % 1440);
            if (restMinutes2 != 0) days2 += 1;

            if (days > days2) return 1;
            if (days < days2) return -1;

            // same day values
            if (restMinutes == 0) return -1;
            // Within a day, an exact multiple of 1440 comes first, then larger remainders, giving
            // 1440, 900, 600.
            if (restMinutes2 == 0) return 1;
            if (restMinutes > restMinutes2) return -1;

            return 1;
        });

        // Copies the result back into the caller's array so that loadStrings iterates in sorted
        // order.
        index = 0;
        for (Integer item : newTimes) {
            times[index++] = item;
        }
    }

    /**
     * Each kind keeps a separate history list. onCreate reads with this code and saveToHistory
     * writes with it, and its precedence matches getTimes.
     */
    protected int getHistoryType() {
        if (mIsMsSyncTaskReminder && mIsAllDayReminder) {
            return 14;
        }
        if (mIsBirthdayReminder) {
            return 7;
        } else if (mIsAllDayReminder) {
            return 10;
        } else {
            return 1;
        }
    }

    @Override
    protected void handleListenersOrientationChange(String dialogIdentifier) {
        // The positive listener is a method reference that onSaveInstanceState does not store.
        // After recreation it is rebound by dialog tag to the reminder card's add or edit method,
        // taken from a template caller fragment or else from an EditActivity host.
        switch (dialogIdentifier) {
            case "TAG:dialog.fragment.reminder.card.add.reminder":
                if (mCallerFragment instanceof TemplateEditReminderDialogFragment) {
                    setOnPositiveButtonClickedListener(((TemplateEditReminderDialogFragment) mCallerFragment).getReminderCard()::addReminder);
                } else {
                    if (mActivity instanceof EditActivity) {
                        setOnPositiveButtonClickedListener(((EditActivity) mActivity).getReminderCard()::addReminder);
                    }
                }
                break;
            case "TAG:dialog.fragment.reminder.card.edit.reminder":
                if (mCallerFragment instanceof TemplateEditReminderDialogFragment) {
                    setOnPositiveButtonClickedListener(((TemplateEditReminderDialogFragment) mCallerFragment).getReminderCard()::editReminder);
                } else {
                    if (mActivity instanceof EditActivity) {
                        setOnPositiveButtonClickedListener(((EditActivity) mActivity).getReminderCard()::editReminder);
                    }
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mTimes and the label lists are not saved; onCreate rebuilds them, which also reloads
        // history.
        outState.putParcelable("key.extra.reminder", mReminder);
        outState.putBoolean("key.extra.show.type", mShowType);
        outState.putBoolean("key.extra.is.allday", mIsAllDayReminder);
        outState.putBoolean("key.extra.is.ms.sync.task", mIsMsSyncTaskReminder);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTitle() {
        String title;
        // A reminder without an id has not been saved yet, so the dialog gets the new-reminder
        // title.
        if (mReminder == null || mReminder.getReminderId() == null) {
            title = mActivity.getString(R.string.new_reminder);
        } else {
            title = mActivity.getString(R.string.change_reminder);
        }
        return title;
    }

    @Override
    public boolean onPositiveButtonClicked() {
        saveToHistory();
        return super.onPositiveButtonClicked();
    }

    private void saveToHistory() {
        int minutes = mReminder.getMinutes();
        // Only the value in the custom slot is counted, whether it came from a picker or was an
        // existing unlisted offset. Each confirm stamps the current time and adds one to the
        // item's count, creating the item on first use.
        if (minutes == mTimes[mNumRealTimes + 3]) {
            String minutesString = String.valueOf(mTimes[mNumRealTimes + 3]);
            HistoryManager manager = new HistoryManager(mActivity);
            HistoryItem item = manager.getItem(getHistoryType(), minutesString);
            if (item == null) {
                item = new HistoryItem(getHistoryType(), minutesString);
            }

            item.setTimestamp(System.currentTimeMillis());
            item.setCount(item.getCount() + 1);

            manager.addOrEditItem(item);
        }
    }

    @Override
    protected Bundle returnValues() {
        Bundle bundle = new Bundle();
        // The method chosen with the type buttons travels on the reminder itself; the minutes are
        // also put separately for callers that only need the offset.
        bundle.putParcelable("content_reminder", mReminder);
        bundle.putInt("content_minutes", mReminder.getMinutes());
        return bundle;
    }
}
