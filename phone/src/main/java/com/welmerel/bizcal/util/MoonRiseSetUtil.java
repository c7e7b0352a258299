/*
 * Estimates moonrise and moonset at a location within the 24 hours after a given UTC instant.
 * getRiseSet samples moonAltitude hourly. moonAltitude builds a rough moon position from angles
 * that are linear in days, rotates it by angle E into right ascension and declination, and
 * converts that into a refracted altitude. Crossings come from a quadratic fitted through three
 * consecutive samples.
 */
package com.welmerel.bizcal.util;

public abstract class MoonRiseSetUtil {

    // Samples the moon altitude every hour and fits a parabola over each pair of intervals to find horizon crossings.
    public static long[] getRiseSet(long dayUtcStartMillis, double latDegrees, double lonDegrees) {
        // Altitudes are shifted by MOON_REFRACTION_HORIZON so that zero marks a crossing. h0 is
        // the sample at hour 0.
        double h0 = moonAltitude(dayUtcStartMillis, latDegrees, lonDegrees) - MOON_REFRACTION_HORIZON;

        double rise = -1.0;
        double set = -1.0;

        // Each pass fits hours h-1, h and h+1 with x running from -1 to 1. Stepping by two hours
        // (h = 1, 3, …, 23) lets neighbouring windows share an end sample.
        for (int h = HOURS_FROM_MIDNIGHT; h <= 24; h += 2) {
            double h1 = moonAltitude(dayUtcStartMillis + hourMillis(h), latDegrees, lonDegrees) - MOON_REFRACTION_HORIZON;
            double h2 = moonAltitude(dayUtcStartMillis + hourMillis(h + 1), latDegrees, lonDegrees) - MOON_REFRACTION_HORIZON;

            double a = (h0 + h2) / 2 - h1;
            double b = (h2 - h0) / 2;
            double xe = -b / (2 * a);
            double ye = (a * xe + b) * xe + h1;
            double d = b * b - 4 * a * h1;
            double x1 = 0;
            double x2 = 0;
            int roots = 0;
            if (d >= 0) {
                // Dividing by Math.abs(a) keeps x1 at or below x2.
                double dx = Math.sqrt(d) / (Math.abs(a) * 2);
                x1 = xe - dx;
                x2 = xe + dx;
                if (Math.abs(x1) <= 1) {
                    roots++;
                }
                if (Math.abs(x2) <= 1) {
                    roots++;
                }
                // With one counted root and x1 left of the window, that root is x2, so x1 takes
                // its value.
                if (x1 < -1) {
                    x1 = x2;
                }
            }
            if (roots == 1) {
                // A window that starts below the horizon is rising. For example, h = 5 and x1 =
                // 0.4 gives a rise at 5.4 hours.
                if (h0 < 0) {
                    rise = h + x1;
                } else {
                    set = h + x1;
                }
            } else if (roots == 2) {
                // A vertex below the horizon means the moon dips and returns, so x1 is the set and
                // x2 the rise; otherwise the reverse.
                rise = h + (ye < 0 ? x2 : x1);
                set = h + (ye < 0 ? x1 : x2);
            }

            if (rise >= 0 && set >= 0) {
                break;
            }

            h0 = h2;
        }

        // -1 means no crossing within the 24 hours. A rise at 5.4 hours adds 19,440,000 ms.
        long riseMillis = rise >= 0 ? dayUtcStartMillis + hourMillis(rise) : -1L;
        long setMillis = set >= 0 ? dayUtcStartMillis + hourMillis(set) : -1L;
        return new long[]{riseMillis, setMillis};
    }

    private static double moonAltitude(long dayUtcStartMillis, double latDegrees, double lonDegrees) {
        double lat = latDegrees * RAD;
        double lng = lonDegrees * RAD;
        double d = toDays(dayUtcStartMillis);
        double l = RAD * (13.176396 * d + 218.316);
        double mm = RAD * (13.064993 * d + 134.963);
        double f = RAD * (13.229350 * d + 93.272);

        double lonMoon = l + 6.289 * RAD * Math.sin(mm);
        double latMoon = 5.128 * RAD * Math.sin(f);

        double ra = rightAscension(lonMoon, latMoon);
        double dec = declination(lonMoon, latMoon);
        // siderealTime subtracts its second argument, so passing -lng adds the east longitude.
        double h = siderealTime(d, -lng) - ra;

        double alt = altitude(h, lat, dec);
        alt = alt + astroRefraction(alt);

        return alt;
    }

    private static double altitude(double h, double lat, double dec) {
        return Math.asin(Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(h));
    }

    private static double siderealTime(double d, double lng) {
        return RAD * (280.16 + 360.9856235 * d) - lng;
    }

    private static double astroRefraction(double alt) {
        // Negative altitudes are clamped to 0, so below the horizon the correction is the horizon
        // value.
        alt = alt < 0 ? 0 : alt;
        return 0.0002967 / Math.tan(alt + 0.00312536 / (alt + 0.08901179));
    }

    private static double rightAscension(double l, double b) {
        return Math.atan2(Math.sin(l) * Math.cos(E) - Math.tan(b) * Math.sin(E), Math.cos(l));
    }

    private static double declination(double l, double b) {
        return Math.asin(Math.sin(b) * Math.cos(E) + Math.cos(b) * Math.sin(E) * Math.sin(l));
    }

    private static double toDays(long utcMillis) {
        // Days relative to J2000. For example, 0 ms gives -0.5 + 2440588 - 2451545 = -10957.5.
        return utcMillis / MILLIS_PER_DAY - 0.5 + J1970 - J2000;
    }

    private static long hourMillis(double hour) {
        return Math.round(hour * MILLIS_PER_DAY / 24.0);
    }

    private static final double J1970 = 2440588;
    private static final double J2000 = 2451545;
    private static final double MILLIS_PER_DAY = 86400000.0;
    private static final double RAD = Math.PI / 180.0;
    private static final double E = RAD * 23.4397;
    private static final double MOON_REFRACTION_HORIZON = RAD * 0.133;
    private static final int HOURS_FROM_MIDNIGHT = 1;
}
