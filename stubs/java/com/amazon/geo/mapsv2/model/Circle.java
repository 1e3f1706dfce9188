// Stand-in for Circle of the Amazon maps SDK (not served); the app draws none.
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.ICircleDelegate;

public final class Circle {
    @SuppressWarnings("unused")
    private final ICircleDelegate delegate;

    public Circle(ICircleDelegate delegate) {
        this.delegate = delegate;
    }
}
