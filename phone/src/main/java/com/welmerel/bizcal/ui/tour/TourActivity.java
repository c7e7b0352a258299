package com.welmerel.bizcal.ui.tour;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.onboarding.BaseOnboardingTourActivity;
import com.welmerel.bizcal.util.ProUtil;

import butterknife.Unbinder;

/**
 * Shows the app tour ({@link NormalTour}) page by page. Started from MainActivity right after
 * onboarding, and from the drawer's tour hint. "Next" turns the pages and closes the tour on the
 * last one; "finish" closes it at once.
 */
public class TourActivity extends BaseOnboardingTourActivity {

    public static final String EXTRA_FROM_ONBOARDING = "intent.extra.tour.from.onboarding";
    /** Result extra: class name of the page whose "activate feature" button was pressed. */
    public static final String EXTRA_ACTIVATED_FEATURE_PAGE = "intent.extra.tour.activated.feature.page";

    private Tour mTour;

    public static void showTourFromOnboarding(Activity activity) {
        activity.startActivity(new Intent(activity, TourActivity.class).putExtra(EXTRA_FROM_ONBOARDING, true));
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void showTour(Activity activity) {
        activity.startActivity(new Intent(activity, TourActivity.class));
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public Tour getTour() {
        if (mTour == null) {
            mTour = new NormalTour();
            mTour.initTour(ProUtil.isFeatureEnabled(this, this, ProUtil.PACKAGE_FULL), this);
        }
        return mTour;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getTour();
        super.onCreate(savedInstanceState);
        mCreateCalendarButton.setVisibility(View.GONE);
    }

    @Override
    protected Unbinder bindViews(View source) {
        return new TourActivity_ViewBinding(this, source);
    }

    @Override
    protected int getStartItem() {
        return 0;
    }

    @Override
    protected PagerAdapter getPagerAdapter() {
        return new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return TourFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return getTour().getPageCount();
            }
        };
    }

    @Override
    public void onPageSelected(int position) {
        if (mPositiveButton == null) {
            return;
        }
        boolean lastPage = position >= getTour().getPageCount() - 1;
        // On the last page "next" finishes, so the separate finish button is not needed.
        mNegativeButton.setVisibility(lastPage ? View.INVISIBLE : View.VISIBLE);
        mPositiveButton.setContentDescription(getString(lastPage ? R.string.uibase_tour_done : R.string.uibase_tour_next));
    }

    public void onNextClick(View v) {
        int next = mViewPager.getCurrentItem() + 1;
        if (next < getTour().getPageCount()) {
            mViewPager.setCurrentItem(next, true);
        } else {
            finishTour();
        }
    }

    public void onFinishClick(View v) {
        finishTour();
    }

    /** A page's "activate feature" button: the caller learns which page it was. */
    void finishWithActivatedFeature(TourPage page) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACTIVATED_FEATURE_PAGE, page.getClass().getName()));
        finishTour();
    }

    private void finishTour() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
