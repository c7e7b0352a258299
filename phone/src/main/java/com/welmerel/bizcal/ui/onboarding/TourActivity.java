/*
 * Hosts a paged onboarding flow and an app tour in one ViewPager, with a tab strip and bottom
 * buttons that change for each page. The nested adapter maps each pager position to a page id, and
 * onPageSelected uses that id to set button visibility, text and color, save the onboarding
 * position and report a screen view. Flags set in onCreate choose which pages exist. mNoCalendar
 * limits the pager to welcome plus a create-calendar page, mOnboardingOnly stops after the
 * reminder page, and mTourOnly shifts positions past the onboarding pages. Saving a calendar from
 * the dialog clears mNoCalendar and rebuilds the pager.
 */
package com.welmerel.bizcal.ui.onboarding;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CalendarContract;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.app.TaskStackBuilder;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.BindView;
import butterknife.OnClick;

import com.welmerel.bizcal.BizCalApplication;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.misc.SettingsImportOldCalendar;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.CalendarEditDialogFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.SlidingTabLayout;

public class TourActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @BindView(R.id.pager)
    ViewPager mViewPager;

    @BindView(R.id.sliding_tab_strip)
    SlidingTabLayout mSlidingTabLayout;

    @BindView(R.id.onboarding_negative_button)
    Button mNegativeButton;

    @BindView(R.id.onboarding_positive_button)
    Button mPositiveButton;

    @BindView(R.id.onboarding_create_calendar)
    View mCreateCalendarButton;

    private MyPagerAdapter mAdapter;
    /**
     * When true, the pager ends at the reminder page, and the positive button there hands off to a
     * fresh tour-only launch of this activity.
     */
    private boolean mOnboardingOnly;
    /**
     * True when the calendar provider query returns no cursor or no rows. The adapter then shows
     * only two pages. In tour-only mode the query is skipped, so this stays false.
     */
    private boolean mNoCalendar;
    /**
     * When true, adapter positions are shifted by four so that position 0 is the tour welcome
     * page, and the onboarding position is neither read nor saved.
     */
    private boolean mTourOnly;

    /**
     * onCreate throws if both flags are true. Passing false for both runs the onboarding and tour
     * pages back to back in one pager.
     */
    public static Intent getLaunchIntent(Context context, boolean onboardingOnly, boolean tourOnly) {
        Intent intent = new Intent(context, TourActivity.class);
        intent.putExtra("onboarding_only", onboardingOnly);
        intent.putExtra("tour_only", tourOnly);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        ButterKnife.bind(this);

        // A missing extra defaults to onboarding-only, so an intent built without getLaunchIntent
        // gets the four onboarding pages (or two if no calendar exists).
        mOnboardingOnly = getIntent().getBooleanExtra("onboarding_only", true);
        mTourOnly = getIntent().getBooleanExtra("tour_only", false);
        if(mOnboardingOnly && mTourOnly)
            throw new IllegalArgumentException("onboardingOnly and tourOnly can't both be true");

        if(!mTourOnly) {
            // check if a calendar already exists
            Cursor calendarCursor = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
            // A null cursor is treated like an empty one. The cursor is closed right after
            // counting because only the row count is needed.
            mNoCalendar = calendarCursor == null || (calendarCursor.getCount() == 0);
            if (calendarCursor != null)
                calendarCursor.close();
        }

        // mNoCalendar and the mode flags must be final before this line, because getCount, getItem
        // and getItemId read them as soon as the pager has an adapter.
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mAdapter);
        // Keeps pages up to five positions away from the current one alive instead of destroying
        // and rebuilding their views while swiping.
        mViewPager.setOffscreenPageLimit(5);
        int position = 0;
        if(!mTourOnly)
            position = SettingsHelper.Onboarding.getOnboardingPosition(this);
        mViewPager.setCurrentItem(position);
        onPageSelected(position); // needed because initial onPageSelected() is not called
        // The strip is attached after the current item is set. The activity registers as page
        // listener through the strip rather than directly on the pager.
        mSlidingTabLayout.setViewPager(mViewPager);
        // Attach the page change listener inside the activity
        mSlidingTabLayout.setOnPageChangeListener(this);
        mSlidingTabLayout.setDividerColors(Color.TRANSPARENT);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.app_main_stable));

        // Phones are locked to portrait; tablets keep the default orientation.
        if(!Util.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The flag is set only after importDefaultBackup returns. A thrown exception is just
        // printed, so the import is tried again on the next onCreate until it succeeds once.
        if(!SettingsHelper.Onboarding.getSettingsImported(this)) {
            try {
                SettingsImportOldCalendar.importDefaultBackup(TourActivity.this);
                SettingsHelper.Onboarding.setSettingsImported(TourActivity.this, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick(R.id.onboarding_negative_button)
    public void onNegativeClick(View view) {
        // go to the main screen
        Intent intent = new Intent(TourActivity.this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward, removing activities above it. This
        // screen then finishes, so Back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.onboarding_positive_button)
    public void onPositiveClick(View view) {
        // continue tour, leave onboarding and start tour, or go pro at the end
        long id = mAdapter.getItemId(mViewPager.getCurrentItem());
        // At the end of an onboarding-only run, the stored position is set to 1000. A two-entry
        // back stack is then started: MainActivity with a tour-only TourActivity on top, so
        // leaving the tour lands on the main screen. The window transition is suppressed so the
        // restart does not animate.
        if(mOnboardingOnly && id == MyPagerAdapter.ONBOARDING_REMINDER) {
            SettingsHelper.Onboarding.setOnboardingPosition(TourActivity.this, 1000);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(TourActivity.this);
            stackBuilder.addNextIntent(new Intent(TourActivity.this, MainActivity.class));
            stackBuilder.addNextIntent(getLaunchIntent(TourActivity.this, false, true));
            stackBuilder.startActivities();
            overridePendingTransition(0, 0);
            finish();
        }
        else if(id == MyPagerAdapter.TOUR_END) {
            startActivity(GoProActivity.getLaunchIntent(this, true));
            finish();
        } else
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The branch order matters: the range checks id < ONBOARDING_REMINDER and id <= TOUR_FAVORITE
     * only work because the equality checks for welcome pages come first. For example, id 2 shows
     * Next with the negative button hidden, id 6 shows Next with the negative button visible, and
     * id 100 hides both and shows only the create-calendar button. Any other id throws.
     */
    @Override
    public void onPageSelected(int position) {
        // set text of left and right buttons
        long id = mAdapter.getItemId(position);
        if(id == MyPagerAdapter.ONBOARDING_WELCOME) {
            mPositiveButton.setVisibility(View.VISIBLE);
            mNegativeButton.setVisibility(View.GONE);
            mCreateCalendarButton.setVisibility(View.GONE);

            mPositiveButton.setText(R.string.onboarding_start_welcome);
            mPositiveButton.setTextColor(getResources().getColor(R.color.item_text_light));
        } else if(id < MyPagerAdapter.ONBOARDING_REMINDER) {
            mPositiveButton.setVisibility(View.VISIBLE);
            mNegativeButton.setVisibility(View.GONE);
            mCreateCalendarButton.setVisibility(View.GONE);

            mPositiveButton.setText(R.string.onboarding_start_next);
            mPositiveButton.setTextColor(getResources().getColor(R.color.item_text_light));
        } else if(id == MyPagerAdapter.ONBOARDING_REMINDER) {
            mPositiveButton.setVisibility(View.VISIBLE);
            mNegativeButton.setVisibility(View.GONE);
            mCreateCalendarButton.setVisibility(View.GONE);

            mPositiveButton.setText(R.string.onboarding_start_take_tour);
            mPositiveButton.setTextColor(getResources().getColor(R.color.item_text_light));
        } else if(id == MyPagerAdapter.TOUR_WELCOME) {
            mPositiveButton.setVisibility(View.VISIBLE);
            mNegativeButton.setVisibility(View.VISIBLE);
            mCreateCalendarButton.setVisibility(View.GONE);

            mPositiveButton.setText(getResources().getString(R.string.onboarding_take_tour));
            mPositiveButton.setTextColor(getResources().getColor(R.color.item_text_light));
        } else if(id <= MyPagerAdapter.TOUR_FAVORITE) {
            mPositiveButton.setVisibility(View.VISIBLE);
            mNegativeButton.setVisibility(View.VISIBLE);
            mCreateCalendarButton.setVisibility(View.GONE);

            mPositiveButton.setText(getResources().getString(R.string.onboarding_start_next));
            mPositiveButton.setTextColor(getResources().getColor(R.color.item_text_light));
        }
        else if(id == MyPagerAdapter.TOUR_END) {
            mPositiveButton.setVisibility(View.VISIBLE);
            mNegativeButton.setVisibility(View.VISIBLE);
            mCreateCalendarButton.setVisibility(View.GONE);

            mPositiveButton.setText(getResources().getString(R.string.onboarding_start_app));
            mPositiveButton.setTextColor(getResources().getColor(R.color.blue));
        } else if(id == MyPagerAdapter.ONBOARDING_CREATE_FIRST_CALENDAR) {
            mPositiveButton.setVisibility(View.GONE);
            mNegativeButton.setVisibility(View.GONE);
            mCreateCalendarButton.setVisibility(View.VISIBLE);
        } else {
            throw new IllegalArgumentException("invalid id");
        }

        // save position if not at mCreateCalendarButton screen
        if(id != MyPagerAdapter.ONBOARDING_CREATE_FIRST_CALENDAR && !mTourOnly)
            SettingsHelper.Onboarding.setOnboardingPosition(this, position);

        // This switch repeats the id-to-page mapping to pick the fragment class whose simple name
        // is sent as the analytics screen. An unknown id throws before sendScreenView is reached.
        String analyticsPage = "";
        switch ((int) id) {
            case MyPagerAdapter.ONBOARDING_WELCOME:
                analyticsPage = OnboardingWelcomeFragment.class.getSimpleName();
                break;
            case MyPagerAdapter.ONBOARDING_VISIBILITY:
                analyticsPage = OnboardingVisibilityFragment.class.getSimpleName();
                break;
            case MyPagerAdapter.ONBOARDING_FAVORITE:
                analyticsPage = OnboardingFavoriteFragment.class.getSimpleName();
                break;
            case MyPagerAdapter.ONBOARDING_REMINDER:
                analyticsPage = OnboardingReminderFragment.class.getSimpleName();
                break;
            case MyPagerAdapter.TOUR_WELCOME:
                analyticsPage = TourWelcomeFragment.class.getSimpleName();
                break;
            case MyPagerAdapter.TOUR_POPUP:
                analyticsPage = TourPopupFragment.class.getSimpleName();
                break;
            case MyPagerAdapter.TOUR_SLIDER_ONE:
                analyticsPage = TourSliderOneFragment.class.getSimpleName();
                break;
            case MyPagerAdapter.TOUR_SLIDER_TWO:
                analyticsPage = TourSliderTwoFragment.class.getSimpleName();
                break;
            case MyPagerAdapter.TOUR_FAVORITE:
                analyticsPage = TourFavoriteFragment.class.getSimpleName();
                break;
            case MyPagerAdapter.TOUR_END:
                analyticsPage = TourEndFragment.class.getSimpleName();
                break;
            case MyPagerAdapter.ONBOARDING_CREATE_FIRST_CALENDAR:
                analyticsPage = OnboardingCreateFirstCalendarFragment.class.getSimpleName();
                break;
            default:
                throw new IllegalArgumentException("invalid id");
        }
        ((BizCalApplication) getApplication()).sendScreenView(analyticsPage);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // called when the scroll state changes:
        // idle, dragging and settling
    }

    @OnClick(R.id.onboarding_create_calendar)
    public void createCalendarClick(View view) {
        // Fills a local-account calendar with fixed defaults, including a favorite value of 100.
        // It then opens the edit dialog through DialogActivity with request code 326, which
        // onActivityResult matches.
        CalendarModel calendarModel = new CalendarModel();

        // Initialize with default values
        calendarModel.setAccountId("local_account");
        calendarModel.setAccountName(getString(R.string.label_local_last_account_name));
        calendarModel.setAccountType("LOCAL");
        calendarModel.setFavorite(100);

        Class<CalendarEditDialogFragment> cls = CalendarEditDialogFragment.class;
        Bundle args = CalendarEditDialogFragment.createBundle(calendarModel);
        DialogActivity.open(this, 326, cls, args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful save rebuilds the pager. Clearing mNoCalendar makes the adapter report
        // the full page set, and notifyDataSetChanged makes it call getItemPosition for each
        // existing fragment. The strip is re-attached to pick up the new tab count, and the pager
        // moves to position 1, the visibility page.
        if(requestCode == 326 && resultCode == RESULT_OK) {
            if(data.getAction().equals("action_save_calendar")) {
                mNoCalendar = false;
                mAdapter.notifyDataSetChanged();
                mSlidingTabLayout.setViewPager(mViewPager);
                mViewPager.setCurrentItem(1);
            }
        }
    }

    /**
     * Page ids are ordered constants, 0–3 for onboarding and 4–9 for the tour, with the
     * create-calendar page at 100 outside that range. FragmentPagerAdapter caches fragments by
     * getItemId, so the distinct id 100 keeps the create-calendar fragment from being reused as
     * page 1 after a calendar is saved. getItem, getItemId and getItemPosition must follow the
     * same mapping in each mode.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public static final int ONBOARDING_WELCOME = 0;
        public static final int ONBOARDING_VISIBILITY = 1;
        public static final int ONBOARDING_FAVORITE = 2;
        public static final int ONBOARDING_REMINDER = 3;
        public static final int TOUR_WELCOME = 4;
        public static final int TOUR_POPUP = 5;
        public static final int TOUR_SLIDER_ONE = 6;
        public static final int TOUR_SLIDER_TWO = 7;
        public static final int TOUR_FAVORITE = 8;
        public static final int TOUR_END = 9;
        public static final int ONBOARDING_CREATE_FIRST_CALENDAR = 100;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            if(mNoCalendar) {
                switch (position) {
                    case 0:
                        return new OnboardingWelcomeFragment();
                    case 1:
                        return new OnboardingCreateFirstCalendarFragment();
                    default:
                        throw new IllegalArgumentException("invalid position");
                }
            } else {
                // The tour-only shift adds 4: position 0 becomes case 4, TourWelcomeFragment, and
                // position 5 becomes case 9, TourEndFragment.
                if(mTourOnly)
                    position += ONBOARDING_REMINDER + 1;

                switch(position) {
                    case 0:
                        return new OnboardingWelcomeFragment();
                    case 1:
                        return new OnboardingVisibilityFragment();
                    case 2:
                        return new OnboardingFavoriteFragment();
                    case 3:
                        return new OnboardingReminderFragment();
                    case 4:
                        return new TourWelcomeFragment();
                    case 5:
                        return new TourPopupFragment();
                    case 6:
                        return new TourSliderOneFragment();
                    case 7:
                        return new TourSliderTwoFragment();
                    case 8:
                        return new TourFavoriteFragment();
                    case 9:
                        return new TourEndFragment();
                    default:
                        throw new IllegalArgumentException("invalid position");
                }
            }
        }

        @Override
        public long getItemId(int position) {
            if(mNoCalendar) {
                switch(position) {
                    case 0:
                        return ONBOARDING_WELCOME;
                    case 1:
                        return ONBOARDING_CREATE_FIRST_CALENDAR;
                    default:
                        throw new IllegalArgumentException("invalid position");
                }
            } else {
                // Applies the same shift as getItem so that ids stay in step with the fragments
                // created.
                if(mTourOnly)
                    position += ONBOARDING_REMINDER + 1;

                switch(position) {
                    case 0:
                        return ONBOARDING_WELCOME;
                    case 1:
                        return ONBOARDING_VISIBILITY;
                    case 2:
                        return ONBOARDING_FAVORITE;
                    case 3:
                        return ONBOARDING_REMINDER;
                    case 4:
                        return TOUR_WELCOME;
                    case 5:
                        return TOUR_POPUP;
                    case 6:
                        return TOUR_SLIDER_ONE;
                    case 7:
                        return TOUR_SLIDER_TWO;
                    case 8:
                        return TOUR_FAVORITE;
                    case 9:
                        return TOUR_END;
                    default:
                        throw new IllegalArgumentException("invalid position");
                }
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Returns a fragment's current position so the pager keeps it after
            // notifyDataSetChanged. Fragments that no longer belong fall through to POSITION_NONE
            // and are removed, such as onboarding pages in tour-only mode or the create-calendar
            // page once a calendar exists. Tour pages map to their id minus 4 in tour-only mode,
            // for example TourEndFragment to 5.
            if(mNoCalendar) {
                if(object instanceof OnboardingWelcomeFragment)
                    return 0;
                else if(object instanceof OnboardingCreateFirstCalendarFragment)
                    return 1;
            } else {
                if(object instanceof OnboardingWelcomeFragment) {
                    if(!mTourOnly)
                        return 0;
                } else if(object instanceof OnboardingVisibilityFragment) {
                    if(!mTourOnly)
                        return 1;
                } else if(object instanceof OnboardingFavoriteFragment) {
                    if(!mTourOnly)
                        return 2;
                } else if(object instanceof OnboardingReminderFragment) {
                    if(!mTourOnly)
                        return 3;
                } else if(object instanceof TourWelcomeFragment) {
                    return mTourOnly ? 0 : 4;
                } else if(object instanceof TourPopupFragment)
                    return mTourOnly ? 1 : 5;
                else if(object instanceof TourSliderOneFragment)
                    return mTourOnly ? 2 : 6;
                else if(object instanceof TourSliderTwoFragment)
                    return mTourOnly ? 3 : 7;
                else if(object instanceof TourFavoriteFragment)
                    return mTourOnly ? 4 : 8;
                else if(object instanceof TourEndFragment)
                    return mTourOnly ? 5 : 9;
            }
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // The order of checks sets precedence. With no calendar there are 2 pages, even in
            // onboarding-only mode. Otherwise onboarding-only gives 4 pages, and tour-only gives
            // 6, matching the shifted ids 4–9. Without either flag all 10 pages are shown.
            if(mNoCalendar)
                return 2;
            else if(mOnboardingOnly)
                return ONBOARDING_REMINDER + 1;
            else if(mTourOnly)
                return 6;
            else
                return TOUR_END + 1;
        }
    }
}
