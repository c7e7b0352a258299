/*
 * Builds one radio button per reminder choice, a "no reminder" option followed by each value of
 * reminder_minutes. Each button is tagged with its minute count, and the button that equals the
 * stored default is checked; the group listener later writes the tag of whichever button becomes
 * checked.
 */
package com.welmerel.bizcal.ui.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.DateTimeUtil;

/**
 * Onboarding page for the standard reminder of new events: none, or one of the usual times
 * before the start (reminder_minutes). The choice is saved at once as the event default.
 */
public class OnboardingReminderFragment extends Fragment {

    /** The stored value for "no reminder". */
    static final int NO_REMINDER = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_reminder, container, false);
        RadioGroup group = view.findViewById(R.id.onboarding_reminder_group);

        // If the stored value equals no option, no button starts checked.
        int current = Settings.EventDefaults.getStandardReminderTimeEvents(requireContext());
        int[] minutes = getResources().getIntArray(R.array.reminder_minutes);

        addOption(inflater, group, NO_REMINDER, getString(R.string.gopro_onboarding_no_reminder), current);
        for (int m : minutes) {
            addOption(inflater, group, m, DateTimeUtil.formatMinutes(requireContext(), m, false), current);
        }

        // The listener is set only after all options are added, so the initial setChecked does not
        // write the setting back.
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            View checked = radioGroup.findViewById(checkedId);
            if (checked != null && checked.getTag() instanceof Integer) {
                Settings.EventDefaults.setStandardReminderTimeEvents(requireContext(), (Integer) checked.getTag());
            }
        });
        return view;
    }

    private void addOption(LayoutInflater inflater, RadioGroup group, int minutes, String label, int current) {
        RadioButton button = (RadioButton) inflater.inflate(R.layout.fragment_onboarding_reminder_item, group, false);
        // Each button needs a unique id so that the RadioGroup keeps a single checked button and
        // findViewById(checkedId) finds the right one.
        button.setId(View.generateViewId());
        button.setTag(minutes);
        button.setText(label);
        group.addView(button);
        if (minutes == current) {
            button.setChecked(true);
        }
    }
}
