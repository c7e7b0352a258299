/*
 * Shows one row per recurring event from a JSON list of items and lets the user pick, for each
 * row, the "selected", "future" or "all" delete option. onCreate parses the arguments into two
 * lists. The adapter renders the rows and writes each choice into a shared map keyed by row
 * position. finish merges the lists back and returns both as JSON to the hosting DialogActivity.
 * Only the OK button reaches RESULT_OK; callFinish ends with RESULT_CANCELED and no data.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.util.Util;
import com.google.gson.Gson;

import java.util.ArrayList;

public class DeleteRecurringEventsFragment extends BaseDialogFragment {
    private DialogActivity mActivity;
    private ArrayList<Event> mEvents;
    /**
     * Maps a row position in mEvents to its chosen option: 0 for the "selected" row, 1 for
     * "future", 2 for "all"; a missing key reads as 0.
     */
    private SparseIntArray mEventStatus;
    private ArrayList<BaseItem> mNonRecurringItems;

    /**
     * Packs the serialized BaseItem array and the count used in the plural title; onCreate and
     * getTitle read back the same two keys.
     */
    public static Bundle createBundle(String json, int amount) {
        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        bundle.putInt("amount", amount);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (DialogActivity) getActivity();

        BaseItem[] eventArray = Util.getGson().fromJson(getArguments().getString("json"), BaseItem[].class);

        mEvents = new ArrayList<>(eventArray.length);
        mNonRecurringItems = new ArrayList<>(eventArray.length);

        // Recurring Events that are not multi-day duplicates get a row, and items without an rrule
        // are set aside unchanged. Anything else, such as a recurring non-Event or a multi-day
        // duplicate, lands in neither list and so is missing from the returned JSON.
        for (BaseItem event : eventArray) {
            if (event instanceof Event && event.getRrule() != null && !event.isMultiDayDuplicate()) {
                mEvents.add((Event) event);
            } else if (event.getRrule() == null) {
                mNonRecurringItems.add(event);
            }
        }
        mEventStatus = new SparseIntArray(mEvents.size());

        // Pressing OK returns the collected choices through finish().
        setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_recurring_events, container, false);
        ListView listView = (ListView) view;
        listView.setAdapter(new Adapter());
        listView.setDividerHeight(0);
        return view;
    }

    @Override
    public String getTitle(Resources resources) {
        // The title uses the caller-supplied amount rather than mEvents.size(), so its count can
        // differ from the number of rows shown.
        int events = getArguments().getInt("amount");
        return resources.getQuantityString(R.plurals.delete_recurring_multi, events, events);
    }

    @Override
    public void callFinish() {
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }

    public void finish() {
        Gson gson = Util.getGson();
        Intent i = new Intent();

        // Recurring events are appended after the non-recurring items. With 3 non-recurring items,
        // the event in row 0 ends up at index 3 of the returned array, while the status map still
        // keys it as 0.
        mNonRecurringItems.addAll(mEvents);
        i.putExtra("json", gson.toJson(mNonRecurringItems.toArray(new BaseItem[mNonRecurringItems.size()])));
        // The per-row choices travel as a separate JSON extra next to the items.
        i.putExtra("status", gson.toJson(mEventStatus));

        mActivity.finish(Activity.RESULT_OK, i);
    }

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
            return mEvents.get(position).getId().hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.dialog_deleterecurring_item, parent, false);
            }
            TextView titleView = (TextView) convertView.findViewById(R.id.deleterecurring_item_title);

            final LinearLayout selected = (LinearLayout) convertView.findViewById(R.id.deleterecurring_item_selected);
            final LinearLayout future = (LinearLayout) convertView.findViewById(R.id.deleterecurring_item_future);
            final LinearLayout all = (LinearLayout) convertView.findViewById(R.id.deleterecurring_item_all);

            //only display "Delete this event" option when the event is saved in the CalendarProvider
            if (mEvents.get(position).getSyncId() == null && mEventStatus.get(position, 0) == 0) {
                // Events without a sync id have the "selected" option hidden, so they default to
                // 1. The check on 0 keeps a choice the user already made, and because get defaults
                // to 0, it also fills a key that was never set.
                mEventStatus.put(position, 1);
            }

            // Passing -1 only syncs the radio buttons with the stored choice, without writing it
            // back; a recycled row would otherwise show the checks of the previous position.
            setRecurringEvents(-1, mEventStatus.get(position, 0), selected, future, all);

            titleView.setText(mEvents.get(position).getTitle());
            selected.setVisibility(mEvents.get(position).getSyncId() == null ? View.GONE : View.VISIBLE);

            // New listeners are attached on every bind, so clicks on a recycled view update the
            // current position rather than the old one.
            selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRecurringEvents(position, 0, selected, future, all);
                }
            });
            future.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRecurringEvents(position, 1, selected, future, all);
                }
            });
            all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRecurringEvents(position, 2, selected, future, all);
                }
            });
            return convertView;
        }

        /**
         * Checks exactly one of the three radios, each being the child at index 1 of its row
         * layout. It stores the choice under position unless position is -1.
         */
        private void setRecurringEvents(int position, int event, LinearLayout selected, LinearLayout future, LinearLayout all) {
            RadioButton rdSelected = (RadioButton) selected.getChildAt(1);
            rdSelected.setChecked(event == 0);
            RadioButton rdFuture = (RadioButton) future.getChildAt(1);
            rdFuture.setChecked(event == 1);
            RadioButton rdAll = (RadioButton) all.getChildAt(1);
            rdAll.setChecked(event == 2);
            if (position != -1) {
                mEventStatus.put(position, event);
            }
        }
    }
}
