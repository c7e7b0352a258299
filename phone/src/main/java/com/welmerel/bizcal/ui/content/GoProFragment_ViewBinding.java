/*
 * Binds thirteen views of an inflated GoProFragment layout to that fragment's fields with
 * ButterKnife helpers, and later clears them again. The constructor looks each view up by resource
 * id inside the source view, checks it against the expected class and assigns it to the matching
 * field on the fragment. unbind reverses this by dropping the stored fragment and then nulling
 * every bound field. The calls must come in that order: construct once, unbind once, since a
 * second unbind finds no fragment and throws.
 */
package com.welmerel.bizcal.ui.content;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.view.SaleBatchTextView;
import com.welmerel.bizcal.view.component.ProFeatureCard;

public class GoProFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields receive the views; set to null by unbind, which is how a repeated unbind
   * is detected.
   */
  private GoProFragment target;

  public GoProFragment_ViewBinding(GoProFragment target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType fails if the id is missing from the layout or the view has a
    // different class; the quoted field name is used in that error message.
    target.mCardPackageFull = Utils.findRequiredViewAsType(source, R.id.card_package_full, "field 'mCardPackageFull'", ProFeatureCard.class);
    target.mCardPackageFullSupport = Utils.findRequiredViewAsType(source, R.id.card_package_full_support, "field 'mCardPackageFullSupport'", ProFeatureCard.class);
    target.mCardPackageThemeWidgets = Utils.findRequiredViewAsType(source, R.id.card_package_theme_widgets, "field 'mCardPackageThemeWidgets'", ProFeatureCard.class);
    target.mCardPackageTasks = Utils.findRequiredViewAsType(source, R.id.card_package_tasks, "field 'mCardPackageTasks'", ProFeatureCard.class);
    target.mCardPackageCreateManipulate = Utils.findRequiredViewAsType(source, R.id.card_package_create_manipulate, "field 'mCardPackageCreateManipulate'", ProFeatureCard.class);
    target.mIntroductionFull = Utils.findRequiredViewAsType(source, R.id.full_version_description, "field 'mIntroductionFull'", TextView.class);
    target.mIntroductionPackages = Utils.findRequiredViewAsType(source, R.id.pro_version_description, "field 'mIntroductionPackages'", TextView.class);
    target.mWarningNoConnection = Utils.findRequiredViewAsType(source, R.id.go_pro_warning_no_connection, "field 'mWarningNoConnection'", TextView.class);
    target.mSaleLayout = Utils.findRequiredViewAsType(source, R.id.sale_layout, "field 'mSaleLayout'", FrameLayout.class);
    target.mSaleText = Utils.findRequiredViewAsType(source, R.id.sale_text, "field 'mSaleText'", TextView.class);
    // The sale badge is bound as the app's own SaleBatchTextView, so the layout element at
    // sale_image must be that class.
    target.mSaleImage = Utils.findRequiredViewAsType(source, R.id.sale_image, "field 'mSaleImage'", SaleBatchTextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mTrialLayout = Utils.findRequiredViewAsType(source, R.id.gopro_trial, "field 'mTrialLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    GoProFragment target = this.target;
    // A second unbind on the same binding lands here, because the first call already set the
    // stored fragment to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field releases the fragment's references to the view hierarchy.
    target.mCardPackageFull = null;
    target.mCardPackageFullSupport = null;
    target.mCardPackageThemeWidgets = null;
    target.mCardPackageTasks = null;
    target.mCardPackageCreateManipulate = null;
    target.mIntroductionFull = null;
    target.mIntroductionPackages = null;
    target.mWarningNoConnection = null;
    target.mSaleLayout = null;
    target.mSaleText = null;
    target.mSaleImage = null;
    target.mProgressBar = null;
    target.mTrialLayout = null;
  }
}
