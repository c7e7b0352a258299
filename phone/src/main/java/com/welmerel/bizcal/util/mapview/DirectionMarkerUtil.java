/*
 * Draws triangular direction markers for map items and places them along the edges of the map view
 * when the items' own markers are off screen. createDirectionMarkerView builds an ImageView from
 * an item's color and either its title initial or its emoticon, and drawDirectionMarker paints the
 * bitmap. updateDirectionMarkers walks each item that has a map marker and tests it with
 * markerInVisibleRegion. For a hidden marker it gets an edge position from
 * getDirectionMarkerPosition, then sets margins and rotation on the item's ImageView in the shared
 * FrameLayout. Each view is tagged with a "DirectionMarker" prefix so the layout can find it again
 * and clearDirectionMarkers can remove every one; positions are read from the map's projection and
 * camera each time these methods are called.
 */
package com.welmerel.bizcal.util.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.map.MarkerOptionsWrapper;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.view.map.ItemInfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.common.collect.BiMap;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Holds only static helpers; the class is abstract and has no instance state.
 */
public abstract class DirectionMarkerUtil {

    /**
     * Builds the view for one item; markers for items outside the current day are drawn with the
     * lighter letter size and normal typeface, and are made partly transparent.
     */
    public static ImageView createDirectionMarkerView(Context context, BaseItem item, boolean slotInCurrentDay) {
        int color = item.getColor();
        String letter = "°";
        // A null or empty title keeps the default "°" symbol; otherwise only the first char of the
        // title is drawn.
        if (!TextUtils.isEmpty(item.getTitle())) {
            letter = String.valueOf(item.getTitle().charAt(0));
        }
        int textColor = MapUtil.getMarkerWindowTextColor(context, item);
        Bitmap bitmap = null;
        // An emoticon bitmap, when found, replaces the letter entirely, because
        // drawDirectionMarker draws the letter only when the bitmap is null.
        if(Settings.UiEmoticons.getEmoticonsEnabled(context)) {
            String emoticon = null;
            if(item instanceof Event) {
                emoticon = ((Event) item).getEmoticon();
            } else {
                emoticon = ((Task) item).getEmoticon();
            }
            if(emoticon != null) {
                Drawable emoticonDrawable = EmoticonsUtil.getEmoticonWithoutCache(context, emoticon);
                if(emoticonDrawable != null) {
                    bitmap = ((BitmapDrawable)emoticonDrawable).getBitmap();
                }
            }
        }
        BitmapDrawable drawable = drawDirectionMarker(context, color, letter, textColor, bitmap, slotInCurrentDay);
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(drawable);
        // An alpha of 0.75 dims markers for items outside the current day, so they stand apart
        // from those for displayed items.
        if(!slotInCurrentDay) {
            imageView.setAlpha(0.75f);
        }
        return imageView;
    }

