/*
 * Shows an item's reminders as a vertical card with one ReminderCardItem row per reminder and an
 * add button below them. setItem loads the reminders through the content resolver;
 * updateVisibilities and updateReminderItems then bring the views in line with mEventReminders,
 * and every add, edit or remove runs them again. Added and edited reminders arrive as a Bundle
 * under "content_reminder" from ReminderDialogFragment callbacks, and removals come from a row's
 * remove button. In edit-screen mode changes stay in memory, with deletions queued in the list
 * given to setDeletedReminders; otherwise each change is saved or deleted at once and the detail
 * page view is refilled. The card also receives the notification permission result and logs it
 * through ABTesting.
 */
package com.welmerel.bizcal.view.component;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.BaseReminder;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.birthday.BirthdayReminder;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventReminder;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.TaskReminder;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.reminder.alerts.AlertUtils;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragment;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragmentPage;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragmentPageView;
import com.welmerel.bizcal.ui.dialogs.ReminderDialogFragment;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.util.ABTesting;
import com.welmerel.bizcal.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ReminderCard extends LinearLayout implements PermissionGroupHandlerCallback {

    /**
     * Item whose reminders are shown; ReminderCardItem reads it directly for its modify, all-day
     * and email flags.
     */
    BaseItem mItem;
    /**
     * When true, changes are only kept in mEventReminders and mDeletedReminders; when false, each
     * change is written immediately.
     */
    boolean mEditScreenMode;
    /**
     * Backs the rows: row i of mContainer always shows element i after updateReminderItems runs.
     */
    List mEventReminders;
    /**
     * Supplied by the caller through setDeletedReminders and only appended to in edit-screen mode.
     */
    private ArrayList mDeletedReminders;

    Fragment mFragment;
    BaseActivity mActivity;

    //UI
    CardView mCardView;
    TextView mHeadline;
    LinearLayout mContainer;
    View mDivider;
    TextView mAddButton;

    public ReminderCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.setOrientation(LinearLayout.VERTICAL);

        View v;
        if (mFragment instanceof DialogContentFragment) {
            v = DialogContentFragment.inflateThemedView(getContext(), R.layout.comp_reminder_card, this);
        } else {
            v = LayoutInflater.from(getContext()).inflate(R.layout.comp_reminder_card, this, true);
        }

        mCardView = v.findViewById(R.id.reminder_cardview);
        mHeadline = v.findViewById(R.id.reminder_card_headline);
        mContainer = v.findViewById(R.id.reminder_card_container);
        mDivider = v.findViewById(R.id.reminder_card_container_divider);
        mAddButton = v.findViewById(R.id.reminder_card_add);
        // The lambda reads the fields at click time, so it uses the fragment, activity and item
        // set later by setItem rather than the values present at construction.
        mAddButton.setOnClickListener(view -> addReminderClick(getContext(), mFragment, mActivity, ReminderCard.this, mItem));
    }

    /**
     * Activity and fragment are stored before the reminders load, because updateVisibilities
     * checks the activity type and updateReminderItems builds rows from the fragment.
     */
    public void setItem(BaseActivity activity, Fragment frag, BaseItem item, boolean editScreenMode) {
        mActivity = activity;
        mFragment = frag;

        setItem(item, editScreenMode);
    }

    private void setItem(BaseItem item, boolean editScreenMode) {
        this.mItem = item;
        this.mEventReminders = item.getReminders(getContext().getContentResolver());
        this.mEditScreenMode = editScreenMode;
        updateVisibilities();
        updateReminderItems();
    }

    public ArrayList<BaseReminder> getDeletedReminders() {
        return mDeletedReminders;
    }

    public List<BaseReminder> getEventReminders() {
        return mEventReminders;
    }

    public void setDeletedReminders(ArrayList<BaseReminder> remindersToDelete) {
        this.mDeletedReminders = remindersToDelete;
    }

    /**
     * Birthdays count as modifiable here, and at most five reminders can be added. For example, a
     * modifiable task with 5 reminders gets canAdd false, so the list shows but the divider and
     * add button are hidden.
     */
    private void updateVisibilities() {
        int remindersCount = mEventReminders.size();
        boolean hasReminders = remindersCount > 0;
        boolean canAdd = (mItem.isCanModify() || mItem instanceof Birthday) && remindersCount < 5;

        // The whole card is hidden for items that cannot be modified, and also when there are no
        // reminders outside EditActivity, so an empty card only appears on the edit screen.
        setVisibility(((mItem.isCanModify() || mItem instanceof Birthday) && (hasReminders || mActivity instanceof EditActivity)) ? VISIBLE : GONE);
        mHeadline.setVisibility(hasReminders ? VISIBLE : GONE);
        mContainer.setVisibility(hasReminders ? VISIBLE : GONE);
        mDivider.setVisibility(canAdd && hasReminders ? VISIBLE : GONE);
        mAddButton.setVisibility(canAdd && (hasReminders || mActivity instanceof EditActivity) ? VISIBLE : GONE);
    }

    /**
     * Reuses existing rows by index and creates rows only past the current child count, then trims
     * the rest. For example, with 3 rows and 1 reminder, row 0 is rebound and removeViews(1, 2)
     * drops the other two.
     */
    private void updateReminderItems() {
        int remindersNr = mEventReminders.size();
        for (int i = 0; i < remindersNr; i++) {
            ReminderCardItem item;
            if (i < mContainer.getChildCount()) {
                item = (ReminderCardItem) mContainer.getChildAt(i);
            } else {
                // With a fragment present, the row takes the fragment's activity instead of
                // mActivity.
                if (mFragment != null) {
                    item = new ReminderCardItem((BaseActivity)mFragment.getActivity(), mFragment);
                } else {
                    item = new ReminderCardItem(mActivity, null);
                }
                mContainer.addView(item, i);
            }
            BaseReminder rem = (BaseReminder) mEventReminders.get(i);
            // Reminders without an item id get a negative id from their list index, for example
            // "-3" for the third reminder.
            if (rem.getItemId() == null) {
                rem.setReminderId(String.valueOf(-i - 1));
            }
            try {
                // Unsaved ids are moved into a range below -999, so index 0 becomes "-1000" and
                // index 2 becomes "-1002". A non-numeric id throws here and is left unchanged.
                if (mEditScreenMode && (rem.getReminderId() == null || Long.parseLong(rem.getReminderId()) < 0)) {
                    // temporary negative id for reminders not yet saved
                    rem.setReminderId(String.valueOf((-i - 1 - 999)));
                }
            } catch (NumberFormatException ignored) {
            }

            item.setEventReminder(this, rem);
        }
        // The count is zero when there are exactly as many rows as reminders, so nothing is
        // removed.
        mContainer.removeViews(remindersNr, mContainer.getChildCount() - remindersNr); // remove all unused reminder views
    }

    /**
     * Called by a row's remove button after it starts the transition. In edit-screen mode the
     * reminder is only queued for deletion; otherwise it is deleted now and an MS sync task item
     * is saved again as well.
     */
    public void removedReminder(ReminderCardItem item, BaseReminder reminder) {
        mEventReminders.remove(reminder);
        mItem.setHasReminders(!mEventReminders.isEmpty());
        mContainer.removeView(item);
        updateVisibilities();
        if (mEditScreenMode) {
            mDeletedReminders.add(reminder);
        } else {
            reminder.delete(getContext());
            if (mItem.isMsSyncTask()) {
                mItem.save(mActivity, 2, null, true);
            }
        }
    }

    /**
     * Result callback of the add dialog; a null bundle or a bundle without a reminder is ignored.
     * Only later reminders animate the card over 225 ms, and the transition has to begin before
     * the views change so the change is captured.
     */
    public void addReminder(Bundle bundle) {
        if (bundle != null) {
            BaseReminder reminder = bundle.getParcelable("content_reminder");
            if (reminder == null)
                return;

            if (mEventReminders == null)
                mEventReminders = new ArrayList<BaseReminder>();
            boolean firstReminder = mEventReminders.isEmpty();
            mEventReminders.add(reminder);

            if (!firstReminder) {
                Transition transitionToUse = new AutoTransition();
                transitionToUse.setDuration(225L);
                TransitionManager.beginDelayedTransition(mCardView, transitionToUse);
            }

            updateVisibilities();
            updateReminderItems();

            // Outside edit mode the new reminder is saved, and the detail page is refilled for
            // birthdays and tasks so it reflects the reminder.
            if (!mEditScreenMode) {
                reminder.save(getContext());
                if (mItem instanceof Birthday) {
                    ((DetailFragmentPage)mFragment).getPageView().fillViewInternal(mItem);
                } else if (mItem instanceof Task) {
                    if (mItem.isMsSyncTask()) {
                        mItem.save(mActivity, 2, null, true);
                    }
                    DetailFragmentPageView fragmentView;
                    if (mFragment instanceof DetailFragment) {
                        fragmentView = ((DetailFragment) mFragment).getPageView();
                    } else {
                        fragmentView = ((DetailFragmentPage) mFragment).getPageView();
                    }
                    if (fragmentView != null) {
                        fragmentView.fillViewInternal(mItem);
                    }
                }
            }

            if (mActivity instanceof EditActivity) {
                ((EditActivity)mActivity).mChangeDefaultReminders = false;
            }

            // Reminders whose method is not 2 (the mail icon) may prompt for notification
            // permission, with this card receiving the result.
            if (reminder.getMethod() != 2)
                AlertUtils.askForNotificationPermissionIfAppropriate(mActivity, this);
        }

    }

    /**
     * Result callback of the edit dialog and of the method toggle. A reminder that indexOf finds
     * replaces its entry; one that no entry matches is appended. A TaskReminder's status and
     * snoozed minutes are reset to 0 before it is saved.
     */
    public void editReminder(Bundle bundle) {
        if (bundle != null) {
            BaseReminder reminder = bundle.getParcelable("content_reminder");
            if (reminder == null)
                return;

            int index = mEventReminders.indexOf(reminder);
            if (index == -1) {
                mEventReminders.add(reminder);
            } else {
                mEventReminders.set(index, reminder);
            }
            updateVisibilities();
            updateReminderItems();
            if (reminder instanceof TaskReminder) {
                ((TaskReminder)reminder).setStatus(0);
                ((TaskReminder)reminder).setSnoozedMinutes(0);
            }

            if (!mEditScreenMode) {
                reminder.save(getContext());
                if (mItem.isMsSyncTask()) {
                    mItem.save(mActivity, 2, null, true);
                }
            }

            if (mActivity instanceof EditActivity) {
                ((EditActivity)mActivity).mChangeDefaultReminders = false;
            }

            if (reminder.getMethod() != 2)
                AlertUtils.askForNotificationPermissionIfAppropriate(mActivity, this);
        }
    }

    /**
     * Builds a reminder whose type follows the item: Event, Task, or otherwise Birthday, each with
     * its standard default minutes and method 1. The id is left null so updateReminderItems
     * assigns a temporary one, and the dialog result goes to card::addReminder.
     */
    public static void addReminderClick(Context context, final Fragment fragment, final BaseActivity activity, final ReminderCard card, BaseItem item) {
        BaseReminder reminder;
        if (item instanceof Event) {
            reminder = new EventReminder();
            reminder.setMinutes(Settings.EventDefaults.getStandardReminderTimeEvents(context));
        } else if (item instanceof Task) {
            reminder = new TaskReminder();
            reminder.setMinutes(Settings.EventDefaults.getStandardReminderTimeTasks(context));
        } else {
            reminder = new BirthdayReminder();
            reminder.setMinutes(Settings.EventDefaults.getStandardReminderTimeBirthdays(context));
        }
        reminder.setReminderId(null);
        reminder.setItemId(item.getItemId());
        reminder.setMethod(1);
        if (fragment != null) {
            Util.hideKeyboard(fragment.getActivity());
        } else {
            Util.hideKeyboard(activity);
        }
        ReminderDialogFragment.showDialog(activity, fragment, "TAG:dialog.fragment.reminder.card.add.reminder", card::addReminder, reminder, item.hasEmailReminders(), item.isAllDay(), item.isMsSyncTask());
    }

    @Override
    public void permissionGranted(String[] permissions) {
        ABTesting.logNotificationPermissionDialogResult(mActivity, true);
    }

    @Override
    public void permissionNotGranted(String[] permissions, boolean isNeverAskAgain) {
        // A refusal is only logged when the user chose never to be asked again.
        if (isNeverAskAgain) {
            ABTesting.logNotificationPermissionDialogResult(mActivity, false);
        }
    }
}
