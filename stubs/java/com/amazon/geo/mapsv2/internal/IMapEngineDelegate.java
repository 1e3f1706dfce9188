// Stand-in for IMapEngineDelegate of the Amazon maps engine (not served): the loaded engine.
package com.amazon.geo.mapsv2.internal;

import android.content.Context;

public interface IMapEngineDelegate {
    IMapViewDelegate createMapControlView(Context context, IMapOptionsPrimitive options);

    ICameraUpdateFactoryDelegate getCameraUpdateFactory();
}
