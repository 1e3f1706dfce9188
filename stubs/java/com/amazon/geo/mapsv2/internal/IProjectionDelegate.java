// Stand-in for IProjectionDelegate of the Amazon maps engine (not served): the projection of a map.
package com.amazon.geo.mapsv2.internal;

public interface IProjectionDelegate {
    void setWrapper(Object wrapper);
}
