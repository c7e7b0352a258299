/*
 * Lets the user pick a tasklist or calendar and either copy or move the given items into it.
 * onCreate lists tasklists or calendars, chosen by the type of the first item, and fills the
 * adapter, whose click calls back onCollectionClicked. finish then builds one batch: a save
 * operation for each distinct item, plus delete or trash operations appended at the end when
 * moving. It runs that batch through MassiveCalendarOperations, shows a toast and reports to
 * OnCollectionSelectedListener. The move or copy choice comes from the toolbar spinner, which is
 * seeded from and written back to SettingsHelper.Detail.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.BaseReminder;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.MassiveCalendarOperations;
import com.welmerel.bizcal.data.ops.TasklistLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.ThemeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public class TransferToCollectionDialogFragment extends DialogContentFragment implements CalendarChooseDialogRecyclerViewAdapter.CollectionClickedListener {

    private CalendarChooseDialogRecyclerViewAdapter mCollectionAdapter;
    /**
     * Spinner texts shown when closed; setTitlesAndEntries may replace the raw resource array with
     * the parts after ", ".
     */
    private String[] mToolbarEntries;
    /**
     * Null unless both resource entries split into exactly two parts; it then holds the parts
     * before ", ".
     */
    private String[] mToolbarTitles;
    /**
     * Items to transfer; finish rewrites their collection fields, ids and parent ids in place, so
     * after a transfer they no longer describe their source rows.
     */
    private BaseItem[] mItems;
    /**
     * True when the first item is a Task; tasklists are then listed instead of calendars.
     */
    private boolean mTransferToTasksList;
    /**
     * Spinner index to start with: the saved transfer mode on first creation, or the selection at
     * save time after a restore. In finish, index 1 means move.
     */
    private int mToolbarSpinnerPosition;
    private boolean mStartedFromDetailFragment;

    private OnCollectionSelectedListener mOnCollectionSelectedListener;

    public static TransferToCollectionDialogFragment showDialog(BaseActivity activity, Fragment targetFragment, String tag, BaseItem[] items, boolean startedFromDetailFragment, OnCollectionSelectedListener listener) {
        // The items, the detail flag and the listener are forwarded as trailing arguments, which
        // the constructor reads back as args[0], args[1] and args[2].
        return (TransferToCollectionDialogFragment) DialogContentFragment.showDialog(TransferToCollectionDialogFragment.class, activity, targetFragment, tag, R.string.cancel, 0, null, null, null, null, items, startedFromDetailFragment, listener);
    }

    // Do not delete
    @SuppressWarnings("unused")
    public TransferToCollectionDialogFragment() {

    }

    public TransferToCollectionDialogFragment(int positiveButton, int negativeButton, Fragment onFinishFragment, OnPositiveButtonClickedListener onPositiveButtonClickedListener, OnNegativeButtonClickedListener onNegativeButtonClickedListener, OnCancelledListener onCancelledListener, OnDialogFinishedListener onDialogFinishedListener, Object... args) {
        super(positiveButton, negativeButton, onFinishFragment, onPositiveButtonClickedListener, onNegativeButtonClickedListener, onCancelledListener, onDialogFinishedListener);

        // Items and flag are both required; the listener is read only when exactly three args are
        // given, otherwise it stays null until handleListenersOrientationChange sets it.
        if (args != null && args.length >= 2) {
            mItems = new BaseItem[((BaseItem[]) args[0]).length];
            for (int i = 0; i < mItems.length; i++) {
                // Each element is stored as its cloneSimple() result, and finish mutates what is
                // stored here.
                mItems[i] = ((BaseItem[]) args[0])[i].cloneSimple();
            }
            mStartedFromDetailFragment = (boolean) args[1];
            if (args.length == 3) {
                mOnCollectionSelectedListener = (OnCollectionSelectedListener) args[2];
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh dialog starts on the last used transfer mode; after recreation the items,
        // spinner selection and flag come back under the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            mToolbarSpinnerPosition = SettingsHelper.Detail.getTransferToCalendarMode(mActivity);
        } else {
            mItems = savedInstanceState.getParcelableArrayList("key.extra.items").toArray(new BaseItem[0]);
            mToolbarSpinnerPosition = savedInstanceState.getInt("key.extra.toolbar.spinner.position");
            mStartedFromDetailFragment = savedInstanceState.getBoolean("key.extra.started.from.detail.fragment");
        }

        // Only the first item decides between tasklists and calendars, so mItems must hold at
        // least one item.
        if (mItems[0] instanceof Task) {
            mTransferToTasksList = true;
        }

        if (mTransferToTasksList) {
            Tasklist[] tasklists = TasklistLoaderHelper.loadTasklists(mActivity, null, true, true, false);
            mCollectionAdapter = new CalendarChooseDialogRecyclerViewAdapter(mActivity, this, tasklists, this);
        } else {
            CalendarModel[] calendars = CalendarLoaderHelper.loadCalendars(mActivity, true, true, false, SettingsHelper.Setup.getMsSyncExchangeAccounts(mActivity));
            mCollectionAdapter = new CalendarChooseDialogRecyclerViewAdapter(mActivity, this, calendars, this);
        }
        setTitlesAndEntries();
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) DialogContentFragment.inflateThemedView(mActivity, R.layout.dialog_transfer_to_calendar);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mCollectionAdapter);

        return recyclerView;
    }

    public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are passed to the template dialog the adapter may hold; false tells the
        // caller that nothing here consumed the result.
        if (mCollectionAdapter != null && mCollectionAdapter.mTemplateDialogFragment != null) {
            return mCollectionAdapter.mTemplateDialogFragment.handleOnActivityResult(requestCode, resultCode, data);
        } else {
            return false;
        }

    }

    private void setTitlesAndEntries() {
        mToolbarEntries = mActivity.getResources().getStringArray(mTransferToTasksList ? R.array.transfer_to_tasks_list_move_or_copy : R.array.transfer_to_calendar_move_or_copy);
        // Example: entries "A, B" and "C, D" give titles {A, C} and entries {B, D}. If either
        // entry lacks ", " or splits into more than two parts, the entries keep the raw strings
        // and the titles stay null.
        if (mToolbarEntries.length == 2) {
            String move = mToolbarEntries[0];
            String copy = mToolbarEntries[1];
            if (!TextUtils.isEmpty(move) && !TextUtils.isEmpty(copy) && move.contains(", ") && copy.contains(", ")) {
                String[] moveArray = move.split(", ");
                String[] copyArray = copy.split(", ");
                if (moveArray.length == 2 && copyArray.length == 2) {
                    mToolbarTitles = new String[]{moveArray[0], copyArray[0]};
                    mToolbarEntries = new String[]{moveArray[1], copyArray[1]};
                }
            }
        }
    }

    @Override
    protected int getSpinnerInitPosition() {
        return mToolbarSpinnerPosition;
    }

    @Override
    protected String[] showSpinnerTitles() {
        return mToolbarTitles;
    }

    @Override
    protected String[] showSpinnerEntries() {
        return mToolbarEntries;
    }

    @Override
    protected String[] showSpinnerDropdownEntries() {
        // The open dropdown shows the full unsplit strings, while the closed spinner shows only
        // the split parts.
        return mActivity.getResources().getStringArray(mTransferToTasksList ? R.array.transfer_to_tasks_list_move_or_copy : R.array.transfer_to_calendar_move_or_copy);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("key.extra.items", new ArrayList<>(Arrays.asList(mItems)));
        outState.putBoolean("key.extra.started.from.detail.fragment", mStartedFromDetailFragment);
        // Saves the live spinner selection, not the start position, so a change made before
        // rotation survives.
        outState.putInt("key.extra.toolbar.spinner.position", getSpinnerTitleSelection());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected void handleListenersOrientationChange(String tag) {
        // After recreation mOnCollectionSelectedListener is not restored from the bundle; for this
        // tag it is rebuilt to hand the result to MainActivity.handleCollection.
        if ("TAG:transfer.collection.dialog.fragment".equals(tag)) {
            setOnCollectionSelectedListener((BaseItem item, boolean move, BaseCollection collection) -> ((MainActivity) mActivity).handleCollection(item, move, collection));
        }
    }

    @Override
    public void onCollectionClicked(BaseCollection collection) {
        // The transfer runs before the dialog is closed and popped.
        finish(collection);
        finishDialogAndPopFragment(false);
    }

    private void finish(BaseCollection collection) {
        int transferredItems = 0;
        List<CalendarOperation> calendarOperations = new ArrayList<>();
        // Delete or trash operations are kept apart and appended after every save, so the batch
        // lists all saves before any removal.
        List<CalendarOperation> calendarOperationsForDeleting =  new ArrayList<>();
        // Item ids already handled in the second pass, so an item appearing twice in mItems is
        // saved only once.
        HashMap<String, Boolean> map = new HashMap<>();
        // Color key map of the target calendar, used to find the key of each event's final color;
        // null for tasklists, where it is never read.
        LinkedHashMap colors = collection instanceof CalendarModel ? EventUtil.loadEventColorKeyMap(mActivity, collection) : null;
        // Spinner index 1 means move; any other index means copy.
        boolean move = getSpinnerTitleSelection() == 1;
        // Parent tasks get their UUID before any item is saved, so that subtasks coming before
        // their parent in mItems still carry their old ids when they are pointed to it.
        HashMap<String, String> parentUuids = new HashMap<>();
        for (BaseItem item : mItems) {
            // Skips the same items the second pass skips, plus any item id that already has a
            // UUID, so a repeated parent gets only one.
            if (item.isMultiDayDuplicate() || parentUuids.containsKey(item.getItemId())
                    || (item.getCollectionId() != null && item.getCollectionId().equals(collection.getId()))) {
                continue;
            }
            // If the item is a Task with SubTasks, point the SubTasks among the transferred items to the new parent
            if (item instanceof Task && ((Task) item).isHasSubTasks()) {
                // Generate a UUID for the Parent Task and overwrite the ParentTasks' Ids in all SubTasks
                String uuid = UUID.randomUUID().toString();
                parentUuids.put(item.getItemId(), uuid);
                // Only subtasks that are themselves in mItems and still point at this parent's id
                // are redirected; the break stops after the first match for each subtask.
                for (Task subTask : ((Task) item).getSubTasks()) {
                    for (BaseItem subItem : mItems) {
                        if ((subItem instanceof Task) && ((Task) subItem).getId() != null && ((Task) subItem).getParentTaskId() != null) {
                            if (((Task) subItem).getId().equals(subTask.getId()) && ((Task) subItem).getParentTaskId().equals(item.getId())) {
                                // Overwrite the ParentId of the SubTask
                                ((Task) subItem).setParentTaskId(uuid);
                                break;
                            }
                        }
                    }
                }
            }
        }
        for (BaseItem item : mItems) {
            if (item.isMultiDayDuplicate()) {
                continue;
            }

            // Prevent duplicated items and items already in the target collection
            if (!map.containsKey(item.getItemId()) && (item.getCollectionId() == null || !item.getCollectionId().equals(collection.getId()))) {
                map.put(item.getItemId(), true);
            } else {
                continue;
            }

            // Captured before the collection fields change, so the code below can tell whether the
            // item's color simply followed its old collection.
            int collectionColorBeforeMoving = item.getCollectionColor();
            boolean isEvent = item instanceof Event;
            boolean isTask = item instanceof Task;
            // Attendees are fetched through the content resolver before saving; this is skipped
            // when there is no Context.
            if (isEvent && getContext() != null) {
                ((Event) item).getAttendees(getContext().getContentResolver());
                EventUtil.removeUnnecessaryExchangeAttendee(item);
            }
            if (move) {
                if (isEvent) {
                    // Events and tasks each get their own removal operation; items of other types
                    // are saved without one.
                    calendarOperationsForDeleting.add(item.getDeleteContentProviderOperation(2, mActivity));
                } else if (item instanceof Task) {
                    calendarOperationsForDeleting.add(((Task) item).getTrashContentProviderOperation(mActivity, true));
                }
            }
            // A parent task's UUID was made above; any other UUID will be generated later
            String uuid = parentUuids.get(item.getItemId());

            // First check if the item has categories. Then check if the itemAccount is different from the accountName of the Collection
            if (item.isMsSyncItem() && item.getCategories(mActivity) != null && item.getCategories().size() > 0 && !item.getAccountName().equals(collection.getAccountName())) {
                if (item.getColor() == item.getCategories().get(0).getColor()) {
                    item.setColor(item.getCollectionColor(), !ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mActivity)));
                }
                item.setCategories(null);
            }

            item.setCollectionId(collection.getId());
            item.setCollectionName(collection.getName());
            item.setCollectionColor(collection.getColor());
            item.setAccountName(collection.getAccountName());
            item.setAccountType(collection.getAccountType());
            // Invitations are turned off for the two account types named here and turned on for
            // every other one.
            boolean canInvite = !collection.getAccountType().equals("LOCAL") && !collection.getAccountType().equals("com.htc.pcsc");
            item.setCanInvite(canInvite);

            // Both ids are cleared so the save operation is built without the source's ids.
            item.setId(null);
            item.setItemId(null);
            if (mStartedFromDetailFragment && move && isEvent) {
                ((Event) item).notifyNewIdListener();
            }

            if (isEvent) {
                // Example: an event whose color equals its old calendar's color takes the new
                // calendar's color, while an event with its own color keeps it. The color key is
                // then looked up for the final color in the target calendar's map.
                if (collectionColorBeforeMoving == item.getColor()) {
                    item.setColor(collection.getColor(), !ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mActivity)));
                }
                String colorKey = EventUtil.getColorKeyFromEventColorValue(colors, item.getColor());
                ((Event)item).setColorKey(colorKey);
            }

            if (isTask) {
                if (collectionColorBeforeMoving == item.getColor()) {
                    item.setColor(collection.getColor(), !ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mActivity)));
                }
                // Tasks with reminders need a UUID that the reminders saved next can refer to;
                // parent tasks reuse the UUID made in the first pass.
                if (item.getReminders() != null && uuid == null) {
                    // Generate a UUID for the Reminders if it has not been generated yet
                    uuid = UUID.randomUUID().toString();
                }
            }

            // The same uuid goes to this save, to the reminders' item id and, for a parent, to its
            // subtasks' parent id; for other items it is null.
            calendarOperations.add(item.getSaveContentProviderOperations(-1, mActivity, uuid));
            if (isTask) {
                if (item.getReminders() != null) {
                    for (BaseReminder reminder : item.getReminders()) {
                        // Reminder ids are cleared so their saves are built without the old ids.
                        reminder.setReminderId(null);
                        reminder.setItemId(uuid);
                        calendarOperations.add(reminder.getSaveContentProviderOperation());
                    }
                }
                if (item.isMsSyncTask() && item.getCategories() != null && item.getCategories().size() > 0) {
                    calendarOperations.addAll(EventUtil.getUpdateCategoriesForItemCalendarOperations(item.getCategories(), null, item, mActivity));
                }
            }
            transferredItems++;
        }

        BaseCollection switcherCollection = null;
        // When nothing was saved, for example because every item was already in the target, no
        // operations run and no toast appears; the mode and listener calls below still happen.
        if (calendarOperations.size() > 0) {
            calendarOperations.addAll(calendarOperationsForDeleting);
            new MassiveCalendarOperations(mActivity).startOperation(calendarOperations.toArray(new CalendarOperation[0]));
            String text = "";
            if (move) {
                // The wording depends on the first item's type and on the count of items actually
                // saved: three selected items with one already in the target give 2.
                text = getResources().getQuantityString(mItems[0] instanceof Event ? R.plurals.events_moved : R.plurals.tasks_moved, transferredItems, transferredItems);
            } else {
                text = getResources().getQuantityString(mItems[0] instanceof Event ? R.plurals.events_copied : R.plurals.tasks_copied, transferredItems, transferredItems);
            }
            Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
        }

        SettingsHelper.Detail.setTransferToCalendarMode(mActivity, getSpinnerTitleSelection());
        // The first item is handed over only for a move started from the detail view, and by then
        // it carries the target collection fields. The collection argument is null when the target
        // is visible and the target otherwise.
        mOnCollectionSelectedListener.onCollectionSelected(mStartedFromDetailFragment && move ? mItems[0] : null, move, collection.isVisible() ? switcherCollection : collection);
    }

    private void setOnCollectionSelectedListener(OnCollectionSelectedListener onCollectionSelectedListener) {
        mOnCollectionSelectedListener = onCollectionSelectedListener;
    }

    public interface OnCollectionSelectedListener {
        /**
         * deleteItem receives the move flag.
         */
        void onCollectionSelected(BaseItem baseItem, boolean deleteItem, BaseCollection collection);
    }
}
