package com.welmerel.bizcal.util.mapview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welmerel.bizcal.data.googleplay.RealGoogleAvailability;
import com.welmerel.bizcal.data.map.MarkerOptionsWrapper;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.LocationItem;
import com.welmerel.bizcal.data.ops.LocationManager;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.misc.CustomTypefaceSpan;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.util.IconFontUtil;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The map card of the detail view: where an item's location lies (geocoded once and kept in the
 * location store with a quality), its marker, the markers of the day's other items and the hints
 * about addresses the map could not place exactly.
 * <p>
 * Quality of a location: 0 no address found, 1 several addresses found (the first is shown),
 * 2 one address without street (a town or region), 3 and more an exact address; -1 unknown.
 */
public final class MapUtil {

    public static final int QUALITY_NONE = 0;
    public static final int QUALITY_MULTIPLE = 1;
    public static final int QUALITY_ONE = 2;
    public static final int QUALITY_EXACT = 3;

    /** How many other items the card geocodes at most (the rest must be in the store already). */
    private static final int MAX_GEOCODED_OTHER_ITEMS = 20;
    private static final int MARKER_SIZE_DP = 36;

    private MapUtil() {
    }

    public static boolean hasMarkerQuality(int quality) {
        return quality >= QUALITY_MULTIPLE;
    }

    public static boolean showNoAddressHint(Context context, int quality) {
        return quality == QUALITY_NONE && SettingsHelper.Detail.getMapViewShowNoAddressHint(context);
    }

    public static boolean showAnyAddressHint(Context context, int quality) {
        switch (quality) {
            case QUALITY_NONE:
                return SettingsHelper.Detail.getMapViewShowNoAddressHint(context);
            case QUALITY_MULTIPLE:
                return SettingsHelper.Detail.getMapViewShowMultipleAddressHint(context);
            case QUALITY_ONE:
                return SettingsHelper.Detail.getMapViewShowOneAddressHint(context);
            default:
                return false;
        }
    }

    /** The map needs Google Play services. */
    public static boolean isMapViewSupported(Context context) {
        if (context == null) {
            return false;
        }
        try {
            if (context instanceof BaseActivity) {
                return ((BaseActivity) context).getGoogleAvailability().isGooglePlayServicesAvailable();
            }
            return new RealGoogleAvailability(context).isGooglePlayServicesAvailable();
        } catch (RuntimeException e) {
            LogUtil.logException(e);
            return false;
        }
    }

    /** Loads the map renderer once; the detail view shows no map when that failed. */
    public static void initializeMapSdk(Context context) {
        if (BaseActivity.mIsMapSdkInitialized) {
            return;
        }
        try {
            MapsInitializer.initialize(context.getApplicationContext(), MapsInitializer.Renderer.LATEST, renderer -> {
                BaseActivity.mIsMapSdkInitialized = true;
                BaseActivity.mIsMapSdkInitThrownError = false;
            });
        } catch (RuntimeException e) {
            LogUtil.logException(e);
            BaseActivity.mIsMapSdkInitThrownError = true;
        }
    }

    /** Stores the device's last location ("lat,lng") for centering a map without markers. */
    @SuppressLint("MissingPermission")
    public static void updateLocationFromClient(Activity activity, FusedLocationProviderClient client) {
        if (activity == null || client == null) {
            return;
        }
        final Context appContext = activity.getApplicationContext();
        try {
            client.getLastLocation().addOnSuccessListener(location -> {
                if (location != null) {
                    SettingsHelper.Detail.setMapViewLastLocation(appContext,
                            String.format(Locale.ROOT, "%f,%f", location.getLatitude(), location.getLongitude()));
                }
            });
        } catch (RuntimeException e) {
            LogUtil.logException(e);
        }
    }

    /** The user's last known position (the map card's or the weather's), or null. */
    public static LatLng getUserLatLng(Context context) {
        String latLng = SettingsHelper.Detail.getMapViewLastLocation(context);
        if (TextUtils.isEmpty(latLng)) {
            latLng = SettingsHelper.Weather.getLastLocationLatLong(context);
        }
        return toLatLng(latLng);
    }

