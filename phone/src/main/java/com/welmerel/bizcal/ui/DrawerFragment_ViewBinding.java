/*
 * Wires views from the given source view into the fields of a DrawerFragment. Clicks on the tour
 * text and the tour cancel view are routed to the fragment's handler methods through debouncing
 * listeners. The constructor performs all lookups and keeps the two clickable views in fields so
 * that unbind can later detach their listeners. unbind can succeed once: it clears the target,
 * nulls every bound field and listener, and throws on any later call.
 */
package com.welmerel.bizcal.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;

public class DrawerFragment_ViewBinding implements Unbinder {
  private DrawerFragment target;

  private View view2131296878;

  private View view2131296875;

  public DrawerFragment_ViewBinding(final DrawerFragment target, View source) {
    this.target = target;

    View view;
    target.mTourContainer = Utils.findRequiredViewAsType(source, R.id.drawer_tour_container, "field 'mTourContainer'", ViewGroup.class);
    target.mTourIcon = Utils.findRequiredViewAsType(source, R.id.drawer_tour_icon, "field 'mTourIcon'", ImageView.class);
    // Fetched as a plain View first because the same view serves both the field and the click
    // handler; the quoted description names both uses for the lookup's error message.
    view = Utils.findRequiredView(source, R.id.drawer_tour_text, "field 'mTourTextView' and method 'onTourClick'");
    target.mTourTextView = Utils.castView(view, R.id.drawer_tour_text, "field 'mTourTextView'", TextView.class);
    view2131296878 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTourClick(clicked);
      }
    });
    target.mListView = Utils.findRequiredViewAsType(source, R.id.drawer_list, "field 'mListView'", ListView.class);
    target.mGoProItemLayout = Utils.findRequiredViewAsType(source, R.id.drawer_gopro_item_layout, "field 'mGoProItemLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.drawer_tour_cancel, "method 'onTourCancelClick'");
    view2131296875 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTourCancelClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    DrawerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target here is what makes a second unbind throw at the check above.
    this.target = null;

    target.mTourContainer = null;
    target.mTourIcon = null;
    target.mTourTextView = null;
    target.mListView = null;
    target.mGoProItemLayout = null;

    view2131296878.setOnClickListener(null);
    view2131296878 = null;
    view2131296875.setOnClickListener(null);
    view2131296875 = null;
  }
}
