/*
 * Each test opens the detail screen the way a user would. The agenda gets the calendar with id "1"
 * and two events in it, and a tap on the Dentist row starts WatchDetailActivity for a result. The
 * test takes that intent and builds the detail from it. After the test acts on the detail,
 * returnToAgenda hands the detail's result back to the agenda. The test then reads what the agenda
 * sent to the phone, which is why main, detailIntent and detail are kept as fields.
 */
package com.welmerel.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welmerel.bizcal.watch.model.MinimalEvent;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchCalendarModel;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.welmerel.bizcal.watch.ui.WatchConfirmationDialogActivity;
import com.welmerel.bizcal.watch.ui.WatchDetailActivity;
import com.welmerel.bizcal.watch.ui.WatchMainActivity;
import com.welmerel.calendar.testing.Phone;
import com.zennorix.wear.datetimepicker.app.DatePickerDialog;
import com.zennorix.wear.datetimepicker.app.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The detail screen opened from the agenda; its changes reach the phone through the agenda. */
@RunWith(RobolectricTestRunner.class)
public class WatchDetailTest {
    private WatchMainActivity main;
    private Intent detailIntent;
    private WatchDetailActivity detail;

    @Before
    public void openDetailFromAgenda() throws Exception {
        Phone.reset();
        Phone.connect();
        main = Robolectric.setupActivity(WatchMainActivity.class);
        // The events carry "1" as their calendar id, the id given here, which is how the detail
        // can show "Work" for them.
        Phone.sendCollections(new WatchCalendarModel().fromData("1", "Work", "com.google", "me@example.com", 0xFF3366CC, true, true, 700));
        Phone.sendItems(
                new MinimalEvent("e1", "Dentist", 0xFF3366CC, Phone.inDays(1, 9), Phone.inDays(1, 10), false, "Main St 1", null, null, "1", null),
                new MinimalEvent("e2", "Board meeting", 0xFF3366CC, Phone.inDays(2, 14), Phone.inDays(2, 15), false, null, null, null, "1", null));
        Phone.awaitTrue(() -> Phone.texts(main.getWindow().getDecorView()).contains("Dentist"));

        Phone.rowWithText(main.getWindow().getDecorView(), "Dentist").performClick();
        // Robolectric only records the for-result start; the recorded intent is needed both to
        // build the detail and to route its result back.
        detailIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        detail = Robolectric.buildActivity(WatchDetailActivity.class, detailIntent).setup().get();

        // The detail shows the title, the location and the calendar's name.
        assertTrue(Phone.texts(detail.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Dentist", "Main St 1", "Work")));
        // Opening the detail asks the phone for the item's details on /get_details.
        assertEquals("e1", WatchModelUtil.getGson().fromJson(Phone.received("/get_details"), WatchBaseItem.class).getItemId());
    }

    /** The detail's result goes back to the agenda, as the system delivers it. */
    private void returnToAgenda() {
        // The detail must have finished itself; its result code and data are then delivered to the
        // agenda under the original request intent.
        assertTrue(detail.isFinishing());
        shadowOf(main).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    @Test
    public void deleteAfterConfirmationIsSentToThePhone() {
        // Delete asks for confirmation through another activity started for a result; the OK
        // result is passed to the detail, which then finishes.
        detail.findViewById(R.id.detail_delete_layout).performClick();
        Intent confirmIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity confirm = Robolectric.buildActivity(WatchConfirmationDialogActivity.class, confirmIntent).setup().get();
        confirm.findViewById(R.id.confirmation_button_ok).performClick();
        shadowOf(detail).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        returnToAgenda();

        // The delete reaches the phone only after the agenda received the detail's result.
        assertEquals("e1", WatchModelUtil.getGson().fromJson(Phone.received("/delete_item"), WatchBaseItem.class).getItemId());
        // the agenda drops it at once, before the phone's next items
        assertFalse(Phone.texts(main.getWindow().getDecorView()).contains("Dentist"));
        assertTrue(Phone.texts(main.getWindow().getDecorView()).contains("Board meeting"));
    }

    @Test
    public void rescheduleWithDateAndTimePickersIsSentToThePhone() {
        detail.findViewById(R.id.detail_reschedule_layout).performClick();
        Calendar newDay = Calendar.getInstance();
        // The new day is the local midnight three days ahead, split into year, month and day for
        // the picker.
        newDay.setTimeInMillis(Phone.inDays(3, 0));
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.getDatePicker().updateDate(newDay.get(Calendar.YEAR), newDay.get(Calendar.MONTH), newDay.get(Calendar.DAY_OF_MONTH));
        // The picker is set and its callback then called directly, as a confirm tap would do; the
        // callback opens the time picker, which becomes the latest dialog.
        datePicker.onDateSet(datePicker.getDatePicker(), newDay.get(Calendar.YEAR), newDay.get(Calendar.MONTH), newDay.get(Calendar.DAY_OF_MONTH));
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(15, 30);
        timePicker.onTimeSet(timePicker.getTimePicker(), 15, 30);
        returnToAgenda();

        WatchBaseItem sent = WatchModelUtil.getGson().fromJson(Phone.received("/update_item"), WatchBaseItem.class);
        assertEquals("e1", sent.getItemId());
        // The begin moves to day 3 at 15:30; the end keeps the event's one-hour length (9:00 to
        // 10:00), so it lands at 16:30 on that day.
        assertEquals(Phone.inDays(3, 15) + 30 * 60000L, sent.getBegin());
        assertEquals(Phone.inDays(3, 16) + 30 * 60000L, sent.getEnd());
    }
}