    /**
     * Paints a square ARGB bitmap with a filled triangle whose apex is at top center, with a dark
     * outline on its two slanted sides and a letter or bitmap inside. With rotation 0 the apex
     * points up, which is the direction updateDirectionMarkers rotates toward the target.
     */
    public static BitmapDrawable drawDirectionMarker(Context context, int color, String letter, int textColor, Bitmap bitmap, boolean slotInCurrentDay) {

        // Dimension values are truncated to whole pixels, so the bitmap size and stroke width are
        // integers.
        int markerSize = (int) context.getResources().getDimension(R.dimen.map_view_direction_marker_size);
        int strokeWidth = (int) context.getResources().getDimension(R.dimen.map_view_direction_marker_stroke_width);
        int textSize;
        if(slotInCurrentDay) {
            textSize = (int) context.getResources().getDimension(R.dimen.map_view_direction_marker_letter_size_displayed_item);
        } else {
            textSize = (int) context.getResources().getDimension(R.dimen.map_view_direction_marker_letter_size);
        }

        Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

        Bitmap mutableBitmap = Bitmap.createBitmap(markerSize, markerSize, bitmapConfig);

        Canvas canvas = new Canvas(mutableBitmap);

        // The base of the triangle sits at two thirds of the height: for markerSize 60, start is
        // (0, 40), end is (60, 40) and the apex is (30, 0).
        Point startPoint = new Point(0, (int) (markerSize / 1.5));

        Point endPoint = new Point(markerSize, (int) (markerSize / 1.5));

        Point controlPoint = new Point(markerSize / 2, 0);

        Path path = new Path();
        path.moveTo(controlPoint.x, controlPoint.y);
        path.lineTo(startPoint.x, startPoint.y);
        path.lineTo(endPoint.x, endPoint.y);
        path.lineTo(controlPoint.x, controlPoint.y);
        path.close();

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // The fill is drawn before the outline, so the stroke lies on top of the colored area.
        canvas.drawPath(path, paint);

        // Only the two slanted sides are stroked, with no stroke along the base. Each side ends a
        // quarter stroke width above the base, for example 2px higher with an 8px stroke, so the
        // outline does not run below the fill.
        path.reset();
        path.moveTo(controlPoint.x, controlPoint.y);
        path.lineTo(startPoint.x, startPoint.y - strokeWidth / 4f);
        path.moveTo(controlPoint.x, controlPoint.y);
        path.lineTo(endPoint.x, endPoint.y - strokeWidth / 4f);
        path.close();

        paint.setColor(ContextCompat.getColor(context, R.color.black));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        canvas.drawPath(path, paint);
        if(bitmap == null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            if(slotInCurrentDay) {
                paint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
            } else {
                paint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
            }

            // The baseline is at startPoint.y / 1.25 and the text is centered horizontally; for
            // markerSize 60 that is y = 32 at x = 30.
            canvas.drawText(letter, markerSize / 2f, (float) (startPoint.y / 1.25), paint);
        } else {
            // The bitmap is scaled into a fixed 40 by 40 pixel box centered at (markerSize / 2,
            // markerSize / 2.25); for markerSize 60 the box is (10, 6, 50, 46), whatever the
            // marker size.
            int y = (int) (markerSize / 2.25);
            canvas.drawBitmap(bitmap, null, new Rect(controlPoint.x - 20, y - 20,
                    controlPoint.x + 20, y + 20), null);
        }

        BitmapDrawable markerDrawable = new BitmapDrawable(context.getResources(), mutableBitmap);

        return markerDrawable;
    }

