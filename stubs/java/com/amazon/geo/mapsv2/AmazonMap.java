// Stand-in for AmazonMap of the Amazon maps SDK (not served): forwards each call to the engine's map delegate.
package com.amazon.geo.mapsv2;

import android.location.Location;

import com.amazon.geo.mapsv2.internal.ICancelableCallbackPrimitive;
import com.amazon.geo.mapsv2.internal.IMapDelegate;
import com.amazon.geo.mapsv2.internal.IOnCameraChangeListenerPrimitive;
import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.Marker;
import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.amazon.geo.mapsv2.model.TileOverlay;
import com.amazon.geo.mapsv2.model.TileOverlayOptions;
import com.amazon.geo.mapsv2.model.adapter.PrimitiveConverter;
import com.amazon.geo.mapsv2.model.internal.ICameraPositionPrimitive;
import com.amazon.geo.mapsv2.pvt.WrapperUtil;

public final class AmazonMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final IMapDelegate delegate;

    AmazonMap(IMapDelegate delegate) {
        this.delegate = delegate;
        this.delegate.setWrapper(this);
    }

    public void setMapType(int type) {
        delegate.setMapType(type);
    }

    public void clear() {
        delegate.clear();
    }

    public Location getMyLocation() {
        return delegate.getMyLocation();
    }

    public UiSettings getUiSettings() {
        return WrapperUtil.wrap(delegate.getUiSettings(), DelegateFactories.uiSettingsFactory);
    }

    public void setMyLocationEnabled(boolean enabled) {
        delegate.setMyLocationEnabled(enabled);
    }

    public Marker addMarker(MarkerOptions options) {
        return WrapperUtil.wrap(delegate.addMarker(PrimitiveConverter.toMarkerOptionsPrimitive(options)),
                DelegateFactories.markerFactory);
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return WrapperUtil.wrap(delegate.addTileOverlay(PrimitiveConverter.toTileOverlayOptionsPrimitive(options)),
                DelegateFactories.tileOverlayFactory);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        delegate.animateCamera(PrimitiveConverter.toCameraUpdateDelegate(update), durationMs,
                callback == null ? null : new ICancelableCallbackPrimitive() {
                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    public void setOnCameraChangeListener(final OnCameraChangeListener listener) {
        delegate.setOnCameraChangeListener(listener == null ? null : new IOnCameraChangeListenerPrimitive() {
            @Override
            public void onCameraChange(ICameraPositionPrimitive position) {
                listener.onCameraChange(PrimitiveConverter.toCameraPosition(position));
            }
        });
    }
}
