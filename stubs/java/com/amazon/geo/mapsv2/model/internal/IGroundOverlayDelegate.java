// Stand-in for IGroundOverlayDelegate of the Amazon maps engine (not served): a ground overlay.
package com.amazon.geo.mapsv2.model.internal;

public interface IGroundOverlayDelegate {
}
