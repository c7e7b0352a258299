/*
 * Holds one ICU time zone together with text and numbers that callers fill in through the setters:
 * names, country codes, offsets, the current time and whether daylight time is active. Most
 * getters return those stored values, while the delegating methods (getDisplayName,
 * getOffset(long), inDaylightTime, useDaylightTime) ask the live zone each time. For a Parcel only
 * the zone id is written, followed by every stored field in a fixed order, and the Parcel
 * constructor reads them back in that same order. Equality and hashing use the zone id, the
 * English region or city, the localised city and the two-letter country code.
 */
package com.welmerel.androidextensions.timezonepicker;

import android.icu.util.TimeZone;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * One entry of the time zone picker: the ICU time zone plus the texts shown for it (zone name,
 * offset, current local time, country and city names in the user's language and in English) and
 * the country codes used for searching. TimeZoneUtil fills it. Parcelable, so picker state survives
 * rotation; the zone is restored from its id.
 */
public class TimeZoneItem implements Parcelable {

    /**
     * The live zone. writeToParcel, equals and hashCode all call getID() on it, so a null zone
     * makes each of them throw.
     */
    private final TimeZone mTimeZone;
    /**
     * Like the fields below, this is only ever set through a setter or read from a Parcel; this
     * class computes none of the display values itself.
     */
    private String mDisplayableTimeZoneName;
    private String mCountryCode2Digits;
    private String mCountryCode3Digits;
    private String mCountryCodeExceptionalDigits;
    private String mDisplayableCountryName;
    private String mDisplayableCountryNameEnglish;
    private String mRegionOrCityNameEnglish;
    private String mDisplayableCityName;
    private int mOffset;
    private int mRawOffset;
    private String mDisplayableOffset;
    private String mCurrentTime;
    private boolean mDaylightTimeActive;

    /**
     * Leaves every text field null, both offsets at 0 and the daylight flag false until the
     * setters are called.
     */
    public TimeZoneItem(TimeZone timeZone) {
        mTimeZone = timeZone;
    }

    protected TimeZoneItem(Parcel in) {
        // Only the id was parcelled, so the zone is looked up again here. Each read must match
        // writeToParcel in order and type, or every later field shifts into the wrong member.
        mTimeZone = TimeZone.getTimeZone(in.readString());
        mDisplayableTimeZoneName = in.readString();
        mCountryCode2Digits = in.readString();
        mCountryCode3Digits = in.readString();
        mCountryCodeExceptionalDigits = in.readString();
        mDisplayableCountryName = in.readString();
        mDisplayableCountryNameEnglish = in.readString();
        mRegionOrCityNameEnglish = in.readString();
        mDisplayableCityName = in.readString();
        mOffset = in.readInt();
        mRawOffset = in.readInt();
        mDisplayableOffset = in.readString();
        mCurrentTime = in.readString();
        // The boolean travels as one byte, 1 or 0, and any non-zero byte reads back as true.
        mDaylightTimeActive = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with the Parcel constructor: the id, eight strings, two
        // ints, two strings and one byte.
        dest.writeString(mTimeZone.getID());
        dest.writeString(mDisplayableTimeZoneName);
        dest.writeString(mCountryCode2Digits);
        dest.writeString(mCountryCode3Digits);
        dest.writeString(mCountryCodeExceptionalDigits);
        dest.writeString(mDisplayableCountryName);
        dest.writeString(mDisplayableCountryNameEnglish);
        dest.writeString(mRegionOrCityNameEnglish);
        dest.writeString(mDisplayableCityName);
        dest.writeInt(mOffset);
        dest.writeInt(mRawOffset);
        dest.writeString(mDisplayableOffset);
        dest.writeString(mCurrentTime);
        dest.writeByte((byte) (mDaylightTimeActive ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable needs this public static field named CREATOR; it rebuilds items through the
     * Parcel constructor.
     */
    public static final Creator<TimeZoneItem> CREATOR = new Creator<TimeZoneItem>() {
        @Override
        public TimeZoneItem createFromParcel(Parcel in) {
            return new TimeZoneItem(in);
        }

        @Override
        public TimeZoneItem[] newArray(int size) {
            return new TimeZoneItem[size];
        }
    };

    public TimeZone getTimeZone() {
        return mTimeZone;
    }

    /**
     * Asks the zone itself, unlike getDisplayableTimeZoneName(), which returns whatever text was
     * stored.
     */
    public String getDisplayName(boolean daylight, int style, Locale locale) {
        return mTimeZone.getDisplayName(daylight, style, locale);
    }

    /**
     * The zone computes this for the given moment, so it can differ from the cached getOffset()
     * once daylight time has started or ended after the item was filled.
     */
    public int getOffset(long date) {
        return mTimeZone.getOffset(date);
    }

    public boolean inDaylightTime(Date date) {
        return mTimeZone.inDaylightTime(date);
    }

    public boolean useDaylightTime() {
        return mTimeZone.useDaylightTime();
    }

    public String getDisplayableTimeZoneName() {
        return mDisplayableTimeZoneName;
    }

    public void setDisplayableTimeZoneName(String displayableTimeZoneName) {
        mDisplayableTimeZoneName = displayableTimeZoneName;
    }

    public String getCountryCode2Digits() {
        return mCountryCode2Digits;
    }

    public void setCountryCode2Digits(String countryCode2Digits) {
        mCountryCode2Digits = countryCode2Digits;
    }

    public String getCountryCode3Digits() {
        return mCountryCode3Digits;
    }

    public void setCountryCode3Digits(String countryCode3Digits) {
        mCountryCode3Digits = countryCode3Digits;
    }

    public String getCountryCodeExceptionalDigits() {
        return mCountryCodeExceptionalDigits;
    }

    public void setCountryCodeExceptionalDigits(String countryCodeExceptionalDigits) {
        mCountryCodeExceptionalDigits = countryCodeExceptionalDigits;
    }

    public String getDisplayableCountryName() {
        return mDisplayableCountryName;
    }

    public void setDisplayableCountryName(String displayableCountryName) {
        mDisplayableCountryName = displayableCountryName;
    }

    public String getDisplayableCountryNameEnglish() {
        return mDisplayableCountryNameEnglish;
    }

    public void setDisplayableCountryNameEnglish(String displayableCountryNameEnglish) {
        mDisplayableCountryNameEnglish = displayableCountryNameEnglish;
    }

    public String getRegionOrCityNameEnglish() {
        return mRegionOrCityNameEnglish;
    }

    public void setRegionOrCityNameEnglish(String regionOrCityNameEnglish) {
        mRegionOrCityNameEnglish = regionOrCityNameEnglish;
    }

    public String getDisplayableCityName() {
        return mDisplayableCityName;
    }

    public void setDisplayableCityName(String displayableCityName) {
        mDisplayableCityName = displayableCityName;
    }

    /**
     * The zone's offset from UTC in milliseconds at the time the item was made (with daylight time).
     */
    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public int getRawOffset() {
        return mRawOffset;
    }

    public void setRawOffset(int rawOffset) {
        mRawOffset = rawOffset;
    }

    public String getDisplayableOffset() {
        return mDisplayableOffset;
    }

    public void setDisplayableOffset(String displayableOffset) {
        mDisplayableOffset = displayableOffset;
    }

    public String getCurrentTime() {
        return mCurrentTime;
    }

    public void setCurrentTime(String currentTime) {
        mCurrentTime = currentTime;
    }

    public boolean isDaylightTimeActive() {
        return mDaylightTimeActive;
    }

    public void setDaylightTimeActive(boolean daylightTimeActive) {
        mDaylightTimeActive = daylightTimeActive;
    }

    /**
     * Items are equal when they name the same zone under the same city and country.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimeZoneItem)) return false;
        TimeZoneItem other = (TimeZoneItem) o;
        // Compares zone ids rather than zone objects. Country names, offsets and times are
        // ignored, so two items for one zone under different cities are unequal, while an item
        // rebuilt from a Parcel equals the one it came from.
        return Objects.equals(mTimeZone.getID(), other.mTimeZone.getID())
                && Objects.equals(mRegionOrCityNameEnglish, other.mRegionOrCityNameEnglish)
                && Objects.equals(mDisplayableCityName, other.mDisplayableCityName)
                && Objects.equals(mCountryCode2Digits, other.mCountryCode2Digits);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four values that equals compares, so equal items always share a hash.
        return Objects.hash(mTimeZone.getID(), mRegionOrCityNameEnglish, mDisplayableCityName, mCountryCode2Digits);
    }
}
