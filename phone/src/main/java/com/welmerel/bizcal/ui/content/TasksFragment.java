/*
 * Loads the tasks of the visible task lists through a CursorLoader and shows them in an
 * AgendaAdapter, next to a quick add bar whose state lives in the inner QuickAddViewModel.
 * onCreate must run first because it sets mActivity, and onCreateView binds the views before
 * onActivityCreated wires the adapter, picks the quick add list, restores a multi-selection and
 * starts loader 1. onCreateLoader builds the query from the hide-completed flag and the activity's
 * search text. onLoadFinished turns the cursor into mTasks, hands it to the adapter and scrolls to
 * a task the quick add bar just created. The menu toggles hide-completed by restarting the same
 * loader, shows or hides the quick add bar, and deletes completed tasks found in mTasks.
 */
package com.welmerel.bizcal.ui.content;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.TaskLoaderHelper;
import com.welmerel.bizcal.data.ops.TasklistLoaderHelper;
import com.welmerel.bizcal.data.provider.TasksContract;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseContentFragment;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.MessageDialogFragment;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.IconImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The task view (drawer position 6): the tasks of the visible task lists (the favourite bar
 * shows the task lists here), grouped and sorted by the task sort setting, with a check box per
 * task (AgendaAdapter saves the state) and the agenda's action mode on a long press. The quick
 * add bar at the bottom creates a task from a typed title in the chosen list, with no due date,
 * today or tomorrow as due date. Tasks are read by loader 1 from the app's TasksProvider;
 * MainActivity restarts that loader when the data changed.
 */
public class TasksFragment extends BaseContentFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {

    /** Quick add due choices, cycled by a tap on the quick add texts. */
    private static final int DUE_NONE = 0;
    /**
     * nextDue cycles mDue modulo 3, so the three choices must stay 0, 1 and 2; adding a choice
     * means changing that modulus as well.
     */
    private static final int DUE_TODAY = 1;
    private static final int DUE_TOMORROW = 2;

    // Bound by TasksFragment_ViewBinding.
    StickyListHeadersListView mListView;
    /**
     * These views are null before onCreateView creates the binding; updateQuickAddTexts and
     * onPrepareOptionsMenu check for that.
     */
    LinearLayout mQuickAddLayout;
    IconImageView mImageViewQuickAddChooseTaskList;
    LinearLayout mQuickAddTextLayout;
    TextView mQuickAddTextTasklist;
    TextView mQuickAddTextWhen;
    TextView mQuickAddTextDueDate;
    EditText mEditTextQuickAdd;
    IconImageView mImageViewQuickAddAdd;
    LinearLayout mQuickAddHintLayout;
    LinearLayout mEmptyView;
    LinearLayout mEmptyViewArrowLayout;
    View mEmptyViewArrow;
    LinearLayout mEmptyTextViewGravityLayout;
    TextView mEmptyTextView;

    /** State of the quick add bar; MainActivity reports tasks created in the editor to it. */
    public final QuickAddViewModel mQuickAddViewModel = new QuickAddViewModel();

    /**
     * Kept so onDestroyView can unbind the views bound in onCreateView.
     */
    private TasksFragment_ViewBinding mBinding;
    /**
     * Set in onCreate by a cast, so the host activity must be a MainActivity.
     */
    private MainActivity mActivity;
    private AgendaAdapter mAdapter;
    /**
     * The list last handed to the adapter; null before the first load and after a loader reset,
     * which makes scrolling and deleting do nothing.
     */
    private List<BaseItem> mTasks;
    /**
     * Read from the settings in onCreate and toggled from the menu; it feeds both the selection
     * and the cursor conversion, so the two always agree.
     */
    private boolean mHideCompleted;

    /**
     * Quick add state: the chosen list and due choice, and a task whose creation was just
     * reported, to be scrolled to once the list shows it.
     */
    public class QuickAddViewModel {
        /**
         * Null when no task list exists; onAddTaskClick then adds nothing and the menu does not
         * offer to show the bar.
         */
        private String mTasklistId;
        private String mTasklistName;
        /**
         * Saved and restored under "quickadd_due"; the list is not saved but is chosen again from
         * the last used id by initQuickAddTasklist.
         */
        private int mDue = DUE_NONE;
        /**
         * Cleared only when scrollToPendingTask finds the id, so it survives loads that do not
         * contain the task yet.
         */
        private String mPendingScrollTaskId;

