package app.DataUpdate;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Listener for the single location requests that warm the providers; the fixes are read later
 * through getLastKnownLocation, so nothing is done with them here.
 */
public class LocationCallback implements LocationListener {
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
