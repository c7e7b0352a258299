package com.welmerel.bizcal.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The favourite bar as a column (used by layouts that place the bar at the side).
 */
public class FavoriteBarVerticalLayout extends FavoriteBarLayout {

    public FavoriteBarVerticalLayout(Context context) {
        super(context);
    }

    public FavoriteBarVerticalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteBarVerticalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        setOrientation(VERTICAL);
    }
}
