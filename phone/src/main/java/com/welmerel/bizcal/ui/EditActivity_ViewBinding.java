/*
 * Connects the event-editing screen's layout to EditActivity. The constructor looks up each id
 * under a root view and stores the typed view in an activity field. For views that take input, it
 * also attaches a click, text, checked-change, focus or item-selection listener that passes the
 * event and its arguments to a handler method on the activity. Each such view is also kept in a
 * field of this binding, along with the text watchers, so unbind() can detach exactly what was
 * attached. The activity and the binding share state only through the activity's fields, which the
 * constructor fills and unbind() sets back to null. The required order is to construct once on an
 * inflated view tree and then call unbind() once.
 */
package com.welmerel.bizcal.ui;

import com.google.android.material.textfield.TextInputLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.cardview.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.view.DelayedAutoCompleteTextView;
import com.welmerel.bizcal.view.IconImageButton;
import com.welmerel.bizcal.view.IconImageView;
import com.welmerel.bizcal.view.IconTextView;
import com.welmerel.bizcal.view.ObservableScrollView;
import com.welmerel.bizcal.view.RichEditText;
import com.welmerel.bizcal.view.SpinnerButton;
import com.welmerel.bizcal.view.component.AttendeeCard;
import com.welmerel.bizcal.view.component.PriorityCard;
import com.welmerel.bizcal.view.component.ReminderCard;

/**
 * Binds the EditActivity view fields to views found under a root view and routes their events to
 * the activity's handler methods. unbind() reverses all of it. One instance binds exactly one
 * target, and only once.
 */
