package com.welmerel.bizcal.ui.content;

import static com.welmerel.bizcal.ui.content.ViewTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.CalendarContract;
import android.view.View;

import com.google.common.collect.BiMap;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.LocationItem;
import com.welmerel.bizcal.data.ops.LocationManager;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragment;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragmentPage;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragmentPageView;
import com.welmerel.bizcal.util.mapview.MapUtil;
import com.welmerel.bizcal.view.component.MapViewCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Through MainActivity: the detail view's map card (on the Maps SDK stand-in) puts a marker for the shown event
 * and for the other items of its day at their places (from the app's location store). The event's location has no
 * phone/mail/web link (a plain location once broke the page's location card). An item at an address no geocoder knows
 * stays without a marker and leaves the others theirs.
 */
@RunWith(RobolectricTestRunner.class)
public class MapCardJobsTest {

    @Test
    public void mapCardMarksTheShownEventAndTheOtherItemsOfTheDay() {
        ViewTestSupport device = new ViewTestSupport();
        android.app.Application app = PhoneStartSetup.app();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Settings.Detail.setDetailShowMapView(app, true);
        MapUtil.initializeMapSdk(app); // MainActivity starts it where Play services are present (not under Robolectric)
        // places the app geocoded before (its location store)
        LocationManager places = new LocationManager(app);
        places.addOrEditItem(new LocationItem("Alexanderplatz 1, Berlin", "Alexanderplatz 1, Berlin", null, null, "52.521918,13.413215", MapUtil.QUALITY_EXACT));
        places.addOrEditItem(new LocationItem("Potsdamer Platz 1, Berlin", "Potsdamer Platz 1, Berlin", null, null, "52.509663,13.376481", MapUtil.QUALITY_EXACT));
        located(device.event("Client visit", dayAt(1, 9, 0), dayAt(1, 10, 0)), "Alexanderplatz 1, Berlin");
        located(device.event("Lunch", dayAt(1, 12, 0), dayAt(1, 13, 0)), "Potsdamer Platz 1, Berlin");
        // an address no geocoder knows: the geocoder throws (here after its 15 s wait), and only this item stays unplaced
        located(device.event("Site visit", dayAt(1, 15, 0), dayAt(1, 16, 0)), "Nowhere Lane 99, Atlantis");

        MainActivity main = device.start();
        AgendaFragment agenda = open(main, AGENDA);
        await("agenda", () -> titles(agenda.mAdapter.getEvents()).contains("Lunch") ? true : null);
        for (int i = 0; i < agenda.mListView.getCount(); i++) {
            Object item = agenda.mListView.getItemAtPosition(i);
            if (item instanceof BaseItem && "Client visit".equals(((BaseItem) item).getTitle())) {
                agenda.onItemClick(null, null, i, i);
                break;
            }
        }
        idle();
        DetailFragment detail = (DetailFragment) main.mContentFragment;
        // the card of the shown page (the pager may make its pages anew once the day's items are loaded)
        MapViewCard card = await("map card with the day's markers", 40_000, () -> {
            DetailFragmentPage page = detail.mPagerAdapter != null ? detail.mPagerAdapter.getCurrentDetailFragmentPage() : null;
            DetailFragmentPageView pageView = detail.mPagerAdapter != null ? (page != null ? page.getPageView() : null) : detail.getPageView();
            MapViewCard c = pageView != null ? pageView.getMapViewCard() : null;
            BiMap<?, ?> m = c != null ? field(c, "mMarkerItemMap") : null;
            return m != null && m.size() >= 2 ? c : null;
        });
        BiMap<?, ?> markers = field(card, "mMarkerItemMap");

        List<String> marked = new ArrayList<>();
        for (Object item : markers.values()) marked.add(((BaseItem) item).getTitle());
        marked.sort(null);
        assertEquals(Arrays.asList("Client visit", "Lunch"), marked);
        assertTrue(card.mMapIsReady);
        idle();
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(1f, card.findViewById(R.id.detail_map_view_container).getAlpha(), 0f); // shown once the map loaded
    }

    private static void located(long eventId, String location) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.EVENT_LOCATION, location);
        PhoneStartSetup.app().getContentResolver().update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), v, null, null);
    }
}
