package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.internal.IProjectionDelegate;
import com.amazon.geo.mapsv2.internal.IUiSettingsDelegate;
import com.amazon.geo.mapsv2.model.Circle;
import com.amazon.geo.mapsv2.model.GroundOverlay;
import com.amazon.geo.mapsv2.model.IndoorBuilding;
import com.amazon.geo.mapsv2.model.Marker;
import com.amazon.geo.mapsv2.model.Polygon;
import com.amazon.geo.mapsv2.model.Polyline;
import com.amazon.geo.mapsv2.model.TileOverlay;
import com.amazon.geo.mapsv2.model.internal.ICircleDelegate;
import com.amazon.geo.mapsv2.model.internal.IGroundOverlayDelegate;
import com.amazon.geo.mapsv2.model.internal.IIndoorBuildingDelegate;
import com.amazon.geo.mapsv2.model.internal.IMarkerDelegate;
import com.amazon.geo.mapsv2.model.internal.IPolygonDelegate;
import com.amazon.geo.mapsv2.model.internal.IPolylineDelegate;
import com.amazon.geo.mapsv2.model.internal.ITileOverlayDelegate;
import com.amazon.geo.mapsv2.pvt.WrapperUtil.WrapperFactory;

/**
 * Static class used to return singleton instances of factory instances. Factories are used to
 * create objects that wrap the provided delegate
 */
class DelegateFactories {

    /**
     * Each factory is a stateless anonymous instance held in a static final field, so one instance
     * is shared by every caller and needs no synchronization.
     */
    static final WrapperFactory<Circle, ICircleDelegate>
            circleFactory = new WrapperFactory<Circle, ICircleDelegate>() {
        // A new wrapper is built on every call, so wrapping the same delegate twice yields two
        // distinct Circle objects; callers must not rely on reference identity.
        @Override
        public Circle wrap(final ICircleDelegate delegate) {
            return new Circle(delegate);
        }
    };

    /**
     * Projection wraps the projection delegate; like the others, this factory adds no caching or
     * null check and passes the delegate straight to the constructor.
     */
    static final WrapperFactory<Projection, IProjectionDelegate>
            projectionFactory = new WrapperFactory<Projection, IProjectionDelegate>() {
        @Override
        public Projection wrap(final IProjectionDelegate delegate) {
            return new Projection(delegate);
        }
    };

    static final WrapperFactory<GroundOverlay, IGroundOverlayDelegate>
            groundOverlayFactory = new WrapperFactory<GroundOverlay, IGroundOverlayDelegate>() {
        @Override
        public GroundOverlay wrap(final IGroundOverlayDelegate delegate) {
            return new GroundOverlay(delegate);
        }
    };

    /**
     * Marker and TileOverlay are the wrapper types paired with IMarkerDelegate and
     * ITileOverlayDelegate; the generic parameters must match the wrapper constructor's argument
     * type.
     */
    static final WrapperFactory<Marker, IMarkerDelegate>
            markerFactory = new WrapperFactory<Marker, IMarkerDelegate>() {
        @Override
        public Marker wrap(final IMarkerDelegate delegate) {
            return new Marker(delegate);
        }
    };

    static final WrapperFactory<Polygon, IPolygonDelegate>
            polygonFactory = new WrapperFactory<Polygon, IPolygonDelegate>() {
        @Override
        public Polygon wrap(final IPolygonDelegate delegate) {
            return new Polygon(delegate);
        }
    };

    static final WrapperFactory<Polyline, IPolylineDelegate>
            polylineFactory = new WrapperFactory<Polyline, IPolylineDelegate>() {
        @Override
        public Polyline wrap(final IPolylineDelegate delegate) {
            return new Polyline(delegate);
        }
    };

    static final WrapperFactory<TileOverlay, ITileOverlayDelegate>
            tileOverlayFactory = new WrapperFactory<TileOverlay, ITileOverlayDelegate>() {
        @Override
        public TileOverlay wrap(final ITileOverlayDelegate delegate) {
            return new TileOverlay(delegate);
        }
    };

    /**
     * The declaration is split across lines only for length; behavior matches the other factories.
     */
    static final WrapperFactory<IndoorBuilding, IIndoorBuildingDelegate>
            indoorBuildingFactory =
                    new WrapperFactory<IndoorBuilding, IIndoorBuildingDelegate>() {
        @Override
        public IndoorBuilding wrap(final IIndoorBuildingDelegate delegate) {
            return new IndoorBuilding(delegate);
        }
    };

    /**
     * UiSettings is created per call, so settings state lives in the delegate, not in the
     * wrapper.
     */
    static final WrapperFactory<UiSettings, IUiSettingsDelegate>
            uiSettingsFactory = new WrapperFactory<UiSettings, IUiSettingsDelegate>() {
        @Override
        public UiSettings wrap(final IUiSettingsDelegate delegate) {
            return new UiSettings(delegate);
        }
    };

}
