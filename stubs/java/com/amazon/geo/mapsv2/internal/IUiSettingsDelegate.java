// Stand-in for IUiSettingsDelegate of the Amazon maps engine (not served): the UI settings of a map.
package com.amazon.geo.mapsv2.internal;

public interface IUiSettingsDelegate {
    void setWrapper(Object wrapper);

    void setAllGesturesEnabled(boolean enabled);

    void setCompassEnabled(boolean enabled);

    void setIndoorLevelPickerEnabled(boolean enabled);

    void setMapToolbarEnabled(boolean enabled);

    void setMyLocationButtonEnabled(boolean enabled);

    void setRotateGesturesEnabled(boolean enabled);
}
