package com.welmerel.bizcal.ui.content;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.gopro.features.data.ProFeaturesBusinessFeaturesKt;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * The invites view (drawer position 10): the agenda list reduced to events with attendees other
 * than the organizer (LoadAttendeesForInvitesTask reads the attendees of the loaded events).
 * The toolbar spinner tells the loaded date range and the number of upcoming invites and
 * switches declined invites off and on. Without the full pro package only the first upcoming
 * invites are listed (the task finds where they end); a hint below the list leads to the pro
 * screen.
 */
public class InvitesFragment extends AgendaFragment implements AdapterView.OnItemSelectedListener {

    // Written and read by LoadAttendeesForInvitesTask.
    InvitesSpinnerAdapter mSpinnerAdapter;
    /** Index in the filtered list of the first invite beyond the free limit, -1 for none. */
    int mIndexEndOfFreeInvites = -1;
    int mCountFutureInvites;
    boolean mFirstLoading = true;
    boolean mHideDeclinedEvents;

    private MainActivity mMainActivity;
    private Spinner mSpinner;
    private View mProHint;
    private List mAllEvents;
    private ArrayList mEventsWithAttendees;
    private long mPendingMarkDateRangeStart = -1;
    private long mPendingMarkDateRangeEnd = -1;
    private LoadAttendeesForInvitesTask mTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = (MainActivity) getActivity();
        mHideDeclinedEvents = Settings.Ui.getHideDeclinedEvents(mMainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invites, container, false);
        mProHint = view.findViewById(R.id.invites_pro_hint);
        mProHint.setOnClickListener(v -> startActivity(GoProActivity.getIntent(mMainActivity,
                ProFeaturesBusinessFeaturesKt.getProFeature_Invites())));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Invites are single events; the list never pads empty days.
        mShowEmptyDays = false;
        if (mAdapter != null) {
            mAdapter.setShowEmptyDays(false);
            mAdapter.setEmptyMessage(getString(R.string.invites_empty));
        }

        Toolbar toolbar = mMainActivity.getToolbar();
        if (toolbar != null) {
            mSpinner = (Spinner) LayoutInflater.from(toolbar.getContext()).inflate(R.layout.toolbar_spinner, toolbar, false);
            mSpinnerAdapter = new InvitesSpinnerAdapter(toolbar.getContext());
            mSpinnerAdapter.setTimeRange(mMinDay, mMaxDay);
            mSpinnerAdapter.setCountFutureInvites(mCountFutureInvites, mHideDeclinedEvents);
            mSpinner.setAdapter(mSpinnerAdapter);
            mSpinner.setSelection(mHideDeclinedEvents ? 1 : 0);
            mSpinner.setOnItemSelectedListener(this);
            toolbar.setTitle(null);
            toolbar.addView(mSpinner);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSpinner != null && mMainActivity.getToolbar() != null) {
            mMainActivity.getToolbar().removeView(mSpinner);
        }
        mSpinner = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

    @Override
    protected void initDaysAround(int today) {
        // A week back and half a year ahead; the list's first and last rows load more.
        mMinDay = today - 7;
        mMaxDay = today + 182;
    }

    // ---- loading ----

