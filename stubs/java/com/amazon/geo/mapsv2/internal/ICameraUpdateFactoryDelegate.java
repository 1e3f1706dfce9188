// Stand-in for ICameraUpdateFactoryDelegate of the Amazon maps engine (not served): builds camera moves.
package com.amazon.geo.mapsv2.internal;

import com.amazon.geo.mapsv2.model.internal.ILatLngPrimitive;

public interface ICameraUpdateFactoryDelegate {
    ICameraUpdateDelegate newLatLngZoom(ILatLngPrimitive latLng, float zoom);

    ICameraUpdateDelegate zoomTo(float zoom);
}