    private static LatLng toLatLng(String latLng) {
        try {
            double[] d = LocationUtil.getLatLngDoubleFromLatLngString(latLng);
            return d == null ? null : new LatLng(d[0], d[1]);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean itemHasLocationForMap(Context context, BaseItem item) {
        return item != null && !TextUtils.isEmpty(item.getLocation()) && !TextUtils.isEmpty(item.getLocation().trim());
    }

    public static boolean isLowMemory(Context context) {
        ActivityManager manager = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.lowMemory;
    }

    /**
     * Delays (ms) before the map's lifecycle calls: for the first map of the process and for
     * later ones. Opening the detail from outside the app waits longer for the first map so the
     * page appears first. Null when memory is low (no map then).
     */
    public static int[] initMapViewInitDelays(Context context, boolean comingFromDetailIntent) {
        if (isLowMemory(context)) {
            return null;
        }
        return new int[]{comingFromDetailIntent ? 600 : 300, 50};
    }

    // ---- locations ----

    /**
     * The item's location as the location store knows it; an address not yet placed is geocoded
     * and stored. Runs off the main thread where geocoding is needed.
     *
     * @return the item mapped to its location (the value is null when the item has none)
     */
    public static HashMap<BaseItem, LocationItem> createBaseItemLocationItemMap(Context context, BaseItem item) throws IOException {
        HashMap<BaseItem, LocationItem> map = new HashMap<>();
        if (item != null) {
            map.put(item, getLocationItem(context, new LocationManager(context), item, true));
        }
        return map;
    }

    /**
     * The other items of the list at places of their own: one item per position, none at the
     * main item's position.
     */
    public static HashMap<BaseItem, LocationItem> createBaseItemsLocationItemMap(Context context, ArrayList<?> items, BaseItem mainItem) throws IOException {
        HashMap<BaseItem, LocationItem> map = new LinkedHashMap<>();
        if (items == null || context == null) {
            return map;
        }
        LocationManager manager = new LocationManager(context);
        Set<String> taken = new HashSet<>();
        if (mainItem != null) {
            LocationItem main = getLocationItem(context, manager, mainItem, false);
            if (main != null && main.getLatLng() != null) {
                taken.add(main.getLatLng());
            }
        }
        int geocoded = 0;
        for (Object o : items) {
            if (!(o instanceof BaseItem) || o == mainItem || (mainItem != null && o.equals(mainItem))) {
                continue;
            }
            BaseItem item = (BaseItem) o;
            if (!itemHasLocationForMap(context, item)) {
                continue;
            }
            boolean mayGeocode = geocoded < MAX_GEOCODED_OTHER_ITEMS;
            LocationItem locationItem;
            try {
                locationItem = getLocationItem(context, manager, item, false);
                mayGeocode = mayGeocode && !isPlaced(locationItem);
                if (mayGeocode) {
                    locationItem = getLocationItem(context, manager, item, true);
                }
            } catch (IOException e) {
                // no geocoder knows the address (or the device is offline): this item is not placed
                LogUtil.logException(e);
                locationItem = null;
            }
            if (mayGeocode) {
                geocoded++;
            }
            if (locationItem != null && hasMarkerQuality(locationItem.getQuality())
                    && locationItem.getLatLng() != null && taken.add(locationItem.getLatLng())) {
                map.put(item, locationItem);
            }
        }
        return map;
    }

    private static boolean isPlaced(LocationItem locationItem) {
        return locationItem != null && locationItem.getQuality() >= 0
                && (locationItem.getQuality() == QUALITY_NONE || !TextUtils.isEmpty(locationItem.getLatLng()));
    }

    private static LocationItem getLocationItem(Context context, LocationManager manager, BaseItem item, boolean geocode) throws IOException {
        if (!itemHasLocationForMap(context, item)) {
            return null;
        }
        String address = Util.getItemAddress(item, LocationUtil.getUserCountry(context));
        if (TextUtils.isEmpty(address)) {
            address = item.getLocation().trim();
        }
        LocationItem locationItem = manager.getItemFromAddress(address);
        if (locationItem == null) {
            locationItem = manager.getItemFromLocation(item.getLocation());
        }
        boolean placed = locationItem != null && locationItem.getQuality() >= 0
                && (locationItem.getQuality() == QUALITY_NONE || !TextUtils.isEmpty(locationItem.getLatLng()));
        if (placed || !geocode || !Geocoder.isPresent()) {
            return locationItem;
        }
        List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocationName(address, 5);
        if (locationItem == null) {
            locationItem = new LocationItem(item.getLocation(), address, null, null, null, QUALITY_NONE);
        }
        if (found == null || found.isEmpty() || !found.get(0).hasLatitude()) {
            locationItem.setQuality(QUALITY_NONE);
            locationItem.setLatLng(null);
        } else {
            Address first = found.get(0);
            locationItem.setLatLng(String.format(Locale.ROOT, "%f,%f", first.getLatitude(), first.getLongitude()));
            locationItem.setAddressLine(first.getMaxAddressLineIndex() >= 0 ? first.getAddressLine(0) : null);
            if (found.size() > 1) {
                locationItem.setQuality(QUALITY_MULTIPLE);
            } else if (TextUtils.isEmpty(first.getThoroughfare())) {
                locationItem.setQuality(QUALITY_ONE);
            } else {
                locationItem.setQuality(QUALITY_EXACT);
            }
        }
        try {
            manager.addOrEditItem(locationItem);
        } catch (RuntimeException e) {
            LogUtil.logException(e);
        }
        return locationItem;
    }

    // ---- markers ----

    /** The marker of the item at its location, or null when it has no position. */
    public static MarkerOptionsWrapper createMarkerOptionFromItem(Context context, BaseItem item, HashMap<?, ?> itemLocationItem) {
        Object value = itemLocationItem == null ? null : itemLocationItem.get(item);
        if (!(value instanceof LocationItem)) {
            return null;
        }
        LocationItem locationItem = (LocationItem) value;
        LatLng position = toLatLng(locationItem.getLatLng());
        if (position == null) {
            return null;
        }
        Bitmap icon = createMarkerBitmap(context, item);
        MarkerOptions options = new MarkerOptions()
                .position(position)
                .title(item.getTitle())
                .snippet(getLocationText(locationItem))
                .anchor(0.5f, 0.5f);
        try {
            options.icon(BitmapDescriptorFactory.fromBitmap(icon));
        } catch (RuntimeException notInitialized) {
            // the map renderer is not loaded: the map's default marker is used
            LogUtil.logException(notInitialized);
        }
        return new MarkerOptionsWrapper(options, icon.getWidth());
    }

    /** The main item's marker first, then one per other item at a place of its own. */
    public static LinkedHashMap<BaseItem, MarkerOptionsWrapper> createMarkerOptionsFromItems(Context context, MarkerOptionsWrapper mainWrapper, BaseItem mainItem,
                                                                                              ArrayList<?> items, HashMap<?, ?> itemUniqueLocation) {
        LinkedHashMap<BaseItem, MarkerOptionsWrapper> map = new LinkedHashMap<>();
        if (mainItem != null && mainWrapper != null) {
            map.put(mainItem, mainWrapper);
        }
        if (items == null || itemUniqueLocation == null) {
            return map;
        }
        for (Object o : items) {
            if (o instanceof BaseItem && !map.containsKey(o) && itemUniqueLocation.containsKey(o)) {
                MarkerOptionsWrapper wrapper = createMarkerOptionFromItem(context, (BaseItem) o, itemUniqueLocation);
                if (wrapper != null) {
                    map.put((BaseItem) o, wrapper);
                }
            }
        }
        return map;
    }

    /** A round marker in the item's color with the first letter of its title. */
    private static Bitmap createMarkerBitmap(Context context, BaseItem item) {
        float density = context.getResources().getDisplayMetrics().density;
        int size = Math.max(1, Math.round(MARKER_SIZE_DP * density));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(item.getColor());
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - 2 * density, paint);
        String letter = TextUtils.isEmpty(item.getTitle()) ? "°" : item.getTitle().substring(0, 1).toUpperCase(Locale.getDefault());
        paint.setColor(getMarkerWindowTextColor(context, item));
        paint.setTextSize(size * 0.5f);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        Rect bounds = new Rect();
        paint.getTextBounds(letter, 0, letter.length(), bounds);
        canvas.drawText(letter, size / 2f - bounds.exactCenterX(), size / 2f - bounds.exactCenterY(), paint);
        return bitmap;
    }

    /** Text on the item's color: white or black as the item's color needs. */
    public static int getMarkerWindowTextColor(Context context, BaseItem item) {
        return item != null && item.getTextColorOnColoredBgIsWhite() ? Color.WHITE : Color.BLACK;
    }

    private static String getLocationText(LocationItem locationItem) {
        if (locationItem == null) {
            return null;
        }
        if (!TextUtils.isEmpty(locationItem.getCustomName())) {
            return locationItem.getCustomName();
        }
        if (!TextUtils.isEmpty(locationItem.getAddressLine())) {
            return locationItem.getAddressLine();
        }
        return !TextUtils.isEmpty(locationItem.getAddress()) ? locationItem.getAddress() : locationItem.getLocation();
    }

    /**
     * The info window's text: the title in bold and, when asked for, a line with the location
     * marker icon and the place.
     */
    public static CharSequence makeIconText(Context context, BaseItem item, LocationItem locationItem, Typeface iconTypeface, boolean withLocation) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        String title = item == null || item.getTitle() == null ? "" : item.getTitle();
        text.append(title);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String place = getLocationText(locationItem);
        if (place == null && item != null) {
            place = item.getLocation();
        }
        if (withLocation && !TextUtils.isEmpty(place)) {
            text.append('\n');
            int start = text.length();
            text.append(IconFontUtil.getIconSpannable(IconFontUtil.ICONS.LOCATION_MARKER));
            if (iconTypeface != null) {
                text.setSpan(new CustomTypefaceSpan("", iconTypeface, 1f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            text.append(' ').append(place);
        }
        return text;
    }
}
