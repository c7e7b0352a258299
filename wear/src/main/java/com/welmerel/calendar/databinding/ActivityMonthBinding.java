/*
 * Gives typed access to the month screen's views: a LinearLayout root holding a weekday header, a
 * WearableRecyclerView for the month rows and a title TextView. Each inflate overload builds the
 * view tree and passes it to bind. bind looks up the three children by id in a fixed order and
 * calls the private constructor only when all are present. Otherwise it throws, naming the first
 * id it could not find.
 */
package com.welmerel.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import androidx.wear.widget.WearableRecyclerView;

import com.welmerel.bizcal.R;

public final class ActivityMonthBinding {
  private final LinearLayout rootView;

  public final LinearLayout monthHeaderWeekdays;

  public final WearableRecyclerView monthRowRecyclerView;

  public final TextView monthTitle;

  private ActivityMonthBinding(LinearLayout rootView, LinearLayout monthHeaderWeekdays,
      WearableRecyclerView monthRowRecyclerView, TextView monthTitle) {
    this.rootView = rootView;
    this.monthHeaderWeekdays = monthHeaderWeekdays;
    this.monthRowRecyclerView = monthRowRecyclerView;
    this.monthTitle = monthTitle;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityMonthBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityMonthBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is always inflated with attach set to false, so the parent only supplies layout
    // parameters; attaching is done on its own just below.
    View root = inflater.inflate(R.layout.activity_month, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityMonthBinding bind(View rootView) {
    int id;
    // The labeled block lets any failed lookup skip past the constructor while id still holds the
    // resource that was not found.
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

      // The cast assumes the layout's root is a LinearLayout; any other root type would throw
      // ClassCastException here.
      return new ActivityMonthBinding((LinearLayout) rootView, monthHeaderWeekdays,
          monthRowRecyclerView, monthTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
