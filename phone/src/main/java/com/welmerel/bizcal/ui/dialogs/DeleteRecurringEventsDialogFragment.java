/*
 * Shows a list of the recurring events among a set of items and lets the user choose, for each
 * event, whether to delete only the selected occurrence (0), this and later ones (1) or all of
 * them (2). onCreate splits the items into recurring events, which fill the list, and
 * non-recurring items. After recreation it restores the items, the title and the chosen statuses.
 * The adapter writes each choice into a map keyed by list position, and returnValues packs both
 * item lists and that map into a Bundle.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.view.ColoredBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class DeleteRecurringEventsDialogFragment extends DialogContentFragment {

    /**
     * Key for the items in saved state; the title uses its own private key below.
     */
    public static final String EXTRA_DIALOG_ITEMS = "key.extra.items";
    private static final String EXTRA_DIALOG_TITLE = "key.extra.title";

    public static void showDialog(BaseActivity context,
                                  OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                  BaseItem[] items,
                                  String title) {
        // Items and title go in as the trailing values, and the constructor unpacks them in that
        // order; the tag is the one handleListenersOrientationChange matches.
        DialogContentFragment.showDialog(DeleteRecurringEventsDialogFragment.class, context,
                null, "TAG:delete.recurring.events.dialog.main.activity", R.string.cancel,
                R.string.ok, onPositiveButtonClickedListener, null, null, null, items, title
        );
    }

    public static final String EXTRA_CONTENT_NON_RECURRING_ITEMS = "extra.content.non.recurring.items";
    public static final String EXTRA_CONTENT_EVENT_STATUS = "extra.content.event.status";

    private BaseItem[] mItems;
    private ArrayList<Event> mEvents;
    private ArrayList<BaseItem> mNonRecurringItems;
    private HashMap mEventStatus;

    private String mTitle;

    public DeleteRecurringEventsDialogFragment() {
        //Empty constructor required for dynamic instantiation by the system
    }

    public DeleteRecurringEventsDialogFragment(int textResNegativeButton,
                                                int textResourcePositiveButton,
                                                Fragment targetFragment,
                                                OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                                OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                                                OnCancelledListener onCancelledListener,
                                                OnDialogFinishedListener onDialogFinishedListener,
                                                Object... values) {
        super(textResNegativeButton, textResourcePositiveButton, targetFragment,
                onPositiveButtonClickedListener, onNegativeButtonClickedListener, onCancelledListener,
                onDialogFinishedListener
        );

        // Values are read only when exactly two are passed, items first and title second;
        // otherwise mItems stays null until saved state supplies it.
        if (values != null && values.length == 2) {
            mItems = (BaseItem[])values[0];
            mTitle = (String)values[1];
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved items and title replace whatever the constructor set.
        if (savedInstanceState != null) {
            mItems = savedInstanceState.getParcelableArrayList(EXTRA_DIALOG_ITEMS)
                    .toArray(new BaseItem[0]);
            mTitle = savedInstanceState.getString(EXTRA_DIALOG_TITLE);
        }

        // Both lists are rebuilt on every onCreate from mItems, so list positions come out the
        // same each time for the same items.
        mEvents = new ArrayList<>(mItems.length);
        mNonRecurringItems = new ArrayList<>(mItems.length);
        for (BaseItem item : mItems) {
            // Only a recurring Event that is not a multi-day duplicate is listed, so an event
            // spanning three days that arrives as three items yields one row; recurring items that
            // fail this test land in neither list.
            if (item instanceof Event && item.getRrule() != null && !item.isMultiDayDuplicate()) {
                mEvents.add((Event)item);
            }
            else if (item.getRrule() == null) {
                mNonRecurringItems.add(item);
            }
        }
        // Status keys are positions in mEvents, so a restored map only lines up because the list
        // is rebuilt in the same order.
        mEventStatus = new HashMap<>(mEvents.size());
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_CONTENT_EVENT_STATUS)) {
            mEventStatus = (HashMap)savedInstanceState.getSerializable(EXTRA_CONTENT_EVENT_STATUS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelableArrayList(EXTRA_DIALOG_ITEMS, new ArrayList<>(Arrays.asList(mItems)));
        savedInstanceState.putString(EXTRA_DIALOG_TITLE, mTitle);
        savedInstanceState.putSerializable(EXTRA_CONTENT_EVENT_STATUS, mEventStatus);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void handleListenersOrientationChange(String tag) {
        // Points the positive button back at MainActivity.handleDeleteRecurringEvents, but only
        // for this dialog's tag and only when hosted by MainActivity.
        if ("TAG:delete.recurring.events.dialog.main.activity".equals(tag)) {
            if (mActivity instanceof MainActivity) {
                setOnPositiveButtonClickedListener((result) ->
                        ((MainActivity)mActivity).handleDeleteRecurringEvents(result)
                );
            }
        }
    }

    @Override
    protected String getTitle() {
        return mTitle;
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        View view = inflateThemedView(mActivity, R.layout.dialog_recurring_events);
        ListView listView = view.findViewById(R.id.dialog_list);

        Adapter adapter = new Adapter();
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    protected Bundle returnValues() {
        Bundle args = new Bundle();

        // The result list holds the non-recurring items followed by the events, while status keys
        // stay mEvents indexes. With 2 non-recurring items, the event at combined index 3 has
        // status key 1.
        mNonRecurringItems.addAll(mEvents);
        args.putParcelableArrayList(EXTRA_CONTENT_NON_RECURRING_ITEMS, mNonRecurringItems);
        args.putSerializable(EXTRA_CONTENT_EVENT_STATUS, mEventStatus);

        return args;
    }

    /**
     * Rows cover recurring events only; non-recurring items are never shown.
     */
    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mEvents.size();
        }

        @Override
        public Object getItem(int position) {
            return mEvents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the hash of the event id, so two events can share an id.
            return mEvents.get(position).getId().hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView = convertView;

            if (itemView == null) {
                itemView = inflateThemedView(mActivity, R.layout.dialog_deleterecurring_item);
            }

            TextView title = itemView.findViewById(R.id.deleterecurring_item_title);
            ColoredBox coloredBox = itemView.findViewById(R.id.deleterecurring_item_colored_box);
            final LinearLayout selected = itemView.findViewById(R.id.deleterecurring_item_selected);
            final LinearLayout future = itemView.findViewById(R.id.deleterecurring_item_future);
            final LinearLayout all = itemView.findViewById(R.id.deleterecurring_item_all);

            // An event without a sync id defaults to 1 (future) because its "selected" row is
            // hidden below; an explicit choice of 1 or 2 is kept.
            if (mEvents.get(position).getSyncId() == null && getStatusOrDefault(position) == 0) {
                mEventStatus.put(position, 1);
            }

            // Position -1 only sets the radio buttons, which a recycled convertView would
            // otherwise carry over from another row.
            setRecurringEvents(-1, getStatusOrDefault(position), selected, future, all);
            title.setText(mEvents.get(position).getTitle());
            coloredBox.setBackgroundColor(mEvents.get(position).getColor());
            selected.setVisibility(mEvents.get(position).getSyncId() != null ? View.VISIBLE : View.GONE);

            // Listeners are set again on every bind so each captures this row's position rather
            // than the one it had when recycled.
            selected.setOnClickListener((v) -> setRecurringEvents(position, 0, selected, future, all));
            future.setOnClickListener((v) -> setRecurringEvents(position, 1, selected, future, all));
            all.setOnClickListener((v) -> setRecurringEvents(position, 2, selected, future, all));

            return itemView;
        }

        // status: 0 = selected, 1 = future, 2 = all; a position of -1 only updates the radio buttons
        private void setRecurringEvents(int position, int status, LinearLayout selected,
                                        LinearLayout future, LinearLayout all) {
            ((RadioButton)selected.getChildAt(1)).setChecked(status == 0);
            ((RadioButton)future.getChildAt(1)).setChecked(status == 1);
            ((RadioButton)all.getChildAt(1)).setChecked(status == 2);

            // The -1 check keeps display-only refreshes from writing to the status map.
            if (position != -1) {
                mEventStatus.put(position, status);
            }
        }
    }

    /**
     * An event with no stored choice counts as 0, delete only the selected occurrence.
     */
    private int getStatusOrDefault(int index) {
        Integer status = (Integer)mEventStatus.get(index);

        return status != null ? status : 0;
    }
}
