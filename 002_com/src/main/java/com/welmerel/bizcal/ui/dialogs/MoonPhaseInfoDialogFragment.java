package com.welmerel.bizcal.ui.dialogs;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonPhase;
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonRiseSetUtil;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Moon information of one day, opened from the moon line of the day popup and the day view's
 * side column: the day's principal phase with its time, the lit share of the moon, the next
 * full or new moon, and (with the full pro package and a known weather location) moonrise and
 * moonset.
 */
public class MoonPhaseInfoDialogFragment extends DialogFragment {

    private static final String TAG = "TAG:moon.phase.info.dialog.fragment";
    private static final String ARG_JULIAN_DAY = "julian_day";
    private static final String ARG_DAY_START = "day_start";

    /**
     * @param caller      the fragment that opens it, or null for the activity
     * @param julianDay   the day
     * @param dayStartTime start of the day (local midnight) in millis
     */
    public static void showDialog(FragmentActivity activity, Fragment caller, int julianDay, long dayStartTime) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt(ARG_JULIAN_DAY, julianDay);
        args.putLong(ARG_DAY_START, dayStartTime);
        MoonPhaseInfoDialogFragment dialog = new MoonPhaseInfoDialogFragment();
        dialog.setArguments(args);
        if (caller != null && caller.isAdded()) {
            dialog.show(caller.getChildFragmentManager(), TAG);
        } else {
            dialog.show(activity.getSupportFragmentManager(), TAG);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int julianDay = args.getInt(ARG_JULIAN_DAY);
        long dayStart = args.getLong(ARG_DAY_START);
        android.content.Context context = requireContext();

        MoonPhase phase = MoonPhaseUtil.getPrincipalPhaseForJulianDay(julianDay);
        StringBuilder text = new StringBuilder();
        if (phase != MoonPhase.NONE) {
            text.append(getString(MoonPhaseUtil.getPhaseNameRes(phase)));
            long instant = MoonPhaseUtil.getPrincipalPhaseInstantUtcMillis(julianDay);
            if (instant != Long.MIN_VALUE) {
                text.append(", ").append(SharedDateTimeUtil.formatTime(context, instant, TimeZone.getDefault()));
            }
            text.append('\n');
            text.append(getString(R.string.moon_info_illumination,
                    String.format(Locale.getDefault(), "%.0f %%", MoonPhaseUtil.getIllumination(phase) * 100f)));
            text.append('\n');
        }

        boolean nextFull = phase == MoonPhase.NONE || MoonPhaseUtil.nextLineShowsFullMoon(phase);
        long next = nextFull ? MoonPhaseUtil.nextFullMoonUtcMillis(dayStart) : MoonPhaseUtil.nextNewMoonUtcMillis(dayStart);
        if (next != Long.MIN_VALUE) {
            String date = SharedDateTimeUtil.formatDateRange(context, next, next,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL, null);
            text.append(getString(nextFull ? R.string.moon_info_next_full : R.string.moon_info_next_new, date)).append('\n');
        }

        long[] riseSet = ProUtil.isFeatureEnabled(getActivity(), context, ProUtil.PACKAGE_FULL) ? getRiseSet(dayStart) : null;
        if (riseSet != null) {
            if (riseSet[0] != -1L) {
                text.append("\u2191 ").append(SharedDateTimeUtil.formatTime(context, riseSet[0], TimeZone.getDefault())).append("   ");
            }
            if (riseSet[1] != -1L) {
                text.append("\u2193 ").append(SharedDateTimeUtil.formatTime(context, riseSet[1], TimeZone.getDefault()));
            }
        }

        String title = SharedDateTimeUtil.formatDateRange(context, dayStart, dayStart,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text.toString().trim())
                .setPositiveButton(R.string.ok, null);
        MoonPhase iconPhase = phase != MoonPhase.NONE ? phase : (nextFull ? MoonPhase.FIRST_QUARTER : MoonPhase.LAST_QUARTER);
        Drawable icon = AppCompatResources.getDrawable(context, MoonPhaseUtil.getDrawableRes(iconPhase));
        if (icon != null) {
            icon = icon.mutate();
            icon.setTint(MoonPhaseUtil.getTintColor(context));
            builder.setIcon(icon);
        }
        return builder.create();
    }

    /** Moonrise and moonset at the last weather location, null without one. */
    private long[] getRiseSet(long dayStart) {
        String latLng = SettingsHelper.Weather.getLastLocationLatLong(requireContext());
        if (latLng == null || !latLng.contains(",")) {
            return null;
        }
        try {
            double[] position = LocationUtil.getLatLngDoubleFromLatLngString(latLng);
            return position != null ? MoonRiseSetUtil.getRiseSet(dayStart, position[0], position[1]) : null;
        } catch (Exception e) {
            LogUtil.logException(e);
            return null;
        }
    }
}
