/*
 * Renders one reminder of a ReminderCard: a method icon, the reminder time text and a remove
 * button. The card binds it through setEventReminder, and the row reads the card's mItem and
 * mEditScreenMode directly. Clicking the icon toggles the method and passes the reminder to the
 * card's editReminder, clicking the text opens the edit dialog with that same callback, and remove
 * calls removedReminder and may refill the detail page.
 */
package com.welmerel.bizcal.view.component;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseReminder;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.birthday.BirthdayReminder;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragment;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragmentPage;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragmentPageView;
import com.welmerel.bizcal.ui.dialogs.ReminderDialogFragment;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.Util;

public class ReminderCardItem extends LinearLayout implements View.OnClickListener {

    private final ImageButton mReminderMethodButton;
    private final ImageButton mRemoveButton;
    private final TextView mText;

    /**
     * Both icons are themed once per row and swapped when the method is toggled.
     */
    private final Drawable mMailIcon;
    private final Drawable mBellIcon;

    private final BaseActivity mActivity;
    private final Fragment mFragment;

    private ReminderCard mReminderCard;
    private BaseReminder mReminder;

    public ReminderCardItem(BaseActivity activity, Fragment frag) {
        super(activity);
        mActivity = activity;
        mFragment = frag;

        mBellIcon = Util.getThemeDrawable(mActivity, AppCompatResources.getDrawable(mActivity, R.drawable.ic_notifications_18dp));
        mMailIcon = Util.getThemeDrawable(mActivity, AppCompatResources.getDrawable(mActivity, R.drawable.ic_mail_18dp));

        View v;
        // Inside a DialogContentFragment the layout is inflated with the dialog's theme.
        if (mFragment instanceof DialogContentFragment) {
            v = DialogContentFragment.inflateThemedView(getContext(), R.layout.comp_reminder_card_item, this);
        } else {
            v = LayoutInflater.from(getContext()).inflate(R.layout.comp_reminder_card_item, this, true);
        }

        mReminderMethodButton = v.findViewById(R.id.reminder_card_item_icon);
        mText = v.findViewById(R.id.reminder_card_item_text);
        mRemoveButton = v.findViewById(R.id.reminder_card_item_remove);

        // The icon's listener is not set here; setEventReminder sets it for each binding, because
        // only event reminders can change method.
        mText.setOnClickListener(this);
        mRemoveButton.setOnClickListener(this);
    }

    /**
     * Rows are reused by ReminderCard, so every view state is set again on each call. Text and
     * remove are disabled or hidden unless the item is modifiable or a birthday.
     */
    public void setEventReminder(ReminderCard card, BaseReminder reminder) {
        mReminderCard = card;
        mReminder = reminder;

        boolean isOwner = mReminderCard.mItem.isCanModify() || mReminderCard.mItem instanceof Birthday;

        // Birthday reminders, and all-day items for which EventUtil chooses all-day reminders, use
        // the all-day time format; all others are formatted as minutes.
        if (reminder instanceof BirthdayReminder || EventUtil.useAllDayReminders(mReminderCard.mItem.isAllDay())) {
            mText.setText(DateTimeUtil.formatBirthdayAndAllDayReminderTime(getContext(), reminder.getMinutes()));
        } else {
            mText.setText(DateTimeUtil.formatMinutes(getContext(), reminder.getMinutes(), false));
        }
        mText.setEnabled(isOwner);
        mReminderMethodButton.setEnabled(isOwner);

        if (mReminderCard.mItem instanceof Event) {
            if (reminder.getMethod() == 2) {
                mReminderMethodButton.setImageDrawable(mMailIcon);
            } else {
                mReminderMethodButton.setImageDrawable(mBellIcon);
            }
            mReminderMethodButton.setOnClickListener(this);
        } else {
            mReminderMethodButton.setImageDrawable(mBellIcon);
            mReminderMethodButton.setOnClickListener(null);
            mReminderMethodButton.setBackground(null);
        }
        // The reminder id is appended so rows can be told apart, for example the reminder label
        // followed by "-1000" for an unsaved first reminder in edit mode.
        mText.setContentDescription(mActivity.getString(R.string.reminder) + reminder.getReminderId());
        mRemoveButton.setContentDescription(mActivity.getString(R.string.attachment_card_content_description_remove) + reminder.getReminderId());
        mRemoveButton.setVisibility(isOwner ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        if (view == null)
            return;

        if (view.getId() == R.id.reminder_card_item_icon) {
            // Toggles method 2 (mail icon) to 1 (bell) and anything else to 2, changing the bound
            // reminder object itself before it goes through editReminder.
            if (mReminder.getMethod() == 2) {
                mReminderMethodButton.setImageDrawable(mBellIcon);
                mReminder.setMethod(1);
            } else {
                mReminderMethodButton.setImageDrawable(mMailIcon);
                mReminder.setMethod(2);
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("content_reminder", mReminder);

            mReminderCard.editReminder(bundle);
        } else if (view.getId() == R.id.reminder_card_item_text) {
            ReminderDialogFragment.showDialog(mActivity, mFragment, "TAG:dialog.fragment.reminder.card.edit.reminder", mReminderCard::editReminder, mReminder, mReminderCard.mItem.hasEmailReminders(), mReminderCard.mItem.isAllDay(), mReminderCard.mItem.isMsSyncTask());
        } else if (view.getId() == R.id.reminder_card_item_remove) {
            // The transition begins on the root view before the row is removed, so the removal
            // animates over 225 ms.
            if (mReminderCard.getRootView() != null && mReminderCard.getRootView() instanceof ViewGroup) {
                TransitionSet transitionToUse = new AutoTransition();
                transitionToUse.setDuration(225L);
                TransitionManager.beginDelayedTransition((ViewGroup) mReminderCard.getRootView(), transitionToUse);
            }

            mReminderCard.removedReminder(this, mReminder);

            // refresh the detail page once the last reminder is gone
            if (!mReminderCard.mEditScreenMode && mReminderCard.getEventReminders().isEmpty() && (mReminderCard.mItem instanceof Task || mReminderCard.mItem instanceof Birthday)) {
                DetailFragmentPageView fragmentView;
                if (mFragment instanceof DetailFragment) {
                    fragmentView = ((DetailFragment) mFragment).getPageView();
                } else {
                    fragmentView = ((DetailFragmentPage) mFragment).getPageView();
                }
                if (fragmentView != null) {
                    fragmentView.fillViewInternal(mReminderCard.mItem);
                }
            }
        }
    }
}
