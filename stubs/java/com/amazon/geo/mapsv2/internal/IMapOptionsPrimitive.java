// Stand-in for IMapOptionsPrimitive of the Amazon maps engine (not served): the options a map view is created with.
package com.amazon.geo.mapsv2.internal;

public interface IMapOptionsPrimitive {
}
