package com.welmerel.bizcal.ui.onboarding;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.IconImageButton;
import com.welmerel.bizcal.view.SlidingTabLayout;

import butterknife.Unbinder;

/**
 * Base of the pager screens of the app tour: a ViewPager with a page indicator, a finish (skip)
 * and a next button and an optional "create calendar" button, bound by
 * BaseOnboardingTourActivity_ViewBinding (or the subclass's binding) from the layout
 * activity_tour. Subclasses supply the pages and react to page changes in onPageSelected.
 */
public abstract class BaseOnboardingTourActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    protected ViewPager mViewPager;
    protected SlidingTabLayout mSlidingTabLayout;
    protected IconImageButton mNegativeButton;
    protected IconImageButton mPositiveButton;
    protected View mCreateCalendarButton;

    protected PagerAdapter mAdapter;
    private Unbinder mUnbinder;

    protected abstract int getStartItem();

    protected abstract PagerAdapter getPagerAdapter();

    /** Binds the views of the content view; subclasses with handlers use their own binding. */
    protected Unbinder bindViews(View source) {
        return new BaseOnboardingTourActivity_ViewBinding(this, source);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tour);
        mUnbinder = bindViews(findViewById(android.R.id.content));

        mAdapter = getPagerAdapter();
        int startItem = getStartItem();

        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setCurrentItem(startItem);

        onPageSelected(startItem);

        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setOnPageChangeListener(this);
        mSlidingTabLayout.setDividerColors(Color.TRANSPARENT);
        mSlidingTabLayout.setBottomBorderThickness(0);
        TypedValue accent = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)) {
            mSlidingTabLayout.setSelectedIndicatorColors(accent.data);
        }

        // The pages are laid out for portrait; tablets may turn.
        if (!Util.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
