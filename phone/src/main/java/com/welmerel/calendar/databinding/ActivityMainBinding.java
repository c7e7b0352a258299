/*
 * Wraps the activity_main layout so callers get typed references to its LinearLayout root and
 * eleven required child views. Both inflate overloads build the view tree and pass it to bind.
 * bind resolves every child by ID before calling the private constructor, so a binding can only be
 * built once all eleven views exist. The public final fields are set once per binding and never
 * change.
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.wear.widget.WearableRecyclerView;

import com.welmerel.calendar.R;

public final class ActivityMainBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonInstall;

  @NonNull
  public final ImageView imageDisconnected;

  @NonNull
  public final ScrollView infoScrollView;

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

  @NonNull
  public final TextView updateText;

  @NonNull
  public final TextView updateVersion;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull Button buttonInstall,
      @NonNull ImageView imageDisconnected, @NonNull ScrollView infoScrollView,
      @NonNull FrameLayout mainListLayout, @NonNull ImageView overlayButtonToday,
      @NonNull TextView phoneOrAppMissing, @NonNull WearableRecyclerView recyclerLauncherView,
      @NonNull FrameLayout slideInButtonsLayout, @NonNull ImageButton trialButtonOk,
      @NonNull TextView updateText, @NonNull TextView updateVersion) {
    this.rootView = rootView;
    this.buttonInstall = buttonInstall;
    this.imageDisconnected = imageDisconnected;
    this.infoScrollView = infoScrollView;
    this.mainListLayout = mainListLayout;
    this.overlayButtonToday = overlayButtonToday;
    this.phoneOrAppMissing = phoneOrAppMissing;
    this.recyclerLauncherView = recyclerLauncherView;
    this.slideInButtonsLayout = slideInButtonsLayout;
    this.trialButtonOk = trialButtonOk;
    this.updateText = updateText;
    this.updateVersion = updateVersion;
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
    // attachToRoot is always false, so inflate returns this layout's own root rather than the
    // parent. A non-null parent still supplies layout params, and addView attaches the view only
    // when the caller asks for it.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID whose lookup
    // failed. For example, if button_install is found but image_disconnected is not, id equals
    // R.id.image_disconnected at the throw.
    int id;
    // Lookups run in a fixed order and the first null leaves the block, skipping the rest, so only
    // one missing view is reported even when several are absent.
    missingId: {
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

      id = R.id.info_scroll_view;
      ScrollView infoScrollView = ViewBindings.findChildViewById(rootView, id);
      if (infoScrollView == null) {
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

      id = R.id.update_text;
      TextView updateText = ViewBindings.findChildViewById(rootView, id);
      if (updateText == null) {
        break missingId;
      }

      id = R.id.update_version;
      TextView updateVersion = ViewBindings.findChildViewById(rootView, id);
      if (updateVersion == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null. The cast throws ClassCastException
      // if the given root is not a LinearLayout.
      return new ActivityMainBinding((LinearLayout) rootView, buttonInstall, imageDisconnected,
          infoScrollView, mainListLayout, overlayButtonToday, phoneOrAppMissing,
          recyclerLauncherView, slideInButtonsLayout, trialButtonOk, updateText, updateVersion);
    }
    // Converts the failing numeric ID into its resource name, in the form package:id/name, so the
    // message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as an exception, never as a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
