/*
 * Binds the confirmation dialog layout: a BoxInsetLayout root holding a text view and two image
 * buttons, cancel and OK. inflate creates the views and hands the root to bind, which finds each
 * child by ID and builds the object only when all three exist, so every field can be used without
 * a null check.
 */
package com.welmerel.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.wear.widget.BoxInsetLayout;

import com.welmerel.bizcal.R;

public final class ActivityConfirmationDialogBinding {
  @NonNull
  private final BoxInsetLayout rootView;

  @NonNull
  public final ImageButton confirmationButtonCancel;

  @NonNull
  public final ImageButton confirmationButtonOk;

  @NonNull
  public final TextView confirmationText;

  private ActivityConfirmationDialogBinding(@NonNull BoxInsetLayout rootView,
      @NonNull ImageButton confirmationButtonCancel, @NonNull ImageButton confirmationButtonOk,
      @NonNull TextView confirmationText) {
    this.rootView = rootView;
    this.confirmationButtonCancel = confirmationButtonCancel;
    this.confirmationButtonOk = confirmationButtonOk;
    this.confirmationText = confirmationText;
  }

  @NonNull
  public BoxInsetLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfirmationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfirmationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params and the view is added afterwards, so both
    // values of attachToParent share one path; attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_confirmation_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfirmationDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.confirmation_button_cancel;
      // The lookup's result type is inferred from this variable, so a view that has this ID but
      // another class throws ClassCastException here rather than the missing-view error.
      ImageButton confirmationButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (confirmationButtonCancel == null) {
        break missingId;
      }

      id = R.id.confirmation_button_ok;
      ImageButton confirmationButtonOk = ViewBindings.findChildViewById(rootView, id);
      if (confirmationButtonOk == null) {
        break missingId;
      }

      id = R.id.confirmation_text;
      TextView confirmationText = ViewBindings.findChildViewById(rootView, id);
      if (confirmationText == null) {
        break missingId;
      }

      // The root is cast only after all three children are found, so a root that is not a
      // BoxInsetLayout is reported after the child checks pass.
      return new ActivityConfirmationDialogBinding((BoxInsetLayout) rootView,
          confirmationButtonCancel, confirmationButtonOk, confirmationText);
    }
    // Reached only through a break, with id still holding the last ID tried; for example, if the
    // OK button is absent, the name comes from confirmation_button_ok and the text view is never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
