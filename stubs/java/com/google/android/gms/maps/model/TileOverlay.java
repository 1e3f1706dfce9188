// Stand-in for com.google.android.gms.maps.model.TileOverlay (Play services maps, not served): keeps the tiles
// its provider gave for the area under the camera.
package com.google.android.gms.maps.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class TileOverlay {
    private final TileProvider provider;
    private boolean visible = true;
    private boolean fadeIn = true;
    private int zoom;
    private int x0, x1, y0, y1;
    /** Tiles by "zoom/x/y". */
    final Map<String, Tile> tiles = Collections.synchronizedMap(new HashMap<String, Tile>());

    public TileOverlay(TileProvider provider) {
        this.provider = provider;
    }

    public void clearTileCache() {
        tiles.clear();
        load();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        load();
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /** Called by the map with the tile range under the camera. */
    public void loadTiles(int zoom, int x0, int x1, int y0, int y1) {
        this.zoom = zoom;
        this.x0 = x0;
        this.x1 = x1;
        this.y0 = y0;
        this.y1 = y1;
        load();
    }

    /** Asks the provider, off the main thread, for the missing tiles of the range. */
    private void load() {
        if (!visible || provider == null) return;
        final int z = zoom, fromX = x0, toX = x1, fromY = y0, toY = y1;
        final int n = 1 << z;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = fromX; i <= toX; i++) {
                    for (int j = fromY; j <= toY; j++) {
                        int x = ((i % n) + n) % n;
                        String key = z + "/" + x + "/" + j;
                        if (tiles.containsKey(key)) continue;
                        Tile tile = provider.getTile(x, j, z);
                        if (tile != null) tiles.put(key, tile);
                    }
                }
            }
        }).start();
    }
}
