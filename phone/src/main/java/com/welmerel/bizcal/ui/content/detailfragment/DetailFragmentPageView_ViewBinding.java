/*
 * Binds a detail page's scroll area, subtask entry, time, description, location and card views
 * from a layout into DetailFragmentPageView, and wires five click targets to its handlers. Most
 * lookups are required and throw IllegalStateException naming the field when an id is missing or
 * has the wrong type; the title and the task checkbox are optional, so the same class can bind
 * layouts that lack them. Clickable views are kept in private fields here so unbind can remove
 * their listeners after the page's fields are nulled. The description text and the expand button
 * both route to onDescriptionExpandClick.
 */
package com.welmerel.bizcal.ui.content.detailfragment;

import androidx.cardview.widget.CardView;
import android.view.View;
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

public class DetailFragmentPageView_ViewBinding implements Unbinder {
  private DetailFragmentPageView target;

  /**
   * Each of these five fields keeps a clickable view for unbind; stateCheckboxView stays null when
   * the layout has no checkbox.
   */
  private View subtaskNewButtonView;

  private View descriptionTextView;

  private View expandButtonView;

  private View locationMapButtonView;

  private View stateCheckboxView;

  public DetailFragmentPageView_ViewBinding(final DetailFragmentPageView target, View source) {
    this.target = target;

    View view;
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.detail_scrollview, "field 'mScrollView'", ScrollView.class);
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.detail_page_layout_main, "field 'mLayout'", LinearLayout.class);
    target.mSubtaskContainer = Utils.findRequiredViewAsType(source, R.id.detail_event_subtask_container, "field 'mSubtaskContainer'", LinearLayout.class);
    target.mSubtaskNewContainer = Utils.findRequiredViewAsType(source, R.id.detail_event_subtask_new_container, "field 'mSubtaskNewContainer'", FrameLayout.class);
    target.mSubtaskNewEdit = Utils.findRequiredViewAsType(source, R.id.detail_event_subtask_new_edit, "field 'mSubtaskNewEdit'", EditText.class);
    // Fetched untyped so one View serves as the ImageButton field, the view stored for unbind and
    // the listener's owner.
    view = Utils.findRequiredView(source, R.id.detail_event_subtask_new_button, "field 'mSubtaskNewButton' and method 'onSubtaskAddClick'");
    target.mSubtaskNewButton = Utils.castView(view, R.id.detail_event_subtask_new_button, "field 'mSubtaskNewButton'", ImageButton.class);
    subtaskNewButtonView = view;
    // A tap calls onSubtaskAddClick with the button; the debouncing listener drops taps that come
    // before it re-enables itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubtaskAddClick(p0);
      }
    });
    target.mTimeText = Utils.findRequiredViewAsType(source, R.id.detail_event_times, "field 'mTimeText'", TextView.class);
    target.mTimeOriginalText = Utils.findRequiredViewAsType(source, R.id.detail_event_time_original, "field 'mTimeOriginalText'", TextView.class);
    target.mTimeAdditionText = Utils.findRequiredViewAsType(source, R.id.detail_event_time_addition, "field 'mTimeAdditionText'", TextView.class);
    // mButtonPostponeTask gets no click listener from this binding.
    target.mButtonPostponeTask = Utils.findRequiredViewAsType(source, R.id.detail_event_task_postone, "field 'mButtonPostponeTask'", IconImageButton.class);
    target.mDescriptionDivider = Utils.findRequiredView(source, R.id.detail_event_description_divider, "field 'mDescriptionDivider'");
    // The description text and the expand button below call the same onDescriptionExpandClick, and
    // the handler receives whichever view was tapped as p0.
    view = Utils.findRequiredView(source, R.id.detail_event_description, "field 'mDescriptionText' and method 'onDescriptionExpandClick'");
    target.mDescriptionText = Utils.castView(view, R.id.detail_event_description, "field 'mDescriptionText'", TextView.class);
    descriptionTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDescriptionExpandClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.detail_event_expand, "field 'mExpandButton' and method 'onDescriptionExpandClick'");
    target.mExpandButton = Utils.castView(view, R.id.detail_event_expand, "field 'mExpandButton'", ImageButton.class);
    expandButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDescriptionExpandClick(p0);
      }
    });
    // mLocationCard is bound as a plain View, so its class is not checked.
    target.mLocationCard = Utils.findRequiredView(source, R.id.detail_location_card, "field 'mLocationCard'");
    target.mLocationText = Utils.findRequiredViewAsType(source, R.id.detail_location_text, "field 'mLocationText'", TextView.class);
    // The four card fields below must be the app's own component classes; a layout with a
    // different class under any of these ids fails the type check.
    target.mReminderCard = Utils.findRequiredViewAsType(source, R.id.detail_reminder_card, "field 'mReminderCard'", ReminderCard.class);
    target.mPriorityCard = Utils.findRequiredViewAsType(source, R.id.detail_priority_card, "field 'mPriorityCard'", PriorityCard.class);
    target.mAttendeeCard = Utils.findRequiredViewAsType(source, R.id.detail_attendee_card, "field 'mAttendeeCard'", AttendeeCard.class);
    target.mLinkedContactCard = Utils.findRequiredViewAsType(source, R.id.detail_linked_contact_card, "field 'mLinkedContactCard'", LinkedContactCard.class);
    // Of the location buttons only the map button gets a listener here; dial, email and web are
    // bound as fields only.
    view = Utils.findRequiredView(source, R.id.detail_location_map, "field 'mLocationMapButton' and method 'showLocation'");
    target.mLocationMapButton = Utils.castView(view, R.id.detail_location_map, "field 'mLocationMapButton'", IconImageButton.class);
    locationMapButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLocation(p0);
      }
    });
    target.mLocationDialButton = Utils.findRequiredViewAsType(source, R.id.detail_location_dial, "field 'mLocationDialButton'", IconImageButton.class);
    target.mLocationEmailButton = Utils.findRequiredViewAsType(source, R.id.detail_location_email, "field 'mLocationEmailButton'", IconImageButton.class);
    target.mLocationWebButton = Utils.findRequiredViewAsType(source, R.id.detail_location_web, "field 'mLocationWebButton'", IconImageButton.class);
    // The description action card, its four buttons and three dividers are bound without
    // listeners.
    target.mDescriptionActionsCard = Utils.findRequiredViewAsType(source, R.id.detail_description_actions, "field 'mDescriptionActionsCard'", CardView.class);
    target.mDescriptionDialButton = Utils.findRequiredViewAsType(source, R.id.detail_description_dial, "field 'mDescriptionDialButton'", IconTextView.class);
    target.mDescriptionEmailButton = Utils.findRequiredViewAsType(source, R.id.detail_description_email, "field 'mDescriptionEmailButton'", IconTextView.class);
    target.mDescriptionWebButton = Utils.findRequiredViewAsType(source, R.id.detail_description_web, "field 'mDescriptionWebButton'", IconTextView.class);
    target.mDescriptionSkypeButton = Utils.findRequiredViewAsType(source, R.id.detail_description_skype, "field 'mDescriptionSkypeButton'", IconTextView.class);
    target.mDescriptionActionsDivider1 = Utils.findRequiredView(source, R.id.detail_description_actions_divider_1, "field 'mDescriptionActionsDivider1'");
    target.mDescriptionActionsDivider2 = Utils.findRequiredView(source, R.id.detail_description_actions_divider_2, "field 'mDescriptionActionsDivider2'");
    target.mDescriptionActionsDivider3 = Utils.findRequiredView(source, R.id.detail_description_actions_divider_3, "field 'mDescriptionActionsDivider3'");
    // findOptionalViewAsType leaves mTitleText null when the layout has no detail_event_title, so
    // page code must cope with a null title view.
    target.mTitleText = Utils.findOptionalViewAsType(source, R.id.detail_event_title, "field 'mTitleText'", TextView.class);
    // Plain findViewById is used for the checkbox, so a layout without detail_event_checkbox
    // yields null here instead of an exception.
    view = source.findViewById(R.id.detail_event_checkbox);
    target.mStateCheckbox = Utils.castView(view, R.id.detail_event_checkbox, "field 'mStateCheckbox'", TaskCheckbox.class);
    // Only a found checkbox gets a listener and is remembered, so stateCheckboxView stays null
    // otherwise and unbind skips it.
    if (view != null) {
      stateCheckboxView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTaskStateClick(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    DetailFragmentPageView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Optional fields that may already be null are cleared too, which leaves the page holding no
    // view references.
    target.mScrollView = null;
    target.mLayout = null;
    target.mSubtaskContainer = null;
    target.mSubtaskNewContainer = null;
    target.mSubtaskNewEdit = null;
    target.mSubtaskNewButton = null;
    target.mTimeText = null;
    target.mTimeOriginalText = null;
    target.mTimeAdditionText = null;
    target.mButtonPostponeTask = null;
    target.mDescriptionDivider = null;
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
    target.mDescriptionSkypeButton = null;
    target.mDescriptionActionsDivider1 = null;
    target.mDescriptionActionsDivider2 = null;
    target.mDescriptionActionsDivider3 = null;
    target.mTitleText = null;
    target.mStateCheckbox = null;

    subtaskNewButtonView.setOnClickListener(null);
    subtaskNewButtonView = null;
    descriptionTextView.setOnClickListener(null);
    descriptionTextView = null;
    expandButtonView.setOnClickListener(null);
    expandButtonView = null;
    locationMapButtonView.setOnClickListener(null);
    locationMapButtonView = null;
    // This guard matches the optional lookup in the constructor; without it unbind would throw
    // NullPointerException for layouts that have no checkbox.
    if (stateCheckboxView != null) {
      stateCheckboxView.setOnClickListener(null);
      stateCheckboxView = null;
    }
  }
}
