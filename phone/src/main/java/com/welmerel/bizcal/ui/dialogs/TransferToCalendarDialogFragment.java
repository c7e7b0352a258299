/*
 * Lets the user pick a target calendar or task list for a batch of events or tasks, and either
 * copy or move them there. onCreate reads the items from the arguments, chooses event or task mode
 * and loads the matching collections into the list adapter. onActivityCreated then puts a
 * move-or-copy spinner into the toolbar. Clicking a collection runs finish, which rewrites each
 * item for the target and queues save operations, plus delete or trash operations when moving. It
 * persists the spinner choice and ends the activity with a result intent.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.BaseReminder;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.CalendarQueryHandler;
import com.welmerel.bizcal.data.ops.TasklistLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.ThemeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TransferToCalendarDialogFragment extends BaseDialogFragment implements CalendarChooseDialogListAdapter.CollectionClickedListener {
    /**
     * createBundle stores at most one of the events and tasks arrays under these keys, and
     * onCreate reads only one of them back.
     */
    private static final String TRANSFER_DIALOG_INTENT_EXTRA_EVENT = "calendar.transfer.dialog.intent.extra.EVENT";
    private static final String TRANSFER_DIALOG_INTENT_EXTRA_TASKS = "calendar.transfer.dialog.intent.extra.TASKS";
    private static final String TRANSFER_DIALOG_INTENT_EXTRA_DETAIL_FRAGMENT =
            "calendar.transfer.dialog.intent.extra.DETAIL_FRAGMENT";
    /**
     * Result extra holding the target collection, added only when that collection is not visible.
     */
    public static final String EXTRA_SAVED_TO_COLLECTION = "extra_saved_to_collection";
    /**
     * Result extra that is true when the spinner selected move, even if no item was actually
     * saved.
     */
    public static final String EXTRA_ORIGINAL_DELETED = "calendar.transfer.dialog.intent.extra.ORIGINAL_DELETED";

    private Spinner mMoveOrCopySpinner;
    private String[] mSpinnerValues;
    private CalendarChooseDialogListAdapter mCollectionAdapter;
    /**
     * Loaded in finish, and only when the target is a calendar; it is used solely to turn event
     * colors into color keys.
     */
    private LinkedHashMap<String, Integer> mEventColorKeyMap;
    private boolean mStartedFromDetailFragment;
    private boolean mTransferToTasksList;
    private Parcelable[] mItems;

    /**
     * Null or empty arrays are left out of the bundle. Because onCreate treats a missing events
     * key as task mode, passing events takes precedence over passing tasks.
     */
    public static Bundle createBundle(BaseItem[] events, BaseItem[] tasks, boolean startedFromDetailFragment) {
        Bundle bundle = new Bundle();
        if (events != null && events.length > 0)
            bundle.putParcelableArray(TRANSFER_DIALOG_INTENT_EXTRA_EVENT, events);
        if (tasks != null && tasks.length > 0)
            bundle.putParcelableArray(TRANSFER_DIALOG_INTENT_EXTRA_TASKS, tasks);
        bundle.putBoolean(TRANSFER_DIALOG_INTENT_EXTRA_DETAIL_FRAGMENT, startedFromDetailFragment);
        return bundle;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mCollectionAdapter was created in onCreate, which runs before this view is built.
        View view = inflater.inflate(R.layout.dialog_transfer_to_calendar, container, false);
        StickyListHeadersListView listView = (StickyListHeadersListView) view.findViewById(R.id.dialog_transfer_to_calender_list);
        listView.setAreHeadersSticky(false);
        listView.setAdapter(mCollectionAdapter);

        return view;
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public String getTitle(Resources resources) {
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The spinner is inflated without a parent because it is added to the toolbar below, not
        // to the dialog layout.
        mMoveOrCopySpinner = (Spinner) mActivity.getLayoutInflater().inflate(R.layout.move_to_spinner, null);
        // mTransferToTasksList was set in onCreate, so the spinner labels match the event or task
        // mode.
        mSpinnerValues = mActivity.getResources().getStringArray(
                mTransferToTasksList ? R.array.transfer_to_tasks_list_move_or_copy : R.array.transfer_to_calendar_move_or_copy);
        DialogSpinnerAdapter dialogSpinnerAdapter =
                new DialogSpinnerAdapter(mActivity, R.layout.move_to_spinner_item, mSpinnerValues);
        mMoveOrCopySpinner.setAdapter(dialogSpinnerAdapter);
        // A saved position survives recreation; otherwise the last mode stored by finish is
        // preselected.
        if (savedInstanceState != null) {
            mMoveOrCopySpinner.setSelection(savedInstanceState.getInt("selected_spinner_item"));
        } else {
            mMoveOrCopySpinner.setSelection(SettingsHelper.Detail.getTransferToCalendarMode(mActivity));
        }

        Toolbar toolbar = getToolbar();
        // The title is cleared so the spinner takes the toolbar's place as its heading.
        toolbar.setTitle("");
        toolbar.addView(mMoveOrCopySpinner);
    }

    private void loadEventColors(CalendarModel calendar) {
        mEventColorKeyMap = EventUtil.loadEventColorKeyMap(mActivity, calendar);
    }

    @Override
    public void onCollectionClicked(BaseCollection collection) {
        finish(collection);
    }

    @Override
    public void callFinish() {
        // Cancelling ends the activity with no result data and no operations queued.
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }

    /**
     * Builds one content-provider batch for every item not already in the target collection. Items
     * are mutated in place, so after this call mItems holds the rewritten copies rather than the
     * originals.
     */
    public void finish(BaseCollection clickedCollection) {
        List<CalendarOperation> operations = new ArrayList<>();
        List<CalendarOperation> deleteIfMoveOperations = new ArrayList<>();
        Map<String, Boolean> itemsMap = new HashMap<>();

        if (clickedCollection instanceof CalendarModel)
            loadEventColors((CalendarModel) clickedCollection);

        // Position 1 means move. Any other position copies and leaves the originals untouched.
        boolean move = (mMoveOrCopySpinner.getSelectedItemPosition() == 1);
        int savedItems = 0;

        // Each parent task gets a fresh group id before any item is saved. Subtasks in the same
        // transfer that point to this parent are re-pointed to it while all ids are still set,
        // whatever their order in the passed items.
        Map<String, String> parentGroupIds = new HashMap<>();
        for (Parcelable parcelableItem : mItems) {
            BaseItem baseItem = (BaseItem) parcelableItem;
            // These skip rules match those of the save loop below, so group ids are only assigned
            // to items that are actually saved.
            if (baseItem.isMultiDayDuplicate() || parentGroupIds.containsKey(baseItem.getItemId())
                    || (baseItem.getCollectionId() != null && baseItem.getCollectionId().equals(clickedCollection.getId())))
                continue;
            if ((baseItem instanceof Task) && ((Task) baseItem).isHasSubTasks()) {
                String groupId = UUID.randomUUID().toString();
                parentGroupIds.put(baseItem.getItemId(), groupId);
                // re-link subtasks in the transferred items to the new parent id
                for (Task subTask : ((Task) baseItem).getSubTasks()) {
                    for (Parcelable otherParcelableItem : mItems) {
                        if (otherParcelableItem instanceof Task) {
                            Task otherTask = (Task) otherParcelableItem;
                            if (otherTask.getId() != null && otherTask.getParentTaskId() != null) {
                                if (otherTask.getId().equals(subTask.getId())
                                        && otherTask.getParentTaskId().equals(baseItem.getId())) {
                                    otherTask.setParentTaskId(groupId);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        for (Parcelable parcelableItem : mItems) {
            BaseItem baseItem = (BaseItem) parcelableItem;

            // itemsMap drops repeated item ids, so an item passed twice is saved once.
            if (baseItem.isMultiDayDuplicate() || itemsMap.containsKey(baseItem.getItemId()))
                continue;

            // Items already in the chosen collection are neither copied nor deleted.
            if (baseItem.getCollectionId() != null && baseItem.getCollectionId().equals(clickedCollection.getId()))
                continue;

            itemsMap.put(baseItem.getItemId(), true);
            // Attendees are loaded while the event still has its original ids, which are cleared
            // further down.
            if (baseItem instanceof Event && getContext() != null) {
                ((Event) baseItem).getAttendees(getContext().getContentResolver());
                EventUtil.removeUnnecessaryExchangeAttendee(baseItem);
            }

            // Delete operations are built here, before the item's ids and collection fields are
            // overwritten.
            if (move) {
                if (baseItem instanceof Event)
                    deleteIfMoveOperations.add(baseItem.getDeleteContentProviderOperation(2, mActivity));
                else if (baseItem instanceof Task)
                    deleteIfMoveOperations.add(((Task) baseItem).getTrashContentProviderOperation(mActivity, true));
            }

            String groupId = null;
            // A parent task uses the group id assigned to it before this loop.
            if ((baseItem instanceof Task) && ((Task) baseItem).isHasSubTasks()) {
                groupId = parentGroupIds.get(baseItem.getItemId());
            }

            // Captured before the collection color is replaced, so the check below can tell
            // whether the item used its collection's color.
            int oldCollectionColor = baseItem.getCollectionColor();
            baseItem.setCollectionId(clickedCollection.getId());
            baseItem.setCollectionName(clickedCollection.getName());
            baseItem.setCollectionColor(clickedCollection.getColor());
            baseItem.setAccountName(clickedCollection.getAccountName());
            baseItem.setAccountType(clickedCollection.getAccountType());
            // Invitations are turned off only for the two listed account types. Every other target
            // account allows them.
            baseItem.setCanInvite(!(clickedCollection.getAccountType().equals("LOCAL")
                    || clickedCollection.getAccountType().equals("com.htc.pcsc")));
            // Clearing both ids makes the save operation create a new record instead of updating
            // the original.
            baseItem.setId(null);
            baseItem.setItemId(null);

            // Only a moved event opened from the detail screen notifies its listener, and only
            // after its ids are cleared.
            if (mStartedFromDetailFragment && move && (baseItem instanceof Event)) {
                ((Event) baseItem).notifyNewIdListener();
            }

            if (baseItem instanceof Event) {
                // An item whose color equaled its old collection color follows the new collection
                // color. A custom color is kept.
                if (oldCollectionColor == baseItem.getColor()) {
                    baseItem.setColor(clickedCollection.getColor(),
                            !ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mActivity)));
                }
                // Looks up the key for the event's final color in the map loaded for the target
                // calendar.
                String colorKey = EventUtil.getColorKeyFromEventColorValue(mEventColorKeyMap, baseItem.getColor());
                ((Event) baseItem).setColorKey(colorKey);
            }
            if (baseItem instanceof Task) {
                if (oldCollectionColor == baseItem.getColor()) {
                    baseItem.setColor(clickedCollection.getColor(),
                            !ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mActivity)));
                }
                // A task that is not a parent but has reminders still needs a group id to link
                // those reminders to it.
                if (baseItem.getReminders() != null && groupId == null) {
                    groupId = UUID.randomUUID().toString();
                }
            }
            // For a parent task this passes the id assigned in the first loop. Its subtasks were
            // already re-pointed to that same id.
            operations.add(baseItem.getSaveContentProviderOperations(-1, mActivity, groupId));

            if (baseItem instanceof Task && baseItem.getReminders() != null) {
                // Each reminder is saved as a new row tied to the group id. For example, a task
                // with 2 reminders adds 1 item operation and 2 reminder operations.
                for (BaseReminder reminder : baseItem.getReminders()) {
                    reminder.setReminderId(null);
                    reminder.setItemId(groupId);
                    operations.add(reminder.getSaveContentProviderOperation());
                }
            }

            // Counts saved items rather than operations, so reminder rows do not inflate the toast
            // number.
            savedItems++;
        }

        // The deletes go after every save in one batch. When nothing was saved, no delete runs
        // even in move mode.
        if (operations.size() > 0) {
            operations.addAll(deleteIfMoveOperations);
            CalendarQueryHandler calendarQueryHandler = new CalendarQueryHandler(mActivity);
            calendarQueryHandler.startOperation(operations.toArray(new CalendarOperation[0]));

            String savedToText;
            if (move) {
                // The first passed item decides between event and task wording. Saving 3 items
                // selects the plural form for 3.
                savedToText = getResources().getQuantityString(
                        mItems[0] instanceof Event ? R.plurals.events_moved : R.plurals.tasks_moved, savedItems, savedItems);
            } else {
                savedToText = getResources().getQuantityString(
                        mItems[0] instanceof Event ? R.plurals.events_copied : R.plurals.tasks_copied, savedItems, savedItems);
            }
            Toast.makeText(mActivity, savedToText, Toast.LENGTH_SHORT).show();
        }

        // Stores the chosen mode so the next dialog preselects it.
        SettingsHelper.Detail.setTransferToCalendarMode(mActivity,
                mMoveOrCopySpinner.getSelectedItemPosition());

        Intent resultIntent = new Intent();
        // Only a move started from the detail screen returns the first item, which may already
        // hold the target collection fields set above.
        if (mStartedFromDetailFragment && move) {
            if (mItems[0] instanceof Event) {
                resultIntent.putExtra("extra_event", mItems[0]);
            } else if (mItems[0] instanceof Task) {
                resultIntent.putExtra("extra_task", mItems[0]);
            }
        }
        resultIntent.putExtra(EXTRA_ORIGINAL_DELETED, move);
        if (!clickedCollection.isVisible())
            resultIntent.putExtra(EXTRA_SAVED_TO_COLLECTION, clickedCollection);

        // The activity is finished with RESULT_OK even when every item was skipped.
        mActivity.finish(Activity.RESULT_OK, resultIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, no items or adapter are set up.
        Bundle argBundle = getArguments();
        if (argBundle != null) {
            if (argBundle.containsKey(TRANSFER_DIALOG_INTENT_EXTRA_EVENT)) {
                mItems = argBundle.getParcelableArray(TRANSFER_DIALOG_INTENT_EXTRA_EVENT);
                mTransferToTasksList = false;
            } else {
                mItems = argBundle.getParcelableArray(TRANSFER_DIALOG_INTENT_EXTRA_TASKS);
                mTransferToTasksList = true;
            }
            mStartedFromDetailFragment = argBundle.getBoolean(TRANSFER_DIALOG_INTENT_EXTRA_DETAIL_FRAGMENT);

            // Task mode lists task lists, and event mode lists calendars; both use the same
            // adapter with this fragment as click listener.
            if (mTransferToTasksList) {
                Tasklist[] tasklists = TasklistLoaderHelper.loadTasklists(mActivity, null, false, true, false);

                mCollectionAdapter = new CalendarChooseDialogListAdapter(mActivity, this, tasklists, this);
            } else {
                CalendarModel[] eventcalendars = CalendarLoaderHelper.loadCalendars(mActivity,
                        true, true, false, null);

                mCollectionAdapter = new CalendarChooseDialogListAdapter(mActivity, this, eventcalendars, this);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onActivityCreated to restore the spinner position.
        outState.putInt("selected_spinner_item", mMoveOrCopySpinner.getSelectedItemPosition());
    }

    /**
     * Ignores convertView and inflates a fresh row on every call. The drop-down uses the item
     * layout and the closed spinner uses the header layout. Both show the value at the same
     * position and force black text when the theme setting is 2.
     */
    private class DialogSpinnerAdapter extends ArrayAdapter<String> {
        DialogSpinnerAdapter(Context context, int textViewResourceId, String[] values) {
            super(context, textViewResourceId, values);
        }

        private View getCustomDropDownView(int position, ViewGroup parent) {
            View row = mActivity.getLayoutInflater().inflate(R.layout.move_to_spinner_item, parent, false);
            TextView dropDownTextView = (TextView) row.findViewById(R.id.move_to_spinner_entry);
            dropDownTextView.setText(mSpinnerValues[position]);
            if (Settings.Themecolor.getTheme(mActivity) == 2)
                dropDownTextView.setTextColor(Color.BLACK);
            return row;
        }

        private View getCustomView(int position, ViewGroup parent) {
            View row = mActivity.getLayoutInflater().inflate(R.layout.move_to_spinner_header, parent, false);
            TextView headerTextView = (TextView) row.findViewById(R.id.move_to_spinner_entry);
            if (Settings.Themecolor.getTheme(mActivity) == 2)
                headerTextView.setTextColor(Color.BLACK);
            headerTextView.setText(mSpinnerValues[position]);
            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomDropDownView(position, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, parent);
        }
    }
}
