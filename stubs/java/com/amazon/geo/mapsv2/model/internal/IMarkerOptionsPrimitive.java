// Stand-in for IMarkerOptionsPrimitive of the Amazon maps engine (not served): the options a marker is added with.
package com.amazon.geo.mapsv2.model.internal;

public interface IMarkerOptionsPrimitive {
    float getAlpha();

    float getAnchorU();

    float getAnchorV();

    IBitmapDescriptorDelegate getIcon();

    float getInfoWindowAnchorU();

    float getInfoWindowAnchorV();

    ILatLngPrimitive getPosition();

    float getRotation();

    String getSnippet();

    String getTitle();

    boolean isDraggable();

    boolean isFlat();

    boolean isVisible();
}
