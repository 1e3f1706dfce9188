/*
 * Turns AmazonMapOptions into parcel data and back, for Android's Parcelable mechanism.
 * writeOptionsToParcel writes the map type, the camera, then nineteen optional values.
 * createFromParcel reads them back in exactly that sequence into locals and then builds a fresh
 * AmazonMapOptions. The two methods share no state, but their read and write orders must be kept
 * identical, or every value after the first mismatch lands in the wrong option.
 */
package com.amazon.geo.mapsv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.mapsv2.model.CameraPosition;

/**
 * Reads and writes the fields of an {@link AmazonMapOptions} in a fixed parcel order. Values read
 * as null leave the corresponding option unset.
 */
public class AmazonMapOptionsCreator implements Parcelable.Creator<AmazonMapOptions> {
    /**
     * Reads one writeValue entry as a Boolean; a null entry comes back as null, and an entry of
     * another type fails the cast with ClassCastException.
     */
    private static Boolean readBooleanValue(Parcel in) {
        return (Boolean) Boolean.class.cast(
                in.readValue(Boolean.class.getClassLoader()));
    }
    
    /**
     * Same as readBooleanValue, but for the Integer zoom bounds.
     */
    private static Integer readIntegerValue(Parcel in) {
        return (Integer) Integer.class.cast(in.readValue(Integer.class.getClassLoader()));
    }
    
    @Override
    public AmazonMapOptions createFromParcel(Parcel in) {
        // Reads in the order writeOptionsToParcel writes: map type as a plain int, camera as a
        // Parcelable, then the boxed values.
        int mapType = in.readInt();
        
        // The camera is passed to setCamera below even when it is null, unlike the boxed options.
        CameraPosition camera = 
                (CameraPosition) CameraPosition.class.cast(in.readParcelable(CameraPosition.class.getClassLoader()));
        
        Boolean compassEnabled = readBooleanValue(in);
        Boolean zoomEnabled = readBooleanValue(in);
        Boolean scrollEnabled = readBooleanValue(in);
        Boolean tiltEnabled = readBooleanValue(in);
        Boolean rotateEnabled = readBooleanValue(in);
        
        Boolean retainView = readBooleanValue(in);
        
        Boolean mapToolbarEnabled = readBooleanValue(in);
        Boolean allGesturesEnabled = readBooleanValue(in);
        Boolean indoorEnabled = readBooleanValue(in);
        Boolean liteMode = readBooleanValue(in);
        
        Boolean trafficEnabled = readBooleanValue(in);
        Boolean buildingsEnabled = readBooleanValue(in);
        Boolean streetViewEnabled = readBooleanValue(in);
        Boolean myLocationButtonEnabled = readBooleanValue(in);
        
        // minZoom sits between the myLocationButton and myLocation flags in the stream, so it must
        // be read at this position and not next to maxZoom.
        Integer minZoom = readIntegerValue(in);
        
        Boolean myLocationEnabled = readBooleanValue(in);
        Boolean indoorLevelPickerEnabled = readBooleanValue(in);
        Boolean compassButtonEnabled = readBooleanValue(in);
        Boolean tiltGesturesEnabled = readBooleanValue(in);
        Integer maxZoom = readIntegerValue(in);
        
        // Values are read first and applied afterwards, so the order of the setter calls below
        // need not match the stream order.
        AmazonMapOptions options = new AmazonMapOptions();
        options.setMapType(mapType);
        options.setCamera(camera);
        // A null value means the option was unset when written; skipping the setter leaves the new
        // object's default. For example, a null written for compassEnabled reads back as null and
        // setCompassEnabled is never called.
        if (compassEnabled != null) {
            options.setCompassEnabled(compassEnabled.booleanValue());
        }
        if (zoomEnabled != null) {
            options.setZoomEnabled(zoomEnabled.booleanValue());
        }
        if (scrollEnabled != null) {
            options.setScrollEnabled(scrollEnabled.booleanValue());
        }
        if (tiltEnabled != null) {
            options.setTiltEnabled(tiltEnabled.booleanValue());
        }
        if (rotateEnabled != null) {
            options.setRotateEnabled(rotateEnabled.booleanValue());
        }
        if (retainView != null) {
            options.setRetainView(retainView.booleanValue());
        }
        if (mapToolbarEnabled != null) {
            options.setMapToolbarEnabled(mapToolbarEnabled.booleanValue());
        }
        if (allGesturesEnabled != null) {
            options.setAllGesturesEnabled(allGesturesEnabled.booleanValue());
        }
        if (indoorEnabled != null) {
            options.setIndoorEnabled(indoorEnabled.booleanValue());
        }
        if (liteMode != null) {
            options.setLiteMode(liteMode.booleanValue());
        }
        // From here on the boxed value is passed straight to the setter and unboxed automatically;
        // the null check above keeps that from throwing.
        if (trafficEnabled != null) {
            options.setTrafficEnabled(trafficEnabled);
        }
        if (streetViewEnabled != null) {
            options.setStreetViewEnabled(streetViewEnabled);
        }
        if (buildingsEnabled != null) {
            options.setBuildingsEnabled(buildingsEnabled);
        }
        if (myLocationButtonEnabled != null) {
            options.setMyLocationButtonEnabled(myLocationButtonEnabled);
        }
        if (minZoom != null) {
            options.setMinZoom(minZoom);
        }
        if (indoorLevelPickerEnabled != null) {
            options.setIndoorLevelPickerEnabled(indoorLevelPickerEnabled);
        }
        if (myLocationEnabled != null) {
            options.setMyLocationEnabled(myLocationEnabled);
        }
        if (compassButtonEnabled != null) {
            options.setCompassButtonEnabled(compassButtonEnabled);
        }
        if (tiltGesturesEnabled != null) {
            options.setTiltGesturesEnabled(tiltGesturesEnabled);
        }
        if (maxZoom != null) {
            options.setMaxZoom(maxZoom);
        }

        return options;
    }
    
    @Override
    public AmazonMapOptions[] newArray(int size) {
        return new AmazonMapOptions[size];
    }

    /**
     * Writes a fixed count of entries: one int, one Parcelable and nineteen writeValue entries.
     * flags is handed only to the camera's writeParcelable.
     */
    static void writeOptionsToParcel(AmazonMapOptions options, Parcel dest, int flags) {
        dest.writeInt(options.getMapType());
        dest.writeParcelable(options.getCamera(), flags);
        // writeValue records a type marker with each value, so an unset (null) option is written
        // as null and reads back as null.
        dest.writeValue(options.getCompassEnabled());
        dest.writeValue(options.getZoomEnabled());
        dest.writeValue(options.getScrollEnabled());
        dest.writeValue(options.getTiltEnabled());
        
        dest.writeValue(options.getRotateEnabled());
        dest.writeValue(options.getRetainView());
        dest.writeValue(options.getMapToolbarEnabled());
        dest.writeValue(options.getAllGesturesEnabled());
        
        dest.writeValue(options.getIndoorEnabled());
        dest.writeValue(options.getLiteMode());
        dest.writeValue(options.getTrafficEnabled());
        dest.writeValue(options.getBuildingsEnabled());
        
        dest.writeValue(options.getStreetViewEnabled());
        dest.writeValue(options.getMyLocationButtonEnabled());
        dest.writeValue(options.getMinZoom());
        
        dest.writeValue(options.getMyLocationEnabled());
        dest.writeValue(options.getIndoorLevelPickerEnabled());
        dest.writeValue(options.getCompassButtonEnabled());
        dest.writeValue(options.getTiltGesturesEnabled());
        dest.writeValue(options.getMaxZoom());
    }
}
