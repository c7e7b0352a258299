package com.welmerel.bizcal.ui.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;

/**
 * First page of the swipe onboarding (OnboardingSwipeActivity): the welcome, and that the next
 * page connects the Google or Microsoft accounts.
 */
public class OnboardingSwipeIntroFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_welcome, container, false);
        TextView description = view.findViewById(R.id.onboarding_description);
        description.setText(R.string.gopro_onboarding_swipe_intro);
        return view;
    }
}
