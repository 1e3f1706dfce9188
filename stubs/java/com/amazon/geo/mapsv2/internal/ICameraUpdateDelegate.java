// Stand-in for ICameraUpdateDelegate of the Amazon maps engine (not served): a camera move built by the engine.
package com.amazon.geo.mapsv2.internal;

public interface ICameraUpdateDelegate {
    void setWrapper(Object wrapper);
}
