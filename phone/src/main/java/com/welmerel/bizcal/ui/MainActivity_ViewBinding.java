/*
 * Connects MainActivity's view fields to the views in its layout and sends taps on five floating
 * action buttons to the activity's click handlers; unbind undoes both. The constructor finds each
 * view by resource id under the source view, checks it against the field's type and writes it
 * straight into the activity, so those fields cannot be private and the layout must hold every id
 * used here. Each button that gets a listener is also kept in a private field of this class,
 * because unbind needs it to detach the listener after it has nulled the activity's fields. Build
 * one binding per inflated layout and call unbind on it only once.
 */
package com.welmerel.bizcal.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.view.IconImageView;
import com.welmerel.bizcal.view.UntouchableLinearLayout;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets this to null, and that null is what makes a
   * second unbind throw.
   */
  private MainActivity target;

  /**
   * Kept only so unbind can remove the main button's click listener; the other four view fields
   * below do the same for their buttons.
   */
  private View fabAllView;

  private View fabEventsView;

  private View fabTasksView;

  private View fabTodayView;

  private View fabSearchView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field when the id is missing
    // or the view has another type, so dropping or retyping main_container in the layout fails
    // here, at bind time, rather than at first use.
    target.mContainerLayout = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mContainerLayout'", UntouchableLinearLayout.class);
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mContentLayout'", FrameLayout.class);
    target.mFabMenu = Utils.findRequiredViewAsType(source, R.id.main_fab_group, "field 'mFabMenu'", FloatingActionsMenu.class);
    // Buttons with a handler are fetched untyped first, so the same View can be cast into the
    // field, stored for unbind and given a listener; the description names both field and method
    // for the error message.
    view = Utils.findRequiredView(source, R.id.main_fab_all, "field 'mFab' and method 'onMainFabClick'");
    target.mFab = Utils.castView(view, R.id.main_fab_all, "field 'mFab'", FloatingActionButton.class);
    fabAllView = view;
    // DebouncingOnClickListener drops taps that arrive before it re-enables itself, so a fast
    // double tap does not call onMainFabClick twice; the tapped view is passed on as p0.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMainFabClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_fab_events, "field 'mFabEvents' and method 'onCreateEventFabClick'");
    target.mFabEvents = Utils.castView(view, R.id.main_fab_events, "field 'mFabEvents'", FloatingActionButton.class);
    fabEventsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateEventFabClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_fab_tasks, "field 'mFabTasks' and method 'onCreateTaskFabClick'");
    target.mFabTasks = Utils.castView(view, R.id.main_fab_tasks, "field 'mFabTasks'", FloatingActionButton.class);
    fabTasksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateTaskFabClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_fab_today, "field 'mFabToday' and method 'onGoToTodayFabClick'");
    target.mFabToday = Utils.castView(view, R.id.main_fab_today, "field 'mFabToday'", FloatingActionButton.class);
    fabTodayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoToTodayFabClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_fab_search, "field 'mFabSearchInView' and method 'onSearchFabClick'");
    target.mFabSearchInView = Utils.castView(view, R.id.main_fab_search, "field 'mFabSearchInView'", FloatingActionButton.class);
    fabSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchFabClick(p0);
      }
    });
    target.mBannerAdViewLayout = Utils.findRequiredViewAsType(source, R.id.main_adview_layout, "field 'mBannerAdViewLayout'", LinearLayout.class);
    // No type is checked for mBannerAdView, so any view class with the main_adview id is accepted.
    target.mBannerAdView = Utils.findRequiredView(source, R.id.main_adview, "field 'mBannerAdView'");
    target.mProAdLayout = Utils.findRequiredViewAsType(source, R.id.main_pro_ad_layout, "field 'mProAdLayout'", LinearLayout.class);
    target.mProAdTextView = Utils.findRequiredViewAsType(source, R.id.main_pro_ad_text, "field 'mProAdTextView'", TextView.class);
    target.mProAdChevron = Utils.findRequiredViewAsType(source, R.id.main_pro_ad_chevron, "field 'mProAdChevron'", TextView.class);
    target.mProAdIcon = Utils.findRequiredViewAsType(source, R.id.main_pro_ad_icon, "field 'mProAdIcon'", IconImageView.class);
    target.mUberAdLayout = Utils.findRequiredViewAsType(source, R.id.main_uber_ad_layout, "field 'mUberAdLayout'", LinearLayout.class);
    target.mUberAdLayoutPaddingTop = Utils.findRequiredView(source, R.id.main_uber_ad_layout_padding_top, "field 'mUberAdLayoutPaddingTop'");
    target.mUberAdLayoutText = Utils.findRequiredViewAsType(source, R.id.main_uber_ad_layout_txt, "field 'mUberAdLayoutText'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Copying target to a local and nulling the field before any other work makes a repeated call
    // fail at once instead of clearing an already cleared activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views; after this the activity
    // must not touch them until a new binding is made.
    target.mContainerLayout = null;
    target.mContentLayout = null;
    target.mFabMenu = null;
    target.mFab = null;
    target.mFabEvents = null;
    target.mFabTasks = null;
    target.mFabToday = null;
    target.mFabSearchInView = null;
    target.mBannerAdViewLayout = null;
    target.mBannerAdView = null;
    target.mProAdLayout = null;
    target.mProAdTextView = null;
    target.mProAdChevron = null;
    target.mProAdIcon = null;
    target.mUberAdLayout = null;
    target.mUberAdLayoutPaddingTop = null;
    target.mUberAdLayoutText = null;

    // Listeners are removed through the views stored here, because the matching activity fields
    // were nulled just above.
    fabAllView.setOnClickListener(null);
    fabAllView = null;
    fabEventsView.setOnClickListener(null);
    fabEventsView = null;
    fabTasksView.setOnClickListener(null);
    fabTasksView = null;
    fabTodayView.setOnClickListener(null);
    fabTodayView = null;
    fabSearchView.setOnClickListener(null);
    fabSearchView = null;
  }
}
