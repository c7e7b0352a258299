package com.welmerel.bizcal.ui.content;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

/**
 * The one map of the detail view. DetailFragment creates it once and hands it from page to page
 * (the map card of the shown page puts it into its container), and forwards the fragment's
 * lifecycle to it. Inside the pager a touch on the map must not start a page swipe, so the
 * parents are asked not to intercept while the map is touched.
 */
public class DetailMapView extends MapView {

    public DetailMapView(Context context) {
        super(context, new GoogleMapOptions().liteMode(false).mapToolbarEnabled(false));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (getParent() != null) {
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
