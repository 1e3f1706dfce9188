/*
 * Presents a VisibleRegion through IVisibleRegionPrimitive. The constructor converts the four
 * corner points and the bounds once through PrimitiveConverter. The getters return those stored
 * adapters, so repeated calls give the same instances.
 */
package com.amazon.geo.mapsv2.model.adapter;

import com.amazon.geo.mapsv2.model.VisibleRegion;
import com.amazon.geo.mapsv2.model.internal.ILatLngBoundsPrimitive;
import com.amazon.geo.mapsv2.model.internal.ILatLngPrimitive;
import com.amazon.geo.mapsv2.model.internal.IVisibleRegionPrimitive;
import com.amazon.geo.mapsv2.pvt.CallbackHolder;

public class VisibleRegionAdapter extends CallbackHolder<VisibleRegion>
        implements IVisibleRegionPrimitive {
 
    private final ILatLngPrimitive farLeft;
    private final ILatLngPrimitive farRight;
    private final ILatLngPrimitive nearLeft;
    private final ILatLngPrimitive nearRight;
    private final ILatLngBoundsPrimitive latLngBounds;
    
    public VisibleRegionAdapter(VisibleRegion visibleRegion) {
        super(visibleRegion);
        // The five fields are independent, so their order here does not matter; any null corner or
        // bounds is kept as null.
        nearLeft = PrimitiveConverter.toLatLngPrimitive(visibleRegion.nearLeft);
        nearRight = PrimitiveConverter.toLatLngPrimitive(visibleRegion.nearRight);
        farLeft = PrimitiveConverter.toLatLngPrimitive(visibleRegion.farLeft);
        farRight = PrimitiveConverter.toLatLngPrimitive(visibleRegion.farRight);
        // The bounds become a LatLngBoundsAdapter, which in turn wraps its northeast and southwest
        // corners when it is built.
        latLngBounds = PrimitiveConverter.toBoundsPrimitive(visibleRegion.latLngBounds);
    }

    @Override
    public ILatLngPrimitive getFarLeft() {
        return farLeft;
    }

    @Override
    public ILatLngPrimitive getFarRight() {
        return farRight;
    }

    @Override
    public ILatLngBoundsPrimitive getLatLngBounds() {
        return latLngBounds;
    }

    @Override
    public ILatLngPrimitive getNearLeft() {
        return nearLeft;
    }

    @Override
    public ILatLngPrimitive getNearRight() {
        return nearRight;
    }
}
