// Stand-in for Polyline of the Amazon maps SDK (not served); the app draws none.
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.IPolylineDelegate;

public final class Polyline {
    @SuppressWarnings("unused")
    private final IPolylineDelegate delegate;

    public Polyline(IPolylineDelegate delegate) {
        this.delegate = delegate;
    }
}
