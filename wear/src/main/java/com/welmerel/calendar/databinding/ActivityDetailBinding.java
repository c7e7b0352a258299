/*
 * Binds the detail layout, a ScrollView root whose descendants include title, date and time texts,
 * rows for calendar, location, description, reminder, repeat, attendees, linked contact and
 * subtasks, action layouts for delete, reschedule and open on phone, a confirmation pair, and a
 * task checkbox. inflate creates the hierarchy and passes its root to bind, which resolves
 * thirty-five children by ID and takes the scroll view from the root itself. The constructor runs
 * only after every lookup succeeds, so a built object has all thirty-six public fields non-null.
 */
package com.welmerel.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.watch.view.WatchTaskCheckbox;

public final class ActivityDetailBinding {
  /**
   * Same object as detailScrollview; both come from the root passed to bind.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The attendee row and the layout holding its list are separate required IDs; finding one does
   * not stand in for the other.
   */
  @NonNull
  public final LinearLayout detailAttendeesLayout;

  @NonNull
  public final LinearLayout detailAttendeesListLayout;

  @NonNull
  public final LinearLayout detailCalendarLayout;

  @NonNull
  public final TextView detailCalendarText;

  /**
   * The cancel and OK buttons and their container, detailConfirmationLayout, are each looked up on
   * their own, so all three IDs must exist in the layout.
   */
  @NonNull
  public final ImageButton detailConfirmationButtonCancel;

  @NonNull
  public final ImageButton detailConfirmationButtonOk;

  @NonNull
  public final LinearLayout detailConfirmationLayout;

  @NonNull
  public final TextView detailDateText;

  @NonNull
  public final FrameLayout detailDeleteLayout;

  @NonNull
  public final LinearLayout detailDescriptionLayout;

  @NonNull
  public final TextView detailDescriptionText;

  @NonNull
  public final FrameLayout detailHeaderLayout;

  /**
   * Eight icon fields follow, one per row; bind treats them like every other field, so removing
   * any icon from the layout breaks binding.
   */
  @NonNull
  public final ImageView detailIconAttendees;

  @NonNull
  public final ImageView detailIconCalendar;

  @NonNull
  public final ImageView detailIconDescription;

  @NonNull
  public final ImageView detailIconLinkedContact;

  @NonNull
  public final ImageView detailIconLocation;

  @NonNull
  public final ImageView detailIconReminder;

  @NonNull
  public final ImageView detailIconRepeat;

  @NonNull
  public final ImageView detailIconTime;

  @NonNull
  public final LinearLayout detailLinkedContactLayout;

  @NonNull
  public final TextView detailLinkedContactName;

  @NonNull
  public final TextView detailLinkedContactPhone;

  @NonNull
  public final LinearLayout detailLocationLayout;

  @NonNull
  public final TextView detailLocationText;

  @NonNull
  public final FrameLayout detailOpenOnPhoneLayout;

  @NonNull
  public final LinearLayout detailReminderLayout;

  @NonNull
  public final TextView detailReminderText;

  @NonNull
  public final LinearLayout detailRepeatLayout;

  @NonNull
  public final TextView detailRepeatText;

  @NonNull
  public final FrameLayout detailRescheduleLayout;

  /**
   * Not looked up by ID: bind assigns the root itself, so this field can never cause the
   * missing-view error and is the same instance getRoot returns.
   */
  @NonNull
  public final ScrollView detailScrollview;

  @NonNull
  public final LinearLayout detailSubtasksLayout;

  /**
   * Typed as WatchTaskCheckbox; a view with this ID of any other class fails the cast in bind.
   */
  @NonNull
  public final WatchTaskCheckbox detailTaskCheckbox;

  @NonNull
  public final TextView detailTimeText;

  @NonNull
  public final TextView detailTitleText;

