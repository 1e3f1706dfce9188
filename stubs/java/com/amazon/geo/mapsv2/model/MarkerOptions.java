// Stand-in for MarkerOptions of the Amazon maps SDK (not served): the options a marker is added with.
package com.amazon.geo.mapsv2.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float alpha = 1.0f;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private float infoWindowAnchorU = 0.5f;
    private float infoWindowAnchorV = 0.0f;
    private float rotation;
    private boolean draggable;
    private boolean flat;
    private boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }

    public String getSnippet() { return snippet; }

    public BitmapDescriptor getIcon() { return icon; }

    public float getAlpha() { return alpha; }

    public float getAnchorU() { return anchorU; }

    public float getAnchorV() { return anchorV; }

    public float getInfoWindowAnchorU() { return infoWindowAnchorU; }

    public float getInfoWindowAnchorV() { return infoWindowAnchorV; }

    public float getRotation() { return rotation; }

    public boolean isDraggable() { return draggable; }

    public boolean isFlat() { return flat; }

    public boolean isVisible() { return visible; }
}
