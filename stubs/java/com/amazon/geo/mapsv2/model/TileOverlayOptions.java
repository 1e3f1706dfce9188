// Stand-in for TileOverlayOptions of the Amazon maps SDK (not served): the options a tile overlay is added with.
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;

public final class TileOverlayOptions {
    private TileProvider tileProvider;
    private float zIndex;
    private boolean visible = true;
    private boolean fadeIn = true;

    public TileOverlayOptions() {
    }

    /** The provider does not travel in a parcel; the other options do. */
    TileOverlayOptions(Parcel in) {
        zIndex = in.readFloat();
        visible = in.readInt() != 0;
        fadeIn = in.readInt() != 0;
    }

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean getFadeIn() {
        return fadeIn;
    }
}
