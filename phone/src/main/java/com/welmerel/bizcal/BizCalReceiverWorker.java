/*
 * Runs broadcast actions in the background instead of in the receiver that heard them.
 * scheduleWork stores the action string in the work's input data and enqueues it as unique work
 * named after this class. doWork reads the action back and passes it to performActions, which
 * checks it in three independent blocks. Date, time, time zone, user-present and the two
 * BizCalReceiver actions refresh widgets. Boot re-arms the birthday alarm and push notifications
 * and refreshes widgets. Boot and time zone changes also clear the moon phase cache, queue a
 * provider time zone update and re-set the periodic task and event syncs.
 */
package com.welmerel.bizcal;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welmerel.bizcal.appwidgets.provider.HuaweiUpdateWorker;
import com.welmerel.bizcal.appwidgets.provider.WidgetProvider;
import com.welmerel.bizcal.data.provider.ProviderTimeZoneUpdateWorker;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.sync.noos.UserManagerHelper;
import com.welmerel.bizcal.util.BirthdayUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.PushNotificationsUtil;
import com.welmerel.bizcal.util.SyncUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil;

import java.util.List;

public class BizCalReceiverWorker extends Worker {

    /**
     * Enqueues one run for the given action. APPEND_OR_REPLACE chains it behind any pending run of
     * the same name, so broadcasts are handled one at a time in arrival order, and it starts a
     * fresh chain if the earlier one failed or was cancelled.
     */
    public static void scheduleWork(@NonNull Context context, @NonNull String receiverAction) {

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(BizCalReceiverWorker.class);
        // The key must match the one doWork reads, or every run returns early and does nothing.
        Data data = new Data.Builder()
                .putString("extra_biz_cal_receiver_action", receiverAction)
                .build();

        builder.addTag(BizCalReceiverWorker.class.getName());
        builder.setInputData(data);

        try {
            OneTimeWorkRequest workRequest = builder.build();
            WorkManager.getInstance(context)
                    .enqueueUniqueWork(BizCalReceiverWorker.class.getName(), ExistingWorkPolicy.APPEND_OR_REPLACE, workRequest);
        } catch (IllegalStateException e) {
            // If building or enqueuing throws IllegalStateException, the action is logged and
            // dropped, and nothing retries it.
            LogUtil.logException(e);
        }
    }

    public BizCalReceiverWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        String receiverAction = getInputData().getString("extra_biz_cal_receiver_action");
        // A run without an action still ends as success, so the unique chain behind it goes on.
        if(receiverAction == null) {
            return Result.success();
        }

        performActions(getApplicationContext(), receiverAction);

        return Result.success();
    }

    private static void performActions(Context context, String receiverAction) {
        // One action can match more than one block: ACTION_TIMEZONE_CHANGED refreshes widgets here
        // and then reaches the time zone block below, while boot skips this switch.
        switch (receiverAction) {
            case Intent.ACTION_DATE_CHANGED:
            case Intent.ACTION_TIME_CHANGED:
            case Intent.ACTION_USER_PRESENT:
            case Intent.ACTION_TIMEZONE_CHANGED:
            case BizCalReceiver.ACTION_TASK_PROVIDER_CHANGED:
            case BizCalReceiver.ACTION_SETTINGS_CHANGED:
                WidgetProvider.updateAllWidgets(context, false, false);
                break;
        }

        if(receiverAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
            BirthdayUtil.setUpdateBirthdaysAlarm(context);
            PushNotificationsUtil.schedulePushNotification(context);

            // On EMUI ROMs the widget refresh after boot goes through HuaweiUpdateWorker instead
            // of updating at once. Elsewhere widgets update with the third argument true, unlike
            // the other updateAllWidgets calls here.
            if (EventUtil.deviceHasEmuiRom()) {
                try {
                    HuaweiUpdateWorker.scheduleWork(context, false);
                } catch (IllegalStateException e) {
                    LogUtil.logException(e);
                }

            } else {
                WidgetProvider.updateAllWidgets(context, false, true);
            }
        }

        // Example: ACTION_BOOT_COMPLETED on a non-EMUI device sets the birthday alarm, schedules
        // push notifications and updates widgets, then runs this block as well.
        if(receiverAction.equals(Intent.ACTION_BOOT_COMPLETED) || receiverAction.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            MoonPhaseUtil.clearCache();
            ProviderTimeZoneUpdateWorker.enqueueWork(context, receiverAction);

            // Both periodic sync setters get the same user list, loaded once from the accounts.
            List<UserManagerHelper.UserObject> users = new UserManagerHelper(context).loadAllUsersFromAccounts(context);

            SyncUtil.setPeriodicTaskSync(context, Settings.Maintenance.getSyncPeriodicFrequency(context), users);
            SyncUtil.setPeriodicEventSync(context, Settings.Maintenance.getSyncPeriodicEventsFrequency(context), users);
        }
    }
}
