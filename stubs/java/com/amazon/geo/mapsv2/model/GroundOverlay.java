// Stand-in for GroundOverlay of the Amazon maps SDK (not served); the app draws none.
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.IGroundOverlayDelegate;

public final class GroundOverlay {
    @SuppressWarnings("unused")
    private final IGroundOverlayDelegate delegate;

    public GroundOverlay(IGroundOverlayDelegate delegate) {
        this.delegate = delegate;
    }
}
