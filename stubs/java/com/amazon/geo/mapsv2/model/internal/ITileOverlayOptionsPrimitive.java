// Stand-in for ITileOverlayOptionsPrimitive of the Amazon maps engine (not served): the options a tile overlay is added with.
package com.amazon.geo.mapsv2.model.internal;

public interface ITileOverlayOptionsPrimitive {
    boolean getFadeIn();

    ITileProviderPrimitive getTileProvider();

    float getZIndex();

    boolean isVisible();
}
