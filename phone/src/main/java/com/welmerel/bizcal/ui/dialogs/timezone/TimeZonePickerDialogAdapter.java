/*
 * Backs a time zone picker list with two modes that share one displayed list. With no search text,
 * it shows a default list: the home zone, then the system zone, then the history zones, each with
 * its own icon. performFilter hands the text to a TimeZoneItemFilter built over the full list. The
 * filter reports back through onResultsReady, which swaps the displayed list and tells an optional
 * listener whether anything matched. getView then draws each row, bolding and colouring the part
 * of the name, country, code, city or region that the search text matched.
 */
package com.welmerel.bizcal.ui.dialogs.timezone;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.welmerel.androidextensions.timezonepicker.TimeZoneItem;
import com.welmerel.androidextensions.timezonepicker.TimeZoneItemFilter;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.view.IconImageView;

import java.util.ArrayList;
import java.util.List;

class TimeZonePickerDialogAdapter extends BaseAdapter implements Filterable, TimeZoneItemFilter.FilterResultListener {

    /**
     * The list the rows are drawn from; either the default list or the last filter result.
     */
    private List<TimeZoneItem> mFilteredTimeZones;
    private final Context mContext;
    /**
     * Colour used for match highlighting; the constructor may replace it with a variant that reads
     * better on the current theme's background.
     */
    private int mHighlightColor;
    private final Drawable mDrawableGlobe;
    private final Drawable mDrawableHistory;
    private final Drawable mDrawableHome;
    private final Drawable mDrawableLocation;
    private FilterResultsEmptyListener mFilterResultsEmptyListener;

    private final TimeZoneItem mHomeTimeZone;
    private final TimeZoneItem mSystemTimeZone;
    /**
     * Full list searched by getFilter; it stays null until setTimeZones is called.
     */
    private List<TimeZoneItem> mTimeZones;
    private List<TimeZoneItem> mHistoryTimeZones;
    /**
     * Last search text; null or empty means rows are drawn in default mode with icons and no
     * highlighting.
     */
    private String mFilterConstraint;

    TimeZonePickerDialogAdapter(Context context, int highlightColor, List<TimeZoneItem> timeZones, TimeZoneItem systemTimeZone, TimeZoneItem homeTimeZone) {
        mContext = context;
        mHighlightColor = highlightColor;
        // The list passed in here becomes the history list, not the searchable list, so the
        // default rows are ready before any filter runs.
        mHistoryTimeZones = timeZones;
        mSystemTimeZone = systemTimeZone;
        mHomeTimeZone = homeTimeZone;

        // Must run after the history, system and home fields are set, because it reads all three.
        setDefaultTimeZones();

        // Runs before any row is drawn, so every span uses the adjusted colour.
        computeReadableTextColor(context);

        mDrawableGlobe = AppCompatResources.getDrawable(context, R.drawable.ic_earth_globe_24dp);
        mDrawableHistory = AppCompatResources.getDrawable(context, R.drawable.ic_history_24dp);
        mDrawableHome = AppCompatResources.getDrawable(context, R.drawable.ic_home_24dp);
        mDrawableLocation = AppCompatResources.getDrawable(context, R.drawable.ic_location_24dp);
    }

    @Override
    public int getCount() {
        return mFilteredTimeZones != null ? mFilteredTimeZones.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mFilteredTimeZones != null && mFilteredTimeZones.size() > position ? mFilteredTimeZones.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's hash code as the id while the position is in range, and falls back to
        // the position itself otherwise.
        return mFilteredTimeZones != null && mFilteredTimeZones.size() > position ? mFilteredTimeZones.get(position).hashCode() : position;
    }

    @Override
    public Filter getFilter() {
        // A new filter is built on each call, over whatever mTimeZones holds at that moment, with
        // this adapter as its result listener.
        return new TimeZoneItemFilter(mTimeZones, this);
    }

    @Override
    public void onResultsReady(List<TimeZoneItem> timeZoneItemList, String constraint) {
        // An empty constraint restores the default list and ignores the items passed in.
        if (TextUtils.isEmpty(constraint)) {
            setDefaultTimeZones();
        } else {
            mFilteredTimeZones = timeZoneItemList;
        }

        mFilterConstraint = constraint;
        notifyDataSetChanged();

        // The listener is told about the list passed in, not about mFilteredTimeZones.
        if (mFilterResultsEmptyListener != null) {
            if (timeZoneItemList == null || timeZoneItemList.size() == 0) {
                mFilterResultsEmptyListener.onFilterResultsEmpty();
            } else {
                mFilterResultsEmptyListener.onFilterResultsNotEmpty();
            }
        }
    }

