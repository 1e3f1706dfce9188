// Stand-in for Marker of the Amazon maps SDK (not served): forwards to the engine's marker.
package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.adapter.PrimitiveConverter;
import com.amazon.geo.mapsv2.model.internal.IMarkerDelegate;

public final class Marker {
    private final IMarkerDelegate delegate;

    public Marker(IMarkerDelegate delegate) {
        this.delegate = delegate;
    }

    public void setPosition(LatLng position) {
        delegate.setPosition(PrimitiveConverter.toLatLngPrimitive(position));
    }

    public LatLng getPosition() {
        return PrimitiveConverter.toLatLng(delegate.getPosition());
    }

    public void setAlpha(float alpha) {
        delegate.setAlpha(alpha);
    }

    public void setVisible(boolean visible) {
        delegate.setVisible(visible);
    }

    public void setTitle(String title) {
        delegate.setTitle(title);
    }

    public String getTitle() {
        return delegate.getTitle();
    }

    public void hideInfoWindow() {
        delegate.hideInfoWindow();
    }

    public void showInfoWindow() {
        delegate.showInfoWindow();
    }
}
