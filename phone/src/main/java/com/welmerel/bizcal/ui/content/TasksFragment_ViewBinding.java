/*
 * Binds TasksFragment's task list, quick-add bar and empty-state views from a layout, and routes
 * taps on three quick-add controls to the fragment's handlers. Each lookup writes the found view
 * into a fragment field, and the three clickable views are also held here so unbind can strip
 * their listeners after it nulls the fragment's fields. The layout must contain every id used, or
 * the constructor throws IllegalStateException naming the field. unbind may be called once per
 * binding.
 */
package com.welmerel.bizcal.ui.content;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.view.IconImageView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TasksFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is the only sign that the binding has been released.
   */
  private TasksFragment target;

  /**
   * This and the next two fields hold the clickable views solely for listener removal in unbind.
   */
  private View quickAddChooseTasklistView;

  private View quickAddTextLayoutView;

  private View quickAddAddView;

  public TasksFragment_ViewBinding(final TasksFragment target, View source) {
    this.target = target;

    View view;
    // The layout's tasks_list must be a StickyListHeadersListView or a subclass, or the type check
    // throws.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.tasks_list, "field 'mListView'", StickyListHeadersListView.class);
    target.mQuickAddLayout = Utils.findRequiredViewAsType(source, R.id.tasks_quickadd_layout, "field 'mQuickAddLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tasks_quickadd_choose_list, "field 'mImageViewQuickAddChooseTaskList' and method 'onChooseTasklistClick'");
    target.mImageViewQuickAddChooseTaskList = Utils.castView(view, R.id.tasks_quickadd_choose_list, "field 'mImageViewQuickAddChooseTaskList'", IconImageView.class);
    quickAddChooseTasklistView = view;
    // These fragment handlers take no arguments, so the tapped view p0 is not passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChooseTasklistClick();
      }
    });
    // The whole text layout is clickable, not a single button, and starts quick add through
    // onQuickAddClick.
    view = Utils.findRequiredView(source, R.id.tasks_quickadd_text_layout, "field 'mQuickAddTextLayout' and method 'onQuickAddClick'");
    target.mQuickAddTextLayout = Utils.castView(view, R.id.tasks_quickadd_text_layout, "field 'mQuickAddTextLayout'", LinearLayout.class);
    quickAddTextLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQuickAddClick();
      }
    });
    target.mQuickAddTextTasklist = Utils.findRequiredViewAsType(source, R.id.tasks_quickadd_text_tasklist, "field 'mQuickAddTextTasklist'", TextView.class);
    target.mQuickAddTextWhen = Utils.findRequiredViewAsType(source, R.id.tasks_quickadd_text_when, "field 'mQuickAddTextWhen'", TextView.class);
    target.mQuickAddTextDueDate = Utils.findRequiredViewAsType(source, R.id.tasks_quickadd_text_duedate, "field 'mQuickAddTextDueDate'", TextView.class);
    target.mEditTextQuickAdd = Utils.findRequiredViewAsType(source, R.id.tasks_quickadd_edittext, "field 'mEditTextQuickAdd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tasks_quickadd_add, "field 'mImageViewQuickAddAdd' and method 'onAddTaskClick'");
    target.mImageViewQuickAddAdd = Utils.castView(view, R.id.tasks_quickadd_add, "field 'mImageViewQuickAddAdd'", IconImageView.class);
    quickAddAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddTaskClick();
      }
    });
    target.mQuickAddHintLayout = Utils.findRequiredViewAsType(source, R.id.quickadd_hint_layout, "field 'mQuickAddHintLayout'", LinearLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.tasks_empty, "field 'mEmptyView'", LinearLayout.class);
    target.mEmptyViewArrowLayout = Utils.findRequiredViewAsType(source, R.id.tasks_empty_arrow_layout, "field 'mEmptyViewArrowLayout'", LinearLayout.class);
    // mEmptyViewArrow is bound as a plain View, so its class is not checked.
    target.mEmptyViewArrow = Utils.findRequiredView(source, R.id.tasks_empty_arrow, "field 'mEmptyViewArrow'");
    target.mEmptyTextViewGravityLayout = Utils.findRequiredViewAsType(source, R.id.tasks_empty_textview_gravity_layout, "field 'mEmptyTextViewGravityLayout'", LinearLayout.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.tasks_empty_textview, "field 'mEmptyTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    TasksFragment target = this.target;
    // A null target means unbind already ran; throwing here stops a second pass over fields that
    // are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fragment fields are cleared first; this order works because the listener removal below uses
    // this class's own view references.
    target.mListView = null;
    target.mQuickAddLayout = null;
    target.mImageViewQuickAddChooseTaskList = null;
    target.mQuickAddTextLayout = null;
    target.mQuickAddTextTasklist = null;
    target.mQuickAddTextWhen = null;
    target.mQuickAddTextDueDate = null;
    target.mEditTextQuickAdd = null;
    target.mImageViewQuickAddAdd = null;
    target.mQuickAddHintLayout = null;
    target.mEmptyView = null;
    target.mEmptyViewArrowLayout = null;
    target.mEmptyViewArrow = null;
    target.mEmptyTextViewGravityLayout = null;
    target.mEmptyTextView = null;

    // Detaching the listeners stops taps on these views from reaching the fragment after its views
    // are released.
    quickAddChooseTasklistView.setOnClickListener(null);
    quickAddChooseTasklistView = null;
    quickAddTextLayoutView.setOnClickListener(null);
    quickAddTextLayoutView = null;
    quickAddAddView.setOnClickListener(null);
    quickAddAddView = null;
  }
}
