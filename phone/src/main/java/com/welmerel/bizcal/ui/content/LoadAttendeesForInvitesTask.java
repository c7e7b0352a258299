/*
 * Prepares the invites list for InvitesFragment. In the background it attaches loaded attendees to
 * the fragment's events within its day range and drops events whose only attendee is the
 * organizer. It also shares attendee lists with later instances of recurring events, sorts and
 * filters through the fragment, and for non-pro users computes where the free invites end.
 * doInBackground writes this task's fields and mIndexEndOfFreeInvites; onPostExecute, on the UI
 * thread, pushes them into the fragment and applies any pending date-range mark.
 */
package com.welmerel.bizcal.ui.content;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.data.ops.ItemContentLoaderHelper;
import com.welmerel.bizcal.util.EventUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

class LoadAttendeesForInvitesTask extends AsyncTask<Void, Void, Void> {

    private final InvitesFragment mFragment;
    private List filteredEvents;
    private ArrayList eventsWithAttendees;
    private final List mLoadedEvents;
    private final Context mContext;
    private final boolean mIsPro;

    LoadAttendeesForInvitesTask(InvitesFragment fragment, List loadedInvites, boolean isPro) {
        mFragment = fragment;
        mContext = fragment.requireContext().getApplicationContext();
        mIsPro = isPro;
        mLoadedEvents = loadedInvites;
    }

    @Override
    protected Void doInBackground(Void... params) {
        //filter loaded invites to only events between mMinDay and mMaxDay
        ArrayList<Event> eventsToLoadAttendees = new ArrayList<>();
        // Non-Event items are skipped; the day range is inclusive on both ends.
        for (Object loadedEvent : mLoadedEvents) {
            if (loadedEvent instanceof Event) {
                if (((Event) loadedEvent).getStartDay() >= mFragment.mMinDay
                        && ((Event) loadedEvent).getStartDay() <= mFragment.mMaxDay) {
                    eventsToLoadAttendees.add((Event) loadedEvent);
                }
            }
        }
        //sort events by id so the attendees can be matched in a single pass
        EventUtil.sortEventsByItemId(eventsToLoadAttendees);
        int eventCount = eventsToLoadAttendees.size();
        //load attendees
        ArrayList<EventAttendee> loadedEventsAttendees =
                ItemContentLoaderHelper.loadEventsAttendees(mContext, eventsToLoadAttendees);
        //loop through loaded events and add corresponding attendee(s)
        eventsWithAttendees = new ArrayList<>();
        if (loadedEventsAttendees != null) {
            int offset = 0;
            // Forward-only merge: offset never moves back, so attendees must arrive in the same
            // event-ID order as the sorted events. Example: event IDs [1, 2, 2, 5] with attendees
            // for 1, 1, 5 gives index 0 two attendees and index 3 one. Only the first instance of
            // a repeated ID gets attendees here.
            for (EventAttendee attendee : loadedEventsAttendees) {
                while (offset < eventCount && !attendee.getEventId()
                        .equals(eventsToLoadAttendees.get(offset).getItemId())) {
                    offset++;
                }
                if (offset < eventCount) {
                    Event event = eventsToLoadAttendees.get(offset);
                    event.addAttendee(attendee);
                    if (!eventsWithAttendees.contains(event)) {
                        eventsWithAttendees.add(event);
                    }
                }
            }
        }
        //remove events where organizer is the only attendee
        Iterator itr = eventsWithAttendees.iterator();
        while (itr.hasNext()) {
            Event e = (Event) itr.next();
            // Example: an event whose single attendee has the organizer's email is removed, since
            // it invites nobody else.
            if (e.getAttendees().size() == 1 && TextUtils
                    .equals(e.getAttendees().get(0).getEmail(), e.getOrganizer())) {
                itr.remove();
            }
        }
        //sort attendees
        for (Object baseItem : eventsWithAttendees) {
            EventUtil.sortAttendees(((Event) baseItem).getAttendees());
        }
        // Give the further instances of repeating events with the same id the attendee list
        // and add them to the events with attendees.
        ListIterator iterator = eventsWithAttendees.listIterator();
        int offset = 0;
        while (iterator.hasNext()) {
            Event eventWithAttendees = (Event) iterator.next();
            if (eventWithAttendees.getRrule() != null
                    && eventWithAttendees.getRrule().length() > 0) {
                while (offset < eventCount && !eventWithAttendees.getItemId()
                        .equals(eventsToLoadAttendees.get(offset).getItemId())) {
                    offset++;
                }
                // The pre-increment steps past the already-matched instance. Each following event
                // with the same ID is given this attendee list and inserted right after it.
                while (++offset < eventCount && eventWithAttendees.getItemId()
                        .equals(eventsToLoadAttendees.get(offset).getItemId())) {
                    eventsToLoadAttendees.get(offset).setAttendees(eventWithAttendees.getAttendees());
                    iterator.add(eventsToLoadAttendees.get(offset));
                }
            }
        }
        EventUtil.sortEvents(eventsWithAttendees);
        filteredEvents = mFragment.filterEventsWithAttendees(eventsWithAttendees);
        //if not pro calculate the end of the free invites
        mFragment.mIndexEndOfFreeInvites = -1;
        if (!mIsPro) {
            int count = 0;
            long now = System.currentTimeMillis();
            for (int i = 0; i < filteredEvents.size(); i++) {
                if (((BaseItem) filteredEvents.get(i)).getEnd() > now) {
                    count++;
                }
                // Example: with end times [past, future, future, future, future], count reaches 4
                // at i = 4, so the index stored is 4.
                if (count > 3) {
                    mFragment.mIndexEndOfFreeInvites = i;
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // store events
        mFragment.setAllEvents(mLoadedEvents);
        mFragment.setEventsWithAttendees(eventsWithAttendees);
        // update the spinner time range
        if (mFragment.mSpinnerAdapter != null) {
            mFragment.mSpinnerAdapter.setTimeRange(mFragment.mMinDay, mFragment.mMaxDay);
        }
        mFragment.updateListView(filteredEvents);              //update the list view
        mFragment.mFirstLoading = false;
        // update the spinner adapter
        if (mFragment.mSpinnerAdapter != null) {
            mFragment.mSpinnerAdapter.setCountFutureInvites(mFragment.mCountFutureInvites,
                    mFragment.mHideDeclinedEvents);
            mFragment.mSpinnerAdapter.notifyDataSetChanged();
        }
        // A date-range mark requested before loading finished is applied now and reset to -1 so it
        // runs only once.
        if (mFragment.getPendingMarkDateRangeStart() != -1 && mFragment.getPendingMarkDateRangeEnd() != -1) {
            mFragment.markDateRange(mFragment.getPendingMarkDateRangeStart(), mFragment.getPendingMarkDateRangeEnd());
            mFragment.setPendingMarkDateRangeStart(-1);
            mFragment.setPendingMarkDateRangeEnd(-1);
        }
    }
}
