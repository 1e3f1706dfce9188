// Stand-in for IIndoorBuildingDelegate of the Amazon maps engine (not served): an indoor building.
package com.amazon.geo.mapsv2.model.internal;

public interface IIndoorBuildingDelegate {
}