    /**
     * Chooses the screen edge for a direction marker from the heading relative to the camera, and
     * returns the top-left point for the marker view. The corner and bound points describe the
     * edges of the area where direction markers are shown.
     */
    public static Point getDirectionMarkerPosition(GoogleMap googleMap, Point topLeftTopViewCorner,
                                                   Point topLeftTopViewBound, Point topLeftViewCorner,
                                                   Point topLeftViewBound, Point topRightViewCorner,
                                                   Point topRightViewBound, Point topRightTopViewCorner,
                                                   Point topRightTopViewBound, int markerSize, int markerWidth,
                                                   double angle, LatLng markerPosition) {

        // The camera bearing is subtracted so the heading is measured against the screen rather
        // than true north.
        float bearing = googleMap.getCameraPosition().bearing;

        Projection projection = googleMap.getProjection();
        VisibleRegion visibleRegion = projection.getVisibleRegion();
        // Far corners give the top edge latitude and the left and right longitudes; nearLeft gives
        // the bottom latitude.
        LatLng topLeft = visibleRegion.farLeft;

        LatLng topRight = visibleRegion.farRight;
        LatLng bottomLeft = visibleRegion.nearLeft;

        Point directionMarkerPosition = projection.toScreenLocation(markerPosition);
        // heading relative to the current camera bearing, normalized to [0, 360)
        double finalAngle = (angle - bearing + 360) % 360;

        // A negative result is still possible: with angle -180 from computeHeading and bearing
        // 360, (-180 - 360 + 360) % 360 is -180 in Java, which becomes 180 here.
        if(finalAngle < 0) {
            finalAngle = 360 + finalAngle;
        }

        // Angles of exactly 135 or 225 match none of the four sectors below, so for them this
        // point is returned as (0, 0).
        Point markerPositionCorrection = new Point();

        // Headings within 45 degrees of straight up put the marker on the top edge.
        if((finalAngle >= 0 && finalAngle <= 45) || (finalAngle > 315 && finalAngle <= 360)) {
            // Within the top span the marker follows the target's screen x. The point differences
            // cancel, so the result is (marker x, topLeftTopViewCorner.y); for marker x 300 the
            // view is placed at x 300 - markerWidth.
            if(directionMarkerPosition.x > topLeftTopViewBound.x && directionMarkerPosition.x < topLeftViewBound.x) {
                LatLng topLeftPoint = new LatLng(topRight.latitude, markerPosition.longitude);
                Point pointPosition = googleMap.getProjection().toScreenLocation(topLeftPoint);
                double pointDifX = pointPosition.x - directionMarkerPosition.x;
                double pointDifY = pointPosition.y - topLeftTopViewCorner.y;

                Point topLeftPosition = new Point((int) (pointPosition.x - pointDifX), (int) (pointPosition.y - pointDifY));
                markerPositionCorrection.x = topLeftPosition.x - markerWidth;
                markerPositionCorrection.y = topLeftPosition.y;
            } else if(directionMarkerPosition.x < topLeftTopViewBound.x){
                markerPositionCorrection.x = topLeftTopViewCorner.x;
                markerPositionCorrection.y = topLeftTopViewCorner.y;
            } else {
                markerPositionCorrection.x = topLeftViewCorner.x - markerSize;
                markerPositionCorrection.y = topLeftViewCorner.y;
            }
        } else if(finalAngle > 45 && finalAngle < 135) {
            // Headings between 45 and 135 degrees use the right edge. Within the span the
            // differences cancel to (topLeftViewCorner.x, target screen y), and the view is then
            // shifted up and left by the marker dimensions.
            if(directionMarkerPosition.y > topLeftViewBound.y && directionMarkerPosition.y < topRightTopViewBound.y) {
                LatLng topRightPoint = new LatLng(markerPosition.latitude, topRight.longitude);
                Point pointPosition = googleMap.getProjection().toScreenLocation(topRightPoint);
                double pointDifX = pointPosition.x - topLeftViewCorner.x;
                double pointDifY = pointPosition.y - directionMarkerPosition.y;

                Point topRightPosition = new Point((int) (pointPosition.x - pointDifX), (int) (pointPosition.y - pointDifY));
                markerPositionCorrection.x = topRightPosition.x - markerSize;
                markerPositionCorrection.y = topRightPosition.y - markerWidth;
            } else if(directionMarkerPosition.y < topLeftViewBound.y) {
                markerPositionCorrection.x = topLeftViewCorner.x - markerSize;
                markerPositionCorrection.y = topLeftViewCorner.y;
            } else {
                markerPositionCorrection.x = topRightTopViewCorner.x - markerSize;
                markerPositionCorrection.y = topRightTopViewCorner.y - markerSize;
            }
        } else if(finalAngle > 225 && finalAngle < 315) {

            // Headings between 225 and 315 degrees use the left edge. Within the span the result
            // reduces to (topLeftTopViewCorner.x, target screen y), raised by markerWidth.
            if(directionMarkerPosition.y > topLeftTopViewBound.y && directionMarkerPosition.y < topRightViewBound.y) {
                LatLng topRightPoint = new LatLng(markerPosition.latitude, topLeft.longitude);
                Point pointPosition = googleMap.getProjection().toScreenLocation(topRightPoint);
                double pointDifX = pointPosition.x - topLeftTopViewCorner.x;
                double pointDifY = directionMarkerPosition.y - pointPosition.y;

                Point topRightPosition = new Point((int) (pointPosition.x - pointDifX), (int) (pointPosition.y + pointDifY));
                markerPositionCorrection.x = topRightPosition.x;
                markerPositionCorrection.y = topRightPosition.y - markerWidth;
            } else if(directionMarkerPosition.y < topLeftTopViewBound.y) {
                markerPositionCorrection.x = topLeftTopViewCorner.x;
                markerPositionCorrection.y = topLeftTopViewCorner.y;
            } else {
                markerPositionCorrection.x = topRightViewCorner.x;
                markerPositionCorrection.y = topRightViewCorner.y - markerSize;
            }

        } else if(finalAngle > 135 && finalAngle < 225) {

            // Headings between 135 and 225 degrees use the bottom edge. Within the span the result
            // reduces to (target screen x, topRightViewCorner.y), moved left by markerWidth and up
            // by markerSize.
            if(directionMarkerPosition.x > topRightViewBound.x && directionMarkerPosition.x < topRightTopViewBound.x) {
                LatLng bottomRightPoint = new LatLng(bottomLeft.latitude, markerPosition.longitude);
                Point pointPosition = googleMap.getProjection().toScreenLocation(bottomRightPoint);
                double pointDifX = directionMarkerPosition.x - pointPosition.x;
                double pointDifY = topRightViewCorner.y - pointPosition.y;

                Point topLeftPosition = new Point((int) (pointPosition.x + pointDifX), (int) (pointPosition.y + pointDifY));
                markerPositionCorrection.x = topLeftPosition.x - markerWidth;
                markerPositionCorrection.y = topLeftPosition.y - markerSize;
            } else if(directionMarkerPosition.x < topRightViewBound.x) {
                markerPositionCorrection.x = topRightViewCorner.x;
                markerPositionCorrection.y = topRightViewCorner.y - markerSize;
            } else {
                markerPositionCorrection.x = topRightTopViewCorner.x - markerSize;
                markerPositionCorrection.y = topRightTopViewCorner.y - markerSize;
            }
        }

        return markerPositionCorrection;
    }

