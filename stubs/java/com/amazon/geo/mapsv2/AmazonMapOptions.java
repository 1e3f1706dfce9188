// Stand-in for AmazonMapOptions of the Amazon maps SDK (not served): the options a map view is created with.
// Unset options stay null.
package com.amazon.geo.mapsv2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.amazon.geo.mapsv2.internal.IMapOptionsPrimitive;
import com.amazon.geo.mapsv2.model.CameraPosition;

public final class AmazonMapOptions implements Parcelable, IMapOptionsPrimitive {
    public static final AmazonMapOptionsCreator CREATOR = new AmazonMapOptionsCreator();

    private int mapType = 1;
    private CameraPosition camera;
    private Boolean compassEnabled;
    private Boolean zoomEnabled;
    private Boolean scrollEnabled;
    private Boolean tiltEnabled;
    private Boolean rotateEnabled;
    private Boolean retainView;
    private Boolean mapToolbarEnabled;
    private Boolean allGesturesEnabled;
    private Boolean indoorEnabled;
    private Boolean liteMode;
    private Boolean trafficEnabled;
    private Boolean buildingsEnabled;
    private Boolean streetViewEnabled;
    private Boolean myLocationButtonEnabled;
    private Boolean myLocationEnabled;
    private Boolean indoorLevelPickerEnabled;
    private Boolean compassButtonEnabled;
    private Boolean tiltGesturesEnabled;
    private Integer minZoom;
    private Integer maxZoom;

    /** The stand-in declares no map attributes, so inflated options are the defaults. */
    public static AmazonMapOptions createFromAttributes(Context context, AttributeSet attrs) {
        return new AmazonMapOptions();
    }

    public IMapOptionsPrimitive getPrimitive() {
        return this;
    }

    public int getMapType() { return mapType; }
    public void setMapType(int mapType) { this.mapType = mapType; }
    public CameraPosition getCamera() { return camera; }
    public void setCamera(CameraPosition camera) { this.camera = camera; }
    public Boolean getCompassEnabled() { return compassEnabled; }
    public void setCompassEnabled(boolean compassEnabled) { this.compassEnabled = compassEnabled; }
    public Boolean getZoomEnabled() { return zoomEnabled; }
    public void setZoomEnabled(boolean zoomEnabled) { this.zoomEnabled = zoomEnabled; }
    public Boolean getScrollEnabled() { return scrollEnabled; }
    public void setScrollEnabled(boolean scrollEnabled) { this.scrollEnabled = scrollEnabled; }
    public Boolean getTiltEnabled() { return tiltEnabled; }
    public void setTiltEnabled(boolean tiltEnabled) { this.tiltEnabled = tiltEnabled; }
    public Boolean getRotateEnabled() { return rotateEnabled; }
    public void setRotateEnabled(boolean rotateEnabled) { this.rotateEnabled = rotateEnabled; }
    public Boolean getRetainView() { return retainView; }
    public void setRetainView(boolean retainView) { this.retainView = retainView; }
    public Boolean getMapToolbarEnabled() { return mapToolbarEnabled; }
    public void setMapToolbarEnabled(boolean mapToolbarEnabled) { this.mapToolbarEnabled = mapToolbarEnabled; }
    public Boolean getAllGesturesEnabled() { return allGesturesEnabled; }
    public void setAllGesturesEnabled(boolean allGesturesEnabled) { this.allGesturesEnabled = allGesturesEnabled; }
    public Boolean getIndoorEnabled() { return indoorEnabled; }
    public void setIndoorEnabled(boolean indoorEnabled) { this.indoorEnabled = indoorEnabled; }
    public Boolean getLiteMode() { return liteMode; }
    public void setLiteMode(boolean liteMode) { this.liteMode = liteMode; }
    public Boolean getTrafficEnabled() { return trafficEnabled; }
    public void setTrafficEnabled(boolean trafficEnabled) { this.trafficEnabled = trafficEnabled; }
    public Boolean getBuildingsEnabled() { return buildingsEnabled; }
    public void setBuildingsEnabled(boolean buildingsEnabled) { this.buildingsEnabled = buildingsEnabled; }
    public Boolean getStreetViewEnabled() { return streetViewEnabled; }
    public void setStreetViewEnabled(boolean streetViewEnabled) { this.streetViewEnabled = streetViewEnabled; }
    public Boolean getMyLocationButtonEnabled() { return myLocationButtonEnabled; }
    public void setMyLocationButtonEnabled(boolean myLocationButtonEnabled) { this.myLocationButtonEnabled = myLocationButtonEnabled; }
    public Boolean getMyLocationEnabled() { return myLocationEnabled; }
    public void setMyLocationEnabled(boolean myLocationEnabled) { this.myLocationEnabled = myLocationEnabled; }
    public Boolean getIndoorLevelPickerEnabled() { return indoorLevelPickerEnabled; }
    public void setIndoorLevelPickerEnabled(boolean indoorLevelPickerEnabled) { this.indoorLevelPickerEnabled = indoorLevelPickerEnabled; }
    public Boolean getCompassButtonEnabled() { return compassButtonEnabled; }
    public void setCompassButtonEnabled(boolean compassButtonEnabled) { this.compassButtonEnabled = compassButtonEnabled; }
    public Boolean getTiltGesturesEnabled() { return tiltGesturesEnabled; }
    public void setTiltGesturesEnabled(boolean tiltGesturesEnabled) { this.tiltGesturesEnabled = tiltGesturesEnabled; }
    public Integer getMinZoom() { return minZoom; }
    public void setMinZoom(int minZoom) { this.minZoom = minZoom; }
    public Integer getMaxZoom() { return maxZoom; }
    public void setMaxZoom(int maxZoom) { this.maxZoom = maxZoom; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AmazonMapOptionsCreator.writeOptionsToParcel(this, dest, flags);
    }
}
