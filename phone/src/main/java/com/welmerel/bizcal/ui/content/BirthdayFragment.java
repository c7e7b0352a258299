/*
 * Lists birthday entries in a sticky-header list, with a toolbar spinner choosing date, name or
 * age sorting and a menu arrow flipping the direction. Loading runs as a chain: loader 0 watches
 * birthday types and, when it finishes, restarts loader 1 for birthdays, and each later finish of
 * loader 1 calls loadBirthdays. That method cancels any running FillBirthdayAdapterTask and starts
 * a new one on the thread pool with the sort order, an anchor date and name, and a restore offset.
 * Scroll anchor, selection and sort state are written into the fragment arguments in onPause and
 * read back in onActivityCreated. Contact flows pass through request codes 3452 and 5421, and a
 * pending action is kept in mClickedMenuItem so permissionGranted can resume it.
 */
package com.welmerel.bizcal.ui.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.welmerel.androidextensions.stickyrecyclerview.EmptyRecyclerView;
import com.welmerel.androidextensions.stickyrecyclerview.StickyHeadersLinearLayoutManager;
import com.welmerel.androidextensions.stickyrecyclerview.StickyHeadersRecyclerViewAdapter;
import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.birthday.UpdateBirthdayWorker;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.LinkedContact;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.birthday.BirthdayType;
import com.welmerel.bizcal.data.ops.BirthdayLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroup;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.BaseContentFragment;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.ListPickerDialogFragment;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Fragment to show birthdays.
 */

