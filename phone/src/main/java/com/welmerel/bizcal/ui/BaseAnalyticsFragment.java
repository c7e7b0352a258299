package com.welmerel.bizcal.ui;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.util.LogUtil;

/**
 * Fragment whose screen is recorded each time it comes to the front. The screen name is the class
 * name unless a subclass names it.
 */
public abstract class BaseAnalyticsFragment extends Fragment {

    private static final String TAG = "ScreenView";

    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log(TAG, getScreenName());
    }
}