    /**
     * Places or removes the direction marker view of every item that has a map marker. Only items
     * with an ImageView already in directionMarkerMap can be shown; this method never creates
     * views.
     */
    public static void updateDirectionMarkers(GoogleMap googleMap, FrameLayout layout,
                                              ItemInfoWindowAdapter infoWindowAdapter,
                                              LinkedHashMap<BaseItem, MarkerOptionsWrapper> markerWindowMap,
                                              BiMap<Marker, BaseItem> markerMap,
                                              BiMap<BaseItem, ImageView> directionMarkerMap,
                                              Point topLeftTopViewCorner, Point topLeftTopViewBound,
                                              Point topLeftViewCorner, Point topLeftViewBounds,
                                              Point topRightViewCorner, Point topRightViewBounds,
                                              Point topRightTopViewCorner, Point topRightTopViewBounds,
                                              Point bottomRight, int markerSize,
                                              int markerWidth, boolean showDirectionMarkers) {

        // A null topLeftTopViewCorner is handled like disabled markers, so every tagged view is
        // cleared.
        if(showDirectionMarkers && topLeftTopViewCorner != null) {
            Projection projection = googleMap.getProjection();
            VisibleRegion visibleRegion = projection.getVisibleRegion();
            // Headings are taken from the center of the visible bounds, so each arrow shows the
            // target's direction from the middle of the map.
            LatLng latLngBox = visibleRegion.latLngBounds.getCenter();

            // markerMap is a BiMap, so its inverse gives each item's marker directly.
            Set<BaseItem> items = markerMap.inverse().keySet();
            for (BaseItem item : items) {
                Marker marker = markerMap.inverse().get(item);
                if(marker == null) {
                    continue;
                }
                LatLng markerPosition = marker.getPosition();
                // A marker counts as visible when it or its info window overlaps the shown area;
                // only hidden markers get a direction view.
                if (!markerInVisibleRegion(projection, infoWindowAdapter, markerWindowMap, markerMap,
                        marker, topLeftTopViewCorner, topLeftViewCorner, topRightViewCorner)) {
                    double angle = SphericalUtil.computeHeading(latLngBox, markerPosition);

                    Point markerPositionCorrection = DirectionMarkerUtil.getDirectionMarkerPosition(googleMap,
                            topLeftTopViewCorner, topLeftTopViewBound,
                            topLeftViewCorner, topLeftViewBounds,
                            topRightViewBounds, topRightTopViewCorner,
                            topRightTopViewBounds, bottomRight,
                            markerSize, markerWidth,
                            angle, markerPosition);

                    // The view's top-left point is moved in by markerWidth on both axes, and the
                    // screen point is converted back to LatLng. Rotation is then measured from
                    // where the arrow actually sits, not from the map center.
                    Point directionMarkerPosition = new Point();
                    directionMarkerPosition.x = markerPositionCorrection.x + markerWidth;
                    directionMarkerPosition.y = markerPositionCorrection.y + markerWidth;

                    double directionMarkerAngle = SphericalUtil.computeHeading(googleMap.getProjection().fromScreenLocation(directionMarkerPosition), markerPosition);

                    // Subtracting the camera bearing turns a compass heading into a screen
                    // rotation for the upward-pointing triangle.
                    float finalRotation = ((float) directionMarkerAngle - googleMap.getCameraPosition().bearing);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(markerSize, markerSize);
                    params.leftMargin = markerPositionCorrection.x;
                    params.topMargin = markerPositionCorrection.y;

                    ImageView directionMarkerView = directionMarkerMap.get(item);
                    if(directionMarkerView != null) {
                        directionMarkerView.setLayoutParams(params);
                        directionMarkerView.setRotation(finalRotation);
                        // The tag joins the fixed prefix with the item's hash code; it lets
                        // findViewWithTag detect a view already added, so each view is added once.
                        directionMarkerView.setTag("DirectionMarker" + item.hashCode());
                        if (layout.findViewWithTag("DirectionMarker" + item.hashCode()) == null) {
                            // Index 0 puts the direction marker beneath the layout's other
                            // children.
                            layout.addView(directionMarkerView, 0);
                        }
                    }

                } else {
                    // Once the marker is back in view its direction view is removed from the
                    // layout; the view stays in directionMarkerMap for later use.
                    layout.removeView(directionMarkerMap.get(item));
                }
            }
        } else {
            clearDirectionMarkers(layout);
        }
    }

