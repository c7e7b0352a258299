package com.welmerel.bizcal.util.specialcalendars;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.format.Time;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.ThemeUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Computes the major moon phases for any date and maps each one to a drawable. The date and time of each
 * new/full/quarter moon is computed with the lunar phase algorithm from Meeus' "Astronomical Algorithms".
 * Results are cached per Julian day.
 */
public abstract class MoonPhaseUtil {

    /**
     * Stored setting values. isPhaseEnabled and getPhasesSummary match these exact strings, so
     * renaming one means stored selections no longer match.
     */
    public static final String[] PHASE_ENTRY_VALUES = {"new", "full", "quarters"};

    // Mean length of one synodic month in days.
    private static final double SYNODIC_MONTH_DAYS = 29.530588861;
    // Julian Ephemeris Day of the mean new moon near the J2000.0 epoch.
    private static final double NEW_MOON_EPOCH_TT = 2451550.09766;

    // Sentinel stored for days that contain no principal phase.
    private static final MoonPhaseOnDay NONE_ON_DAY = new MoonPhaseOnDay(MoonPhase.NONE, Long.MIN_VALUE);

    // Cache of the phase-on-day result per Julian day, kept as an access-ordered LRU map of at most 512 entries.
    private static final Map<Integer, MoonPhaseOnDay> PHASE_CACHE = Collections.synchronizedMap(
            new LinkedHashMap<Integer, MoonPhaseOnDay>(64, 0.75f, true) {
                // Access order makes get() reorder entries, so even reads must go through the
                // synchronized wrapper.
                @Override
                protected boolean removeEldestEntry(Map.Entry<Integer, MoonPhaseOnDay> eldest) {
                    // Once a put pushes the size past 512, the least recently used day is dropped.
                    return size() > 512;
                }
            });

    public static Set<String> getSelectedPhases(Context context) {
        return Settings.SpecialCalendars.getMoonPhases(context);
    }

