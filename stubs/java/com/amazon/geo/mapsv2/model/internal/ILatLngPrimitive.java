// Stand-in for ILatLngPrimitive of the Amazon maps engine (not served): a point.
package com.amazon.geo.mapsv2.model.internal;

public interface ILatLngPrimitive {
    double getLatitude();

    double getLongitude();
}
