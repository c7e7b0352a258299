/*
 * Wraps the calendar selection layout, whose root is itself a WearableRecyclerView, so the one
 * view is held under two names, rootView and calendarsRecyclerView. The inflate overloads build
 * the hierarchy and pass its root to bind. bind only checks for null and casts, because the list
 * is the root and needs no lookup by ID.
 */
package com.welmerel.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.wear.widget.WearableRecyclerView;

import com.welmerel.bizcal.R;

public final class ActivityCalendarSelectionBinding {
  @NonNull
  private final WearableRecyclerView rootView;

  @NonNull
  public final WearableRecyclerView calendarsRecyclerView;

  private ActivityCalendarSelectionBinding(@NonNull WearableRecyclerView rootView,
      @NonNull WearableRecyclerView calendarsRecyclerView) {
    this.rootView = rootView;
    this.calendarsRecyclerView = calendarsRecyclerView;
  }

  @NonNull
  public WearableRecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCalendarSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCalendarSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater work out layout params while attaching stays a separate
    // step; with attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_calendar_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCalendarSelectionBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails this cast with ClassCastException.
    WearableRecyclerView calendarsRecyclerView = (WearableRecyclerView) rootView;

    return new ActivityCalendarSelectionBinding((WearableRecyclerView) rootView, calendarsRecyclerView
        );
  }
}
