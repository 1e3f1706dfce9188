// Stand-in for IVisibleRegionPrimitive of the Amazon maps engine (not served): the region a camera sees.
package com.amazon.geo.mapsv2.model.internal;

public interface IVisibleRegionPrimitive {
    ILatLngPrimitive getFarLeft();

    ILatLngPrimitive getFarRight();

    ILatLngBoundsPrimitive getLatLngBounds();

    ILatLngPrimitive getNearLeft();

    ILatLngPrimitive getNearRight();
}