  /**
   * Called only from bind, with arguments matched by position. Many neighbouring parameters share
   * a type (TextView, LinearLayout, ImageView, FrameLayout), so two swapped arguments still
   * compile but bind the wrong views.
   */
  private ActivityDetailBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout detailAttendeesLayout, @NonNull LinearLayout detailAttendeesListLayout,
      @NonNull LinearLayout detailCalendarLayout, @NonNull TextView detailCalendarText,
      @NonNull ImageButton detailConfirmationButtonCancel,
      @NonNull ImageButton detailConfirmationButtonOk,
      @NonNull LinearLayout detailConfirmationLayout, @NonNull TextView detailDateText,
      @NonNull FrameLayout detailDeleteLayout, @NonNull LinearLayout detailDescriptionLayout,
      @NonNull TextView detailDescriptionText, @NonNull FrameLayout detailHeaderLayout,
      @NonNull ImageView detailIconAttendees, @NonNull ImageView detailIconCalendar,
      @NonNull ImageView detailIconDescription, @NonNull ImageView detailIconLinkedContact,
      @NonNull ImageView detailIconLocation, @NonNull ImageView detailIconReminder,
      @NonNull ImageView detailIconRepeat, @NonNull ImageView detailIconTime,
      @NonNull LinearLayout detailLinkedContactLayout,
      @NonNull TextView detailLinkedContactName, @NonNull TextView detailLinkedContactPhone,
      @NonNull LinearLayout detailLocationLayout, @NonNull TextView detailLocationText,
      @NonNull FrameLayout detailOpenOnPhoneLayout, @NonNull LinearLayout detailReminderLayout,
      @NonNull TextView detailReminderText, @NonNull LinearLayout detailRepeatLayout,
      @NonNull TextView detailRepeatText, @NonNull FrameLayout detailRescheduleLayout,
      @NonNull ScrollView detailScrollview, @NonNull LinearLayout detailSubtasksLayout,
      @NonNull WatchTaskCheckbox detailTaskCheckbox, @NonNull TextView detailTimeText,
      @NonNull TextView detailTitleText) {
    // Every field is final and set once here, and the class has no setters, so a binding stays
    // tied to the one hierarchy it was built from.
    this.rootView = rootView;
    this.detailAttendeesLayout = detailAttendeesLayout;
    this.detailAttendeesListLayout = detailAttendeesListLayout;
    this.detailCalendarLayout = detailCalendarLayout;
    this.detailCalendarText = detailCalendarText;
    this.detailConfirmationButtonCancel = detailConfirmationButtonCancel;
    this.detailConfirmationButtonOk = detailConfirmationButtonOk;
    this.detailConfirmationLayout = detailConfirmationLayout;
    this.detailDateText = detailDateText;
    this.detailDeleteLayout = detailDeleteLayout;
    this.detailDescriptionLayout = detailDescriptionLayout;
    this.detailDescriptionText = detailDescriptionText;
    this.detailHeaderLayout = detailHeaderLayout;
    this.detailIconAttendees = detailIconAttendees;
    this.detailIconCalendar = detailIconCalendar;
    this.detailIconDescription = detailIconDescription;
    this.detailIconLinkedContact = detailIconLinkedContact;
    this.detailIconLocation = detailIconLocation;
    this.detailIconReminder = detailIconReminder;
    this.detailIconRepeat = detailIconRepeat;
    this.detailIconTime = detailIconTime;
    this.detailLinkedContactLayout = detailLinkedContactLayout;
    this.detailLinkedContactName = detailLinkedContactName;
    this.detailLinkedContactPhone = detailLinkedContactPhone;
    this.detailLocationLayout = detailLocationLayout;
    this.detailLocationText = detailLocationText;
    this.detailOpenOnPhoneLayout = detailOpenOnPhoneLayout;
    this.detailReminderLayout = detailReminderLayout;
    this.detailReminderText = detailReminderText;
    this.detailRepeatLayout = detailRepeatLayout;
    this.detailRepeatText = detailRepeatText;
    this.detailRescheduleLayout = detailRescheduleLayout;
    this.detailScrollview = detailScrollview;
    this.detailSubtasksLayout = detailSubtasksLayout;
    this.detailTaskCheckbox = detailTaskCheckbox;
    this.detailTimeText = detailTimeText;
    this.detailTitleText = detailTitleText;
  }

  /**
   * Returns the ScrollView root, the same instance as detailScrollview; after the one-argument
   * inflate nothing is attached, so this is the view to add wherever the screen needs it.
   */
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to resolve the root's layout attributes
    // against, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can create fitting layout params; attaching is a
    // separate step below, and attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root that is a ScrollView and whose descendants carry all thirty-five IDs; the
   * fields hold those same view objects, so changes made through the fields show on screen.
   */
  @NonNull
  public static ActivityDetailBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // The labeled block lets any failed check jump past the constructor call to the error path; id
    // is set before each lookup so that, when a break fires, it still names the view that failed.
    missingId: {
      id = R.id.detail_attendees_layout;
      // The lookup's generic result is inferred from the variable's type, so a view that has this
      // ID but the wrong class throws ClassCastException here instead of the missing-view error.
      LinearLayout detailAttendeesLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailAttendeesLayout == null) {
        break missingId;
      }

      id = R.id.detail_attendees_list_layout;
      LinearLayout detailAttendeesListLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailAttendeesListLayout == null) {
        break missingId;
      }

      id = R.id.detail_calendar_layout;
      LinearLayout detailCalendarLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailCalendarLayout == null) {
        break missingId;
      }

      // IDs are checked in alphabetical order of their names, so when several are missing the
      // first in that order is reported; for example, with both detail_calendar_text and
      // detail_title_text absent, the error names detail_calendar_text.
      id = R.id.detail_calendar_text;
      TextView detailCalendarText = ViewBindings.findChildViewById(rootView, id);
      if (detailCalendarText == null) {
        break missingId;
      }

      id = R.id.detail_confirmation_button_cancel;
      ImageButton detailConfirmationButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (detailConfirmationButtonCancel == null) {
        break missingId;
      }

      id = R.id.detail_confirmation_button_ok;
      ImageButton detailConfirmationButtonOk = ViewBindings.findChildViewById(rootView, id);
      if (detailConfirmationButtonOk == null) {
        break missingId;
      }

      id = R.id.detail_confirmation_layout;
      LinearLayout detailConfirmationLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailConfirmationLayout == null) {
        break missingId;
      }

      id = R.id.detail_date_text;
      TextView detailDateText = ViewBindings.findChildViewById(rootView, id);
      if (detailDateText == null) {
        break missingId;
      }

      id = R.id.detail_delete_layout;
      FrameLayout detailDeleteLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailDeleteLayout == null) {
        break missingId;
      }

      id = R.id.detail_description_layout;
      LinearLayout detailDescriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.detail_description_text;
      TextView detailDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (detailDescriptionText == null) {
        break missingId;
      }

      id = R.id.detail_header_layout;
      FrameLayout detailHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderLayout == null) {
        break missingId;
      }

      id = R.id.detail_icon_attendees;
      ImageView detailIconAttendees = ViewBindings.findChildViewById(rootView, id);
      if (detailIconAttendees == null) {
        break missingId;
      }

      id = R.id.detail_icon_calendar;
      ImageView detailIconCalendar = ViewBindings.findChildViewById(rootView, id);
      if (detailIconCalendar == null) {
        break missingId;
      }

      id = R.id.detail_icon_description;
      ImageView detailIconDescription = ViewBindings.findChildViewById(rootView, id);
      if (detailIconDescription == null) {
        break missingId;
      }

      id = R.id.detail_icon_linked_contact;
      ImageView detailIconLinkedContact = ViewBindings.findChildViewById(rootView, id);
      if (detailIconLinkedContact == null) {
        break missingId;
      }

      id = R.id.detail_icon_location;
      ImageView detailIconLocation = ViewBindings.findChildViewById(rootView, id);
      if (detailIconLocation == null) {
        break missingId;
      }

      id = R.id.detail_icon_reminder;
      ImageView detailIconReminder = ViewBindings.findChildViewById(rootView, id);
      if (detailIconReminder == null) {
        break missingId;
      }

      id = R.id.detail_icon_repeat;
      ImageView detailIconRepeat = ViewBindings.findChildViewById(rootView, id);
      if (detailIconRepeat == null) {
        break missingId;
      }

      id = R.id.detail_icon_time;
      ImageView detailIconTime = ViewBindings.findChildViewById(rootView, id);
      if (detailIconTime == null) {
        break missingId;
      }

      id = R.id.detail_linked_contact_layout;
      LinearLayout detailLinkedContactLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailLinkedContactLayout == null) {
        break missingId;
      }

      id = R.id.detail_linked_contact_name;
      TextView detailLinkedContactName = ViewBindings.findChildViewById(rootView, id);
      if (detailLinkedContactName == null) {
        break missingId;
      }

      id = R.id.detail_linked_contact_phone;
      TextView detailLinkedContactPhone = ViewBindings.findChildViewById(rootView, id);
      if (detailLinkedContactPhone == null) {
        break missingId;
      }

      id = R.id.detail_location_layout;
      LinearLayout detailLocationLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailLocationLayout == null) {
        break missingId;
      }

      id = R.id.detail_location_text;
      TextView detailLocationText = ViewBindings.findChildViewById(rootView, id);
      if (detailLocationText == null) {
        break missingId;
      }

      id = R.id.detail_open_on_phone_layout;
      FrameLayout detailOpenOnPhoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailOpenOnPhoneLayout == null) {
        break missingId;
      }

      id = R.id.detail_reminder_layout;
      LinearLayout detailReminderLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailReminderLayout == null) {
        break missingId;
      }

      id = R.id.detail_reminder_text;
      TextView detailReminderText = ViewBindings.findChildViewById(rootView, id);
      if (detailReminderText == null) {
        break missingId;
      }

      id = R.id.detail_repeat_layout;
      LinearLayout detailRepeatLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailRepeatLayout == null) {
        break missingId;
      }

      id = R.id.detail_repeat_text;
      TextView detailRepeatText = ViewBindings.findChildViewById(rootView, id);
      if (detailRepeatText == null) {
        break missingId;
      }

      id = R.id.detail_reschedule_layout;
      FrameLayout detailRescheduleLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailRescheduleLayout == null) {
        break missingId;
      }

      // The scroll view is the root, not a descendant, and ViewBindings.findChildViewById searches
      // only below the view it is given, so the root is cast directly; a root that is not a
      // ScrollView throws ClassCastException here, before the remaining lookups run.
      ScrollView detailScrollview = (ScrollView) rootView;

      // Lookups resume in the same alphabetical order; the scroll view's cast above sits in its
      // own alphabetical place.
      id = R.id.detail_subtasks_layout;
      LinearLayout detailSubtasksLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailSubtasksLayout == null) {
        break missingId;
      }

      id = R.id.detail_task_checkbox;
      // The inferred type here is WatchTaskCheckbox, so the view with this ID in the layout must
      // be that class or one of its subclasses.
      WatchTaskCheckbox detailTaskCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (detailTaskCheckbox == null) {
        break missingId;
      }

      id = R.id.detail_time_text;
      TextView detailTimeText = ViewBindings.findChildViewById(rootView, id);
      if (detailTimeText == null) {
        break missingId;
      }

      id = R.id.detail_title_text;
      TextView detailTitleText = ViewBindings.findChildViewById(rootView, id);
      if (detailTitleText == null) {
        break missingId;
      }

      // rootView is passed twice in effect, once as the root and once as detailScrollview, so the
      // object holds the same view under both names.
      return new ActivityDetailBinding((ScrollView) rootView, detailAttendeesLayout,
          detailAttendeesListLayout, detailCalendarLayout, detailCalendarText,
          detailConfirmationButtonCancel, detailConfirmationButtonOk, detailConfirmationLayout,
          detailDateText, detailDeleteLayout, detailDescriptionLayout, detailDescriptionText,
          detailHeaderLayout, detailIconAttendees, detailIconCalendar, detailIconDescription,
          detailIconLinkedContact, detailIconLocation, detailIconReminder, detailIconRepeat,
          detailIconTime, detailLinkedContactLayout, detailLinkedContactName,
          detailLinkedContactPhone, detailLocationLayout, detailLocationText,
          detailOpenOnPhoneLayout, detailReminderLayout, detailReminderText, detailRepeatLayout,
          detailRepeatText, detailRescheduleLayout, detailScrollview, detailSubtasksLayout,
          detailTaskCheckbox, detailTimeText, detailTitleText);
    }
    // For example, if only detail_reminder_text is absent, the twenty-seven earlier lookups
    // succeed, id is that ID when the break fires, and the message ends with
    // id/detail_reminder_text; later lookups and the constructor never run.
    String missingId = rootView.getResources().getResourceName(id);
    // This is an unchecked exception, so callers of inflate or bind get no compile-time prompt to
    // handle it; it propagates unless caught.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
