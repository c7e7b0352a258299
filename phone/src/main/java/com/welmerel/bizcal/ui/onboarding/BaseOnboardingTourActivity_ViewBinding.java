/*
 * Binds the tour activity's pager, page indicator and three buttons from a root view into a
 * BaseOnboardingTourActivity, and releases them in unbind, which may be called once.
 */
package com.welmerel.bizcal.ui.onboarding;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.view.IconImageButton;
import com.welmerel.bizcal.view.SlidingTabLayout;

public class BaseOnboardingTourActivity_ViewBinding implements Unbinder {
    private BaseOnboardingTourActivity target;

    /**
     * The pager, the indicator and the two IconImageButtons are resolved with a type check. The
     * create-calendar button is fetched as a plain View, so any widget class works for it. Every
     * id must exist, or IllegalStateException is thrown.
     */
    public BaseOnboardingTourActivity_ViewBinding(BaseOnboardingTourActivity target, View source) {
        this.target = target;

        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.tour_view_pager, "field 'mViewPager'", ViewPager.class);
        target.mSlidingTabLayout = Utils.findRequiredViewAsType(source, R.id.tour_page_indicator, "field 'mSlidingTabLayout'", SlidingTabLayout.class);
        target.mNegativeButton = Utils.findRequiredViewAsType(source, R.id.tour_finish_button, "field 'mNegativeButton'", IconImageButton.class);
        target.mPositiveButton = Utils.findRequiredViewAsType(source, R.id.tour_next_button, "field 'mPositiveButton'", IconImageButton.class);
        target.mCreateCalendarButton = Utils.findRequiredView(source, R.id.tour_create_calendar_button, "field 'mCreateCalendarButton'");
    }

    /**
     * Throws if called again after the target has been cleared.
     */
    @Override
    public void unbind() {
        BaseOnboardingTourActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
        target.mSlidingTabLayout = null;
        target.mNegativeButton = null;
        target.mPositiveButton = null;
        target.mCreateCalendarButton = null;
    }
}
