// Stand-in for ITileProviderPrimitive of the Amazon maps engine (not served): the source of an overlay's tiles.
package com.amazon.geo.mapsv2.model.internal;

public interface ITileProviderPrimitive {
    ITilePrimitive getTile(int x, int y, int zoomLevel);
}
