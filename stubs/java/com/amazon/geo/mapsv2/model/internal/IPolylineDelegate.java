// Stand-in for IPolylineDelegate of the Amazon maps engine (not served): a polyline.
package com.amazon.geo.mapsv2.model.internal;

public interface IPolylineDelegate {
}
