/*
 * Decides when to ask for a store rating, using a private "rate_us" preferences file that holds
 * the start count, the first-start time, the next-ask time and a done flag. showDialog records
 * each start and then asks isDue. isDue checks the store gate, the done flag, the start count, the
 * days since the first start and any postponement. The buttons and cancel write the same
 * preferences to stop or delay the next prompt.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.StoreUtil;

/**
 * Asks for a store rating once the app has been used a while: after MIN_STARTS starts and
 * MIN_DAYS days from the first start. "Later" asks again after LATER_DAYS; "Rate now" (opening the
 * store page) and "No, thanks" end the asking.
 */
public class RateUsDialogFragment extends DialogFragment {

    public static final String TAG = RateUsDialogFragment.class.getName();

    /**
     * Preference file and keys; tests or other classes in the package can reach them.
     */
    static final String PREFS = "rate_us";
    static final String KEY_STARTS = "starts";
    static final String KEY_FIRST_START = "first_start";
    static final String KEY_NEXT_ASK = "next_ask";
    static final String KEY_DONE = "done";

    /**
     * A day in milliseconds (86,400,000). Because it is a long, products such as LATER_DAYS * DAY
     * are computed as long.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    static final int MIN_STARTS = 10;
    static final int MIN_DAYS = 7;
    static final int LATER_DAYS = 14;

    /**
     * Counts this start and shows the dialog when it is due; true when it was shown.
     */
    public static boolean showDialog(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        long now = System.currentTimeMillis();
        SharedPreferences prefs = prefs(activity);
        // Counts every call, including calls where the dialog is not due.
        int starts = prefs.getInt(KEY_STARTS, 0) + 1;
        long firstStart = prefs.getLong(KEY_FIRST_START, 0L);
        // The first start is set on first use, and reset when the stored time lies ahead of the
        // clock, for example after the clock was set back.
        if (firstStart == 0L || firstStart > now) {
            firstStart = now;
        }
        prefs.edit().putInt(KEY_STARTS, starts).putLong(KEY_FIRST_START, firstStart).apply();

        if (!isDue(activity, now)) {
            return false;
        }
        // If an instance with this tag already exists, for example after recreation, a second copy
        // is not stacked, and the method still reports true.
        if (activity.getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            new RateUsDialogFragment().show(activity.getSupportFragmentManager(), TAG);
        }
        return true;
    }

    static boolean isDue(Context context, long now) {
        if (!StoreUtil.showRateUsDialog()) {
            return false;
        }
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_DONE, false) || prefs.getInt(KEY_STARTS, 0) < MIN_STARTS) {
            return false;
        }
        // With the first start at time t, the dialog is due from t + 604,800,000 ms (7 days); a
        // missing KEY_NEXT_ASK reads as 0, which means no postponement.
        long firstStart = prefs.getLong(KEY_FIRST_START, now);
        return now >= firstStart + MIN_DAYS * DAY && now >= prefs.getLong(KEY_NEXT_ASK, 0L);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        return new AlertDialog.Builder(context)
                .setTitle(R.string.rate_us)
                .setMessage(R.string.gopro_rate_us_message)
                .setIcon(R.drawable.ic_star_24dp)
                .setPositiveButton(R.string.gopro_rate_us_now, (dialog, which) -> {
                    // Marked done before the store opens, so the asking ends even if no app can
                    // open the link.
                    prefs(context).edit().putBoolean(KEY_DONE, true).apply();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StoreUtil.getLinkToStore()));
                    // NEW_TASK lets the store open in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                        // no store or browser on this device
                    }
                })
                .setNeutralButton(R.string.gopro_rate_us_later, (dialog, which) -> later(context))
                .setNegativeButton(R.string.gopro_rate_us_never, (dialog, which) -> prefs(context).edit().putBoolean(KEY_DONE, true).apply())
                .create();
    }

    @Override
    public void onCancel(@NonNull android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        later(requireContext());
    }

    private static void later(Context context) {
        // Postpones the next ask to 14 days from now (now + 1,209,600,000 ms); the start-count and
        // first-start checks still apply.
        prefs(context).edit().putLong(KEY_NEXT_ASK, System.currentTimeMillis() + LATER_DAYS * DAY).apply();
    }
}