    /**
     * Tests the marker's screen point against the given corners. The horizontal test is widened by
     * half the width of its shown info window, or else of its stored marker window bitmap, so a
     * marker whose window still overlaps the area counts as visible.
     */
    protected static boolean markerInVisibleRegion(Projection projection, ItemInfoWindowAdapter infoWindowAdapter,
                                           LinkedHashMap<BaseItem, MarkerOptionsWrapper> markerWindowMap,
                                           BiMap<Marker, BaseItem> markerMap,
                                           Marker marker, Point topLeftTopViewCorner, Point topRightTopViewCorner, Point bottomRight) {

        Point markerPosition = projection.toScreenLocation(marker.getPosition());
        int realMarkerPositionY = markerPosition.y;

        // With no shown info window and no entry in markerWindowMap the offset stays 0, so only
        // the marker's own point is tested.
        int offsetWidth = 0;
        if (marker.isInfoWindowShown() && infoWindowAdapter.getInfoWindow(marker) != null) {
            View infoWindow = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindow != null) {
                offsetWidth = infoWindow.getWidth();
            }
        } else if (markerWindowMap.get(markerMap.get(marker)) != null) {
            MarkerOptionsWrapper markerWindow = markerWindowMap.get(markerMap.get(marker));
            if (markerWindow != null) {
                offsetWidth = markerWindow.getBitmapWidth();
            }
        }

        // Example: marker x -30 with a 100px window gives -30 + 50 = 20, which passes a left
        // corner at x 0. The vertical test uses only the point's y, with no widening.
        return markerPosition.x + offsetWidth / 2 > topLeftTopViewCorner.x &&
                markerPosition.x - offsetWidth / 2 < topRightTopViewCorner.x &&
                realMarkerPositionY > topLeftTopViewCorner.y &&
                realMarkerPositionY < bottomRight.y;
    }

    /**
     * Removes every child whose tag starts with "DirectionMarker", leaving other views alone.
     */
    public static void clearDirectionMarkers(FrameLayout layout) {
        // Matching views are collected first and removed afterwards, because removing while
        // indexing the children would shift later ones down and skip them.
        ArrayList<View> remove = new ArrayList<>();
        for(int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            String tag = (String) view.getTag();
            if(tag != null && tag.startsWith("DirectionMarker")) {
                remove.add(view);
            }
        }
        for (View r : remove) {
            layout.removeView(r);
        }
    }
}
