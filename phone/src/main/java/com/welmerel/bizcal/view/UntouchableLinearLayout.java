/*
 * A LinearLayout that, while blocking is on (it is on by default), consumes every touch event
 * itself instead of passing it to children. Touches that land on views registered with
 * setViewsAlwaysTouchable are still dispatched normally. Each blocked ACTION_UP triggers this
 * layout's own click listener, so the whole layout acts as a single button.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class UntouchableLinearLayout extends LinearLayout {
    private boolean cantTouchThis = true;
    private ArrayList mViewsAlwaysTouchable;

    public UntouchableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (cantTouchThis) {
            if (mViewsAlwaysTouchable != null) {
                int origin[] = new int[2];
                // ev coordinates are relative to this layout; adding its window origin turns them
                // into window coordinates comparable with each registered view's window location.
                getLocationInWindow(origin);
                for (Object aMViewsAlwaysTouchable : mViewsAlwaysTouchable) {
                    View alwaysAllowedView = (View) aMViewsAlwaysTouchable;
                    if (isPointInsideView(ev.getX() + origin[0], ev.getY() + origin[1], alwaysAllowedView)) {
                        return super.dispatchTouchEvent(ev);
                    }
                }
            }
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                // Only the up event fires the click, so one tap gives one callOnClick.
                callOnClick();
            }
            // Returning true consumes the whole gesture, so children never receive it.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setCantTouchThis(boolean yn) {
        cantTouchThis = yn;
    }

    public void setViewsAlwaysTouchable(ArrayList<View> viewsAlwaysTouchable) {
        mViewsAlwaysTouchable = viewsAlwaysTouchable;
    }

    /**
     * The comparisons are strict, so a point exactly on any edge of the view counts as outside.
     */
    private static boolean isPointInsideView(float x, float y, View view) {
        int location[] = new int[2];
        view.getLocationInWindow(location);
        int viewX = location[0];
        int viewY = location[1];

        // point is inside view bounds
        return ((x > viewX && x < (viewX + view.getWidth())) &&
                (y > viewY && y < (viewY + view.getHeight())));
    }
}