    /**
     * Builds home, system, then history, because each insert at index 0 pushes earlier entries
     * down. Example: history [A, B], system S, home H gives [H, S, A, B]; a null part is simply
     * left out.
     */
    private void setDefaultTimeZones() {
        mFilteredTimeZones = new ArrayList<>();

        if (mHistoryTimeZones != null) {
            mFilteredTimeZones.addAll(mHistoryTimeZones);
        }

        if (mSystemTimeZone != null) {
            mFilteredTimeZones.add(0, mSystemTimeZone);
        }

        if (mHomeTimeZone != null) {
            mFilteredTimeZones.add(0, mHomeTimeZone);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflates only when no recycled row is offered; the holder is kept in the view's tag
            // so later calls skip the findViewById lookups.
            convertView = DialogContentFragment.inflateThemedView(mContext, R.layout.dialog_timezonepicker_item);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.timezonepicker_listitem_image);
            holder.text1 = convertView.findViewById(R.id.timezonepicker_listitem_text1);
            holder.imageSun = convertView.findViewById(R.id.timezonepicker_listitem_icon_sun);
            holder.text2 = convertView.findViewById(R.id.timezonepicker_listitem_text2);
            holder.text3 = convertView.findViewById(R.id.timezonepicker_listitem_text3);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //Get a possible location name and include the filter highlighting
        TimeZoneItem tzItem = mFilteredTimeZones.get(position);
        String timezoneName = tzItem.getDisplayableTimeZoneName();

        // In default mode the icon tells the row's origin. Rows are compared by time zone ID, and
        // the system check comes first, so a zone equal to both system and home gets the location
        // icon.
        if (TextUtils.isEmpty(mFilterConstraint)) {
            //Set specific icon for system or home timezone
            if (mSystemTimeZone != null && tzItem.getTimeZone().getID().equals(mSystemTimeZone.getTimeZone().getID())) {
                holder.image.setImageDrawable(mDrawableLocation);
            } else if (mHomeTimeZone != null && tzItem.getTimeZone().getID().equals(mHomeTimeZone.getTimeZone().getID())) {
                holder.image.setImageDrawable(mDrawableHome);
            } else {
                holder.image.setImageDrawable(mDrawableHistory);
            }

            holder.text1.setText(timezoneName);
        } else {
            //Set globe icon
            holder.image.setImageDrawable(mDrawableGlobe);

            //Highlight the filter text within the timezone name
            int idx = timezoneName.toLowerCase().indexOf(mFilterConstraint.toLowerCase().trim());

            // A name that does not contain the text, because it matched on country, code or city,
            // is shown plain.
            if (idx >= 0) {
                SpannableString timezone = new SpannableString(timezoneName);
                timezone.setSpan(new StyleSpan(Typeface.BOLD), idx, mFilterConstraint.trim().length() + idx, 0);
                timezone.setSpan(new ForegroundColorSpan(mHighlightColor), idx, mFilterConstraint.trim().length() + idx, 0);

                holder.text1.setText(timezone);
            } else {
                holder.text1.setText(timezoneName);
            }
        }

        // The sun icon is hidden with GONE rather than set visible only, because recycled rows may
        // still show it from an earlier item.
        if (tzItem.isDaylightTimeActive()) {
            holder.imageSun.setVisibility(View.VISIBLE);
        } else {
            holder.imageSun.setVisibility(View.GONE);
        }

        //Set offset to another string to add spaces between signs
        String offset = tzItem.getDisplayableOffset().replace("-", " -").replace("+", " +");
        // The five spaces separate the current time from the offset. Example: an offset
        // "GMT+01:00" becomes "GMT +01:00".
        holder.text2.setText(tzItem.getCurrentTime() + "     " + offset);

        // Rows without a country name hide the third line completely.
        if (tzItem.getDisplayableCountryName() != null) {

            if (TextUtils.isEmpty(mFilterConstraint)) {
                //No filter was entered so show the country name and city name or region
                holder.text3.setText(tzItem.getDisplayableCountryName() + plusCityName(tzItem.getDisplayableCityName(), tzItem.getRegionOrCityNameEnglish()));

            } else {

                //Filter was performed, check whether it matched a country, country code, city or region.
                if (tzItem.getDisplayableCountryName().toLowerCase().startsWith(mFilterConstraint.toLowerCase().trim())){
                    //Country name filter
                    String countryName = tzItem.getDisplayableCountryName() + plusCityName(tzItem.getDisplayableCityName(), tzItem.getRegionOrCityNameEnglish());
                    SpannableString text = new SpannableString(countryName);
                    // The match is a prefix, so the highlight starts at 0 and spans the trimmed
                    // search length.
                    text.setSpan(new StyleSpan(Typeface.BOLD), 0, mFilterConstraint.trim().length(), 0);
                    text.setSpan(new ForegroundColorSpan(mHighlightColor), 0, mFilterConstraint.trim().length(), 0);

                    holder.text3.setText(text);
                } else if (tzItem.getDisplayableCountryNameEnglish() != null && tzItem.getDisplayableCountryNameEnglish().toLowerCase().startsWith(mFilterConstraint.toLowerCase().trim())) {
                    //Country name filter (EN variant)
                    String country = tzItem.getDisplayableCountryNameEnglish() + plusCityName(tzItem.getDisplayableCityName(), tzItem.getRegionOrCityNameEnglish());
                    SpannableString text = new SpannableString(country);
                    text.setSpan(new StyleSpan(Typeface.BOLD), 0, mFilterConstraint.trim().length(), 0);
                    text.setSpan(new ForegroundColorSpan(mHighlightColor), 0, mFilterConstraint.trim().length(), 0);

                    holder.text3.setText(text);
                } else if (mFilterConstraint.trim().equalsIgnoreCase(tzItem.getCountryCode2Digits())) {
                    //Two letter country code
                    String countryName = tzItem.getDisplayableCountryName() + " (";
                    int start = countryName.length();
                    countryName += tzItem.getCountryCode2Digits() + ")" + plusCityName(tzItem.getDisplayableCityName(), tzItem.getRegionOrCityNameEnglish());

                    SpannableString text = new SpannableString(countryName);
                    // The span length is taken from the code, not the search text, though
                    // equalsIgnoreCase makes them the same length.
                    text.setSpan(new StyleSpan(Typeface.BOLD), start, start + tzItem.getCountryCode2Digits().length(), 0);
                    text.setSpan(new ForegroundColorSpan(mHighlightColor), start, start + tzItem.getCountryCode2Digits().length(), 0);

                    holder.text3.setText(text);
                } else if (mFilterConstraint.trim().equalsIgnoreCase(tzItem.getCountryCode3Digits())) {
                    //Three letter country code
                    String countryName = tzItem.getDisplayableCountryName() + " (";
                    int start = countryName.length();
                    countryName += tzItem.getCountryCode3Digits() + ")" + plusCityName(tzItem.getDisplayableCityName(), tzItem.getRegionOrCityNameEnglish());

                    SpannableString text = new SpannableString(countryName);
                    text.setSpan(new StyleSpan(Typeface.BOLD), start, start + tzItem.getCountryCode3Digits().length(), 0);
                    text.setSpan(new ForegroundColorSpan(mHighlightColor), start, start + tzItem.getCountryCode3Digits().length(), 0);

                    holder.text3.setText(text);
                } else if (mFilterConstraint.trim().equalsIgnoreCase(tzItem.getCountryCodeExceptionalDigits())) {
                    //Country code exceptional
                    String countryName = tzItem.getDisplayableCountryName() + " (";
                    int start = countryName.length();
                    countryName += tzItem.getCountryCodeExceptionalDigits() + ")" + plusCityName(tzItem.getDisplayableCityName(), tzItem.getRegionOrCityNameEnglish());

                    SpannableString text = new SpannableString(countryName);
                    text.setSpan(new StyleSpan(Typeface.BOLD), start, start + tzItem.getCountryCodeExceptionalDigits().length(), 0);
                    text.setSpan(new ForegroundColorSpan(mHighlightColor), start, start + tzItem.getCountryCodeExceptionalDigits().length(), 0);

                    holder.text3.setText(text);
                } else if (tzItem.getDisplayableCityName() != null && tzItem.getDisplayableCityName().toLowerCase().startsWith(mFilterConstraint.toLowerCase().trim())) {
                    //Cityname filter
                    String countryName = tzItem.getDisplayableCountryName() + ", ";
                    int start = countryName.length();
                    countryName += tzItem.getDisplayableCityName();

                    SpannableString text = new SpannableString(countryName);
                    text.setSpan(new StyleSpan(Typeface.BOLD), start, start + mFilterConstraint.trim().length(), 0);
                    text.setSpan(new ForegroundColorSpan(mHighlightColor), start, start + mFilterConstraint.trim().length(), 0);

                    holder.text3.setText(text);
                } else if (tzItem.getRegionOrCityNameEnglish() != null && tzItem.getRegionOrCityNameEnglish().toLowerCase().startsWith(mFilterConstraint.toLowerCase().trim())) {
                    //Regionname filter
                    String countryName = tzItem.getDisplayableCountryName() + ", ";
                    int start = countryName.length();
                    countryName += tzItem.getRegionOrCityNameEnglish();

                    SpannableString text = new SpannableString(countryName);
                    text.setSpan(new StyleSpan(Typeface.BOLD), start, start + mFilterConstraint.trim().length(), 0);
                    text.setSpan(new ForegroundColorSpan(mHighlightColor), start, start + mFilterConstraint.trim().length(), 0);

                    holder.text3.setText(text);
                } else {
                    //Show country name and city or region without highlighting
                    holder.text3.setText(tzItem.getDisplayableCountryName() + plusCityName(tzItem.getDisplayableCityName(), tzItem.getRegionOrCityNameEnglish()));
                }
            }

            // Set in both cases because the row may be a recycled one hidden by an earlier item.
            holder.text3.setVisibility(View.VISIBLE);
        } else {
            holder.text3.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Prefers the localized name and falls back to the English one. Example: (null, "Bavaria")
     * gives ", Bavaria", and two empty values give "", so the country then stands alone.
     */
    private String plusCityName(String actualLanguage, String englishName) {
        if (!TextUtils.isEmpty(actualLanguage)) {
            return ", " + actualLanguage;
        } else if (!TextUtils.isEmpty(englishName)){
            return ", " + englishName;
        } else {
            return "";
        }
    }

    private void computeReadableTextColor(Context context) {
        // White is tested on the red, green and blue channels only; alpha is not checked.
        boolean colorIsWhite = Color.red(mHighlightColor) == 255 && Color.green(mHighlightColor) == 255 && Color.blue(mHighlightColor) == 255;

        // On a light theme, any colour other than white is passed through
        // getReadableColorOnWhiteBG, while white is kept. On a dark theme, only white is passed
        // through getReadableColorOnBlackBG.
        if (!ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(context))) {
            //Light theme
            if (!colorIsWhite) {
                mHighlightColor = SharedColorUtil.getReadableColorOnWhiteBG(mHighlightColor);
            }
        } else {
            //Dark theme
            if (colorIsWhite) {
                mHighlightColor = SharedColorUtil.getReadableColorOnBlackBG(mHighlightColor);
            }
        }
    }

    /**
     * Changes only what the next filter searches; the rows shown stay as they are until a filter
     * runs.
     */
    public void setTimeZones(List<TimeZoneItem> tzItems) {
        mTimeZones = tzItems;
        notifyDataSetChanged();
    }

    public void setHistoryTimeZones(List<TimeZoneItem> tzItems) {
        mHistoryTimeZones = tzItems;
        // Rebuilds the default list at once, so it replaces any filter result currently shown,
        // even while search text is set.
        setDefaultTimeZones();
        notifyDataSetChanged();
    }

    public void performFilter(String filterText) {
        // Stored before filtering, so getView may already use the new text on the old rows until
        // onResultsReady installs the new list.
        mFilterConstraint = filterText;
        // android.widget.Filter runs the filtering on a worker thread, so the list does not change
        // when this call returns.
        getFilter().filter(mFilterConstraint);
    }

    public void setFilterEmptyListener(FilterResultsEmptyListener listener) {
        // Only one listener is kept; a later call replaces the earlier one, and null turns the
        // callbacks off.
        mFilterResultsEmptyListener = listener;
    }

    /**
     * Holds the row's child views found at inflation, so recycled rows are refilled without
     * searching the layout again.
     */
    private static class ViewHolder {
        private IconImageView image;
        private TextView text1;
        private IconImageView imageSun;
        private TextView text2;
        private TextView text3;
    }

    /**
     * Called after each filter result, letting the dialog show or hide an empty state based on
     * whether the result list had items.
     */
    public interface FilterResultsEmptyListener {

        void onFilterResultsEmpty();
        void onFilterResultsNotEmpty();

    }
}
