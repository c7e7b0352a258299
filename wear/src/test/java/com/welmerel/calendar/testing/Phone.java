package com.welmerel.calendar.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.wear.tiles.TileService;
import androidx.wear.watchface.complications.datasource.ComplicationDataSourceUpdateRequester;

import com.google.android.gms.wearable.DataLayerStandIn;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.watch.data.WatchEventLoader;
import com.welmerel.bizcal.watch.model.MinimalBaseItem;
import com.welmerel.bizcal.watch.model.WatchBaseCollection;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The paired phone as the watch sees it: a node over the data-layer stand-in that sends what the phone
 * app's DataLayerListenerService sends (its paths, keys and serializer, WatchModelUtil.getGson()).
 */
public final class Phone {
    public static final String NODE = "phone-node";
    private static final String CAPABILITY_PHONE_APP = "verify_remote_bizcal_2_phone_app_1";

    private Phone() {}

    /** A fresh watch process: no nodes, no loader, no recorded updates. */
    public static void reset() throws Exception {
        DataLayerStandIn.reset();
        TileService.clearRequestedUpdates();
        ComplicationDataSourceUpdateRequester.clearRequestedUpdates();
        Field loader = WatchEventLoader.class.getDeclaredField("sEventLoader");
        loader.setAccessible(true);
        loader.set(null, null);
    }

    /** The phone is near, with the phone app installed. */
    public static void connect() {
        DataLayerStandIn.connectNode(NODE, "Phone", true);
        DataLayerStandIn.addCapability(CAPABILITY_PHONE_APP, NODE);
    }

    /** Items as one "/items0" package, as DataLayerListenerService packs them. */
    public static void sendItems(MinimalBaseItem... items) {
        sendPackage(0, 1, items);
    }

    /** Package index of total ("/items" + index), as DataLayerListenerService sends a large agenda. */
    public static void sendPackage(int index, int total, MinimalBaseItem... items) {
        List<MinimalBaseItem> list = new ArrayList<>(Arrays.asList(items));
        list.sort(WatchModelUtil.MINIMAL_ITEM_COMPARATOR);
        PutDataMapRequest request = PutDataMapRequest.create("/items" + index);
        request.getDataMap().putString("Items", WatchModelUtil.getGson().toJson(list));
        request.getDataMap().putLong("Timestamp", System.currentTimeMillis());
        Calendar syncedUntil = Calendar.getInstance();
        syncedUntil.add(Calendar.MONTH, 3);
        request.getDataMap().putInt("SyncedUntil", SharedDateTimeUtil.getJulianDay(syncedUntil));
        request.getDataMap().putInt("Packages", total);
        put(request);
    }

    public static void sendCollections(WatchBaseCollection... collections) {
        PutDataMapRequest request = PutDataMapRequest.create("/collections");
        request.getDataMap().putString("Collections", WatchModelUtil.getGson().toJson(Arrays.asList(collections)));
        put(request);
    }

    /** A data item of any other path (settings, pro status, alerts ...), filled by the caller. */
    public static DataMap dataItem(String path, java.util.function.Consumer<DataMap> fill) {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        fill.accept(request.getDataMap());
        put(request);
        idle();
        return request.getDataMap();
    }

    private static void put(PutDataMapRequest request) {
        Context context = RuntimeEnvironment.getApplication();
        Wearable.getDataClient(context).putDataItem(request.asPutDataRequest());
        idle();
    }

    /** The payload of the first message the watch sent on this path, waiting for the watch's sender threads. */
    public static String received(String path) {
        awaitTrue(() -> find(path) != null);
        return find(path).getDataAsString();
    }

    private static DataLayerStandIn.SentMessage find(String path) {
        for (DataLayerStandIn.SentMessage message : DataLayerStandIn.getSentMessages()) {
            if (message.path.equals(path)) return message;
        }
        return null;
    }

    /** Runs the main looper until the condition holds (the watch's loader and senders use threads). */
    public static void awaitTrue(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Millis of today at the given minute of the day (local time). */
    public static long today(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        SharedDateTimeUtil.setToMidnight(cal);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        return cal.getTimeInMillis();
    }

    /** Millis of the day in days from today at the given hour (local time). */
    public static long inDays(int days, int hour) {
        Calendar cal = Calendar.getInstance();
        SharedDateTimeUtil.setToMidnight(cal);
        cal.add(Calendar.DAY_OF_YEAR, days);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        return cal.getTimeInMillis();
    }

    /** Lays the view tree out at its size and returns every non-empty visible text in it. */
    public static List<String> texts(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(Math.max(root.getWidth(), 320), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(root.getHeight(), 470), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getLeft() + root.getMeasuredWidth(), root.getTop() + root.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The list row (a child of the RecyclerView) holding the text, after a layout pass. */
    public static View rowWithText(View root, String text) {
        texts(root);
        View view = viewWithText(root, text);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** The first view under root whose text equals text. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
