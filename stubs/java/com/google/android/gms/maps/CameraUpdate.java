// Stand-in for com.google.android.gms.maps.CameraUpdate (Play services maps, not served): a camera move; a
// null target keeps the current one, a NaN zoom keeps the current zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
