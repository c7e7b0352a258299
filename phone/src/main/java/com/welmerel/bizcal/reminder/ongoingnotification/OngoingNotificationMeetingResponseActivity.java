package com.welmerel.bizcal.reminder.ongoingnotification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.util.Util;

/**
 * Started by the "e-mail guests" action of the reminder and ongoing notifications (extra "item",
 * the event). It writes one e-mail to all attendees except the calendar's owner, with the event's
 * title and time as subject: the user first picks one of the saved short answers (or an own
 * message) as its text, when there are any, then the mail app opens. It has no screen of its own
 * (translucent theme in the manifest) and closes afterwards.
 */
public class OngoingNotificationMeetingResponseActivity extends Activity {

    private static final int REQUEST_SHORT_ANSWER = 1125;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The answer picker is already open; its result comes to onActivityResult.
            return;
        }
        Object item = getIntent() != null ? getIntent().getParcelableExtra("item") : null;
        if (!(item instanceof Event)) {
            finish();
            return;
        }
        // Without saved short answers the mail app opens right away and this activity closes.
        Util.emailAll((Event) item, this, null, this, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHORT_ANSWER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String subject = data.getStringExtra("untouched_value_1");
                String emails = data.getStringExtra("untouched_value_2");
                String text = data.getStringExtra("title");
                if (emails == null) {
                    emails = "";
                }
                if (text == null || text.equals(getString(R.string.own_message))) {
                    text = "";
                }
                Util.emailAllImpl(subject, emails, text, this);
            }
            finish();
        }
    }
}
