/*
 * Binds the views of an AttendeeCardItem layout into the item's fields and sends clicks on its
 * text and remove button to the item's handlers. unbind undoes both. The constructor must run
 * against the item's inflated view tree before the item reads those fields. unbind may be called
 * only once, and the fields are null afterwards.
 */
package com.welmerel.bizcal.view.component;

import androidx.annotation.CallSuper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;

public class AttendeeCardItem_ViewBinding implements Unbinder {
  private AttendeeCardItem target;

  private View view2131296517;

  private View view2131296516;

  public AttendeeCardItem_ViewBinding(final AttendeeCardItem target, View source) {
    this.target = target;

    View view;
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.comp_attendee_card_item, "field 'mLayout'", LinearLayout.class);
    // The view is looked up untyped first so the same reference can be cast into mText and also
    // receive the click listener. A missing id fails with an exception that quotes this
    // description.
    view = Utils.findRequiredView(source, R.id.attendee_card_item_text, "field 'mText' and method 'onTextClick'");
    target.mText = Utils.castView(view, R.id.attendee_card_item_text, "field 'mText'", TextView.class);
    view2131296517 = view;
    // The debouncing listener suppresses quick repeat clicks, so one tap reaches onTextClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTextClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.attendee_card_item_remove, "field 'mRemove' and method 'onRemoveClick'");
    target.mRemove = Utils.castView(view, R.id.attendee_card_item_remove, "field 'mRemove'", ImageButton.class);
    view2131296516 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendeeCardItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before anything else so that a second unbind hits the exception above.
    this.target = null;

    target.mLayout = null;
    target.mText = null;
    target.mRemove = null;

    // Listeners are removed through the kept view references, because the item's fields were
    // already nulled above.
    view2131296517.setOnClickListener(null);
    view2131296517 = null;
    view2131296516.setOnClickListener(null);
    view2131296516 = null;
  }
}
