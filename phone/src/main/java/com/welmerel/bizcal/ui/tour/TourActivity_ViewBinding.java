/*
 * Extends the base onboarding tour binding. After the superclass constructor has bound the shared
 * views, it sends finish-button and next-button taps to the activity's onFinishClick and
 * onNextClick methods.
 */
package com.welmerel.bizcal.ui.tour;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.onboarding.BaseOnboardingTourActivity_ViewBinding;

public class TourActivity_ViewBinding extends BaseOnboardingTourActivity_ViewBinding {
  private TourActivity target;

  private View view7f0b00ea;

  private View view7f0b00eb;

  public TourActivity_ViewBinding(final TourActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Only a handler is bound here, not a field, so the button reference lives solely in this
    // binding.
    view = Utils.findRequiredView(source, R.id.tour_finish_button, "method 'onFinishClick'");
    view7f0b00ea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFinishClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tour_next_button, "method 'onNextClick'");
    view7f0b00eb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClick(v);
      }
    });
  }
}
