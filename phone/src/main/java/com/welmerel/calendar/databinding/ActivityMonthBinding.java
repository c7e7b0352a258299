/*
 * Wraps the activity_month layout, giving typed access to its LinearLayout root and three required
 * children: the weekday header row, the recycler view of month rows and the title text. inflate
 * builds the view tree and hands it to bind. bind looks up each child by ID and throws, naming the
 * first missing one.
 */
package com.welmerel.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.wear.widget.WearableRecyclerView;

import com.welmerel.calendar.R;

public final class ActivityMonthBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout monthHeaderWeekdays;

  @NonNull
  public final WearableRecyclerView monthRowRecyclerView;

  @NonNull
  public final TextView monthTitle;

  private ActivityMonthBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout monthHeaderWeekdays,
      @NonNull WearableRecyclerView monthRowRecyclerView, @NonNull TextView monthTitle) {
    this.rootView = rootView;
    this.monthHeaderWeekdays = monthHeaderWeekdays;
    this.monthRowRecyclerView = monthRowRecyclerView;
    this.monthTitle = monthTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMonthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMonthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached, so the returned view is this layout's root. A given parent only
    // supplies layout params before the optional addView.
    View root = inflater.inflate(R.layout.activity_month, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMonthBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order header, recycler, title. The first null breaks out with id left at
    // that ID, so a layout lacking both the header and the title reports only the header.
    missingId: {
      id = R.id.month_header_weekdays;
      LinearLayout monthHeaderWeekdays = ViewBindings.findChildViewById(rootView, id);
      if (monthHeaderWeekdays == null) {
        break missingId;
      }

      id = R.id.month_row_recycler_view;
      WearableRecyclerView monthRowRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (monthRowRecyclerView == null) {
        break missingId;
      }

      id = R.id.month_title;
      TextView monthTitle = ViewBindings.findChildViewById(rootView, id);
      if (monthTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ActivityMonthBinding((LinearLayout) rootView, monthHeaderWeekdays,
          monthRowRecyclerView, monthTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
