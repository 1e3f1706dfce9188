/*
 * Presents a LatLng through ILatLngPrimitive by reading latitude and longitude from the wrapped
 * object on each call. PrimitiveConverter.toLatLng rebuilds a LatLng from these two getters.
 */
package com.amazon.geo.mapsv2.model.adapter;

import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.internal.ILatLngPrimitive;
import com.amazon.geo.mapsv2.pvt.CallbackHolder;

public class LatLngAdapter extends CallbackHolder<LatLng>
        implements ILatLngPrimitive {
 
    public LatLngAdapter(LatLng latLng) {
        super(latLng);
    }

    @Override
    public double getLatitude() {
        return get().latitude;
    }

    @Override
    public double getLongitude() {
        return get().longitude;
    }
}
