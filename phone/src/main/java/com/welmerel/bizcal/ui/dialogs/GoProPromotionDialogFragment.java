package com.welmerel.bizcal.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.ui.content.profragment.ProFeatureGroup;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.StoreUtil;

import java.util.List;

/**
 * Now and then reminds a free user of the pro features: a list of the feature groups with a way
 * to the pro screen. Not for users with any pro feature (bought or trial), not in the first days
 * after the install, and at most once every INTERVAL_DAYS.
 */
public class GoProPromotionDialogFragment extends DialogFragment {

    public static final String TAG = GoProPromotionDialogFragment.class.getName();

    static final String PREFS = "go_pro_promotion";
    static final String KEY_LAST_SHOWN = "last_shown";
    static final long DAY = 24L * 60 * 60 * 1000;
    /** Days after the install before the first promotion. */
    static final int FIRST_AFTER_DAYS = 3;
    /** Days between two promotions. */
    static final int INTERVAL_DAYS = 14;

    /**
     * Shows the promotion when it is due; true when it was shown.
     */
    public static boolean showDialog(FragmentActivity activity) {
        if (activity == null || activity.isFinishing() || !isDue(activity, System.currentTimeMillis())) {
            return false;
        }
        if (activity.getSupportFragmentManager().findFragmentByTag(TAG) != null) {
            return true;
        }
        prefs(activity).edit().putLong(KEY_LAST_SHOWN, System.currentTimeMillis()).apply();
        new GoProPromotionDialogFragment().show(activity.getSupportFragmentManager(), TAG);
        return true;
    }

    static boolean isDue(Context context, long now) {
        if (ProUtil.isAnyProFeatureEnabled(context) || StoreUtil.hideNotActivatedProFeatures()) {
            return false;
        }
        long installed = firstInstallTime(context);
        if (installed <= 0L || now < installed + FIRST_AFTER_DAYS * DAY) {
            return false;
        }
        long lastShown = prefs(context).getLong(KEY_LAST_SHOWN, 0L);
        // a clock set back before the last promotion counts as due
        return lastShown == 0L || now < lastShown || now - lastShown >= INTERVAL_DAYS * DAY;
    }

    static long firstInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_promotion, null, false);
        LinearLayout list = view.findViewById(R.id.dialog_promotion_list);

        @SuppressWarnings("unchecked")
        List<ProFeatureGroup> groups = ProFeatureGroup.getAllProFeatureGroups(activity);
        for (ProFeatureGroup group : groups) {
            TextView row = (TextView) inflater.inflate(R.layout.dialog_promotion_item, list, false);
            row.setText(group.getTitle());
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(group.getIconResId(), 0, 0, 0);
            list.addView(row);
        }

        return new AlertDialog.Builder(activity)
                .setTitle(R.string.gopro_promotion_title)
                .setView(view)
                .setPositiveButton(R.string.go_pro, (dialog, which) -> startActivity(GoProActivity.getLaunchIntent(activity)))
                .setNegativeButton(R.string.not_now, null)
                .create();
    }
}
