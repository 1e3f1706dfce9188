// Stand-in for IOnCameraChangeListenerPrimitive of the Amazon maps engine (not served): told the camera position after each move.
package com.amazon.geo.mapsv2.internal;

import com.amazon.geo.mapsv2.model.internal.ICameraPositionPrimitive;

public interface IOnCameraChangeListenerPrimitive {
    void onCameraChange(ICameraPositionPrimitive position);
}
