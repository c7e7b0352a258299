/*
 * Guesses the user's location from event history by geocoding history entries in the background
 * and saving the coordinates of the most typical address as a "lat,long" string in settings.
 * startLocationFinderTask is the only entry point. It starts a run only when no other location is
 * known, and at most once per seven days. doInBackground loads the history and geocodes it, and
 * onPostExecute stores any result. The geocoded addresses are tallied by country, locality and
 * street, with each entry weighted by its history count. The most frequent values then choose the
 * address whose coordinates are returned.
 */
package com.welmerel.bizcal.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.sale.UserActivation;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.PushNotificationsUtil;
import com.welmerel.bizcal.util.StoreUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Downloads remote configuration JSON at most once a day and copies its sections into the settings
 * store. enqueueWork runs on the caller's side: it applies the daily limit and records the user's
 * pro status as an intent extra. onHandleWork later runs on the JobIntentService worker thread. It
 * builds a Retrofit client around a shared OkHttp instance, fetches the config synchronously and
 * hands each non-null section to a store method. Sale and advertising sections are applied only
 * for non-pro users. Every other section is applied for all users. Each run ends by saving the
 * download time, which is what the daily limit in enqueueWork reads.
 */
public class RemoteConfigDataDownloadService extends JobIntentService {

    /**
     * Guards the one-time construction of the shared client.
     */
    private static final Object LOCK = new Object();
    /**
     * Kept in a static field so that every work item reuses one client and its HTTP cache in the
     * app cache directory.
     */
    private static OkHttpClient sOkHttpClient;

