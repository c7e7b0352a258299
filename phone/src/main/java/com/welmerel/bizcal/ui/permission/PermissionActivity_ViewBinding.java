/*
 * Finds the permission screen's views in a PermissionActivity's layout, stores them in its fields,
 * and clears those fields on unbind. No listeners are attached, so unbind only nulls the eight
 * fields. Because the target reference is cleared first, a second unbind throws.
 */
package com.welmerel.bizcal.ui.permission;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.view.ClickablePrevNextIconTextView;
import com.welmerel.bizcal.view.component.PermissionGroupLayout;

public class PermissionActivity_ViewBinding implements Unbinder {
  private PermissionActivity target;

  /**
   * Each lookup throws if its id is missing under source or the view has a different type. The
   * layout must therefore hold all eight ids, including the five PermissionGroupLayout groups.
   */
  public PermissionActivity_ViewBinding(PermissionActivity target, View source) {
    this.target = target;

    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.permissions, "field 'mLayout'", LinearLayout.class);
    target.mLayoutCalendar = Utils.findRequiredViewAsType(source, R.id.permissions_calendar, "field 'mLayoutCalendar'", PermissionGroupLayout.class);
    target.mLayoutContacts = Utils.findRequiredViewAsType(source, R.id.permissions_contacts, "field 'mLayoutContacts'", PermissionGroupLayout.class);
    target.mLayoutLocation = Utils.findRequiredViewAsType(source, R.id.permissions_location, "field 'mLayoutLocation'", PermissionGroupLayout.class);
    target.mLayoutStorage = Utils.findRequiredViewAsType(source, R.id.permissions_storage, "field 'mLayoutStorage'", PermissionGroupLayout.class);
    target.mLayoutStorageSamsungTrial = Utils.findRequiredViewAsType(source, R.id.permissions_storage_samsung_trial, "field 'mLayoutStorageSamsungTrial'", PermissionGroupLayout.class);
    // The next control is bound without a click listener in this class.
    target.mTextViewNext = Utils.findRequiredViewAsType(source, R.id.next_title, "field 'mTextViewNext'", ClickablePrevNextIconTextView.class);
  }

  @Override
  public void unbind() {
    PermissionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mLayout = null;
    target.mLayoutCalendar = null;
    target.mLayoutContacts = null;
    target.mLayoutLocation = null;
    target.mLayoutStorage = null;
    target.mLayoutStorageSamsungTrial = null;
    target.mTextViewNext = null;
  }
}
