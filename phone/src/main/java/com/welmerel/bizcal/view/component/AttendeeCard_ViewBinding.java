package com.welmerel.bizcal.view.component;

import androidx.annotation.CallSuper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;

public class AttendeeCard_ViewBinding implements Unbinder {
  /**
   * The card being bound, set back to null once unbind has run; that null is how a repeated unbind
   * is detected.
   */
  private AttendeeCard target;

  /**
   * Each clickable view is kept here so unbind can detach its listener after the card's own fields
   * are cleared.
   */
  private View view2131296536;

  private View view2131296511;

  private View view2131296534;

  private View view2131296535;

  public AttendeeCard_ViewBinding(final AttendeeCard target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is absent or the view is not of the requested class, and
    // the message carries the quoted field name. A layout change that drops or retypes one of
    // these views therefore fails at bind time instead of later.
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.attendee_card_layout, "field 'mLayout'", LinearLayout.class);
    target.mAttendingHeadline = Utils.findRequiredViewAsType(source, R.id.attendee_card_question, "field 'mAttendingHeadline'", TextView.class);
    // Bound as a plain View with no cast, so any view type may sit under this id; the dividers and
    // mEmailAll are bound the same way.
    target.mAttendingLayout = Utils.findRequiredView(source, R.id.attendee_card_question_layout, "field 'mAttendingLayout'");
    // Fetched as an untyped View and then cast, because that untyped reference is also the one
    // that receives the listener and is stored for unbind.
    view = Utils.findRequiredView(source, R.id.attendee_card_question_yes, "field 'mAttendingYesButton' and method 'onQuestionChange'");
    target.mAttendingYesButton = Utils.castView(view, R.id.attendee_card_question_yes, "field 'mAttendingYesButton'", FrameLayout.class);
    view2131296536 = view;
    // Debounced so a rapid double tap on an answer does not call onQuestionChange twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQuestionChange(p0);
      }
    });
    // Uses the same handler as the yes button; only the clicked view p0 distinguishes maybe from
    // yes and no.
    view = Utils.findRequiredView(source, R.id.attendee_card_question_maybe, "field 'mAttendingMaybeButton' and method 'onQuestionChange'");
    target.mAttendingMaybeButton = Utils.castView(view, R.id.attendee_card_question_maybe, "field 'mAttendingMaybeButton'", FrameLayout.class);
    // This field holds the maybe button, while view2131296535 holds the no button, so the field
    // numbers do not follow the yes, maybe, no order.
    view2131296534 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQuestionChange(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.attendee_card_question_no, "field 'mAttendingNoButton' and method 'onQuestionChange'");
    target.mAttendingNoButton = Utils.castView(view, R.id.attendee_card_question_no, "field 'mAttendingNoButton'", FrameLayout.class);
    view2131296535 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQuestionChange(p0);
      }
    });
    // Each remaining group follows one pattern: a header TextView, a divider View and a
    // LinearLayout container, none of them with a listener.
    target.mAttendingDivider = Utils.findRequiredView(source, R.id.attendee_card_question_divider, "field 'mAttendingDivider'");
    target.mOrganizerHeader = Utils.findRequiredViewAsType(source, R.id.attendee_card_organizer, "field 'mOrganizerHeader'", TextView.class);
    target.mOrganizerDivider = Utils.findRequiredView(source, R.id.attendee_card_organizer_divider, "field 'mOrganizerDivider'");
    target.mOrganizerContainer = Utils.findRequiredViewAsType(source, R.id.attendee_card_organizer_container, "field 'mOrganizerContainer'", LinearLayout.class);
    target.mOrganizerNotHeader = Utils.findRequiredViewAsType(source, R.id.attendee_card_organizer_not, "field 'mOrganizerNotHeader'", TextView.class);
    target.mOrganizerNotDivider = Utils.findRequiredView(source, R.id.attendee_card_organizer_not_divider, "field 'mOrganizerNotDivider'");
    target.mOrganizerNotContainer = Utils.findRequiredViewAsType(source, R.id.attendee_card_organizer_not_container, "field 'mOrganizerNotContainer'", LinearLayout.class);
    target.mYesHeader = Utils.findRequiredViewAsType(source, R.id.attendee_card_yes, "field 'mYesHeader'", TextView.class);
    target.mYesDivider = Utils.findRequiredView(source, R.id.attendee_card_yes_divider, "field 'mYesDivider'");
    target.mYesContainer = Utils.findRequiredViewAsType(source, R.id.attendee_card_yes_container, "field 'mYesContainer'", LinearLayout.class);
    target.mMaybeHeader = Utils.findRequiredViewAsType(source, R.id.attendee_card_maybe, "field 'mMaybeHeader'", TextView.class);
    target.mMaybeDivider = Utils.findRequiredView(source, R.id.attendee_card_maybe_divider, "field 'mMaybeDivider'");
    target.mMaybeContainer = Utils.findRequiredViewAsType(source, R.id.attendee_card_maybe_container, "field 'mMaybeContainer'", LinearLayout.class);
    target.mNoHeader = Utils.findRequiredViewAsType(source, R.id.attendee_card_no, "field 'mNoHeader'", TextView.class);
    target.mNoDivider = Utils.findRequiredView(source, R.id.attendee_card_no_divider, "field 'mNoDivider'");
    target.mNoContainer = Utils.findRequiredViewAsType(source, R.id.attendee_card_no_container, "field 'mNoContainer'", LinearLayout.class);
    target.mInvitedHeader = Utils.findRequiredViewAsType(source, R.id.attendee_card_invited, "field 'mInvitedHeader'", TextView.class);
    target.mInvitedDivider = Utils.findRequiredView(source, R.id.attendee_card_invited_divider, "field 'mInvitedDivider'");
    target.mInvitedContainer = Utils.findRequiredViewAsType(source, R.id.attendee_card_invited_container, "field 'mInvitedContainer'", LinearLayout.class);
    target.mBottomDivider = Utils.findRequiredView(source, R.id.attendee_card_bottom_divider, "field 'mBottomDivider'");
    // The email view stays an untyped View in mEmailAll, so any view type under this id satisfies
    // the binding.
    view = Utils.findRequiredView(source, R.id.attendee_card_email, "field 'mEmailAll' and method 'emailAll'");
    target.mEmailAll = view;
    view2131296511 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emailAll(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendeeCard target = this.target;
    // Throws on a second call because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled so the card no longer holds references into the
    // view tree.
    target.mLayout = null;
    target.mAttendingHeadline = null;
    target.mAttendingLayout = null;
    target.mAttendingYesButton = null;
    target.mAttendingMaybeButton = null;
    target.mAttendingNoButton = null;
    target.mAttendingDivider = null;
    target.mOrganizerHeader = null;
    target.mOrganizerDivider = null;
    target.mOrganizerContainer = null;
    target.mOrganizerNotHeader = null;
    target.mOrganizerNotDivider = null;
    target.mOrganizerNotContainer = null;
    target.mYesHeader = null;
    target.mYesDivider = null;
    target.mYesContainer = null;
    target.mMaybeHeader = null;
    target.mMaybeDivider = null;
    target.mMaybeContainer = null;
    target.mNoHeader = null;
    target.mNoDivider = null;
    target.mNoContainer = null;
    target.mInvitedHeader = null;
    target.mInvitedDivider = null;
    target.mInvitedContainer = null;
    target.mBottomDivider = null;
    target.mEmailAll = null;

    // Listeners are detached through the stored references, since the card's own fields are
    // already null at this point.
    view2131296536.setOnClickListener(null);
    view2131296536 = null;
    view2131296534.setOnClickListener(null);
    view2131296534 = null;
    view2131296535.setOnClickListener(null);
    view2131296535 = null;
    view2131296511.setOnClickListener(null);
    view2131296511 = null;
  }
}
