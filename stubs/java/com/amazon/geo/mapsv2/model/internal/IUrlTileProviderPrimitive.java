// Stand-in for IUrlTileProviderPrimitive of the Amazon maps engine (not served): a tile source given by URLs.
package com.amazon.geo.mapsv2.model.internal;

import java.net.URL;

public interface IUrlTileProviderPrimitive extends ITileProviderPrimitive {
    int getWidth();

    int getHeight();

    URL getTileUrl(int x, int y, int zoomLevel);
}
