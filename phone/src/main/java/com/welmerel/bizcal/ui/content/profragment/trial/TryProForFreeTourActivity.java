/*
 * Runs the tour: a pager of TrialPageFragment pages with a dot indicator and two buttons. onCreate
 * reads the "mode" extra. Mode 6 calls startTour directly; any other mode shows
 * TrialBadgeDialogFragment first, or looks it up again after recreation, and that dialog either
 * finishes this activity or calls startTour. startTour dismisses the dialog and reveals the pager
 * and indicator, and it also recolors the system bars. A page listener, registered between onStart
 * and onStop, relabels the buttons on the final page, and a configuration change rebuilds the
 * adapter and the button layout.
 */
package com.welmerel.bizcal.ui.content.profragment.trial;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.rd.PageIndicatorView;

public class TryProForFreeTourActivity extends BaseAuthActivity implements ViewPager.OnPageChangeListener {

    private Button mButtonGoToApp, mButtonNext;
    private ViewPager mViewPager;
    private PageIndicatorView mViewPagerIndicatorView;
    private FrameLayout mViewPagerIndicatorLayout;
    /**
     * Kept so the adapter rebuilt in onConfigurationChanged gets the same value as the first one.
     */
    private boolean mIsExchangeUser;

    /**
     * Stays null in mode 6, and after recreation if no fragment is found under the tag.
     */
    private TrialBadgeDialogFragment mTrialBadgeDialogFragment;

    /**
     * Mode 6 skips the dialog; other values are passed to TrialBadgeDialogFragment unchanged.
     */
    public static Intent getIntent(Context context, int mode) {
        Intent intent = new Intent(context, TryProForFreeTourActivity.class);
        intent.putExtra("mode", mode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_try_pro_for_free_tour);

        boolean isRtl = Util.isRightToLeft(this);

        mViewPagerIndicatorLayout = findViewById(R.id.activity_try_pro_for_free_view_pager_indicator_layout);
        mViewPagerIndicatorView = findViewById(R.id.fragment_page_trial_indicator);
        mViewPager = findViewById(R.id.activity_try_pro_for_free_view_pager);
        mButtonGoToApp = findViewById(R.id.fragment_page_trial_btn_go_to_app);
        mButtonNext = findViewById(R.id.fragment_page_trial_btn_next);

        // Must run after the buttons are found, because it measures their label lengths.
        updateLayout();

        mIsExchangeUser = Util.isExchangeUser(this);
        TrialPagerAdapter pagerAdapter = new TrialPagerAdapter(getSupportFragmentManager(), isRtl, mIsExchangeUser);
        mViewPager.setAdapter(pagerAdapter);

        mButtonGoToApp.setOnClickListener((View v) -> finish());

        mButtonNext.setOnClickListener((View v) -> {
            // Page index 9 is treated as the last page, so Next closes the activity there instead
            // of advancing.
            if(mViewPager.getCurrentItem() == 9) {
                finish();
            }
            else {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });

        int mode = getIntent().getIntExtra("mode", 0);

        if(mode != 6) {
            if(savedInstanceState == null) {
                mTrialBadgeDialogFragment = TrialBadgeDialogFragment.showDialog(this, mode);
            } else {
                // After recreation the retained dialog is already held by the fragment manager, so
                // it is looked up instead of being shown again.
                mTrialBadgeDialogFragment = (TrialBadgeDialogFragment) getSupportFragmentManager().findFragmentByTag(TrialBadgeDialogFragment.TAG);
            }
        } else {
            startTour();
        }
    }

    /**
     * Portrait with a label longer than 11 characters switches to multiline: both spacer views
     * shown, the indicator top-centered and 4dp of top padding. For example, labels of 8 and 14
     * characters give multiline, and labels of 6 and 11 do not. Landscape never uses multiline.
     */
    private void updateLayout() {
        int orientation = getResources().getConfiguration().orientation;
        boolean portrait = orientation != Configuration.ORIENTATION_LANDSCAPE;
        boolean multiline = portrait;

        int topPadding = 0;

        if(portrait) {
            int longestLength = Math.max(mButtonGoToApp.getText().length(), mButtonNext.getText().length());

            if(longestLength <= 11) {
                multiline = false;
            }
        }

        int visibility = multiline ? View.VISIBLE : View.GONE;
        findViewById(R.id.fragment_page_trial_btn_next_space).setVisibility(visibility);
        findViewById(R.id.fragment_page_trial_btn_go_to_app_space).setVisibility(visibility);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mViewPagerIndicatorView.getLayoutParams();
        lp.gravity = multiline ? Gravity.TOP | Gravity.CENTER : Gravity.CENTER;

        if(multiline) {
            topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());
        }

        // Only the top padding changes; start, end and bottom keep their current values.
        mViewPagerIndicatorLayout.setPadding(mViewPagerIndicatorLayout.getPaddingStart(), topPadding, mViewPagerIndicatorLayout.getPaddingEnd(), mViewPagerIndicatorLayout.getPaddingBottom());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is attached only while the activity is started and is removed in onStop.
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mViewPager.removeOnPageChangeListener(this);
    }

    /**
     * Used as the background color for the pager and the indicator and for the status and
     * navigation bar calls in startTour.
     */
    private int mBgColor = -1;

    /**
     * Package-private so the dialog's tour button can call it; the null check covers mode 6, which
     * has no dialog.
     */
    void startTour() {
        if(mTrialBadgeDialogFragment != null) {
            mTrialBadgeDialogFragment.dismiss();
        }

        mViewPagerIndicatorLayout.setBackgroundColor(mBgColor);
        mViewPagerIndicatorLayout.setVisibility(View.VISIBLE);
        mViewPager.setBackgroundColor(mBgColor);
        mViewPager.setVisibility(View.VISIBLE);

        ThemeUtil.updateNavigationBarColor(this, mBgColor);
        updateFakeStatusBarColor(mBgColor);
        ThemeUtil.updateStatusBarIconColor(this, mBgColor);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int pos) {
        if(pos == 9) {
            // INVISIBLE keeps the button's space in the layout, so Next does not move on the last
            // page.
            mButtonGoToApp.setVisibility(View.INVISIBLE);
            mButtonNext.setText(R.string.permission_goto_app);
        } else {
            mButtonGoToApp.setVisibility(View.VISIBLE);
            mButtonNext.setText(R.string.permission_next);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Setting a new adapter resets the pager, so the current page is saved first and restored
        // afterwards.
        int currentItem = mViewPager.getCurrentItem();
        TrialPagerAdapter pagerAdapter = new TrialPagerAdapter(getSupportFragmentManager(), Util.isRightToLeft(this), mIsExchangeUser);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(currentItem);
        // Run again because the orientation, and with it the multiline choice, may have changed.
        updateLayout();
    }
}