        /** A task was created (here or in the editor): show it once it is loaded. */
        public void onTaskCreated(String taskId) {
            // The id is stored first, so if the task is not loaded yet the next onLoadFinished
            // still scrolls to it.
            mPendingScrollTaskId = taskId;
            // With no load yet, or with the fragment detached, the scroll is left to
            // onLoadFinished.
            if (mTasks != null && isAdded()) {
                scrollToPendingTask();
            }
        }

        String getTasklistId() {
            return mTasklistId;
        }

        void setTasklist(String id, String name) {
            mTasklistId = id;
            mTasklistName = name;
            // Stored so initQuickAddTasklist picks the same list the next time the view is built.
            SettingsHelper.Eventdefaults.setLastUsedTasklistId(mActivity, id);
            updateQuickAddTexts();
        }

        void nextDue() {
            // Example: from tomorrow (2), (2 + 1) % 3 = 0 goes back to no due date.
            mDue = (mDue + 1) % 3;
            updateQuickAddTexts();
        }

        /** The due time of a quick add task, or Task.NO_DUE_DATE. */
        long getDueTime() {
            if (mDue == DUE_NONE) {
                return Task.NO_DUE_DATE;
            }
            // Starts from today's midnight, so the due time carries no time of day, matching the
            // all-day task built in onAddTaskClick.
            Calendar c = Calendar.getInstance();
            SharedDateTimeUtil.setToMidnight(c);
            if (mDue == DUE_TOMORROW) {
                // Calendar.add carries into the year, so the last day of a year moves to the first
                // day of the next.
                c.add(Calendar.DAY_OF_YEAR, 1);
            }
            return c.getTimeInMillis();
        }

