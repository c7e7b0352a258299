/*
 * Shows a Google map inside a detail card for one main item, with a marker for that item when its
 * location quality allows one, and hands the other items to an AddOtherMarkerTask. The calls run
 * in order: setMapDetails wires the views and buttons, load and updateMainItem work out the
 * location item, address quality and marker options, showData requests the map, onMapReady adds
 * markers and listeners, and onMapLoaded selects the main marker, places the camera and reveals
 * the card. Three maps are shared with the background task and DirectionMarkerUtil:
 * mItemMarkerOptionMap, mMarkerItemMap (marker to item) and mDirectionMarkers (item to edge view).
 * DirectionMarkerUtil redraws the edge views on every camera move, using the screen corner points
 * that saveMapPoints caches. mSelectedMarker is the marker whose icon is swapped for a placeholder
 * while its info window is open, and the toolbar buttons act on it.
 */
package com.welmerel.bizcal.view.component;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.map.MarkerOptionsWrapper;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.LocationItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.AddOtherMarkerTask;
import com.welmerel.bizcal.data.ops.LocationManager;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.content.DetailMapView;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragmentPage;
import com.welmerel.bizcal.ui.content.detailfragment.DetailManager;
import com.welmerel.bizcal.ui.content.detailfragment.DetailViewChangeListener;
import com.welmerel.bizcal.ui.content.detailfragment.MapEventsLoadedListener;
import com.welmerel.bizcal.ui.dialogs.MessageDialogFragment;
import com.welmerel.bizcal.util.IntentUtil;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.mapview.DirectionMarkerUtil;
import com.welmerel.bizcal.util.mapview.MapUtil;
import com.welmerel.bizcal.view.IconImageButton;
import com.welmerel.bizcal.view.IconImageView;
import com.welmerel.bizcal.view.map.ItemInfoWindowAdapter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Card that follows the detail page's async loader contract (load, then showData). It also takes
 * the map, marker, info window and permission callbacks, and registers them on the one GoogleMap
 * held in mGoogleMap.
 */
public class MapViewCard extends CardView implements DetailManager.AsyncLoader, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowLongClickListener, GoogleMap.OnInfoWindowCloseListener, MapEventsLoadedListener, PermissionGroupHandlerCallback {

    /**
     * Location quality of the main item, or -1 when it has no LocationItem.
     * MapUtil.hasMarkerQuality and the hint helpers use it to decide whether markers, hints or
     * nothing are shown, and the hint dismiss handler branches on the values 0, 1 and 2.
     */
    public int mAddressQuality;
    /**
     * Marker whose info window is open. Its icon is replaced by a 1x1 placeholder while it is
     * selected, and removeAndReAddSelectedItemMarker puts the real marker back.
     */
    public Marker mSelectedMarker;
    public boolean mIsExpanded;
    /**
     * Set at the very end of onMapReady, after the markers and listeners are in place.
     */
    public boolean mMapIsReady = false;
    public IconImageView mShowAddressButton, mNavigateToButton, mShowMarkerButton,
            mShowAllMarkersButton;
    /**
     * Toolbar height in pixels. It is subtracted from the near screen points so edge indicators
     * stay above the toolbar, and it is used as the bottom padding of the map watermark.
     */
    protected int mToolbarHeight;
    /**
     * Screen corners of the visible region, filled by saveMapPoints. The WithToolbar variants are
     * raised by mToolbarHeight. The WithPadding variants are moved inward by half a direction
     * marker, so an indicator centred there stays fully on screen.
     */
    private Point mFarRightPointWithPadding;
    private Point mFarRightPoint;
    private Point mFarLeftPoint;
    private Point mFarLeftPointWithPadding;
    private Point mNearRightPoint;
    private Point mNearLeftPoint;
    private Point mNearRightPointWithToolbar;
    private Point mNearLeftPointWithToolbar;
    private Point mNearLeftPointWithToolbarWithPadding;
    private Point mNearRightPointWithToolbarWithPadding;
    private BaseItem mItem;
    /**
     * Item to LocationItem map, rebuilt by updateMainItem through MapUtil.
     */
    private HashMap mItemLocationItem;
    /**
     * Items handed to AddOtherMarkerTask; eventsLoaded replaces this list.
     */
    private ArrayList mItems;
    /**
     * Saves edited LocationItems, such as the discarded-address state.
     */
    private LocationManager mLocationManager;
    /**
     * Marker options per item, kept in insertion order. After updateMainItem it holds only the
     * main item, and setItemMarkerOptionMap can replace it. removeAndReAddSelectedItemMarker
     * rebuilds markers from these options.
     */
    private LinkedHashMap<BaseItem, MarkerOptionsWrapper> mItemMarkerOptionMap = new LinkedHashMap<>();
    private DetailMapView mMapView;
    private ProgressBar mMapViewProgressBar;
    private FrameLayout mMapViewContainer;
    private boolean mIsDarkTheme;
    private ItemInfoWindowAdapter mInfoWindowAdapter;
    private LinearLayout mAddressHint;
    /**
     * JSON map style, built only for the dark theme and null otherwise.
     */
    private MapStyleOptions mMapStyleOptions;
    private TextView mAddressHintText;
    /**
     * Bidirectional Marker to BaseItem map. get() finds the item for a clicked marker and
     * inverse() finds the marker for an item. It is recreated in onMapReady and can be swapped
     * through setMarkerItemMap.
     */
    private BiMap mMarkerItemMap;
    private RelativeLayout mToolbar;
    /**
     * Bidirectional map from BaseItem to its edge-indicator ImageView. It stays null until
     * onMapReady finds marker options to draw.
     */
    private BiMap mDirectionMarkers = null;
    private FrameLayout mDirectionMarkerContainer;
    /**
     * Icon from a 1x1 bitmap that replaces the selected marker's usual icon while its info window
     * is shown.
     */
    private BitmapDescriptor mMarkerPlaceholderBitmapDescriptor;
    /**
     * Receives the visibility and layout-change notices from notifyDetailViewLayoutListener.
     */
    private DetailViewChangeListener mDetailViewListener;
    @SuppressWarnings("FieldCanBeLocal")
    private Animation mAnimationIn, mAnimationOut;
    /**
     * Inset used for the padded corner points; the full size is passed to DirectionMarkerUtil.
     */
    private int mDirectionMarkerSizeHalf;
    private int mDirectionMarkerSize;
    private GoogleMap mGoogleMap;
    private MainActivity mActivity;
    /**
     * Map type setting read in setMapDetails. 0 keeps the default type; onMapReady translates
     * other values with getMapType.
     */
    private int mMapType = 0;
    /**
     * Page whose view is asked to hide the map once an address is discarded.
     */
    private DetailFragmentPage mDetailFragmentPage;

