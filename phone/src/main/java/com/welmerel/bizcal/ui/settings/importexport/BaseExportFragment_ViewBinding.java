/*
 * Wires the export fragment to its inflated layout. The constructor finds each view by resource id
 * inside the source view, stores it in the fragment's fields, and hooks the execute button to the
 * fragment's onClickExport method. unbind reverses this once: it clears the fields, detaches the
 * button listener and forgets the fragment, so a second call throws.
 */
package com.welmerel.bizcal.ui.settings.importexport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;

public class BaseExportFragment_ViewBinding implements Unbinder {
  private BaseExportFragment target;

  /**
   * Keeps its own reference to the execute button, so unbind can still remove the listener after
   * the fragment's field has been set to null.
   */
  private View view7f0b0087;

  public BaseExportFragment_ViewBinding(final BaseExportFragment target, View source) {
    this.target = target;

    View view;
    target.mListHeadline = Utils.findRequiredViewAsType(source, R.id.list_headline, "field 'mListHeadline'", TextView.class);
    target.mListViewLayout = Utils.findRequiredViewAsType(source, R.id.import_export_list_layout, "field 'mListViewLayout'", ViewGroup.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", ListView.class);
    target.mListViewExportLayout = Utils.findRequiredViewAsType(source, R.id.export_file_options_layout, "field 'mListViewExportLayout'", ViewGroup.class);
    target.mListViewExport = Utils.findRequiredViewAsType(source, R.id.file_export_list, "field 'mListViewExport'", ListView.class);
    // findRequiredView throws if the id is absent from the source layout; the quoted description
    // only feeds that error message.
    view = Utils.findRequiredView(source, R.id.calendars_im_export_execute_btn, "field 'mExportButton' and method 'onClickExport'");
    target.mExportButton = Utils.castView(view, R.id.calendars_im_export_execute_btn, "field 'mExportButton'", Button.class);
    view7f0b0087 = view;
    // The debouncing listener ignores further clicks until the current click has been handled, so
    // a double tap runs onClickExport once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickExport(v);
      }
    });
  }

  @Override
  public void unbind() {
    BaseExportFragment target = this.target;
    // The target reference doubles as the "still bound" flag; clearing it first makes any repeated
    // unbind fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListHeadline = null;
    target.mListViewLayout = null;
    target.mListView = null;
    target.mListViewExportLayout = null;
    target.mListViewExport = null;
    target.mExportButton = null;

    view7f0b0087.setOnClickListener(null);
    view7f0b0087 = null;
  }
}
