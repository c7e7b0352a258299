/*
 * Handles the action buttons of watch alert notifications on the IntentService worker thread, and
 * sends each action to the phone as a SendMessage whose path names the action and whose payload is
 * item JSON taken from the intent. Snooze and clear pass the alert JSON on unchanged. Checking a
 * task and opening on the phone first rebuild a full watch model from the minimal JSON, using the
 * current time. The service is also the ConnectionInfoListener passed to most messages, and its
 * only active callback shows a toast when the device connection check fails.
 */
package com.welmerel.bizcal.watch.alerts;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.watch.data.settings.WatchSettingsHelper;
import com.welmerel.bizcal.watch.misc.ConnectionInfoListener;
import com.welmerel.bizcal.watch.misc.SendMessage;
import com.welmerel.bizcal.watch.model.MinimalBaseItem;
import com.welmerel.bizcal.watch.model.MinimalEvent;
import com.welmerel.bizcal.watch.model.MinimalTask;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchBirthday;
import com.welmerel.bizcal.watch.model.WatchEvent;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;

import java.util.Calendar;

public class WatchAlertActionService extends IntentService implements ConnectionInfoListener {
    public static final String ACTION_SNOOZE = "snooze";
    public static final String ACTION_CHECK_TASK = "check_task";
    public static final String ACTION_OPEN_ON_PHONE = "open_on_phone";
    public static final String ACTION_CLEAR = "clear";

    public static final String EXTRA_TASK = "task";

    public WatchAlertActionService() {
        super(WatchAlertActionService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, a null action, or an action that matches none of the four constants does
        // nothing.
        if (intent != null && intent.getAction() != null) {
            // The service serves as the Context of every message and, where it is passed, as its
            // ConnectionInfoListener.
            final WatchAlertActionService c = WatchAlertActionService.this;
            switch (intent.getAction()) {
                case ACTION_SNOOZE:
                    String json = intent.getStringExtra("extra_item");
                    // The snooze setting is appended to the path, so a stored value of 10 gives
                    // "/snooze_alert/10", while the payload stays the alert JSON.
                    int snoozeAll = WatchSettingsHelper.ReminderSnooze.getSnoozeAll(c);
                    SendMessage sendMessageSnooze = new SendMessage(
                            "/snooze_alert/" + snoozeAll,
                            json,
                            c,
                            c
                    );
                    sendMessageSnooze.start();
                    break;
                case ACTION_CHECK_TASK:
                    json = intent.getStringExtra(EXTRA_TASK);
                    MinimalTask task = WatchModelUtil.getGson().fromJson(json, MinimalTask.class);
                    Calendar now = Calendar.getInstance();
                    // The task is rebuilt as a full WatchTask relative to now and marked done, and
                    // that full JSON goes to the update path.
                    WatchTask watchTask = new WatchTask().fromMinimalBaseItem(task, now);
                    watchTask.setStatus(true);
                    String checkedJson = WatchModelUtil.getGson().toJson(watchTask);
                    SendMessage sendMessageCheck = new SendMessage(
                            "/update_checked_task",
                            checkedJson,
                            c,
                            c
                    );
                    sendMessageCheck.start();
                    // The clear message reuses the original minimal JSON, not the checked copy,
                    // and passes null where the update message passes the service. The two
                    // messages are started back to back without waiting for each other.
                    SendMessage sendMessageClear = new SendMessage(
                            "/clear_alert",
                            json,
                            null,
                            c
                    );
                    sendMessageClear.start();
                    break;
                case ACTION_OPEN_ON_PHONE:
                    json = intent.getStringExtra("extra_item");
                    MinimalBaseItem item = WatchModelUtil.getGson().fromJson(json, MinimalBaseItem.class);
                    now = Calendar.getInstance();
                    WatchBaseItem watchBaseItem;
                    // The instanceof checks depend on WatchModelUtil's Gson producing concrete
                    // subtypes, and any item that is neither an event nor a task is handled as a
                    // birthday.
                    if (item instanceof MinimalEvent) {
                        watchBaseItem = new WatchEvent().fromMinimalBaseItem(item, now);
                    } else if (item instanceof MinimalTask) {
                        watchBaseItem = new WatchTask().fromMinimalBaseItem(item, now);
                    } else {
                        watchBaseItem = new WatchBirthday().fromMinimalBaseItem(item, now);
                    }
                    json = WatchModelUtil.getGson().toJson(watchBaseItem);
                    SendMessage sendMessageOpen = new SendMessage(
                            "/open_on_phone",
                            json,
                            c,
                            c
                    );
                    sendMessageOpen.start();
                    // onHandleIntent runs off the main thread, so the toast is posted to the main
                    // looper; isDeviceConnectedResult does the same.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(c, R.string.opening_on_phone, Toast.LENGTH_SHORT).show());
                    break;
                case ACTION_CLEAR:
                    json = intent.getStringExtra("extra_item");
                    SendMessage sendMessageDismiss = new SendMessage(
                            "/clear_alert",
                            json,
                            null,
                            c
                    );
                    sendMessageDismiss.start();
                    break;
            }
        }
    }

    @Override
    public void proStatusResult(final boolean isPro, boolean mWatchHasSubscription) {

    }

    @Override
    public void isDeviceConnectedResult(boolean success, String wearableNodeId, boolean initializeSubscriptionStatus) {
        Context c = WatchAlertActionService.this;
        // Only a failed connection check shows anything, and success is silent.
        if (!success) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(c, R.string.connection_lost, Toast.LENGTH_LONG).show());
        }
    }

    @Override
    public void isPhoneAppInstalledResult(boolean installed, String nodeId) {

    }
}
