package com.amazon.geo.mapsv2;

/**
 * Receives the AmazonMap once the view delegate has one ready.
 */
public interface OnMapReadyCallback {
    /**
     * Called when the map is ready to be used.
     * @param amazonMap A non-null instance of a {@code AmazonMap} associated with the
     *        {@link MapFragment} or {@link MapView} that defines the callback.
     */
    void onMapReady(AmazonMap amazonMap);
}
