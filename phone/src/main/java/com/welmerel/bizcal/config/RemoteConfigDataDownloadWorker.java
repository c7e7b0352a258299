/*
 * Downloads a remote configuration JSON file in the background and copies its sections into app
 * settings, at most about once a day. enqueueWork checks the last download time, records whether
 * the user is pro as input data, and queues one unique WorkManager job. doWork runs later on a
 * worker thread, fetches the file through Retrofit with a shared OkHttp client, and hands each
 * non-null section to a private store method. Pro users skip the sale and advertising sections.
 * The download timestamp is written even when the request fails, so the daily throttle also
 * applies to failed attempts.
 */
package com.welmerel.bizcal.config;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.sale.UserActivation;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.PushNotificationsUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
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

public class RemoteConfigDataDownloadWorker extends Worker {
    /**
     * Guards the lazy creation of the shared HTTP client below.
     */
    private static final Object LOCK = new Object();
    /**
     * Shared OkHttp client kept in a static field, so later worker runs in the same process reuse
     * it instead of building a new one each time.
     */
    private static OkHttpClient sOkHttpClient;
    public RemoteConfigDataDownloadWorker(@NonNull Context context, @NonNull WorkerParameters parameters) {
        super(context, parameters);
    }

    public static void enqueueWork(Activity activity) {
        if (activity == null) {
            return;
        }

        long downloadTimeMillis = SettingsHelper.Setup.getRemoteConfigDataLastTimeDownloadedInMillis(activity);
        long now = System.currentTimeMillis();

        // Example: if the last download was 20 hours ago, the difference is below DAY_IN_MILLIS
        // and nothing is queued; after 25 hours a new job is queued.
        if (now - downloadTimeMillis < DateUtils.DAY_IN_MILLIS) { //do not download remote config unless a day has passed
            return;
        }

        WorkRequest.Builder<?, ?> workRequestBuilder = new OneTimeWorkRequest.Builder(RemoteConfigDataDownloadWorker.class).addTag("BC2_RemoteConfigWorker");

        // The pro state is read here, while an Activity is available, and passed as input data
        // because doWork only gets the application context.
        Data inputData = new Data.Builder().putBoolean("intent.extra.user.is.pro", ProUtil.isFeatureEnabled(activity, activity, 7)).build();
        workRequestBuilder.setInputData(inputData);

        OneTimeWorkRequest oneTimeWorkRequest = (OneTimeWorkRequest) workRequestBuilder.build();
        try {
            // KEEP means that if a job with this class name is already pending or running, the new
            // request is dropped, so repeated calls cannot stack downloads.
            WorkManager.getInstance(activity).enqueueUniqueWork(RemoteConfigDataDownloadWorker.class.getName(), ExistingWorkPolicy.KEEP, oneTimeWorkRequest);
        } catch (IllegalStateException e) {
            // WorkManager.getInstance throws IllegalStateException when WorkManager is not
            // initialized; the failure is only logged.
            LogUtil.logException(e);
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        // Returns success on every path, so WorkManager never retries; the next attempt comes only
        // from a later enqueueWork call after the daily window.
        Context context = getApplicationContext();

        boolean userIsPro = getInputData().getBoolean("intent.extra.user.is.pro", false);

        // The client is built only when the static field is still empty; the cache lives in the
        // app cache directory with an 8192-byte limit.
        if (sOkHttpClient == null) {
            synchronized (LOCK) {
                File cache_dir = new File(context.getCacheDir().getAbsolutePath());
                Cache cache = new Cache(cache_dir, 8192);

                sOkHttpClient = new OkHttpClient.Builder().cache(cache).build();
            }
        }

        // The base URL comes from RemoteConfigHost and the Gson converter maps the JSON body onto
        // RemoteConfigData; a new Retrofit instance is built on each run.
        Retrofit retrofitClient = new Retrofit
                .Builder()
                .baseUrl(RemoteConfigHost.getBaseUrl(context))
                .client(sOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        WebAPIService webApiService = retrofitClient.create(WebAPIService.class);

        Call<RemoteConfigData> call = webApiService.getRemoteConfigData();

        if (call != null) {
            Response<RemoteConfigData> response;
            try {
                // A blocking execute is used because a Worker's doWork already runs off the main
                // thread.
                response = call.execute();
            } catch (Exception e) {
                LogUtil.logException(e);
                // The timestamp is set even on a network or parse failure, so an unreachable
                // server is not asked again until a day has passed.
                SettingsHelper.Setup.setRemoteConfigDataLastTimeDownloadedInMillis(context, System.currentTimeMillis());
                return Result.success();
            }
            if (response != null) {
                if (response.isSuccessful()) {
                    RemoteConfigData remoteConfigData = response.body();
                    if (remoteConfigData != null) {
                        if (!userIsPro) {
                            Sale saleData = null;
                            // Each of the three store codes reads its own sale field; any other
                            // store code leaves saleData null and nothing is stored.
                            switch (StoreUtil.getActiveStore()) {
                                case 1:
                                    saleData = remoteConfigData.getPlaystoreBC2Sale();
                                    break;
                                case 4:
                                    saleData = remoteConfigData.getSamsungBC2Sale();
                                    break;
                                case 7:
                                    saleData = remoteConfigData.getHuaweiBC2Sale();
                                    break;
                            }
                            if (saleData != null) {
                                storeSaleDataInPreferences(context, saleData);
                            }

                            Advertising advertising = remoteConfigData.getAdvertising();
                            if (advertising != null) {
                                storeAdvertisingDataInPreferences(context, advertising);
                            }
                        }

                        // The smart watch, autocompletion, pro button and school holiday sections
                        // are applied for pro and non-pro users alike; each is skipped when absent
                        // from the JSON.
                        SmartWatch smartWatch = remoteConfigData.getSmartWatch();
                        if (smartWatch != null) {
                            storeShowSmartWatchAnnouncementInPreferences(context, smartWatch.getShowSmartWatchAnnouncementInPercent());
                        }

                        AutoCompletion autoCompletion = remoteConfigData.getAutoCompletion();
                        if (autoCompletion != null) {
                            storeAutoCompletionDataInPreferences(context, autoCompletion);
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

        SettingsHelper.Setup.setRemoteConfigDataLastTimeDownloadedInMillis(context, System.currentTimeMillis());

        return Result.success();
    }

    private void storeProFragmentDataInPreferences(Context context, ProFragment proFragment) {
        boolean showProAppButton = false;
        // The country list is only consulted when the show-for-all flag is off; a null or empty
        // list leaves the button hidden, and false is stored, overwriting any earlier true.
        if (proFragment.isShowForAll()) {
            showProAppButton = true;
        } else { //check if the user should see the Pro app button

            String[] countries = proFragment.getCountriesToShowProAppButton();
            if (countries != null && countries.length > 0) {
                // The user's country is lowercased and compared exactly, so list entries only
                // match when they are lowercase too.
                String country = LocationUtil.getUserCountry(context).toLowerCase();

                for (String countryToShow : countries) {
                    if (TextUtils.equals(country, countryToShow)) {
                        showProAppButton = true;
                        break;
                    }
                }
            }
        }

        SettingsHelper.Setup.setShowProAppButton(context, showProAppButton);
    }

    private void storeShowSmartWatchAnnouncementInPreferences(Context context, int showSmartWatchAnnouncementInPercent) {
        boolean showAnnouncement = true;
        // A value of 100 or more shows the announcement without drawing a bucket number.
        if (showSmartWatchAnnouncementInPercent >= 100) {
            SettingsHelper.Setup.setShowSmartWatchAnnouncement(context, true);
            return;
        }

        // A stored 0 means no bucket exists yet; a value from 1 to 100 is drawn once and kept, so
        // the same device stays in the same bucket across downloads.
        int number = SettingsHelper.Setup.getShowSmartWatchAnnouncementPercentage(context);
        if (number == 0) { //set a random number between 1 and 100
            number = new Random().nextInt(100) + 1;
            SettingsHelper.Setup.setShowSmartWatchAnnouncementPercentage(context, number);
        }

        // Example: with bucket 37, a remote value of 40 shows the announcement and 30 hides it; a
        // remote value of 0 always hides it, since the bucket is at least 1.
        if (SettingsHelper.Setup.getShowSmartWatchAnnouncementPercentage(context) > showSmartWatchAnnouncementInPercent) {
            showAnnouncement = false;
        }

        SettingsHelper.Setup.setShowSmartWatchAnnouncement(context, showAnnouncement);
    }

    private void storeAutoCompletionDataInPreferences(Context context, AutoCompletion autoCompletion) {
        // The bucket is drawn before the country check, so it already exists if the country list
        // later stops matching.
        int number = SettingsHelper.Setup.getLocationAutocompleteApiPercentage(context);
        if (number == 0) { //set a random number between 1 and 100
            number = new Random().nextInt(100) + 1;
            SettingsHelper.Setup.setLocationAutocompleteApiPercentage(context, number);
        }

        String[] countriesWithGoogleAutocompleteApi = autoCompletion.getCountriesWithGoogleAutocompleteApi();
        if (countriesWithGoogleAutocompleteApi != null && countriesWithGoogleAutocompleteApi.length > 0) {
            boolean useGoogle = false;

            String country = LocationUtil.getUserCountry(context).toLowerCase();

            for (String countryToUseGoogleAutocomplete : countriesWithGoogleAutocompleteApi) {
                if (TextUtils.equals(country, countryToUseGoogleAutocomplete)) {
                    useGoogle = true;
                    break;
                }
            }

            //use Google autocomplete for this country and return
            if (useGoogle) {
                SettingsHelper.Setup.setUseGoogleAutocomplete(context, true);
                SettingsHelper.Setup.setLocationAutocompleteCallsMode(context, autoCompletion.getLocationAutocompleteCallsMode());
                SettingsHelper.Setup.setMaxInputLengthApiCall(context, autoCompletion.getMaxInputLengthForApiCall());
                return;
            }
        }

        // Reached when the country list is empty, missing, or has no match; the percentage then
        // decides, with the same rule as the smart watch rollout.
        int percentage = autoCompletion.getGoogleAutocompleteApiPercentage();

        boolean useGoogle = true;
        // Example: bucket 55 with a percentage of 50 disables the API; bucket 50 keeps it enabled,
        // because only a strictly greater bucket is excluded.
        if (SettingsHelper.Setup.getLocationAutocompleteApiPercentage(context) > percentage) {
            useGoogle = false;
        }

        SettingsHelper.Setup.setUseGoogleAutocomplete(context, useGoogle);
        SettingsHelper.Setup.setLocationAutocompleteCallsMode(context, autoCompletion.getLocationAutocompleteCallsMode());
        SettingsHelper.Setup.setMaxInputLengthApiCall(context, autoCompletion.getMaxInputLengthForApiCall());
    }

    private void storeAdvertisingDataInPreferences(Context context, Advertising advertising) {
        boolean excludeFacebookAdsFromFyber = false;

        // The country exclusion is only evaluated for store code 1; for any other store false is
        // stored.
        if (StoreUtil.getActiveStore() == 1) {
            String country = LocationUtil.getUserCountry(context).toLowerCase();

            String[] countriesToExcludeFacebookAds = advertising.getCountriesToExcludeFacebookAdsFromFyber();
            if (countriesToExcludeFacebookAds != null && countriesToExcludeFacebookAds.length > 0) {
                for (String countryToIgnore : countriesToExcludeFacebookAds) {
                    if (TextUtils.equals(country, countryToIgnore)) {
                        excludeFacebookAdsFromFyber = true;
                        break;
                    }
                }
            }
        }

        SettingsHelper.Setup.setExcludeFacebookAdsFromFyber(context, excludeFacebookAdsFromFyber);

        // The click-rate, minimum-click and fullscreen-hours values are copied as received, with
        // no range checks.
        SettingsHelper.Setup.setExcludeUserFromFacebookAdsClickRate(context, advertising.getExcludeUserFromFacebookAdsClickRateInPercent());
        SettingsHelper.Setup.setExcludeUserFromFacebookAdsMinimumClicks(context, advertising.getExcludeUserFromFacebookAdsMinimumClicks());

        SettingsHelper.Setup.setFullscreenBannerAdsHours(context, advertising.getShowFullscreenBannerEveryXHours());
    }

    private void storeSaleDataInPreferences(Context context, Sale sale) {
        int startYear = sale.getStartYear();
        int startMonth = sale.getStartMonth();
        int startDay = sale.getStartDay();

        int endYear = sale.getEndYear();
        int endMonth = sale.getEndMonth();
        int endDay = sale.getEndDay();

        final int pricePercent = sale.getPricePercent();
        final int daysShown = sale.getDaysShown();

        // Rejects values outside broad ranges before any setting is changed, so an invalid sale
        // leaves the previous sale settings and notification untouched; the day is only checked
        // against 1 to 31, not against the length of the month.
        if (startYear <= 0 || startYear > 3000 || endYear <= 0 || endYear > 3000 || startMonth < 1 || startMonth > 12 || endMonth < 1 || endMonth > 12 || startDay < 1 || startDay > 31 || endDay < 1 || endDay > 31) {
            return;
        }

        Calendar calendar = UserActivation.getCalendarUTCInstance();

        //Julian day calculation
        calendar.set(Calendar.YEAR, startYear);
        // Calendar.MONTH is zero-based, so a JSON month of 3 becomes index 2.
        calendar.set(Calendar.MONTH, startMonth - 1);
        calendar.set(Calendar.DAY_OF_MONTH, startDay);
        // The start is pinned to 00:00 and the end below to 23:59, so the sale range covers both
        // boundary days in full.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);

        // Start values are read before the same calendar is overwritten with the end date, so this
        // order must be kept.
        final int startJulianDay = SharedDateTimeUtil.getJulianDay(calendar);

        final long startTimeMillis = calendar.getTimeInMillis(); //for the push notification timings

        calendar.set(Calendar.YEAR, endYear);
        calendar.set(Calendar.MONTH, endMonth - 1);
        calendar.set(Calendar.DAY_OF_MONTH, endDay);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);

        final int endJulianDay = SharedDateTimeUtil.getJulianDay(calendar);

        final long endTimeMillis = calendar.getTimeInMillis(); //for the push notification timings

        // The stored Julian day range is the sale window in whole days, while the millisecond
        // values are used only for notification timing.
        SettingsHelper.Setup.setSaleDataJulianDayStart(context, startJulianDay);
        SettingsHelper.Setup.setSaleDataJulianDayEnd(context, endJulianDay);

        SettingsHelper.Setup.setSaleDataPriceInPercent(context, pricePercent);
        SettingsHelper.Setup.setSaleDataDaysShown(context, daysShown);

        // The notification time is computed from the window first and then scheduled.
        PushNotificationsUtil.computeSalePushNotificationTime(context, startTimeMillis, endTimeMillis);
        PushNotificationsUtil.schedulePushNotification(context);
    }

    private void storeSchoolHolidaysDataInPreferences(Context context, SchoolHolidays schoolHolidays) {
        // The forced update time is stored every time this section is present.
        SettingsHelper.Setup.setSchoolHolidaysForcedUpdateTime(context, schoolHolidays.getForcedUpdateTime());

        String[] countries = schoolHolidays.getCountriesWithSchoolHolidays();
        // The country set is replaced only when the list is non-empty; a missing or empty list
        // keeps the previously stored set.
        if (countries != null && countries.length > 0) {
            SettingsHelper.Setup.setCountriesWithSchoolHolidays(context, new HashSet<>(Arrays.asList(countries)));
        }
    }

    /**
     * The relative path is resolved against the base URL passed to Retrofit in doWork.
     */
    private interface WebAPIService {
        @GET("bizcal2/remoteconfig.json")
        Call<RemoteConfigData> getRemoteConfigData();
    }
}
