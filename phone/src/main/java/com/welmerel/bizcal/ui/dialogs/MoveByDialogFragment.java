/*
 * Lets the user shift a set of calendar items forward or back by a picked day, hour and minute
 * amount and saves the moved items. The constructor takes the items, a count shown in the
 * direction spinner and a flag for leaving checked subtasks in place; those three survive
 * recreation through the saved state. On the positive button, finish builds one save operation per
 * movable item, correcting timed items for a change in UTC offset, runs them as one batch, then
 * re-saves the reminders of the moved tasks. returnValues hands back the same item array as finish
 * left it.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.BaseReminder;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.TaskReminder;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.MassiveCalendarOperations;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.view.DayHourMinutePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MoveByDialogFragment extends DialogContentFragment {

    private static final String KEY_EXTRA_MOVE_EVENTS = "key.extra.move.items";
    private static final String KEY_EXTRA_TIME_PICKER = "key.extra.time.picker";
    private static final String KEY_EXTRA_AMOUNT = "key.extra.amount";
    private static final String KEY_EXTRA_DONT_MOVE_CHECKED_SUBTASKS = "key.extra.dont.move.checked.subtasks";

    private DayHourMinutePicker mTimePicker;
    private BaseItem[] mMoveItems;
    private int mAmount;
    private boolean mDontMoveCheckedSubtasks;

    public static void showDialog(BaseActivity activity, Fragment caller, String callerTag, OnPositiveButtonClickedListener listener, BaseItem[] moveItems, int amount, boolean dontMoveCheckedSubtasks) {
        DialogContentFragment.showDialog(MoveByDialogFragment.class, activity, caller, callerTag, R.string.cancel, R.string.ok, listener, null, null, null, moveItems, amount, dontMoveCheckedSubtasks);
    }

    public MoveByDialogFragment() {
        // default constructor required for dialog fragments
    }

    public MoveByDialogFragment(int cancelTextId, int okTextId, Fragment caller, OnPositiveButtonClickedListener positiveButtonClicked, OnNegativeButtonClickedListener negativeButtonClicked, OnCancelledListener cancelled, OnDialogFinishedListener dialogFinished, Object... extras) {
        super(cancelTextId, okTextId, caller, positiveButtonClicked, negativeButtonClicked, cancelled, dialogFinished);
        // Exactly three extras are expected: the items, the amount and the subtask flag. Each item
        // is replaced by its cloneSimple result, and finish edits those objects.
        if (extras != null && extras.length == 3) {
            BaseItem[] moveEvents = (BaseItem[]) extras[0];
            mMoveItems = new BaseItem[moveEvents.length];
            for (int i = 0; i < moveEvents.length; i++) {
                mMoveItems[i] = moveEvents[i].cloneSimple();
            }
            mAmount = (int) extras[1];
            mDontMoveCheckedSubtasks = (boolean) extras[2];
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            ArrayList<Parcelable> dataList = savedInstanceState.getParcelableArrayList(KEY_EXTRA_MOVE_EVENTS);
            // The parcelable list is copied into a BaseItem[] of the same length; a missing list
            // leaves mMoveItems null.
            mMoveItems = (dataList != null) ? Arrays.copyOf(dataList.toArray(), dataList.size(), BaseItem[].class) : null;
            mAmount = savedInstanceState.getInt(KEY_EXTRA_AMOUNT);
            mDontMoveCheckedSubtasks = savedInstanceState.getBoolean(KEY_EXTRA_DONT_MOVE_CHECKED_SUBTASKS);
        }
    }

    @Override
    protected View getContentView(@Nullable Bundle savedInstanceState) {
        View view = inflateThemedView(mActivity, R.layout.dialog_moveby);
        mTimePicker = view.findViewById(R.id.dialog_dayhourminute);
        if (savedInstanceState != null) {
            // Picker entries are restored only on recreation; a new dialog leaves the picker as
            // inflated.
            mTimePicker.restoreEntryState(savedInstanceState, KEY_EXTRA_TIME_PICKER);
        }
        return view;
    }

    @Override
    protected String getTitle() {
        return mActivity.getString(R.string.drag_to_move);
    }

    @Override
    protected String[] showSpinnerEntries() {
        String[] spinnerEntries = mActivity.getResources().getStringArray(R.array.move_direction);
        // The first two entries take mAmount as their format argument; finish treats selection 0
        // as moving forward and any other as moving back.
        spinnerEntries[0] = String.format(spinnerEntries[0], mAmount);
        spinnerEntries[1] = String.format(spinnerEntries[1], mAmount);
        return spinnerEntries;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mTimePicker.saveEntryState(outState, KEY_EXTRA_TIME_PICKER);
        outState.putParcelableArrayList(KEY_EXTRA_MOVE_EVENTS, (mMoveItems != null) ? new ArrayList<>(Arrays.asList(mMoveItems)) : null);
        outState.putInt(KEY_EXTRA_AMOUNT, mAmount);
        outState.putBoolean(KEY_EXTRA_DONT_MOVE_CHECKED_SUBTASKS, mDontMoveCheckedSubtasks);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void handleListenersOrientationChange(String callerTag) {
        if ("TAG:move.by.dialog.fragment.events".equals(callerTag) && mActivity instanceof MainActivity) {
            // Only this caller tag gets a positive listener back after recreation, routed to
            // MainActivity.moveEvents.
            setOnPositiveButtonClickedListener(((MainActivity) mActivity)::moveEvents);
        }
    }

    public void finish() {
        // Ids of tasks in the move set that have subtasks; a checked subtask is left in place only
        // when its parent is among them.
        ArrayList<String> taskIdsWithSubtasks = new ArrayList<>();
        for (BaseItem currentItem : mMoveItems) {
            if (currentItem instanceof Task && ((Task) currentItem).isHasSubTasks()) {
                taskIdsWithSubtasks.add(currentItem.getId());
            }
        }

        // The picker's minute total is negated for any spinner selection other than 0.
        int minutes = mTimePicker.getMinutes() * (getSpinnerTitleSelection() == 0 ? 1 : -1);
        long minutesMillis = minutes * 60L * 1000;
        // Keeps whole days only, truncated toward zero because Java's remainder takes the
        // dividend's sign: 1500 minutes gives 1440 and -1500 gives -1440, one day or 86,400,000 ms
        // either way.
        long allDayMinutes = minutes - (minutes % 1440);
        allDayMinutes *= 60L * 1000;

        int movedEvents = 0;
        String emuiCollectionId = null;
        Calendar calendar = Calendar.getInstance();
        List<CalendarOperation> operations = new ArrayList<>();
        for (BaseItem currentItem : mMoveItems) {
            // Multi-day duplicates and items whose dtstart is Long.MAX_VALUE are neither moved nor
            // counted.
            if (!currentItem.isMultiDayDuplicate() && currentItem.getDtstart() != Long.MAX_VALUE) {
                if (mDontMoveCheckedSubtasks && currentItem instanceof Task && !TextUtils.isEmpty(((Task) currentItem).getParentTaskId()) && ((Task) currentItem).isStatus() && taskIdsWithSubtasks.contains(((Task) currentItem).getParentTaskId())) {
                    continue; // do not move checked subtasks
                }

                boolean isEvent = currentItem instanceof Event;
                String rrule = null;
                long changeMillis;
                // Moving an event clears its cancelled flag; its rule is kept to spot a recurring
                // event for the workaround below.
                if (isEvent) {
                    ((Event) currentItem).setEventCancelled(false);
                    rrule = currentItem.getRrule();
                }

                //check daylight saving
                long originalOffsetMillis;
                calendar.setTimeInMillis(currentItem.getMultiDayOriginalBegin());
                // Compares the UTC offset at the original begin with the offset at begin plus the
                // shift, both in the calendar's default time zone.
                originalOffsetMillis = calendar.getTimeZone().getOffset(calendar.getTimeInMillis());
                calendar.add(Calendar.MINUTE, minutes);
                long newOffsetMillis = calendar.getTimeZone().getOffset(calendar.getTimeInMillis());

                if (currentItem.isAllDay()) {
                    changeMillis = allDayMinutes;
                } else {
                    changeMillis = minutesMillis;
                }
                // append or subtract daylight saving
                if (!currentItem.isAllDay() && originalOffsetMillis != newOffsetMillis) {
                    // Timed items absorb the offset change so their local clock time moves by
                    // exactly the picked amount: an offset going from +1 h to +2 h on a one-day
                    // move gives 86,400,000 - 3,600,000 = 82,800,000 ms. All-day items move by
                    // whole days with no correction.
                    changeMillis = changeMillis + (originalOffsetMillis - newOffsetMillis);
                }

                // Begin comes from the multi-day original begin, and the new value is written to
                // dtstart, begin and that field alike so all three agree.
                long begin = currentItem.getMultiDayOriginalBegin() + changeMillis;
                long end = currentItem.getEnd() + changeMillis;
                currentItem.setDtstart(begin);
                currentItem.setMultiDayOriginalBegin(begin);
                currentItem.setBegin(begin);
                currentItem.setDtend(end);
                currentItem.setEnd(end);

                // The shared calendar is reused to derive the Julian days, end first, then begin.
                calendar.setTimeInMillis(end);
                currentItem.setEndDay(SharedDateTimeUtil.getJulianDay(calendar));
                calendar.setTimeInMillis(begin);
                currentItem.setStartDay(SharedDateTimeUtil.getJulianDay(calendar));
                // Duration is rewritten in seconds as an ISO 8601 period, e.g. a one-hour item
                // gives P3600S.
                long duration = (end - begin) / 1000;
                currentItem.setDuration("P"+duration+"S");
                currentItem.setMultiDayOriginalStartDay(currentItem.getStartDay());

                // Adds the single operation returned for this item.
                operations.addAll(Collections.singletonList(currentItem.getSaveContentProviderOperations(0, mActivity, null)));
                // Only the first recurring event's collection id is kept for the workaround.
                if (isEvent && rrule != null && !rrule.isEmpty() && emuiCollectionId == null) {
                    emuiCollectionId = currentItem.getCollectionId();
                }
                movedEvents++;
            }
        }
        // With nothing moved, no batch runs, no toast is shown and no reminders are re-saved.
        if (operations.size() > 0) {
            MassiveCalendarOperations massiveOperations = new MassiveCalendarOperations(mActivity);
            massiveOperations.startOperation(operations.toArray(new CalendarOperation[operations.size()]));
            // movedEvents both picks the plural form and fills in the count.
            Toast.makeText(mActivity, getResources().getQuantityString(R.plurals.events_moved, movedEvents, movedEvents), Toast.LENGTH_SHORT).show();

            //Workaround for some EMUI-ROMS
            if (emuiCollectionId != null && EventUtil.deviceHasEmuiRom()) {
                EventUtil.executeWorkaroundForEmuiRoms(mActivity, emuiCollectionId);
            }

            // Each reminder of a task in the move set, except checked subtasks left in place, gets
            // the task's item id, has any snooze reset to 0, and is saved again.
            for (BaseItem current : mMoveItems) {
                if (current instanceof Task && !(mDontMoveCheckedSubtasks && !TextUtils.isEmpty(((Task) current).getParentTaskId()) && ((Task) current).isStatus() && taskIdsWithSubtasks.contains(((Task) current).getParentTaskId()))) {
                    ArrayList<BaseReminder> reminders = current.getReminders(mActivity.getContentResolver());
                    for (BaseReminder currentReminder : reminders) {
                        currentReminder.setItemId(current.getItemId());
                        if (currentReminder instanceof TaskReminder) {
                            ((TaskReminder) currentReminder).setSnoozedMinutes(0);
                        }
                        currentReminder.save(mActivity);
                    }
                }
            }
        }
    }

    @Override
    public boolean onPositiveButtonClicked() {
        // finish mutates mMoveItems and starts the batch save before the base class handles the
        // click.
        finish();
        return super.onPositiveButtonClicked();
    }

    @Override
    protected Bundle returnValues() {
        Bundle data = new Bundle();
        data.putParcelableArrayList("content_objects_move_to_items", (mMoveItems != null) ? new ArrayList<>(Arrays.asList(mMoveItems)) : null);
        return data;
    }

    public boolean handleShortcuts(int keyCode, KeyEvent event) {
        // Enter triggers the positive button only while it is enabled; every other key, and Enter
        // while it is disabled, goes to the time picker.
        if (keyCode == KeyEvent.KEYCODE_ENTER && isPositiveButtonEnabled()) {
            mPositiveButton.performClick();
            return true;
        } else {
            return mTimePicker.handleShortcuts(keyCode, event);
        }
    }
}
