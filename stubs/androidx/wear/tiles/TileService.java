/*
 * Stand-in for androidx.wear.tiles (tiles 1.1, the pre-protolayout builder API), which no Maven
 * repository reached here serves. Only the members the project calls; the builders keep plain
 * values so tests can read the built tile the way the tile host would render it.
 */
package androidx.wear.tiles;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

/**
 * A service the tile host asks for tiles and their resources. The host binds to it; here
 * requestTile / requestResources stand for that binder call.
 */
public abstract class TileService extends Service {

    /** Intent action the host binds with (declared in the manifest). */
    public static final String ACTION_BIND_TILE_PROVIDER = "androidx.wear.tiles.action.BIND_TILE_PROVIDER";
    /** Extra the host adds to activities a tile launches: the id of the clicked Clickable. */
    public static final String EXTRA_CLICKABLE_ID = "androidx.wear.tiles.extra.CLICKABLE_ID";

    private static final List<Class<? extends TileService>> sRequestedUpdates = new ArrayList<>();

    protected abstract ListenableFuture<TileBuilders.Tile> onTileRequest(RequestBuilders.TileRequest requestParams);

    protected abstract ListenableFuture<ResourceBuilders.Resources> onResourcesRequest(RequestBuilders.ResourcesRequest requestParams);

    /** The host's tile request. */
    public final ListenableFuture<TileBuilders.Tile> requestTile(RequestBuilders.TileRequest requestParams) {
        return onTileRequest(requestParams);
    }

    /** The host's resources request. */
    public final ListenableFuture<ResourceBuilders.Resources> requestResources(RequestBuilders.ResourcesRequest requestParams) {
        return onResourcesRequest(requestParams);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static TileUpdateRequester getUpdater(Context context) {
        return new TileUpdateRequester();
    }

    /** Tile services that asked the host for a new tile, oldest first. */
    public static synchronized List<Class<? extends TileService>> getRequestedUpdates() {
        return new ArrayList<>(sRequestedUpdates);
    }

    public static synchronized void clearRequestedUpdates() {
        sRequestedUpdates.clear();
    }

    /** Asks the host to request a new tile from a TileService. */
    public static class TileUpdateRequester {
        public void requestUpdate(Class<? extends TileService> tileService) {
            synchronized (TileService.class) {
                sRequestedUpdates.add(tileService);
            }
        }
    }
}
