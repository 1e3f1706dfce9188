package com.amazon.geo.mapsv2.model.adapter;

import com.amazon.geo.mapsv2.CameraUpdate;
import com.amazon.geo.mapsv2.internal.ICameraUpdateDelegate;
import com.amazon.geo.mapsv2.model.BitmapDescriptor;
import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.LatLngBounds;
import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.amazon.geo.mapsv2.model.Tile;
import com.amazon.geo.mapsv2.model.TileOverlayOptions;
import com.amazon.geo.mapsv2.model.TileProvider;
import com.amazon.geo.mapsv2.model.UrlTileProvider;
import com.amazon.geo.mapsv2.model.VisibleRegion;
import com.amazon.geo.mapsv2.model.internal.IBitmapDescriptorDelegate;
import com.amazon.geo.mapsv2.model.internal.ICameraPositionPrimitive;
import com.amazon.geo.mapsv2.model.internal.ILatLngBoundsPrimitive;
import com.amazon.geo.mapsv2.model.internal.ILatLngPrimitive;
import com.amazon.geo.mapsv2.model.internal.IMarkerOptionsPrimitive;
import com.amazon.geo.mapsv2.model.internal.ITileOverlayOptionsPrimitive;
import com.amazon.geo.mapsv2.model.internal.ITilePrimitive;
import com.amazon.geo.mapsv2.model.internal.ITileProviderPrimitive;
import com.amazon.geo.mapsv2.model.internal.IVisibleRegionPrimitive;

/**
 * Static bridges between the public model types and the internal primitive interfaces. Every
 * method maps null input to null output.
 */
public class PrimitiveConverter {

    // Utility method that converts an internal LatLng object to the ILatLngPrimitive through
    // an adapter.
    public static ILatLngPrimitive toLatLngPrimitive(LatLng latLng) {
        return latLng == null ? null : new LatLngAdapter(latLng);
    }
    
    // Utility method that converts a ILatLngPrimitive into an internal LatLng object.
    public static LatLng toLatLng(ILatLngPrimitive primitive) {
        // Copies the coordinates into a new LatLng, so later changes to the primitive are not
        // seen.
        return primitive == null ? null : new LatLng(primitive.getLatitude(), primitive.getLongitude());
    }
    
    // Utility method that converts an internal LatLngBounds object to the ILatLngBoundsPrimitive
    // through an adapter.
    public static ILatLngBoundsPrimitive toBoundsPrimitive(LatLngBounds latLngBounds) {
        return latLngBounds == null ? null : new LatLngBoundsAdapter(latLngBounds);
    }
    
    public static ICameraPositionPrimitive toCameraPositionPrimitive(CameraPosition cameraPosition) {
        return cameraPosition == null ? null : new CameraPositionAdapter(cameraPosition);
    }

    /**
     * The target passes through toLatLng, so a null target gives a position with a null target.
     */
    public static CameraPosition toCameraPosition(ICameraPositionPrimitive cameraPosition) {
        return cameraPosition == null ? null : new CameraPosition(toLatLng(cameraPosition.getTarget()), cameraPosition.getZoom(), cameraPosition.getTilt(),
                cameraPosition.getBearing());
    }
    
    public static IMarkerOptionsPrimitive toMarkerOptionsPrimitive(MarkerOptions markerOptions) {
        return markerOptions == null ? null : new MarkerOptionsAdapter(markerOptions);
    }

    /**
	 * Creates a {@link ITilePrimitive adapter} of a {@link Tile tile}.
	 * 
	 * @param tile the Tile to be adapted.
	 * @return a {@link ITilePrimitive adapter} of the provided {@link Tile tile},
	 * or null if the provided tile is null.
	 */

    public static ITilePrimitive toTilePrimitive(Tile tile) {
		return tile == null ? null : new TileAdapter(tile);
	}

	/**
	 * Creates a {@link ITileProviderPrimitive adapter} of a {@link TileProvider tileProvider}.
	 * 
	 * @param tileProvider the TileProvider to be adapted.
	 * @return a {@link ITileProviderPrimitive adapter} of the provided {@link TileProvider tileProvider},
	 * or null if the provided tileProvider is null.
	 */

    public static ITileProviderPrimitive toTileProviderPrimitive(TileProvider tileProvider) {
		// The UrlTileProvider check must come before the general case so URL providers keep their
		// width, height and getTileUrl through the URL adapter.
		if (tileProvider == null) {
		    return null;
		} else if (tileProvider instanceof UrlTileProvider) {
		    return new UrlTileProviderAdapter((UrlTileProvider)tileProvider);
		} else {
		    return new TileProviderAdapter(tileProvider);
		}
	}

	/**
	 * Creates a {@link ITileOverlayOptionsPrimitive adapter} of a {@link TileOverlayOptions options}.
	 * 
	 * @param options options to be adapted.
	 * @return a {@link ITileOverlayOptionsPrimitive adapter} of the provided
	 * {@link TileOverlayOptions options}, or null if the provided options is null.
	 */

    public static ITileOverlayOptionsPrimitive toTileOverlayOptionsPrimitive(TileOverlayOptions options) {
		return options == null ? null : new TileOverlayOptionsAdapter(options);
	}

    public static IVisibleRegionPrimitive toVisibleRegionPrimitive(VisibleRegion visibleRegion) {
        return visibleRegion == null ? null : new VisibleRegionAdapter(visibleRegion);
    }
    
    // Utility method that returns the IBitmapDescriptorDelegate held by an internal
    // BitmapDescriptor object.
    public static IBitmapDescriptorDelegate toBitmapDescriptorDelegate(BitmapDescriptor bitmapDescriptor) {
        // Class.cast throws ClassCastException if the descriptor's delegate is not an
        // IBitmapDescriptorDelegate, rather than returning null.
        return bitmapDescriptor == null ? null : IBitmapDescriptorDelegate.class.cast(bitmapDescriptor.getDelegate()); 
    }

    /**
     * Same rule as for the bitmap descriptor: the held delegate must be an ICameraUpdateDelegate
     * or the cast throws.
     */
    public static ICameraUpdateDelegate toCameraUpdateDelegate(CameraUpdate cameraUpdate) {
        return cameraUpdate == null ? null : ICameraUpdateDelegate.class.cast(cameraUpdate.getDelegate());
    }
}
