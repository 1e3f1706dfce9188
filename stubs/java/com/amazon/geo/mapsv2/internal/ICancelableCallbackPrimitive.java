// Stand-in for ICancelableCallbackPrimitive of the Amazon maps engine (not served): told when a camera move ends.
package com.amazon.geo.mapsv2.internal;

public interface ICancelableCallbackPrimitive {
    void onFinish();
}