    /**
     * Returns without queueing work if the activity is null or if the last recorded download is
     * less than one day old. Pro status is worked out here, where the activity is available,
     * because onHandleWork only receives the intent.
     */
    public static void enqueueWork(Activity activity) {
        if (activity == null) {
            return;
        }

        long lastTimeDownloadedInMillis = SettingsHelper.Setup.getRemoteConfigDataLastTimeDownloadedInMillis(activity);
        if (System.currentTimeMillis() - lastTimeDownloadedInMillis < DateUtils.DAY_IN_MILLIS) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("intent.extra.user.is.pro", ProUtil.isFeatureEnabled(activity, activity, 7));

        // JobIntentService expects the same job id on every enqueue for a given service class.
        enqueueWork(activity, RemoteConfigDataDownloadService.class, 1011, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Context context = getApplicationContext();
        if (context == null) {
            return;
        }
        // If the extra is missing, the user counts as non-pro, so sale and ad settings will be
        // applied.
        boolean isUserPro = intent.getBooleanExtra("intent.extra.user.is.pro", false);

        if (sOkHttpClient == null) {
            synchronized (LOCK) {
                final File baseDir = new File(context.getCacheDir().getAbsolutePath());
                // The maximum cache size is 1024 * 8 = 8192 bytes.
                final Cache cache = new Cache(baseDir, 1024 * 8);
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.cache(cache);
                sOkHttpClient = builder.build();
            }
        }

        // Retrofit resolves the relative path declared in WebAPIService against this base URL, and
        // Gson maps the JSON body onto RemoteConfigData.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(RemoteConfigHost.getBaseUrl(context))
                .client(sOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create());

        Retrofit adapter = builder.build();

        WebAPIService service = adapter.create(WebAPIService.class);
        Call<RemoteConfigData> remoteConfigCall = service.getRemoteConfigData();

        if (remoteConfigCall != null) {
            Response<RemoteConfigData> remoteConfigResponse = null;
            try {
                // A blocking call is acceptable here because onHandleWork already runs on a
                // background thread.
                remoteConfigResponse = remoteConfigCall.execute();
            } catch (Exception e) {
                LogUtil.logException(e);
            } finally {
                // This check sits in finally, so it runs both after success and after a caught
                // exception. After an exception the response is still null and nothing is stored.
                // A non-2xx reply or an empty body is skipped the same way.
                if (remoteConfigResponse != null && remoteConfigResponse.isSuccessful()) {
                    RemoteConfigData remoteConfigData = remoteConfigResponse.body();
                    if (remoteConfigData != null) {
                        // For pro users, the previously stored sale and ad settings are left
                        // unchanged.
                        if (!isUserPro) {
                            Sale sale = null;
                            // The active store code picks one of three sale entries. Any other
                            // code leaves sale null, so the stored sale data stays as it was.
                            switch (StoreUtil.getActiveStore()) {
                                case 1:
                                    sale = remoteConfigData.getPlaystoreBC2Sale();
                                    break;
                                case 4:
                                    sale = remoteConfigData.getSamsungBC2Sale();
                                    break;
                                case 7:
                                    sale = remoteConfigData.getHuaweiBC2Sale();
                                    break;
                            }
                            if (sale != null) {
                                storeSaleDataInPreferences(context, sale);
                            }
                            Advertising advertising = remoteConfigData.getAdvertising();
                            if (advertising != null) {
                                storeAdvertisingDataInPreferences(context, advertising);
                            }
                        }
                        AutoCompletion autoCompletion = remoteConfigData.getAutoCompletion();
                        if (autoCompletion != null) {
                            storeAutoCompletionDataInPreferences(context, autoCompletion);
                        }
                        Tools tools = remoteConfigData.getTools();
                        if (tools != null) {
                            SettingsHelper.Setup.setRemoteToolsEnableFlurryAnalytics(context, tools.isEnableFlurryAnalytics());
                        }
                        ProFragment proFragment = remoteConfigData.getProFragment();
                        if (proFragment != null) {
                            storeProFragmentDataInPreferences(context, proFragment);
                        }
                        SchoolHolidays schoolHolidays = remoteConfigData.getSchoolHolidays();
                        if (schoolHolidays != null) {
                            storeSchoolHolidaysDataInPreferences(context, schoolHolidays);
                        }
                    }
                }
            }
        }

        // The time is saved whether or not the download succeeded, so a failed attempt also waits
        // a full day before enqueueWork queues another.
        SettingsHelper.Setup.setRemoteConfigDataLastTimeDownloadedInMillis(context, System.currentTimeMillis());
    }

    /**
     * Sets the pro-app button flag to true when the section says to show it for all users. It is
     * also true when the lowercased user country equals a listed entry exactly. Otherwise the flag
     * is false, including when the list is null or empty. Only the user's country is lowercased,
     * so list entries match only if they are already lowercase.
     */
    private void storeProFragmentDataInPreferences(Context context, ProFragment proFragment) {
        if (proFragment.isShowForAll()) {
            SettingsHelper.Setup.setShowProAppButton(context, true);
            return;
        } else {
            String[] countries = proFragment.getCountriesToShowProAppButton();
            if (countries != null && countries.length > 0) {
                String userCountry = LocationUtil.getUserCountry(context).toLowerCase();

                for (String country : countries) {
                    if (TextUtils.equals(userCountry, country)) {
                        SettingsHelper.Setup.setShowProAppButton(context, true);
                        return;
                    }
                }
            }
        }
        SettingsHelper.Setup.setShowProAppButton(context, false);
    }

    /**
     * Each device keeps one bucket from 1 to 100; a stored 0 means no bucket has been drawn yet. A
     * listed country always turns autocomplete on. Otherwise the bucket is compared with the
     * remote percentage, so the share of devices that qualify follows that number.
     */
    private void storeAutoCompletionDataInPreferences(Context context, AutoCompletion autoCompletion) {
        // generate random % value once - if value already exists it is kept
        if (SettingsHelper.Setup.getLocationAutocompleteApiPercentage(context) == 0) {
            // nextInt(100) returns 0 to 99, and adding 1 gives 1 to 100, so the stored value can
            // never be the unset marker 0.
            int randomValue = new Random().nextInt(100) + 1;
            SettingsHelper.Setup.setLocationAutocompleteApiPercentage(context, randomValue);
        }
        // check if country is in list of google autocomplete countries
        String[] autocompleteCountries = autoCompletion.getCountriesWithGoogleAutocompleteApi();
        boolean usePlacesApi = false;
        if (autocompleteCountries != null && autocompleteCountries.length > 0) {
            String userCountry = LocationUtil.getUserCountry(context).toLowerCase();
            for (String country : autocompleteCountries) {
                if (TextUtils.equals(userCountry, country)) {
                    usePlacesApi = true;
                    break;
                }
            }
        }
        // if yes - use google autocomplete
        if (usePlacesApi) {
            SettingsHelper.Setup.setUseGoogleAutocomplete(context, true);
        } else {
            // otherwise use this random % value that is before the google percentage
            int maxPercent = autoCompletion.getGoogleAutocompleteApiPercentage();
            // For example, bucket 37 with a maximum of 40 gives true, and with 30 gives false. A
            // maximum of 0 never qualifies, and 100 always does.
            boolean useGoogleAutocomplete = SettingsHelper.Setup.getLocationAutocompleteApiPercentage(context) <= maxPercent;
            SettingsHelper.Setup.setUseGoogleAutocomplete(context, useGoogleAutocomplete);
        }

        int mode = autoCompletion.getLocationAutocompleteCallsMode();
        SettingsHelper.Setup.setLocationAutocompleteCallsMode(context, mode);

        int maxChars = autoCompletion.getMaxInputLengthForApiCall();
        SettingsHelper.Setup.setMaxInputLengthApiCall(context, maxChars);
    }

    /**
     * Stores the ad settings. The exclusion flag can only become true when the active store code
     * is 1 and the user's lowercased country appears in the list.
     */
    private void storeAdvertisingDataInPreferences(Context context, Advertising advertising) {

        boolean excludeFacebookAdsFromFyber = false;
        if (StoreUtil.getActiveStore() == 1) {
            String userCountry = LocationUtil.getUserCountry(context).toLowerCase();
            String[] countries = advertising.getCountriesToExcludeFacebookAdsFromFyber();
            if (countries != null && countries.length > 0) {
                for (String country : countries) {
                    if (TextUtils.equals(userCountry, country)) {
                        excludeFacebookAdsFromFyber = true;
                        break;
                    }
                }
            }
        }

        SettingsHelper.Setup.setShowAds(context, advertising.isEnableAds());
        // When ads are disabled, the exclusion flag is forced to false whatever the country list
        // holds.
        SettingsHelper.Setup.setExcludeFacebookAdsFromFyber(context, advertising.isEnableAds() && excludeFacebookAdsFromFyber);
        SettingsHelper.Setup.setExcludeUserFromFacebookAdsClickRate(context, advertising.getExcludeUserFromFacebookAdsClickRateInPercent());
        SettingsHelper.Setup.setExcludeUserFromFacebookAdsMinimumClicks(context, advertising.getExcludeUserFromFacebookAdsMinimumClicks());

        SettingsHelper.Setup.setFullscreenBannerAdsHours(context, advertising.getShowFullscreenBannerEveryXHours());
    }

    /**
     * Saves the sale window as Julian days along with the price and days-shown values, then
     * recomputes the push-notification times. If any date field is out of range, nothing is
     * written, no notification is rescheduled, and any earlier sale data remains.
     */
    private void storeSaleDataInPreferences(Context context, Sale sale) {
        int startYear = sale.getStartYear();
        int startMonth = sale.getStartMonth();
        int startDay = sale.getStartDay();
        int endYear = sale.getEndYear();
        int endMonth = sale.getEndMonth();
        int endDay = sale.getEndDay();
        int pricePercent = sale.getPricePercent();
        int periodDaysToShowEachTime = sale.getDaysShown();

        // Each field is checked only against its own range, for example a day from 1 to 31 and a
        // month from 1 to 12.
        if (startYear > 0 && startYear <= 3000
                && endYear > 0 && endYear <= 3000
                && startMonth >= 1 && startMonth <= 12
                && endMonth >= 1 && endMonth <= 12
                && startDay >= 1 && startDay <= 31
                && endDay >= 1 && endDay <= 31) {

            Calendar calendar = UserActivation.getCalendarUTCInstance();

            calendar.set(Calendar.YEAR, startYear);
            // Calendar months start at zero, so month 12 from the config becomes Calendar.MONTH
            // 11.
            calendar.set(Calendar.MONTH, startMonth - 1);
            calendar.set(Calendar.DAY_OF_MONTH, startDay);
            // The start is set to 00:00 of its day and the end to 23:59 of its day, so the whole
            // end day is inside the window.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            int julianDayStart = SharedDateTimeUtil.getJulianDay(calendar);
            long utcMillisStart = calendar.getTimeInMillis();

            calendar.set(Calendar.YEAR, endYear);
            calendar.set(Calendar.MONTH, endMonth - 1);
            calendar.set(Calendar.DAY_OF_MONTH, endDay);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            int julianDayEnd = SharedDateTimeUtil.getJulianDay(calendar);
            long utcMillisEnd = calendar.getTimeInMillis();

            SettingsHelper.Setup.setSaleDataJulianDayStart(context, julianDayStart);
            SettingsHelper.Setup.setSaleDataJulianDayEnd(context, julianDayEnd);
            SettingsHelper.Setup.setSaleDataPriceInPercent(context, pricePercent);
            SettingsHelper.Setup.setSaleDataDaysShown(context, periodDaysToShowEachTime);

            // These calls run only after a valid sale has been stored; the sale window is also
            // passed directly as UTC milliseconds.
            PushNotificationsUtil.computeSpecialOfferPushNotificationTime(context);
            PushNotificationsUtil.computeSalePushNotificationTime(context, utcMillisStart, utcMillisEnd);
            PushNotificationsUtil.schedulePushNotification(context);
        }
    }

    /**
     * The forced update time is always overwritten. The country set is replaced only when the list
     * is non-empty, so a missing or empty list keeps the earlier set.
     */
    private void storeSchoolHolidaysDataInPreferences(Context context, SchoolHolidays schoolHolidays) {
        SettingsHelper.Setup.setSchoolHolidaysForcedUpdateTime(context, schoolHolidays.getForcedUpdateTime());

        String[] countries = schoolHolidays.getCountriesWithSchoolHolidays();
        if (countries != null && countries.length > 0) {
            SettingsHelper.Setup.setCountriesWithSchoolHolidays(context, new HashSet<>(Arrays.asList(countries)));
        }
    }


    /**
     * Retrofit interface for the config request; the path is relative to the base URL given in
     * onHandleWork.
     */
    private interface WebAPIService {
        @GET("bizcal2/remoteconfig.json")
        Call<RemoteConfigData> getRemoteConfigData();
    }
}