        CharSequence getDueText() {
            switch (mDue) {
                case DUE_TODAY:
                    return getString(R.string.today);
                case DUE_TOMORROW:
                    return getString(R.string.tomorrow);
                default:
                    return getString(R.string.no_due_date);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A host that is not a MainActivity fails here with a ClassCastException.
        mActivity = (MainActivity) getActivity();
        mHideCompleted = Settings.Ui.getTasksHideCompleted(mActivity);
        if (savedInstanceState != null) {
            // Only the due choice is restored here; its text is set later, when
            // initQuickAddTasklist calls updateQuickAddTexts.
            mQuickAddViewModel.mDue = savedInstanceState.getInt("quickadd_due", DUE_NONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tasks, container, false);
        // From here on the view fields are usable; onActivityCreated relies on that.
        mBinding = new TasksFragment_ViewBinding(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new AgendaAdapter(mActivity, mListView, false, false, null, null);
        mAdapter.setEmptyMessage(getString(R.string.widget_no_tasks));
        // Tasks are grouped by the sort mode, never padded with empty days.
        mAdapter.setShowEmptyDays(false);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // The touch listener only watches for the three-finger tap and returns false, so scrolling
        // and clicks still work.
        mListView.setOnTouchListener(this);
        // Headers scroll away with the list instead of staying pinned at the top.
        mListView.setAreHeadersSticky(false);

        mEditTextQuickAdd.setOnEditorActionListener((v, actionId, event) -> {
            // Reacts to the keyboard's Done action or to a hardware Enter key-down; ignoring
            // key-up keeps one key press from adding the task twice.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                onAddTaskClick();
                return true;
            }
            return false;
        });
        // Needs the bound views because it sets the bar's visibility and texts.
        initQuickAddTasklist();

        if (savedInstanceState != null) {
            ArrayList<String> ids = savedInstanceState.getStringArrayList("multiselection");
            if (ids != null && !ids.isEmpty()) {
                // The selection is restored before the loader delivers any rows.
                mAdapter.startActionMode(ids);
            }
        }
        // initLoader reuses a running loader with id 1 across configuration changes; the menu
        // restarts the same id to requery.
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("quickadd_due", mQuickAddViewModel.mDue);
        // getSelectedIds is null when nothing is selected, and then nothing is saved.
        if (mAdapter != null && mAdapter.getSelectedIds() != null) {
            outState.putStringArrayList("multiselection", mAdapter.getSelectedIds());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBinding != null) {
            mBinding.unbind();
            // Set to null so a second onDestroyView does not unbind again.
            mBinding = null;
        }
    }

    // ---- loading ----

    private int getSortMode() {
        // Read on every call, so a changed sort setting applies on the next load without
        // recreating the fragment.
        return Settings.Tasks.getTasksDefaultSortMode(mActivity);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Top-level tasks of the visible lists that are not in the trash; the second argument
        // of getTaskSelection leaves the completed ones out.
        // While the activity's search mode is on, only tasks matching its text are listed.
        String query = mActivity.getQuery();
        // An empty search text becomes null so that no text condition is added.
        String selection = TaskLoaderHelper.getTaskSelection(null, mHideCompleted, false, false,
                TextUtils.isEmpty(query) ? null : query, true);
        // An empty selection is passed as null, which queries every row of the provider; the sort
        // order follows the same sort mode that is used in onLoadFinished.
        return new CursorLoader(mActivity, TasksContract.Tasks.CONTENT_URI, null,
                TextUtils.isEmpty(selection) ? null : selection, null, TaskLoaderHelper.getTaskSortOrder(getSortMode()));
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // The loader can deliver after the view was torn down, or before the adapter exists.
        if (!isAdded() || mAdapter == null) {
            return;
        }
        List<BaseItem> tasks = new ArrayList<>();
        if (cursor != null) {
            // The hide-completed flag is passed again so the rows the adapter sees match the
            // query's filter.
            for (Object task : TaskLoaderHelper.getTasksFromCursor(mActivity, cursor, true, mHideCompleted, false, getSortMode())) {
                tasks.add((BaseItem) task);
            }
        }
        // mTasks is replaced before scrollToPendingTask runs below, so the scroll searches the new
        // rows.
        mTasks = tasks;
        int today = SharedDateTimeUtil.getJulianDay(Calendar.getInstance());
        // The list groups by sort modes 0 to 6 (date, priority, title, list); other modes keep
        // their order and group by date.
        int sortMode = getSortMode();
        // Any sort mode outside 0 to 6 is passed as 0; for example mode 9 is grouped by date.
        mAdapter.setEvents(tasks, sortMode >= 0 && sortMode <= 6 ? sortMode : 0, true, today, today);
        updateEmptyView();
        scrollToPendingTask();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        mTasks = null;
    }

    /** The loaded tasks, null before the first load. */
    public List<BaseItem> getTasks() {
        return mTasks;
    }

    private void updateEmptyView() {
        // A null list (nothing loaded yet) does not count as empty, so the empty view stays hidden
        // while loading.
        boolean empty = mTasks != null && mTasks.isEmpty();
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mEmptyTextView.setText(R.string.widget_no_tasks);
        // The arrow is shown only while the quick add bar is visible.
        mEmptyViewArrowLayout.setVisibility(empty && mQuickAddLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void scrollToPendingTask() {
        String id = mQuickAddViewModel.mPendingScrollTaskId;
        if (id == null || mTasks == null) {
            return;
        }
        // On a match the list moves to that index and the pending id is cleared; with no match the
        // id stays for a later load.
        for (int i = 0; i < mTasks.size(); i++) {
            if (id.equals(mTasks.get(i).getId())) {
                mListView.setSelection(i);
                mQuickAddViewModel.mPendingScrollTaskId = null;
                return;
            }
        }
    }

    // ---- quick add ----

    private void initQuickAddTasklist() {
        List<BaseCollection> lists = TasklistLoaderHelper.loadTasklistsAsBaseCollectionList(mActivity, true, false);
        // The last used list is preferred; lists without an id never match it.
        String lastId = SettingsHelper.Eventdefaults.getLastUsedTasklistId(mActivity);
        BaseCollection chosen = null;
        for (BaseCollection list : lists) {
            if (list.getId() != null && list.getId().equals(lastId)) {
                chosen = list;
                break;
            }
        }
        // If that list is gone, the first list is chosen instead.
        if (chosen == null && !lists.isEmpty()) {
            chosen = lists.get(0);
        }
        mQuickAddViewModel.mTasklistId = chosen != null ? chosen.getId() : null;
        mQuickAddViewModel.mTasklistName = chosen != null ? chosen.getName() : null;
        // With no task lists at all the id stays null and the bar is hidden.
        mQuickAddLayout.setVisibility(chosen != null ? View.VISIBLE : View.GONE);
        updateQuickAddTexts();
    }

    private void updateQuickAddTexts() {
        // Called from setTasklist and nextDue too, which can run before the views are bound.
        if (mQuickAddTextTasklist == null) {
            return;
        }
        // The name is null only when no list was found, and then a fallback text is shown.
        mQuickAddTextTasklist.setText(mQuickAddViewModel.mTasklistName != null
                ? mQuickAddViewModel.mTasklistName : getString(R.string.tasklists_none));
        mQuickAddTextWhen.setText(R.string.tasks_quickadd_due);
        mQuickAddTextDueDate.setText(mQuickAddViewModel.getDueText());
    }

    /** The list icon of the quick add bar: choose the list new tasks go to. */
    public void onChooseTasklistClick() {
        // Reloaded on each tap, so lists added since the fragment started are offered too.
        final List<BaseCollection> lists = TasklistLoaderHelper.loadTasklistsAsBaseCollectionList(mActivity, true, false);
        if (lists.isEmpty()) {
            return;
        }
        String[] names = new String[lists.size()];
        // -1 leaves every entry unchecked when the current list is not among them.
        int checked = -1;
        for (int i = 0; i < lists.size(); i++) {
            names[i] = lists.get(i).getName();
            if (lists.get(i).getId() != null && lists.get(i).getId().equals(mQuickAddViewModel.getTasklistId())) {
                checked = i;
            }
        }
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.select_tasklists)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    // which indexes the same lists that filled names, so the id and the name
                    // match.
                    mQuickAddViewModel.setTasklist(lists.get(which).getId(), lists.get(which).getName());
                    dialog.dismiss();
                })
                .show();
    }

    /** The texts of the quick add bar: switch the due date (none, today, tomorrow). */
    public void onQuickAddClick() {
        mQuickAddViewModel.nextDue();
    }

    /** The add button: creates a task with the typed title. */
    public void onAddTaskClick() {
        // The title is trimmed, so a title of only spaces counts as empty and adds nothing.
        String title = mEditTextQuickAdd.getText() != null ? mEditTextQuickAdd.getText().toString().trim() : "";
        String tasklistId = mQuickAddViewModel.getTasklistId();
        if (title.isEmpty() || tasklistId == null) {
            return;
        }
        Task task = new Task();
        task.setTitle(title);
        task.setCollectionId(tasklistId);
        // With a due choice the task becomes an all-day task whose start, begin and end are all
        // that midnight.
        long due = mQuickAddViewModel.getDueTime();
        if (due != Task.NO_DUE_DATE) {
            task.setDtstart(due);
            task.setBegin(due);
            task.setEnd(due);
            task.setAllDay(true);
        }
        task.save(mActivity, -1, null);
        // The field is cleared after the save, so the same title is not added twice.
        mEditTextQuickAdd.setText("");
        // The id read after the save is handed on, so the list scrolls to the new task once a load
        // contains it.
        mQuickAddViewModel.onTaskCreated(task.getId());
    }

    // ---- menu ----

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Orders 100 to 103 keep these four entries in this sequence.
        menu.add(Menu.NONE, R.id.tasks_hide_completed, 100, R.string.tasks_hide_completed).setCheckable(true);
        menu.add(Menu.NONE, R.id.tasks_delete_done, 101, R.string.tasks_delete_completed);
        menu.add(Menu.NONE, R.id.tasks_hide_quickadd, 102, R.string.tasks_hide_quickadd);
        menu.add(Menu.NONE, R.id.tasks_show_quickadd, 103, R.string.tasks_show_quickadd);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem hideCompleted = menu.findItem(R.id.tasks_hide_completed);
        if (hideCompleted != null) {
            hideCompleted.setChecked(mHideCompleted);
        }
        // Whether the bar is shown is not saved; it is read from the view's visibility each time.
        boolean quickAddShown = mQuickAddLayout != null && mQuickAddLayout.getVisibility() == View.VISIBLE;
        MenuItem hide = menu.findItem(R.id.tasks_hide_quickadd);
        MenuItem show = menu.findItem(R.id.tasks_show_quickadd);
        if (hide != null) hide.setVisible(quickAddShown);
        // Show is offered only when a list exists; without one the bar could not add anything.
        if (show != null) show.setVisible(!quickAddShown && mQuickAddViewModel.getTasklistId() != null);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.tasks_hide_completed) {
            // The new value is saved, the loader restarts so onCreateLoader builds the new
            // selection, and the menu is refreshed so the check mark follows.
            mHideCompleted = !mHideCompleted;
            Settings.Ui.setTasksHideCompleted(mActivity, mHideCompleted);
            LoaderManager.getInstance(this).restartLoader(1, null, this);
            mActivity.invalidateOptionsMenu();
            return true;
        } else if (id == R.id.tasks_delete_done) {
            // deleteCheckedTasks runs only from the dialog's callback.
            MessageDialogFragment.showDialog(mActivity, this, "TAG:message.dialog.fragment.delete.checked.tasks",
                    R.string.cancel, R.string.ok, b -> deleteCheckedTasks(), null,
                    getString(R.string.delete), getString(R.string.tasks_delete_completed_confirm));
            return true;
        } else if (id == R.id.tasks_hide_quickadd || id == R.id.tasks_show_quickadd) {
            mQuickAddLayout.setVisibility(id == R.id.tasks_show_quickadd ? View.VISIBLE : View.GONE);
            // The empty view's arrow depends on the bar's visibility, so it is updated here.
            updateEmptyView();
            mActivity.invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Deletes the completed tasks of the list (after the confirmation dialog). */
    public void deleteCheckedTasks() {
        if (mTasks == null) {
            return;
        }
        // The loop runs over a copy, so replacing or changing mTasks during the deletes does not
        // disturb it.
        for (BaseItem item : new ArrayList<>(mTasks)) {
            // Other items, unfinished tasks and tasks that cannot be modified are skipped.
            if (item instanceof Task && ((Task) item).isStatus() && item.isCanModify()) {
                ((Task) item).delete(mActivity, item.getCollectionAccessLevel());
            }
        }
    }

    // ---- list ----

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the list view, not from mTasks, so the row's position is resolved
        // by the list itself.
        BaseItem item = (BaseItem) mListView.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        // In action mode a tap acts like a tap on the row's time box instead of opening the task.
        if (mAdapter.isActionModeActive()) {
            View box = view.findViewById(R.id.agenda_item_timebox);
            if (box != null) {
                box.callOnClick();
            }
        } else {
            mActivity.showEvent(item, position);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press also goes through the time box; returning true stops a click from following
        // it.
        View box = view.findViewById(R.id.agenda_item_timebox);
        if (box != null) {
            box.callOnClick();
            return true;
        }
        return false;
    }

    /** Three-finger tap as in the agenda; MainActivity forwards touches here (v may be null). */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Fires when the third finger touches down, so one three-finger tap triggers once and not
        // on every move; false is returned so the event still reaches the list.
        if (Settings.LanguageAndHandling.getThreeFingerTab(mActivity) != 10
                && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN
                && event.getPointerCount() == 3) {
            Util.performThreeFingerTab(mActivity, -1);
        }
        return false;
    }

    @Override
    public boolean hasActiveActionMode() {
        return mAdapter != null && mAdapter.isActionModeActive();
    }

    @Override
    public boolean handleShortcuts(int keyCode, KeyEvent event) {
        return mAdapter != null && mAdapter.handleShortcuts(keyCode, event);
    }

    @Override
    public int getFragmentPosition() {
        return 6;
    }

    @Override
    public int showFavoriteBar() {
        return 1;
    }

    @Override
    public boolean showUpIndicator() {
        return false;
    }

    @Override
    public boolean showMainMenu() {
        // The main menu is hidden while the action mode is active.
        return !hasActiveActionMode();
    }
}
