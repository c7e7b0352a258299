/*
 * Shows a dialog listing stored history entries (titles, locations, attendees or tasklist entries,
 * depending on the history type) and lets the user pick, edit, delete or bulk-fill them. Each
 * load() reads a sorted cursor from HistoryManager or LocationManager into parallel item and text
 * arrays, and pushes those texts into a ListPickerDialogAdapter, so list positions index straight
 * into those arrays. Picking a title or location hands its text to a listener and closes the
 * dialog, while attendees are multi-selected and returned as name and mail arrays through
 * returnValues(). When history is empty, the positive button and the second action icon open a
 * calendar or tasklist picker. Its result starts a HistoryAutoFillTask, which reloads the list on
 * the main thread when it finishes. Edits and deletes go through confirmation or edit dialogs
 * whose callbacks receive a Bundle with the affected positions and then call load() again.
 */
package com.welmerel.bizcal.ui.dialogs.history;

import android.database.Cursor;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.model.LocationItem;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.ops.HistoryManager;
import com.welmerel.bizcal.data.ops.LocationManager;
import com.welmerel.bizcal.data.ops.TasklistLoaderHelper;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.dialogs.AddAttendeesDialogFragment;
import com.welmerel.bizcal.ui.dialogs.EditTextDialogFragment;
import com.welmerel.bizcal.ui.dialogs.ListPickerAndroidDialogFragment;
import com.welmerel.bizcal.ui.dialogs.ListPickerDialogAdapter;
import com.welmerel.bizcal.ui.dialogs.MessageDialogFragment;
import com.welmerel.bizcal.ui.dialogs.TemplateEditAttendeesDialogFragment;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.util.EventUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class HistoryDialogFragment extends DialogContentFragment implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    // History types: 2 = title, 3 = location, 4 = attendee, 5 = tasklist
    private int mHistoryType;

    /**
     * Background task filling history from chosen calendars or tasklists; non-null only once a
     * fill has started, which is what cancel() checks before stopping it and reloading.
     */
    private HistoryAutoFillTask mAutoFillTask;

    private HistoryManager mHistoryManager;
    private LocationManager mLocationManager;

    /**
     * Display texts from the last load(), indexed by list position; mHistoryContents serves types
     * 2, 4 and 5, mLocationContents serves type 3.
     */
    private String[] mHistoryContents;
    private String[] mLocationContents;
    /**
     * Ids of the calendars or tasklists offered in the picker, in picker order, so a picked
     * position maps straight to its id; cleared once the fill task is started.
     */
    private String[] mCollectionIds;
    /**
     * Name and mail parts of each attendee entry, indexed by list position, filled only for type 4
     * and read by returnValues().
     */
    private String[] mAttendeeNames;
    private String[] mAttendeeMails;

    /**
     * Parsed rows from the last load(); only the array matching the current type is rebuilt, and
     * the delete and edit paths look items up by these positions.
     */
    private HistoryItem[] mHistoryItems;
    private LocationItem[] mLocationItems;

    private ListView mListView;
    private ListPickerDialogAdapter mListAdapter;
    private LinearLayout mLayoutEmptyView;
    private ProgressBar mProgressBar;
    private TextView mProgressBarSubTitle;

    /**
     * Receives the chosen text for non-attendee types; it is not kept in the saved state, so
     * handleListenersOrientationChange() sets it again after recreation.
     */
    private OnHistoryListItemClickedListener mOnHistoryListItemClickedListener;

    public interface OnHistoryListItemClickedListener {
        void onHistoryListItemClicked(String newItem);
    }

    /**
     * Opens the attendee variant (type 4) with a positive button whose listener receives the
     * selected names and mails from returnValues().
     */
    public static void showDialog(BaseActivity activity, Fragment caller, String dialogTag, OnPositiveButtonClickedListener onPositiveButtonClickedListener) {
        DialogContentFragment.showDialog(HistoryDialogFragment.class, activity, caller, dialogTag, R.string.cancel, R.string.ok, onPositiveButtonClickedListener, null, null, null, 4);
    }

    /**
     * Opens a single-pick variant for the given history type, with no positive listener; the
     * history type and the item-click listener are passed as the trailing extra arguments.
     */
    public static void showDialog(BaseActivity activity, Fragment caller, String dialogTag, int historyType, OnHistoryListItemClickedListener onHistoryListItemClickedListener) {
        DialogContentFragment.showDialog(HistoryDialogFragment.class, activity, caller, dialogTag, R.string.cancel, 0, null, null, null, null, historyType, onHistoryListItemClickedListener);
    }

    public HistoryDialogFragment() {
        super();
    }

    /**
     * The extra args carry the history type first and, optionally, the item-click listener second.
     */
    public HistoryDialogFragment(int positiveButtonTextId, int negativeButtonTextId, Fragment caller, OnPositiveButtonClickedListener onPositiveButtonClickedListener, OnNegativeButtonClickedListener onNegativeButtonClickedListener, OnCancelledListener onCancelledListener, OnDialogFinishedListener onDialogFinishedListener, Object... args) {
        super(positiveButtonTextId, negativeButtonTextId, caller, onPositiveButtonClickedListener, onNegativeButtonClickedListener, onCancelledListener, onDialogFinishedListener);

        if(args != null && args.length >= 1) {
            // args[0] must be an Integer, or the cast throws.
            mHistoryType = (Integer) args[0];

            // The listener is taken only when exactly two args are given; with any other count it
            // stays null until set through the setter.
            if(args.length == 2) {
                mOnHistoryListItemClickedListener = (OnHistoryListItemClickedListener) args[1];
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation only the type and the pending picker ids come back from the bundle; the
        // listeners are rebound separately by tag.
        if(savedInstanceState != null) {
            mHistoryType = savedInstanceState.getInt("key.extra.history.type");
            mCollectionIds = savedInstanceState.getStringArray("key.extra.chosen.calendar.ids");
        }

        mHistoryManager = new HistoryManager(mActivity);

        // Used only for locations
        mLocationManager = new LocationManager(mActivity);
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        View content = inflateThemedView(mActivity, R.layout.dialog_history);

        // Attendees are the only multi-select type, so both adapter flags depend on type 4 alone.
        mListAdapter = new ListPickerDialogAdapter(mActivity, this, null, mHistoryType == 4, mHistoryType == 4);
        if(savedInstanceState == null) {
            // A fresh dialog starts with nothing selected; on recreation the saved positions are
            // restored so a half-made attendee selection survives rotation.
            mListAdapter.setSelectedPositions(new int[0], mHistoryType == 4);
        } else {
            int[] positions = savedInstanceState.getIntArray("key.extra.selected.positions");

            if(positions != null) {
                mListAdapter.setSelectedPositions(positions, mHistoryType == 4);
            }
        }

        mListView = content.findViewById(R.id.history_list);
        mListView.setAdapter(mListAdapter);

        // Attendee rows have no divider, while the single-pick lists get a 1 dp divider.
        if(mHistoryType == 4) {
            mListView.setDivider(null);
            mListView.setDividerHeight(0);
        } else {
            mListView.setDividerHeight(ColorUtil.dpToPx(mActivity.getResources(), 1));
        }

        mListView.setEmptyView(content.findViewById(R.id.history_empty));
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mLayoutEmptyView = content.findViewById(R.id.history_empty_click);
        mProgressBar = content.findViewById(R.id.history_empty_progressbar);
        mProgressBarSubTitle = content.findViewById(R.id.history_empty_progressbar_subtitle);

        return content;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloading on every start keeps the list in step with edits made while the dialog was in
        // the background.
        load();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("key.extra.history.type", mHistoryType);
        outState.putIntArray("key.extra.selected.positions", mListAdapter.getSelectedPositions());
        // Saving the picker ids lets a calendar picker result that arrives after recreation still
        // map its positions to ids in loadHistoryAndRefreshView().
        outState.putStringArray("key.extra.chosen.calendar.ids", mCollectionIds);

        super.onSaveInstanceState(outState);
    }

    /**
     * Reattaches the lambdas lost on recreation, chosen by the dialog tag: the edit screen takes
     * titles, locations and attendees, and the two attendee dialogs take attendees only.
     */
    @Override
    protected void handleListenersOrientationChange(String tag) {
        if(mActivity instanceof EditActivity) {
            EditActivity activity = (EditActivity) mActivity;

            switch(tag) {
                case "TAG:history.dialog.fragment.location":
                    setOnHistoryListItemClickedListener(activity::setLocationFromHistory);
                    break;

                case "TAG:history.dialog.fragment.title":
                    setOnHistoryListItemClickedListener(activity::setTitleFromHistory);
                    break;

                case "TAG:history.dialog.fragment.attendees":
                    setOnPositiveButtonClickedListener(activity.mAttendeeCard::fillAttendees);
                    break;
            }
        } else if("TAG:history.dialog.fragment.attendees".equals(tag)) {
            if (mCallerFragment instanceof AddAttendeesDialogFragment) {
                AddAttendeesDialogFragment fragment = (AddAttendeesDialogFragment) mCallerFragment;
                setOnPositiveButtonClickedListener(fragment.mAttendeeCard::fillAttendees);
            } else if (mCallerFragment instanceof TemplateEditAttendeesDialogFragment) {
                TemplateEditAttendeesDialogFragment fragment = (TemplateEditAttendeesDialogFragment) mCallerFragment;
                setOnPositiveButtonClickedListener(fragment.mAttendeeCard::fillAttendees);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In attendee mode a tap only changes the selection; the result is collected later when
        // the positive button is pressed.
        if(mHistoryType == 4) {
            mListAdapter.selectPosition(position);
        } else {
            // Without a listener a tap does nothing and the dialog stays open.
            if(mOnHistoryListItemClickedListener == null) {
                return;
            }

            if(mHistoryType == 3) {
                mOnHistoryListItemClickedListener.onHistoryListItemClicked(mLocationContents[position]);
            } else {
                mOnHistoryListItemClickedListener.onHistoryListItemClicked(mHistoryContents[position]);
            }

            // A single-pick type closes as soon as its text has been handed over.
            finishDialogAndPopFragment(true);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = new Bundle();
        // The position goes into the bundle handed back to the delete or edit callback, so that
        // callback can find the row again.
        args.putInt("dialog.extra.bundle.position", position);

        // Attendee entries can only be deleted from here, while titles, locations and tasklist
        // entries open an editor prefilled with their text that also offers delete.
        if(mHistoryType == 4) {
            MessageDialogFragment.showDialog(mActivity, this, "TAG:message.dialog.fragment.delete.single.item",
                    R.string.cancel, R.string.ok, this::deleteSingleItem, null,
                    mActivity.getString(R.string.delete), mActivity.getString(R.string.delete_history_message), args);
        } else {
            String content;
            if(mHistoryType == 3) {
                content = mLocationItems[position].getLocation();
            } else {
                content = mHistoryItems[position].getContent();
            }

            EditTextDialogFragment.showDialog(mActivity, this, "TAG:dialog.fragment.edit.history.item", this::updateSingleItem,
                    mActivity.getString(R.string.edit_event), content, args, this::deleteSingleItem);
        }

        // Returning true consumes the long press, so the normal click handler does not also fire.
        return true;
    }

    @Override
    public boolean onPositiveButtonClicked() {
        // With an empty list the positive button reads "yes" (set in load()), so pressing it
        // starts the fill flow, and false is returned instead of the base result.
        if(mListAdapter != null && mListAdapter.getCount() > 0) {
            // We have a list of history items already loaded.
            return super.onPositiveButtonClicked();
        } else {
            fillHistoryFromCalendars();
            return false;
        }
    }

    /**
     * Builds id, label and color arrays from a calendar or tasklist cursor and opens a
     * multi-select picker with no initial selection; its result goes to
     * loadHistoryAndRefreshView().
     */
    private void fillHistoryFromCalendars() {
        // Let the user pick the calendars or tasklists to fill the history from
        String[] columns;
        Cursor cursor;
        String message;
        // Type 5 reads tasklists; every other type reads calendars and also fetches account_name,
        // which is needed to adjust the color and name.
        if(mHistoryType == 5) {
            columns = new String[] { "tasklist_id", "tasklist_name", "tasklist_color"};
            message = mActivity.getString(R.string.select_tasklists);
            cursor = TasklistLoaderHelper.getTasklistsCursor(mActivity, columns, null, null, "tasklist_name ASC");
        } else {
            columns = new String[] { "_id", "calendar_displayName", "calendar_color", "account_name"};
            message = mActivity.getString(R.string.select_calendars);
            cursor = CalendarLoaderHelper.getCalendarCursor(mActivity, columns, null, null, "calendar_displayName ASC", false);
        }

        final String[] calendarNames;
        int[] calendarColors = null;
        String[] calendarNameItems = null;

        if(cursor != null) {
            // Rewinding to -1 makes the first moveToNext() land on row 0, so the arrays are filled
            // from index 0 by cursor position.
            cursor.moveToPosition(-1);

            calendarNames = new String[cursor.getCount()];
            calendarNameItems = new String[cursor.getCount()];
            calendarColors = new int[cursor.getCount()];

            while(cursor.moveToNext()) {
                int currentPosition = cursor.getPosition();
                // Despite its name, calendarNames holds the id column, and it becomes
                // mCollectionIds for mapping the picker result.
                calendarNames[currentPosition] = cursor.getString(cursor.getColumnIndex(columns[0]));
                calendarNameItems[currentPosition] = cursor.getString(cursor.getColumnIndex(columns[1]));
                calendarColors[currentPosition] = cursor.getInt(cursor.getColumnIndex(columns[2]));

                if(mHistoryType != 5) {
                    // Adjust calendar color
                    String accountMail = cursor.getString(cursor.getColumnIndex(columns[3]));
                    int newColor = EventUtil.getProperCalendarColor(calendarColors[currentPosition], calendarNames[currentPosition], accountMail, mActivity);
                    calendarColors[currentPosition] = newColor;

                    // Adjust calendar name
                    String calendarName = EventUtil.getProperCalendarName(calendarNameItems[currentPosition], calendarNames[currentPosition], accountMail, mActivity);
                    calendarNameItems[currentPosition] = calendarName;
                }
            }

            cursor.close();
        } else {
            // With no cursor the picker gets null arrays and mCollectionIds becomes null, so a
            // later result is ignored.
            calendarNames = null;
        }

        mCollectionIds = calendarNames;

        ListPickerAndroidDialogFragment.showDialog(mActivity, this,
                "TAG:listpicker.dialog.fragment.load.history", this::loadHistoryAndRefreshView, message, calendarNameItems,
                calendarColors, true, -1, new int[0], false, null);
    }

    @Override
    public void cancel() {
        // Only an already started fill is stopped, and the list is reloaded so it shows whatever
        // the task stored before it was cancelled.
        if(mAutoFillTask != null) {
            mAutoFillTask.cancel(true);
            load();
        }

        super.cancel();
    }

    /**
     * Callback of the calendar picker: turns the picked positions into ids and runs the fill task
     * in the background, then reloads the list.
     */
    public void loadHistoryAndRefreshView(Bundle enrichedBundle) {
        if(enrichedBundle == null || !enrichedBundle.containsKey("content_selected_positions")) {
            return;
        }

        // Reload on the main thread once the task has finished
        Runnable runnable = this::load;

        int[] selectedPositions = enrichedBundle.getIntArray("content_selected_positions");

        if(mCollectionIds == null) {
            return;
        }

        // Positions index the ids from fillHistoryFromCalendars(); for example, picked [0, 2] over
        // ids ["a", "b", "c"] gives ["a", "c"].
        String[] selectedCollectionIds = new String[selectedPositions.length];
        for(int i = 0; i < selectedPositions.length; i++) {
            selectedCollectionIds[i] = mCollectionIds[selectedPositions[i]];
        }

        // With nothing picked no task starts, but the stored ids are still cleared below.
        if(selectedCollectionIds.length > 0) {
            mAutoFillTask = new HistoryAutoFillTask(mActivity, mHistoryType, new HistoryAutoFillTask.ProgressListener() {
                @Override
                public void onPreExecute() {
                    // While filling, the list is emptied and the action icons refreshed; the
                    // spinner gives way to the plain title, the progress bar replaces the empty
                    // view, and only the negative button stays available.
                    mListAdapter.setItems(null, null);
                    refreshActionIcon();
                    refreshActionIcon2();

                    showSpinnerTitle(false);
                    showTitle(true);

                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBarSubTitle.setVisibility(View.VISIBLE);
                    mLayoutEmptyView.setVisibility(View.GONE);

                    setPositiveButtonVisible(false);
                    setNegativeButtonText(mNegativeButtonText);
                }

                @Override
                public void onProgressUpdate(int progress) {
                    mProgressBar.setProgress(progress);
                }

                @Override
                public void onPostExecute() {
                    mProgressBar.setVisibility(View.GONE);
                    mProgressBarSubTitle.setVisibility(View.GONE);

                    new Handler(Looper.getMainLooper()).post(runnable);
                }
            });

            // Running on the thread pool executor lets the fill run alongside other AsyncTasks
            // instead of waiting on the serial executor.
            mAutoFillTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedCollectionIds);
        }

        // Clearing the ids means a repeated picker result cannot reuse a stale mapping without a
        // new fillHistoryFromCalendars() call.
        mCollectionIds = null;
    }

    @Override
    protected String getTitle() {
        return mActivity.getString(R.string.history);
    }

    @Override
    protected int getSpinnerInitPosition() {
        // The spinner opens at the stored sort index, which lines up with the order of
        // showSpinnerEntries().
        return loadSortOrder();
    }

    @Override
    protected String[] showSpinnerEntries() {
        // Index 0 is alphabetical, 1 is last used and 2 is most used; these indices are what the
        // sort settings store.
        return new String[] {mActivity.getString(R.string.alphabetical), mActivity.getString(R.string.last_used), mActivity.getString(R.string.most_used)};
    }

    @Override
    protected void onSpinnerItemSelected(int position) {
        // Titles and tasklist entries share the title sort setting, so changing one also changes
        // the other.
        if(mHistoryType == 2 || mHistoryType == 5) {
            SettingsHelper.Eventdefaults.setTitleHistorySort(mActivity, position);
        } else if(mHistoryType == 3) {
            SettingsHelper.Eventdefaults.setLocationHistorySort(mActivity, position);
        } else if(mHistoryType == 4) {
            SettingsHelper.Eventdefaults.setAttendeeHistorySort(mActivity, position);
        }

        // Reloading right away applies the new order to the list.
        load();
    }

    @Override
    protected int getActionIconDrawable() {
        // Returning 0 when the list is empty means no delete icon is given.
        if(mListAdapter != null && mListAdapter.getCount() > 0) {
            return R.drawable.ic_delete_24dp;
        } else {
            return 0;
        }
    }

    @Override
    protected String getActionIconToolTip() {
        return mActivity.getString(R.string.clear_history);
    }

    // Deletes the selected items if any are present, otherwise all items
    @Override
    public void onActionIconClicked() {
        // Nothing has been loaded yet, so there is nothing to delete.
        if(mHistoryItems == null && mLocationItems == null) {
            return;
        }

        int[] selectedPositions = mListAdapter.getSelectedPositions();
        if(selectedPositions.length == 0) {
            // We haven't selected anything, which means we have to delete ALL items
            MessageDialogFragment.showDialog(mActivity, this, "TAG:message.dialog.fragment.delete.all.items",
                    R.string.cancel, R.string.ok, args -> deleteAllItems(), null,
                    mActivity.getString(R.string.delete), mActivity.getString(R.string.delete_history_items_all));
        } else {
            Bundle args = new Bundle();
            args.putIntArray("dialog.extra.bundle.selected.positions", selectedPositions);

            // We have selected 1(+) items. Let's delete those
            MessageDialogFragment.showDialog(mActivity, this, "TAG:message.dialog.fragment.delete.selected.items",
                    R.string.cancel, R.string.ok, this::deleteSelectedItems, null,
                    mActivity.getString(R.string.delete), selectedPositions.length == 1 ? mActivity.getString(R.string.delete_history_message) : mActivity.getString(R.string.delete_history_items), args);
        }
    }

    /**
     * Deletes every item from the last load() through its manager, then reloads to show the
     * result.
     */
    public void deleteAllItems() {
        if(mHistoryItems != null) {
            for (HistoryItem historyItem : mHistoryItems) {
                mHistoryManager.deleteItem(historyItem);
            }
        } else if(mLocationItems != null) {
            for (LocationItem locationItem : mLocationItems) {
                mLocationManager.deleteItem(locationItem);
            }
        }

        load();
    }

    /**
     * Callback of the "delete selected" confirmation; the bundle carries the positions captured
     * when the icon was pressed.
     */
    public void deleteSelectedItems(Bundle args) {
        if(args == null) {
            return;
        }

        int[] selectedPositions = args.getIntArray("dialog.extra.bundle.selected.positions");

        if(selectedPositions == null || selectedPositions.length == 0) {
            return;
        }

        ArrayList<String> contents = new ArrayList<>();
        // Attendee history is keyed by its stored content, "name <mail>".
        if(mHistoryType == 4) {
            // Each selected position is turned back into its stored attendee text, and that text
            // is used for the lookup.
            for(int position : selectedPositions) {
                String attendeeContent = mHistoryContents[position];
                contents.add(attendeeContent);
            }
        } else {
            contents = new ArrayList<>(Arrays.asList(mHistoryContents));
        }

        if(contents.size() > 0) {
            for(String historyContent : contents) {
                // Items are looked up by type and text rather than taken from mHistoryItems; a
                // text with no match is skipped.
                HistoryItem historyItem = mHistoryManager.getItem(mHistoryType, historyContent);

                if(historyItem != null) {
                    mHistoryManager.deleteItem(historyItem);
                }
            }
        }

        // Positions refer to the old list, so the selection is cleared before reloading to keep it
        // from landing on other rows.
        mListAdapter.deselectAllPositions();

        load();
    }

    /**
     * Callback of the single-delete confirmation and of the editor's delete option; finds the
     * row's text by position, deletes the matching item and reloads.
     */
    public void deleteSingleItem(Bundle args) {
        if(args == null) {
            return;
        }

        int position = args.getInt("dialog.extra.bundle.position");
        String content;

        // The row's stored text, by which the item is looked up.
        if(mHistoryType == 4) {
            content = mHistoryContents[position];
        } else if(mHistoryType == 3){
            content = mLocationContents[position];
        } else {
            content = mHistoryContents[position];
        }

        // A row without stored text cannot be looked up, so nothing is deleted.
        if(content == null) {
            return;
        }

        // Locations live in their own store and are looked up by location text; all other types go
        // through HistoryManager by type and text.
        if(mHistoryType == 3) {
            LocationItem locationItem = mLocationManager.getItemFromLocation(content);

            if(locationItem != null) {
                mLocationManager.deleteItem(locationItem);
            }
        } else {
            HistoryItem historyItem = mHistoryManager.getItem(mHistoryType, content);

            if(historyItem != null) {
                mHistoryManager.deleteItem(historyItem);
            }
        }

        load();
    }

    /**
     * Callback of the edit dialog: the outer bundle holds the new text, and the nested bundle is
     * the one built in onItemLongClick() with the row position.
     */
    public void updateSingleItem(Bundle args) {
        if(args == null) {
            return;
        }

        final String newContent = args.getString("extra.content.text");
        final String oldContent;

        // The nested bundle replaces args from here on, so the position below is read from it.
        args = args.getBundle("extra.content.bundle.to.return");

        if(args == null) {
            return;
        }

        int position = args.getInt("dialog.extra.bundle.position");

        if(mHistoryType == 4) {
            oldContent = mHistoryContents[position];
        } else if(mHistoryType == 3){
            oldContent = mLocationContents[position];
        } else {
            oldContent = mHistoryContents[position];
        }

        if(oldContent == null) {
            return;
        }

        if(mHistoryType == 3) {
            LocationItem locationItem = mLocationManager.getItemFromLocation(oldContent);

            // It is saved and reloaded only when the text really changed; for example, confirming
            // "Office" unchanged as "Office" writes nothing.
            if(locationItem != null && !locationItem.getLocation().equals(newContent)) {
                locationItem.setLocation(newContent);

                mLocationManager.addOrEditItem(locationItem);
                load();
            }
        } else {
            HistoryItem historyItem = mHistoryManager.getItem(mHistoryType, oldContent);

            if(historyItem != null && !historyItem.getContent().equals(newContent)) {
                historyItem.setContent(newContent);

                mHistoryManager.addOrEditItem(historyItem);
                load();
            }
        }
    }

    @Override
    protected int getActionIcon2Drawable() {
        // The fill icon appears only when there is history, because an empty list offers the fill
        // through the positive button instead.
        if(mListAdapter != null && mListAdapter.getCount() > 0) {
            return R.drawable.ic_load_into_24dp;
        } else {
            return 0;
        }
    }

    @Override
    protected String getActionIcon2ToolTip() {
        return mActivity.getString(R.string.history_fill);
    }

    @Override
    public void onActionIcon2Clicked() {
        fillHistoryFromCalendars();
    }

    /**
     * Maps the history type to its stored sort index; types other than 2 to 5 throw, so load()
     * needs a valid type.
     */
    private int loadSortOrder() {
        if(mHistoryType == 2 || mHistoryType == 5) {
            return SettingsHelper.Eventdefaults.getTitleHistorySort(mActivity);
        } else if(mHistoryType == 3) {
            return SettingsHelper.Eventdefaults.getLocationHistorySort(mActivity);
        } else if(mHistoryType == 4) {
            return SettingsHelper.Eventdefaults.getAttendeeHistorySort(mActivity);
        } else {
            throw new IllegalArgumentException("History type can only be title or location");
        }
    }

    /**
     * Reads the current type's items in the stored sort order into the arrays, refreshes the
     * adapter, then sets title, icons and buttons according to whether any history exists.
     */
    private void load() {
        Cursor cursor;

        if(mHistoryType == 3) {
            cursor = mLocationManager.getItemsCursor(loadSortOrder(), null, true);
        } else {
            cursor = mHistoryManager.getItemsCursor(mHistoryType, loadSortOrder());
        }

        if(cursor != null) {
            // Rewinds so the loop starts at row 0 and each row lands at its cursor position in
            // both arrays.
            cursor.moveToPosition(-1);

            if(mHistoryType == 3) {
                mLocationItems = new LocationItem[cursor.getCount()];
                mLocationContents  = new String[cursor.getCount()];

                while(cursor.moveToNext()) {
                    int currentPosition = cursor.getPosition();

                    mLocationItems[currentPosition] = new LocationItem().fromCursor(cursor);
                    mLocationContents[currentPosition] = mLocationItems[currentPosition].getLocation();
                }
            } else {
                mHistoryItems = new HistoryItem[cursor.getCount()];
                mHistoryContents  = new String[cursor.getCount()];

                while(cursor.moveToNext()) {
                    int currentPosition = cursor.getPosition();

                    mHistoryItems[currentPosition] = new HistoryItem().fromCursor(cursor);
                    mHistoryContents[currentPosition] = mHistoryItems[currentPosition].getContent();
                }
            }

            // If the cursor is null the arrays from the previous load stay as they are.
            cursor.close();
        }

        setItemsToListAdapter();

        mProgressBar.setVisibility(View.GONE);
        mProgressBarSubTitle.setVisibility(View.GONE);
        mLayoutEmptyView.setVisibility(View.VISIBLE);

        refreshActionIcon();
        refreshActionIcon2();

        // This flag drives the rest of the setup: a sort spinner and the action icons when entries
        // exist, and a plain title with a yes/no question about filling when the list is empty.
        boolean hasHistory = mListAdapter != null && mListAdapter.getCount() > 0;

        showSpinnerTitle(hasHistory);
        showTitle(!hasHistory);

        // Attendees always keep the positive button, labelled with the given text when there is
        // history and "yes" otherwise; the other types show it only when empty, as the "yes" of
        // the fill question.
        if(mHistoryType == 4) {
            setTextOfPositiveButton(hasHistory ? mPositiveButtonText : R.string.yes);
            setPositiveButtonVisible(true);
        } else {
            setPositiveButtonVisible(!hasHistory);

            if(!hasHistory) {
                setTextOfPositiveButton(R.string.yes);
            }
        }

        setNegativeButtonText(hasHistory ? mNegativeButtonText : R.string.no);
    }

    /**
     * Pushes the loaded texts into the adapter: attendees as a name list plus a mail list,
     * locations and the other types as plain text lists.
     */
    private void setItemsToListAdapter() {
        if(mListAdapter != null) {
            if (mHistoryType == 4) {
                mAttendeeNames = new String[mHistoryContents.length];
                mAttendeeMails = new String[mHistoryContents.length];

                for (int i = 0; i < mHistoryItems.length; i++) {
                    String nameFromContent = mHistoryItems[i].getNameFromContent();
                    // A part that cannot be extracted stays null in its array, at the same
                    // position as its entry.
                    if(nameFromContent != null)
                        mAttendeeNames[i] = nameFromContent;

                    String emailFromContent = mHistoryItems[i].getEmailFromContent();
                    if(emailFromContent != null)
                        mAttendeeMails[i] = emailFromContent;
                }

                // When the history is shown for attendees, then we set a fixed height so we don't need scrolling (If possible).
                // The height is capped at the screen height minus four item heights
                if (mHistoryType == 4) {
                    setListItemFixedHeight();
                }

                mListAdapter.setItems(mAttendeeNames, mAttendeeMails);
            } else if(mHistoryType == 3) {
                mListAdapter.setItems(mLocationContents, null);
            } else {
                mListAdapter.setItems(mHistoryContents, null);
            }
        }
    }

    /**
     * Sizes the attendee list to fit its rows, up to the screen height minus four estimated rows.
     */
    private void setListItemFixedHeight() {
        Point displaySize = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(displaySize);

        int screenHeight = displaySize.y;

        int estimatedSingleItemHeight = ColorUtil.dpToPx(mActivity.getResources(), 56);
        ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
        // With a 2000 px screen and a 147 px estimated row, the cap is 2000 - 588 = 1412; 5
        // attendees give min(1412, 735) = 735 px, and 12 give min(1412, 1764) = 1412 px.
        layoutParams.height = Math.min(screenHeight - (estimatedSingleItemHeight * 4), mAttendeeNames.length * estimatedSingleItemHeight);

        mListView.setLayoutParams(layoutParams);
    }

    /**
     * Returns the selected attendees as parallel name and mail arrays in selection order; any
     * other type, or no selection, gives null.
     */
    @Override
    protected Bundle returnValues() {
        if(mHistoryType == 4 && mListAdapter.getSelectedPositions().length > 0) {
            String[] attendeeNames = new String[mListAdapter.getSelectedPositions().length];
            String[] attendeeMails = new String[mListAdapter.getSelectedPositions().length];

            for(int i = 0; i < mListAdapter.getSelectedPositions().length; i++) {
                attendeeNames[i] = mAttendeeNames[mListAdapter.getSelectedPositions()[i]];
                attendeeMails[i] = mAttendeeMails[mListAdapter.getSelectedPositions()[i]];
            }

            Bundle result = new Bundle();
            result.putStringArray("content_attendee_names", attendeeNames);
            result.putStringArray("content_attendee_mails", attendeeMails);

            return result;
        } else {
            return null;
        }
    }

    /**
     * Also used by handleListenersOrientationChange() to rebind the click target after recreation.
     */
    public void setOnHistoryListItemClickedListener(OnHistoryListItemClickedListener onHistoryListItemClickedListener) {
        mOnHistoryListItemClickedListener = onHistoryListItemClickedListener;
    }

}