    /**
     * Joins labels in the fixed order new, full, quarters, whatever the set's iteration order.
     * Null or empty gives "", and unknown keys are ignored.
     */
    public static String getPhasesSummary(Context context, Set<String> phases) {
        if (phases == null || phases.isEmpty()) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            if (phases.contains("new")) {
                builder.append(context.getString(R.string.pref_times_moon_phases_new));
            }
            if (phases.contains("full")) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(context.getString(R.string.pref_times_moon_phases_full));
            }
            if (phases.contains("quarters")) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(context.getString(R.string.pref_times_moon_phases_quarters));
            }
            return builder.toString();
        }
    }

    /**
     * False for null arguments and for NONE, so days without a phase are filtered out. Both
     * quarters share the single "quarters" key.
     */
    public static boolean isPhaseEnabled(Set<String> phases, MoonPhase phase) {
        if (phases == null || phase == null) {
            return false;
        }

        switch (phase) {
            case NEW_MOON:
                return phases.contains("new");
            case FULL_MOON:
                return phases.contains("full");
            case FIRST_QUARTER:
            case LAST_QUARTER:
                return phases.contains("quarters");
            case NONE:
            default:
                return false;
        }
    }

    public static MoonPhase getPrincipalPhaseForJulianDay(int julianDay) {
        return phaseOnDay(julianDay).phase;
    }

    /** UTC instant (unix millis) of the event that makes the principal phase of the given day. */
    public static long getPrincipalPhaseInstantUtcMillis(int julianDay) {
        // Long.MIN_VALUE for a day with no principal phase, taken from the cached sentinel.
        return phaseOnDay(julianDay).instantUtcMillis;
    }

    /**
     * Approximate illuminated fraction of the moon for the given phase, in [0, 1]. New moon maps to 0.0, first/last
     * quarter to 0.5 and full moon to 1.0.
     */
    public static float getIllumination(MoonPhase phase) {
        if (phase == null) {
            return 0.0f;
        }

        switch (phase) {
            case NEW_MOON:
                return 0.0f;
            case FIRST_QUARTER:
            case LAST_QUARTER:
                return 0.5f;
            case FULL_MOON:
                return 1.0f;
            case NONE:
            default:
                return 0.0f;
        }
    }

    /**
     * Whether the given phase is treated as waxing. Only the last quarter counts as waning.
     */
    public static boolean isWaxing(MoonPhase phase) {
        // NONE and null also count as waxing, since anything other than LAST_QUARTER returns true.
        return phase != MoonPhase.LAST_QUARTER;
    }

    /** Unix-millis instant (UTC) of the next new moon strictly after the given time, or Long.MIN_VALUE if it cannot be found. */
    public static long nextNewMoonUtcMillis(long afterUtcMillis) {
        return nextPhaseInstantAfter(afterUtcMillis, 0.0);
    }

    /** Unix-millis instant (UTC) of the next full moon strictly after the given time, or Long.MIN_VALUE if it cannot be found. */
    public static long nextFullMoonUtcMillis(long afterUtcMillis) {
        return nextPhaseInstantAfter(afterUtcMillis, 0.5);
    }

    /**
     * Given the current phase, decide which event comes next: the full moon ({@code true}) or the new moon
     * ({@code false}). New and first-quarter lead to full moon; full and last-quarter lead to new moon.
     */
    public static boolean nextLineShowsFullMoon(MoonPhase phase) {
        return phase == MoonPhase.NEW_MOON || phase == MoonPhase.FIRST_QUARTER;
    }

    /**
     * targetQuarter is the fractional lunation offset: 0.0 for new moon, 0.5 for full moon.
     */
    private static long nextPhaseInstantAfter(long afterUtcMillis, double targetQuarter) {
        double julianDay = unixMillisToJulianDay(afterUtcMillis);
        // Start one lunation before the one containing the given time and return the first matching phase that lies
        // strictly after it.
        long k0 = (long) Math.floor((julianDay - NEW_MOON_EPOCH_TT) / SYNODIC_MONTH_DAYS);
        // Scans lunations k0 - 1 through k0 + 14, sixteen in all. Starting one early is a margin
        // against the periodic corrections moving an instant across afterUtcMillis.
        for (long k = k0 - 1; k < k0 - -15; k++) {
            long ms = phaseInstantUtcMillis(k + targetQuarter);
            if (ms > afterUtcMillis) {
                return ms;
            }
        }
        // Only reached if none of the sixteen lunations gives an instant after afterUtcMillis.
        return Long.MIN_VALUE;
    }

    /**
     * Entries keep the day boundaries of the default time zone at the time they were computed.
     * Clearing forces recomputation.
     */
    public static void clearCache() {
        PHASE_CACHE.clear();
    }

    private static MoonPhaseOnDay phaseOnDay(int julianDay) {
        Map<Integer, MoonPhaseOnDay> cache = PHASE_CACHE;
        // Lookup and put are separate locked calls, so two threads may compute the same day. Both
        // store an equal result, and the sentinel is cached as well, so days without a phase are
        // also computed once.
        MoonPhaseOnDay phaseOnDay = cache.get(julianDay);
        if (phaseOnDay == null) {
            phaseOnDay = findPrincipalPhaseOnDay(julianDay);
            cache.put(julianDay, phaseOnDay);
        }
        return phaseOnDay;
    }

    /**
     * Checks the 12 phase instants of three lunations for one inside [dayStart, dayEnd).
     * Consecutive phases are about 7.4 days apart (29.53 / 4), so at most one falls in a day and
     * the first hit is the answer.
     */
    private static MoonPhaseOnDay findPrincipalPhaseOnDay(int julianDay) {
        long dayStartMillis = julianDayToUtcMillis(julianDay);
        // Time() uses the default time zone, so the boundaries are local midnights. The end comes
        // from the next day rather than start + 24 h because a day can be 23 or 25 hours long.
        long dayEndMillis = julianDayToUtcMillis(julianDay + 1);

        // Find the lunation index k whose new moon is closest to the middle of the day.
        double midJulianDay = unixMillisToJulianDay((dayStartMillis + dayEndMillis) / 2);
        // Rounding picks the nearest mean new moon, so the day's middle lies within about ±14.8
        // days of it. Lunations k - 1, k and k + 1 cover phases from about 29.5 days before to 52
        // days after that new moon.
        long k = Math.round((midJulianDay - NEW_MOON_EPOCH_TT) / SYNODIC_MONTH_DAYS);

        // Check this lunation and the ones directly before and after, since their phases may also fall on this day.
        for (long kk = k - 1; kk <= k + 1; kk++) {
            for (int quarter = 0; quarter < 4; quarter++) {
                long instantMillis = phaseInstantUtcMillis(kk + quarter * 0.25);
                if (instantMillis >= dayStartMillis && instantMillis < dayEndMillis) {
                    return new MoonPhaseOnDay(phaseForQuarter(quarter), instantMillis);
                }
            }
        }

        return NONE_ON_DAY;
    }

    private static MoonPhase phaseForQuarter(int quarter) {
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

    /**
     * UTC instant, in unix millis, of the moon phase at fractional position {@code k} of the lunation series. Integer
     * {@code k} gives new moons, {@code k + 0.25}/{@code 0.5}/{@code 0.75} give first/full/last quarters. Ported from
     * Meeus, "Astronomical Algorithms", Chapter 49.
     */
    static long phaseInstantUtcMillis(double k) {
        // t is time in Julian centuries from J2000, at 1236.85 lunations per century. For example,
        // k = 1236.85 gives t = 1.
        double t = k / 1236.85;
        double t2 = t * t;
        double t3 = t2 * t;
        double t4 = t3 * t;

        // Julian Ephemeris Day of the mean (un-corrected) phase, in TT.
        double jde = NEW_MOON_EPOCH_TT + SYNODIC_MONTH_DAYS * k + 0.00015437 * t2 - 0.00000015 * t3 + 0.00000000073 * t4;

        // Eccentricity correction for Earth's orbit.
        double e = 1 - 0.002516 * t - 0.0000074 * t2;

        // Mean anomaly of the sun, mean anomaly of the moon and the moon's argument of latitude, in radians.
        double sunMeanAnomaly = Math.toRadians(2.5534d + 29.10535670 * k - 0.0000014 * t2 - 0.00000011 * t3);
        double moonMeanAnomaly = Math.toRadians(201.5643d + 385.81693528 * k + 0.0107582 * t2 + 0.00001238 * t3 - 0.000000058 * t4);
        double moonArgLatitude = Math.toRadians(160.7108d + 390.67050284 * k - 0.0016118 * t2 - 0.00000227 * t3 + 0.000000011 * t4);
        // Longitude of the moon's ascending node.
        double moonNodeAscension = Math.toRadians(124.7746d - 1.56375588 * k + 0.0020672 * t2 + 0.00000215 * t3);

        // The fraction of k selects which correction series applies.
        int quarter = phaseQuarterOf(k);
        if (quarter == 0) {
            jde += newMoonCorrection(e, sunMeanAnomaly, moonMeanAnomaly, moonArgLatitude, moonNodeAscension);
        } else if (quarter == 2) {
            jde += fullMoonCorrection(e, sunMeanAnomaly, moonMeanAnomaly, moonArgLatitude, moonNodeAscension);
        } else { // FIRST_QUARTER (1) or LAST_QUARTER (3)
            jde += quarterCorrection(e, sunMeanAnomaly, moonMeanAnomaly, moonArgLatitude, moonNodeAscension);
            double w = 0.00306
                    - 0.00038 * e * Math.cos(sunMeanAnomaly)
                    + 0.00026 * Math.cos(moonMeanAnomaly)
                    - 0.00002 * Math.cos(moonMeanAnomaly - sunMeanAnomaly)
                    + 0.00002 * Math.cos(moonMeanAnomaly + sunMeanAnomaly)
                    + 0.00002 * Math.cos(2 * moonArgLatitude);
            // The additive term is added at first quarter and subtracted at last quarter.
            jde += (quarter == 1) ? +w : -w;
        }

        // Planetary perturbations.
        jde += planetaryCorrection(k, t2);

        // Convert Terrestrial/Dynamical Time back to Universal Time (UTC) and to unix millis.
        jde -= deltaTSeconds(jde) / 86400.0;
        // 2440587.5 is the Julian day of the Unix epoch. For example, jde 2440588.5 gives
        // 86,400,000 ms.
        return Math.round((jde - 2440587.5) * 86_400_000L);
    }

    private static int phaseQuarterOf(double k) {
        // Example: k = -2.25 gives floor -3, fraction 0.75, result 3 (last quarter). floor keeps
        // negative k right, and % 4 folds a fraction that rounds up to 4 back to 0.
        return (int) Math.round((k - Math.floor(k)) * 4) % 4;
    }

    private static double newMoonCorrection(double e, double m, double mp, double f, double om) {
        double correction = -0.40720 * Math.sin(mp)
                + 0.17241 * e * Math.sin(m)
                + 0.01608 * Math.sin(2 * mp)
                + 0.01039 * Math.sin(2 * f)
                + 0.00739 * e * Math.sin(mp - m)
                - 0.00514 * e * Math.sin(mp + m)
                + 0.00208 * e * e * Math.sin(2 * m);
        return correction + newFullCommonCorrection(e, m, mp, f, om);
    }

    private static double fullMoonCorrection(double e, double m, double mp, double f, double om) {
        double correction = -0.40614 * Math.sin(mp)
                + 0.17302 * e * Math.sin(m)
                + 0.01614 * Math.sin(2 * mp)
                + 0.01043 * Math.sin(2 * f)
                + 0.00734 * e * Math.sin(mp - m)
                - 0.00515 * e * Math.sin(mp + m)
                + 0.00209 * e * e * Math.sin(2 * m);
        return correction + newFullCommonCorrection(e, m, mp, f, om);
    }

    private static double newFullCommonCorrection(double e, double m, double mp, double f, double om) {
        return -0.00111 * Math.sin(mp - 2 * f)
                - 0.00057 * Math.sin(mp + 2 * f)
                + 0.00056 * e * Math.sin(2 * mp + m)
                - 0.00042 * Math.sin(3 * mp)
                + 0.00042 * e * Math.sin(m + 2 * f)
                + 0.00038 * e * Math.sin(m - 2 * f)
                - 0.00024 * e * Math.sin(2 * mp - m)
                - 0.00017 * Math.sin(om)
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

    private static double quarterCorrection(double e, double m, double mp, double f, double om) {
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
                - 0.00017 * Math.sin(om)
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
        double a1 = Math.toRadians(299.77d + 0.107408 * k - 0.009173 * t2);
        double a2 = Math.toRadians(251.88d + 0.016321 * k);
        double a3 = Math.toRadians(251.83d + 26.651886 * k);
        double a4 = Math.toRadians(349.42d + 36.412478 * k);
        double a5 = Math.toRadians(84.66d + 18.206239 * k);
        double a6 = Math.toRadians(141.74d + 53.303771 * k);
        double a7 = Math.toRadians(207.14d + 2.453732 * k);
        double a8 = Math.toRadians(154.84d + 7.306860 * k);
        double a9 = Math.toRadians(34.52d + 27.261239 * k);
        double a10 = Math.toRadians(207.19d + 0.121824 * k);
        double a11 = Math.toRadians(291.34d + 1.844379 * k);
        double a12 = Math.toRadians(161.72d + 24.198154 * k);
        double a13 = Math.toRadians(239.56d + 25.513099 * k);
        double a14 = Math.toRadians(331.55d + 3.592518 * k);

        return 0.000325 * Math.sin(a1)
                + 0.000165 * Math.sin(a2)
                + 0.000164 * Math.sin(a3)
                + 0.000126 * Math.sin(a4)
                + 0.000110 * Math.sin(a5)
                + 0.000062 * Math.sin(a6)
                + 0.000060 * Math.sin(a7)
                + 0.000056 * Math.sin(a8)
                + 0.000047 * Math.sin(a9)
                + 0.000042 * Math.sin(a10)
                + 0.000040 * Math.sin(a11)
                + 0.000037 * Math.sin(a12)
                + 0.000035 * Math.sin(a13)
                + 0.000023 * Math.sin(a14);
    }

    private static long julianDayToUtcMillis(int julianDay) {
        Time time = new Time();
        return time.setJulianDay(julianDay);
    }

    /** Difference between Dynamical Time and Universal Time (Delta T), in seconds, for a given JDE (Terrestrial Time). */
    private static double deltaTSeconds(double jde) {
        // y is a decimal year. At jde 2451545.0, y = 2000 and the result is 62.92 s.
        double y = 2000 + (jde - 2451545.0) / 365.25;
        return 62.92 + 0.32217 * (y - 2000) + 0.005589 * (y - 2000) * (y - 2000);
    }

    private static double unixMillisToJulianDay(long unixMillis) {
        // 0 ms gives 2440587.5, and each further day adds 1.0.
        return unixMillis / 86_400_000.0 + 2440587.5;
    }

    public static int getTintColor(Context context) {
        return getTintColor(context, ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(context)));
    }

    public static int getTintColor(Context context, boolean darkTheme) {
        return ContextCompat.getColor(context, darkTheme ? R.color.moon_phase_dark_tint : R.color.moon_phase_light_tint);
    }

    /**
     * Dark text implies a light background, so the light-theme tint is chosen, and the reverse for
     * light text.
     */
    public static int getTintColorForTextColor(Context context, int textColor) {
        return getTintColor(context, !SharedColorUtil.isColorDark(textColor));
    }

    /**
     * A null phase throws NullPointerException in the switch. NONE gives 0, which is not a
     * drawable id.
     */
    public static int getDrawableRes(MoonPhase phase) {
        switch (phase) {
            case NEW_MOON:
                return R.drawable.ic_moon_new;
            case FULL_MOON:
                return R.drawable.ic_moon_full;
            case FIRST_QUARTER:
                return R.drawable.ic_moon_first_quarter;
            case LAST_QUARTER:
                return R.drawable.ic_moon_last_quarter;
            case NONE:
            default:
                return 0;
        }
    }

    /**
     * Returns the tinted phase graphic for the given day's phase, or null if there is no event or it was
     * disabled in the settings.
     */
    public static Drawable getTintedPhaseDrawable(Context context, Set<String> selectedPhases, int julianDay, int tintColor) {
        MoonPhase phase = getPrincipalPhaseForJulianDay(julianDay);
        // NONE is rejected here, so getDrawableRes below never returns 0 on this path.
        if (!isPhaseEnabled(selectedPhases, phase)) {
            return null;
        }

        Drawable drawable = AppCompatResources.getDrawable(context, getDrawableRes(phase));
        if (drawable == null) {
            return null;
        }

        // Mutate so the tint does not affect other users of the same drawable.
        drawable = drawable.mutate();
        drawable.setTint(tintColor);
        return drawable;
    }

    /**
     * Renders the tinted phase graphic for the given day's phase into a bitmap of {@code sizePx} pixels. Returns null if
     * there is no event, it was disabled in the settings or the size is not positive.
     */
    public static Bitmap getTintedPhaseBitmap(Context context, Set<String> selectedPhases, int julianDay, int tintColor, int sizePx) {
        Drawable drawable = getTintedPhaseDrawable(context, selectedPhases, julianDay, tintColor);
        if (drawable == null || sizePx <= 0) {
            return null;
        }

        // ARGB_8888 keeps the transparent parts of the drawable transparent.
        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, sizePx, sizePx);
        drawable.draw(canvas);
        return bitmap;
    }

    public static int getPhaseNameRes(MoonPhase phase) {
        switch (phase) {
            case NEW_MOON:
                return R.string.pref_times_moon_phases_new;
            case FULL_MOON:
                return R.string.pref_times_moon_phases_full;
            case FIRST_QUARTER:
                return R.string.pref_times_moon_phases_first_quarter;
            case LAST_QUARTER:
                return R.string.pref_times_moon_phases_last_quarter;
            case NONE:
            default:
                return 0;
        }
    }

    /**
     * Both quarters share one "half" label, unlike getPhaseNameRes.
     */
    public static int getShortPhaseNameRes(MoonPhase phase) {
        switch (phase) {
            case NEW_MOON:
                return R.string.pref_times_moon_phases_new;
            case FULL_MOON:
                return R.string.pref_times_moon_phases_full;
            case FIRST_QUARTER:
            case LAST_QUARTER:
                return R.string.pref_times_moon_phases_half;
            case NONE:
            default:
                return 0;
        }
    }
}
