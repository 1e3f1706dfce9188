// Stand-in for IBitmapDescriptorDelegate of the Amazon maps engine (not served): a marker icon.
package com.amazon.geo.mapsv2.model.internal;

public interface IBitmapDescriptorDelegate {
}
