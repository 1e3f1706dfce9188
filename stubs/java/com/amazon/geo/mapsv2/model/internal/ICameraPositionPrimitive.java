// Stand-in for ICameraPositionPrimitive of the Amazon maps engine (not served): a camera position.
package com.amazon.geo.mapsv2.model.internal;

public interface ICameraPositionPrimitive {
    float getBearing();

    ILatLngPrimitive getTarget();

    float getTilt();

    float getZoom();
}
