/*
 * Builds the custom info window for a map marker. It finds the item bound to the marker in the
 * bi-map and resolves the item's address to a location. It then fills one reused inflated layout
 * with icon text, a text colour, an optional emoticon and a bubble background tinted with the item
 * colour. The layout is tagged with the item's hash code, so a repeat request for the same item
 * returns the filled view without another address lookup.
 */
package com.welmerel.bizcal.view.map;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.LocationItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.LocationManager;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.IconFontUtil;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.mapview.MapUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.common.collect.BiMap;

public class ItemInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Raw BiMap looked up by Marker; not final because setMarkerItemMap replaces it.
     */
    private BiMap mMarkerItemMap;
    private final Activity mActivity;
    /**
     * Inflated once and shared by every marker; its tag holds the hash code of the item it
     * currently shows.
     */
    private final ViewGroup mInfoWindow;
    private final Typeface mIconTypeface;
    private final LocationManager mLocationManager;

    public ItemInfoWindowAdapter(Activity activity, BiMap markerItemMap) {
        mActivity = activity;
        mMarkerItemMap = markerItemMap;
        mInfoWindow = (ViewGroup) View.inflate(mActivity, R.layout.map_amu_info_window, null);
        mIconTypeface = IconFontUtil.getBC2IconFont(mActivity);
        mLocationManager = new LocationManager(mActivity);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A marker with no item leads to a null return from both methods, so the map falls back to
        // its default window.
        BaseItem baseItem = (BaseItem) mMarkerItemMap.get(marker);
        if (baseItem != null) {
            // Rebuild only when there is no tag or it differs: with tag 42 and item hash 42 the
            // lookup and view updates are skipped.
            if (mInfoWindow.getTag() == null || !mInfoWindow.getTag().equals(baseItem.hashCode())) {
                String itemAddress = Util.getItemAddress(baseItem, LocationUtil.getUserCountry(mActivity));
                LocationItem locationItem = mLocationManager.getItemFromAddress(itemAddress);
                TextView text = (TextView) mInfoWindow.findViewById(R.id.amu_info_window_text);
                ImageView emoticon = (ImageView) mInfoWindow.findViewById(R.id.amu_info_window_emoticon);

                text.setText(MapUtil.makeIconText(mActivity, baseItem, locationItem, mIconTypeface, true));
                text.setTextColor(MapUtil.getMarkerWindowTextColor(mActivity, baseItem));
                setEmoticon(emoticon, baseItem);

                BubbleDrawable bubble = new BubbleDrawable(mActivity, true);
                bubble.setColor(baseItem.getColor());
                mInfoWindow.setBackground(bubble);

                // The hash is stored after the view is filled, so the next call for the same item
                // takes the cached branch.
                mInfoWindow.setTag(baseItem.hashCode());
                return mInfoWindow;
            } else if (baseItem.hashCode() == (int) mInfoWindow.getTag()) {
                return mInfoWindow;
            }
        }
        return null;
    }

    /**
     * Shows an emoticon only when the setting is on and the item is an Event or Task with a
     * non-null emoticon id. In every other case, other item types included, the view is set to
     * GONE so it takes no space.
     */
    private void setEmoticon(ImageView emoticon, BaseItem item) {
        if (Settings.UiEmoticons.getEmoticonsEnabled(mActivity)) {
            //Emoticons are enabled in the settings.
            String emoticonID = null;

            if (item instanceof Event)
                emoticonID = ((Event) item).getEmoticon();
            else if (item instanceof Task)
                emoticonID = ((Task) item).getEmoticon();

            if (emoticonID != null) {
                //User has defined an emoticon.
                Drawable emoticonDrawable = EmoticonsUtil.getEmoticonWithoutCache(mActivity, emoticonID);
                emoticon.setVisibility(View.VISIBLE);
                emoticon.setImageDrawable(emoticonDrawable);
            } else {
                //No emoticon defined, hide it.
                emoticon.setVisibility(View.GONE);
            }
        } else {
            //User does not want to use emoticons
            emoticon.setVisibility(View.GONE);
        }
    }

    /**
     * The view tag is kept, so an item with the same hash in the new map still reuses the filled
     * view.
     */
    public void setMarkerItemMap(BiMap markerItemMap) {
        mMarkerItemMap = markerItemMap;
    }

    /**
     * The map asks for contents only when getInfoWindow returns null, and a null here selects the
     * default window.
     */
    @Override
    public View getInfoContents(Marker marker) {
        //Not needed
        return null;
    }
}
