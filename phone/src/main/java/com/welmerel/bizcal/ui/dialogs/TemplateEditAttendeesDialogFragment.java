/*
 * Edits a template's guest list. The stored text is turned into attendees for an AttendeeCard, and
 * the card's attendees are turned back into text for the saved state and for the OK result.
 * parseGuests and formatGuests are inverses for names with commas, because a name that contains a
 * comma is quoted and the split skips commas inside quotes. The guest text arrives as the single
 * extra constructor argument and survives recreation through the saved state.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.view.component.AttendeeCard;

import java.util.ArrayList;

/**
 * Edits the guests of a template in an attendee card. The guests are text as the template stores
 * them: "Name &lt;email&gt;" or "email", separated by commas. OK hands the positive listener the
 * new text as "content_guests".
 */
public class TemplateEditAttendeesDialogFragment extends DialogContentFragment {

    /**
     * Null until getContentView runs; until then mGuests is the current value.
     */
    public AttendeeCard mAttendeeCard;
    private String mGuests;

    public TemplateEditAttendeesDialogFragment() {
    }

    public TemplateEditAttendeesDialogFragment(int negativeButtonText, int positiveButtonText, Fragment callerFragment,
                                               OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                               OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                                               OnCancelledListener onCancelledListener,
                                               OnDialogFinishedListener onDialogFinishedListener, Object... additionalData) {
        super(negativeButtonText, positiveButtonText, callerFragment, onPositiveButtonClickedListener,
                onNegativeButtonClickedListener, onCancelledListener, onDialogFinishedListener);
        // Only a single extra argument is taken as the guest text; any other count leaves it null.
        if (additionalData != null && additionalData.length == 1) {
            mGuests = (String) additionalData[0];
        }
    }

    public static void showDialog(BaseActivity activity, Fragment callerFragment, String tag,
                                  OnPositiveButtonClickedListener listener, String guests) {
        // The caller's listener is given as the positive listener, so it gets the result only on
        // OK.
        DialogContentFragment.showDialog(TemplateEditAttendeesDialogFragment.class, activity, callerFragment, tag,
                R.string.cancel, R.string.ok, listener, null, null, null, guests);
    }

    /** "Name <mail>, mail" as attendees. */
    static ArrayList<EventAttendee> parseGuests(String guests) {
        ArrayList<EventAttendee> attendees = new ArrayList<>();
        if (TextUtils.isEmpty(guests)) {
            return attendees;
        }
        // Empty parts, such as the one after a trailing comma, are skipped.
        for (String part : splitGuests(guests)) {
            String entry = part.trim();
            if (entry.isEmpty()) {
                continue;
            }
            int open = entry.indexOf('<');
            // The closing bracket is looked for only after the opening one, so "a>b <c@d>" still
            // yields c@d.
            int close = entry.indexOf('>', open + 1);
            if (open >= 0 && close > open) {
                String email = entry.substring(open + 1, close).trim();
                String name = entry.substring(0, open).trim();
                if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
                    name = name.substring(1, name.length() - 1);
                }
                // With no name before the bracket, the email serves as the name as well.
                attendees.add(EventAttendee.initAttendeeFromData(email, name.isEmpty() ? email : name, null));
            } else {
                // Without brackets, the whole entry is used as both email and name.
                attendees.add(EventAttendee.initAttendeeFromData(entry, entry, null));
            }
        }
        return attendees;
    }

    /** Splits at commas that are not inside a quoted name. */
    private static ArrayList<String> splitGuests(String guests) {
        ArrayList<String> parts = new ArrayList<>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < guests.length(); i++) {
            char c = guests.charAt(i);
            // Each quote toggles the state, so an unclosed quote keeps all the rest of the text as
            // one part.
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                parts.add(guests.substring(start, i));
                start = i + 1;
            }
        }
        // The text after the last split comma is always added, even when it is empty.
        parts.add(guests.substring(start));
        return parts;
    }

    static String formatGuests(ArrayList<EventAttendee> attendees) {
        StringBuilder result = new StringBuilder();
        if (attendees != null) {
            for (EventAttendee attendee : attendees) {
                // Attendees without an email are left out, since the text form is keyed by email.
                if (TextUtils.isEmpty(attendee.getEmail())) {
                    continue;
                }
                if (result.length() > 0) {
                    result.append(", ");
                }
                String name = attendee.getName();
                // A name equal to the email is written once, as the bare email, so parsing gives
                // the same attendee back.
                if (!TextUtils.isEmpty(name) && !name.equals(attendee.getEmail())) {
                    // A name with a comma is quoted, or splitGuests would split it into two
                    // entries.
                    result.append(name.indexOf(',') >= 0 ? "\"" + name + "\"" : name)
                            .append(" <").append(attendee.getEmail()).append(">");
                } else {
                    result.append(attendee.getEmail());
                }
            }
        }
        return result.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mGuests = savedInstanceState.getString("key.extra.guests");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The card's current attendees are saved, so edits made before a rotation survive it.
        outState.putString("key.extra.guests", mAttendeeCard != null ? formatGuests(mAttendeeCard.getAttendees()) : mGuests);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTitle() {
        return mActivity.getString(R.string.template_event);
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        mAttendeeCard = new AttendeeCard(mActivity, null);
        Event event = new Event();
        // The card gets a new, blank Event marked as modifiable, together with the parsed guests.
        event.setCanModify(true);
        mAttendeeCard.setEventEdit(mActivity, this, event, parseGuests(mGuests));
        return mAttendeeCard;
    }

    @Override
    protected Bundle returnValues() {
        Bundle result = new Bundle();
        // Before the card exists, the text given at creation is returned unchanged.
        result.putString("content_guests", mAttendeeCard != null ? formatGuests(mAttendeeCard.getAttendees()) : mGuests);
        return result;
    }

    @Override
    protected void handleListenersOrientationChange(String tag) {
        // Only a TemplateDialogFragment caller gets its setGuests listener back after recreation.
        if (mCallerFragment instanceof TemplateDialogFragment) {
            setOnPositiveButtonClickedListener(((TemplateDialogFragment) mCallerFragment)::setGuests);
        }
    }
}