public class EditActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It is non-null from construction until unbind(), which reads it both as
   * the object whose fields it clears and as the sign of whether clearing has already happened.
   */
  private EditActivity target;

  /**
   * Each listener-bearing view is also held here, independent of the activity's fields, so
   * unbind() can still reach it after those fields are set to null.
   */
  private View emoticonsButtonView;

  /**
   * Held as a plain View and cast to TextView when the watcher is added and again when it is
   * removed. The constructor's castView to AutoCompleteTextView makes both casts succeed.
   */
  private View eventTitleView;
  /**
   * Watchers are stored so the same instances can be removed in unbind().
   */
  private TextWatcher eventTitleWatcher;

  private View titleHistoryButtonView;

  private View subtaskAddButtonView;

  private View fromDateView;

  private View fromTimeView;

  private View fromRemoveView;

  private View toDateView;

  private View toTimeView;

  private View timezoneView;

  /**
   * Cast to CompoundButton in unbind() to clear its checked-change listener. The CheckBox check
   * done by castView in the constructor makes that cast hold.
   */
  private View allDayView;

  private View eventLocationView;
  private TextWatcher eventLocationWatcher;

  private View locationHistoryButtonView;

  private View eventDescriptionView;
  private TextWatcher eventDescriptionWatcher;

  private View repeatView;

  /**
   * Both spinner views are cast to AdapterView when their listeners are set and cleared. This
   * works because castView has already checked each of them as a Spinner.
   */
  private View showMeAsView;

  private View privacyView;

  private View linkContactView;

  private View saveTemplateBothView;

  private View saveTemplateOnlyView;

  private View templateLayoutView;

  private View voiceRecognitionHelpView;

  private View linkedContactRemoveView;

  /**
   * Looks up every required id under source and throws as soon as one is missing or has the wrong
   * type. The activity's content must therefore be inflated before this runs. Each view's field is
   * assigned before its listener is attached.
   */
  public EditActivity_ViewBinding(EditActivity target, View source) {
    // Stored before any lookup. If a later required lookup throws, the constructor never returns
    // an Unbinder, so activity fields and listeners set up before the failure stay in place with
    // nothing to clear them.
    this.target = target;

    // Reused for every view that gets a listener. The untyped result is cast into the activity
    // field, kept in this binding's field and given the listener, so all three refer to the same
    // object.
    View view;
    // Failure messages name the field, such as "field 'mParentLayout'", which is why each lookup
    // passes a description string.
    target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.editevent_parent_layout, "field 'mParentLayout'", LinearLayout.class);
    // The typed lookup fails unless the view under this id is an ObservableScrollView or a
    // subclass of it. Changing the widget class in the layout therefore means changing the
    // activity field's type too.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.editevent_scrollview, "field 'mScrollView'", ObservableScrollView.class);
    target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.activity_editevent_content, "field 'mContentContainer'", LinearLayout.class);
    // These lookups keep a plain View with no type cast, so any view class under that id is
    // accepted.
    target.mScrollViewPlaceHolder = Utils.findRequiredView(source, R.id.editevent_placeholder, "field 'mScrollViewPlaceHolder'");
    // mCalendarLayout must be a RelativeLayout, while the background view looked up next is kept
    // untyped.
    target.mCalendarLayout = Utils.findRequiredViewAsType(source, R.id.editevent_calendar_layout, "field 'mCalendarLayout'", RelativeLayout.class);
    target.mCalendarLayoutBackground = Utils.findRequiredView(source, R.id.editevent_calendar_layout_bg, "field 'mCalendarLayoutBackground'");
    // The description names both the field and the handler, because a missing id breaks both.
    view = Utils.findRequiredView(source, R.id.editevent_event_title_emoticons, "field 'mEventTitleEmoticons' and method 'onTitleEmoticonsClick'");
    // This description names only the field. The view was already found, so the only failure left
    // here is a wrong widget class, which concerns the field and not the handler.
    target.mEventTitleEmoticons = Utils.castView(view, R.id.editevent_event_title_emoticons, "field 'mEventTitleEmoticons'", IconImageButton.class);
    // Stored before the listener is set, so unbind() holds the same view whose listener it has to
    // clear.
    emoticonsButtonView = view;
    // DebouncingOnClickListener drops a click that arrives while a previous click from any
    // debouncing listener has not yet been re-enabled on the next main-loop pass. Rapid taps on
    // different buttons can therefore lose all but the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view itself, which is the same object as mEventTitleEmoticons while
        // the binding is live.
        target.onTitleEmoticonsClick(p0);
      }
    });
    // The title view is bound to one field and two handler methods, all reported in a single
    // failure message.
    view = Utils.findRequiredView(source, R.id.editevent_event_title, "field 'mEventTitle', method 'onEventTitleChanged', and method 'afterEventTitleChanged'");
    // AutoCompleteTextView extends TextView, so once this cast has passed, the later cast to
    // TextView for addTextChangedListener cannot fail.
    target.mEventTitle = Utils.castView(view, R.id.editevent_event_title, "field 'mEventTitle'", AutoCompleteTextView.class);
    eventTitleView = view;
    // beforeTextChanged is left empty; onTextChanged and afterTextChanged reach the activity.
    // Programmatic setText calls on the title also trigger them.
    eventTitleWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // The arguments pass through unchanged as text, start, before and count. For example,
        // typing "s" after "Meet" gives text "Meets", start 4, before 0 and count 1: one new
        // character at index 4 that replaced nothing.
        target.onEventTitleChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      // p0 is the editable text after the change reported to onTextChanged has been applied. Any
      // edit the activity makes to it from here fires this watcher again.
      @Override
      public void afterTextChanged(Editable p0) {
        // afterEventTitleChanged runs from afterTextChanged, once the change is complete.
        target.afterEventTitleChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(eventTitleWatcher);
    // Looked up untyped first, like the emoticons button, so a missing id reports both the field
    // and onTitleHistoryClick in one message.
    view = Utils.findRequiredView(source, R.id.editevent_event_title_history, "field 'mEventTitleHistory' and method 'onTitleHistoryClick'");
    target.mEventTitleHistory = Utils.castView(view, R.id.editevent_event_title_history, "field 'mEventTitleHistory'", ImageButton.class);
    titleHistoryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleHistoryClick(p0);
      }
    });
    // The three subtask views get no listeners, so unbind() only nulls their activity fields and
    // this binding keeps no reference to them.
    target.mSubtaskContainer = Utils.findRequiredViewAsType(source, R.id.editevent_subtask_container, "field 'mSubtaskContainer'", LinearLayout.class);
    target.mSubtaskNewContainer = Utils.findRequiredViewAsType(source, R.id.editevent_subtask_new_container, "field 'mSubtaskNewContainer'", LinearLayout.class);
    target.mSubtaskNewEdit = Utils.findRequiredViewAsType(source, R.id.editevent_subtask_new_edit, "field 'mSubtaskNewEdit'", EditText.class);
    // onSubtaskAddClick is the only event bound in the subtask area. Typing in mSubtaskNewEdit has
    // no watcher here.
    view = Utils.findRequiredView(source, R.id.editevent_subtask_add_button, "field 'mSubtaskAddButton' and method 'onSubtaskAddClick'");
    target.mSubtaskAddButton = Utils.castView(view, R.id.editevent_subtask_add_button, "field 'mSubtaskAddButton'", ImageButton.class);
    subtaskAddButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubtaskAddClick(p0);
      }
    });
    // The from headline must be a TextView, while the matching to headline further down is kept as
    // a plain View.
    target.mEventFromHeadline = Utils.findRequiredViewAsType(source, R.id.editevent_event_from_headline, "field 'mEventFromHeadline'", TextView.class);
    // The from and to date and time buttons and the time zone button are all cast to
    // SpinnerButton, and each click handler receives the pressed button as p0.
    view = Utils.findRequiredView(source, R.id.editevent_event_fromdate, "field 'mEventFromdate' and method 'onFromDateClick'");
    target.mEventFromdate = Utils.castView(view, R.id.editevent_event_fromdate, "field 'mEventFromdate'", SpinnerButton.class);
    fromDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFromDateClick(p0);
      }
    });
    // The time button is bound separately from the date button, so the activity can tell the two
    // apart by handler, not by inspecting p0.
    view = Utils.findRequiredView(source, R.id.editevent_event_fromtime, "field 'mEventFromtime' and method 'onFromTimeClick'");
    target.mEventFromtime = Utils.castView(view, R.id.editevent_event_fromtime, "field 'mEventFromtime'", SpinnerButton.class);
    fromTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFromTimeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.editevent_event_from_remove, "field 'mEventFromRemove' and method 'onFromRemoveClick'");
    target.mEventFromRemove = Utils.castView(view, R.id.editevent_event_from_remove, "field 'mEventFromRemove'", ImageButton.class);
    fromRemoveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFromRemoveClick(p0);
      }
    });
    // Both to-side container views are untyped, so the layout may use any widget class for them
    // without breaking the binding.
    target.mEventToHeadline = Utils.findRequiredView(source, R.id.editevent_event_to_headline, "field 'mEventToHeadline'");
    target.mEventToLayout = Utils.findRequiredView(source, R.id.editevent_event_to_layout, "field 'mEventToLayout'");
    // Its id and handler mirror the from-date button, with onToDateClick as the target.
    view = Utils.findRequiredView(source, R.id.editevent_event_todate, "field 'mEventTodate' and method 'onToDateClick'");
    target.mEventTodate = Utils.castView(view, R.id.editevent_event_todate, "field 'mEventTodate'", SpinnerButton.class);
    toDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToDateClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.editevent_event_totime, "field 'mEventTotime' and method 'onToTimeClick'");
    target.mEventTotime = Utils.castView(view, R.id.editevent_event_totime, "field 'mEventTotime'", SpinnerButton.class);
    toTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToTimeClick(p0);
      }
    });
    // The time zone headline and layout are kept untyped as well, so only their presence is
    // checked.
    target.mEventTimezoneHeadline = Utils.findRequiredView(source, R.id.editevent_event_zone_headline, "field 'mEventTimezoneHeadline'");
    target.mEventTimezoneLayout = Utils.findRequiredView(source, R.id.editevent_event_zone_layout, "field 'mEventTimezoneLayout'");
    view = Utils.findRequiredView(source, R.id.editevent_event_timezone, "field 'mEventTimezone' and method 'onTimeZoneClick'");
    target.mEventTimezone = Utils.castView(view, R.id.editevent_event_timezone, "field 'mEventTimezone'", SpinnerButton.class);
    timezoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeZoneClick(p0);
      }
    });
    // The check box uses a plain listener with no debouncing. Every checked-state change reaches
    // onAllDayChange, including changes made from code with setChecked.
    view = Utils.findRequiredView(source, R.id.editevent_event_allday, "field 'mEventAllday' and method 'onAllDayChange'");
    target.mEventAllday = Utils.castView(view, R.id.editevent_event_allday, "field 'mEventAllday'", CheckBox.class);
    allDayView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // p1 is the new checked state. CompoundButton calls this only when the state actually
        // changes, so setting the same value twice in a row reports once.
        target.onAllDayChange(p0, p1);
      }
    });
    // The location card and its input layout are typed lookups only, and neither gets a listener.
    target.mLocationLayout = Utils.findRequiredViewAsType(source, R.id.editevent_event_location_layout, "field 'mLocationLayout'", CardView.class);
    target.mLocationInputLayout = Utils.findRequiredViewAsType(source, R.id.editevent_event_location_input_lyout, "field 'mLocationInputLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.editevent_event_location, "field 'mEventLocation' and method 'onEventLocationChanged'");
    // castView requires a DelayedAutoCompleteTextView, but the watcher attached below uses only
    // its TextView side.
    target.mEventLocation = Utils.castView(view, R.id.editevent_event_location, "field 'mEventLocation'", DelayedAutoCompleteTextView.class);
    eventLocationView = view;
    // Only onTextChanged is forwarded for the location. Text set from code reaches
    // onEventLocationChanged too.
    eventLocationWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Same four arguments as for the title. Deleting the last character of "Park" gives text
        // "Par", start 3, before 1 and count 0.
        target.onEventLocationChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      // Left empty, so the activity sees each location edit only through onEventLocationChanged,
      // before the Editable settles.
      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(eventLocationWatcher);
    // The location history button follows the same debounced-click pattern as the title history
    // button, with onLocationHistoryClick as its handler.
    view = Utils.findRequiredView(source, R.id.editevent_event_location_history, "field 'mEventLocationHistory' and method 'onLocationHistoryClick'");
    target.mEventLocationHistory = Utils.castView(view, R.id.editevent_event_location_history, "field 'mEventLocationHistory'", ImageButton.class);
    locationHistoryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationHistoryClick(p0);
      }
    });
    // The description card and its input layout are bound as fields only; the listeners go on the
    // text view looked up next.
    target.mDescriptionLayout = Utils.findRequiredViewAsType(source, R.id.editevent_event_description_layout, "field 'mDescriptionLayout'", CardView.class);
    target.mDescriptionInputLayout = Utils.findRequiredViewAsType(source, R.id.editevent_event_description_input_lyout, "field 'mDescriptionInputLayout'", TextInputLayout.class);
    // This description names the field and both handlers because focus and text callbacks are both
    // attached to this one view.
    view = Utils.findRequiredView(source, R.id.editevent_event_description, "field 'mEventDescription', method 'onEventDescriptionFocusedChanged', and method 'onEventDescriptionChanged'");
    target.mEventDescription = Utils.castView(view, R.id.editevent_event_description, "field 'mEventDescription'", RichEditText.class);
    eventDescriptionView = view;
    // The handler ignores both the view and the focus flag, so onEventDescriptionFocusedChanged
    // runs on gaining and on losing focus alike.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEventDescriptionFocusedChanged();
      }
    });
    // The description view gets its text watcher after its focus listener; both stay attached
    // until unbind().
    eventDescriptionWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // The arguments pass through unchanged; the activity receives the same text, start, before
        // and count values the watcher was given.
        target.onEventDescriptionChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      // Empty, like the location watcher's, so the description has no after-change hook in the
      // activity.
      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(eventDescriptionWatcher);
    // The HTML toolbar and the reminder and priority cards get only field assignments here, so
    // unbind() just nulls them.
    target.mHtmlToolbar = Utils.findRequiredViewAsType(source, R.id.editevent_event_html_toolbar, "field 'mHtmlToolbar'", LinearLayout.class);
    target.mReminderCard = Utils.findRequiredViewAsType(source, R.id.editevent_reminder_card, "field 'mReminderCard'", ReminderCard.class);
    target.mPriorityCard = Utils.findRequiredViewAsType(source, R.id.editevent_priority_card, "field 'mPriorityCard'", PriorityCard.class);
    // The repeat card is kept untyped, while the label next to it must be a TextView.
    target.mEventRepeatCard = Utils.findRequiredView(source, R.id.editevent_event_repeat_card, "field 'mEventRepeatCard'");
    target.mEventRepeatCardPro = Utils.findRequiredViewAsType(source, R.id.editevent_event_repeat_card_pro, "field 'mEventRepeatCardPro'", TextView.class);
    // onRepeatClick receives the repeat SpinnerButton as p0 through the same debounced path as the
    // date buttons.
    view = Utils.findRequiredView(source, R.id.editevent_event_repeat, "field 'mEventRepeat' and method 'onRepeatClick'");
    target.mEventRepeat = Utils.castView(view, R.id.editevent_event_repeat, "field 'mEventRepeat'", SpinnerButton.class);
    repeatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatClick(p0);
      }
    });
    // The cast requires the AttendeeCard class or a subclass, and no listener is attached to it
    // here.
    target.mAttendeeCard = Utils.findRequiredViewAsType(source, R.id.editevent_event_attendee_card, "field 'mAttendeeCard'", AttendeeCard.class);
    target.mEventShowmeasCard = Utils.findRequiredView(source, R.id.editevent_event_showmeas_card, "field 'mEventShowmeasCard'");
    // The spinner uses an item-selected listener instead of a click listener, so it is not subject
    // to the click debouncing.
    view = Utils.findRequiredView(source, R.id.editevent_event_showmeas, "field 'mEventShowmeas' and method 'onShowMeAsSelected'");
    target.mEventShowmeas = Utils.castView(view, R.id.editevent_event_showmeas, "field 'mEventShowmeas'", Spinner.class);
    showMeAsView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // p2 is the selected position and p3 its row id. Spinner also reports selections made from
        // code through setSelection, so this call alone does not tell the activity whether the
        // user made the pick.
        target.onShowMeAsSelected(p0, p1, p2, p3);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    // The privacy spinner repeats the show-me-as pattern, with onPrivacySelected receiving the
    // same four arguments.
    view = Utils.findRequiredView(source, R.id.editevent_event_privacy, "field 'mEventPrivacy' and method 'onPrivacySelected'");
    target.mEventPrivacy = Utils.castView(view, R.id.editevent_event_privacy, "field 'mEventPrivacy'", Spinner.class);
    privacyView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onPrivacySelected(p0, p1, p2, p3);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    // The linked contact card is untyped, while the badge must be a QuickContactBadge and the name
    // a TextView.
    target.mEventLinkedContactCard = Utils.findRequiredView(source, R.id.editevent_event_linked_card, "field 'mEventLinkedContactCard'");
    target.mEventLinkedContactBadge = Utils.findRequiredViewAsType(source, R.id.editevent_event_linked_badge, "field 'mEventLinkedContactBadge'", QuickContactBadge.class);
    target.mEventLinkedContactName = Utils.findRequiredViewAsType(source, R.id.editevent_event_linked_name, "field 'mEventLinkedContactName'", TextView.class);
    // The link-contact entry is a LinearLayout used as a clickable row, so a tap anywhere inside
    // it reaches onLinkContactClick.
    view = Utils.findRequiredView(source, R.id.editevent_event_linkcontact, "field 'mEventLinkedContact' and method 'onLinkContactClick'");
    target.mEventLinkedContact = Utils.castView(view, R.id.editevent_event_linkcontact, "field 'mEventLinkedContact'", LinearLayout.class);
    linkContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLinkContactClick(p0);
      }
    });
    // The summary text, divider, template check box and template description are all field-only
    // bindings without listeners.
    target.mEventLinkedContactSum = Utils.findRequiredViewAsType(source, R.id.editevent_event_linkcontact_sum, "field 'mEventLinkedContactSum'", TextView.class);
    target.mEventTemplateDivider = Utils.findRequiredView(source, R.id.editevent_event_template_divider, "field 'mEventTemplateDivider'");
    target.mEventTemplateCheckbox = Utils.findRequiredViewAsType(source, R.id.editevent_event_template_checkbox, "field 'mEventTemplateCheckbox'", CheckBox.class);
    target.mEventTemplateDescription = Utils.findRequiredViewAsType(source, R.id.editevent_event_template_description, "field 'mEventTemplateDescription'", TextView.class);
    // The save-template-both row is a LinearLayout, and a tap anywhere within it calls
    // onTemplateSaveBothClick.
    view = Utils.findRequiredView(source, R.id.editevent_event_savetemplate_both, "field 'mEventSaveTemplateBoth' and method 'onTemplateSaveBothClick'");
    target.mEventSaveTemplateBoth = Utils.castView(view, R.id.editevent_event_savetemplate_both, "field 'mEventSaveTemplateBoth'", LinearLayout.class);
    saveTemplateBothView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTemplateSaveBothClick(p0);
      }
    });
    // The radio buttons carry no listeners of their own; clicks reach the activity only through
    // the enclosing layouts bound just above.
    target.mEventSaveTemplateBothRadioButton = Utils.findRequiredViewAsType(source, R.id.editevent_event_savetemplate_both_checkbox, "field 'mEventSaveTemplateBothRadioButton'", RadioButton.class);
    // The save-template-only row mirrors the row above, calling onTemplateSaveOnlyClick.
    view = Utils.findRequiredView(source, R.id.editevent_event_savetemplate_only, "field 'mEventSaveTemplateOnly' and method 'onTemplateSaveOnlyClick'");
    target.mEventSaveTemplateOnly = Utils.castView(view, R.id.editevent_event_savetemplate_only, "field 'mEventSaveTemplateOnly'", LinearLayout.class);
    saveTemplateOnlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTemplateSaveOnlyClick(p0);
      }
    });
    target.mEventSaveTemplateOnlyRadioButton = Utils.findRequiredViewAsType(source, R.id.editevent_event_savetemplate_only_checkbox, "field 'mEventSaveTemplateOnlyRadioButton'", RadioButton.class);
    // This is the only optional lookup. mDrawerLayout is null when the inflated layout has no such
    // id, so code in the activity must null-check it before use.
    target.mDrawerLayout = Utils.findOptionalViewAsType(source, R.id.editevent_drawerlayout, "field 'mDrawerLayout'", DrawerLayout.class);
    // The template layout is required, unlike the drawer looked up just before it, and its clicks
    // go to onTemplateClick.
    view = Utils.findRequiredView(source, R.id.editevent_event_template_layout, "field 'mEventTemplateLayout' and method 'onTemplateClick'");
    target.mEventTemplateLayout = Utils.castView(view, R.id.editevent_event_template_layout, "field 'mEventTemplateLayout'", LinearLayout.class);
    templateLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTemplateClick(p0);
      }
    });
    // The voice recognition match text and container are plain typed fields; only the help button
    // below gets a handler.
    target.mVoiceRecognitionMatch = Utils.findRequiredViewAsType(source, R.id.editevent_voice_recognition_match, "field 'mVoiceRecognitionMatch'", IconTextView.class);
    target.mVoiceRecognitionContainer = Utils.findRequiredViewAsType(source, R.id.editevent_voice_recognition_container, "field 'mVoiceRecognitionContainer'", CardView.class);
    view = Utils.findRequiredView(source, R.id.editevent_voice_recognition_help, "field 'mVoiceRecognitionHelp' and method 'onVoiceRecognitionHelpClick'");
    target.mVoiceRecognitionHelp = Utils.castView(view, R.id.editevent_voice_recognition_help, "field 'mVoiceRecognitionHelp'", IconImageButton.class);
    voiceRecognitionHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVoiceRecognitionHelpClick(p0);
      }
    });
    // These ids are required as well, so the inflated layout must contain them or binding fails.
    target.mBannerAdViewLayout = Utils.findRequiredViewAsType(source, R.id.main_adview_layout, "field 'mBannerAdViewLayout'", LinearLayout.class);
    // The banner view is kept untyped, so the layout can use any view class under this id.
    target.mBannerAdView = Utils.findRequiredView(source, R.id.main_adview, "field 'mBannerAdView'");
    target.mProAdLayout = Utils.findRequiredViewAsType(source, R.id.main_pro_ad_layout, "field 'mProAdLayout'", LinearLayout.class);
    target.mProAdTextView = Utils.findRequiredViewAsType(source, R.id.main_pro_ad_text, "field 'mProAdTextView'", TextView.class);
    target.mProAdChevron = Utils.findRequiredViewAsType(source, R.id.main_pro_ad_chevron, "field 'mProAdChevron'", TextView.class);
    target.mProAdIcon = Utils.findRequiredViewAsType(source, R.id.main_pro_ad_icon, "field 'mProAdIcon'", IconImageView.class);
    // Both of these must be present and correctly typed like every other required id.
    target.mUberAdLayout = Utils.findRequiredViewAsType(source, R.id.main_uber_ad_layout, "field 'mUberAdLayout'", LinearLayout.class);
    target.mUberAdLayoutText = Utils.findRequiredViewAsType(source, R.id.main_uber_ad_layout_txt, "field 'mUberAdLayoutText'", TextView.class);
    // This view has no field on the activity; only its click handler is bound.
    // linkedContactRemoveView is the only reference unbind() has for detaching the listener.
    view = Utils.findRequiredView(source, R.id.editevent_event_linked_remove, "method 'onLinkedContactRemoveClick'");
    // Stored before the listener is set, in the same order as the other listener views.
    linkedContactRemoveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the remove view itself.
        target.onLinkedContactRemoveClick(p0);
      }
    });
  }

  /**
   * Works in three steps: reject a repeated call, null every activity field, then remove each
   * listener from the views this binding kept.
   */
  @Override
  public void unbind() {
    // The local copy is needed because the field is set to null just below, while the rest of the
    // method still writes through the activity reference.
    EditActivity target = this.target;
    // A second unbind() on the same instance always throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding's own reference is dropped before the fields are cleared. Any re-entrant call
    // then fails the check above instead of repeating the work.
    this.target = null;

    // Every field assigned in the constructor is cleared. mDrawerLayout is set to null whether or
    // not it was found.
    target.mParentLayout = null;
    target.mScrollView = null;
    target.mContentContainer = null;
    target.mScrollViewPlaceHolder = null;
    target.mCalendarLayout = null;
    target.mCalendarLayoutBackground = null;
    target.mEventTitleEmoticons = null;
    target.mEventTitle = null;
    target.mEventTitleHistory = null;
    target.mSubtaskContainer = null;
    target.mSubtaskNewContainer = null;
    target.mSubtaskNewEdit = null;
    target.mSubtaskAddButton = null;
    target.mEventFromHeadline = null;
    target.mEventFromdate = null;
    target.mEventFromtime = null;
    target.mEventFromRemove = null;
    target.mEventToHeadline = null;
    target.mEventToLayout = null;
    target.mEventTodate = null;
    target.mEventTotime = null;
    target.mEventTimezoneHeadline = null;
    target.mEventTimezoneLayout = null;
    target.mEventTimezone = null;
    target.mEventAllday = null;
    target.mLocationLayout = null;
    target.mLocationInputLayout = null;
    target.mEventLocation = null;
    target.mEventLocationHistory = null;
    target.mDescriptionLayout = null;
    target.mDescriptionInputLayout = null;
    target.mEventDescription = null;
    target.mHtmlToolbar = null;
    target.mReminderCard = null;
    target.mPriorityCard = null;
    target.mEventRepeatCard = null;
    target.mEventRepeatCardPro = null;
    target.mEventRepeat = null;
    target.mAttendeeCard = null;
    target.mEventShowmeasCard = null;
    target.mEventShowmeas = null;
    target.mEventPrivacy = null;
    target.mEventLinkedContactCard = null;
    target.mEventLinkedContactBadge = null;
    target.mEventLinkedContactName = null;
    target.mEventLinkedContact = null;
    target.mEventLinkedContactSum = null;
    target.mEventTemplateDivider = null;
    target.mEventTemplateCheckbox = null;
    target.mEventTemplateDescription = null;
    target.mEventSaveTemplateBoth = null;
    target.mEventSaveTemplateBothRadioButton = null;
    target.mEventSaveTemplateOnly = null;
    target.mEventSaveTemplateOnlyRadioButton = null;
    target.mDrawerLayout = null;
    target.mEventTemplateLayout = null;
    target.mVoiceRecognitionMatch = null;
    target.mVoiceRecognitionContainer = null;
    target.mVoiceRecognitionHelp = null;
    target.mBannerAdViewLayout = null;
    target.mBannerAdView = null;
    target.mProAdLayout = null;
    target.mProAdTextView = null;
    target.mProAdChevron = null;
    target.mProAdIcon = null;
    target.mUberAdLayout = null;
    // After this line the activity's view fields are all null, so activity code that touches them
    // after unbind() gets a NullPointerException.
    target.mUberAdLayoutText = null;

    // The listeners capture the constructor's target parameter, not this.target. Clearing the
    // field does not stop them from reaching the activity, so each listener must be detached here.
    // Otherwise events on a view that outlives the activity still call into it.
    emoticonsButtonView.setOnClickListener(null);
    // Each listener view is nulled right after its listener is cleared, so the binding drops each
    // view only once nothing attached here remains on it.
    emoticonsButtonView = null;
    ((TextView) eventTitleView).removeTextChangedListener(eventTitleWatcher);
    // Cleared only after the removal above, because removeTextChangedListener needs this same
    // watcher instance to find it.
    eventTitleWatcher = null;
    eventTitleView = null;
    titleHistoryButtonView.setOnClickListener(null);
    titleHistoryButtonView = null;
    subtaskAddButtonView.setOnClickListener(null);
    subtaskAddButtonView = null;
    fromDateView.setOnClickListener(null);
    fromDateView = null;
    fromTimeView.setOnClickListener(null);
    fromTimeView = null;
    fromRemoveView.setOnClickListener(null);
    fromRemoveView = null;
    toDateView.setOnClickListener(null);
    toDateView = null;
    toTimeView.setOnClickListener(null);
    toTimeView = null;
    timezoneView.setOnClickListener(null);
    timezoneView = null;
    ((CompoundButton) allDayView).setOnCheckedChangeListener(null);
    // The checked-change listener was cleared on the line before, so later setChecked calls no
    // longer reach onAllDayChange.
    allDayView = null;
    ((TextView) eventLocationView).removeTextChangedListener(eventLocationWatcher);
    eventLocationWatcher = null;
    // The location field is nulled only after its watcher has been removed, the same order used
    // for the title.
    eventLocationView = null;
    locationHistoryButtonView.setOnClickListener(null);
    locationHistoryButtonView = null;
    // The description view carries two listeners, focus and text. Both must be removed before the
    // reference is dropped.
    eventDescriptionView.setOnFocusChangeListener(null);
    ((TextView) eventDescriptionView).removeTextChangedListener(eventDescriptionWatcher);
    // Both description listeners were removed on the lines above, so nulling the watcher and view
    // here leaves nothing attached.
    eventDescriptionWatcher = null;
    eventDescriptionView = null;
    repeatView.setOnClickListener(null);
    repeatView = null;
    ((AdapterView<?>) showMeAsView).setOnItemSelectedListener(null);
    // Clearing the item-selected listener also stops selections made from code from reaching
    // onShowMeAsSelected after unbind().
    showMeAsView = null;
    ((AdapterView<?>) privacyView).setOnItemSelectedListener(null);
    privacyView = null;
    linkContactView.setOnClickListener(null);
    linkContactView = null;
    saveTemplateBothView.setOnClickListener(null);
    saveTemplateBothView = null;
    saveTemplateOnlyView.setOnClickListener(null);
    saveTemplateOnlyView = null;
    templateLayoutView.setOnClickListener(null);
    templateLayoutView = null;
    voiceRecognitionHelpView.setOnClickListener(null);
    voiceRecognitionHelpView = null;
    // Once this runs, every view and watcher field of the binding is null, so the binding itself
    // keeps no view of the layout reachable.
    linkedContactRemoveView.setOnClickListener(null);
    linkedContactRemoveView = null;
  }
}
