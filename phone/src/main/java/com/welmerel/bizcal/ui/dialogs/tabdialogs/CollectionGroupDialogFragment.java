/*
 * Shows a three-tab dialog that creates or edits a collection group, which is a named, colored set
 * of calendars, tasklists and birthday types. onCreate either restores the item lists, the group
 * and the selected positions from saved state, or loads them fresh and marks the items already in
 * an existing group. One chooser adapter per tab holds that tab's selection, and its count appears
 * as the tab title. The title-bar icons open a color picker or a delete confirmation. The positive
 * button checks the name, gathers the selected items from all three tabs into the group and saves
 * it.
 */
package com.welmerel.bizcal.ui.dialogs.tabdialogs;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.welmerel.androidextensions.stickyrecyclerview.EmptyRecyclerView;
import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.CollectionGroup;
import com.welmerel.bizcal.data.model.birthday.BirthdayType;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.BirthdayLoaderHelper;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.ops.CollectionGroupLoaderHelper;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.content.manage.ManageFragment;
import com.welmerel.bizcal.ui.dialogs.CalendarChooseDialogRecyclerViewAdapter;
import com.welmerel.bizcal.ui.dialogs.ColorPickerDialogFragment;
import com.welmerel.bizcal.ui.dialogs.MessageDialogFragment;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.SharedColorUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class CollectionGroupDialogFragment extends TabBarDialogFragment {

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate when the fragment is
     * recreated.
     */
    private static final String EXTRA_CALENDARS = "key.extra.calendars";
    private static final String EXTRA_TASKLISTS = "key.extra.tasklists";
    private static final String EXTRA_BIRTHDAY_TYPES = "key.extra.birthday.types";
    private static final String EXTRA_COLLECTION_GROUP = "key.extra.collection.group";

    /**
     * Stored selections are indexes into the saved lists, so they stay valid only because the
     * lists are restored in the same order.
     */
    private static final String EXTRA_SELECTED_POSITIONS_CALENDARS = "key.extra.selected.positions.calendars";
    private static final String EXTRA_SELECTED_POSITIONS_TASKLISTS = "key.extra.selected.positions.tasklists";
    private static final String EXTRA_SELECTED_POSITIONS_BIRTHDAY_TYPES = "key.extra.selected.positions.birthday.types";

    /**
     * This key holds mInitialTabPos, the tab chosen in onCreate, not whichever page was showing
     * when the state was saved.
     */
    private static final String EXTRA_TAB_POSITION = "key.extra.tab.position";

    private EditText mNameEdit;

    private CalendarChooseDialogRecyclerViewAdapter mCalendarAdapter;
    private CalendarChooseDialogRecyclerViewAdapter mTasklistAdapter;
    private CalendarChooseDialogRecyclerViewAdapter mBirthdayAdapter;

    /**
     * Raw lists of BaseCollection subclasses, cast to ArrayList<BaseCollection> wherever they are
     * iterated; their order defines the adapter positions.
     */
    private ArrayList mCalendars;
    private ArrayList mTasklists;
    private BirthdayType[] mBirthdayTypes;

    /**
     * The group being edited (loaded by id) or a new one built in onCreate; it is mutated in place
     * and saved on the positive button.
     */
    private CollectionGroup mCollectionGroup;

    private String mCollectionId;
    /**
     * Page index to open: 0 calendars, 1 tasklists, 2 birthday types, matching getTabContentView.
     */
    private int mInitialTabPos;
    /**
     * Base palette used for the default color of a new group, for the color picker and for
     * encoding the stored color code.
     */
    private int[] mColors;


    /**
     * Forwards collectionId and groupCount as the two trailing args that the constructor unpacks;
     * a null collectionId makes the dialog create a new group.
     */
    public static void showDialog(BaseActivity activity, Fragment caller, String tag, OnDialogFinishedListener dialogFinishedListener, String collectionId, int groupCount) {
        showDialog(CollectionGroupDialogFragment.class, activity, caller, tag, R.string.cancel, R.string.save, null,  null, null, dialogFinishedListener, collectionId, groupCount);
    }

    // Default constructor required
    public CollectionGroupDialogFragment() {
        super();
    }

    /**
     * args are read only when exactly two are given: a String id (may be null) and an int group
     * count. With the default constructor both fields keep their defaults, and onCreate then
     * depends on saved state.
     */
    public CollectionGroupDialogFragment(int positiveButtonText, int negativeButtonText, Fragment caller, OnPositiveButtonClickedListener positiveButtonClickedListener, OnNegativeButtonClickedListener negativeButtonClickedListener, OnCancelledListener cancelledListener, OnDialogFinishedListener dialogFinishedListener, Object... args) {
        super(positiveButtonText, negativeButtonText, caller, positiveButtonClickedListener, negativeButtonClickedListener, cancelledListener, dialogFinishedListener);
        if (args != null && args.length == 2) {
            mCollectionId = (String) args[0];
            mGroupCount = (int) args[1];
        }
    }

    /**
     * mGroupCount only picks the default color of a new group; mEditing is true when the group
     * already has an id.
     */
    private int mGroupCount;
    private boolean mEditing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mColors = EventUtil.GOOGLE_CALENDAR_COLORS;

        ArrayList<Integer> preSelectedCalendars;
        ArrayList<Integer> preSelectedTasklists;
        ArrayList<Integer> preSelectedBirthdayTypes;

        // Restore path: the lists come back from the bundle instead of being queried again.
        // Birthday types are converted from the saved list back to an array.
        if (savedInstanceState != null) {
            mCalendars = savedInstanceState.getParcelableArrayList(EXTRA_CALENDARS);
            mTasklists = savedInstanceState.getParcelableArrayList(EXTRA_TASKLISTS);
            ArrayList birthdayTypes = savedInstanceState.getParcelableArrayList(EXTRA_BIRTHDAY_TYPES);
            if (birthdayTypes != null) {
                mBirthdayTypes = (BirthdayType[]) birthdayTypes.toArray(new BirthdayType[0]);
            }
            mCollectionGroup = savedInstanceState.getParcelable(EXTRA_COLLECTION_GROUP);
            mInitialTabPos = savedInstanceState.getInt(EXTRA_TAB_POSITION);

            preSelectedCalendars = savedInstanceState.getIntegerArrayList(EXTRA_SELECTED_POSITIONS_CALENDARS);
            preSelectedTasklists = savedInstanceState.getIntegerArrayList(EXTRA_SELECTED_POSITIONS_TASKLISTS);
            preSelectedBirthdayTypes = savedInstanceState.getIntegerArrayList(EXTRA_SELECTED_POSITIONS_BIRTHDAY_TYPES);
        } else {
            // A null calendar result becomes an empty list, so the size checks and loops below
            // never see null.
            CalendarModel[] calendarArray = CalendarLoaderHelper.loadCalendars(mActivity, false, true, false, SettingsHelper.Setup.getMsSyncExchangeAccounts(mActivity));
            if (calendarArray != null) {
                mCalendars = new ArrayList<>(Arrays.asList(calendarArray));
            } else {
                mCalendars = new ArrayList<>();
            }
            mTasklists = new ArrayList<>();

            Cursor tasklistsCursor = mActivity.getContentResolver().query(TasksContract.Tasklists.CONTENT_URI, null, null, null, null);
            if (tasklistsCursor != null) {
                // The cursor is set before the first row so that moveToNext visits every row,
                // starting at the first.
                tasklistsCursor.moveToPosition(-1);
                while (tasklistsCursor.moveToNext()) {
                    Tasklist tasklist = new Tasklist().fromCursor(tasklistsCursor, mActivity);
                    mTasklists.add(tasklist);
                }
                tasklistsCursor.close();
            }

            mBirthdayTypes = BirthdayLoaderHelper.loadBirthdayTypes(mActivity);

            preSelectedCalendars = new ArrayList<>();
            preSelectedTasklists = new ArrayList<>();
            preSelectedBirthdayTypes = new ArrayList<>();

            if (mCollectionId != null) {
                // The loader receives the freshly loaded lists, presumably so that the group's
                // members can be matched against them.
                mCollectionGroup = CollectionGroupLoaderHelper.loadCollectionGroup(mActivity, mCollectionId, mCalendars, mTasklists, mBirthdayTypes);

                // determine pre-selected items in calendars, tasklists, birthday types

                if (mCollectionGroup.getCollections() != null) {
                    // For each member of the group, every list is scanned linearly for the same
                    // id, and the index of the first match in each list is recorded. Example: a
                    // member whose id equals the tasklist at index 2 adds 2 to
                    // preSelectedTasklists.
                    for (BaseCollection collection : mCollectionGroup.getCollections()) {
                        int i = 0;
                        for (BaseCollection calendar : (ArrayList<BaseCollection>) mCalendars) {
                            if (calendar.getId().equals(collection.getId())) {
                                preSelectedCalendars.add(i);
                                break;
                            }
                            i++;
                        }
                        i = 0;
                        for (BaseCollection tasklist : (ArrayList<BaseCollection>) mTasklists) {
                            if (tasklist.getId().equals(collection.getId())) {
                                preSelectedTasklists.add(i);
                                break;
                            }
                            i++;
                        }
                        i = 0;
                        for (BirthdayType birthdayType : mBirthdayTypes) {
                            if (birthdayType.getId().equals(collection.getId())) {
                                preSelectedBirthdayTypes.add(i);
                                break;
                            }
                            i++;
                        }
                    }
                }
            } else {
                // New group: visible by default, with its color picked by index (groupCount + 1)
                // modulo the palette length. Example: with 2 existing groups and a 10-color
                // palette, entry 3 is used. The original color is set to the same palette value.
                mCollectionGroup = new CollectionGroup();
                mCollectionGroup.setVisible(true);
                int groupCount = mGroupCount + 1;
                int color = mColors[groupCount % mColors.length];
                mCollectionGroup.setColor(color);
                mCollectionGroup.setOriginalColor(color);
            }
        }

        // Computed after both branches, so a restored group that keeps its id still counts as
        // being edited.
        mEditing = mCollectionGroup.getId() != null;

        // Each adapter gets an array built from its list in the same order, so adapter positions
        // equal list indexes. The selection callback refreshes the current tab title with the new
        // count.
        mCalendarAdapter = new CalendarChooseDialogRecyclerViewAdapter(mActivity, this, (BaseCollection[]) mCalendars.toArray(new BaseCollection[0]), collection -> setCurrentTabTitle(getAdapterTabTitle(mCalendarAdapter)), null, false, true);
        mTasklistAdapter = new CalendarChooseDialogRecyclerViewAdapter(mActivity, this, (BaseCollection[]) mTasklists.toArray(new BaseCollection[0]), collection -> setCurrentTabTitle(getAdapterTabTitle(mTasklistAdapter)), null, false, true);
        mBirthdayAdapter = new CalendarChooseDialogRecyclerViewAdapter(mActivity, this, mBirthdayTypes, collection -> setCurrentTabTitle(getAdapterTabTitle(mBirthdayAdapter)), null, false, true);

        // With no calendars, the dialog starts on tasklists. The first tab with a preselected item
        // then overrides that choice. Example: no calendars and one birthday type selected gives
        // tab 2. This runs on restore too and can replace the saved tab.
        if (mCalendars.size() == 0) {
            mInitialTabPos = 1;
        }
        if (preSelectedCalendars.size() > 0) {
            mInitialTabPos = 0;
        } else if (preSelectedTasklists.size() > 0) {
            mInitialTabPos = 1;
        } else if (preSelectedBirthdayTypes.size() > 0) {
            mInitialTabPos = 2;
        }

        // Selections are applied only after all three adapters exist.
        mCalendarAdapter.setSelectedPositions(preSelectedCalendars);
        mTasklistAdapter.setSelectedPositions(preSelectedTasklists);
        mBirthdayAdapter.setSelectedPositions(preSelectedBirthdayTypes);
    }

    /**
     * Returns an empty title when nothing is selected, otherwise the count in parentheses; three
     * selected items give "(3)".
     */
    private String getAdapterTabTitle(CalendarChooseDialogRecyclerViewAdapter adapter) {
        return adapter.getSelectedPositions().size() == 0 ? "" : "(" + adapter.getSelectedPositions().size() + ")";
    }

    @Override
    public int getContentViewResId() {
        return R.layout.dialog_group_edit;
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        View v = super.getContentView(savedInstanceState);

        mNameEdit = v.findViewById(R.id.group_edit_name);
        // The field is pre-filled with the group name. The watcher clears the error set by
        // onPositiveButtonClicked as soon as the field is non-empty again.
        mNameEdit.setText(mCollectionGroup.getName());
        mNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!TextUtils.isEmpty(mNameEdit.getText()))
                    mNameEdit.setError(null);
            }
        });

        // Opens the tab chosen in onCreate.
        setPage(mInitialTabPos);

        return v;
    }


    /**
     * Each page inflates a fresh list and picks its adapter by page index; any other index leaves
     * the list without an adapter. The empty view appears when the adapter has no items. The page
     * adds itself to the container before returning.
     */
    @Override
    protected View getTabContentView(LayoutInflater inflater, ViewGroup container, int page) {
        View tabContent = inflateThemedView(mActivity, R.layout.dialog_group_edit_page);
        EmptyRecyclerView recyclerView = tabContent.findViewById(R.id.dialog_group_edit_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        switch (page) {
            case 0:
                recyclerView.setAdapter(mCalendarAdapter);
                break;
            case 1:
                recyclerView.setAdapter(mTasklistAdapter);
                break;
            case 2:
                recyclerView.setAdapter(mBirthdayAdapter);
                break;
        }

        View emptyView = tabContent.findViewById(R.id.dialog_calendarchoose_empty);
        recyclerView.setEmptyView(emptyView);

        container.addView(tabContent);

        return tabContent;
    }

    /**
     * Icons, content descriptions and titles must stay in the same order as the page indexes in
     * getTabContentView.
     */
    @Override
    protected int[] getTabDrawableResIds() {
        return new int[] {R.drawable.ic_event_24dp, R.drawable.ic_checkedbox_24dp, R.drawable.ic_cake_24dp};
    }

    @Override
    protected String[] getTabContentDescriptions() {
        return new String[] {mActivity.getString(R.string.calendars), mActivity.getString(R.string.tasklists), mActivity.getString(R.string.birthdays)};
    }

    @Override
    protected String[] getTabTitles() {
        // Titles show selection counts, matching what the adapter callbacks set later.
        return new String[] {getAdapterTabTitle(mCalendarAdapter), getAdapterTabTitle(mTasklistAdapter), getAdapterTabTitle(mBirthdayAdapter)};
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The lists, the group, the tab and the selections are saved so that onCreate can rebuild
        // without querying again. Birthday types are converted to a list and skipped when null.
        outState.putParcelableArrayList(EXTRA_CALENDARS, mCalendars);
        outState.putParcelableArrayList(EXTRA_TASKLISTS, mTasklists);
        if (mBirthdayTypes != null)
            outState.putParcelableArrayList(EXTRA_BIRTHDAY_TYPES, new ArrayList<Parcelable>(Arrays.asList(mBirthdayTypes)));

        outState.putParcelable(EXTRA_COLLECTION_GROUP, mCollectionGroup);
        outState.putInt(EXTRA_TAB_POSITION, mInitialTabPos);

        outState.putIntegerArrayList(EXTRA_SELECTED_POSITIONS_CALENDARS, mCalendarAdapter.getSelectedPositions());
        outState.putIntegerArrayList(EXTRA_SELECTED_POSITIONS_TASKLISTS, mTasklistAdapter.getSelectedPositions());
        outState.putIntegerArrayList(EXTRA_SELECTED_POSITIONS_BIRTHDAY_TYPES, mBirthdayAdapter.getSelectedPositions());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void handleListenersOrientationChange(String tag) {
        // For the dialog created from the menu with a ManageFragment caller, installs a finished
        // listener that shows the group-created toast with the dialog result.
        if ("TAG:collection.group.dialog.fragment.create.from.menu".equals(tag)) {
            if (mCallerFragment instanceof ManageFragment) {
                setDialogFinishedListener((payload, dialogResult) -> ((ManageFragment)mCallerFragment).showGroupCreatedToast(dialogResult));
            }
        }
    }


    @Override
    public int getTitleBarBackgroundColor() {
        // The title bar takes the group color; setCollectionColor repaints it after a new color is
        // picked.
        return mCollectionGroup.getColor();
    }

    @Override
    protected String getTitle() {
        return mActivity.getString(mEditing ? R.string.edit_group : R.string.create_group);
    }

    @Override
    protected int getActionIconDrawable() {
        return R.drawable.ic_color_lens_24dp;
    }

    @Override
    protected int getActionIcon2Drawable() {
        // The delete icon is offered only for an existing group; a new group gets 0.
        return mEditing ? R.drawable.ic_delete_24dp : 0;
    }

    @Override
    protected String getActionIconToolTip() {
        return mActivity.getString(R.string.change_color);
    }

    @Override
    protected String getActionIcon2ToolTip() {
        return mActivity.getString(R.string.delete_group);
    }

    @Override
    public void onActionIconClicked() {
        // The keyboard is hidden before the picker opens.
        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(mNameEdit.getWindowToken(), 0);
        }

        int[] colorPalette = mColors;
        // When the calendar color theme setting is on, each palette entry is replaced by its
        // darker variant. setCollectionColor maps the picked darker color back to its base entry.
        if (SettingsHelper.UiCalendarColors.getCalendarColorTheme(mActivity)) {
            colorPalette = new int[mColors.length];
            for (int i = 0; i < mColors.length; i++) {
                colorPalette[i] = SharedColorUtil.getDarkerCalendarColor(mColors[i]);
            }
        }

        // The current color is passed both as the selection and as the revert color; the result
        // goes to setCollectionColor.
        ColorPickerDialogFragment.showDialog(mActivity, this, "TAG:color.picker.dialog.fragment.group.edit.calendar.color", this::setCollectionColor, colorPalette, mCollectionGroup.getColor(), true, false, 4, mActivity.getString(R.string.revert_color), mCollectionGroup.getColor(), false, false, null, new int[0], null, -1, false, false, null);
    }

    @Override
    public void onActionIcon2Clicked() {
        // Deletion happens only after the user confirms in the message dialog.
        MessageDialogFragment.showDialog(mActivity, this, "TAG:message.dialog.fragment.delete.collection.group", R.string.cancel, R.string.delete, payload -> deleteCollectionAndFinishDialog(), null, mActivity.getString(R.string.delete), mActivity.getString(R.string.collectiongroup_delete_confirm));
    }

    public void deleteCollectionAndFinishDialog() {
        // Deletes through the model, then closes the dialog with false.
        mCollectionGroup.delete(mActivity);
        finishDialogAndPopFragment(false);
    }

    /**
     * Builds the stored code: a palette pick is stored as its base palette value, and a custom
     * color as the negated color. A missing color falls back to the current one, which means no
     * change, and a missing flag counts as a palette pick. Example: with the theme on, picking the
     * darker variant of entry C stores C; a color matching no darker entry stores -selected.
     */
    public void setCollectionColor(Bundle payload) {
        if(payload != null) {
            boolean isSaveNeeded = false;
            int selectedColor = payload.getInt("content_selected_color", mCollectionGroup.getColor());
            boolean isFromPalette = payload.getBoolean("content_is_from_palette", true);

            if (selectedColor != mCollectionGroup.getColor()) {
                isSaveNeeded = true;
            }

            if(isSaveNeeded) {
                int colorCodeForAuthority;

                if (isFromPalette) {
                    if (SettingsHelper.UiCalendarColors.getCalendarColorTheme(mActivity)) {
                        colorCodeForAuthority = -1;
                        for (int color : mColors) {
                            if (selectedColor == SharedColorUtil.getDarkerCalendarColor(color)) {
                                colorCodeForAuthority = color;
                                break;
                            }
                        }

                        // -1 marks that no darker palette entry matched, so the pick is handled as
                        // a custom color.
                        if (colorCodeForAuthority == -1) {
                            // custom color
                            colorCodeForAuthority = selectedColor * -1;
                        }
                    } else {
                        colorCodeForAuthority = selectedColor;
                    }
                } else {
                    colorCodeForAuthority = selectedColor * -1;
                }

                // The shown color is always the picked color, while the original color holds the
                // encoded code.
                mCollectionGroup.setColor(selectedColor);
                mCollectionGroup.setOriginalColor(colorCodeForAuthority);

                setTitleBarBackgroundColor(mCollectionGroup.getColor());
            }
        }
    }

    @Override
    public boolean onPositiveButtonClicked() {
        // An empty name sets an error, focuses the field and returns false without saving
        // anything.
        if(TextUtils.isEmpty(mNameEdit.getText())) {
            mNameEdit.setError(mActivity.getString(R.string.enter_group_name));
            mNameEdit.requestFocus();
            return false;
        }

        // The group gets a favorite position one above the highest favorite among all calendars,
        // tasklists and birthday types. Example: favorites 0, 3 and 5 give the group 6.
        int nextFavoritePos = 0;
        for (BaseCollection collection : (ArrayList<BaseCollection>) mCalendars) {
            nextFavoritePos = Math.max(collection.getFavorite(), nextFavoritePos);
        }
        for (BaseCollection tasklist : (ArrayList<BaseCollection>) mTasklists) {
            nextFavoritePos = Math.max(tasklist.getFavorite(), nextFavoritePos);
        }
        for (BirthdayType birthdayType : mBirthdayTypes) {
            nextFavoritePos = Math.max(birthdayType.getFavorite(), nextFavoritePos);
        }

        // Records the group color as last used; only when that call returns true is the
        // custom-color history updated, with 4 as the count passed.
        if (ColorUtil.saveLastUsedCollectionColor(mActivity, mColors, mCollectionGroup.getColor())) {
            ColorUtil.updateLastUsedCustomColors(mActivity, mCollectionGroup.getColor(), 4);
        }

        // Members are merged in tab order (calendars, tasklists, then birthday types), each in the
        // order returned by getSelectedPositions.
        ArrayList<BaseCollection> mergedCollections = new ArrayList<>();

        for (int pos : mCalendarAdapter.getSelectedPositions()) {
            mergedCollections.add((BaseCollection) mCalendars.get(pos));
        }

        for (int pos : mTasklistAdapter.getSelectedPositions()) {
            mergedCollections.add((BaseCollection) mTasklists.get(pos));
        }

        for (int pos : mBirthdayAdapter.getSelectedPositions()) {
            mergedCollections.add(mBirthdayTypes[pos]);
        }

        mCollectionGroup.setCollections(mergedCollections);
        mCollectionGroup.setName(mNameEdit.getText().toString());
        mCollectionGroup.setFavorite(nextFavoritePos + 1);
        mCollectionGroup.save(mActivity);

        // Only for a new group, each hidden member is made visible and saved on its own; editing
        // leaves member visibility unchanged.
        if (!mEditing) {
            for (BaseCollection collection : mCollectionGroup.getCollections()) {
                if (collection.isVisible() == false) {
                    collection.setVisible(true);
                    collection.save(mActivity);
                }
            }
        }

        // Finishing is left to the base class once the group is saved.
        return super.onPositiveButtonClicked();
    }
}
