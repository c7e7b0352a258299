/*
 * Connects PermissionWhiteActivity's bound fields to the views in its layout and clears them
 * again. The constructor looks up each view by id in the source view, and ButterKnife throws if a
 * view is missing or has the wrong type. unbind sets the fields to null and may run only once.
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

public class PermissionWhiteActivity_ViewBinding implements Unbinder {
  private PermissionWhiteActivity target;

  /**
   * Reached through ButterKnife.bind(this) in onCreate; the quoted field names appear only in
   * error messages.
   */
  public PermissionWhiteActivity_ViewBinding(PermissionWhiteActivity target, View source) {
    this.target = target;

    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.permission_scrollview, "field 'mScrollView'", ScrollView.class);
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.permission_layout, "field 'mLayout'", LinearLayout.class);
    target.mLayoutCalendar = Utils.findRequiredViewAsType(source, R.id.permission_group_calendar, "field 'mLayoutCalendar'", PermissionGroupLayout.class);
    target.mLayoutContacts = Utils.findRequiredViewAsType(source, R.id.permission_group_contacts, "field 'mLayoutContacts'", PermissionGroupLayout.class);
    target.mLayoutLocation = Utils.findRequiredViewAsType(source, R.id.permission_group_location, "field 'mLayoutLocation'", PermissionGroupLayout.class);
    target.mLayoutStorage = Utils.findRequiredViewAsType(source, R.id.permission_group_storage, "field 'mLayoutStorage'", PermissionGroupLayout.class);
    target.mLayoutStorageSamsungTrial = Utils.findRequiredViewAsType(source, R.id.permission_group_storage_samsung_trial, "field 'mLayoutStorageSamsungTrial'", PermissionGroupLayout.class);
    target.mTextViewNext = Utils.findRequiredViewAsType(source, R.id.permission_button_next, "field 'mTextViewNext'", ClickablePrevNextIconTextView.class);
  }

  @Override
  public void unbind() {
    PermissionWhiteActivity target = this.target;
    // A second unbind throws; target is cleared first, so this binding no longer holds the
    // activity.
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
