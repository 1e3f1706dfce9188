/*
 * Presents a CameraPosition through ICameraPositionPrimitive. Bearing, tilt and zoom are read from
 * the wrapped position on every call, while the target is converted once and kept.
 */
package com.amazon.geo.mapsv2.model.adapter;

import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.internal.ICameraPositionPrimitive;
import com.amazon.geo.mapsv2.model.internal.ILatLngPrimitive;
import com.amazon.geo.mapsv2.pvt.CallbackHolder;

public class CameraPositionAdapter extends CallbackHolder<CameraPosition> implements ICameraPositionPrimitive {

    private final ILatLngPrimitive target;

    public CameraPositionAdapter(CameraPosition cameraPosition) {
        super(cameraPosition);
        // Conversion goes through PrimitiveConverter, so a null target gives a null primitive.
        // PrimitiveConverter.toCameraPosition later turns this back into a LatLng.
        target = PrimitiveConverter.toLatLngPrimitive(cameraPosition.target);
    }
    
    @Override
    public float getBearing() {
        return get().bearing;
    }

    @Override
    public ILatLngPrimitive getTarget() {
        return target;
    }
    
    @Override
    public float getTilt() {
        return get().tilt;
    }

    @Override
    public float getZoom() {
        return get().zoom;
    }
}
