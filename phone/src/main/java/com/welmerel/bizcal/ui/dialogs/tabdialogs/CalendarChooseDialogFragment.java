/*
 * Shows a tabbed picker dialog where the user chooses a calendar, task list, template or birthday
 * type. init works out static tab positions from which of the four arrays are non-null, and every
 * tab method reads them. The arrays and the initial tab reach the instance through the
 * five-element extras built by showDialog, and they survive recreation through the saved instance
 * state. Each tab gets its own list adapter, and a click on a collection or template ends the
 * dialog and returns the chosen item in a bundle.
 */
package com.welmerel.bizcal.ui.dialogs.tabdialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.welmerel.androidextensions.stickyrecyclerview.EmptyRecyclerView;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.Template;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.birthday.BirthdayType;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.dialogs.CalendarChooseDialogRecyclerViewAdapter;
import com.welmerel.bizcal.ui.dialogs.TemplateDialogFragment;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class CalendarChooseDialogFragment extends TabBarDialogFragment implements CalendarChooseDialogRecyclerViewAdapter.TemplateClickedListener, CalendarChooseDialogRecyclerViewAdapter.CollectionClickedListener {

    /**
     * Tab positions in the fixed order calendar, task list, template, birthday. They are static so
     * showDialog can pick the initial tab before any instance exists. All instances share them, so
     * a later showDialog call overwrites them.
     */
    private static int sCalendarTabPos;
    private static int sTaskListTabPos;
    private static int sTemplateTabPos;
    private static int sBirthdayTabPos;

    /**
     * Tab opened first. It is set only by the constructor, onCreate's restore and its template
     * fallback, not as the user switches pages.
     */
    private int mInitialTabPos;
    /**
     * Number of tabs shown. It stays 0 until init runs, which getTabDrawableResIds checks for.
     */
    private static int sTabsCount;

    private CalendarModel[] mCalendars;
    private CalendarChooseDialogRecyclerViewAdapter mCalendarAdapter;

    private Tasklist[] mTasklists;
    private CalendarChooseDialogRecyclerViewAdapter mTaskListAdapter;

    private Template[] mTemplates;
    public CalendarChooseDialogRecyclerViewAdapter mTemplateAdapter;

    private BirthdayType[] mBirthdayTypes;
    private CalendarChooseDialogRecyclerViewAdapter mBirthdayAdapter;

    public static CalendarChooseDialogFragment showDialog(BaseActivity activity, Fragment targetFragment, String tag, OnDialogFinishedListener dialogFinishedListener, CalendarModel[] calendars, Tasklist[] tasklists, @Nullable BirthdayType[] birthdayTypes, Template[] templates, @Nullable BaseItem item, int initialTabPos) {
        init(calendars, tasklists, birthdayTypes, templates);

        // A negative initialTabPos asks for a default: the tab matching the item's type, otherwise
        // calendars, or task lists when the calendar tab is hidden.
        if (initialTabPos < 0) {
            if (item != null) {
                if (item instanceof Task) {
                    initialTabPos = sTaskListTabPos;
                } else if (item instanceof Birthday) {
                    initialTabPos = sBirthdayTabPos;
                } else {
                    initialTabPos = sCalendarTabPos;
                }
            } else {
                initialTabPos = sCalendarTabPos != -42 ? sCalendarTabPos : sTaskListTabPos;
            }
        }

        // The order here must match the indexes read in the constructor that takes extras.
        Object[] extras = new Object[]{calendars, tasklists, birthdayTypes, templates, initialTabPos};
        return (CalendarChooseDialogFragment) DialogContentFragment.showDialog(CalendarChooseDialogFragment.class, activity, targetFragment, tag, 0, 0, null, null, null, dialogFinishedListener, extras);
    }

    // A tab position of -42 marks a tab that is not shown.
    private static void init(CalendarModel[] calendars, Tasklist[] tasklists, @Nullable BirthdayType[] birthdayTypes, Template[] templates) {
        // Starts from all four tabs and, for each null array, hides that tab and shifts each later
        // tab down by one. Example: with calendars and templates null, calendar is -42, task list
        // 0, template -42, birthday 1 and sTabsCount 2.
        sTabsCount = 4;

        sCalendarTabPos = 0;
        sTaskListTabPos = 1;
        sTemplateTabPos = 2;
        sBirthdayTabPos = 3;

        if (calendars == null) {
            sCalendarTabPos = -42;
            sTaskListTabPos--;
            sTemplateTabPos--;
            sBirthdayTabPos--;

            sTabsCount--;
        }
        if (tasklists == null) {
            sTaskListTabPos = -42;
            sTemplateTabPos--;
            sBirthdayTabPos--;

            sTabsCount--;
        }
        if (templates == null) {
            sTemplateTabPos = -42;
            sBirthdayTabPos--;

            sTabsCount--;
        }
        if (birthdayTypes == null) {
            sBirthdayTabPos = -42;

            sTabsCount--;
        }
    }

    /**
     * No-argument constructor used when the fragment is recreated; its arrays then come from the
     * saved state in onCreate.
     */
    public CalendarChooseDialogFragment() {
    }

    public CalendarChooseDialogFragment(int requestCode, int theme, Fragment targetFragment, OnPositiveButtonClickedListener positiveButtonClickedListener, OnNegativeButtonClickedListener negativeButtonClickedListener, OnCancelledListener cancelledListener, OnDialogFinishedListener dialogFinishedListener, Object... extras) {
        super(requestCode, theme, targetFragment, positiveButtonClickedListener, negativeButtonClickedListener, cancelledListener, dialogFinishedListener);

        // Extras of any other length are ignored, which leaves every array null.
        if (extras != null && extras.length == 5) {
            mCalendars = (CalendarModel[]) extras[0];
            mTasklists = (Tasklist[]) extras[1];
            mBirthdayTypes = (BirthdayType[]) extras[2];
            mTemplates = (Template[]) extras[3];
            mInitialTabPos = (int) extras[4];
        }
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);

        // outState is the saved state here. Restoring replaces the constructor's values, and an
        // array saved as null stays null, so its tab stays hidden.
        if (outState != null) {
            ArrayList<CalendarModel> calendars = outState.getParcelableArrayList("key.extra.calendars");
            mCalendars = calendars != null ? calendars.toArray(new CalendarModel[0]) : null;

            ArrayList<Tasklist> tasklists = outState.getParcelableArrayList("key.extra.tasklists");
            mTasklists = tasklists != null ? tasklists.toArray(new Tasklist[0]) : null;

            ArrayList<BirthdayType> birthdayTypes = outState.getParcelableArrayList("key.extra.birthday.types");
            mBirthdayTypes = birthdayTypes != null ? birthdayTypes.toArray(new BirthdayType[0]) : null;

            ArrayList<Template> templates = outState.getParcelableArrayList("key.extra.templates");
            mTemplates = templates != null ? templates.toArray(new Template[0]) : null;

            mInitialTabPos = outState.getInt("key.extra.initial.tab.pos");
        }

        // Adapters exist only for non-null arrays. The collection lists pass this fragment in the
        // listener slot that the template adapter leaves null, and the reverse, so each list
        // reports clicks through its own callback.
        if (mCalendars != null) {
            mCalendarAdapter = new CalendarChooseDialogRecyclerViewAdapter(mActivity, this, mCalendars, this, null, false, false);
        }

        if (mTasklists != null) {
            mTaskListAdapter = new CalendarChooseDialogRecyclerViewAdapter(mActivity, this, mTasklists, this, null, false, false);
        }

        if (mBirthdayTypes != null) {
            mBirthdayAdapter = new CalendarChooseDialogRecyclerViewAdapter(mActivity, this, mBirthdayTypes, this, null, false, false);
        }

        // The template list is built only when a calendar or task list adapter also exists.
        if ((mCalendarAdapter != null || mTaskListAdapter != null) && mTemplates != null) {
            mTemplateAdapter = new CalendarChooseDialogRecyclerViewAdapter(mActivity, this, mTemplates, null, this, false, false);
        }

        // Without a template adapter, opening on the template tab falls back to the calendar tab,
        // or to task lists when calendars are hidden.
        if (mTemplateAdapter == null && mInitialTabPos == sTemplateTabPos) {
            mInitialTabPos = sCalendarTabPos != -42 ? sCalendarTabPos : sTaskListTabPos;
        }
    }

    @Override
    protected String[] getTabTitles() {
        // Tabs carry no text titles; the icons and content descriptions below label them.
        return null;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        View contentView = super.getContentView(savedInstanceState);

        // A single tab needs no tab bar. Otherwise pages within two positions of the current one
        // are kept built, so switching between neighbouring tabs does not rebuild their lists.
        if (sTabsCount == 1) {
            hideTabs();
        } else {
            setOffscreenPageLimit(2);
        }

        // Opens the initial tab chosen in showDialog or onCreate.
        setPage(mInitialTabPos);

        return contentView;
    }

    @Override
    protected View getTabContentView(LayoutInflater inflater, ViewGroup parent, final int tabPos) {
        // A fresh view is inflated for every tab. The hint stays hidden unless the template branch
        // shows it.
        final View rootView = DialogContentFragment.inflateThemedView(mActivity, R.layout.dialog_editevent_calendarchoose);
        final FrameLayout hintContainer = rootView.findViewById(R.id.dialog_hint_container);
        hintContainer.setVisibility(View.GONE);
        EmptyRecyclerView recyclerView = rootView.findViewById(R.id.dialog_calendarchoose_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // Hidden tabs hold -42, which never equals a real page index, so only shown tabs match a
        // branch.
        if (tabPos == sCalendarTabPos) {
            recyclerView.setAdapter(mCalendarAdapter);
        } else if (tabPos == sTaskListTabPos) {
            recyclerView.setAdapter(mTaskListAdapter);
        } else if (tabPos == sTemplateTabPos) {
            // An empty template list hides both the list and the summary view instead of attaching
            // the adapter.
            if (mTemplateAdapter.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                rootView.findViewById(R.id.editevent_event_linkcontact_sum).setVisibility(View.GONE);
            } else {
                recyclerView.setAdapter(mTemplateAdapter);
                recyclerView.setVisibility(View.VISIBLE);

                // The hint shows until the user dismisses it. Dismissing stores false, so it stays
                // hidden in later dialogs.
                if (SettingsHelper.Templates.getShowTemplateHint(mActivity)) {
                    hintContainer.setVisibility(View.VISIBLE);
                    ((ImageView) rootView.findViewById(R.id.dialog_hint_cancel)).setOnClickListener(v -> {
                        hintContainer.setVisibility(View.GONE);
                        SettingsHelper.Templates.setShowTemplateHint(mActivity, false);
                    });
                }
            }
        } else if (tabPos == sBirthdayTabPos) {
            recyclerView.setAdapter(mBirthdayAdapter);
        }

        // Set after the adapter so the empty view reflects the list chosen above.
        recyclerView.setEmptyView(rootView.findViewById(R.id.dialog_calendarchoose_empty));

        parent.addView(rootView);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Arrays are stored as lists. A null array is stored as null, so onCreate restores the
        // same set of tabs.
        outState.putParcelableArrayList("key.extra.calendars", mCalendars != null ? new ArrayList<>(Arrays.asList(mCalendars)) : null);
        outState.putParcelableArrayList("key.extra.tasklists", mTasklists != null ? new ArrayList<>(Arrays.asList(mTasklists)) : null);
        outState.putParcelableArrayList("key.extra.birthday.types", mBirthdayTypes != null ? new ArrayList<>(Arrays.asList(mBirthdayTypes)) : null);
        outState.putParcelableArrayList("key.extra.templates", mTemplates != null ? new ArrayList<>(Arrays.asList(mTemplates)) : null);
        // getContentView opens the tab saved here after recreation.
        outState.putInt("key.extra.initial.tab.pos", mInitialTabPos);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void handleListenersOrientationChange(String requestCode) {
        // After recreation, rebinds the finish listener to EditActivity.setCollection, but only
        // for the edit tag and only when an EditActivity hosts the dialog.
        if ("TAG:calendar.choose.dialog.fragment.edit".equals(requestCode) && mActivity instanceof EditActivity) {
            setDialogFinishedListener(((EditActivity) mActivity)::setCollection);
        }
    }

    @Override
    protected int[] getTabDrawableResIds() {
        // A count of 0 means either init has not run yet, since statics start at 0, or every array
        // was null. Rerunning init from this instance's arrays tells the two apart; if the count
        // is still 0 there is nothing to choose, so the dialog closes.
        if (sTabsCount == 0) {
            init(mCalendars, mTasklists, mBirthdayTypes, mTemplates);

            if (sTabsCount == 0) {
                finishDialogAndPopFragment(true);
                return null;
            }
        }

        // Icons are filled in tab order and the index advances only for shown tabs, so the array
        // length equals sTabsCount and slot i belongs to page i.
        int[] tabDrawableResIds = new int[sTabsCount];

        int index = 0;

        if (sCalendarTabPos != -42) {
            tabDrawableResIds[index] = R.drawable.ic_event_24dp;
            index++;
        }
        if (sTaskListTabPos != -42) {
            tabDrawableResIds[index] = R.drawable.ic_checkedbox_24dp;
            index++;
        }
        if (sTemplateTabPos != -42) {
            tabDrawableResIds[index] = R.drawable.ic_template_24dp;
            index++;
        }
        if (sBirthdayTabPos != -42) {
            tabDrawableResIds[index] = R.drawable.ic_cake_24dp;
        }

        return tabDrawableResIds;
    }

    @Override
    protected String[] getTabContentDescriptions() {
        // Descriptions follow the same order as the icons, so each one matches its tab.
        String[] result = new String[sTabsCount];

        int index = 0;

        if (sCalendarTabPos != -42) {
            result[index] = mActivity.getString(R.string.calendars);
            index++;
        }
        if (sTaskListTabPos != -42) {
            result[index] = mActivity.getString(R.string.tasklists);
            index++;
        }
        if (sTemplateTabPos != -42) {
            result[index] = mActivity.getString(R.string.templates);
            index++;
        }
        if (sBirthdayTabPos != -42) {
            result[index] = mActivity.getString(R.string.birthdays);
        }

        return result;
    }

    @Override
    public void onApplyTemplate(Template template) {

    }

    @Override
    public void onCollectionClicked(BaseCollection collection) {
        // The chosen collection is returned under content_collection, while onTemplateClicked uses
        // content_template, so the receiver can tell the two apart by key.
        Bundle bundle = new Bundle();
        bundle.putParcelable("content_collection", collection);
        finishDialogAndPopFragmentWithReturnValues(false, bundle);
    }

    @Override
    public void onTemplateClicked(Template template) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("content_template", template);
        finishDialogAndPopFragmentWithReturnValues(false, bundle);
    }

    public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the template dialog held by the template adapter, if there
        // is one. Otherwise it returns false so the caller handles the result.
        if (mTemplateAdapter != null && mTemplateAdapter.mTemplateDialogFragment != null) {
            return mTemplateAdapter.mTemplateDialogFragment.handleOnActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

}
