// Stand-in for ILatLngBoundsPrimitive of the Amazon maps engine (not served): a box of points.
package com.amazon.geo.mapsv2.model.internal;

public interface ILatLngBoundsPrimitive {
    ILatLngPrimitive getNortheast();

    ILatLngPrimitive getSouthwest();
}
