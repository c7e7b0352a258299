/*
 * Binds the views of a single tour page to the fragment's fields by resource id. It covers the
 * header image and its overlays, the primary and secondary title and text sections, the go-pro and
 * rate-us areas, and the calendar store advert. This binding attaches no listeners. unbind nulls
 * every field once and throws if it is called again.
 */
package com.welmerel.bizcal.ui.tour;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.view.IconImageView;
import com.welmerel.bizcal.view.IconTextView;

public class TourFragment_ViewBinding implements Unbinder {
  private TourFragment target;

  /**
   * Every lookup here is required, so a layout that lacks any one of these ids fails at bind time
   * with an exception naming the field.
   */
  public TourFragment_ViewBinding(TourFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType also checks the view's class; for example, an ImageView id that maps
    // to a TextView would throw a cast error naming the field.
    target.headerImage = Utils.findRequiredViewAsType(source, R.id.tour_image, "field 'headerImage'", ImageView.class);
    // The shadow is fetched without a type, so the fragment field is a plain View.
    target.headerImageShadow = Utils.findRequiredView(source, R.id.tour_image_shadow, "field 'headerImageShadow'");
    target.headerImageOverlay = Utils.findRequiredViewAsType(source, R.id.tour_image_overlay, "field 'headerImageOverlay'", ImageView.class);
    target.headerTextOverlay = Utils.findRequiredViewAsType(source, R.id.tour_text_overlay, "field 'headerTextOverlay'", TextView.class);
    target.headerExtendedTextOverlay = Utils.findRequiredViewAsType(source, R.id.tour_extended_text_overlay, "field 'headerExtendedTextOverlay'", TextView.class);
    target.headerExtendedWelcomeOverlay = Utils.findRequiredViewAsType(source, R.id.tour_extended_welcome_overlay, "field 'headerExtendedWelcomeOverlay'", LinearLayout.class);
    // The primary and secondary sections each bind a title, a text view and a container, which
    // lets the fragment hide a whole section through its container.
    target.primaryTitle = Utils.findRequiredViewAsType(source, R.id.tour_primary_title, "field 'primaryTitle'", TextView.class);
    target.primaryText = Utils.findRequiredViewAsType(source, R.id.tour_primary_text, "field 'primaryText'", TextView.class);
    target.primaryContainer = Utils.findRequiredViewAsType(source, R.id.tour_primary_container, "field 'primaryContainer'", LinearLayout.class);
    target.secondaryTitle = Utils.findRequiredViewAsType(source, R.id.tour_secondary_title, "field 'secondaryTitle'", TextView.class);
    target.secondaryText = Utils.findRequiredViewAsType(source, R.id.tour_secondary_text, "field 'secondaryText'", TextView.class);
    target.secondaryContainer = Utils.findRequiredViewAsType(source, R.id.tour_secondary_container, "field 'secondaryContainer'", LinearLayout.class);
    target.goProLayout = Utils.findRequiredViewAsType(source, R.id.tour_go_pro_layout, "field 'goProLayout'", FrameLayout.class);
    // The activate-feature control is the app's own IconTextView, so the layout must use exactly
    // that class or a subclass of it.
    target.activateFeatureButton = Utils.findRequiredViewAsType(source, R.id.tour_activate_feature, "field 'activateFeatureButton'", IconTextView.class);
    target.rateUsLayout = Utils.findRequiredViewAsType(source, R.id.tour_rate_us_layout, "field 'rateUsLayout'", LinearLayout.class);
    target.calendarStoreLayout = Utils.findRequiredViewAsType(source, R.id.tour_calendar_store_advert_layout, "field 'calendarStoreLayout'", LinearLayout.class);
    // The advert icon likewise has to be an IconImageView for the typed lookup to succeed.
    target.calendarStoreIcon = Utils.findRequiredViewAsType(source, R.id.tour_calendar_store_advert_icon, "field 'calendarStoreIcon'", IconImageView.class);
    target.calendarStoreButton = Utils.findRequiredViewAsType(source, R.id.tour_calendar_store_advert_button, "field 'calendarStoreButton'", Button.class);
    target.calendarStoreEventAdvertButton = Utils.findRequiredViewAsType(source, R.id.tour_calendar_store_event_advert_button, "field 'calendarStoreEventAdvertButton'", Button.class);
  }

  @Override
  public void unbind() {
    TourFragment target = this.target;
    // A null target means bindings were already cleared, so a second unbind throws rather than
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field drops the fragment's references to views of a destroyed layout.
    target.headerImage = null;
    target.headerImageShadow = null;
    target.headerImageOverlay = null;
    target.headerTextOverlay = null;
    target.headerExtendedTextOverlay = null;
    target.headerExtendedWelcomeOverlay = null;
    target.primaryTitle = null;
    target.primaryText = null;
    target.primaryContainer = null;
    target.secondaryTitle = null;
    target.secondaryText = null;
    target.secondaryContainer = null;
    target.goProLayout = null;
    target.activateFeatureButton = null;
    target.rateUsLayout = null;
    target.calendarStoreLayout = null;
    target.calendarStoreIcon = null;
    target.calendarStoreButton = null;
    target.calendarStoreEventAdvertButton = null;
  }
}
