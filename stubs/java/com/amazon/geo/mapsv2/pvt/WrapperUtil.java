// Stand-in for WrapperUtil of the Amazon maps engine (not served): builds the public wrapper of a delegate.
package com.amazon.geo.mapsv2.pvt;

public final class WrapperUtil {
    public interface WrapperFactory<W, D> {
        W wrap(D delegate);
    }

    public static <W, D> W wrap(D delegate, WrapperFactory<W, D> factory) {
        return delegate == null ? null : factory.wrap(delegate);
    }
}
