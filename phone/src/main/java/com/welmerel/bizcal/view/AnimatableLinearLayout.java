package com.welmerel.bizcal.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose layout transition (when one is set) also animates size changes of the
 * children, not only children appearing and disappearing; the week view uses it to animate
 * columns growing and shrinking.
 */
public class AnimatableLinearLayout extends LinearLayout {

    public AnimatableLinearLayout(Context context) {
        super(context);
    }

    public AnimatableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setLayoutTransition(LayoutTransition transition) {
        if (transition != null) {
            transition.enableTransitionType(LayoutTransition.CHANGING);
        }
        super.setLayoutTransition(transition);
    }
}
