/*
 * Onboarding page that only shows the layout used when no calendar is present.
 */
package com.welmerel.bizcal.ui.onboarding;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmerel.bizcal.R;

public class OnboardingNoCalendarFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_calendar_present, container, false);
    }
}
