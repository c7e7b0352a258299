/*
 * Binds the main layout: a LinearLayout root holding a WearableRecyclerView, a today overlay
 * image, a disconnected image, a text view, an install button, an OK image button, and two frame
 * layouts for the list and for slide-in buttons. inflate creates the hierarchy and passes its root
 * to bind, which resolves all eight children by ID before building the object. Any failed lookup
 * ends in an exception, so a built binding never has a null field.
 */
package com.welmerel.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.wear.widget.WearableRecyclerView;

import com.welmerel.bizcal.R;

public final class ActivityMainBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonInstall;

  @NonNull
  public final ImageView imageDisconnected;

  @NonNull
  public final FrameLayout mainListLayout;

  @NonNull
  public final ImageView overlayButtonToday;

  @NonNull
  public final TextView phoneOrAppMissing;

  @NonNull
  public final WearableRecyclerView recyclerLauncherView;

  @NonNull
  public final FrameLayout slideInButtonsLayout;

  @NonNull
  public final ImageButton trialButtonOk;

  /**
   * Only bind calls this, after every lookup succeeds. Arguments are matched by position, and
   * imageDisconnected and overlayButtonToday share ImageView, as mainListLayout and
   * slideInButtonsLayout share FrameLayout, so swapping either pair compiles but binds the wrong
   * views.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull Button buttonInstall,
      @NonNull ImageView imageDisconnected, @NonNull FrameLayout mainListLayout,
      @NonNull ImageView overlayButtonToday, @NonNull TextView phoneOrAppMissing,
      @NonNull WearableRecyclerView recyclerLauncherView,
      @NonNull FrameLayout slideInButtonsLayout, @NonNull ImageButton trialButtonOk) {
    this.rootView = rootView;
    this.buttonInstall = buttonInstall;
    this.imageDisconnected = imageDisconnected;
    this.mainListLayout = mainListLayout;
    this.overlayButtonToday = overlayButtonToday;
    this.phoneOrAppMissing = phoneOrAppMissing;
    this.recyclerLauncherView = recyclerLauncherView;
    this.slideInButtonsLayout = slideInButtonsLayout;
    this.trialButtonOk = trialButtonOk;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to build layout params, and attaching happens below, so one
    // path serves both values of attachToParent; true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Lookups follow the alphabetical order of the ID names, so when several views are absent,
      // the one earliest in that order is the one reported.
      id = R.id.button_install;
      Button buttonInstall = ViewBindings.findChildViewById(rootView, id);
      if (buttonInstall == null) {
        break missingId;
      }

      id = R.id.image_disconnected;
      ImageView imageDisconnected = ViewBindings.findChildViewById(rootView, id);
      if (imageDisconnected == null) {
        break missingId;
      }

      id = R.id.main_list_layout;
      FrameLayout mainListLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainListLayout == null) {
        break missingId;
      }

      id = R.id.overlay_button_today;
      ImageView overlayButtonToday = ViewBindings.findChildViewById(rootView, id);
      if (overlayButtonToday == null) {
        break missingId;
      }

      id = R.id.phone_or_app_missing;
      TextView phoneOrAppMissing = ViewBindings.findChildViewById(rootView, id);
      if (phoneOrAppMissing == null) {
        break missingId;
      }

      id = R.id.recycler_launcher_view;
      // Unlike the calendar selection layout, here the list is a descendant and must be found by
      // ID; a view with this ID that is not a WearableRecyclerView throws ClassCastException at
      // this assignment.
      WearableRecyclerView recyclerLauncherView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerLauncherView == null) {
        break missingId;
      }

      id = R.id.slide_in_buttons_layout;
      FrameLayout slideInButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (slideInButtonsLayout == null) {
        break missingId;
      }

      id = R.id.trial_button_ok;
      ImageButton trialButtonOk = ViewBindings.findChildViewById(rootView, id);
      if (trialButtonOk == null) {
        break missingId;
      }

      // The root is cast only at construction, so a root that is not a LinearLayout is reported
      // only after all eight children are found.
      return new ActivityMainBinding((LinearLayout) rootView, buttonInstall, imageDisconnected,
          mainListLayout, overlayButtonToday, phoneOrAppMissing, recyclerLauncherView,
          slideInButtonsLayout, trialButtonOk);
    }
    // id holds the ID of the failed lookup; getResourceName turns it into the package:type/entry
    // form, so when only the OK button is missing, the message ends with id/trial_button_ok.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
