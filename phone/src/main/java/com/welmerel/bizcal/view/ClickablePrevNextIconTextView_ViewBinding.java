/*
 * Binds the layout container, the text and the chevron text of a ClickablePrevNextIconTextView to
 * its fields by id. unbind clears them once and throws on any later call.
 */
package com.welmerel.bizcal.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;

public class ClickablePrevNextIconTextView_ViewBinding implements Unbinder {
  private ClickablePrevNextIconTextView target;

  public ClickablePrevNextIconTextView_ViewBinding(ClickablePrevNextIconTextView target, View source) {
    this.target = target;

    // All three lookups are required and type-checked, so a missing id or a wrong view class fails
    // during binding.
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'mLayout'", LinearLayout.class);
    target.mText = Utils.findRequiredViewAsType(source, R.id.text, "field 'mText'", TextView.class);
    target.mTextChevron = Utils.findRequiredViewAsType(source, R.id.text_chevron, "field 'mTextChevron'", TextView.class);
  }

  @Override
  public void unbind() {
    ClickablePrevNextIconTextView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first makes a repeated unbind throw instead of nulling the fields twice.
    this.target = null;

    target.mLayout = null;
    target.mText = null;
    target.mTextChevron = null;
  }
}
