/*
 * Wires the import fragment to its layout. Views are looked up by id in the source view and stored
 * in the fragment's fields. Item taps on the file list go to the fragment's onItemClick, and taps
 * on the execute button go to its onClick. unbind clears the fields and both listeners exactly
 * once; calling it again throws IllegalStateException.
 */
package com.welmerel.bizcal.ui.settings.importexport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;

public class BaseImportFragment_ViewBinding implements Unbinder {
  private BaseImportFragment target;

  private View view7f0b00da;

  private View view7f0b0087;

  public BaseImportFragment_ViewBinding(final BaseImportFragment target, View source) {
    this.target = target;

    View view;
    // This is the only optional lookup: the field is left null when the inflated layout has no
    // right column, so fragment code must check it before use.
    target.mRightColumnLayout = Utils.findOptionalViewAsType(source, R.id.base_import_right_column_layout, "field 'mRightColumnLayout'", ViewGroup.class);
    target.mListHeadline = Utils.findRequiredViewAsType(source, R.id.base_import_files_title, "field 'mListHeadline'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.base_import_progress_bar, "field 'mProgressBar'", ProgressBar.class);
    // Plain View has no item-click API, so the found view is cast to AdapterView below before the
    // listener is attached.
    view = Utils.findRequiredView(source, R.id.base_import_file_lv, "field 'mFilesListView' and method 'onItemClick'");
    target.mFilesListView = Utils.castView(view, R.id.base_import_file_lv, "field 'mFilesListView'", ListView.class);
    view7f0b00da = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(parent, itemView, position, id);
      }
    });
    target.mNoFilesFound = Utils.findRequiredViewAsType(source, R.id.base_import_no_files_found, "field 'mNoFilesFound'", TextView.class);
    // The import button reuses the same execute-button id as the export screen; only the handler
    // it calls differs.
    view = Utils.findRequiredView(source, R.id.calendars_im_export_execute_btn, "field 'mImportButton' and method 'onClick'");
    target.mImportButton = Utils.castView(view, R.id.calendars_im_export_execute_btn, "field 'mImportButton'", Button.class);
    view7f0b0087 = view;
    // The debounced listener swallows repeat taps until the first has been processed, so onClick
    // is not called twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BaseImportFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRightColumnLayout = null;
    target.mListHeadline = null;
    target.mProgressBar = null;
    target.mFilesListView = null;
    target.mNoFilesFound = null;
    target.mImportButton = null;

    ((AdapterView<?>) view7f0b00da).setOnItemClickListener(null);
    view7f0b00da = null;
    view7f0b0087.setOnClickListener(null);
    view7f0b0087 = null;
  }
}
