// Stand-in for IPolygonDelegate of the Amazon maps engine (not served): a polygon.
package com.amazon.geo.mapsv2.model.internal;

public interface IPolygonDelegate {
}
