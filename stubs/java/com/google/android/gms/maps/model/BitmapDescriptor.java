// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Play services maps, not served): a marker
// icon given by a drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
