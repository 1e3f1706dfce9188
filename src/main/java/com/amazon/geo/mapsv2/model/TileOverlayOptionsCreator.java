/*
 * Acts as the Parcelable creator for TileOverlayOptions and hands the whole Parcel to the
 * TileOverlayOptions parcel constructor, so the read order is set by that constructor.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TileOverlayOptionsCreator implements Parcelable.Creator {
    public TileOverlayOptionsCreator() {
    }

    public TileOverlayOptions readOptions(Parcel parcel) {
        return new TileOverlayOptions(parcel);
    }

    /**
     * newArray returns this typed array as Object[].
     */
    public TileOverlayOptions[] newOptionsArray(int i) {
        return new TileOverlayOptions[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readOptions(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newOptionsArray(i);
    }
}
