// Stand-in for Polygon of the Amazon maps SDK (not served); the app draws none.
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.IPolygonDelegate;

public final class Polygon {
    @SuppressWarnings("unused")
    private final IPolygonDelegate delegate;

    public Polygon(IPolygonDelegate delegate) {
        this.delegate = delegate;
    }
}
