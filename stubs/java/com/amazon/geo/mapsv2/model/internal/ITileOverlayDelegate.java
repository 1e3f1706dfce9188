// Stand-in for ITileOverlayDelegate of the Amazon maps engine (not served): a tile overlay on the map.
package com.amazon.geo.mapsv2.model.internal;

public interface ITileOverlayDelegate {
    void setWrapper(Object wrapper);

    void clearTileCache();

    boolean isVisible();

    void setFadeIn(boolean fadeIn);

    void setVisible(boolean visible);
}
