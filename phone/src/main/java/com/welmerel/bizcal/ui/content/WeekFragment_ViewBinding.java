/*
 * Wires the day_weather view in WeekFragment's layout to the fragment's onWeatherClick handler and
 * removes that listener on unbind; no fragment field is filled, so this lookup only serves the
 * listener.
 */
package com.welmerel.bizcal.ui.content;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;

public class WeekFragment_ViewBinding implements Unbinder {
  private WeekFragment target;

  private View weatherView;

  public WeekFragment_ViewBinding(final WeekFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.day_weather, "method 'onWeatherClick'");
    weatherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeatherClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // target is nulled without a local copy because no fragment fields need clearing; weatherView
    // is what lets the listener be detached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    weatherView.setOnClickListener(null);
    weatherView = null;
  }
}
