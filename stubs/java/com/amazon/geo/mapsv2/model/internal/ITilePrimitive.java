// Stand-in for ITilePrimitive of the Amazon maps engine (not served): one tile image.
package com.amazon.geo.mapsv2.model.internal;

public interface ITilePrimitive {
    byte[] getData();

    int getHeight();

    int getWidth();
}
