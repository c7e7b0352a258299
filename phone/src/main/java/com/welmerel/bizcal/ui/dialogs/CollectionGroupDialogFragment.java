/*
 * A dialog for creating or editing a group of calendars, task lists and birthday types. onCreate
 * loads every available collection into one list and resolves the group from saved state or
 * arguments. getContentView turns that list into a multi-select picker whose positions match list
 * indices. Colour picks are fed back through onActivityResult, which also works out the stored
 * original colour. On save, finish writes the group and returns an action intent to
 * DialogActivity. onSaveInstanceState needs the picker adapter, so it must run after
 * getContentView.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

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
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.ColorTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class CollectionGroupDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Cast from getActivity() in onCreate, so the dialog only works when hosted by a
     * DialogActivity.
     */
    private DialogActivity mActivity;
    private CollectionGroup mCollection;

    private ColorTextView mColorView;
    private EditText mNameEdit;

    /**
     * Palette offered by the colour picker, also used to choose a new group's default colour and
     * to map darkened picks back to base colours.
     */
    private int[] mColors;
    private boolean mStartedFromMenu;
    /**
     * True when an existing group id was resolved; it shows the delete item and skips making
     * members visible on save.
     */
    private boolean mEditing;
    private ListPickerDialogAdapter mCollectionsAdapter;
    /**
     * Calendars, then task lists, then birthday types. Picker positions are indices into this
     * list, so its order must not change after getContentView.
     */
    private ArrayList<BaseCollection> mAllCollections;

   /**
    * Without STARTED_FROM_MENU the dialog reads false. The group count only picks a new group's
    * default colour.
    */
   public static Bundle createBundle(String groupId, int groupsCount) {
       Bundle bundle = new Bundle();
       bundle.putString("extra_collection_id", groupId);
       bundle.putInt("extra_group_count", groupsCount);
       return bundle;
   }
    public static Bundle createBundle(String groupId, int groupsCount, boolean fromMenu) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_collection_id", groupId);
        bundle.putInt("extra_group_count", groupsCount);
        bundle.putBoolean("STARTED_FROM_MENU", fromMenu);
        return bundle;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (DialogActivity) getActivity();

        // Walks the calendar cursor from before the first row, so every row becomes a
        // CalendarModel. The EMUI check runs once and is passed to each row.
        ArrayList<BaseCollection> calendars = new ArrayList<>();
        Cursor cursor = CalendarLoaderHelper.getCalendarCursor(mActivity, false, SettingsHelper.Setup.getMsSyncExchangeAccounts(mActivity));
        if (cursor != null) {
            boolean isHuawei = EventUtil.deviceHasEmuiRom();
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                CalendarModel cal = new CalendarModel();
                cal.fromCursor(mActivity, cursor, isHuawei);
                calendars.add(cal);
            }
            cursor.close();
        }
        ArrayList<BaseCollection> tasklists = new ArrayList<>();
        // No projection or selection, so every task list row is read; the cursor is closed once
        // all rows are read.
        final Cursor tasklistCursor = mActivity.getContentResolver().query(TasksContract.Tasklists.CONTENT_URI, null, null, null, null);
        if (tasklistCursor != null) {
            tasklistCursor.moveToPosition(-1);
            while (tasklistCursor.moveToNext()) {
                tasklists.add(new Tasklist().fromCursor(tasklistCursor, mActivity));
            }
            tasklistCursor.close();
        }
        BirthdayType[] birthdayCalendars = BirthdayLoaderHelper.loadBirthdayTypes(mActivity);

        mAllCollections = new ArrayList<>();
        mAllCollections.addAll(calendars);
        mAllCollections.addAll(tasklists);
        Collections.addAll(mAllCollections, birthdayCalendars);

        // Restore path: the saved name, colour and selection override whatever the loader returns
        // for the saved id.
        if (savedInstanceState != null) {
            String collectionId = savedInstanceState.getString("extra_collection_id");
            // The menu flag is not written to outState, so it is read again from the arguments.
            mStartedFromMenu = getArguments() != null && getArguments().getBoolean("STARTED_FROM_MENU", false);
            if (collectionId != null) {
                mCollection = CollectionGroupLoaderHelper.loadCollectionGroup(mActivity, collectionId, calendars, tasklists, birthdayCalendars);
            } else {
                mCollection = new CollectionGroup();
            }
            // For a new group the saved id is null, so the fresh group stays unsaved and mEditing
            // later stays false.
            mCollection.setId(collectionId);
            mCollection.setName(savedInstanceState.getString("extra_name"));
            mCollection.setColor(savedInstanceState.getInt("extra_color"));
            // The restored original colour is set to the plain colour, not the signed value that
            // onActivityResult computes.
            mCollection.setOriginalColor(mCollection.getColor());

            String json = savedInstanceState.getString("extra_collections");
            if (json != null) {
                // Restored members are deserialized objects; getContentView matches them to
                // mAllCollections by id only.
                mCollection.setCollections(new ArrayList<>(Arrays.asList(Util.getGson().fromJson(json, BaseCollection[].class))));
            }
        } else if (getArguments() != null) {
            String collectionId = getArguments().getString("extra_collection_id");
            mStartedFromMenu = getArguments().getBoolean("STARTED_FROM_MENU", false);
            if (collectionId != null) {
                mCollection = CollectionGroupLoaderHelper.loadCollectionGroup(mActivity, collectionId, calendars, tasklists, birthdayCalendars);
            } else {
                mCollection = new CollectionGroup();
            }
        } else {
            mCollection = new CollectionGroup();
        }

        mColors = EventUtil.GOOGLE_CALENDAR_COLORS;

        // Only a first-time new group gets defaults, so a colour chosen before rotation is kept.
        // The count cycles through the palette: with 10 colours, a count of 12 picks index 2.
        if (savedInstanceState == null && mCollection.getId() == null) {
            mCollection.setVisible(true);
            int pos = getArguments().getInt("extra_group_count");
            int defaultColor = mColors[pos % mColors.length];
            mCollection.setColor(defaultColor);
            mCollection.setOriginalColor(defaultColor);
        }

        // Decided after every branch, so a restored or loaded group with an id counts as editing.
        mEditing = mCollection.getId() != null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipping a null id makes the restore path build a new group instead of loading one.
        if (mCollection.getId() != null) {
            outState.putString("extra_collection_id", mCollection.getId());
        }
        outState.putString("extra_name", mCollection.getName());
        outState.putInt("extra_color", mCollection.getColor());
        // Taken from the adapter, so selection changes not yet saved survive recreation as JSON.
        ArrayList<BaseCollection> selected = getSelectedCollections();
        if (selected != null) {
            outState.putString("extra_collections", Util.getGson().toJson(selected));
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_collectionsgroup, container, false);

        mNameEdit = (EditText) view.findViewById(R.id.calendaredit_name);
        mColorView = (ColorTextView) view.findViewById(R.id.calendaredit_color);

        // Three parallel arrays indexed like mAllCollections, so adapter position i is collection
        // i.
        String[] names = new String[mAllCollections.size()];
        String[] accountNames = new String[mAllCollections.size()];
        int[] colors = new int[mAllCollections.size()];
        int i = 0;
        for (BaseCollection cal : mAllCollections) {
            names[i] = cal.getName();
            String text = cal.getAccountName();
            // Birthday types and local holiday accounts show the app name. Other local collections
            // show a local calendar or local task list label. The whispersync account type shows
            // its cloud label. Any other collection keeps its account name.
            if ((cal instanceof BirthdayType) || (cal.getAccountType() != null && cal.getAccountType().equals("LOCAL")
                    && (cal.getAccountName().startsWith("holidays_account") || cal.getAccountName().startsWith("school_holidays")))) {
                text = getString(R.string.app_name);
            } else if (cal.getAccountType() != null && cal.getAccountType().equals("LOCAL")) {
                text = cal instanceof CalendarModel ? getString(R.string.local_calendar) : getString(R.string.local_tasklist);
            } else if (cal.getAccountType() != null && cal.getAccountType().equals("com.amazon.account.whispersync")) {
                text = getString(R.string.amazon_cloud);
            }
            accountNames[i] = text;
            colors[i] = cal.getColor();
            i++;
        }
        mCollectionsAdapter = new ListPickerDialogAdapter(getActivity(), names, accountNames, colors, null, null, false, true, -1);

        int[] selection = new int[0];
        // Each member is mapped to the position of the first collection with the same id. Members
        // with no match are dropped. For example, members matching entries 3 and 0 give the
        // selection [3, 0].
        if (mCollection.getCollections() != null) {
            ArrayList<Integer> selectionList = new ArrayList<>();
            for (BaseCollection col : mCollection.getCollections()) {
                int position = 0;
                for (BaseCollection allCol : mAllCollections) {
                    if (allCol.getId().equals(col.getId())) {
                        selectionList.add(position);
                        break;
                    }
                    position++;
                }
            }
            selection = new int[selectionList.size()];
            int counter = 0;
            for (Integer selectedPosition : selectionList) {
                selection[counter] = selectedPosition;
                counter++;
            }
        }
        // Applied before the adapter is attached, so the list opens with the group's current
        // members checked.
        mCollectionsAdapter.setSelectedPositions(selection, true);

        ListView listView = view.findViewById(R.id.collections_list);
        listView.setAdapter(mCollectionsAdapter);
        // Clicks only forward the position; the adapter keeps the selection that
        // getSelectedCollections later reads.
        listView.setOnItemClickListener(this::onCollectionItemClick);

        return view;
    }

    @Override
    public String getTitle(Resources res) {
        // Chooses the title from whether the group has an id: edit for an existing group, create
        // for a new one.
        return res.getString(mCollection.getId() != null ? R.string.edit_group : R.string.create_group);
    }

    @Override
    public void inflateMenu(Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.dialog_collectionsgroup);
        Menu menu = toolbar.getMenu();

        MenuItem menuItem = menu.findItem(R.id.collectiongroup_delete);
        Drawable drawable = menu.findItem(R.id.collectiongroup_delete).getIcon();
        // Tints the delete icon with the action bar content colour of the current theme.
        Util.colorizeDrawable(drawable, ThemeUtil.getActionbarContentColor(mActivity, Settings.Themecolor.getTheme(mActivity)));

        menuItem.setIcon(drawable);
        // Deleting makes sense only for a stored group, so the item is hidden while creating.
        menu.findItem(R.id.collectiongroup_delete).setVisible(mEditing);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.collectiongroup_delete) {
            delete();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the clicked position to the adapter, which stores the selection state.
     */
    public void onCollectionItemClick(AdapterView adapterView, View view, int position, long id) {
        mCollectionsAdapter.selectPosition(position);
    }

    /**
     * Cancel path: no intent, so the caller sees only RESULT_CANCELED.
     */
    @Override
    public void callFinish() {
        mActivity.finish(DialogActivity.RESULT_CANCELED, null);
    }

    /**
     * Fills the fields here because the views from getContentView exist by now.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setNegativeButton(R.string.cancel, this);
        setPositiveButton(R.string.save, this);

        mNameEdit.setText(mCollection.getName());
        mColorView.setColor(mCollection.getColor(), false);
        mColorView.setOnClickListener(this);
        // Keeps the keyboard hidden when the dialog opens, even though the name field is present.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before showing the picker so it does not cover the palette.
        if (v == mColorView) {
            InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(mNameEdit.getWindowToken(), 0);
            }

            // With the darker calendar colour theme, the picker shows darkened versions of the
            // palette, so picks must be mapped back in onActivityResult.
            int[] colors = mColors;
            if (SettingsHelper.UiCalendarColors.getCalendarColorTheme(mActivity)) {
                colors = new int[mColors.length];
                for (int i = 0; i < mColors.length; i++) {
                    colors[i] = SharedColorUtil.getDarkerCalendarColor(mColors[i]);
                }
            }
            // The picker's answer goes through onActivityResult under request code 0, as the
            // picker's result did when it ran in this dialog activity.
            ColorPickerDialogFragment.showDialog(mActivity, this, "TAG:color.picker.dialog.fragment.collection.group.color",
                    result -> {
                        // Missing keys fall back to the current colour and to a palette pick. That
                        // makes an empty result look unchanged, so onActivityResult ignores it.
                        Intent data = new Intent();
                        data.putExtra("selected_color", result.getInt("content_selected_color", mCollection.getColor()));
                        data.putExtra("color_from_palette", result.getBoolean("content_is_from_palette", true));
                        onActivityResult(0, DialogActivity.RESULT_OK, data);
                    }, colors, mCollection.getColor(), true, false, 4, false, null, null);
        } else {
            // The positive button saves; any other view that reaches here, such as the negative
            // button, cancels.
            finish(v.getId() == R.id.dialog_positive_button);
        }
    }

    /**
     * Returns RESULT_OK with a delete action and the group id; the host acts on the intent.
     */
    private void delete() {
        Intent intent = new Intent("action_delete_calendar");
        intent.putExtra("extra_collection_id", mCollection.getId());

        mActivity.finish(DialogActivity.RESULT_OK, intent);
    }

    /**
     * An empty name shows a toast and leaves the dialog open. A save ends with RESULT_OK and a
     * save action.
     */
    private void finish(boolean save) {
        if (!save) {
            callFinish();
        } else if (mNameEdit.getText().toString().length() == 0) {
            Toast.makeText(mActivity, R.string.enter_group_name, Toast.LENGTH_SHORT).show();
        } else {
            // The new favourite value is one above the highest value among all collections:
            // favourites 0, 2 and 5 give 6, and an empty list gives 1.
            int favorite = 0;
            for (BaseCollection cg : mAllCollections) {
                favorite = Math.max(cg.getFavorite(), favorite);
            }
            favorite += 1;

            // The last-used custom colours are updated only when saving the collection colour
            // returns true.
            if (ColorUtil.saveLastUsedCollectionColor(mActivity, mColors, mCollection.getColor())) {
                ColorUtil.updateLastUsedCustomColors(mActivity, mCollection.getColor(), 4);
            }

            // Members, name and favourite must be set before save so they are stored together.
            mCollection.setCollections(getSelectedCollections());
            mCollection.setName(mNameEdit.getText().toString());
            mCollection.setFavorite(favorite);

            mCollection.save(mActivity);

            // A new group makes each hidden member visible and saves that member on its own.
            if (!mEditing) {
                for (BaseCollection cal : mCollection.getCollections()) {
                    if (!cal.isVisible()) {
                        cal.setVisible(true);
                        cal.save(mActivity);
                    }
                }
            }

            // The confirmation toast is shown only when the dialog was opened from the menu.
            if (mStartedFromMenu) {
                Toast.makeText(mActivity, R.string.group_created, Toast.LENGTH_SHORT).show();
            }

            Intent intent = new Intent("action_save_calendar");
            mActivity.finish(DialogActivity.RESULT_OK, intent);
        }
    }

    /**
     * Maps adapter positions back through mAllCollections; it returns an empty list when nothing
     * is selected.
     */
    private ArrayList<BaseCollection> getSelectedCollections() {
        ArrayList<BaseCollection> selected = new ArrayList<>();
        int[] selectedPositions = mCollectionsAdapter.getSelectedPositions();
        for (int position : selectedPositions) {
            selected.add(mAllCollections.get(position));
        }
        return selected;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled, which is the code the colour picker callback uses.
        if (requestCode == 0 && resultCode == DialogActivity.RESULT_OK) {
            int newColor = data.getIntExtra("selected_color", mCollection.getColor());
            boolean fromPalette = data.getBooleanExtra("color_from_palette", true);

            // An unchanged colour leaves both colour values and the view untouched.
            if (newColor != mCollection.getColor()) {
                int originalColor;
                if (fromPalette) {
                    // Under the darker theme, the original colour is the base palette entry whose
                    // darkened form equals the pick. If no entry matches, the pick is stored
                    // negated.
                    if (SettingsHelper.UiCalendarColors.getCalendarColorTheme(mActivity)) {
                        int darkColor = -1;
                        for (int color : mColors) {
                            if (newColor == SharedColorUtil.getDarkerCalendarColor(color)) {
                                darkColor = color;
                                break;
                            }
                        }
                        if (darkColor == -1) {
                            darkColor = newColor * -1;
                        }
                        originalColor = darkColor;
                    } else {
                        originalColor = newColor;
                    }
                } else {
                    // A custom colour outside the palette is stored negated, so a pick c keeps -c
                    // as its original colour.
                    originalColor = newColor * -1;
                }

                // The shown colour is the pick itself, while the original colour keeps the base or
                // negated value worked out above.
                mCollection.setColor(newColor);
                mCollection.setOriginalColor(originalColor);

                mColorView.setColor(mCollection.getColor(), false);
            }
        }
    }
}
