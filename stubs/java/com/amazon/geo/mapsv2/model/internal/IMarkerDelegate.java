// Stand-in for IMarkerDelegate of the Amazon maps engine (not served): a marker on the map.
package com.amazon.geo.mapsv2.model.internal;

public interface IMarkerDelegate {
    void setPosition(ILatLngPrimitive position);

    ILatLngPrimitive getPosition();

    void setAlpha(float alpha);

    void setVisible(boolean visible);

    void setTitle(String title);

    String getTitle();

    void hideInfoWindow();

    void showInfoWindow();
}
