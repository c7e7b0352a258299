/*
 * Binds the onboarding screen's views into a TourActivity and releases them again. inject looks up
 * each required view by id through the finder and casts it into the matching field. For the three
 * buttons it also installs a click listener that forwards to the activity's handler. reset clears
 * the same five fields, so the activity stops holding those views.
 */
package com.welmerel.bizcal.ui.onboarding;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.view.SlidingTabLayout;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class TourActivity$$ViewInjector {
  /**
   * Every lookup uses findRequiredView, which fails when the id is absent and uses the given
   * description to name the field and method. The casts assume the layout's view types match;
   * mCreateCalendarButton needs no cast because it is kept as a plain View.
   */
  public static void inject(ButterKnife.Finder finder, final TourActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.sliding_tab_strip, "field 'mSlidingTabLayout'");
    target.mSlidingTabLayout = (SlidingTabLayout) view;
    view = finder.findRequiredView(source, R.id.onboarding_negative_button, "field 'mNegativeButton' and method 'onNegativeClick'");
    target.mNegativeButton = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still
        // pending, so a fast double tap calls the handler once.
        @Override public void doClick(
          View p0
        ) {
          target.onNegativeClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.onboarding_positive_button, "field 'mPositiveButton' and method 'onPositiveClick'");
    target.mPositiveButton = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPositiveClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.onboarding_create_calendar, "field 'mCreateCalendarButton' and method 'createCalendarClick'");
    target.mCreateCalendarButton = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.createCalendarClick(p0);
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners set in inject stay attached to the views
   * themselves.
   */
  public static void reset(TourActivity target) {
    target.mViewPager = null;
    target.mSlidingTabLayout = null;
    target.mNegativeButton = null;
    target.mPositiveButton = null;
    target.mCreateCalendarButton = null;
  }
}
