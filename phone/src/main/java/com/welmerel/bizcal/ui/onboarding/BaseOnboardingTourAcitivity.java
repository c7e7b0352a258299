/*
 * Base screen for onboarding tours. Subclasses supply the pager adapter, the starting page and the
 * page-selected handling, and onCreate wires them into a ViewPager paired with a sliding tab
 * strip. The bound view fields are usable only after setContentView and ButterKnife.bind have run,
 * so everything else in onCreate follows those two calls. On phones the screen is locked to
 * portrait, while tablets keep free rotation.
 */
package com.welmerel.bizcal.ui.onboarding;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.IconImageButton;
import com.welmerel.bizcal.view.SlidingTabLayout;

public abstract class BaseOnboardingTourAcitivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.multi_pane_pager)
    protected ViewPager mViewPager;

    @BindView(R.id.multi_pane_tab_layout)
    protected SlidingTabLayout mSlidingTabLayout;

    @BindView(R.id.negative_button)
    protected IconImageButton mNegativeButton;

    @BindView(R.id.positive_button)
    protected IconImageButton mPositiveButton;

    @BindView(R.id.create_calendar_button)
    protected View mCreateCalendarButton;

    /**
     * Holds the adapter returned by getPagerAdapter, which is asked for once per onCreate.
     */
    protected FragmentPagerAdapter mAdapter;

    /**
     * Index of the page shown first; it must be a valid position in the adapter returned alongside
     * it.
     */
    protected abstract int getStartItem();
    protected abstract FragmentPagerAdapter getPagerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2130968619);
        ButterKnife.bind(this);

        mAdapter = getPagerAdapter();
        int startItem = getStartItem();

        mViewPager.setAdapter(mAdapter);
        // Keeps up to five pages on each side of the current one alive instead of recreating their
        // fragments while swiping.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setCurrentItem(startItem);

        // No page-change listener is registered yet when the current item is set, so the
        // subclass's onPageSelected is called by hand to set up the first page.
        onPageSelected(startItem);

        mSlidingTabLayout.setViewPager(mViewPager);
        // Page changes are reported to this activity through the tab layout rather than by
        // registering on the pager directly.
        mSlidingTabLayout.setOnPageChangeListener(this);
        mSlidingTabLayout.setDividerColors(Color.TRANSPARENT);
        mSlidingTabLayout.setBottomBorderThickness(0);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(2131623954));

        if (!Util.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageScrollStateChanged(int state) {  }
}
