package com.welmerel.bizcal.util.specialcalendars;

/**
 * Latitude and longitude are in degrees, with longitude positive east. It is negated before
 * siderealTime, which expects west.
 */
public abstract class MoonRiseSetUtil {

    /**
     * Returns the moon rise and set instants (unix millis) within the 24 hours after the given time, with -1 for an
     * event that does not occur in that period.
     */
    public static long[] getRiseSet(long dayUtcMillis, double latitude, double longitude) {
        // Altitude offset of the horizon crossing, in radians.
        double moonh0 = 0.0023212879051524586;
        // Both are hours after dayUtcMillis; -1.0 means not found yet.
        double moonUp = -1.0;
        double moonDown = -1.0;
        double ym = moonAltitude(dayUtcMillis, latitude, longitude) - moonh0;
        // Each pass fits a parabola through the altitudes at hr - 1, hr and hr + 1 and keeps roots
        // with x in [-1, 1]. Stepping by 2 reuses yp as the next ym, and the passes together cover
        // hours 0 to 24.
        for (int hr = 1; hr <= 24; hr += 2) {
            double y0 = moonAltitude(dayUtcMillis + hourMillis(hr), latitude, longitude) - moonh0;
            double yp = moonAltitude(dayUtcMillis + hourMillis(hr + 1), latitude, longitude) - moonh0;
            double a = 0.5 * (ym + yp) - y0;
            double b = 0.5 * (yp - ym);
            double c = y0;
            // xe and ye are the vertex of the parabola.
            double xe = -b / (2.0 * a);
            double ye = (a * xe + b) * xe + c;
            double dis = b * b - 4.0 * a * c;
            double z1, z2;
            int nz;
            if (dis >= 0.0) {
                double dx = 0.5 * Math.sqrt(dis) / Math.abs(a);
                z1 = xe - dx;
                z2 = xe + dx;
                nz = 0;
                if (Math.abs(z1) <= 1.0) {
                    nz++;
                }
                if (Math.abs(z2) <= 1.0) {
                    nz++;
                }
                // When only the later root is in range, it is moved into z1 so the single-crossing
                // branch uses it.
                if (z1 < -1.0) {
                    z1 = z2;
                }
            } else {
                z1 = z2 = 0.0;
                nz = 0;
            }
            if (nz == 1) {
                // One crossing: starting below the horizon makes it a rise, otherwise a set.
                if (ym < 0.0) {
                    moonUp = hr + z1;
                } else {
                    moonDown = hr + z1;
                }
            } else if (nz == 2) {
                // Two crossings: a vertex below the horizon means set then rise, so the earlier
                // root is the set.
                moonUp = hr + ((ye < 0.0) ? z2 : z1);
                moonDown = hr + ((ye < 0.0) ? z1 : z2);
            }
            // Stops at the first window where both are known, so later events within the 24 hours
            // are not reported.
            if (moonUp >= 0.0 && moonDown >= 0.0) {
                break;
            }
            ym = yp;
        }
        return new long[] { (moonUp >= 0.0 ? dayUtcMillis + hourMillis(moonUp) : -1),
                moonDown >= 0.0 ? dayUtcMillis + hourMillis(moonDown) : -1 };
    }

    /**
     * MOON_CORR converts degrees to radians.
     */
    private static final double PI = Math.PI, MOON_CORR = PI / 180.0;

    // Obliquity of the ecliptic, in radians.
    private static final double obliquity = 0.40909994067971484;

    private static long hourMillis(double hours) {
        // Example: 1.5 hours gives 5,400,000 ms.
        return Math.round(hours * 86_400_000 / 24);
    }

    /**
     * Local sidereal time in radians for the given days since J2000.0 and longitude in radians west of Greenwich.
     */
    private static double siderealTime(double time, double longitude) {
        return ((280.16 + 360.9856235 * time) * MOON_CORR - longitude);
    }

    /** Time in days since the J2000.0 epoch. */
    private static double toDays(long unixMillis) {
        // Example: 0 ms gives -10957.5 days.
        double days = unixMillis / 86_400_000.0 - 0.5;
        return days + 2440588 - 2451545;
    }

    /** Combines lunar parameters into right ascension angle. */
    private static double rightAscension(double lunarLongitude, double lunarLatitude) {
        double x = Math.sin(lunarLongitude) * Math.cos(obliquity);
        x -= Math.tan(lunarLatitude) * Math.sin(obliquity);
        return Math.atan2(x, Math.cos(lunarLongitude));
    }

    private static double declination(double lunarLongitude, double lunarLatitude) {
        double x = Math.sin(lunarLatitude) * Math.cos(obliquity);
        x += Math.cos(lunarLatitude) * Math.sin(obliquity) * Math.sin(lunarLongitude);
        return Math.asin(x);
    }

    /**
     * Computes altitude of object from hour angle, observer latitude and declination (all in radians).
     */
    private static double altitude(double hour_angle, double obs_latitude, double dec) {
        return Math.asin(
                Math.sin(obs_latitude) * Math.sin(dec) + Math.cos(obs_latitude) * Math.cos(dec)
                        * Math.cos(hour_angle));
    }

    private static double moonAltitude(long dayUtcMillis, double latitude, double longitude) {
        double t = toDays(dayUtcMillis);
        // Low-precision lunar ecliptic longitude with a single periodic term. B below is the
        // ecliptic latitude.
        double L = (13.176396 * t + 218.316) * MOON_CORR + 6.289 * MOON_CORR * Math.sin(
                (134.963 + 13.064993 * t) * MOON_CORR);
        double B = 5.128 * MOON_CORR * Math.sin((93.272 + 13.229350 * t) * MOON_CORR);
        double ra = rightAscension(L, B);
        double dec = declination(L, B);
        double lst = siderealTime(t, -longitude * MOON_CORR);
        double h = altitude(lst - ra, latitude * MOON_CORR, dec);
        return h + astroRefraction(h);
    }

    /** Atmospheric refraction correction, in radians, for the given altitude in radians. */
    private static double astroRefraction(double h) {
        // Negative altitudes are clamped to 0, so anything below the horizon gets the horizon
        // value. At h = 0 the correction is about 0.00845 rad (about 0.48°).
        if (h < 0.0)
            h = 0.0;
        return 0.0002967 / Math.tan(h + 0.00312536 / (h + 0.08901179));
    }
}
