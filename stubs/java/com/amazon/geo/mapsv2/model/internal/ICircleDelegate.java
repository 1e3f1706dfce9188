// Stand-in for ICircleDelegate of the Amazon maps engine (not served): a circle.
package com.amazon.geo.mapsv2.model.internal;

public interface ICircleDelegate {
}
