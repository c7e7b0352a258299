package com.welmerel.bizcal.ui.onboarding;

import java.util.List;

/** Lets a page of OnboardingSwipeActivity follow the list of signed-in users. */
public interface OnChangedCalledListener {

    void onChangedCalled(List users);
}
