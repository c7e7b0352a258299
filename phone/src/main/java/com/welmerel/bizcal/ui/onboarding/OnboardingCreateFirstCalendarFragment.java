/*
 * Shows the onboarding page for creating a first calendar by inflating its layout; it has no state
 * or logic of its own.
 */
package com.welmerel.bizcal.ui.onboarding;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmerel.bizcal.R;

public class OnboardingCreateFirstCalendarFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.on_boarding_create_first_calendar, container, false);
    }
}
