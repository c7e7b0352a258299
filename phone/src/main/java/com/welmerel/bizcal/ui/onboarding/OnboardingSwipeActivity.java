/*
 * Runs a two-page swipe onboarding: an intro page and an accounts page, with one shared bottom
 * button whose text and action follow the current page. For right-to-left layouts the pages are
 * swapped and the background image is mirrored. Page changes, and user-list updates received
 * through onChanged, both call setButtonNextOne or setButtonNextTwo to rebuild the button.
 * finishOnboarding records completion and opens the main screen with the accounts of the current
 * users.
 */
package com.welmerel.bizcal.ui.onboarding;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.birthday.UpdateBirthdayWorker;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.data.sync.noos.UserManagerHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.changelog.ChangelogUtil;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.ClickablePrevNextIconTextView;

import java.util.List;

public class OnboardingSwipeActivity extends BaseAuthActivity implements Observer<List> {
    private ClickablePrevNextIconTextView mBtnNext;
    private ViewPager mViewPager;
    /**
     * Starts false, so the accounts-page button only shows a toast until
     * setIsNextButtonEnabled(true) is called.
     */
    private boolean mIsNextButtonEnabled;
    protected OnChangedCalledListener mOnChangedCalledListener;
    private boolean mRightToLeftLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setUsersChangedListener();

        setContentView(R.layout.activity_swipe_onboarding);
        mRightToLeftLayout = Util.isRightToLeft(this);

        ImageView background = findViewById(R.id.onboarding_background_image);
        if (mRightToLeftLayout) {
            // Assumes the layout's background is a BitmapDrawable; any other drawable type would
            // throw ClassCastException here.
            Bitmap bitmap = ((BitmapDrawable) background.getDrawable()).getBitmap();
            background.setImageBitmap(OnboardingActivity.flipImage(bitmap));
        }

        OnboardingActivity.setSettingsDefaults(this);
        ColorUtil.saveColorKeyMappingForHuawei(this);

        if (!SettingsHelper.Birthday.isBirthdayCalendarCreated(this)) {
            // Schedules the birthday work immediately when the birthday calendar setting reports
            // it has not been created yet.
            UpdateBirthdayWorker.scheduleWorkNow(this, true);
        }

        mBtnNext = findViewById(R.id.onboarding_button_next);
        mViewPager = findViewById(R.id.view_pager);
        // The intro page shows first in either direction, so the button starts in its intro state.
        setButtonNextOne();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Position meaning depends on direction: in LTR 0 is intro and 1 is accounts, in RTL
            // it is reversed. Each case picks the button state for the page actually shown.
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        if (mRightToLeftLayout) {
                            setButtonNextTwo();
                        } else {
                            setButtonNextOne();
                        }
                        break;
                    case 1:
                        if (mRightToLeftLayout) {
                            setButtonNextOne();
                        } else {
                            setButtonNextTwo();
                        }
                        break;
                }
            }
        });

        mViewPager.setAdapter(new CustomPagerAdapter(getSupportFragmentManager()));
        if (mRightToLeftLayout) {
            // In RTL the intro page sits at position 1, so the pager starts there.
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onChanged(List users) {
        if (mOnChangedCalledListener != null) {
            mOnChangedCalledListener.onChangedCalled(users);
        }

        //while the accounts page is shown, update the next button once users exist
        boolean setNextBtnVisible = (mRightToLeftLayout) ? (mViewPager.getCurrentItem() == 0) : (mViewPager.getCurrentItem() == 1);

        if (setNextBtnVisible) {
            // Only a non-empty user list changes the button to its "go to app" state; null or
            // empty leaves the current text, for example Skip.
            if (users != null && users.size() > 0) {
                setButtonNextTwo();
            }
        }
    }

    /**
     * Maps each position to a fixed page id, 100 for intro and 200 for accounts. Fragments are
     * created and identified by page kind rather than by position, which keeps the RTL swap
     * consistent.
     */
    public class CustomPagerAdapter extends FragmentPagerAdapter {

        CustomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch ((int) getItemId(position)) {
                case 100:
                    return new OnboardingSwipeIntroFragment();
                case 200:
                    return new OnboardingAccountsFragment();
                default:
                    // getCount returns 2, so only positions 0 and 1 should reach here.
                    throw new IllegalArgumentException("invalid position" + position);
            }
        }

        @Override
        public long getItemId(int position) {
            switch (position) {
                case 0:
                    return (!mRightToLeftLayout) ? 100 : 200;
                case 1:
                    return (!mRightToLeftLayout) ? 200 : 100;
                default:
                    throw new IllegalArgumentException("invalid position" + position);
            }

        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Button for the intro page. Without calendar permission it finishes onboarding straight away.
     * With permission it swipes to the accounts page, index 1 in LTR and 0 in RTL.
     */
    private void setButtonNextOne() {
        if (!PermissionGroupHelper.hasCalendarPermission(this) && mBtnNext != null) {
            mBtnNext.setText(getResources().getString(R.string.permission_goto_app));
            mBtnNext.setOnClickListener(v -> finishOnboarding());
        } else if (mBtnNext != null) {
            mBtnNext.setText(getResources().getString(R.string.permission_next));
            mBtnNext.setOnClickListener(v -> {
                int currentPage = (mRightToLeftLayout) ? 0 : 1;
                mViewPager.setCurrentItem(currentPage, true);
            });
        }
    }

    private void setButtonNextTwo() {
        if (mBtnNext != null) {
            // The text reflects the users known to the view model right now; the click is still
            // gated by mIsNextButtonEnabled.
            if (mUserServiceViewModel.getUsers() != null && mUserServiceViewModel.getUsers().size() > 0) {
                mBtnNext.setText(getResources().getString(R.string.permission_goto_app));
            } else {
                mBtnNext.setText(getResources().getString(R.string.permission_skip));
            }
            mBtnNext.setOnClickListener(v -> {
                if (mIsNextButtonEnabled) {
                    finishOnboarding();
                } else {
                    Toast.makeText(this, getString(R.string.accounts_not_ready), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void finishOnboarding() {
        // Completion and the changelog are recorded before the main activity starts. finish()
        // removes onboarding from the back stack.
        OnboardingUtil.setOnboardingFinished(this);
        ChangelogUtil.markCurrentVersionAsSeen(this);

        startActivity(OnboardingActivity.getMainActivityIntent(this,
                new UserManagerHelper(this).getAccountsForUsers(mUserServiceViewModel.getUsers())));
        finish();
    }

    protected void setOnChangedCalledListener(OnChangedCalledListener listener) {
        mOnChangedCalledListener = listener;
    }

    protected void setIsNextButtonEnabled(boolean enabled) {
        mIsNextButtonEnabled = enabled;
    }
}
