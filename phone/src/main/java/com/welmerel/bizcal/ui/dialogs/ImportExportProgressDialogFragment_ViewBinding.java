/*
 * Binds seven views of an import/export progress dialog layout into the fields of an
 * ImportExportProgressDialogFragment and clears them again in unbind. The constructor stores the
 * target, then resolves each id under the source view and casts it to ProgressBar, TextView or
 * LinearLayout. unbind may follow one construction only once.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;

public class ImportExportProgressDialogFragment_ViewBinding implements Unbinder {
    private ImportExportProgressDialogFragment target;

    /**
     * Every lookup is required: an absent id or a wrong widget type throws IllegalStateException,
     * and the fields after the failing one stay unassigned.
     */
    public ImportExportProgressDialogFragment_ViewBinding(ImportExportProgressDialogFragment target, View source) {
        this.target = target;

        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.import_calendars_progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mResultMessage = Utils.findRequiredViewAsType(source, R.id.calendars_im_export_result_message, "field 'mResultMessage'", TextView.class);
        target.mProgressIndicatorContainerOne = Utils.findRequiredViewAsType(source, R.id.import_calendars_progress_indicator_one, "field 'mProgressIndicatorContainerOne'", LinearLayout.class);
        target.mProgressIndicatorContainerTwo = Utils.findRequiredViewAsType(source, R.id.import_calendars_progress_indicator_two, "field 'mProgressIndicatorContainerTwo'", LinearLayout.class);
        target.mProgressText = Utils.findRequiredViewAsType(source, R.id.import_calendars_progress_events, "field 'mProgressText'", TextView.class);
        target.mProgressMaxText = Utils.findRequiredViewAsType(source, R.id.import_calendars_progress_max_events, "field 'mProgressMaxText'", TextView.class);
        target.mProgressPercentText = Utils.findRequiredViewAsType(source, R.id.import_calendars_progress_percent_value, "field 'mProgressPercentText'", TextView.class);
    }

    /**
     * Clearing this.target first makes the method single-use: a repeated call throws "Bindings
     * already cleared." rather than running twice.
     */
    @Override
    public void unbind() {
        ImportExportProgressDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProgressBar = null;
        target.mResultMessage = null;
        target.mProgressIndicatorContainerOne = null;
        target.mProgressIndicatorContainerTwo = null;
        target.mProgressText = null;
        target.mProgressMaxText = null;
        target.mProgressPercentText = null;
    }
}
