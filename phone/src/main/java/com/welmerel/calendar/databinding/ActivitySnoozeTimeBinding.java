/*
 * Wraps the activity_snooze_time layout, whose root is itself a WearableRecyclerView, so bind
 * needs no child lookups. getRoot() and snoozeTimeRecyclerView refer to the same object.
 */
package com.welmerel.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.wear.widget.WearableRecyclerView;

import com.welmerel.calendar.R;

public final class ActivitySnoozeTimeBinding {
  @NonNull
  private final WearableRecyclerView rootView;

  @NonNull
  public final WearableRecyclerView snoozeTimeRecyclerView;

  private ActivitySnoozeTimeBinding(@NonNull WearableRecyclerView rootView,
      @NonNull WearableRecyclerView snoozeTimeRecyclerView) {
    this.rootView = rootView;
    this.snoozeTimeRecyclerView = snoozeTimeRecyclerView;
  }

  @NonNull
  public WearableRecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySnoozeTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySnoozeTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_snooze_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySnoozeTimeBinding bind(@NonNull View rootView) {
    // Nothing below reads from rootView, and casting null succeeds in Java. Without this check, a
    // null root would yield a binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is any other view type.
    WearableRecyclerView snoozeTimeRecyclerView = (WearableRecyclerView) rootView;

    return new ActivitySnoozeTimeBinding((WearableRecyclerView) rootView, snoozeTimeRecyclerView);
  }
}
