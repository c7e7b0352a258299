/*
 * Lets the user edit a template's reminders with a ReminderCard, converting between the
 * comma-separated minutes string and EventReminder objects. The constructor takes the string and
 * the all-day flag from additionalData. getContentView parses them into a stand-alone Event that
 * the card edits. returnValues and onSaveInstanceState turn the card's current reminders back into
 * a string, so both the result and a saved state reflect the user's edits. After recreation,
 * onCreate restores the string and flag, and handleListenersOrientationChange binds the positive
 * listener again.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseReminder;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventReminder;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.view.component.ReminderCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the reminders of a template in a reminder card. The template stores them as minutes
 * before the start, separated by commas ("10,60"). OK hands the positive listener the new text as
 * "content_reminder".
 */
public class TemplateEditReminderDialogFragment extends DialogContentFragment {

    /**
     * The reminder string as passed in or restored; once the card exists, the card's reminders are
     * used instead of it.
     */
    private String mReminders;
    /**
     * Copied onto the Event the card edits.
     */
    private boolean mIsAllDay;
    private ReminderCard mReminderCard;

    public TemplateEditReminderDialogFragment() {
    }

    /**
     * additionalData must have exactly two entries, the reminder string and then a Boolean; any
     * other length leaves the fields at null and false, so the card starts with no reminders.
     */
    public TemplateEditReminderDialogFragment(int negativeButtonText, int positiveButtonText, Fragment callerFragment,
                                              OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                              OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                                              OnCancelledListener onCancelledListener,
                                              OnDialogFinishedListener onDialogFinishedListener, Object... additionalData) {
        super(negativeButtonText, positiveButtonText, callerFragment, onPositiveButtonClickedListener,
                onNegativeButtonClickedListener, onCancelledListener, onDialogFinishedListener);
        if (additionalData != null && additionalData.length == 2) {
            mReminders = (String) additionalData[0];
            mIsAllDay = (boolean) additionalData[1];
        }
    }

    /**
     * The last two values are passed on as additionalData in the order the constructor reads them;
     * no negative, cancel or finish listener is set.
     */
    public static void showDialog(BaseActivity activity, Fragment callerFragment, String tag,
                                  OnPositiveButtonClickedListener listener, String reminders, boolean isAllDay) {
        DialogContentFragment.showDialog(TemplateEditReminderDialogFragment.class, activity, callerFragment, tag,
                R.string.cancel, R.string.ok, listener, null, null, null, reminders, isAllDay);
    }

    public ReminderCard getReminderCard() {
        return mReminderCard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on recreation; the saved values replace whatever the constructor set.
        if (savedInstanceState != null) {
            mReminders = savedInstanceState.getString("key.extra.reminders");
            mIsAllDay = savedInstanceState.getBoolean("key.extra.all.day");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the card's current edits rather than the original string, so changes survive
        // recreation; it falls back to mReminders if the view was never built.
        outState.putString("key.extra.reminders", mReminderCard != null ? format(mReminderCard.getEventReminders()) : mReminders);
        outState.putBoolean("key.extra.all.day", mIsAllDay);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTitle() {
        return mActivity.getString(R.string.reminder);
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        // The Event only carries the reminders for the card; it is marked modifiable so the card
        // allows edits.
        Event event = new Event();
        event.setCanModify(true);
        event.setAllDay(mIsAllDay);
        ArrayList<BaseReminder> reminders = new ArrayList<>();
        if (!TextUtils.isEmpty(mReminders)) {
            // Each part is trimmed and parsed: "10, abc,60" gives reminders of 10 and 60 minutes;
            // "abc" and an empty part such as in "10,,60" throw NumberFormatException and are
            // skipped.
            for (String part : mReminders.split(",")) {
                try {
                    EventReminder reminder = new EventReminder();
                    reminder.setMinutes(Integer.parseInt(part.trim()));
                    // Every parsed reminder becomes an alert, because the string holds minutes
                    // only.
                    reminder.setMethod(CalendarContract.Reminders.METHOD_ALERT);
                    reminders.add(reminder);
                } catch (NumberFormatException e) {
                    // not a number of minutes: left out
                }
            }
        }
        event.setReminders(reminders);
        // The flag follows the list, so a string with no valid numbers gives an event without
        // reminders.
        event.setHasReminders(!reminders.isEmpty());
        mReminderCard = new ReminderCard(mActivity, null);
        mReminderCard.setItem(mActivity, this, event, true);
        return mReminderCard;
    }

    /**
     * Joins the minutes with commas and drops the method: reminders of 10 and 60 minutes give
     * "10,60"; a null or empty list gives "".
     */
    private static String format(List<BaseReminder> reminders) {
        StringBuilder result = new StringBuilder();
        if (reminders != null) {
            for (BaseReminder reminder : reminders) {
                if (result.length() > 0) {
                    result.append(',');
                }
                result.append(reminder.getMinutes());
            }
        }
        return result.toString();
    }

    @Override
    protected Bundle returnValues() {
        Bundle result = new Bundle();
        // Same fallback as onSaveInstanceState: before the card exists, the unchanged input string
        // is returned.
        result.putString("content_reminder", mReminderCard != null ? format(mReminderCard.getEventReminders()) : mReminders);
        return result;
    }

    @Override
    protected void handleListenersOrientationChange(String tag) {
        // Only a TemplateDialogFragment caller gets its setReminders bound here; for any other
        // caller no listener is set.
        if (mCallerFragment instanceof TemplateDialogFragment) {
            setOnPositiveButtonClickedListener(((TemplateDialogFragment) mCallerFragment)::setReminders);
        }
    }
}
