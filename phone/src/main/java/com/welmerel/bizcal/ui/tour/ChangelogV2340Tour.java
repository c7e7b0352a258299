/*
 * Builds the version-2340 changelog tour, picking its pages by whether the user's country is in
 * the school-holiday list and whether the user is pro. initTour stores the country check in a
 * static flag before creating any page. WelcomePage then reads that flag in its constructor to
 * pick its bullets, so pages must be created after the flag is set.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.StoreUtil;

public class ChangelogV2340Tour extends Tour {

    /**
     * Shared by every instance and overwritten by each initTour call. A WelcomePage built before
     * any initTour sees the language default, false.
     */
    private static boolean sSchoolHolidaysAvailable;

    @Override
    public void initTour(boolean isPro, Context context) {
        setTourVersion(2340);
        String countryCode = LocationUtil.getUserCountry(context);
        // Matching uses the lowercased country code, so "DE" and "de" give the same result.
        sSchoolHolidaysAvailable = SettingsHelper.Setup.getCountriesWithSchoolHolidays(context).contains(countryCode.toLowerCase());
        if (sSchoolHolidaysAvailable) { // country with school holidays
            if (isPro) {
                setTourPages(new WelcomePage(), new SchoolHolidaysPage());
            } else {
                // Non-pro users get the pro page appended last, in this branch and in the branch
                // without school holidays.
                setTourPages(new WelcomePage(), new SchoolHolidaysPage(), new NormalTour.ProPage());
            }
        } else { // country without supported school holidays
            if (isPro) {
                setTourPages(new WelcomePage());
            } else {
                setTourPages(new WelcomePage(), new NormalTour.ProPage());
            }
        }
    }

    public static class WelcomePage extends TourPage {
        WelcomePage() {
            super(R.drawable.bizcal_fragment_tour_version_2340);
            extendedTextOverlay = R.string.tour_changelog_2340_extended_overlay;
            showProButton = true;

            // When alternative update notes are used, the title, bullet color and texts stay at
            // the TourPage defaults.
            if (!StoreUtil.useAlternativeUpdateNotes()) {
                primaryBulletColor = R.color.blue_tour_dot;
                primaryTitle = R.string.tour_changelog_2340_welcome_title;
                if (sSchoolHolidaysAvailable) {
                    // With school holidays, text_five leads, giving four bullets instead of three.
                    primaryText = new int[]{R.string.tour_changelog_2340_welcome_text_five, R.string.tour_changelog_2340_welcome_text_three,
                            R.string.tour_changelog_2340_welcome_text_two, R.string.tour_changelog_2340_welcome_text_four};
                } else {
                    primaryText = new int[]{R.string.tour_changelog_2340_welcome_text_three,
                            R.string.tour_changelog_2340_welcome_text_two, R.string.tour_changelog_2340_welcome_text_four};
                }
            }
        }
    }

    public static class SchoolHolidaysPage extends TourPage {
        SchoolHolidaysPage() {
            super(R.drawable.bizcal_fragment_tour_version_2342, false);
            showProButton = true;

            primaryTitle = R.string.tour_changelog_2340_welcome_title_two;
            primaryText = new int[]{R.string.tour_changelog_2340_welcome_text_one};

            activateFeatureLabel = R.string.school_holidays_tour_label;
            activateFeatureIcon = R.drawable.bizcal_tour_page_school_holidays_icon;
        }
    }
}
