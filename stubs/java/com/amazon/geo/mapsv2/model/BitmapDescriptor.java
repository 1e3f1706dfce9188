// Stand-in for BitmapDescriptor of the Amazon maps SDK (not served): a marker icon held by the engine.
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.IBitmapDescriptorDelegate;

public final class BitmapDescriptor {
    private final IBitmapDescriptorDelegate delegate;

    public BitmapDescriptor(IBitmapDescriptorDelegate delegate) {
        this.delegate = delegate;
    }

    public Object getDelegate() {
        return delegate;
    }
}
