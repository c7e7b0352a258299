/*
 * Gives typed access to the voice input help screen: a ScrollView root, three WatchIconTextView
 * example entries and an OK ImageButton. Each inflate overload creates the tree and then calls
 * bind. bind checks the four ids in order and builds the holder only if every one resolves. The
 * first absent view ends the lookups, and only that id is named in the thrown exception.
 */
package com.welmerel.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBindings;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.watch.view.WatchIconTextView;

public final class ActivityVoiceInputHelpBinding {
  private final ScrollView rootView;

  public final WatchIconTextView iconTextExample1;

  public final WatchIconTextView iconTextExample2;

  public final WatchIconTextView iconTextExample3;

  public final ImageButton voiceInputHelpButtonOk;

  private ActivityVoiceInputHelpBinding(ScrollView rootView, WatchIconTextView iconTextExample1,
      WatchIconTextView iconTextExample2, WatchIconTextView iconTextExample3,
      ImageButton voiceInputHelpButtonOk) {
    this.rootView = rootView;
    this.iconTextExample1 = iconTextExample1;
    this.iconTextExample2 = iconTextExample2;
    this.iconTextExample3 = iconTextExample3;
    this.voiceInputHelpButtonOk = voiceInputHelpButtonOk;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static ActivityVoiceInputHelpBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityVoiceInputHelpBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches the view here; the parent only supplies layout parameters, and
    // attaching is handled by the check that follows.
    View root = inflater.inflate(R.layout.activity_voice_input_help, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityVoiceInputHelpBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out of this block and keeps id set to the missing view, so the
    // error below reports that view. For example, if only the OK button is absent, the message
    // names voice_input_help_button_ok.
    missingId: {
      id = R.id.iconTextExample1;
      WatchIconTextView iconTextExample1 = ViewBindings.findChildViewById(rootView, id);
      if (iconTextExample1 == null) {
        break missingId;
      }

      id = R.id.iconTextExample2;
      WatchIconTextView iconTextExample2 = ViewBindings.findChildViewById(rootView, id);
      if (iconTextExample2 == null) {
        break missingId;
      }

      id = R.id.iconTextExample3;
      WatchIconTextView iconTextExample3 = ViewBindings.findChildViewById(rootView, id);
      if (iconTextExample3 == null) {
        break missingId;
      }

      id = R.id.voice_input_help_button_ok;
      ImageButton voiceInputHelpButtonOk = ViewBindings.findChildViewById(rootView, id);
      if (voiceInputHelpButtonOk == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ScrollView and throws ClassCastException
      // otherwise.
      return new ActivityVoiceInputHelpBinding((ScrollView) rootView, iconTextExample1,
          iconTextExample2, iconTextExample3, voiceInputHelpButtonOk);
    }
    // getResourceName turns the numeric id into its full resource name, which makes the message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
