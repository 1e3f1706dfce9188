/*
 * Reads and writes VisibleRegion values as five nested parcelables: the far-left, far-right,
 * near-left and near-right LatLng corners, then the LatLngBounds. A Parcel is read in sequence, so
 * readVisibleRegion must take them in exactly the order writeVisibleRegion writes them.
 * createFromParcel and newArray hand off to the typed helpers.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VisibleRegionCreator implements Parcelable.Creator {
    public VisibleRegion readVisibleRegion(Parcel parcel) {
        // Each read uses the class loader of the expected type, and each cast assumes that this
        // position holds that type.
        LatLng farLeft = (LatLng)parcel.readParcelable(LatLng.class.getClassLoader());
        LatLng farRight = (LatLng)parcel.readParcelable(LatLng.class.getClassLoader());
        LatLng nearLeft = (LatLng)parcel.readParcelable(LatLng.class.getClassLoader());
        LatLng nearRight = (LatLng)parcel.readParcelable(LatLng.class.getClassLoader());
        LatLngBounds latLngBounds = (LatLngBounds)parcel.readParcelable(LatLngBounds.class.getClassLoader());
        return new VisibleRegion(farLeft, farRight, nearLeft, nearRight, latLngBounds);
    }

    public VisibleRegion[] newRegionArray(int i) {
        return new VisibleRegion[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readVisibleRegion(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newRegionArray(i);
    }

    static void writeVisibleRegion(VisibleRegion visibleRegion, Parcel parcel, int i) {
        // The caller's flags are passed on to every nested write.
        parcel.writeParcelable(visibleRegion.farLeft, i);
        parcel.writeParcelable(visibleRegion.farRight, i);
        parcel.writeParcelable(visibleRegion.nearLeft, i);
        parcel.writeParcelable(visibleRegion.nearRight, i);
        parcel.writeParcelable(visibleRegion.latLngBounds, i);
    }
}