public class BirthdayFragment extends BaseContentFragment implements StickyHeadersRecyclerViewAdapter.OnItemClickListener,
        StickyHeadersRecyclerViewAdapter.OnItemLongClickListener, AdapterView.OnItemSelectedListener, LoaderManager.LoaderCallbacks<Cursor>,
        View.OnTouchListener, PermissionGroupHandlerCallback {

    /**
     * Assigned in onActivityCreated only when the view exists and the calendar permission check
     * passes; otherwise it stays null, which loadBirthdays and onPause check for.
     */
    public EmptyRecyclerView mRecyclerView;
    /**
     * Set when selection mode was started from the getBundle flag; onPause stores it under
     * "individualSelection" and onActivityCreated reads it back.
     */
    public boolean mOnlyIndividualSelection = false;
    // Sort orders: 1/2 date, 3/4 name, 5/6 age (ascending/descending)
    protected int mDateMode = 1;
    /**
     * Each mode field remembers the last direction chosen for its spinner entry, so switching back
     * to that entry restores the direction instead of resetting it.
     */
    protected int mNameMode = 3;
    protected int mAgeMode = 5;
    private MainActivity mActivity;
    private StickyHeadersLinearLayoutManager mRecyclerViewManager;
    private BirthdayRecyclerViewAdapter mAdapter;
    /**
     * Holds the picked contact and its birthday entries between the contact pick (3452) and the
     * list picker result (5421); picker rows map onto mDialogBirthdays shifted by one.
     */
    private LinkedContact mDialogLinkedContact;
    private ArrayList mDialogBirthdays;
    /**
     * Code of the action waiting for contacts permission: 12 edits an existing contact, 13 creates
     * a contact, 14 reloads the list; permissionGranted switches on it.
     */
    private int mClickedMenuItem;
    /**
     * True until loader 1 finishes once; that first finish is skipped because onActivityCreated
     * already starts a fill itself.
     */
    private boolean mFirstLoad;
    /**
     * Offset from getScrollToTop, handed to the fill task together with the anchor birthday.
     */
    private int mRestoreTop;
    /**
     * One of 1 to 6 as listed above; written to settings in onPause and reread in onResume.
     */
    private int mSortOrder;
    private Spinner mSpinner;
    private BirthdaySpinnerAdapter mSpinnerAdapter;
    private View mEmptyView;
    private View mLoadingView;
    /**
     * At most one fill task is kept; each new load cancels the previous one before replacing it.
     */
    private FillBirthdayAdapterTask fillTask;
    private TextView mEmptyTextView;
    private View mEmptyViewArrow;

    /**
     * Starts with an empty arguments bundle, which onPause later uses as storage for scroll
     * position, selection and adapter state.
     */
    public BirthdayFragment() {
        setArguments(new Bundle());
    }

    /**
     * Builds arguments for opening this fragment; the keys must match those read in
     * onActivityCreated. A true flag starts selection mode with nothing selected, and a non-null
     * birthday becomes the first scroll anchor.
     */
    public static Bundle getBundle(Birthday birthday, boolean startIndividualSelection) {
        Bundle args = new Bundle();
        args.putBoolean("startIndividualSelection", startIndividualSelection);

        if (birthday != null) {
            args.putParcelable("firstVisibleBirthday", birthday);
        }

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_birthday, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On this early return no adapter, list, loaders or toolbar spinner are set up, so
        // mAdapter and mRecyclerView stay null.
        if (StoreUtil.isCalendarPermissionMandatory() && !PermissionGroupHelper.hasCalendarPermission(mActivity)) {
            // The rest requires full calendar permission
            return;
        }

        Birthday firstVisibleBirthday = null;
        Bundle savedAdapterInstanceState = null;
        // These keys come either from getBundle or from the values onPause stored before the
        // fragment was paused.
        if (getArguments() != null) {
            firstVisibleBirthday = getArguments().getParcelable("firstVisibleBirthday");
            mRestoreTop = getArguments().getInt("firstVisibleBirthdayTop", 0);
            mOnlyIndividualSelection = getArguments().getBoolean("individualSelection");
            savedAdapterInstanceState = getArguments().getBundle("adapter");
        }

        View v = getView();
        if (v != null) {
            mRecyclerView = v.findViewById(R.id.birthday_list);
            mEmptyView = v.findViewById(R.id.birthdays_empty);
            mEmptyTextView = v.findViewById(R.id.birthdays_empty_textview);
            // Empty text and arrow start hidden; updateEmptyViewArrow later sets the arrow's
            // visibility and the text's content.
            mEmptyTextView.setVisibility(View.GONE);
            mEmptyViewArrow = v.findViewById(R.id.birthdays_empty_arrow);
            mEmptyViewArrow.setVisibility(View.GONE);
            mLoadingView = v.findViewById(R.id.birthdays_progress);
        }

        mAdapter = new BirthdayRecyclerViewAdapter(mActivity, this);

        // A saved adapter state with active selection takes priority over the
        // startIndividualSelection flag, so a restored selection is not replaced by an empty one.
        if (savedAdapterInstanceState != null && savedAdapterInstanceState.getBoolean("actionMode", false)) {
            // Restore last selection
            mAdapter.restoreSelectedIds(savedAdapterInstanceState);
            mAdapter.startActionMode(false);
        } else if (getArguments() != null && getArguments().getBoolean("startIndividualSelection", false)) {
            // Restore empty selection
            mOnlyIndividualSelection = true;
            mAdapter.startActionMode(false);
        }

        mRecyclerViewManager = new StickyHeadersLinearLayoutManager(mActivity);

        mRecyclerView.setLayoutManager(mRecyclerViewManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        mRecyclerView.setOnTouchListener(this);
        mRecyclerView.setEmptyView(mEmptyView);
        // Reset here because a fill is started directly below, so the first loader-1 completion
        // must not start another one.
        mFirstLoad = true;

        // A fresh start reads the sort order from settings; a recreated fragment restores all four
        // sort values from saved state and restarts the loader.
        if (savedInstanceState == null) {
            mSortOrder = SettingsHelper.Birthday.getBirthdaySortOrder(mActivity);
            getLoaderManager().initLoader(0, null, this);
        } else {
            mSortOrder = savedInstanceState.getInt("sort_order");
            mDateMode = savedInstanceState.getInt("date_mode");
            mNameMode = savedInstanceState.getInt("name_mode");
            mAgeMode = savedInstanceState.getInt("age_mode");
            getLoaderManager().restartLoader(0, null, this);
        }

        // Without a stored anchor, date sorting starts at day 1 of the current UTC month
        // (Calendar.MONTH is 0-based, so March gives loadBirthdays(1, 2, 0, null)); name and age
        // sorting start at (1, 0, 0, null).
        if (firstVisibleBirthday != null) {
            loadBirthdays(firstVisibleBirthday.dayOfMonth, firstVisibleBirthday.month, firstVisibleBirthday.year, firstVisibleBirthday.name);
        } else {
            if (mSortOrder == 1 || mSortOrder == 2) {
                loadBirthdays(1, Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MONTH), 0, null);
            } else {
                loadBirthdays(1, 0, 0, null);
            }
        }

        Toolbar toolbar = mActivity.getToolbar();
        // Inflated with the toolbar's context so it takes the toolbar theme; it is added to the
        // toolbar below and removed again in onDestroyView.
        mSpinner = (Spinner) LayoutInflater.from(toolbar.getContext()).inflate(R.layout.toolbar_spinner, toolbar, false);
        // The spinner adapter gets the three current mode values so each entry can reflect its own
        // direction.
        mSpinnerAdapter = new BirthdaySpinnerAdapter(mActivity, getString(R.string.birthdays), mActivity.getResources().getStringArray(
                R.array.birthday_spinner_dropdown_entries),
                new int[]{mDateMode, mNameMode, mAgeMode});
        mSpinner.setAdapter(mSpinnerAdapter);
        mSpinner.setSelection(getSpinnerStartSelection(mSortOrder));
        mSpinner.setOnItemSelectedListener(this);
        // The title is cleared so the spinner takes its place in the toolbar.
        toolbar.setTitle(null);
        toolbar.addView(mSpinner);

        // Periodic card updates are scheduled only when contacts permission is held and the
        // birthday calendar exists.
        if (PermissionGroupHelper.hasContactsPermission(mActivity) && SettingsHelper.Birthday.isBirthdayCalendarCreated(mActivity)) {
            // Schedule periodic birthday card updates if the birthday calendar exists
            UpdateBirthdayWorker.scheduleWorkEvery15Minutes(mActivity, false);
        }

        mActivity.showAds();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Save in settings as well
        SettingsHelper.Birthday.setBirthdaySortOrder(mActivity, mSortOrder);

        // Clear any stored arguments
        if (getArguments() != null) {
            getArguments().clear();
        }

        if (mRecyclerView != null && mAdapter != null) {
            // Anchor row: position 0 stays 0, any other first visible position uses the next row;
            // with first visible 4 the lookup reads item 5.
            int lookupPos = mRecyclerViewManager.findFirstVisibleItemPosition() != 0
                    ? mRecyclerViewManager.findFirstVisibleItemPosition() + 1 : 0;
            // If no item exists at that position, no anchor is stored and only the top offset is
            // kept.
            Birthday lookup = (Birthday) mAdapter.getItem(lookupPos);

            if (lookup != null) {
                getArguments().putParcelable("firstVisibleBirthday", lookup);
            }

            // Read back as mRestoreTop in onActivityCreated.
            getArguments().putInt("firstVisibleBirthdayTop", getScrollToTop());
        }

        getArguments().putBoolean("individualSelection", mOnlyIndividualSelection);

        if (mAdapter != null) {
            // Read back under "adapter" in onActivityCreated, where its "actionMode" flag restores
            // the selection.
            getArguments().putBundle("adapter", mAdapter.getSaveInstanceState());
        }

        // Stops a running fill so it does not keep working on the list after the fragment is
        // paused.
        if (fillTask != null && !fillTask.isCancelled()) {
            fillTask.cancel(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mAdapter != null) {
            // Selection mode ends here; the selection itself was already saved into the arguments
            // in onPause.
            mAdapter.stopActionMode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rereads the value onPause has just written, so settings are the source for the sort
        // order after a pause.
        mSortOrder = SettingsHelper.Birthday.getBirthdaySortOrder(mActivity);

        // Reattach the item listeners
        if (mAdapter != null) {
            // Reattached because onTouch removes both listeners while a multi-finger gesture is in
            // progress.
            mAdapter.setOnItemClickListener(this);
            mAdapter.setOnItemLongClickListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onActivityCreated when savedInstanceState is not null.
        outState.putInt("sort_order", mSortOrder);
        outState.putInt("date_mode", mDateMode);
        outState.putInt("name_mode", mNameMode);
        outState.putInt("age_mode", mAgeMode);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.fragment_birthdays, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.findItem(R.id.main_today).setVisible(false);
        menu.findItem(R.id.main_create).setVisible(false);

        // Down arrow by default; for the selected entry an odd mode (1, 3, 5) shows the down arrow
        // and an even mode shows the up arrow.
        Drawable arrow = AppCompatResources.getDrawable(mActivity, R.drawable.ic_arrow_bottom_24dp);
        if (mSpinner.getSelectedItemPosition() == 0) {
            arrow = AppCompatResources.getDrawable(mActivity, mDateMode == 1 ? R.drawable.ic_arrow_bottom_24dp :
                    R.drawable.ic_arrow_up_24dp);
        } else if (mSpinner.getSelectedItemPosition() == 1) {
            arrow = AppCompatResources.getDrawable(mActivity, mNameMode == 3 ? R.drawable.ic_arrow_bottom_24dp :
                    R.drawable.ic_arrow_up_24dp);
        } else if (mSpinner.getSelectedItemPosition() == 2) {
            arrow = AppCompatResources.getDrawable(mActivity, mAgeMode == 5 ? R.drawable.ic_arrow_bottom_24dp :
                    R.drawable.ic_arrow_up_24dp);
        }
        MenuItem addBirthdayMenuItem = menu.findItem(R.id.main_create_birthday);
        // Both the sort arrow and the add-birthday icon are tinted with the action bar content
        // color of the current theme.
        int color = ThemeUtil.getActionbarContentColor(mActivity, Settings.Themecolor.getTheme(mActivity));
        Util.colorizeDrawable(arrow, color);
        Util.colorizeDrawable(addBirthdayMenuItem.getIcon(), color);
        menu.findItem(R.id.birthday_sort_arrow).setIcon(arrow);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Flips the direction of the selected entry: date 1↔2, name 3↔4, age 5↔6. The new value
        // becomes both the sort order and that entry's remembered mode, so with name mode 3 the
        // order becomes 4.
        if (id == R.id.birthday_sort_arrow) {
            if (mSpinner.getSelectedItemPosition() == 0) {
                mSortOrder = mDateMode == 1 ? 2 : 1;
                mDateMode = mSortOrder;
            } else if (mSpinner.getSelectedItemPosition() == 1) {
                mSortOrder = mNameMode == 3 ? 4 : 3;
                mNameMode = mSortOrder;
            } else if (mSpinner.getSelectedItemPosition() == 2) {
                mSortOrder = mAgeMode == 5 ? 6 : 5;
                mAgeMode = mSortOrder;
            }
            // refreshList true keeps the first visible birthday as the anchor instead of jumping
            // to a default position.
            changeSortOrder(mSortOrder, true);
            mSpinnerAdapter.setSortModes(new int[]{mDateMode, mNameMode, mAgeMode});
            return true;
        } else if (id == R.id.birthday_existing_contact) {
            // Without contacts permission the action code is stored and a permission request is
            // made; permissionGranted then runs the same method.
            if (PermissionGroupHelper.hasContactsPermission(mActivity)) {
                openContactAppToEditContact();
            } else {
                mClickedMenuItem = 12;
                mActivity.requestContactPermission(this, getString(R.string.permission_contacts_desc_birthdays), null, this);
            }
            return true;
        } else if (id == R.id.birthday_new_contact) {
            if (PermissionGroupHelper.hasContactsPermission(mActivity)) {
                addBirthdayAndCreateContact();
            } else {
                mClickedMenuItem = 13;
                mActivity.requestContactPermission(this, getString(R.string.permission_contacts_desc_birthdays), null, this);
            }
            return true;
        } else if (id == R.id.birthday_new_bc) {
            // Results for request 3000 reach onActivityResult, which passes the data to
            // activateCollectionIfNecessary.
            startActivityForResult(EditActivity.getCreateIntent(mActivity, new Birthday()), 3000);
            return true;
        } else if (id == R.id.birthday_individual_selection) {
            mAdapter.startActionMode(true);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void permissionGranted(String[] permissions) {
        // Resumes the stored action only when the granted set equals PermissionGroup.CONTACTS
        // exactly; other grants are ignored.
        if (permissions != null && Arrays.equals(permissions, PermissionGroup.CONTACTS)) {
            // Permissions granted: continue the action that requested them
            switch (mClickedMenuItem) {
                case 12:
                    openContactAppToEditContact();
                    break;
                case 13:
                    addBirthdayAndCreateContact();
                    break;
                case 14:
                    loadBirthdays();
                    break;
            }
        }
    }

    private void openContactAppToEditContact() {
        // Opens the system contact picker; the chosen contact comes back under request 3452.
        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(i, 3452);
    }

    private void addBirthdayAndCreateContact() {
        startActivityForResult(EditActivity.getCreateIntentBirthdayWithNewContact(mActivity, new Birthday()),
                3000);
    }

    /**
     * Hides the empty view and makes the loading view the list's empty view, so the progress bar
     * shows while the list is empty. It triggers an immediate card update when the birthday
     * calendar exists, then reloads.
     */
    private void showProgressBarAndLoadBirthdays() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }

        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }

        if (mRecyclerView != null) {
            mRecyclerView.setEmptyView(mLoadingView);
        }

        if (SettingsHelper.Birthday.isBirthdayCalendarCreated(mActivity)) {
            // Update the birthday cards right away
            UpdateBirthdayWorker.scheduleWorkNow(mActivity, false);
        }

        loadBirthdays();
    }

    /**
     * Invalidating the menu makes onPrepareOptionsMenu redraw the arrow. With refreshList true the
     * current first visible birthday is kept as the anchor. Otherwise ascending date (1) starts at
     * day 1 and descending date (2) at day 31 of the current UTC month, and every other order
     * starts at (1, 0, 0, null).
     */
    public void changeSortOrder(int sortOrder, boolean refreshList) {
        mSortOrder = sortOrder;
        mActivity.invalidateOptionsMenu();

        if (mAdapter.actionModeActive()) {
            // Retain selected items that are still displayed
            mAdapter.retainSelectedIds();
        }

        if (refreshList) {
            loadBirthdays();
        } else {
            if (sortOrder == 1) {
                loadBirthdays(1, Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MONTH), 0, null);
            } else if (sortOrder == 2) {
                loadBirthdays(31, Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MONTH), 0, null);
            } else {
                loadBirthdays(1, 0, 0, null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 3452 is the contact pick, 5421 the list picker built by
        // handleChosenContact, and 3000 the editor.
        if (requestCode == 3452) {
            if (resultCode == Activity.RESULT_OK) {
                mDialogLinkedContact = LinkedContact.getLinkedContactFromIntent(mActivity, data);
                mDialogBirthdays = BirthdayLoaderHelper.loadBirthdaysFromIntent(mActivity, data);
                handleChosenContact(mDialogLinkedContact, mDialogBirthdays, null, this);
            }
        } else if (requestCode == 5421) {
            if (resultCode == Activity.RESULT_OK) {
                // Picker row 0 is the question header, so rows shift down by one. With two
                // entries, row 1 gives entry 0, row 3 gives position 2, which equals the size and
                // means "create new". A missing extra (-1) becomes -2 and is ignored.
                int position = data.getIntExtra("selected_position", -1);
                position--;
                if (position >= 0) {
                    if (position < mDialogBirthdays.size()) {
                        // Rereads the stored entry by dataId. When none exists the chosen entry is
                        // linked to the contact and given its account id; otherwise the stored
                        // values are merged in.
                        Birthday exists = BirthdayLoaderHelper.loadBirthdayFromDataID(mActivity, ((Birthday) mDialogBirthdays.get(position)).dataId);
                        if (exists == null) {
                            ((Birthday) mDialogBirthdays.get(position)).setLinkedContact(mDialogLinkedContact);
                            ((Birthday) mDialogBirthdays.get(position)).loadAccountId(mActivity);
                        } else {
                            //Update values (some attributes can be overwritten)
                            compareBirthdays(mActivity, (Birthday) mDialogBirthdays.get(position), exists, mDialogLinkedContact);
                        }
                        startActivityForResult(EditActivity.getEditIntent(mActivity, (BaseItem) mDialogBirthdays.get(position),
                                2), 3000);
                    } else if (position == mDialogBirthdays.size()) {
                        startEditingNewBirthday(mActivity, mDialogLinkedContact, mDialogBirthdays);
                    }
                }
            }
        } else if (requestCode == 3000 && resultCode == Activity.RESULT_OK) {
            if (mActivity != null) {
                mActivity.activateCollectionIfNecessary(data);
            }
        }
    }

    /**
     * Copies stored state from output onto the contact-derived input: ids, account, trashed flag,
     * description and reminders. It does nothing when any argument is null. When the types differ
     * and the stored color equals the input type's default color, the input takes the stored
     * type's color.
     */
    public static void compareBirthdays(Context context, Birthday input, Birthday output, LinkedContact contact) {
        if (context == null || input == null || output == null || contact == null) {
            return;
        }

        input.setId(output.getId());
        input.setItemId(output.getItemId());
        input.setAccountId(output.getAccountId());
        if (output.type != input.getType() && output.getColor() == input.getType().getColor(context)) {
            //Use color from baseType
            input.setCollectionColor(output.type.getColor(context));
            input.setColor(output.type.getColor(context));
        }
        //Keep a stored name that differs from the contact's name
        if (!output.name.equals(contact.getName())) {
            input.name = output.name;
        }
        input.trashed = output.trashed;
        input.setDescription(output.getDescription());

        input.setHasReminders(output.isHasReminders());
        // Reminders are read through the content resolver of the given context.
        input.setReminders(output.getReminders(context.getContentResolver()));

        input.setLinkedContact(contact);
    }

    /**
     * Works from either an activity or a fragment and returns when neither yields a context. No
     * entries leads straight to a new birthday. Otherwise it builds three parallel arrays of size
     * n + 2: index 0 is the question row, 1 to n hold each entry's color, type name and date, and
     * the last index is "create new". With n = 2 the arrays have length 4 and index 3 is "create
     * new".
     */
    public static void handleChosenContact(LinkedContact contact, ArrayList birthdays, Activity activity,
                                           Fragment fragment) {
        Context context = null;
        if (activity != null) {
            context = activity.getApplicationContext();
        } else if (fragment != null && fragment.getActivity() != null) {
            context = fragment.getActivity().getApplicationContext();
        }

        if (context == null) {
            return;
        }

        if (birthdays == null || birthdays.size() == 0) {
            startEditingNewBirthday(activity != null ? activity : fragment.getActivity(), contact, birthdays);
        } else {
            String[] colorNames = new String[birthdays.size() + 2];
            String[] colorLabels = new String[birthdays.size() + 2];
            int[] colorValues = new int[birthdays.size() + 2];

            for (int i = 1; i < colorValues.length - 1; i++) {
                colorValues[i] = ((Birthday) birthdays.get(i - 1)).getColor();
                colorNames[i] = ((Birthday) birthdays.get(i - 1)).type.toString();
                colorLabels[i] = ((Birthday) birthdays.get(i - 1)).date;
            }

            colorNames[0] = "";
            colorLabels[0] = context.getResources().getQuantityString(R.plurals.birthdays_dialog_question, birthdays.size(), contact.getName(),
                    birthdays.size());
            colorValues[0] = 0;

            colorNames[colorNames.length - 1] = context.getString(R.string.create_new);
            colorLabels[colorLabels.length - 1] = "";
            colorValues[colorValues.length - 1] = 0;


            // The picker result comes back under 5421 to whichever activity or fragment opened it.
            Bundle arguments = ListPickerDialogFragment.createBundle(contact.getName(), colorNames, colorLabels, colorValues, 1 + birthdays.size(),
                    0);
            if (activity != null) {
                DialogActivity.open(activity, 5421, ListPickerDialogFragment.class, arguments);
            } else {
                DialogActivity.open(fragment, 5421, ListPickerDialogFragment.class, arguments);
            }
        }
    }

    /**
     * Prefills a new birthday from the contact. With no existing entries it loads data from the
     * raw contact and uses type BIRTHDAY. Otherwise it takes the raw contact id from the first
     * entry and uses ANNIVERSARY if any entry is already a BIRTHDAY, else BIRTHDAY.
     */
    private static void startEditingNewBirthday(Activity activity, LinkedContact contact, ArrayList birthdays) {
        Birthday birthday = new Birthday();
        birthday.applyLinkedContact(contact);
        birthday.setTitle(birthday.name);
        if (birthdays == null || birthdays.size() == 0) {
            BirthdayLoaderHelper.loadFromRawContact(activity, birthday, contact);
            birthday.setType(BirthdayType.Type.BIRTHDAY, activity);
            // Started from the activity with code 30, so the result is delivered to the activity,
            // not to this fragment.
            activity.startActivityForResult(EditActivity.getCreateIntent(activity, birthday), 30);
        } else {
            boolean hasBirthday = false;
            birthday.rawContactId = ((Birthday) birthdays.get(0)).rawContactId;
            birthday.loadAccountId(activity);
            // Stops at the first BIRTHDAY entry; one is enough to choose ANNIVERSARY.
            for (Object o : birthdays) {
                if (((Birthday) o).getType() == BirthdayType.Type.BIRTHDAY) {
                    hasBirthday = true;
                    break;
                }
            }
            if (hasBirthday) {
                birthday.setType(BirthdayType.Type.ANNIVERSARY, activity);
            } else {
                birthday.setType(BirthdayType.Type.BIRTHDAY, activity);
            }
            activity.startActivityForResult(EditActivity.getCreateIntent(activity, birthday), 30);
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // In selection mode a click toggles the row's check; otherwise it opens the event view.
        if (mAdapter.actionModeActive()) {
            mAdapter.setChecked(position);
        } else {
            mActivity.showEvent((BaseItem) mAdapter.getItem(position), -1);
            mActivity.changeNavigation(-1, true);
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position, long id) {
        if (mAdapter.actionModeActive()) {
            mAdapter.setChecked(position);
        } else {
            // Outside selection mode a long click opens the editor directly, with no result
            // expected.
            Intent i = EditActivity.getEditIntent(mActivity, (BaseItem) mAdapter.getItem(position), 2);
            mActivity.startActivity(i);
        }

        return true;
    }

    /**
     * Reanchors at the current first visible row using the same rule as onPause and records the
     * offset. It falls back to (1, 0, 0, null) when no item is there or the views were never set
     * up.
     */
    public void loadBirthdays() {
        if (mAdapter != null && mRecyclerView != null) {
            Birthday lookupBirthday;
            int lookupPos = mRecyclerViewManager.findFirstVisibleItemPosition() != 0
                    ? mRecyclerViewManager.findFirstVisibleItemPosition() + 1 : 0;
            lookupBirthday = (Birthday) mAdapter.getItem(lookupPos);
            mRestoreTop = getScrollToTop();
            if (lookupBirthday != null) {
                loadBirthdays(lookupBirthday.dayOfMonth, lookupBirthday.month, lookupBirthday.year, lookupBirthday.name);
            } else {
                loadBirthdays(1, 0, 0, null);
            }
        } else {
            loadBirthdays(1, 0, 0, null);
        }

    }

    public void loadBirthdays(int dayOfMonth, int month, int year, String name) {
        // Cancelling first ensures only the newest task fills the adapter; cancel(true) may
        // interrupt the running one.
        if (fillTask != null && !fillTask.isCancelled()) {
            fillTask.cancel(true);
        }

        // The task also receives the activity's current query and every view it updates, including
        // the empty text, arrow and empty view.
        fillTask = new FillBirthdayAdapterTask(mActivity, mSortOrder, dayOfMonth, month, year, name, mActivity.getQuery(), mAdapter, mRecyclerView,
                mRecyclerViewManager, this, mEmptyTextView, mEmptyViewArrow,
                mEmptyView, mRestoreTop);
        fillTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Id 0 loads birthday types and any other id loads birthdays. The cursors serve only as
        // change signals, since onLoadFinished never reads them.
        if (id == 0) {
            return new CursorLoader(mActivity, TasksContract.BirthdayTypes.CONTENT_URI, null, null, null, null);
        } else {
            return new CursorLoader(mActivity, TasksContract.Birthdays.CONTENT_URI, null, null, null, null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each finish of the type loader restarts the birthday loader, so a change to types leads
        // to a birthday reload and then a refill.
        if (loader.getId() == 0) {
            //Birthday types (colors) loaded -> load birthdays
            getLoaderManager().restartLoader(1, null, this);
        } else if (loader.getId() == 1) {
            //Birthdays loaded
            if (!mFirstLoad) {
                loadBirthdays();
            } else {
                mFirstLoad = false;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //Empty
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mActivity != null && mActivity.getToolbar() != null) {
            mActivity.getToolbar().removeView(mSpinner);
        }
    }

    public void updateEmptyViewArrow() {
        // Positions the empty-state arrow under the add-birthday menu icon found in the activity's
        // layout.
        View v = mActivity.findViewById(R.id.main_create_birthday);

        if (mEmptyView != null && v != null) {
            int[] iconPos = new int[2];
            v.getLocationOnScreen(iconPos);

            ViewGroup.LayoutParams params = mEmptyViewArrow.getLayoutParams();
            int arrowWidth = getResources().getDimensionPixelSize(R.dimen.empty_view_arrow_width) / 2;
            int viewHalf = v.getWidth() / 2;

            // Arrow width = icon x on screen + half the icon width + half the arrow dimension;
            // with x 900, width 96 and dimension 48 this gives 900 + 48 + 24 = 972.
            params.width = iconPos[0] + viewHalf + arrowWidth;
            if (PermissionGroupHelper.hasContactsPermission(mActivity)) {
                mEmptyTextView.setText(mActivity.getString(R.string.birthdays_empty));
                mEmptyViewArrow.setVisibility(View.VISIBLE);
                mEmptyTextView.setClickable(false);
            } else {
                mEmptyTextView.setText(mActivity.getString(R.string.birthdays_empty_no_permission));
                mEmptyViewArrow.setVisibility(View.INVISIBLE);
                mEmptyTextView.setClickable(true);
                // Tapping the no-permission text reloads when permission is now held; otherwise it
                // stores code 14 and requests it.
                mEmptyTextView.setOnClickListener(v1 -> {
                    if (PermissionGroupHelper.hasContactsPermission(mActivity)) {
                        showProgressBarAndLoadBirthdays();
                    } else {
                        mClickedMenuItem = 14;
                        mActivity.requestContactPermission(this, getString(R.string.permission_contacts_desc_birthdays), null, this);
                    }
                });
            }
        } else if (mEmptyView != null) {
            // When the icon is not found the arrow is hidden and the menu invalidated.
            mEmptyViewArrow.setVisibility(View.INVISIBLE);
            mActivity.invalidateOptionsMenu();
        }
    }

    public int getScrollToTop() {
        // First visible position plus one; this is stored as the restore offset for the fill task.
        return mRecyclerViewManager.findFirstVisibleItemPosition() + 1;
    }

    /**
     * Stores a sort order into the mode field of its group; values outside 1 to 6 change nothing.
     */
    protected void setSavedModeDirection(int state) {
        switch (state) {
            case 1:
                mDateMode = 1;
                break;
            case 2:
                mDateMode = 2;
                break;
            case 3:
                mNameMode = 3;
                break;
            case 4:
                mNameMode = 4;
                break;
            case 5:
                mAgeMode = 5;
                break;
            case 6:
                mAgeMode = 6;
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Saves the old order into its group's mode, then takes the new entry's remembered mode.
        // With name descending (4) and date mode 2, picking date sets mNameMode to 4 and
        // mSortOrder to 2. Positions outside 0 to 2 fall back to 1.
        int oldSortOrder = mSortOrder;
        switch (position) {
            case 0:
                setSavedModeDirection(oldSortOrder);
                mSortOrder = mDateMode;
                break;
            case 1:
                setSavedModeDirection(oldSortOrder);
                mSortOrder = mNameMode;
                break;
            case 2:
                setSavedModeDirection(oldSortOrder);
                mSortOrder = mAgeMode;
                break;
            default:
                mSortOrder = 1;
        }

        mSpinnerAdapter.setSortModes(new int[]{mDateMode, mNameMode, mAgeMode});

        // Reloads with the default anchor only when the order changed; otherwise only the arrow is
        // refreshed.
        if (oldSortOrder != mSortOrder) {
            changeSortOrder(mSortOrder, false);
        } else {
            mActivity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //Empty
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The existing early return skips the gesture handling below when this setting is 10.
        if (Settings.LanguageAndHandling.getThreeFingerTab(mActivity) == 10) {
            //Ignore three finger tab
            return false;
        }

        // A first finger restores the item listeners. A second finger removes them so the gesture
        // does not count as a row click, and exactly three pointers call performThreeFingerTab
        // with 9. Returning false lets the list keep handling the touch.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mAdapter.setOnItemClickListener(this);
                mAdapter.setOnItemLongClickListener(this);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                //Remove click listener to prevent event click
                mAdapter.setOnItemClickListener(null);
                mAdapter.setOnItemLongClickListener(null);
                if (event.getPointerCount() == 3) {
                    Util.performThreeFingerTab(mActivity, 9);
                }
                break;
        }

        return false;
    }

    @Override
    public int getFragmentPosition() {
        return 9;
    }

    //Update nothing
    @Override
    public void updateShownTime(boolean moveTime, boolean moveToFront) {
        //Empty
    }

    @Override
    public int showFavoriteBar() {
        return 2;
    }

    @Override
    public boolean showUpIndicator() {
        return true;
    }

    @Override
    public boolean showMainMenu() {
        return true;
    }

    @Override
    public void permissionNotGranted(String[] permissions, boolean set) {
        // Not handled
    }

    /**
     * Maps a sort order to a spinner entry: 3 or 4 gives 1 (name), 5 or 6 gives 2 (age), and any
     * other value gives 0 (date).
     */
    protected int getSpinnerStartSelection(int sortOrder) {
        switch (sortOrder) {
            case 3:
            case 4:
                return 1;
            case 5:
            case 6:
                return 2;
            case 1:
            case 2:
            default:
                return 0;
        }
    }
}