    public MapViewCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before load or showData. Stores the views and items the detail page supplies,
     * colours the hint and toolbar from the item's colours, and attaches every click handler.
     * mItem must be non-null here, because its colours are read straight away.
     */
    public void setMapDetails(MainActivity activity, DetailFragmentPage detailFragmentPage, FrameLayout mapViewContainer, DetailMapView mapView,
                              FrameLayout directionMarkerContainer, LinearLayout addressHintContainer, ProgressBar mapViewProgressBar,
                              BaseItem item, ArrayList items, boolean isExpanded) {
        mActivity = activity;
        mDetailFragmentPage = detailFragmentPage;
        mMapViewContainer = mapViewContainer;
        mMapView = mapView;
        mDirectionMarkerContainer = directionMarkerContainer;
        mMapViewProgressBar = mapViewProgressBar;
        mItem = item;
        mItems = items;
        mIsExpanded = isExpanded;
        mIsDarkTheme = ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(activity));
        // The style is applied in onMapReady only when mIsDarkTheme is true, so the null branch is
        // never passed to the map.
        mMapStyleOptions = mIsDarkTheme ? new MapStyleOptions("[\n  {\n    \"elementType\": \"geometry\",\n    \"stylers\": [\n      {\n        \"color\": \"#242f3e\"\n      }\n    ]\n  },\n  {\n    \"elementType\": \"labels.text.fill\",\n    \"stylers\": [\n      {\n        \"color\": \"#746855\"\n      }\n    ]\n  },\n  {\n    \"elementType\": \"labels.text.stroke\",\n    \"stylers\": [\n      {\n        \"color\": \"#242f3e\"\n      }\n    ]\n  },\n  {\n    \"featureType\": \"administrative.locality\",\n    \"elementType\": \"labels.text.fill\",\n    \"stylers\": [\n      {\n        \"color\": \"#d59563\"\n      }\n    ]\n  },\n  {\n    \"featureType\": \"poi\",\n    \"elementType\": \"labels.text.fill\",\n    \"stylers\": [\n      {\n        \"color\": \"#d59563\"\n      }\n    ]\n  },\n  {\n    \"featureType\": \"poi.park\",\n    \"elementType\": \"geometry\",\n    \"stylers\": [\n      {\n        \"color\": \"#263c3f\"\n      }\n    ]\n  },\n  {\n    \"featureType\": \"poi.park\",\n    \"elementType\": \"labels.text.fill\",\n    \"stylers\": [\n      {\n        \"color\": \"#6b9a76\"\n      }\n    ]\n  },\n  {\n    \"featureType\": \"road\",\n    \"elementType\": \"geometry\",\n    \"stylers\": [\n      {\n        \"color\": \"#38414e\"\n      }\n    ]\n  },\n  {\n    \"featureType\": \"road\",\n    \"elementType\": \"geometry.stroke\",\n    \"stylers\": [\n      {\n        \"color\": \"#212a37\"\n      }\n    ]\n  },\n  {\n    \"featureType\": \"road\",\n    \"elementType\": \"labels.text.fill\",\n    \"stylers\": [\n      {\n        \"color\": \"#9ca5b3\"\n      }\n    ]\n  },\n  {\n    \"featureType\": \"road.highway\",\n    \"elementType\": \"geometry\",\n    \"stylers\": [\n      {\n        \"color\": \"#746855\"\n      }\n    ]\n  },\n  {\n    \"featureType\": \"road.highway\",\n    \"elementType\": \"geometry.stroke\",\n    \"stylers\": [\n      {\n        \"color\": \"#1f2835\"\n      }\n    ]\n  },\n  {\n    \"featureType\": \"road.highway\",\n    \"elementType\": \"labels.text.fill\",\n    \"stylers\": [\n      {\n        \"color\": \"#f3d19c\"\n      }\n    ]\n  },\n  {\n    \"featureType\": \"transit\",\n    \"elementType\": \"geometry\",\n    \"stylers\": [\n      {\n        \"color\": \"#2f3948\"\n      }\n    ]\n  },\n  {\n    \"featureType\": \"transit.station\",\n    \"elementType\": \"labels.text.fill\",\n    \"stylers\": [\n      {\n        \"color\": \"#d59563\"\n      }\n    ]\n  },\n  {\n    \"featureType\": \"water\",\n    \"elementType\": \"geometry\",\n    \"stylers\": [\n      {\n        \"color\": \"#17263c\"\n      }\n    ]\n  },\n  {\n    \"featureType\": \"water\",\n    \"elementType\": \"labels.text.fill\",\n    \"stylers\": [\n      {\n        \"color\": \"#515c6d\"\n      }\n    ]\n  },\n  {\n    \"featureType\": \"water\",\n    \"elementType\": \"labels.text.stroke\",\n    \"stylers\": [\n      {\n        \"color\": \"#17263c\"\n      }\n    ]\n  }\n]") : null;
        mAddressHint = addressHintContainer;
        mAddressHintText = mAddressHint.findViewById(R.id.detail_map_view_address_hint_text);
        IconImageButton addressHintDismiss = mAddressHint.findViewById(R.id.detail_map_view_address_hint_dismiss);
        // Picks white or black text and icon colour to contrast with the item colour used as the
        // hint background.
        int color = mItem.getTextColorOnColoredBgIsWhite() ? Color.WHITE : Color.BLACK;
        mAddressHint.setBackgroundColor(mItem.getColor());
        mAddressHintText.setTextColor(color);
        addressHintDismiss.setIconColor(color);
        // Dismissing depends on the current quality. 2 and 1 turn off their own hint settings and
        // collapse the hint. 0 only opens a confirmation dialog, whose yes button calls
        // noAddressNeverShowAgainClick.
        addressHintDismiss.setOnClickListener(v -> {
            if (mAddressQuality == 2) {
                SettingsHelper.Detail.setMapViewShowOneAddressHint(mActivity, false);
            } else if (mAddressQuality == 1) {
                SettingsHelper.Detail.setMapViewShowMultipleAddressHint(mActivity, false);
            } else if (mAddressQuality == 0) {
                MessageDialogFragment.showDialog(mActivity, null, "TAG:message.dialog.fragment.discard_map", R.string.yes, R.string.no,
                        bundle -> noAddressNeverShowAgainClick(), null, mActivity.getString(R.string.discard), mActivity.getString(R.string.detail_map_view_no_address_message_dialog_text));
            }
            // Restores the normal top margin, which updateHints set to 0 while the hint showed,
            // and animates the change with getMapViewTransition.
            if (mAddressQuality == 2 || mAddressQuality == 1) {
                TransitionManager.beginDelayedTransition(mMapViewContainer, getMapViewTransition());
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mMapViewContainer.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.detail_map_view_card_margin_top);
                mMapViewContainer.setLayoutParams(layoutParams);
                mAddressHint.setVisibility(View.GONE);
            }
        });

        int themeAccentColor = mItem.getTextColorOnBlankBg();
        mToolbar = findViewById(R.id.detail_map_view_toolbar);
        mShowAddressButton = findViewById(R.id.detail_map_view_show_address);
        mShowAddressButton.setIconColor(themeAccentColor);
        // Opens the selected marker's position and its item's address in a maps app. It does
        // nothing without a selection, and a missing maps app is logged and reported with an error
        // snackbar.
        mShowAddressButton.setOnClickListener(v -> {
            LatLng latLng = mSelectedMarker != null ? mSelectedMarker.getPosition() : null;
            if (latLng != null) {
                BaseItem item1 = (BaseItem) mMarkerItemMap.get(mSelectedMarker);
                if (item1 != null) {
                    String itemAddress = Util.getItemAddress(item1, LocationUtil.getUserCountry(mActivity));
                    Intent intent = IntentUtil.getIntentMaps(latLng, itemAddress);
                    try {
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogUtil.logException(e);
                        SnackbarAndToastUtil.showExtendedSnackbar(mActivity, mActivity.getString(R.string.error), 0);
                    }
                }
            }
        });
        mNavigateToButton = findViewById(R.id.detail_map_view_navigate_to);
        mNavigateToButton.setIconColor(themeAccentColor);
        // Starts navigation to the selected item's address, but only when the selected marker maps
        // to an item.
        mNavigateToButton.setOnClickListener(v -> {
            BaseItem item1 = (BaseItem) mMarkerItemMap.get(mSelectedMarker);
            if (item1 != null) {
                Util.startNavigation(mActivity, Util.getItemAddress(item1, LocationUtil.getUserCountry(mActivity)));
            }
        });
        mShowMarkerButton = findViewById(R.id.detail_map_view_show_marker);
        mShowMarkerButton.setIconColor(themeAccentColor);
        // Recentres on the selection at zoom 15 with animation; a second press at zoom 15 goes to
        // 16 (see moveCamera).
        mShowMarkerButton.setOnClickListener(v -> {
            Marker marker = mSelectedMarker != null ? mSelectedMarker : null;
            if (marker != null) {
                moveCamera(mGoogleMap, marker, true, true);
            }
        });
        mShowAllMarkersButton = findViewById(R.id.detail_map_view_show_all_markers);
        mShowAllMarkersButton.setOnClickListener(v -> zoomOutToMakeAllMarkersVisible());

        IconImageView toggleTrafficButton = findViewById(R.id.detail_map_view_traffic);
        // Flips the traffic layer and saves the new state, which onMapReady reads back for the
        // next map.
        toggleTrafficButton.setOnClickListener(v -> {
            mGoogleMap.setTrafficEnabled(!mGoogleMap.isTrafficEnabled());
            SettingsHelper.Detail.setMapViewTrafficEnabled(mActivity, mGoogleMap.isTrafficEnabled());
        });

        IconImageView myLocationButton = findViewById(R.id.detail_map_view_my_location);
        // Hidden on devices that report no location feature.
        myLocationButton.setVisibility(LocationUtil.hasSystemFeatureLocation(mActivity) ? View.VISIBLE : View.GONE);
        // setupGooglesUiElements hides the map's built-in my-location button. This button forwards
        // a click to it, found by view tag, when permission is held. Otherwise it requests
        // permission with this card as the callback, so permissionGranted can turn on the layer.
        myLocationButton.setOnClickListener(v -> {
            if (PermissionGroupHelper.hasLocationPermission(mActivity)) {
                ((ImageView) mMapView.findViewWithTag("GoogleMapMyLocationButton")).callOnClick();
            } else {
                mActivity.requestLocationPermission(null, mActivity.getString(R.string.detail_map_view_location_permission_from_my_location_click_not_granted), MapViewCard.this);
            }
        });

        mToolbarHeight = (int) getResources().getDimension(R.dimen.detail_map_view_toolbar_height);
        mAnimationIn = AnimationUtils.loadAnimation(mActivity, R.anim.imageview_in);
        mAnimationOut = AnimationUtils.loadAnimation(mActivity, R.anim.imageview_out);
        mDirectionMarkerSize = (int) getResources().getDimension(R.dimen.map_view_direction_marker_size);
        // For example, a 40px marker gives a 20px inset for the padded points.
        mDirectionMarkerSizeHalf = mDirectionMarkerSize / 2;

        // Empty until updateMainItem fills it for the main item.
        mItemLocationItem = new HashMap();
        mLocationManager = new LocationManager(mActivity);
        mMapType = Settings.Detail.getDetailMapType(mActivity);
    }

    /**
     * Yes action of the no-address dialog. Turns the no-address hint setting off, restores the
     * container margin, and hides both the hint and this whole card.
     */
    private void noAddressNeverShowAgainClick() {
        SettingsHelper.Detail.setMapViewShowNoAddressHint(mActivity, false);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mMapViewContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.detail_map_view_card_margin_top);
        mMapViewContainer.setLayoutParams(layoutParams);
        mAddressHint.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    /**
     * A long press on an info window opens that marker's item for editing.
     */
    @Override
    public void onInfoWindowLongClick(Marker marker) {
        BaseItem item = (BaseItem) mMarkerItemMap.get(marker);
        mActivity.editEvent(item);
    }

    /**
     * When the selected marker's window closes, the marker with its real icon is restored.
     */
    @Override
    public void onInfoWindowClose(Marker marker) {
        if (marker.equals(mSelectedMarker)) {
            removeAndReAddSelectedItemMarker();
        }
    }

    /**
     * Releases markers and map contents when the card leaves the window. The null checks cover a
     * card that is detached before setMapDetails runs or before the map is ready.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mMarkerItemMap != null) {
            mMarkerItemMap.clear();
        }
        if (mSelectedMarker != null) {
            mSelectedMarker.remove();
            mSelectedMarker = null;
        }
        if (mMapView != null) {
            mMapView.removeAllViews();
        }
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Both camera callbacks recompute the edge indicators, so they follow the map during a move
     * and settle after it.
     */
    @Override
    public void onCameraIdle() {
        updateDirectionMarkers();
    }

    @Override
    public void onCameraMove() {
        updateDirectionMarkers();
    }

    /**
     * Loader entry point called by DetailManager; the typed overload does the work.
     */
    @Override
    public Object load(Context context, Object itemObj) {
        return load(context, (BaseItem) itemObj);
    }

    /**
     * The Result carries no data. All state goes into fields through updateMainItem, and showData
     * reads those fields.
     */
    public Result load(Context context, BaseItem item) {
        Result result = new Result();
        updateMainItem(item);
        return result;
    }

    @Override
    public void showData(Object dataObj) {
        showData((Result) dataObj);
    }

    /**
     * Recomputes location state for a new main item. Builds the item to LocationItem map, takes
     * the quality from it (-1 when absent), and resets mItemMarkerOptionMap to hold only this
     * item's options when the quality allows a marker. A null item leaves the earlier quality and
     * options unchanged. An IOException keeps the earlier mItemLocationItem.
     */
    public void updateMainItem(BaseItem item) {
        mItem = item;
        if (mItem != null) {
            try {
                mItemLocationItem = MapUtil.createBaseItemLocationItemMap(mActivity, mItem);
            } catch (IOException e) {
                LogUtil.logException(e);
            }
            LocationItem locationItem = (LocationItem) mItemLocationItem.get(mItem);
            int quality = locationItem != null ? locationItem.getQuality() : -1;
            mAddressQuality = quality;
            MarkerOptionsWrapper markerOptionsWrapper = MapUtil.hasMarkerQuality(quality) ? MapUtil.createMarkerOptionFromItem(mActivity, mItem, mItemLocationItem) : null;
            // A new map is made on each call, so options from an earlier item or task never carry
            // over.
            mItemMarkerOptionMap = new LinkedHashMap<>();
            if (markerOptionsWrapper != null) {
                mItemMarkerOptionMap.put(mItem, markerOptionsWrapper);
            }
        }
    }

    /**
     * When neither a marker nor a no-address hint is due, only the spinner is hidden and no map is
     * requested. Otherwise the map is requested once, and later calls run onMapReady directly on
     * the same map.
     */
    public void showData(Result result) {
        if (!MapUtil.hasMarkerQuality(mAddressQuality) && !MapUtil.showNoAddressHint(mActivity, mAddressQuality)) {
            mMapViewProgressBar.setVisibility(View.GONE);
        } else {
            if (mGoogleMap == null) {
                mMapView.getMapAsync(this);
            } else {
                onMapReady(mGoogleMap);
            }
        }
    }

    /**
     * Replaces the list of other items; it takes effect the next time onMapReady starts an
     * AddOtherMarkerTask.
     */
    @Override
    public void eventsLoaded(ArrayList mMapEvents) {
        mItems = mMapEvents;
    }

    /**
     * Clears the map and rebuilds it on every run, whether the call comes from getMapAsync or a
     * repeated showData.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A failure in clear() is logged so the rest of the setup still runs.
        try {
            googleMap.clear();
        } catch (IllegalArgumentException e) {
            LogUtil.logException(e);
        }
        DirectionMarkerUtil.clearDirectionMarkers(mDirectionMarkerContainer);
        // A 1x1 bitmap becomes the icon put on selected markers.
        Bitmap placeHolderBmp = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        placeHolderBmp.prepareToDraw();
        mMarkerPlaceholderBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(placeHolderBmp);
        mGoogleMap = googleMap;
        mGoogleMap.setOnMapLoadedCallback(this);
        mGoogleMap.setOnCameraMoveListener(this);
        mGoogleMap.setOnCameraIdleListener(this);
        mGoogleMap.setOnMarkerClickListener(this);
        mGoogleMap.setOnMapClickListener(this);
        mGoogleMap.setOnInfoWindowLongClickListener(this);
        mGoogleMap.setOnInfoWindowCloseListener(this);
        mGoogleMap.setTrafficEnabled(SettingsHelper.Detail.getMapViewTrafficEnabled(mActivity));
        mGoogleMap.setBuildingsEnabled(false);
        mGoogleMap.getUiSettings().setTiltGesturesEnabled(false);
        // Type 0 keeps the map's default type.
        if (mMapType != 0) {
            mGoogleMap.setMapType(getMapType());
        }
        if (mIsDarkTheme) {
            mGoogleMap.setMapStyle(mMapStyleOptions);
        }
        // A new marker map each run, because the markers from any earlier run were cleared above.
        mMarkerItemMap = HashBiMap.create();
        // Without marker options there are no markers, edge indicators or info window adapter; the
        // map only gets its listeners and style.
        if (!mItemMarkerOptionMap.isEmpty()) {
            for (BaseItem item : mItemMarkerOptionMap.keySet()) {
                MarkerOptionsWrapper markerOptionsWrapper = mItemMarkerOptionMap.get(item);
                if (markerOptionsWrapper != null) {
                    Marker marker = mGoogleMap.addMarker(markerOptionsWrapper.getMarkerOptions());
                    mMarkerItemMap.put(marker, item);
                }
            }
            // Edge indicators start with the main item alone; the same maps are then handed to
            // AddOtherMarkerTask.
            mDirectionMarkers = HashBiMap.create();
            if (MapUtil.hasMarkerQuality(mAddressQuality)) {
                mDirectionMarkers.put(mItem, DirectionMarkerUtil.createDirectionMarkerView(mActivity, mItem, true));
            }
            initDirectionMarkerClickListener();
            mInfoWindowAdapter = new ItemInfoWindowAdapter(mActivity, mMarkerItemMap);
            mGoogleMap.setInfoWindowAdapter(mInfoWindowAdapter);
            if (MapUtil.hasMarkerQuality(mAddressQuality)) {
                // The other items' markers are prepared on a thread pool executor, with the shared
                // option, marker and direction maps.
                new AddOtherMarkerTask(mActivity, this, mItem, mItems, mItemMarkerOptionMap, mMarkerItemMap,
                        mDirectionMarkers).executeOnExecutor(AddOtherMarkerTask.THREAD_POOL_EXECUTOR);
            }
        }
        mMapIsReady = true;
    }

    /**
     * Runs once the map has rendered. Selects the main marker and opens its info window, then
     * centres at zoom 15 on it, or on the user's position when there is no marker. It also caches
     * the screen corners, reveals the container, and adjusts the map's own UI elements.
     */
    @Override
    public void onMapLoaded() {
        if (MapUtil.hasMarkerQuality(mAddressQuality) || MapUtil.showNoAddressHint(mActivity, mAddressQuality)) {
            selectMarkerOnStart();
            // Inverse lookup gives the main item's marker, or null when it has none.
            Marker marker = (Marker) mMarkerItemMap.inverse().get(mItem);
            moveCamera(mGoogleMap, marker, false, true);
            saveMapPoints(mIsExpanded);
            makeVisible();
            mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
            // The location layer follows the current permission; permissionGranted turns it on
            // after a later grant.
            mGoogleMap.setMyLocationEnabled(PermissionGroupHelper.hasLocationPermission(mActivity));
            setupGooglesUiElements();
        }
    }

    /**
     * Returning false lets the map apply its default click handling, and true consumes the click.
     * While collapsed every click is consumed. Items that are neither Event nor Task, and the
     * already selected marker, get only the default handling.
     */
    @Override
    public boolean onMarkerClick(final com.google.android.gms.maps.model.Marker marker) {
        if (!mIsExpanded) {
            return true;
        }
        BaseItem markerItem = (BaseItem) mMarkerItemMap.get(marker);
        boolean isEvent = markerItem instanceof Event || markerItem instanceof Task;

        if (!isEvent) {
            return false;
        }
        if (marker.equals(mSelectedMarker)) {
            return false;
        }
        // Restores the earlier selection, then marks the new one with the placeholder icon and
        // pans to it without changing zoom.
        removeAndReAddSelectedItemMarker();
        mSelectedMarker = marker;
        mSelectedMarker.setIcon(mMarkerPlaceholderBitmapDescriptor);
        moveCamera(mGoogleMap, mSelectedMarker, true, false);
        updateToolbar(true, true, true);
        return false;
    }

    /**
     * Tapping empty map hides the marker buttons and keeps the toolbar only when the quality
     * allows markers. The animation plays only if the address button was visible.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        updateToolbar(MapUtil.hasMarkerQuality(mAddressQuality), false, mShowAddressButton.getVisibility() == View.VISIBLE);
        removeAndReAddSelectedItemMarker();
    }

    /**
     * Undoes the placeholder icon by removing the selected marker and adding a fresh one from its
     * item's stored options. inverse().put then points the item at the new marker, and the
     * selection is cleared. Nothing happens without a selection or options. An
     * IllegalArgumentException from the map is logged.
     */
    private void removeAndReAddSelectedItemMarker() {
        try {
            if (MapUtil.hasMarkerQuality(mAddressQuality)) {
                BaseItem markerItem = (BaseItem) mMarkerItemMap.get(mSelectedMarker);
                if ((mSelectedMarker != null) && (mItemMarkerOptionMap.get(markerItem) != null)) {
                    mSelectedMarker.remove();
                    MarkerOptionsWrapper wrapper = mItemMarkerOptionMap.get(markerItem);
                    if (wrapper != null) {
                        Marker newMarker = mGoogleMap.addMarker(wrapper.getMarkerOptions());
                        mMarkerItemMap.inverse().put(markerItem, newMarker);
                        mSelectedMarker = null;
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Converts the visible region's four corners to screen pixels. It runs only when expanded and
     * the map exists, and only on the first call or when the near edge has moved lower, meaning
     * the map got taller. Example: nearLeft (0, 800), a 56px toolbar and a 20px half marker give
     * WithToolbar (0, 744) and WithToolbarWithPadding (20, 724).
     */
    private void saveMapPoints(boolean isExpanded) {
        if (isExpanded && mGoogleMap != null) {
            Projection projection = mGoogleMap.getProjection();
            VisibleRegion visibleRegion = projection.getVisibleRegion();
            if (mNearLeftPoint == null || (mNearLeftPoint.y < projection.toScreenLocation(visibleRegion.nearLeft).y)) {
                mFarLeftPoint = projection.toScreenLocation(visibleRegion.farLeft);
                mFarRightPoint = projection.toScreenLocation(visibleRegion.farRight);
                mNearLeftPoint = projection.toScreenLocation(visibleRegion.nearLeft);
                mNearRightPoint = projection.toScreenLocation(visibleRegion.nearRight);
                mNearLeftPointWithToolbar = new Point(mNearLeftPoint.x, mNearLeftPoint.y - mToolbarHeight);
                mNearRightPointWithToolbar = new Point(mNearRightPoint.x, mNearRightPoint.y - mToolbarHeight);
                mFarLeftPointWithPadding = new Point(mFarLeftPoint.x + mDirectionMarkerSizeHalf, mFarLeftPoint.y + mDirectionMarkerSizeHalf);
                mFarRightPointWithPadding = new Point(mFarRightPoint.x - mDirectionMarkerSizeHalf, mFarRightPoint.y + mDirectionMarkerSizeHalf);
                mNearLeftPointWithToolbarWithPadding = new Point(mNearLeftPointWithToolbar.x + mDirectionMarkerSizeHalf, mNearLeftPointWithToolbar.y - mDirectionMarkerSizeHalf);
                mNearRightPointWithToolbarWithPadding = new Point(mNearRightPointWithToolbar.x - mDirectionMarkerSizeHalf, mNearRightPointWithToolbar.y - mDirectionMarkerSizeHalf);
            }
        }
    }

    /**
     * Passes all indicator drawing to DirectionMarkerUtil with the cached corner points. The
     * points stay null until saveMapPoints has run while expanded.
     */
    public void updateDirectionMarkers() {
        DirectionMarkerUtil.updateDirectionMarkers(mGoogleMap, mDirectionMarkerContainer, mInfoWindowAdapter,
                mItemMarkerOptionMap, mMarkerItemMap, mDirectionMarkers,
                mFarLeftPoint, mFarLeftPointWithPadding,
                mFarRightPoint, mFarRightPointWithPadding,
                mNearRightPoint,
                mNearLeftPointWithToolbar, mNearLeftPointWithToolbarWithPadding,
                mNearRightPointWithToolbar, mNearRightPointWithToolbarWithPadding,
                mDirectionMarkerSize, mDirectionMarkerSizeHalf, mIsExpanded);
    }

    /**
     * Confirms discarding the main item's address. Saves quality 4 with the current timestamp
     * through LocationManager and asks the page to hide the map. Does nothing when the item has no
     * LocationItem.
     */
    public void discardAddressDialogPositiveButtonClicked() {
        LocationItem locationItem = (LocationItem) mItemLocationItem.get(mItem);
        if (locationItem != null) {
            locationItem.setQuality(4);
            locationItem.setTimestamp(System.currentTimeMillis());
            mLocationManager.addOrEditItem(locationItem);
            mAddressQuality = 4;
            mDetailFragmentPage.getPageView().hideMapViewOnLoading();
        }
    }

    /**
     * Shows the container at full opacity and wrap-content height and hides the spinner, then
     * refreshes the hints and notifies the listener.
     */
    public void makeVisible() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mMapViewContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMapViewContainer.setLayoutParams(layoutParams);
        mMapViewContainer.setAlpha(1f);
        mMapViewContainer.setVisibility(View.VISIBLE);
        mMapViewProgressBar.setVisibility(View.GONE);
        updateHints(mAddressQuality, mIsExpanded);
        notifyDetailViewLayoutListener();
    }

    /**
     * Targets the marker, or the user's position when there is none; the camera does not move if
     * neither is known. showAddresses sets zoom 15, otherwise only the centre changes. An animated
     * move with a selection while already at exactly zoom 15 goes to 16 instead. Animations last
     * 400 ms.
     */
    private void moveCamera(GoogleMap googleMap, Marker marker, boolean animate, boolean showAddresses) {
        LatLng latLng = marker != null ? marker.getPosition() : MapUtil.getUserLatLng(mActivity);
        if (latLng != null) {
            CameraUpdate newCameraPosition = showAddresses ? CameraUpdateFactory.newLatLngZoom(latLng, 15f) : CameraUpdateFactory.newLatLng(latLng);
            if (animate) {
                if ((googleMap.getCameraPosition().zoom == 15f) && mSelectedMarker != null) {
                    newCameraPosition = CameraUpdateFactory.newLatLngZoom(latLng, 16f);
                }
                googleMap.animateCamera(newCameraPosition, 400, null);
            } else {
                googleMap.moveCamera(newCameraPosition);
            }
        }
    }

    /**
     * Removes the selection buttons, closes any open info window and restores that marker, then
     * fits the camera to every marker with 200px padding. The key set is copied first because
     * restoring a marker changes mMarkerItemMap during the loop.
     */
    private void zoomOutToMakeAllMarkersVisible() {
        updateToolbar(MapUtil.hasMarkerQuality(mAddressQuality), false, false);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : new ArrayList<Marker>((Set<Marker>) mMarkerItemMap.keySet())) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                removeAndReAddSelectedItemMarker();
            }
            builder.include(marker.getPosition());
        }
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 200);
        mGoogleMap.animateCamera(cameraUpdate, 400, null);
    }

    /**
     * Finds the map's internal views by tag: the watermark is padded above the card toolbar, and
     * the built-in my-location button is hidden because the card's own button triggers it. The
     * null checks cover tags that are not found.
     */
    private void setupGooglesUiElements() {
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        View googleWaterMark = mMapView.findViewWithTag("GoogleWatermark");
        if (googleWaterMark != null) {
            googleWaterMark.setPadding(0, 0, 0, mToolbarHeight);
        }
        ImageView myLocationButton = (ImageView) mMapView.findViewWithTag("GoogleMapMyLocationButton");
        if (myLocationButton != null) {
            myLocationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a new expand state. The hints update on every call; only expanding does the rest.
     * The 235 ms delay is longer than the 225 ms transition in getMapViewTransition, so the corner
     * points are measured after that animation's length.
     */
    public void updateExpandState(boolean isExpanded) {
        if (mItem == null) return; //view still needs to be initialized
        mIsExpanded = isExpanded;
        updateHints(mAddressQuality, mIsExpanded);
        if (mIsExpanded) {
            new Handler().postDelayed(() -> {
                saveMapPoints(MapUtil.hasMarkerQuality(mAddressQuality));
                setDirectionMarkerVisible();
                updateDirectionMarkers();
            }, 235);
            if (mMarkerItemMap != null) {
                updateToolbar(MapUtil.hasMarkerQuality(mAddressQuality), mSelectedMarker != null, false);
                // Recentres at zoom 15 on the selection, or else on the main item's marker.
                Marker marker = mSelectedMarker != null ? mSelectedMarker : (Marker) mMarkerItemMap.inverse().get(mItem);
                if (marker != null) {
                    moveCamera(mGoogleMap, marker, false, true);
                }
            }
            if (mGoogleMap != null) {
                mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
            }
        }
        // The listener is notified on every call, whether collapsing or expanding.
        notifyDetailViewLayoutListener();
    }

    /**
     * Makes every edge indicator view visible; it does nothing before onMapReady has built the
     * map.
     */
    private void setDirectionMarkerVisible() {
        if (mDirectionMarkers != null) {
            for (ImageView imageView : (Set<ImageView>) mDirectionMarkers.values()) {
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the main item's info window and shows the toolbar with buttons; with no main marker
     * the toolbar is hidden.
     */
    private void selectMarkerOnStart() {
        Marker selectedMarker = (Marker) mMarkerItemMap.inverse().get(mItem);
        if (selectedMarker != null) {
            showInfoWindow(selectedMarker);
            updateToolbar(true, true, false);
        } else {
            updateToolbar(false, false, false);
        }
    }

    /**
     * Restores any earlier selection first, so only one marker carries the placeholder icon.
     */
    private void showInfoWindow(com.google.android.gms.maps.model.Marker marker) {
        removeAndReAddSelectedItemMarker();
        marker.setIcon(mMarkerPlaceholderBitmapDescriptor);
        mSelectedMarker = marker;
        mSelectedMarker.showInfoWindow();
    }

    /**
     * Shows or hides the toolbar and its three marker buttons, coloured from the selected item or
     * the default icon colour. For the main item, matched by hashCode, the navigate and address
     * buttons stay hidden and only show-marker appears. animate plays the in or out animation on
     * the buttons.
     */
    public void updateToolbar(boolean show, boolean showButtons, boolean animate) {
        int color = ContextCompat.getColor(mActivity, R.color.icon_color);
        Marker marker = mSelectedMarker;
        BaseItem item = (BaseItem) mMarkerItemMap.get(marker);
        boolean isOrigin = false;
        if (item != null) {
            color = item.getTextColorOnBlankBg();
            isOrigin = item.hashCode() == mItem.hashCode();
        }
        if (show) {
            mToolbar.setVisibility(View.VISIBLE);
            if (showButtons) {
                mShowMarkerButton.setIconColor(color);
                mNavigateToButton.setIconColor(color);
                mShowAddressButton.setIconColor(color);
                if (isOrigin) {
                    mNavigateToButton.setVisibility(View.GONE);
                    mShowAddressButton.setVisibility(View.GONE);
                } else {
                    mNavigateToButton.setVisibility(View.VISIBLE);
                    mShowAddressButton.setVisibility(View.VISIBLE);
                }
                mShowMarkerButton.setVisibility(View.VISIBLE);
                if (animate) {
                    if (!isOrigin) {
                        mNavigateToButton.startAnimation(mAnimationIn);
                        mShowAddressButton.startAnimation(mAnimationIn);
                    }
                    mShowMarkerButton.startAnimation(mAnimationIn);
                }
            } else {
                mShowAddressButton.setVisibility(View.GONE);
                mNavigateToButton.setVisibility(View.GONE);
                mShowMarkerButton.setVisibility(View.GONE);
                if (animate) {
                    mNavigateToButton.startAnimation(mAnimationOut);
                    mShowAddressButton.startAnimation(mAnimationOut);
                    mShowMarkerButton.startAnimation(mAnimationOut);
                }
            }
        } else {
            mToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * While a hint is due, the container's top margin is 0 so the hint sits directly above the
     * map, and the hint shows only when expanded. Otherwise the normal margin returns and the hint
     * is hidden.
     */
    protected void updateHints(int quality, boolean isExpanded) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mMapViewContainer.getLayoutParams();
        if (MapUtil.showAnyAddressHint(mActivity, quality)) {
            layoutParams.topMargin = 0;
            mAddressHintText.setText(getHintText(mAddressQuality));
            if (isExpanded) {
                mAddressHint.setVisibility(View.VISIBLE);
            } else {
                mAddressHint.setVisibility(View.GONE);
            }
        } else {
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.detail_map_view_card_margin_top);
            mAddressHint.setVisibility(View.GONE);
        }
        mMapViewContainer.setLayoutParams(layoutParams);
    }

    /**
     * Quality 0 gets the no-address text; any other quality gets the general address hint text.
     */
    protected String getHintText(int quality) {
        return quality == 0 ? mActivity.getString(R.string.detail_map_view_no_address_hint_text) : mActivity.getString(R.string.detail_map_view_address_hint_text);
    }

    /**
     * Clicking an edge indicator clears the selection and the buttons, maps the view back to its
     * item through the inverse bimap, and zooms to that item's marker. mDirectionMarkers must be
     * non-null when this runs.
     */
    public void initDirectionMarkerClickListener() {
        for (final ImageView directionMarker : (Set<ImageView>) mDirectionMarkers.values()) {
            directionMarker.setOnClickListener((view) -> {
                removeAndReAddSelectedItemMarker();
                updateToolbar(MapUtil.hasMarkerQuality(mAddressQuality), false, false);
                BaseItem item = (BaseItem) mDirectionMarkers.inverse().get(view);
                Marker marker = (Marker) mMarkerItemMap.inverse().get(item);
                if (marker != null) {
                    moveCamera(mGoogleMap, marker, true, true);
                }
            });
        }
    }

    /**
     * Turns on the location layer and hides the built-in button, but only when permission is held.
     */
    public void setMyLocationEnabled() {
        if (PermissionGroupHelper.hasLocationPermission(mActivity)) {
            mGoogleMap.setMyLocationEnabled(true);
            setupGooglesUiElements();
        }
    }

    /**
     * Later restores in removeAndReAddSelectedItemMarker use the options stored here.
     */
    public void setItemMarkerOptionMap(LinkedHashMap<BaseItem, MarkerOptionsWrapper> itemMarkerOptionMap) {
        mItemMarkerOptionMap = itemMarkerOptionMap;
    }

    /**
     * Returns a new list of the items on the map, or an empty one before onMapReady.
     */
    public ArrayList<BaseItem> getItems() {
        return mMarkerItemMap != null ? new ArrayList<>(mMarkerItemMap.values()) : new ArrayList<>();
    }

    /**
     * Maps the stored setting 1, 2 or 3 to satellite, terrain or hybrid, and anything else to
     * normal. The value is read from Settings again rather than from mMapType.
     */
    private int getMapType() {
        switch (Settings.Detail.getDetailMapType(mActivity)) {
            case 1:
                return GoogleMap.MAP_TYPE_SATELLITE;
            case 2:
                return GoogleMap.MAP_TYPE_TERRAIN;
            case 3:
                return GoogleMap.MAP_TYPE_HYBRID;
            default:
                return GoogleMap.MAP_TYPE_NORMAL;
        }
    }

    /**
     * Also passes the new map to the info window adapter, so items for new markers resolve there
     * too.
     */
    public void setMarkerItemMap(BiMap markerItemMap) {
        mMarkerItemMap = markerItemMap;
        if (mInfoWindowAdapter != null)
            mInfoWindowAdapter.setMarkerItemMap(markerItemMap);

    }

    public void setDirectionMarker(BiMap directionMarker) {
        mDirectionMarkers = directionMarker;
    }

    public BaseItem getItem() {
        return mItem;
    }

    /**
     * Bounds animation of 225 ms with ease-in-out, used when the address hint collapses.
     */
    public static TransitionSet getMapViewTransition() {
        ChangeBounds changeBoundsTransition = new ChangeBounds();
        changeBoundsTransition.setInterpolator(new AccelerateDecelerateInterpolator());
        changeBoundsTransition.setDuration(225);

        TransitionSet transition = new TransitionSet();
        transition.addTransition(changeBoundsTransition);

        return transition;
    }

    /**
     * A grant from the my-location request turns on the location layer.
     */
    @Override
    public void permissionGranted(String[] permissions) {
        setMyLocationEnabled();
    }

    @Override
    public void permissionNotGranted(String[] permissions, boolean permanentlyDenied) {

    }

    public GoogleMap getGoogleMap() {
        return mGoogleMap;
    }

    public void setDetailViewListener(DetailViewChangeListener detailViewListener) {
        mDetailViewListener = detailViewListener;
    }

    public void removeDetailViewListener() {
        mDetailViewListener = null;
    }

    /**
     * Notifies the listener right away, then once more after the next layout pass. The layout
     * listener removes itself, so it fires once per call, and the inner null check covers a
     * listener removed before layout.
     */
    protected void notifyDetailViewLayoutListener() {
        if (mDetailViewListener != null) {
            mDetailViewListener.onViewVisible(this);
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mDetailViewListener != null) {
                        mDetailViewListener.onDetailViewChanged();
                    }
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }


    /**
     * Empty value passed from load to showData; the data travels in fields.
     */
    static class Result {
    }
}
