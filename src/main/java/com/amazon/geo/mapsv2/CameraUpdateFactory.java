package com.amazon.geo.mapsv2;

import android.content.Context;

import com.amazon.geo.mapsv2.dialog.PlayServicesHelper;
import com.amazon.geo.mapsv2.internal.ICameraUpdateDelegate;
import com.amazon.geo.mapsv2.internal.ICameraUpdateFactoryDelegate;
import com.amazon.geo.mapsv2.internal.IMapEngineDelegate;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.adapter.PrimitiveConverter;
import com.amazon.geo.mapsv2.pvt.MapEngineLoader;
import com.amazon.geo.mapsv2.pvt.WrapperUtil;

public final class CameraUpdateFactory {

    /**
     * Converts the public LatLng to the engine's primitive form before calling the factory.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return wrapDelegate(requireFactory().newLatLngZoom(PrimitiveConverter.toLatLngPrimitive(latLng), zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return wrapDelegate(requireFactory().zoomTo(zoom));
    }

    /**
     * Lets WrapperUtil build a CameraUpdate for a delegate when one is needed.
     */
    private static final WrapperUtil.WrapperFactory<CameraUpdate, ICameraUpdateDelegate> WRAPPER_FACTORY =
            new WrapperUtil.WrapperFactory<CameraUpdate, ICameraUpdateDelegate>() {
                @Override
                public CameraUpdate wrap(ICameraUpdateDelegate delegate) {
                    return new CameraUpdate(delegate);
                }
            };

    private static CameraUpdate wrapDelegate(ICameraUpdateDelegate delegate) {
        return WrapperUtil.wrap(delegate, WRAPPER_FACTORY);
    }

    /**
     * Resolves the engine on every call, with no caching here. Fails if the service context can't
     * be resolved or the engine can't be loaded.
     */
    private static ICameraUpdateFactoryDelegate requireFactory() {
        IMapEngineDelegate engine = null;
        // No starting context is passed, so resolution depends entirely on PlayServicesHelper.
        Context context = PlayServicesHelper.resolveContext(null);
        if (context != null) {
            engine = MapEngineLoader.load(context);
        }
        if (engine == null) {
            // Thrown as NullPointerException with this message, so callers see it as an
            // uninitialized factory.
            throw new NullPointerException("CameraUpdateFactory is not initialized");
        }
        return engine.getCameraUpdateFactory();
    }

}
