/*
 * Wires DebugActivity's views from an inflated layout: the constructor looks up each required
 * view, stores four of them into the activity's fields, and routes clicks and text edits to the
 * activity's handler methods. The binding keeps its own reference to each view it listens on, and
 * to the text watcher, so unbind can detach them later. unbind must run at most once; it nulls the
 * activity's fields and removes every listener the constructor added.
 */
package com.welmerel.bizcal.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;

public class DebugActivity_ViewBinding implements Unbinder {
  private DebugActivity target;

  private View btnScreenshotModeView;
  private TextWatcher editItemNumberTextWatcher;
  private View editItemNumberView;
  private View deleteItemsView;
  private View btnItemsView;
  private View btnContentView;

  public DebugActivity_ViewBinding(final DebugActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; the description string names the
    // field and method for that error message.
    view = Utils.findRequiredView(source, R.id.btnScreenshotMode, "field 'mBtnScreenshotMode' and method 'onScreenshotModeActivate'");
    target.mBtnScreenshotMode = Utils.castView(view, R.id.btnScreenshotMode, "field 'mBtnScreenshotMode'", Button.class);
    btnScreenshotModeView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has processed the
    // previous one, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScreenshotModeActivate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnContent, "field 'mBtnContent' and method 'onRefreshContent'");
    target.mBtnContent = Utils.castView(view, R.id.btnContent, "field 'mBtnContent'", Button.class);
    btnContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefreshContent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnItems, "field 'mBtnItems' and method 'onGenerateItems'");
    target.mBtnItems = Utils.castView(view, R.id.btnItems, "field 'mBtnItems'", Button.class);
    btnItemsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerateItems(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.editItemNumber, "field 'mEditItemNumber' and method 'afterItemNumberChanged'");
    target.mEditItemNumber = Utils.castView(view, R.id.editItemNumber, "field 'mEditItemNumber'", EditText.class);
    editItemNumberView = view;
    // Only afterTextChanged forwards to the activity; the watcher is kept in a field because
    // removeTextChangedListener needs the same instance in unbind.
    editItemNumberTextWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable p0) {
        target.afterItemNumberChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
    };
    ((TextView) view).addTextChangedListener(editItemNumberTextWatcher);
    // The delete button gets only a click handler and no activity field, so unbind clears just its
    // listener.
    view = Utils.findRequiredView(source, R.id.btnDeleteItems, "method 'onDeleteItems'");
    deleteItemsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteItems(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DebugActivity target = this.target;
    // A second unbind call throws instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnScreenshotMode = null;
    target.mBtnContent = null;
    target.mBtnItems = null;
    target.mEditItemNumber = null;

    // Detaching the listeners releases the anonymous classes that capture target, so the views
    // stop referencing the activity.
    btnScreenshotModeView.setOnClickListener(null);
    btnScreenshotModeView = null;
    ((TextView) editItemNumberView).removeTextChangedListener(editItemNumberTextWatcher);
    editItemNumberTextWatcher = null;
    editItemNumberView = null;
    deleteItemsView.setOnClickListener(null);
    deleteItemsView = null;
    btnItemsView.setOnClickListener(null);
    btnItemsView = null;
    btnContentView.setOnClickListener(null);
    btnContentView = null;
  }
}