    @Override
    public void onLoadComplete(List events, HashMap colorizedDays, boolean request, String query,
                               ArrayList queryCategories, int minDay, int maxDay) {
        if (request || mAdapter == null || !TextUtils.equals(query, mQuery) || !Objects.equals(queryCategories, mQueryCategories)) {
            return;
        }
        if (events == null) {
            mAdapter.setEvents(null, -1, true, mMinDay, mMaxDay);
            updateEmptyViews();
            return;
        }
        if (mTask != null) {
            mTask.cancel(true);
        }
        boolean isPro = ProUtil.isFeatureEnabled(mMainActivity, mMainActivity, ProUtil.PACKAGE_FULL);
        mTask = new LoadAttendeesForInvitesTask(this, new ArrayList(events), isPro);
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Leaves out declined invites when they are hidden, and counts the invites that have not
     * ended yet. Runs on the task's background thread.
     */
    List filterEventsWithAttendees(ArrayList eventsWithAttendees) {
        List filtered = new ArrayList();
        int countFuture = 0;
        long now = System.currentTimeMillis();
        if (eventsWithAttendees != null) {
            for (Object o : eventsWithAttendees) {
                if (!(o instanceof Event)) {
                    continue;
                }
                Event event = (Event) o;
                if (mHideDeclinedEvents && event.getSelfAttendeeStatus() == CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED) {
                    continue;
                }
                filtered.add(event);
                if (event.getEnd() > now) {
                    countFuture++;
                }
            }
        }
        mCountFutureInvites = countFuture;
        return filtered;
    }

    void setAllEvents(List allEvents) {
        mAllEvents = allEvents;
    }

    void setEventsWithAttendees(ArrayList eventsWithAttendees) {
        mEventsWithAttendees = eventsWithAttendees;
    }

    /** The events the last load delivered (all of them, with and without attendees). */
    public List getAllEvents() {
        return mAllEvents;
    }

    /** The loaded events that have attendees, declined ones included. */
    public ArrayList getEventsWithAttendees() {
        return mEventsWithAttendees;
    }

    /** Shows the invites; without pro only those up to the free limit, with the pro hint after. */
    void updateListView(List filteredEvents) {
        if (mAdapter == null || !isAdded()) {
            return;
        }
        List shown = new ArrayList(filteredEvents != null ? filteredEvents : new ArrayList());
        boolean limited = mIndexEndOfFreeInvites >= 0 && mIndexEndOfFreeInvites < shown.size();
        if (limited) {
            shown = new ArrayList(shown.subList(0, mIndexEndOfFreeInvites));
        }
        mProHint.setVisibility(limited ? View.VISIBLE : View.GONE);
        mAdapter.setEvents(shown, -1, true, mMinDay, mMaxDay);
        updateEmptyViews();
    }

    @Override
    protected void updateEmptyViews() {
        super.updateEmptyViews();
        if (mAdapter != null && mAdapter.getEvents() != null && mAdapter.getEvents().isEmpty() && mEmptyViewText != null) {
            mEmptyViewText.setText(R.string.invites_empty);
        }
    }

    // ---- date range marking (MainActivity) ----

    public long getPendingMarkDateRangeStart() {
        return mPendingMarkDateRangeStart;
    }

    public void setPendingMarkDateRangeStart(long start) {
        mPendingMarkDateRangeStart = start;
    }

    public long getPendingMarkDateRangeEnd() {
        return mPendingMarkDateRangeEnd;
    }

    public void setPendingMarkDateRangeEnd(long end) {
        mPendingMarkDateRangeEnd = end;
    }

    /** Marks the range once the invites are listed; before that it waits for the first load. */
    @Override
    public void markDateRange(long minDate, long maxDate) {
        if (mFirstLoading) {
            mPendingMarkDateRangeStart = minDate;
            mPendingMarkDateRangeEnd = maxDate;
        } else {
            super.markDateRange(minDate, maxDate);
        }
    }

    // ---- spinner ----

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        boolean hide = position == 1;
        if (hide != mHideDeclinedEvents) {
            mHideDeclinedEvents = hide;
            Settings.Ui.setHideDeclinedEvents(mMainActivity, hide);
            // Reload: the attendee task filters again and finds the free limit anew.
            onResume();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public int getFragmentPosition() {
        return 10;
    }

    /**
     * The toolbar spinner: closed, "Invitations" over the loaded date range and the number of
     * upcoming invites; opened, "all invites" and "hide declined".
     */
    static class InvitesSpinnerAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;
        private int mMinDay;
        private int mMaxDay;
        private int mCountFutureInvites;
        private boolean mHideDeclined;

        InvitesSpinnerAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        void setTimeRange(int minDay, int maxDay) {
            mMinDay = minDay;
            mMaxDay = maxDay;
        }

        void setCountFutureInvites(int count, boolean hideDeclined) {
            mCountFutureInvites = count;
            mHideDeclined = hideDeclined;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return mContext.getString(position == 0 ? R.string.invites_show_declined : R.string.invites_hide_declined);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private long julianDayToMillis(int julianDay) {
            int[] ymd = SharedDateTimeUtil.julianToGregorian(julianDay);
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(ymd[0], ymd[1] - 1, ymd[2]);
            return c.getTimeInMillis();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.spinner_toolbar_title, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.spinner_toolbar_title)).setText(R.string.invites);
            String subtitle = mContext.getResources().getQuantityString(R.plurals.invites_upcoming, mCountFutureInvites, mCountFutureInvites);
            if (mMaxDay > 0) {
                subtitle = SharedDateTimeUtil.formatDateRange(mContext, julianDayToMillis(mMinDay), julianDayToMillis(mMaxDay),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH, null) + " · " + subtitle;
            }
            ((TextView) convertView.findViewById(R.id.spinner_toolbar_subtitle)).setText(subtitle);
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.spinner_toolbar_dropdown_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.spinner_toolbar_dropdown_text)).setText((String) getItem(position));
            convertView.findViewById(R.id.spinner_toolbar_dropdown_arrow).setVisibility(
                    (position == 1) == mHideDeclined ? View.VISIBLE : View.INVISIBLE);
            ((android.widget.ImageView) convertView.findViewById(R.id.spinner_toolbar_dropdown_arrow)).setImageResource(R.drawable.ic_check_24dp);
            return convertView;
        }
    }
}
