/*
 * Binds a layout whose root view is the snooze-time WearableRecyclerView, so the public field and
 * getRoot return the same object. inflate builds the tree and passes it to bind, which needs no
 * child lookups.
 */
package com.welmerel.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.wear.widget.WearableRecyclerView;

import com.welmerel.bizcal.R;

public final class ActivitySnoozeTimeBinding {
  private final WearableRecyclerView rootView;

  public final WearableRecyclerView snoozeTimeRecyclerView;

  private ActivitySnoozeTimeBinding(WearableRecyclerView rootView,
      WearableRecyclerView snoozeTimeRecyclerView) {
    this.rootView = rootView;
    this.snoozeTimeRecyclerView = snoozeTimeRecyclerView;
  }

  public WearableRecyclerView getRoot() {
    return rootView;
  }

  public static ActivitySnoozeTimeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySnoozeTimeBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_snooze_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivitySnoozeTimeBinding bind(View rootView) {
    // No view is searched for by id here, so a null root is the only input rejected up front.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException at this cast.
    WearableRecyclerView snoozeTimeRecyclerView = (WearableRecyclerView) rootView;

    return new ActivitySnoozeTimeBinding((WearableRecyclerView) rootView, snoozeTimeRecyclerView);
  }
}
