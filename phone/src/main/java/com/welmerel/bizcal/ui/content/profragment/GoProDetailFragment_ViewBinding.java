/*
 * Binds views from a pro-details layout onto fields of GoProDetailFragment and clears them again.
 * The constructor looks up each view by id and type and stores it on the fragment; unbind nulls
 * those fields and may run only once per binding.
 */
package com.welmerel.bizcal.ui.content.profragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;

public class GoProDetailFragment_ViewBinding implements Unbinder {

  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private GoProDetailFragment target;

  @UiThread
  public GoProDetailFragment_ViewBinding(GoProDetailFragment target, View source) {
    this.target = target;

    // The quoted field name is used in the error raised when the id is missing or the view has
    // another type.
    target.mDetailsImage = Utils.findRequiredViewAsType(source, R.id.dialog_pro_details_image, "field 'mDetailsImage'", ImageView.class);
    target.mDetailsTextContainer = Utils.findRequiredViewAsType(source, R.id.dialog_pro_details_text_container, "field 'mDetailsTextContainer'", LinearLayout.class);
    target.mDetailsPurchaseLayout = Utils.findRequiredViewAsType(source, R.id.dialog_pro_details_purchase_layout, "field 'mDetailsPurchaseLayout'", FrameLayout.class);
    target.mDetailsPrice = Utils.findRequiredViewAsType(source, R.id.dialog_pro_details_price, "field 'mDetailsPrice'", TextView.class);
    target.mDetailsIcon = Utils.findRequiredViewAsType(source, R.id.dialog_pro_details_icon, "field 'mDetailsIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GoProDetailFragment target = this.target;
    // A second unbind fails instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views.
    target.mDetailsImage = null;
    target.mDetailsTextContainer = null;
    target.mDetailsPurchaseLayout = null;
    target.mDetailsPrice = null;
    target.mDetailsIcon = null;
  }
}
