/*
 * Binds the five view fields of an onboarding tour activity to views found in the given source by
 * id, and clears them again. inject looks up each view with findRequiredView, whose description
 * string names the field in any failure, then converts it to the field's type; reset nulls every
 * field so the activity no longer holds the views.
 */
package com.welmerel.bizcal.ui.onboarding;

import android.view.View;

import butterknife.ButterKnife;

public class BaseOnboardingTourAcitivity$$ViewInjector<T extends BaseOnboardingTourAcitivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820703, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, 2131820703, "field 'mViewPager'");
    view = finder.findRequiredView(source, 2131820704, "field 'mSlidingTabLayout'");
    target.mSlidingTabLayout = finder.castView(view, 2131820704, "field 'mSlidingTabLayout'");
    view = finder.findRequiredView(source, 2131820706, "field 'mNegativeButton'");
    target.mNegativeButton = finder.castView(view, 2131820706, "field 'mNegativeButton'");
    view = finder.findRequiredView(source, 2131820705, "field 'mPositiveButton'");
    target.mPositiveButton = finder.castView(view, 2131820705, "field 'mPositiveButton'");
    view = finder.findRequiredView(source, 2131820707, "field 'mCreateCalendarButton'");
    // The create-calendar field is declared as a plain View, so the found view is assigned
    // directly without going through castView.
    target.mCreateCalendarButton = view;
  }

  /**
   * Mirrors inject field for field, so any field added to inject also needs clearing here.
   */
  @Override public void reset(T target) {
    target.mViewPager = null;
    target.mSlidingTabLayout = null;
    target.mNegativeButton = null;
    target.mPositiveButton = null;
    target.mCreateCalendarButton = null;
  }
}
