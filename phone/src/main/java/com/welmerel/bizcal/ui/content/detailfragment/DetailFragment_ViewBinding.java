/*
 * Binds DetailFragment's header, calendar name, title, task checkbox, pager, page indicator and
 * layout containers from its layout, and sends checkbox taps to onTaskStateClick. Every lookup
 * except mLinearLayout is required and throws IllegalStateException at bind time if its id is
 * missing; mLinearLayout is left null when fragment_detail_linear_layout is absent. unbind clears
 * the fields, detaches the checkbox listener and may run only once.
 */
package com.welmerel.bizcal.ui.content.detailfragment;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.view.TaskCheckbox;

public class DetailFragment_ViewBinding implements Unbinder {
  private DetailFragment target;

  private View stateCheckboxView;

  public DetailFragment_ViewBinding(final DetailFragment target, View source) {
    this.target = target;

    View view;
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.detail_header, "field 'mHeader'", LinearLayout.class);
    target.mCalendarText = Utils.findRequiredViewAsType(source, R.id.detail_calendar_name, "field 'mCalendarText'", TextView.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.detail_event_title, "field 'mTitleText'", TextView.class);
    // Unlike the page view binding, where the checkbox is optional, here it is required, so this
    // fragment's layout must contain detail_event_checkbox.
    view = Utils.findRequiredView(source, R.id.detail_event_checkbox, "field 'mStateCheckbox' and method 'onTaskStateClick'");
    target.mStateCheckbox = Utils.castView(view, R.id.detail_event_checkbox, "field 'mStateCheckbox'", TaskCheckbox.class);
    stateCheckboxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTaskStateClick(p0);
      }
    });
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mFragmentLayout = Utils.findRequiredViewAsType(source, R.id.fragment_detail_layout, "field 'mFragmentLayout'", FrameLayout.class);
    target.mLinearLayout = Utils.findOptionalViewAsType(source, R.id.fragment_detail_linear_layout, "field 'mLinearLayout'", LinearLayout.class);
    // The view under detail_indicator must be a DetailPageIndicator, or the type check throws.
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.detail_indicator, "field 'mIndicator'", DetailPageIndicator.class);
  }

  @Override
  public void unbind() {
    DetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeader = null;
    target.mCalendarText = null;
    target.mTitleText = null;
    target.mStateCheckbox = null;
    target.mPager = null;
    target.mFragmentLayout = null;
    target.mLinearLayout = null;
    target.mIndicator = null;

    // The listener is removed through the stored view, because mStateCheckbox was nulled just
    // above.
    stateCheckboxView.setOnClickListener(null);
    stateCheckboxView = null;
  }
}
