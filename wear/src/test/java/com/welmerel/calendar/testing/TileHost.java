/*
 * Plays the tile host's part against a tile service: it builds a tile request for a round 227 dp
 * screen at density 2 and blocks on the returned tile. current then picks the timeline entry the
 * host would show now. texts and launchOf share one depth-first walk over that layout, which
 * collects Text strings and clickables from Text and Container modifiers and from Buttons.
 */
package com.welmerel.calendar.testing;

import androidx.wear.tiles.ActionBuilders;
import androidx.wear.tiles.DeviceParametersBuilders;
import androidx.wear.tiles.LayoutElementBuilders;
import androidx.wear.tiles.ModifiersBuilders;
import androidx.wear.tiles.RequestBuilders;
import androidx.wear.tiles.StateBuilders;
import androidx.wear.tiles.TileBuilders;
import androidx.wear.tiles.TileService;
import androidx.wear.tiles.material.Button;
import androidx.wear.tiles.material.Text;

import java.util.ArrayList;
import java.util.List;

/** The tile host's side: asks a tile service for its tile as a round 227 dp watch would, and reads the layout. */
public final class TileHost {
    private TileHost() {}

    /**
     * A null lastClickableId makes a plain refresh; otherwise the request carries state naming the
     * clickable tapped last, as a host sends after a tap.
     */
    public static TileBuilders.Tile request(TileService service, String lastClickableId) throws Exception {
        RequestBuilders.TileRequest.Builder request = new RequestBuilders.TileRequest.Builder()
                .setDeviceParameters(new DeviceParametersBuilders.DeviceParameters.Builder()
                        .setScreenWidthDp(227).setScreenHeightDp(227).setScreenDensity(2f)
                        .setScreenShape(DeviceParametersBuilders.SCREEN_SHAPE_ROUND).build());
        if (lastClickableId != null) {
            request.setState(new StateBuilders.State.Builder().setLastClickableId(lastClickableId).build());
        }
        // get() blocks until the service completes the tile future and rethrows its failure.
        return service.requestTile(request.build()).get();
    }

    /** The layout shown now: the timeline entry valid now that ends first (entries without an end last). */
    public static LayoutElementBuilders.LayoutElement current(TileBuilders.Tile tile) {
        // Only end times are compared; an entry's start is not checked.
        long now = System.currentTimeMillis();
        LayoutElementBuilders.LayoutElement best = null;
        long bestEnd = Long.MAX_VALUE;
        for (androidx.wear.tiles.TimelineBuilders.TimelineEntry entry : tile.getTimeline().getTimelineEntries()) {
            // A missing validity or an end of 0 counts as open-ended. For entries ending at
            // now+1h, now+1d and never, the now+1h entry wins; ended entries are skipped, and null
            // is returned when none is left.
            long end = entry.getValidity() == null || entry.getValidity().getEndMillis() == 0 ? Long.MAX_VALUE : entry.getValidity().getEndMillis();
            if (end > now && (best == null || end < bestEnd)) {
                best = entry.getLayout().getRoot();
                bestEnd = end;
            }
        }
        return best;
    }

    public static List<String> texts(LayoutElementBuilders.LayoutElement element) {
        List<String> texts = new ArrayList<>();
        // A null clickables list makes the walk collect texts only, in depth-first tree order.
        walk(element, texts, null);
        return texts;
    }

    /** The activity a tap on the element with this clickable id launches, or null. */
    public static ActionBuilders.AndroidActivity launchOf(LayoutElementBuilders.LayoutElement element, String clickableId) {
        List<ModifiersBuilders.Clickable> clickables = new ArrayList<>();
        // A null texts list makes the walk collect clickables only.
        walk(element, null, clickables);
        for (ModifiersBuilders.Clickable clickable : clickables) {
            // The first clickable with this id wins; clicks that are not launch actions are
            // ignored.
            if (clickableId.equals(clickable.getId()) && clickable.getOnClick() instanceof ActionBuilders.LaunchAction) {
                return ((ActionBuilders.LaunchAction) clickable.getOnClick()).getAndroidActivity();
            }
        }
        return null;
    }

    /**
     * A Button contributes only its clickable and its contents are not walked, so text inside a
     * button is not collected; other element types are ignored.
     */
    private static void walk(LayoutElementBuilders.LayoutElement element, List<String> texts, List<ModifiersBuilders.Clickable> clickables) {
        ModifiersBuilders.Modifiers modifiers = null;
        if (element instanceof Text) {
            if (texts != null) texts.add(((Text) element).getText());
            modifiers = ((Text) element).getModifiers();
        } else if (element instanceof Button) {
            if (clickables != null && ((Button) element).getClickable() != null) clickables.add(((Button) element).getClickable());
        } else if (element instanceof LayoutElementBuilders.Container) {
            LayoutElementBuilders.Container container = (LayoutElementBuilders.Container) element;
            modifiers = container.getModifiers();
            for (LayoutElementBuilders.LayoutElement child : container.getContents()) walk(child, texts, clickables);
        }
        // The element's own modifier clickable is added after its children's, so a container's
        // clickables follow those of its contents.
        if (clickables != null && modifiers != null && modifiers.getClickable() != null) clickables.add(modifiers.getClickable());
    }
}
