/*
 * Computes the instants of the moon's four principal phases from a series in the lunation number
 * k, finds which phase, if any, falls within each calendar day, and turns that phase into strings,
 * icons and tinted bitmaps. Day lookups go through phaseOnDay, which stores the result of
 * findPrincipalPhaseOnDay in a shared cache of up to 512 days that evicts the least recently used.
 * That search and the next-new-moon and next-full-moon scans all call phaseInstantUtcMillis for
 * candidate lunations. The preference strings "new", "full" and "quarters" decide which phases are
 * shown: isPhaseEnabled gates the drawables, and getPhasesSummary builds label text from the same
 * strings.
 */
package com.welmerel.bizcal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.format.Time;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class MoonPhaseUtil {

    /**
     * Preference values that isPhaseEnabled and getPhasesSummary test for; "quarters" enables both
     * the first and the last quarter.
     */
    public static final String[] PHASE_ENTRY_VALUES = {"new", "full", "quarters"};

    public enum MoonPhase {NONE, NEW_MOON, FIRST_QUARTER, FULL_MOON, LAST_QUARTER}

    /**
     * Shared result for days with no principal phase, so getPrincipalPhaseInstantUtcMillis returns
     * Long.MIN_VALUE for them.
     */
    private static final PhaseOnDay NONE_ON_DAY = new PhaseOnDay(MoonPhase.NONE, Long.MIN_VALUE);

    /**
     * Access-ordered LinkedHashMap (third constructor argument true): each get moves the day to
     * the end, and removeEldestEntry drops the least recently used day once more than 512 are
     * held. Keys are Julian day ints boxed to Integer.
     */
    private static final Map PHASE_CACHE = Collections.synchronizedMap(new LinkedHashMap(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > 512;
        }
    });

    public static Set getSelectedPhases(Context context) {
        return Settings.Time.getMoonPhases(context);
    }

    /**
     * A null set or phase gives false, and NONE falls to the default branch, so a day without a
     * phase is never enabled.
     */
    public static boolean isPhaseEnabled(Set selectedPhases, MoonPhase phase) {
        if (selectedPhases == null || phase == null) {
            return false;
        }
        switch (phase) {
            case NEW_MOON:
                return selectedPhases.contains("new");
            case FULL_MOON:
                return selectedPhases.contains("full");
            case FIRST_QUARTER:
            case LAST_QUARTER:
                return selectedPhases.contains("quarters");
            default:
                return false;
        }
    }

    public static MoonPhase getPrincipalPhaseForJulianDay(int julianDay) {
        return phaseOnDay(julianDay).phase;
    }

    /**
     * Long.MIN_VALUE when the day holds no principal phase.
     */
    public static long getPrincipalPhaseInstantUtcMillis(int julianDay) {
        return phaseOnDay(julianDay).instantUtcMillis;
    }

    public static long nextFullMoonUtcMillis(long afterUtcMillis) {
        // The offset 0.5 selects quarter 2 in phaseQuarterOf, which is the full moon.
        return nextPhaseInstantAfter(afterUtcMillis, 0.5);
    }

    public static boolean nextLineShowsFullMoon(MoonPhase phase) {
        // True for the two phases that come before the full moon within a lunation (new moon, then
        // first quarter). FULL_MOON, LAST_QUARTER and NONE give false.
        return phase == MoonPhase.NEW_MOON || phase == MoonPhase.FIRST_QUARTER;
    }

    public static long nextNewMoonUtcMillis(long afterUtcMillis) {
        return nextPhaseInstantAfter(afterUtcMillis, 0.0);
    }

    // Scans the following lunations for the first instant of the given phase after the given time.
    private static long nextPhaseInstantAfter(long afterUtcMillis, double phaseOffset) {
        // base is the lunation index whose mean new moon is at or before the given time. The loop
        // starts one lunation earlier and tests 16 indices in ascending order, so the first
        // instant later than the input is returned.
        long base = (long) Math.floor((unixMillisToJulianDay(afterUtcMillis) - 2451550.09766) / SYNODIC_MONTH);
        for (long k = base - 1; k < base + 15; k++) {
            long instant = phaseInstantUtcMillis(k + phaseOffset);
            if (instant > afterUtcMillis) {
                return instant;
            }
        }
        // Reached only if none of the 16 candidates is later than afterUtcMillis.
        return Long.MIN_VALUE;
    }

    public static boolean isWaxing(MoonPhase phase) {
        // Everything except LAST_QUARTER counts as waxing, including FULL_MOON and NONE.
        return phase != MoonPhase.LAST_QUARTER;
    }

    /**
     * A hit returns the stored pair. A miss computes the pair and stores it, including
     * NONE_ON_DAY, so an empty day is not searched again.
     */
    private static PhaseOnDay phaseOnDay(int julianDay) {
        Map cache = PHASE_CACHE;
        PhaseOnDay result = (PhaseOnDay) cache.get(julianDay);
        if (result != null) {
            return result;
        }
        result = findPrincipalPhaseOnDay(julianDay);
        cache.put(julianDay, result);
        return result;
    }

    private static PhaseOnDay findPrincipalPhaseOnDay(int julianDay) {
        // Time.setJulianDay on a new Time uses the default time zone, so the day runs from local
        // midnight to the next local midnight. Cached results therefore reflect the zone that was
        // in effect when they were computed.
        long dayStartUtcMillis = julianDayToUtcMillis(julianDay);
        long dayEndUtcMillis = julianDayToUtcMillis(julianDay + 1);
        long centerDate = (dayStartUtcMillis + dayEndUtcMillis) / 2;
        double centerJd = unixMillisToJulianDay(centerDate);
        // centerK is the lunation index nearest the middle of the day. Trying k-1 to k+1 with all
        // four quarter offsets gives 12 candidate instants around that day.
        long centerK = Math.round((centerJd - 2451550.09766) / SYNODIC_MONTH);
        for (long k = centerK - 1; k <= centerK + 1; k++) {
            for (int quarter = 0; quarter < 4; quarter++) {
                long instant = phaseInstantUtcMillis(k + quarter * 0.25);
                // Half-open interval: an instant exactly at local midnight belongs to the day that
                // starts there.
                if (instant >= dayStartUtcMillis && instant < dayEndUtcMillis) {
                    // The first hit in ascending k, then quarter order, wins. Principal phases are
                    // about a week apart.
                    return new PhaseOnDay(phaseForQuarter(quarter), instant);
                }
            }
        }
        return NONE_ON_DAY;
    }

    private static MoonPhase phaseForQuarter(int quarter) {
        // Same numbering as phaseQuarterOf and the PHASE_QUARTER constants.
        switch (quarter) {
            case 0:
                return MoonPhase.NEW_MOON;
            case 1:
                return MoonPhase.FIRST_QUARTER;
            case 2:
                return MoonPhase.FULL_MOON;
            case 3:
                return MoonPhase.LAST_QUARTER;
            default:
                return MoonPhase.NONE;
        }
    }

    private static double unixMillisToJulianDay(long utcMillis) {
        // MILLIS_PER_DAY is a double, so this is not integer division: 0 ms gives 2440587.5 and
        // 86,400,000 ms gives 2440588.5.
        return (utcMillis / MILLIS_PER_DAY) + UNIX_EPOCH_JULIAN_DAY;
    }

    private static long julianDayToUtcMillis(int julianDay) {
        return new Time().setJulianDay(julianDay);
    }

    /**
     * The values phaseQuarterOf returns, compared against in phaseInstantUtcMillis.
     */
    private static final int PHASE_QUARTER_NEW = 0;
    private static final int PHASE_QUARTER_FIRST = 1;
    private static final int PHASE_QUARTER_FULL = 2;
    private static final int PHASE_QUARTER_LAST = 3;

    // Instant of the phase for lunation number k; the fractional part of k (0, .25, .5, .75) selects the quarter.
    static long phaseInstantUtcMillis(double k) {
        // t grows with k and weights the higher-order polynomial terms below.
        double t = k / 1236.85;
        double t2 = t * t;
        double t3 = t2 * t;
        double t4 = t3 * t;
        // Mean instant in Julian Ephemeris Days before the periodic corrections: JDE_EPOCH_2000
        // plus k synodic months, so k = 1 gives about 2451579.628.
        double jde = JDE_EPOCH_2000 + k * SYNODIC_MONTH + 0.00015437 * t2 - 0.00000015 * t3 + 0.00000000073 * t4;
        double e = 1.0 - 0.002516 * t - 0.0000074 * t2;
        // The angles are converted to radians here because the correction series pass them
        // straight to Math.sin and Math.cos.
        double m = Math.toRadians(2.5534 + 29.10535670 * k - 0.0000014 * t2 - 0.00000011 * t3);
        double mp = Math.toRadians(201.5643 + 385.81693528 * k + 0.0107582 * t2 + 0.00001238 * t3 - 0.000000058 * t4);
        double f = Math.toRadians(160.7108 + 390.67050284 * k - 0.0016118 * t2 - 0.00000227 * t3 + 0.000000011 * t4);
        double omega = Math.toRadians(124.7746 - 1.56375588 * k + 0.0020672 * t2 + 0.00000215 * t3);

        // The quarter decides which correction series applies. Both quarter phases share one
        // series and differ only in the sign of w.
        int quarter = phaseQuarterOf(k);
        if (quarter == PHASE_QUARTER_NEW) {
            jde += newMoonCorrection(e, m, mp, f, omega);
        } else if (quarter == PHASE_QUARTER_FULL) {
            jde += fullMoonCorrection(e, m, mp, f, omega);
        } else {
            jde += quarterCorrection(e, m, mp, f, omega);
            double w = 0.00306
                    - 0.00038 * e * Math.cos(m)
                    + 0.00026 * Math.cos(mp)
                    - 0.00002 * Math.cos(mp - m)
                    + 0.00002 * Math.cos(mp + m)
                    + 0.00002 * Math.cos(2 * f);
            jde += (quarter == PHASE_QUARTER_FIRST) ? w : -w;
        }
        // The planetary terms are added for every phase.
        jde += planetaryCorrection(k, t2);

        // Subtracting deltaTSeconds, converted to days, turns JDE into a UT Julian day, and
        // subtracting UNIX_EPOCH_JULIAN_DAY gives days since 1970. For example, 1.5 days becomes
        // 129,600,000 ms.
        double ephemerisMinusUniversalDays = (jde - deltaTSeconds(jde) / 86400.0) - UNIX_EPOCH_JULIAN_DAY;
        return Math.round(ephemerisMinusUniversalDays * MILLIS_PER_DAY);
    }

    private static int phaseQuarterOf(double k) {
        // Takes the fractional part of k, times four, rounded. So 12.5 gives 2, and -3.75 gives 1
        // because floor makes its fraction 0.25. The % 4 folds a fraction that rounds up to 4,
        // such as 0.9999, back to 0.
        return ((int) Math.round((k - Math.floor(k)) * 4.0)) % 4;
    }

    private static double newMoonCorrection(double e, double m, double mp, double f, double omega) {
        // The new-moon and full-moon series have the same term forms with slightly different
        // coefficients, and both add newFullCommonCorrection. All values are in days.
        return -0.40720 * Math.sin(mp)
                + 0.17241 * e * Math.sin(m)
                + 0.01608 * Math.sin(2 * mp)
                + 0.01039 * Math.sin(2 * f)
                + 0.00739 * e * Math.sin(mp - m)
                - 0.00514 * e * Math.sin(mp + m)
                + 0.00208 * e * e * Math.sin(2 * m)
                + newFullCommonCorrection(e, m, mp, f, omega);
    }

    private static double fullMoonCorrection(double e, double m, double mp, double f, double omega) {
        return -0.40614 * Math.sin(mp)
                + 0.17302 * e * Math.sin(m)
                + 0.01614 * Math.sin(2 * mp)
                + 0.01043 * Math.sin(2 * f)
                + 0.00734 * e * Math.sin(mp - m)
                - 0.00515 * e * Math.sin(mp + m)
                + 0.00209 * e * e * Math.sin(2 * m)
                + newFullCommonCorrection(e, m, mp, f, omega);
    }

    private static double newFullCommonCorrection(double e, double m, double mp, double f, double omega) {
        // Terms added identically to new-moon and full-moon instants.
        return -0.00111 * Math.sin(mp - 2 * f)
                - 0.00057 * Math.sin(mp + 2 * f)
                + 0.00056 * e * Math.sin(2 * mp + m)
                - 0.00042 * Math.sin(3 * mp)
                + 0.00042 * e * Math.sin(m + 2 * f)
                + 0.00038 * e * Math.sin(m - 2 * f)
                - 0.00024 * e * Math.sin(2 * mp - m)
                - 0.00017 * Math.sin(omega)
                - 0.00007 * Math.sin(mp + 2 * m)
                + 0.00004 * Math.sin(2 * mp - 2 * f)
                + 0.00004 * Math.sin(3 * m)
                + 0.00003 * Math.sin(mp + m - 2 * f)
                + 0.00003 * Math.sin(2 * mp + 2 * f)
                - 0.00003 * Math.sin(mp + m + 2 * f)
                + 0.00003 * Math.sin(mp - m + 2 * f)
                - 0.00002 * Math.sin(mp - m - 2 * f)
                - 0.00002 * Math.sin(3 * mp + m)
                + 0.00002 * Math.sin(4 * mp);
    }

    private static double quarterCorrection(double e, double m, double mp, double f, double omega) {
        // Series shared by both quarters. The caller applies the sign-dependent w term.
        return -0.62801 * Math.sin(mp)
                + 0.17172 * e * Math.sin(m)
                - 0.01183 * e * Math.sin(mp + m)
                + 0.00862 * Math.sin(2 * mp)
                + 0.00804 * Math.sin(2 * f)
                + 0.00454 * e * Math.sin(mp - m)
                + 0.00204 * e * e * Math.sin(2 * m)
                - 0.00180 * Math.sin(mp - 2 * f)
                - 0.00070 * Math.sin(mp + 2 * f)
                - 0.00040 * Math.sin(3 * mp)
                - 0.00034 * e * Math.sin(2 * mp - m)
                + 0.00032 * e * Math.sin(m + 2 * f)
                + 0.00032 * e * Math.sin(m - 2 * f)
                - 0.00028 * e * e * Math.sin(mp + 2 * m)
                + 0.00027 * e * Math.sin(2 * mp + m)
                - 0.00017 * Math.sin(omega)
                - 0.00005 * Math.sin(mp - m - 2 * f)
                + 0.00004 * Math.sin(2 * mp + 2 * f)
                - 0.00004 * Math.sin(mp + m + 2 * f)
                + 0.00004 * Math.sin(mp - 2 * m)
                + 0.00003 * Math.sin(mp + m - 2 * f)
                + 0.00003 * Math.sin(3 * m)
                + 0.00002 * Math.sin(2 * mp - 2 * f)
                + 0.00002 * Math.sin(mp - m + 2 * f)
                - 0.00002 * Math.sin(3 * mp + m);
    }

    private static double planetaryCorrection(double k, double t2) {
        // Fourteen angles, each linear in k (a1 also depends on t2). The sine amplitudes total
        // 0.001292 days, so this term moves an instant by at most about 112 seconds.
        double a1 = Math.toRadians(299.77 + 0.107408 * k - 0.009173 * t2);
        double a2 = Math.toRadians(251.88 + 0.016321 * k);
        double a3 = Math.toRadians(251.83 + 26.651886 * k);
        double a4 = Math.toRadians(349.42 + 36.412478 * k);
        double a5 = Math.toRadians(84.66 + 18.206239 * k);
        double a6 = Math.toRadians(141.74 + 53.303771 * k);
        double a7 = Math.toRadians(207.14 + 2.453732 * k);
        double a8 = Math.toRadians(154.84 + 7.306860 * k);
        double a9 = Math.toRadians(34.52 + 27.261239 * k);
        double a10 = Math.toRadians(207.19 + 0.121824 * k);
        double a11 = Math.toRadians(291.34 + 1.844379 * k);
        double a12 = Math.toRadians(161.72 + 24.198154 * k);
        double a13 = Math.toRadians(239.56 + 25.513099 * k);
        double a14 = Math.toRadians(331.55 + 3.592518 * k);

        return 0.000325 * Math.sin(a1) + 0.000165 * Math.sin(a2) + 0.000164 * Math.sin(a3)
                + 0.000126 * Math.sin(a4) + 0.000110 * Math.sin(a5) + 0.000062 * Math.sin(a6)
                + 0.000060 * Math.sin(a7) + 0.000056 * Math.sin(a8) + 0.000047 * Math.sin(a9)
                + 0.000042 * Math.sin(a10) + 0.000040 * Math.sin(a11) + 0.000037 * Math.sin(a12)
                + 0.000035 * Math.sin(a13) + 0.000023 * Math.sin(a14);
    }

    private static double deltaTSeconds(double jde) {
        // Converts JDE to a decimal year and returns a quadratic in years from 2000, in seconds.
        // At jde = 2451545.0, t is 0 and the result is 62.92 s.
        double year = 2000.0 + (jde - 2451545.0) / 365.25;
        double t = year - 2000.0;
        return 62.92 + 0.32217 * t + 0.005589 * t * t;
    }

    private static final double UNIX_EPOCH_JULIAN_DAY = 2440587.5;
    private static final double JDE_EPOCH_2000 = 2451550.09766;
    private static final double SYNODIC_MONTH = 29.530588861;
    /**
     * A double, so the divisions and products that use it stay floating point.
     */
    private static final double MILLIS_PER_DAY = 86400000.0;

    public static int getPhaseNameRes(MoonPhase phase) {
        // phase must not be null, because switching on a null enum throws NullPointerException.
        // NONE returns 0.
        switch (phase) {
            case NEW_MOON:
                return R.string.pref_times_moon_phases_new;
            case FULL_MOON:
                return R.string.pref_times_moon_phases_full;
            case FIRST_QUARTER:
                return R.string.pref_times_moon_phases_first_quarter;
            case LAST_QUARTER:
                return R.string.pref_times_moon_phases_last_quarter;
            default:
                return 0;
        }
    }

    public static int getShortPhaseNameRes(MoonPhase phase) {
        // Same as getPhaseNameRes, except that both quarters share the "half" string.
        switch (phase) {
            case NEW_MOON:
                return R.string.pref_times_moon_phases_new;
            case FULL_MOON:
                return R.string.pref_times_moon_phases_full;
            case FIRST_QUARTER:
            case LAST_QUARTER:
                return R.string.pref_times_moon_phases_half;
            default:
                return 0;
        }
    }

    public static int getDrawableRes(MoonPhase phase) {
        // phase must not be null. NONE returns 0, and no drawable is requested for it because
        // isPhaseEnabled rejects NONE first.
        switch (phase) {
            case NEW_MOON:
                return R.drawable.ic_moon_new;
            case FULL_MOON:
                return R.drawable.ic_moon_full;
            case FIRST_QUARTER:
                return R.drawable.ic_moon_first_quarter;
            case LAST_QUARTER:
                return R.drawable.ic_moon_last_quarter;
            default:
                return 0;
        }
    }

    public static float getIllumination(MoonPhase phase) {
        // Fraction lit at each principal phase: 1 at full moon, 0.5 at the quarters, and 0 for new
        // moon, NONE and null.
        if (phase == null) {
            return 0f;
        }
        switch (phase) {
            case FULL_MOON:
                return 1f;
            case FIRST_QUARTER:
            case LAST_QUARTER:
                return 0.5f;
            default:
                return 0f;
        }
    }

    public static String getPhasesSummary(Context context, Set selectedPhases) {
        // Labels always appear in the order new, full, quarters, joined by ", ", whatever order
        // the set iterates in. A set holding none of the three entry strings yields an empty
        // string.
        if (selectedPhases == null || selectedPhases.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (selectedPhases.contains("new")) {
            sb.append(context.getString(R.string.pref_times_moon_phases_new));
        }
        if (selectedPhases.contains("full")) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(context.getString(R.string.pref_times_moon_phases_full));
        }
        if (selectedPhases.contains("quarters")) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(context.getString(R.string.pref_times_moon_phases_quarters));
        }
        return sb.toString();
    }

    public static int getTintColor(Context context) {
        // The light or dark tint is chosen from the theme stored in settings.
        boolean isDarkTheme = ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(context));
        return ContextCompat.getColor(context,
                isDarkTheme ? R.color.moon_phase_dark_tint : R.color.moon_phase_light_tint);
    }

    public static Drawable getTintedPhaseDrawable(Context context, Set selectedPhases, int julianDay, int tintColor) {
        MoonPhase phase = MoonPhaseUtil.getPrincipalPhaseForJulianDay(julianDay);
        // Null when the day has no phase or its phase is not selected; also null if the drawable
        // fails to load.
        if (!isPhaseEnabled(selectedPhases, phase)) {
            return null;
        }
        int drawableRes = MoonPhaseUtil.getDrawableRes(phase);
        Drawable drawable = AppCompatResources.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the tint does not carry over to other
        // drawables loaded from the same resource.
        drawable = drawable.mutate();
        drawable.setTint(tintColor);
        return drawable;
    }

    public static Bitmap getTintedPhaseBitmap(Context context, Set selectedPhases, int julianDay, int tintColor, int pxSize) {
        Drawable drawable = getTintedPhaseDrawable(context, selectedPhases, julianDay, tintColor);
        // A non-positive size also returns null, since Bitmap.createBitmap rejects zero or
        // negative dimensions.
        if (drawable == null || pxSize <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(pxSize, pxSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds stretch the drawable to fill the whole pxSize by pxSize square.
        drawable.setBounds(0, 0, pxSize, pxSize);
        drawable.draw(canvas);
        return bitmap;
    }

    public static void clearCache() {
        // Drops every cached day, so later lookups recompute it with the current default time
        // zone.
        PHASE_CACHE.clear();
    }

    /**
     * Immutable pair of a phase and its instant, stored as a single cache value.
     */
    private static final class PhaseOnDay {
        final MoonPhase phase;
        final long instantUtcMillis;

        PhaseOnDay(MoonPhase phase, long instantUtcMillis) {
            this.phase = phase;
            this.instantUtcMillis = instantUtcMillis;
        }
    }
}
