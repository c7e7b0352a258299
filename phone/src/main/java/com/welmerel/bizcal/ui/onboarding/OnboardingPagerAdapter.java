/*
 * Supplies the onboarding pages: a welcome and a no-calendar page when no calendar is present;
 * otherwise welcome, calendar colors, an optional import page and reminders. Each position maps to
 * a fixed page id, from 100 to 500, that getItem turns into a fragment. getItemPosition returns
 * the matching positions so that setNoCalendar can change the layout.
 */
package com.welmerel.bizcal.ui.onboarding;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class OnboardingPagerAdapter extends FragmentPagerAdapter {
    private boolean mNoCalendar;
    private boolean[] mImportBoolean;

    OnboardingPagerAdapter(FragmentManager fm, boolean noCalendar, boolean[] importBoolean) {
        super(fm);
        mNoCalendar = noCalendar;
        mImportBoolean = importBoolean;
    }

    /**
     * Returns 2 without a calendar, 4 when any import flag is set, otherwise 3; getItemId and
     * getItemPosition use the same three cases.
     */
    @Override
    public int getCount() {
        if (mNoCalendar)
            return 2;
        else if (mImportBoolean[0] || mImportBoolean[1] || mImportBoolean[2])
            return 4;
        else
            return 3;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        Bundle bundle;
        // Switches on the page id instead of the position, so a page keeps the same fragment type
        // whichever layout is active.
        switch ((int) getItemId(position)) {
            case 100:
                fragment = new OnboardingWelcomeFragment();
                break;
            case 200:
                fragment = new OnboardingNoCalendarFragment();
                break;
            case 300:
                fragment = new OnboardingCalendarColorsFragment();
                break;
            case 400:
                fragment = new OnboardingReminderFragment();
                break;
            case 500:
                fragment = new OnboardingImportFragment();
                bundle = new Bundle();
                // Passes the same flags array the adapter received, which the import page reads to
                // choose its sections.
                bundle.putBooleanArray("import_id", mImportBoolean);
                fragment.setArguments(bundle);
                break;
            default:
                throw new IllegalArgumentException("invalid position" + position);
        }
        return fragment;
    }

    @Override
    public long getItemId(int position) {
        if (mNoCalendar) {
            switch (position) {
                case 0:
                    return 100;
                case 1:
                    return 200;
                default:
                    throw new IllegalArgumentException("invalid position" + position);
            }
        } else if (mImportBoolean[0] || mImportBoolean[1] || mImportBoolean[2]) {
            switch (position) {
                case 0:
                    return 100;
                case 1:
                    return 300;
                case 2:
                    // The import page, id 500, goes before the reminders page, which moves to the
                    // last position.
                    return 500;
                case 3:
                    return 400;
                default:
                    throw new IllegalArgumentException("invalid position" + position);
            }
        } else {
            switch (position) {
                case 0:
                    return 100;
                case 1:
                    return 300;
                case 2:
                    return 400;
                default:
                    throw new IllegalArgumentException("invalid position" + position);
            }
        }

    }

    @Override
    public int getItemPosition(Object object) {

        if (mNoCalendar) {
            if (object instanceof OnboardingWelcomeFragment) {
                return 0;
            } else if (object instanceof OnboardingNoCalendarFragment) {
                return 1;
            }
        } else if (mImportBoolean[0] || mImportBoolean[1] || mImportBoolean[2]) {
            if (object instanceof OnboardingWelcomeFragment) {
                return 0;
            } else if (object instanceof OnboardingCalendarColorsFragment) {
                return 1;
            } else if (object instanceof OnboardingImportFragment) {
                return 2;
            } else if (object instanceof OnboardingReminderFragment) {
                return 3;
            }
        } else {
            if (object instanceof OnboardingWelcomeFragment) {
                return 0;
            } else if (object instanceof OnboardingCalendarColorsFragment) {
                return 1;
            } else if (object instanceof OnboardingReminderFragment) {
                return 2;
            }
        }


        return POSITION_NONE;
    }

    /**
     * Switches between the no-calendar layout and the others, and notifyDataSetChanged makes the
     * pager recheck its pages through getCount and getItemPosition.
     */
    public void setNoCalendar(boolean state) {
        mNoCalendar = state;
        notifyDataSetChanged();
    }
}
