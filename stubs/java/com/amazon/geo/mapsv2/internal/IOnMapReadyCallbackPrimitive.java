// Stand-in for IOnMapReadyCallbackPrimitive of the Amazon maps engine (not served): told when the engine map is ready.
package com.amazon.geo.mapsv2.internal;

public interface IOnMapReadyCallbackPrimitive {
    void onMapReady(IMapDelegate map);
}
