package com.welmerel.bizcal.view.component;

import androidx.annotation.CallSuper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.view.IconImageView;

public class PermissionGroupLayout_ViewBinding implements Unbinder {
  private PermissionGroupLayout target;

  public PermissionGroupLayout_ViewBinding(PermissionGroupLayout target, View source) {
    this.target = target;

    // A missing id or wrong class throws here, so the layout must contain all seven views for
    // PermissionGroupLayout's init to get past binding.
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.permission_group_layout, "field 'mLayout'", LinearLayout.class);
    target.mIconPermissionGroup = Utils.findRequiredViewAsType(source, R.id.permission_group_icon, "field 'mIconPermissionGroup'", IconImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.permission_group_title, "field 'mTitle'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.permission_group_description, "field 'mDescription'", TextView.class);
    target.mIconCheck = Utils.findRequiredViewAsType(source, R.id.permission_group_icon_check, "field 'mIconCheck'", IconImageView.class);
    target.mIconCancel = Utils.findRequiredViewAsType(source, R.id.permission_group_icon_cancel, "field 'mIconCancel'", IconImageView.class);
    target.mPermissionAllowButton = Utils.findRequiredViewAsType(source, R.id.permission_group_allow_button, "field 'mPermissionAllowButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionGroupLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first so that a repeated unbind is caught by the check above.
    this.target = null;

    target.mLayout = null;
    target.mIconPermissionGroup = null;
    target.mTitle = null;
    target.mDescription = null;
    target.mIconCheck = null;
    target.mIconCancel = null;
    target.mPermissionAllowButton = null;
  }
}
