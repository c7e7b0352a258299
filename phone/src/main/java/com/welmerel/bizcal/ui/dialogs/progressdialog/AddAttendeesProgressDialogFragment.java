/*
 * Adds a list of attendees to a set of calendar events, or clears their attendees, while showing
 * progress. The static showDialog packs its arguments into a positional extras array that the
 * constructor unpacks by index. initViewModel hands the unpacked values to a view model made by
 * ProgressDialogViewModelFactory. handleEventsAndAttendees is a static routine that reports
 * progress through ViewModelMethods. It loads each event's attendees, queues calendar and category
 * provider operations, and applies them as two batches at the end.
 */
package com.welmerel.bizcal.ui.dialogs.progressdialog;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.BaseReminder;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.ui.dialogs.progressdialog.viewmodel.AddAttendeesProgressDialogViewModel;
import com.welmerel.bizcal.ui.dialogs.progressdialog.viewmodel.ProgressDialogViewModelFactory;
import com.welmerel.bizcal.ui.dialogs.progressdialog.viewmodel.base.ViewModelMethods;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AddAttendeesProgressDialogFragment extends ProgressViewModelDialogFragment {

    private List mEvents;
    private List mNewAttendees;
    private boolean mRemoveExistingAttendees;

    public static void showDialog(final BaseActivity activity,
                                  final Fragment targetFragment,
                                  final String targetTag,
                                  final int titleRes,
                                  final int positiveButtonRes,
                                  final int progressStringRes,
                                  final boolean cancelable,
                                  final String loadingMessage,
                                  final BackgroundTaskFinishedListener dialogFinishedListener,
                                  final List events,
                                  final List newAttendees,
                                  final boolean removeExistingAttendees) {

        // The constructor reads events, attendees and the remove flag from indices 4, 5 and 6, and
        // only when the array has exactly seven entries, so the order and count here must stay in
        // step with it.
        Object[] extras = new Object[]{
                progressStringRes, cancelable, loadingMessage, dialogFinishedListener, events, newAttendees, removeExistingAttendees
        };

        showDialog(AddAttendeesProgressDialogFragment.class, activity, targetFragment, targetTag, titleRes, positiveButtonRes, null, null, null, null, extras);
    }


    public AddAttendeesProgressDialogFragment() {
    }

    public AddAttendeesProgressDialogFragment(int layoutResId, int themeResId, Fragment targetFragment, DialogContentFragment.OnPositiveButtonClickedListener positiveListener, DialogContentFragment.OnNegativeButtonClickedListener negativeListener, DialogContentFragment.OnCancelledListener cancelledListener, DialogContentFragment.OnDialogFinishedListener finishedListener, Object... extras) {
        super(layoutResId, themeResId, targetFragment, positiveListener, negativeListener, cancelledListener, finishedListener, extras);
        // Any other length, or an entry of the wrong type, leaves the field at its default: null
        // for the lists and false for the flag.
        if (extras != null && extras.length == 7) {
            if (extras[4] != null && extras[4] instanceof List) {
                mEvents = (List) extras[4];
            }
            if (extras[5] != null && extras[5] instanceof List) {
                mNewAttendees = (List) extras[5];
            }
            if (extras[6] != null && extras[6] instanceof Boolean) {
                mRemoveExistingAttendees = (boolean) extras[6];
            }
        }
    }

    @Override
    protected void initViewModel() {
        // ViewModelProvider scoped to this fragment returns the existing view model if one is
        // already stored, so the factory arguments matter only when it is first created.
        mViewModel = new ViewModelProvider(this, new ProgressDialogViewModelFactory(mActivity.getApplication(), mEvents, mNewAttendees, mRemoveExistingAttendees)).get(AddAttendeesProgressDialogViewModel.class);
    }

    @Override
    protected void handleListenersOrientationChange(String targetTag) {
        //nothing to handle here
    }

    /**
     * Progress rises once per event while attendees load, then once per event in whichever branch
     * runs. For example, three events with new attendees report 0 to 5, then a final 7. With no
     * new attendees and no removal, the second pass is skipped and the final value is 4.
     */
    public static void handleEventsAndAttendees(Context context, List eventsToHandle, List newAttendees, boolean removeExistingAttendees, ViewModelMethods viewModelMethods) {
        int progress = 0;

        //First, load all existing attendees for each event
        for (Event event : (List<Event>) eventsToHandle) {
            // The return value is ignored, so the call matters only for what it leaves on the
            // event before the later loops read getAttendees().
            event.getAttendees(context.getContentResolver());

            if (viewModelMethods != null) {
                viewModelMethods.updateProgress(progress);
            }
            ++progress;
        }

        // Two lists are needed because the operations go to different authorities: the calendar
        // provider and TasksContract.AUTHORITY.
        ArrayList<ContentProviderOperation> calendarOperations = new ArrayList<>();
        ArrayList<ContentProviderOperation> categoryContentProviderOperations = new ArrayList<>();
        //No new attendees
        if (newAttendees.size() == 0) {
            //remove all existing attendees from the events (if remove existing should be true)
            if (removeExistingAttendees) {
                for (Event event : (List<Event>) eventsToHandle) {
                    // For a recurring event, dtstart and dtend are taken from this instance's
                    // begin and end. The event is then inserted at once rather than batched,
                    // because its new row id is needed before reminders can point at it.
                    if (!TextUtils.isEmpty(event.getRrule())) {
                        event.setDtstart(event.getBegin());
                        event.setDtend(event.getEnd());
                        event.clearAttendees();
                        CalendarOperation op = event.getSaveContentProviderOperations(0, context, null);
                        event.setItemId(context.getContentResolver().insert(op.getContentProviderOperation().getUri(), op.getValues()).getLastPathSegment());

                        if (event.getReminders() != null) {
                            for (BaseReminder reminder : event.getReminders()) {
                                // Each reminder loses its old id and takes the new item id, so its
                                // save operation is tied to the inserted row.
                                reminder.setReminderId(null);
                                reminder.setItemId(event.getItemId());
                                CalendarOperation addReminderOp = reminder.getSaveContentProviderOperation();
                                calendarOperations.add(addReminderOp.getContentProviderOperation());
                            }
                        }

                        // Category operations are queued only for events where isMsSyncEvent is
                        // true and categories are non-empty; they go to the separate category
                        // batch.
                        if (event.isMsSyncEvent() && event.getCategories() != null && event.getCategories().size() > 0) {
                            ArrayList<CalendarOperation> tmpOps = EventUtil.getUpdateCategoriesForItemCalendarOperations(event.getCategories(), null, event, context);
                            for (CalendarOperation tmpOp : tmpOps) {
                                categoryContentProviderOperations.add(tmpOp.getContentProviderOperation());
                            }
                        }
                    } else if (event.getAttendees() != null && event.getAttendees().size() > 0) { //we must saveOrInsert the event too!

                        //remove all existing attendees
                        for (EventAttendee existingAttendee : event.getAttendees()) {
                            // The delete operations come before the event save in the batch, and
                            // applyBatch runs operations in list order.
                            calendarOperations.add(existingAttendee.getDeleteContentProviderOperation().getContentProviderOperation());
                        }
                        event.clearAttendees();
                        CalendarOperation op = event.getSaveContentProviderOperations(0, context, null);
                        calendarOperations.add(op.getContentProviderOperation());
                    }

                    // Progress advances even for a non-recurring event with no attendees, for
                    // which nothing is queued.
                    if (viewModelMethods != null) {
                        viewModelMethods.updateProgress(progress);
                    }
                    ++progress;
                }
            }
        } else { //we have new attendees
            for (Event event : (List<Event>) eventsToHandle) {
                if (!TextUtils.isEmpty(event.getRrule())) {
                    event.setDtstart(event.getBegin());
                    event.setDtend(event.getEnd());
                    CalendarOperation op = event.getSaveContentProviderOperations(0, context, null);
                    event.setItemId(context.getContentResolver().insert(op.getContentProviderOperation().getUri(), op.getValues()).getLastPathSegment());

                    // When existing attendees are kept, each one is re-saved against the new row
                    // with attendee id -1. When they are removed, the cleared list is what the
                    // owner check below sees.
                    if (removeExistingAttendees) {
                        event.clearAttendees();
                    } else {
                        for (EventAttendee attendee : event.getAttendees()) {
                            attendee.setEventId(event.getItemId());
                            attendee.setAttendeeId(-1L);
                            calendarOperations.add(attendee.getSaveContentProviderOperation().getContentProviderOperation());
                        }
                    }

                    if (event.getReminders() != null) {
                        for (BaseReminder reminder : event.getReminders()) {
                            reminder.setReminderId(null);
                            reminder.setItemId(event.getItemId());
                            CalendarOperation addReminderOp = reminder.getSaveContentProviderOperation();
                            calendarOperations.add(addReminderOp.getContentProviderOperation());
                        }
                    }

                    if (event.isMsSyncEvent() && event.getCategories() != null && event.getCategories().size() > 0) {
                        ArrayList<CalendarOperation> tmpOps = EventUtil.getUpdateCategoriesForItemCalendarOperations(event.getCategories(), null, event, context);
                        for (CalendarOperation tmpOp : tmpOps) {
                            categoryContentProviderOperations.add(tmpOp.getContentProviderOperation());
                        }
                    }
                } else {
                    /**
                     * Delete all attendees that exist but are not required in the new list,
                     * Insert all attendees that exist in the new list and not in the existing list
                     */
                    if (removeExistingAttendees && event.getAttendees() != null && event.getAttendees().size() > 0) {
                        ArrayList<EventAttendee> attendeesToRemove = new ArrayList<>();
                        for (EventAttendee existingAttendee : event.getAttendees()) {
                            // 2 = organizer, never removed
                            if (existingAttendee.getRelationship() != 2) {

                                boolean found = false;
                                for (EventAttendee newAttendee : (List<EventAttendee>) newAttendees) {
                                    if (newAttendee.getEmail().equals(existingAttendee.getEmail())) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    attendeesToRemove.add(existingAttendee);
                                    calendarOperations.add(existingAttendee.getDeleteContentProviderOperation().getContentProviderOperation());
                                }
                            }
                        }
                        // Dropping the deleted attendees from the in-memory list keeps the
                        // emptiness check below accurate. If every attendee was removed, the owner
                        // gets added.
                        event.removeAttendees(attendeesToRemove);
                    }
                    // The save operation follows any delete operations queued above for this
                    // event.
                    CalendarOperation op = event.getSaveContentProviderOperations(0, context, null);
                    calendarOperations.add(op.getContentProviderOperation());
                }

                if (event.getAttendees() == null || event.getAttendees().size() == 0) {
                    //no existing attendees --> add the owner
                    EventAttendee owner = new EventAttendee();
                    // getItemId is the newly inserted row for a recurring event and the existing
                    // row otherwise. The owner account fills both email and name.
                    owner.setEventId(event.getItemId());
                    owner.setAttendeeId(-1L);
                    owner.setEmail(event.getOwnerAccount());
                    owner.setName(event.getOwnerAccount());
                    owner.setType(android.provider.CalendarContract.Attendees.TYPE_NONE);
                    owner.setRelationship(android.provider.CalendarContract.Attendees.RELATIONSHIP_ORGANIZER);
                    owner.setStatus(android.provider.CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED);
                    event.addAttendee(owner);
                    calendarOperations.add(owner.getSaveContentProviderOperation().getContentProviderOperation());
                }

                //Add all attendees to database that are not yet in the list
                newAttendeesLoop:
                for (EventAttendee newAttendee : (List<EventAttendee>) newAttendees) {
                    // The existing list includes an owner added just above, so a new attendee with
                    // the owner's email is skipped. Because addAttendeeWithoutCheck grows the
                    // list, a later duplicate email within newAttendees is also skipped.
                    for (EventAttendee existingAttendee : event.getAttendees()) {
                        if (newAttendee.getEmail().equals(existingAttendee.getEmail())) {
                            continue newAttendeesLoop;
                        }
                    }

                    // The same new attendee objects are used for every event, so the event id is
                    // set again right before each save operation is built.
                    newAttendee.setEventId(event.getItemId());
                    calendarOperations.add(newAttendee.getSaveContentProviderOperation().getContentProviderOperation());
                    event.addAttendeeWithoutCheck(newAttendee);

                }

                if (viewModelMethods != null) {
                    viewModelMethods.updateProgress(progress);
                }
                ++progress;
            }
        }

        // The category batch is reached only when the calendar batch, if any, did not throw.
        if (calendarOperations.size() > 0 || categoryContentProviderOperations.size() > 0) {
            try {
                // Inserts made directly above are already committed, so a failure here leaves them
                // in place. The exception is logged and rethrown, so the caller sees the failure.
                if (calendarOperations.size() > 0) {
                    // The calendar batch is applied before the category batch, and any exception
                    // stops both.
                    context.getContentResolver().applyBatch("com.android.calendar", calendarOperations);
                }

                if (categoryContentProviderOperations.size() > 0) {
                    context.getContentResolver().applyBatch(TasksContract.AUTHORITY, categoryContentProviderOperations);
                }
            } catch (OperationApplicationException | RemoteException e) {
                LogUtil.logException(e);
                throw new RuntimeException(e);
            }
        }

        if (viewModelMethods != null) {
            // The closing report is one past the last counted step, marking the work as finished.
            viewModelMethods.updateProgress(progress + 1);
        }
    }
}
