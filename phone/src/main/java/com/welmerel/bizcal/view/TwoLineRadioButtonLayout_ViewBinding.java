/*
 * Generated companion of TwoLineRadioButtonLayout. ButterKnife.bind(this) in that layout's init
 * creates it with the layout as both target and source, filling its radio button and two label
 * fields.
 */
package com.welmerel.bizcal.view;

import androidx.appcompat.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;

public class TwoLineRadioButtonLayout_ViewBinding implements Unbinder {
  private TwoLineRadioButtonLayout target;

  public TwoLineRadioButtonLayout_ViewBinding(TwoLineRadioButtonLayout target, View source) {
    this.target = target;

    // Each lookup is required and type-checked, so the inflated layout must contain all three ids
    // with matching view classes, or binding throws.
    target.mRadioButton = Utils.findRequiredViewAsType(source, R.id.twoline_radiobutton, "field 'mRadioButton'", AppCompatRadioButton.class);
    target.mTextTop = Utils.findRequiredViewAsType(source, R.id.twoline_radiobutton_label_top, "field 'mTextTop'", TextView.class);
    target.mTextBottom = Utils.findRequiredViewAsType(source, R.id.twoline_radiobutton_label_bottom, "field 'mTextBottom'", TextView.class);
  }

  @Override
  public void unbind() {
    TwoLineRadioButtonLayout target = this.target;
    // unbind works only once; the second call throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRadioButton = null;
    target.mTextTop = null;
    target.mTextBottom = null;
  }
}
