/*
 * Wires the views of a pro-upgrade screen layout into a GoProFragment: the constructor looks up
 * thirteen views under a root view by resource id, casts each to its declared widget type and
 * stores it in the matching field of the target. unbind reverses this by nulling those fields. The
 * binding holds the target until unbind is called, and unbind can run only once. Lookups happen in
 * declaration order, so the first missing or mistyped view stops binding with an exception and
 * leaves the later fields unset.
 */
package com.welmerel.bizcal.ui.content.profragment;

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
    private GoProFragment target;

    /**
     * source must be the inflated root that contains every listed id. Each lookup is required, so
     * a missing id or a view of another class throws IllegalStateException naming the field from
     * the quoted description, instead of leaving a null field.
     */
    public GoProFragment_ViewBinding(GoProFragment target, View source) {
        this.target = target;

        target.mCardPackageFull = Utils.findRequiredViewAsType(source, R.id.go_pro_card_package_full, "field 'mCardPackageFull'", ProFeatureCard.class);
        target.mCardPackageFullSupport = Utils.findRequiredViewAsType(source, R.id.go_pro_card_package_full_support, "field 'mCardPackageFullSupport'", ProFeatureCard.class);
        target.mCardPackageThemeWidgets = Utils.findRequiredViewAsType(source, R.id.go_pro_card_package_theme_widgets, "field 'mCardPackageThemeWidgets'", ProFeatureCard.class);
        target.mCardPackageTasks = Utils.findRequiredViewAsType(source, R.id.go_pro_card_package_tasks, "field 'mCardPackageTasks'", ProFeatureCard.class);
        target.mCardPackageCreateManipulate = Utils.findRequiredViewAsType(source, R.id.go_pro_card_package_create_manipulate, "field 'mCardPackageCreateManipulate'", ProFeatureCard.class);
        target.mIntroductionFull = Utils.findRequiredViewAsType(source, R.id.go_pro_introduction_full, "field 'mIntroductionFull'", TextView.class);
        target.mIntroductionPackages = Utils.findRequiredViewAsType(source, R.id.go_pro_introduction_packages, "field 'mIntroductionPackages'", TextView.class);
        target.mWarningNoConnection = Utils.findRequiredViewAsType(source, R.id.go_pro_warning_no_connection, "field 'mWarningNoConnection'", TextView.class);
        target.mSaleLayout = Utils.findRequiredViewAsType(source, R.id.go_pro_sale_layout, "field 'mSaleLayout'", FrameLayout.class);
        target.mSaleText = Utils.findRequiredViewAsType(source, R.id.go_pro_sale_text, "field 'mSaleText'", TextView.class);
        target.mSaleImage = Utils.findRequiredViewAsType(source, R.id.go_pro_sale_image, "field 'mSaleImage'", SaleBatchTextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.go_pro_progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mTrialLayout = Utils.findRequiredViewAsType(source, R.id.go_pro_trial_layout, "field 'mTrialLayout'", LinearLayout.class);
    }

    /**
     * Nulls this.target before clearing the fields, so a second call finds null and throws instead
     * of silently passing. Afterwards the fragment no longer holds references to these views.
     */
    @Override
    public void unbind() {
        GoProFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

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
