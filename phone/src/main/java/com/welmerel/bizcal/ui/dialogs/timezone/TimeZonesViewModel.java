/*
 * Loads every available time zone once on a background thread and exposes the list as LiveData.
 * The first getTimeZoneList call creates the LiveData and starts the load, and later calls return
 * the same object. The 24-hour setting and AM/PM strings are read once, at construction.
 */
package com.welmerel.bizcal.ui.dialogs.timezone;

import android.app.Application;
import android.text.format.DateFormat;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.welmerel.androidextensions.timezonepicker.TimeZoneUtil;
import com.welmerel.bizcal.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TimeZonesViewModel extends AndroidViewModel {

    private final boolean mIs24h;
    private final String mAm;
    private final String mPm;

    private final ExecutorService mThreadExecutor = Executors.newCachedThreadPool();

    private MutableLiveData mTimeZoneList;

    public TimeZonesViewModel(Application application) {
        super(application);

        mIs24h = DateFormat.is24HourFormat(application);
        mAm = application.getString(R.string.am);
        mPm = application.getString(R.string.pm);
    }

    public LiveData getTimeZoneList() {
        if (mTimeZoneList == null) {
            mTimeZoneList = new MutableLiveData();

            loadTimeZones();
        }

        return mTimeZoneList;
    }

    private void loadTimeZones() {
        // postValue is required because this runs on a pool thread, where setValue is not allowed;
        // observers receive the list on the main thread.
        mThreadExecutor.submit(() ->
                mTimeZoneList.postValue(TimeZoneUtil.loadAvailableTimeZones(getApplication(), mIs24h, mAm, mPm))
        );
    }

}
