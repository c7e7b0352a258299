/*
 * Shows a dialog for adding attendees to one or more events, and optionally removing their
 * existing attendees. onCreate loads the events' current attendees and builds mDummyEvent, which
 * getContentView hands to the AttendeeCard that collects the new attendees. Whenever the card's
 * list changes, the "remove existing" checkbox subtitle is recounted against that list.
 * returnValues packs the events, the new attendees and the removal flag for the finished listener.
 * The attendee list is saved across recreation and restored into the card.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.os.Bundle;
import android.provider.CalendarContract.Attendees;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.data.ops.ItemContentLoaderHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.view.component.AttendeeCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddAttendeesDialogFragment extends DialogContentFragment implements View.OnClickListener, AttendeeCard.AttendeesChangedListener{

    public static AddAttendeesDialogFragment showDialog(BaseActivity activity, Fragment parentFragment, String tag, int targetCode, int finishCode, OnDialogFinishedListener dialogFinishedListener, List events){
        return (AddAttendeesDialogFragment) showDialog(AddAttendeesDialogFragment.class, activity, parentFragment, tag, targetCode, finishCode, null, null, null, dialogFinishedListener, events);
    }

    /**
     * Set only when existing attendees exist, so a null value means the removal option is hidden.
     */
    private AutoCompleteTextView mTextViewAdd;
    private LinearLayout mLayoutCheckBox;
    private CheckBox mCheckBox;
    private TextView mTextViewCheckBoxSubtitle;
    public AttendeeCard mAttendeeCard;
    /**
     * Event passed to the AttendeeCard as the one being edited; its attendee list is what
     * getNumberOfExistingAttendeesToBeRemoved compares against.
     */
    private Event mDummyEvent;
    private List mEvents;
    /**
     * Attendees already on the events, loaded once in onCreate; used to decide whether the removal
     * checkbox is shown and to count removals.
     */
    private ArrayList mExistingAttendees;


    public AddAttendeesDialogFragment(){}

    public AddAttendeesDialogFragment(int targetCode, int finishCode, Fragment parentFragment, OnPositiveButtonClickedListener positiveButtonListener, OnNegativeButtonClickedListener negativeButtonListener, OnCancelledListener cancelledListener, OnDialogFinishedListener dialogFinishedListener, Object... parameters){
        super(targetCode, finishCode, parentFragment, positiveButtonListener, negativeButtonListener, cancelledListener, dialogFinishedListener);
        // The events list is taken only when it is the sole parameter; otherwise mEvents stays
        // unset until restored from saved state.
        if(parameters != null && parameters.length == 1 && parameters[0] != null && parameters[0] instanceof List){
           mEvents = (List) parameters[0];
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
            // Restoring before the attendee load below means the recreated fragment loads
            // attendees for the same events.
            mEvents = savedInstanceState.getParcelableArrayList("key.extra.events");
        }
        mExistingAttendees = ItemContentLoaderHelper.loadEventsAttendees(mActivity, mEvents);
        // Use the organizer only if all events share the same one
        String organizer = null;
        // The organizer is kept only while every event has the same one: organizers "a", "a", "b"
        // give "a" after two events, then reset to null and stop at "b".
        for(Iterator iterator = mEvents.iterator(); iterator.hasNext(); ) {
            Event e = (Event)iterator.next();
            if (organizer == null) {
                organizer = e.getOrganizer();
            } else if (!e.getOrganizer().equals(organizer)) {
                organizer = null;
                break;
            }
        }
        mDummyEvent = new Event();
        mDummyEvent.setCanInvite(true);
        // With a shared organizer it also fills the account and owner fields of mDummyEvent;
        // otherwise all three are set to empty strings.
        if(organizer != null) {
            mDummyEvent.setOrganizer(organizer);
            mDummyEvent.setAccountName(organizer);
            mDummyEvent.setOwnerAccount(organizer);
        } else {
            mDummyEvent.setOrganizer("");
            mDummyEvent.setAccountName("");
            mDummyEvent.setOwnerAccount("");
        }
    }

    @Override
    protected String getTitle() {
        return mActivity.getString(R.string.add_attendees);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("key.extra.events", new ArrayList(this.mEvents));
        outState.putParcelableArrayList("key.extra.event.attendees", this.mAttendeeCard.getAttendees());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void handleListenersOrientationChange(String tag) {
        // The listener reference is not part of the saved state, so after recreation it is rebound
        // to the activity, but only for this dialog's tag.
        if(mActivity instanceof MainActivity && "TAG:dialog.fragment.add.attendees".equals(tag)){
            setDialogFinishedListener(((MainActivity) mActivity)::loadAttendeesIntoEvents);
        }
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        View contentView = inflateThemedView(mActivity, R.layout.dialog_add_attendees);
        mLayoutCheckBox = (LinearLayout) contentView.findViewById(R.id.dialog_attendee_check_layout);
        // The removal row is shown only when the events have existing attendees, which is also the
        // only case that assigns mCheckBox.
        if(mExistingAttendees != null && 0 < mExistingAttendees.size()){
            mCheckBox = (CheckBox) contentView.findViewById(R.id.dialog_attendee_checkbox);
            mTextViewCheckBoxSubtitle = (TextView) contentView.findViewById(R.id.dialog_attendee_subtitle);
            setCheckBoxSubTitle();
            mLayoutCheckBox.setVisibility(View.VISIBLE);
            mLayoutCheckBox.setOnClickListener(this);
        }else{
            mLayoutCheckBox.setVisibility(View.GONE);
        }
        mAttendeeCard = (AttendeeCard)contentView.findViewById(R.id.dialog_attendee_card);
        if(EventUtil.deviceHasEmuiRom()) {
            mAttendeeCard.hideSystemAutoSuggestions();
        }
        // Attendees typed before recreation come back from the key written in onSaveInstanceState;
        // on a fresh start the card gets null.
        ArrayList attendees = savedInstanceState != null ? savedInstanceState.getParcelableArrayList("key.extra.event.attendees") : null;
        mAttendeeCard.setEventEdit(mActivity, this, mDummyEvent, attendees);
        mAttendeeCard.setAttendeesChangedListener(this);
        mAttendeeCard.findViewById(R.id.attendee_cardview).setBackground(null);
        mTextViewAdd = (AutoCompleteTextView)mAttendeeCard.findViewById(R.id.attendee_card_add);
        View container = mAttendeeCard.findViewById(R.id.attendee_card_add_container);
        LinearLayout.LayoutParams containerLayoutParams = (LinearLayout.LayoutParams)container.getLayoutParams();
        // 9dp converted to pixels for the current screen, e.g. 18 px at a density of 2.0.
        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9.0F, mActivity.getResources().getDisplayMetrics());
        containerLayoutParams.setMarginStart((int)margin);
        containerLayoutParams.bottomMargin = 0;
        container.setLayoutParams(containerLayoutParams);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.mTextViewAdd.requestFocus();
    }

    /**
     * Each change to the card's attendees can alter how many existing attendees would be removed,
     * so the subtitle is recounted.
     */
    @Override
    public void onAttendeesChanged(ArrayList attendees) {
        this.setCheckBoxSubTitle();
    }

    @Override
    protected Bundle returnValues() {
        Bundle ret = new Bundle();
        ret.putParcelableArrayList("bundle.extras.return.values.events", new ArrayList<>(this.mEvents));
        ret.putParcelableArrayList("bundle.extras.return.values.new.attendees", this.mAttendeeCard.getAttendees());
        // False when the removal row was never shown, since mCheckBox is then null.
        ret.putBoolean("bundle.extras.return.values.remove.attendees", this.mCheckBox != null && this.mCheckBox.isChecked());
        return ret;
    }

    @Override
    public boolean onPositiveButtonClicked() {
        // Runs the card's enter action before the base positive-button handling.
        this.mAttendeeCard.performEnter();
        return super.onPositiveButtonClicked();
    }

    /**
     * Dims and disables the removal row when the count is zero, and sets the plural subtitle with
     * that count. Does nothing when the row was never set up.
     */
    private void setCheckBoxSubTitle(){
        if(mCheckBox != null) {
            int numOfAttendees = getNumberOfExistingAttendeesToBeRemoved();
            if(numOfAttendees == 0){
                mLayoutCheckBox.setAlpha(0.5f);
                mLayoutCheckBox.setEnabled(false);
            }else{
                mLayoutCheckBox.setAlpha(1f);
                mLayoutCheckBox.setEnabled(true);
            }
            mTextViewCheckBoxSubtitle.setText(mActivity.getResources().getQuantityString(R.plurals.attendees_will_be_removed, numOfAttendees, numOfAttendees));
        }
    }

    /**
     * Counts existing attendees who are not organizers and whose email is absent from
     * mDummyEvent's attendees. Entries are keyed by email, so one address found on several events
     * counts once. Example: existing x, x, y and organizer z, with new list [y], gives 1.
     */
    private int getNumberOfExistingAttendeesToBeRemoved(){
        if(mExistingAttendees != null && 0 < mExistingAttendees.size()) {
            Map attendeesMap = new HashMap();

            // Count existing non-organizer attendees (by email) that are not in the new attendee list
            outer :
            for(Iterator existingIterator = mExistingAttendees.iterator(); existingIterator.hasNext(); ) {
                EventAttendee attendee = (EventAttendee) existingIterator.next();
                if(attendee.getRelationship() != Attendees.RELATIONSHIP_ORGANIZER){
                    if (mDummyEvent.getAttendees() != null && 0 < mDummyEvent.getAttendees().size()) {
                        for (Iterator newIterator = mDummyEvent.getAttendees().iterator(); newIterator.hasNext(); ) {
                            EventAttendee a = (EventAttendee) newIterator.next();
                            if (a.getEmail().equals(attendee.getEmail())) {
                                continue outer;
                            }
                        }
                    }
                    attendeesMap.put(attendee.getEmail(), attendee);
                }
            }
            return attendeesMap.size();
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Clicks on the whole row toggle the checkbox.
        if(v == mLayoutCheckBox){
            mCheckBox.setChecked(!mCheckBox.isChecked());
        }
    }
}
