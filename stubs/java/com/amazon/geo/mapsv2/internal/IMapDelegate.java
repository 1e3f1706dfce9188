// Stand-in for IMapDelegate of the Amazon maps engine (not served): the map of an engine view, wrapped by AmazonMap.
package com.amazon.geo.mapsv2.internal;

import android.location.Location;
import com.amazon.geo.mapsv2.model.internal.IMarkerDelegate;
import com.amazon.geo.mapsv2.model.internal.IMarkerOptionsPrimitive;
import com.amazon.geo.mapsv2.model.internal.ITileOverlayDelegate;
import com.amazon.geo.mapsv2.model.internal.ITileOverlayOptionsPrimitive;

public interface IMapDelegate {
    Object getWrapper();

    void setWrapper(Object wrapper);

    void setMapType(int type);

    void clear();

    Location getMyLocation();

    IUiSettingsDelegate getUiSettings();

    void setMyLocationEnabled(boolean enabled);

    IMarkerDelegate addMarker(IMarkerOptionsPrimitive options);

    ITileOverlayDelegate addTileOverlay(ITileOverlayOptionsPrimitive options);

    void animateCamera(ICameraUpdateDelegate update, int durationMs, ICancelableCallbackPrimitive callback);

    void setOnCameraChangeListener(IOnCameraChangeListenerPrimitive listener);
}
