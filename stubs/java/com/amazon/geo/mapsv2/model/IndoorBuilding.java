// Stand-in for IndoorBuilding of the Amazon maps SDK (not served); the app draws none.
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.IIndoorBuildingDelegate;

public final class IndoorBuilding {
    @SuppressWarnings("unused")
    private final IIndoorBuildingDelegate delegate;

    public IndoorBuilding(IIndoorBuildingDelegate delegate) {
        this.delegate = delegate;
    }
}
