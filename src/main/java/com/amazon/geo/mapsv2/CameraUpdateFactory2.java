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

public final class CameraUpdateFactory2 {

    /**
     * Converts the public LatLng to the engine's primitive form before calling the factory.
     */
    public static CameraUpdate2 newLatLngZoom2(LatLng latLng, float zoom) {
        return wrapDelegate(requireFactory().newLatLngZoom(PrimitiveConverter.toLatLngPrimitive(latLng), zoom));
    }

    public static CameraUpdate2 zoomTo2(float zoom) {
        return wrapDelegate(requireFactory().zoomTo(zoom));
    }

    /**
     * Lets WrapperUtil build a CameraUpdate2 for a delegate when one is needed.
     */
    private static final WrapperUtil.WrapperFactory<CameraUpdate2, ICameraUpdateDelegate> WRAPPER_FACTORY =
            new WrapperUtil.WrapperFactory<CameraUpdate2, ICameraUpdateDelegate>() {
                @Override
                public CameraUpdate2 create(ICameraUpdateDelegate delegate) {
                    return new CameraUpdate2(delegate);
                }
            };

    private static CameraUpdate2 wrapDelegate(ICameraUpdateDelegate delegate) {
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
