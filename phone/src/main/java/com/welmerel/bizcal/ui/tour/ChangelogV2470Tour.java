/*
 * Builds the changelog tour for version 2470, picking its pages by whether the device supports the
 * map view and whether this is a new install. initTour must run before any page is built, because
 * WelcomePage reads the static map-support flag in its constructor to choose its text. Map support
 * is also reported once as an analytics event, guarded by a stored flag. For example, an update on
 * a device without map support gets the welcome page and then the pro page.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.util.FlurryUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.mapview.MapUtil;

public class ChangelogV2470Tour extends Tour {

    /**
     * Static so that the page constructors can read it; initTour sets it before creating any page.
     */
    private static boolean sShowMapOnDevice;

    @Override
    public void initTour(boolean isNewInstall, Context applicationContext) {
        setTourVersion(2470);
        // Despite the parameter name, the context passed in must be a BaseActivity, or this cast
        // fails.
        sShowMapOnDevice = MapUtil.isMapViewSupported((BaseActivity) applicationContext);
        // The stored flag makes the event go out only on the first run, not on every tour start.
        if (!SettingsHelper.Detail.getMapViewSupportedLogged(applicationContext)) {
            SettingsHelper.Detail.setMapViewSupportedLogged(applicationContext, true);
            FlurryUtil.sendEvent("Features", "Map View Supported", sShowMapOnDevice ? "yes" : "no");
        }

        // New installs get no pro page. Updates get NormalTour.ProPage last, and the maps page
        // sits between the two only when maps are supported.
        if (isNewInstall) {
            if (sShowMapOnDevice) {
                setTourPages(new WelcomePage(), new MapsPage());
            } else {
                setTourPages(new WelcomePage());
            }
        } else {
            if (sShowMapOnDevice) {
                setTourPages(new WelcomePage(), new MapsPage(), new NormalTour.ProPage());
            } else {
                setTourPages(new WelcomePage(), new NormalTour.ProPage());
            }
        }
    }

    public static class MapsPage extends TourPage {

        MapsPage() {
            super(R.drawable.ill_tour_mapview, false);
            showProButton = true;

            primaryTitle = R.string.changelog_v2470_maps_title;
            primaryText = new int[]{R.string.changelog_v2470_maps_text};
        }
    }

    public static class WelcomePage extends TourPage {

        WelcomePage() {
            super(R.drawable.ill_tour_welcome);
            extendedTextOverlay = R.string.changelog_v2470_version_number;
            showProButton = true;

            // With maps supported, the five regular items come first and the two pro highlights
            // second. Without maps, the pro highlights move to the top and only regular items four
            // and five remain.
            if (sShowMapOnDevice) {
                primaryTitle = R.string.changelog_without_pro;
                primaryText = new int[]{
                        R.string.changelog_v2470_normal_one,
                        R.string.changelog_v2470_normal_two,
                        R.string.changelog_v2470_normal_three,
                        R.string.changelog_v2470_normal_four,
                        R.string.changelog_v2470_normal_five
                };
                secondaryBulletColor = R.color.color_pro;
                secondaryTitle = R.string.changelog_pro;
                secondaryText = new int[]{
                        R.string.changelog_v2470_highlight_one,
                        R.string.changelog_v2470_highlight_two
                };

            } else {
                primaryBulletColor = R.color.color_pro;
                primaryTitle = R.string.changelog_pro;
                primaryText = new int[]{
                        R.string.changelog_v2470_highlight_one,
                        R.string.changelog_v2470_highlight_two
                };

                // When the store calls for alternative update notes, one extra note is added
                // before regular items four and five.
                if (StoreUtil.useAlternativeUpdateNotes()) {
                    secondaryTitle = R.string.changelog_normal;
                    secondaryText = new int[]{
                            R.string.changelog_v2470_amazon,
                            R.string.changelog_v2470_normal_four,
                            R.string.changelog_v2470_normal_five
                    };

                } else {
                    secondaryTitle = R.string.changelog_normal;
                    secondaryText = new int[]{
                            R.string.changelog_v2470_normal_four,
                            R.string.changelog_v2470_normal_five
                    };
                }
            }
        }
    }
}
