/*
 * Presents a LatLngBounds through ILatLngBoundsPrimitive. It converts both corners to LatLng
 * primitives once, in the constructor, and the getters return those same instances.
 */
package com.amazon.geo.mapsv2.model.adapter;

import com.amazon.geo.mapsv2.model.LatLngBounds;
import com.amazon.geo.mapsv2.model.internal.ILatLngBoundsPrimitive;
import com.amazon.geo.mapsv2.model.internal.ILatLngPrimitive;
import com.amazon.geo.mapsv2.pvt.CallbackHolder;

public class LatLngBoundsAdapter extends CallbackHolder<LatLngBounds> implements ILatLngBoundsPrimitive {
    private final ILatLngPrimitive northeast;
    private final ILatLngPrimitive southwest;

    public LatLngBoundsAdapter(LatLngBounds latLngBounds) {
        super(latLngBounds);
        // Each corner passes through PrimitiveConverter, so a null corner stays null. A null
        // bounds never reaches here through toBoundsPrimitive, which returns null first.
        southwest = PrimitiveConverter.toLatLngPrimitive(latLngBounds.southwest);
        northeast = PrimitiveConverter.toLatLngPrimitive(latLngBounds.northeast);
    }

    @Override
    public ILatLngPrimitive getNortheast() {
        return northeast;
    }
    
    @Override
    public ILatLngPrimitive getSouthwest() {
        return southwest;
    }
}
