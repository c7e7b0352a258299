/*
 * Binds five views of the GoPro detail layout into GoProDetailFragment's fields and clears them on
 * unbind; no listeners are attached, so unbinding only nulls fields.
 */
package com.welmerel.bizcal.ui.content;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;

public class GoProDetailFragment_ViewBinding implements Unbinder {
  private GoProDetailFragment target;

  public GoProDetailFragment_ViewBinding(GoProDetailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or its view is not the given class; note
    // the purchase layout field is bound to the buy-button id as a FrameLayout.
    target.mDetailsImage = Utils.findRequiredViewAsType(source, R.id.go_pro_details_image, "field 'mDetailsImage'", ImageView.class);
    target.mDetailsTextContainer = Utils.findRequiredViewAsType(source, R.id.go_pro_details_text_container, "field 'mDetailsTextContainer'", LinearLayout.class);
    target.mDetailsPurchaseLayout = Utils.findRequiredViewAsType(source, R.id.go_pro_details_buy_button, "field 'mDetailsPurchaseLayout'", FrameLayout.class);
    target.mDetailsPrice = Utils.findRequiredViewAsType(source, R.id.go_pro_details_purchase_price, "field 'mDetailsPrice'", TextView.class);
    target.mDetailsIcon = Utils.findRequiredViewAsType(source, R.id.go_pro_details_purchase_icon, "field 'mDetailsIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    GoProDetailFragment target = this.target;
    // unbind works once; a repeat call throws because target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDetailsImage = null;
    target.mDetailsTextContainer = null;
    target.mDetailsPurchaseLayout = null;
    target.mDetailsPrice = null;
    target.mDetailsIcon = null;
  }
}
