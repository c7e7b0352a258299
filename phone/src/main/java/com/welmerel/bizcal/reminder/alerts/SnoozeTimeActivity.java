/*
 * Lets the user pick one snooze time for a group of alerts passed as the "items" parcelable list.
 * onCreate finds the largest multi-day original begin among them and opens the snooze time
 * selection. onActivityResult passes the chosen minutes and type, with the same alerts, to
 * AlertUtils.snoozeWithIndividualTime and closes the activity.
 */
package com.welmerel.bizcal.reminder.alerts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welmerel.bizcal.data.model.BaseAlert;

import java.util.ArrayList;

public class SnoozeTimeActivity extends Activity {

    /**
     * Kept from onCreate because onActivityResult needs the same list.
     */
    private ArrayList alerts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alerts = getIntent().getParcelableArrayListExtra("items");

        long longestMultiDayDistance = 0;
        // Alerts without an alert item are skipped; with no items the value stays 0.
        if (alerts != null && alerts.size() > 0) {
            for (BaseAlert alert : (ArrayList<BaseAlert>)alerts) {
                if (alert.getAlertItem() != null && alert.getAlertItem().getMultiDayOriginalBegin() > longestMultiDayDistance) {
                    longestMultiDayDistance = alert.getAlertItem().getMultiDayOriginalBegin();
                }
            }
        }

        AlertUtils.showIndividualSnoozeTimeSelection(this, null, longestMultiDayDistance);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any other result, such as a cancel, snoozes nothing, and the activity finishes either
        // way; a missing snoozeMinutes extra arrives as -1.
        if (resultCode == RESULT_OK) {
            int snoozeMinutes = intent.getIntExtra("snoozeMinutes", -1);
            int snoozeType = intent.getIntExtra("snoozeType", 0);
            AlertUtils.snoozeWithIndividualTime(alerts, snoozeMinutes, snoozeType, false, this);
        }
        finish();
    }
}
