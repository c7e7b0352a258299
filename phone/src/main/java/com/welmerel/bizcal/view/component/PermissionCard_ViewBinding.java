/*
 * Fills the PermissionCard's six view fields from its inflated layout when ButterKnife.bind runs,
 * and clears them again on unbind. The constructor looks up each view by id and type, and unbind
 * may run only once, after which this binding holds no card.
 */
package com.welmerel.bizcal.view.component;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;

public class PermissionCard_ViewBinding implements Unbinder {
  private PermissionCard target;

  @UiThread
  public PermissionCard_ViewBinding(PermissionCard target, View source) {
    // The card is kept so unbind can later null the same fields it filled here.
    this.target = target;

    // Each lookup throws if the id is absent from the source or the view has another type; the
    // quoted field name goes into that error message.
    target.mPermissionCardLayout = Utils.findRequiredViewAsType(source, R.id.permission_card_layout, "field 'mPermissionCardLayout'", LinearLayout.class);
    target.mPermissionTitle = Utils.findRequiredViewAsType(source, R.id.permission_card_title, "field 'mPermissionTitle'", TextView.class);
    target.mPermissionDescription = Utils.findRequiredViewAsType(source, R.id.permission_card_description, "field 'mPermissionDescription'", TextView.class);
    target.mPermissionGranted = Utils.findRequiredViewAsType(source, R.id.permission_card_granted, "field 'mPermissionGranted'", TextView.class);
    target.mPermissionAllow = Utils.findRequiredViewAsType(source, R.id.permission_card_allow, "field 'mPermissionAllow'", TextView.class);
    target.mPermissionAllowLayout = Utils.findRequiredViewAsType(source, R.id.permission_card_allow_layout, "field 'mPermissionAllowLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionCard target = this.target;
    // Bindings can be cleared only once; a second unbind throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind meets the null check above.
    this.target = null;

    // Nulling the fields drops the card's references to its child views.
    target.mPermissionCardLayout = null;
    target.mPermissionTitle = null;
    target.mPermissionDescription = null;
    target.mPermissionGranted = null;
    target.mPermissionAllow = null;
    target.mPermissionAllowLayout = null;
  }
}
