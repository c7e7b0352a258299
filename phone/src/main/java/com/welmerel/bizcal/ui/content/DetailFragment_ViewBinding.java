/*
 * Binds the detail screen's views into a DetailFragment and connects five of them to its handlers,
 * then undoes both in unbind. The constructor finds each view by resource id under source and
 * stores it in a field of the target. For the checkbox and the four clickable views, it also keeps
 * a private reference so unbind can detach the listener later. unbind may run only once after the
 * constructor: it clears the target's fields, then removes the listeners and drops the kept views,
 * and a second call throws.
 */
package com.welmerel.bizcal.ui.content;

import androidx.cardview.widget.CardView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.view.IconImageButton;
import com.welmerel.bizcal.view.IconTextView;
import com.welmerel.bizcal.view.TaskCheckbox;
import com.welmerel.bizcal.view.component.AttendeeCard;
import com.welmerel.bizcal.view.component.LinkedContactCard;
import com.welmerel.bizcal.view.component.PriorityCard;
import com.welmerel.bizcal.view.component.ReminderCard;

public class DetailFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind sets it to null, and that null is how unbind recognises a
   * repeated call.
   */
  private DetailFragment target;

  /**
   * These five references are kept apart from the fragment's own fields because unbind nulls those
   * fields before it removes the listeners. The listeners can then only be reached through these.
   */
  private View viewStateCheckbox;

  private View viewSubtaskNewButton;

  private View viewDescriptionText;

  private View viewExpandButton;

  private View viewLocationMapButton;

  /**
   * source must be the root of a layout containing every id used below. A missing id, or a view of
   * the wrong type, makes the lookup throw with the quoted field name. Binding therefore stops at
   * the first such view instead of leaving a null field to fail later in the fragment.
   */
  public DetailFragment_ViewBinding(final DetailFragment target, View source) {
    this.target = target;

    // Reused for each view that also gets a listener: it is found untyped, cast into the
    // fragment's field, and then kept in its private reference.
    View view;
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.view_detail_content, "field 'mScrollView'", ScrollView.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.view_detail_title, "field 'mTitleText'", TextView.class);
    // The description names both the field and the handler, so a missing view reports both.
    view = Utils.findRequiredView(source, R.id.view_detail_task_checkbox, "field 'mStateCheckbox' and method 'onTaskStateChange'");
    target.mStateCheckbox = Utils.castView(view, R.id.view_detail_task_checkbox, "field 'mStateCheckbox'", TaskCheckbox.class);
    viewStateCheckbox = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onTaskStateChange(p0, p1);
      }
    });
    target.mSubtaskContainer = Utils.findRequiredViewAsType(source, R.id.view_detail_subtask_container, "field 'mSubtaskContainer'", LinearLayout.class);
    target.mSubtaskNewContainer = Utils.findRequiredViewAsType(source, R.id.view_detail_subtask_new_container, "field 'mSubtaskNewContainer'", FrameLayout.class);
    target.mSubtaskNewEdit = Utils.findRequiredViewAsType(source, R.id.view_detail_subtask_new_edit, "field 'mSubtaskNewEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.view_detail_subtask_new_button, "field 'mSubtaskNewButton' and method 'onSubtaskAddClick'");
    target.mSubtaskNewButton = Utils.castView(view, R.id.view_detail_subtask_new_button, "field 'mSubtaskNewButton'", ImageButton.class);
    viewSubtaskNewButton = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread has run again
    // after the first one. A quick double tap therefore calls onSubtaskAddClick once, not twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubtaskAddClick(p0);
      }
    });
    target.mTimeText = Utils.findRequiredViewAsType(source, R.id.view_detail_time, "field 'mTimeText'", TextView.class);
    target.mTimeOriginalText = Utils.findRequiredViewAsType(source, R.id.view_detail_time_original, "field 'mTimeOriginalText'", TextView.class);
    target.mTimeAdditionText = Utils.findRequiredViewAsType(source, R.id.view_detail_time_addition, "field 'mTimeAdditionText'", TextView.class);
    // Both the description text and the expand button call onDescriptionExpandClick. The handler
    // receives the clicked view, so it cannot assume which of the two it came from.
    view = Utils.findRequiredView(source, R.id.view_detail_description_raw, "field 'mDescriptionText' and method 'onDescriptionExpandClick'");
    target.mDescriptionText = Utils.castView(view, R.id.view_detail_description_raw, "field 'mDescriptionText'", TextView.class);
    viewDescriptionText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDescriptionExpandClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_detail_description_expand, "field 'mExpandButton' and method 'onDescriptionExpandClick'");
    target.mExpandButton = Utils.castView(view, R.id.view_detail_description_expand, "field 'mExpandButton'", ImageButton.class);
    viewExpandButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDescriptionExpandClick(p0);
      }
    });
    // Unlike the other cards, the location card is bound as a plain View, so its type is not
    // checked.
    target.mLocationCard = Utils.findRequiredView(source, R.id.view_detail_location_card, "field 'mLocationCard'");
    target.mLocationText = Utils.findRequiredViewAsType(source, R.id.view_detail_location_text, "field 'mLocationText'", TextView.class);
    target.mReminderCard = Utils.findRequiredViewAsType(source, R.id.view_detail_reminder_card, "field 'mReminderCard'", ReminderCard.class);
    target.mPriorityCard = Utils.findRequiredViewAsType(source, R.id.view_detail_priority_card, "field 'mPriorityCard'", PriorityCard.class);
    target.mAttendeeCard = Utils.findRequiredViewAsType(source, R.id.view_detail_attendees_card, "field 'mAttendeeCard'", AttendeeCard.class);
    target.mLinkedContactCard = Utils.findRequiredViewAsType(source, R.id.view_detail_linked_contacts_card, "field 'mLinkedContactCard'", LinkedContactCard.class);
    // Only the map button gets a listener here. The dial, email and web buttons below are looked
    // up but left without click handling in this class.
    view = Utils.findRequiredView(source, R.id.view_detail_location_map_button, "field 'mLocationMapButton' and method 'showLocation'");
    target.mLocationMapButton = Utils.castView(view, R.id.view_detail_location_map_button, "field 'mLocationMapButton'", IconImageButton.class);
    viewLocationMapButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLocation(p0);
      }
    });
    target.mLocationDialButton = Utils.findRequiredViewAsType(source, R.id.view_detail_location_dial_btn, "field 'mLocationDialButton'", IconImageButton.class);
    target.mLocationEmailButton = Utils.findRequiredViewAsType(source, R.id.view_detail_location_email_btn, "field 'mLocationEmailButton'", IconImageButton.class);
    target.mLocationWebButton = Utils.findRequiredViewAsType(source, R.id.view_detail_location_web_btn, "field 'mLocationWebButton'", IconImageButton.class);
    target.mDescriptionActionsCard = Utils.findRequiredViewAsType(source, R.id.view_detail_description_actions_card, "field 'mDescriptionActionsCard'", CardView.class);
    target.mDescriptionDialButton = Utils.findRequiredViewAsType(source, R.id.view_detail_description_dial_btn, "field 'mDescriptionDialButton'", IconTextView.class);
    target.mDescriptionEmailButton = Utils.findRequiredViewAsType(source, R.id.view_detail_description_email_btn, "field 'mDescriptionEmailButton'", IconTextView.class);
    target.mDescriptionWebButton = Utils.findRequiredViewAsType(source, R.id.view_detail_description_web_btn, "field 'mDescriptionWebButton'", IconTextView.class);
    // The two dividers are bound as plain Views with no type check.
    target.mDescriptionActionsDivider1 = Utils.findRequiredView(source, R.id.view_detail_description_actions_divider1, "field 'mDescriptionActionsDivider1'");
    target.mDescriptionActionsDivider2 = Utils.findRequiredView(source, R.id.view_detail_description_actions_divider2, "field 'mDescriptionActionsDivider2'");
  }

  @Override
  public void unbind() {
    DetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mTitleText = null;
    target.mStateCheckbox = null;
    target.mSubtaskContainer = null;
    target.mSubtaskNewContainer = null;
    target.mSubtaskNewEdit = null;
    target.mSubtaskNewButton = null;
    target.mTimeText = null;
    target.mTimeOriginalText = null;
    target.mTimeAdditionText = null;
    target.mDescriptionText = null;
    target.mExpandButton = null;
    target.mLocationCard = null;
    target.mLocationText = null;
    target.mReminderCard = null;
    target.mPriorityCard = null;
    target.mAttendeeCard = null;
    target.mLinkedContactCard = null;
    target.mLocationMapButton = null;
    target.mLocationDialButton = null;
    target.mLocationEmailButton = null;
    target.mLocationWebButton = null;
    target.mDescriptionActionsCard = null;
    target.mDescriptionDialButton = null;
    target.mDescriptionEmailButton = null;
    target.mDescriptionWebButton = null;
    target.mDescriptionActionsDivider1 = null;
    target.mDescriptionActionsDivider2 = null;

    ((CompoundButton) viewStateCheckbox).setOnCheckedChangeListener(null);
    viewStateCheckbox = null;
    viewSubtaskNewButton.setOnClickListener(null);
    viewSubtaskNewButton = null;
    viewDescriptionText.setOnClickListener(null);
    viewDescriptionText = null;
    viewExpandButton.setOnClickListener(null);
    viewExpandButton = null;
    viewLocationMapButton.setOnClickListener(null);
    viewLocationMapButton = null;
  }
}
