package com.welmerel.bizcal.ui.sale;

import android.app.Activity;
import android.content.Context;

import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The sale the remote config announces (SettingsHelper.Setup's sale data: first and last Julian
 * day, price in percent, days between two showings of the sale dialog). A sale is offered only to
 * users without the full pro package; it changes the offer shown, never what is unlocked.
 */
public final class UserActivation {

    private static UserActivation sInstance;

    private int mJulianDayStart;
    private int mJulianDayEnd;
    private int mPriceInPercent;
    private int mDaysShown;

    private UserActivation(Context context) {
        reload(context);
    }

    /**
     * The one instance; reload re-reads the stored sale data (after a new remote config).
     */
    public static synchronized UserActivation getInstance(Context context, boolean reload) {
        if (sInstance == null) {
            sInstance = new UserActivation(context);
        } else if (reload) {
            sInstance.reload(context);
        }
        return sInstance;
    }

    /**
     * A calendar in UTC, the zone sale days are counted in.
     */
    public static Calendar getCalendarUTCInstance() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    /** Reads the stored sale data through the caller's context (a kept context could be a stale one). */
    private void reload(Context context) {
        mJulianDayStart = SettingsHelper.Setup.getSaleDataJulianDayStart(context);
        mJulianDayEnd = SettingsHelper.Setup.getSaleDataJulianDayEnd(context);
        mPriceInPercent = SettingsHelper.Setup.getSaleDataPriceInPercent(context);
        mDaysShown = SettingsHelper.Setup.getSaleDataDaysShown(context);
    }

    private static int today() {
        return SharedDateTimeUtil.getJulianDay(getCalendarUTCInstance());
    }

    public int getPriceInPercent() {
        return mPriceInPercent;
    }

    /**
     * True on the days from the sale's first to its last day (UTC), when a price was given.
     */
    public boolean isSaleActive() {
        int today = today();
        return mJulianDayStart > 0 && mPriceInPercent > 0 && mJulianDayStart <= today && today <= mJulianDayEnd;
    }

    /**
     * The drawer shows the sale while it runs for a user without the full package.
     */
    public boolean showSaleDrawerEntry(Activity activity) {
        return isSaleActive() && !ProUtil.isFeatureEnabled(activity, activity, ProUtil.PACKAGE_FULL);
    }

    /**
     * Opens the pro screen with the sale while it runs, for a user without the full package, at
     * most once every "days shown" days (once per day when none is given). Returns whether it
     * opened.
     */
    public boolean showSaleDialog(Activity activity, boolean checkInterval) {
        if (!showSaleDrawerEntry(activity)) {
            return false;
        }
        int today = today();
        int last = SettingsHelper.Setup.getSaleDialogLastShownJulianDay(activity);
        int interval = Math.max(1, mDaysShown);
        if (checkInterval && last > 0 && today >= last && today - last < interval) {
            return false;
        }
        SettingsHelper.Setup.setSaleDialogLastShownJulianDay(activity, today);
        activity.startActivity(GoProActivity.getLaunchIntent(activity));
        return true;
    }
}
