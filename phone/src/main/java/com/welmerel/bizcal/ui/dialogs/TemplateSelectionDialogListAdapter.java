/*
 * Adapts the calendar-choose list for picking a template: each template row shows only the apply
 * button, and edit and delete are hidden. The apply icon is tinted with a theme-resolved disabled
 * colour when ProUtil reports feature 7 off or the template cannot be applied directly. A long
 * press opens TemplateDialogFragment, and a result that is not cancelled makes the owning
 * TemplateSelectionDialogFragment reload its templates.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.Template;
import com.welmerel.bizcal.util.ProUtil;

public class TemplateSelectionDialogListAdapter extends CalendarChooseDialogListAdapter {

    private final int mDisabledIconColor;

    TemplateSelectionDialogListAdapter(DialogActivity activity, Fragment fragment,
                                       Object[] lists, CollectionClickedListener collectionClickedListener,
                                       TemplateClickedListener templateClickedListener, boolean isPro) {
        super(activity, fragment, lists, collectionClickedListener, templateClickedListener, isPro, false);
        TypedValue typedValueDisabled = new TypedValue();
        // The disabled colour comes from the current theme's disabled_events_tasks attribute, so
        // it follows the active theme.
        mActivity.getTheme().resolveAttribute(R.attr.disabled_events_tasks, typedValueDisabled, true);
        mDisabledIconColor = ContextCompat.getColor(activity, typedValueDisabled.resourceId);
    }

    @Override
    public void bindTemplateButtons(TemplateViewHolder templateViewHolder, Template template) {
        super.bindTemplateButtons(templateViewHolder, template);
        // The click listener is set whatever the icon tint, so the tint only changes how the
        // button looks.
        templateViewHolder.btnAssign.setOnClickListener(v -> mTemplateClickedListener.onApplyTemplate(template));
        templateViewHolder.btnAssign.setVisibility(View.VISIBLE);
        templateViewHolder.btnEdit.setVisibility(View.GONE);
        templateViewHolder.btnDelete.setVisibility(View.GONE);
        templateViewHolder.txt.setTypeface(null, Typeface.NORMAL);
        if (!ProUtil.isFeatureEnabled(mActivity, mActivity, 7) || !template.canBeAppliedDirectly()) {
            templateViewHolder.btnAssign.setIconColor(mDisabledIconColor);
        } else {
            templateViewHolder.btnAssign.setIconColor(mDefaultIconColor);
        }
    }

    @Override
    public void bindLongClickListener(View view, Template collection) {
        // Returning true consumes the long press, so it does not also trigger a normal click.
        view.setOnLongClickListener(v -> {
            TemplateDialogFragment.showDialog(mActivity, mFragment, "TAG:template.dialog.fragment.dialog.selection",
                    this::loadTemplates, collection, false, true, true);
            return true;
        });
    }

    public void loadTemplates(Bundle args, boolean wasCanceled) {
        // The owning fragment must be a TemplateSelectionDialogFragment, because of the cast
        // below.
        if (!wasCanceled && args != null) {
            ((TemplateSelectionDialogFragment) mFragment).loadTemplates();
        }
    }
}
