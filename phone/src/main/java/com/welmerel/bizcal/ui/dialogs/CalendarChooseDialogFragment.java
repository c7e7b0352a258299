/*
 * Lets the user pick a calendar, task list, birthday type or template from tabbed lists and
 * returns the choice to the hosting activity. createBundle serializes each list to JSON in the
 * arguments, and onCreate turns every list that is present into an adapter. The tab icons, titles
 * and contents are all derived from which adapters are null. A click on a collection or template
 * ends the activity with RESULT_OK and the item as JSON in the result intent, while callFinish
 * ends it with RESULT_CANCELED. The tab positions are static, so all instances share them: the
 * icon and title builders may remap them, and onCreate resets them.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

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
import com.welmerel.bizcal.util.Util;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CalendarChooseDialogFragment extends TabToolbarDialogFragment implements CalendarChooseDialogListAdapter.CollectionClickedListener,
        CalendarChooseDialogListAdapter.TemplateClickedListener {

    // templates management
    private static final int REQUEST_MODIFY_TEMPLATE = 1001;
    /**
     * Both request codes are handled in onActivityResult; a confirmed delete-all only reloads the
     * template list here.
     */
    private static final int REQUEST_DELETE_ALL_TEMPLATES = 1002;

    /**
     * Each adapter is null when its list was not passed in, and these null checks alone decide how
     * many tabs exist and which list each tab shows. The template adapter is built only when both
     * the calendar and task list adapters exist.
     */
    private CalendarChooseDialogListAdapter mCalendarAdapter, mTaskListAdapter, mTemplateAdapter, mBirthdayAdapter;

    /**
     * Static, so shared by every instance. When birthdays are present without templates, the icon
     * and title builders move birthdays to 2 and templates to -42, and onCreate sets 2 and 3 back.
     * The calendar and task list positions are never changed.
     */
    private static int mCalendarTabPos = 0;
    private static int mTaskListTabPos = 1;
    private static int mTemplateTabPos = 2;
    private static int mBirthdayTabPos = 3;
    /**
     * Read from the arguments in onCreate and passed to setPage in onCreateView.
     */
    private int mInitialTabPos;

    /**
     * Each non-null list is stored as a JSON string under its own key; a null list adds no key,
     * which later leaves that adapter null. A negative initialTabPos is replaced by a tab chosen
     * from baseItem: a Task opens the task list tab (1), a Birthday opens the birthday tab, and
     * anything else or null opens the calendar tab (0). The birthday position is read from the
     * shared static field at the time of the call.
     */
    public static Bundle createBundle(CalendarModel[] calendarList, Tasklist[] taskListList,
                                      BirthdayType[] birthdayList, Template[] templateList, BaseItem baseItem,
                                      int initialTabPos) {

        Bundle b = new Bundle();
        if (calendarList != null) {
            b.putString("calendar.choose.dialog.intent.extra.list.items.CALENDARS", Util.getGson().toJson(calendarList));
        }
        if (taskListList != null) {
            b.putString("calendar.choose.dialog.intent.extra.list.items.TASKLISTS", Util.getGson().toJson(taskListList));
        }
        if (birthdayList != null) {
            b.putString("calendar.choose.dialog.intent.extra.list.items.BIRTHDAYS", Util.getGson().toJson(birthdayList));
        }
        if (templateList != null) {
            b.putString("calendar.choose.dialog.intent.extra.list.items.TEMPLATES", Util.getGson().toJson(templateList));
        }
        if (initialTabPos < 0) {
            if (baseItem != null) {
                if (baseItem instanceof Task) {
                    initialTabPos = mTaskListTabPos;
                } else if (baseItem instanceof Birthday) {
                    initialTabPos = mBirthdayTabPos;
                } else {
                    initialTabPos = mCalendarTabPos;
                }
            } else {
                initialTabPos = mCalendarTabPos;
            }
        }
        b.putInt("calendar.choose.dialog.intent.extra.initial.tab.position", initialTabPos);

        return b;
    }

    @Override
    public void callFinish() {
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }

    /**
     * Either argument may be null, and only a non-null one is added as JSON; the activity is
     * finished with RESULT_OK in every case.
     */
    public void finish(BaseCollection collection, Template template) {
        Intent intent = new Intent();
        if (collection != null) {
            intent.putExtra("calendar.choose.dialog.intent.return.item.COLLECTION", Util.getGson().toJson(collection));
        }
        if (template != null) {
            intent.putExtra("calendar.choose.dialog.intent.return.item.TEMPLATE", Util.getGson().toJson(template));
        }
        mActivity.finish(Activity.RESULT_OK, intent);
    }

    @Override
    protected View getTabContentView(LayoutInflater inflater, ViewGroup container, int pos) {

        // Inflated without attaching, then added to the container before returning, so the
        // returned view is already a child of the container.
        View v = inflater.inflate(R.layout.dialog_editevent_calendarchoose, container, false);

        final FrameLayout template_hint = (FrameLayout) v.findViewById(R.id.dialog_hint_container);
        // The hint stays hidden unless the template tab has templates and the setting allows it.
        template_hint.setVisibility(View.GONE);

        StickyListHeadersListView lv = (StickyListHeadersListView) v.findViewById(R.id.dialog_calendarchoose_list);
        lv.setAreHeadersSticky(false);

        // The first three cases cover a dialog with a single list, which shows that list whatever
        // pos is. Otherwise pos is matched against the static positions, so once the template
        // position has been remapped to -42, no page reaches the template branch and page 2 shows
        // birthdays.
        if (mCalendarAdapter == null && mBirthdayAdapter == null) {
            lv.setAdapter(mTaskListAdapter);
        } else if (mTaskListAdapter == null && mBirthdayAdapter == null) {
            lv.setAdapter(mCalendarAdapter);
        } else if (mCalendarAdapter == null && mTaskListAdapter == null) {
            lv.setAdapter(mBirthdayAdapter);
        } else if (pos == mCalendarTabPos) {
            lv.setAdapter(mCalendarAdapter);
        } else if (pos == mTaskListTabPos) {
            lv.setAdapter(mTaskListAdapter);
        } else if (pos == mTemplateTabPos) {

            // A missing or empty template list hides the list view and the summary text.
            if (mTemplateAdapter != null && !mTemplateAdapter.isEmpty()) {

                lv.setAdapter(mTemplateAdapter);
                lv.setVisibility(View.VISIBLE);

                // hint
                if (SettingsHelper.Templates.getShowTemplateHint(mActivity)) {

                    template_hint.setVisibility(View.VISIBLE);

                    ImageView cancelIcon = (ImageView) v.findViewById(R.id.dialog_hint_cancel);
                    // Closing the hint hides it and stores the setting as false, so the check
                    // above skips the hint from then on.
                    cancelIcon.setOnClickListener(
                            view -> {
                                template_hint.setVisibility(View.GONE);
                                SettingsHelper.Templates.setShowTemplateHint(mActivity, false);
                            }
                    );
                }

            } else {
                // no templates: hide the list and the summary text
                lv.setVisibility(View.GONE);
                v.findViewById(R.id.editevent_event_linkcontact_sum).setVisibility(View.GONE);
            }

        } else if (pos == mBirthdayTabPos) {
            lv.setAdapter(mBirthdayAdapter);
        }

        lv.setEmptyView(v.findViewById(R.id.dialog_calendarchoose_empty));

        container.addView(v);
        return v;
    }

    @Override
    protected int[] getTabDrawableResIds() {

        // The branches mirror getTabTitles and must stay in the same order, since icon i and title
        // i describe the same tab. For example, calendars, task lists and birthday types without
        // templates give three tabs, with birthdays moved to position 2.
        if (mCalendarAdapter == null && mBirthdayAdapter == null) {
            // task list only
            return new int[] {
                    R.drawable.ic_checkedbox_24dp
            };
        } else if (mTaskListAdapter == null && mBirthdayAdapter == null) {
            // calendar only
            return new int[] {
                    R.drawable.ic_event_24dp
            };
        } else if (mCalendarAdapter == null && mTaskListAdapter == null) {
            // birthday only
            return new int[] {
                    R.drawable.ic_cake_24dp
            };
        } else if (mTemplateAdapter == null) {
            // Calendars and task lists only: two tabs at the default positions 0 and 1.
            if (mBirthdayAdapter == null) {
                return new int[]{
                        R.drawable.ic_event_24dp,
                        R.drawable.ic_checkedbox_24dp
                };
            }

            // there are always exactly 3 tabs (calendar, tasklist, birthday)
            mBirthdayTabPos = 2;
            // -42 matches no page index, so the template branch of getTabContentView is never
            // taken while this layout is in use.
            mTemplateTabPos = -42;
            return new int[] {
                    R.drawable.ic_event_24dp,
                    R.drawable.ic_checkedbox_24dp,
                    R.drawable.ic_cake_24dp
            };
        } else if (mBirthdayAdapter == null) {
            // there are always exactly 3 tabs (calendar, tasklist, template)
            return new int[] {
                    R.drawable.ic_event_24dp,
                    R.drawable.ic_checkedbox_24dp,
                    R.drawable.ic_template_24dp
            };
        }

        // there are always exactly 4 tabs (calendar, tasklist, template, birthday)
        return new int[] {
                R.drawable.ic_event_24dp,
                R.drawable.ic_checkedbox_24dp,
                R.drawable.ic_template_24dp,
                R.drawable.ic_cake_24dp
        };
    }

    /**
     * Uses the same branches and the same position remapping as getTabDrawableResIds, so the
     * titles line up with the icons whichever method runs.
     */
    @Override
    protected String[] getTabTitles() {

        Resources res = mActivity.getResources();

        if (mCalendarAdapter == null && mBirthdayAdapter == null) {
            // task list only
            return new String[] {
                    res.getString(R.string.tasklists)
            };
        } else if (mTaskListAdapter == null && mBirthdayAdapter == null) {
            // calendar only
            return new String[] {
                    res.getString(R.string.calendars)
            };
        } else if (mCalendarAdapter == null && mTaskListAdapter == null) {
            // birthday only
            return new String[] {
                    res.getString(R.string.birthdays)
            };
        } else if (mTemplateAdapter == null) {
            if (mBirthdayAdapter == null) {
                return new String[] {
                        res.getString(R.string.calendars),
                        res.getString(R.string.tasklists)
                };
            }

            // there are always exactly 3 tabs (calendar, tasklist, birthday)
            mBirthdayTabPos = 2;
            mTemplateTabPos = -42;
            return new String[] {
                    res.getString(R.string.calendars),
                    res.getString(R.string.tasklists),
                    res.getString(R.string.birthdays)
            };
        } else if (mBirthdayAdapter == null) {
            // there are always exactly 3 tabs (calendar, tasklist, template)
            return new String[]{
                    res.getString(R.string.calendars),
                    res.getString(R.string.tasklists),
                    res.getString(R.string.templates)
            };
        }

        // there are always exactly 4 tabs (calendar, tasklist, template, birthday)
        return new String[] {
                res.getString(R.string.calendars),
                res.getString(R.string.tasklists),
                res.getString(R.string.templates),
                res.getString(R.string.birthdays)
        };
    }

    /**
     * A modify-template result deletes the template only when the intent carries choice = true.
     * The template comes back as JSON under untouched_value_1, and the list is reloaded after the
     * deletion. A modify result that is not OK is dropped, while any other request, or a
     * delete-all that was not confirmed, goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // delete the template once the deletion has been confirmed
        if (requestCode == REQUEST_MODIFY_TEMPLATE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getBooleanExtra("choice", false)) {
                    String templateJson = data.getStringExtra("untouched_value_1");
                    Template template = Util.getGson().fromJson(templateJson, Template.class);
                    mTemplateAdapter.getTemplatesManager().deleteTemplate(template);
                    mTemplateAdapter.reloadItems();
                }
            }
        } else if (requestCode == REQUEST_DELETE_ALL_TEMPLATES && resultCode == Activity.RESULT_OK) {
            if (mTemplateAdapter != null) {
                mTemplateAdapter.reloadItems();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onApplyTemplate(Template template) {
    }

    /**
     * Called by the calendar, task list and birthday adapters, which receive this fragment as
     * their collection listener in onCreate.
     */
    @Override
    public void onCollectionClicked(BaseCollection collection) {
        finish(collection, null);
    }

    /**
     * Only the template adapter receives this fragment as its template listener.
     */
    @Override
    public void onTemplateClicked(Template template) {
        finish(null, template);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the default indexes, which an earlier dialog may have reassigned.
        mTemplateTabPos = 2;
        mBirthdayTabPos = 3;

        Bundle b = getArguments();
        if (b != null) {
            String json = b.getString("calendar.choose.dialog.intent.extra.list.items.CALENDARS");
            // A missing key gives a null JSON string, which Gson turns into a null array, so that
            // adapter stays null.
            CalendarModel[] calendarList = Util.getGson().fromJson(json, CalendarModel[].class);
            if (calendarList != null) {
                mCalendarAdapter = new CalendarChooseDialogListAdapter(mActivity, calendarList, this, null, false);
            }
            json = b.getString("calendar.choose.dialog.intent.extra.list.items.TASKLISTS");
            Tasklist[] taskListList = Util.getGson().fromJson(json, Tasklist[].class);
            if (taskListList != null) {
                mTaskListAdapter = new CalendarChooseDialogListAdapter(mActivity, taskListList, this, null, false);
            }
            json = b.getString("calendar.choose.dialog.intent.extra.list.items.BIRTHDAYS");
            BirthdayType[] birthdayTypes = Util.getGson().fromJson(json, BirthdayType[].class);
            if (birthdayTypes != null) {
                mBirthdayAdapter = new CalendarChooseDialogListAdapter(mActivity, birthdayTypes, this, null, false);
            }
            // Templates are loaded only when both calendars and task lists are present; otherwise
            // the template list in the arguments is ignored.
            if (mCalendarAdapter != null && mTaskListAdapter != null) {
                json = b.getString("calendar.choose.dialog.intent.extra.list.items.TEMPLATES");
                Template[] templateList = Util.getGson().fromJson(json, Template[].class);
                if (templateList != null) {
                    mTemplateAdapter = new CalendarChooseDialogListAdapter(mActivity, templateList, null, this, false);
                }
            }
            mInitialTabPos = b.getInt("calendar.choose.dialog.intent.extra.initial.tab.position");

            // Without a template adapter, an initial position of 2 (the just-reset template
            // position) falls back to the calendar tab, 0.
            if (mTemplateAdapter == null && mInitialTabPos == mTemplateTabPos) {
                mInitialTabPos = mCalendarTabPos;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Unless both the calendar and task list adapters exist, the tabs are hidden via
        // showTabs(false); when both exist, the base class gets an off-screen page limit of 2.
        if (mCalendarAdapter != null && mTaskListAdapter != null) {
            setOffscreenPageLimit(2);
        } else {
            showTabs(false);
        }

        // Opens the tab chosen in createBundle, after any fallback applied in onCreate.
        setPage(mInitialTabPos);

        return v;
    }

}
