/*
 * Reports whether device location is switched on, and whether any location provider is enabled.
 * From API 19 it reads the location-mode setting; before that it reads the allowed-providers
 * string. getLastLocation returns DataUpdateService's best location.
 */
package app.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import app.DataUpdate.DataUpdateService;
import app.ResourceLookup;

public class LocationChecker
{
    /**
     * On API 19 and above, the battery saving, high accuracy and sensors-only modes count as on,
     * while off, any other mode, or a failed read return false. Below 19, both gps and network
     * must appear in the allowed-providers string.
     */
    public static boolean isLocationEnabled(Context  context)
    {
        if(ResourceLookup.sdkVersion >= 19)
        {
            try
            {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

                switch(locationMode)
                {
                    case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                    case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                    case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                        return true;

                    case Settings.Secure.LOCATION_MODE_OFF:
                        return false;

                    default:
                        return false;
                }
            }
            catch(Exception e)
            {
                return false;
            }

        }
        else
        {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            boolean gps = locationProviders.contains("gps");
            boolean network = locationProviders.contains("network");

            return gps && network;
        }
    }

    /**
     * Checks the overall location switch first, then the GPS, network and passive providers in
     * turn, returning true at the first one that is enabled.
     */
    public static boolean isAnyProviderEnabled(Context context)
    {
        if(!isLocationEnabled(context))
        {
            return false;
        }

        LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        if(manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            return true;
        }

        if(manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
            return true;
        }

        if(manager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
        {
            return true;
        }

        if(ResourceLookup.sdkVersion <= 19)
        {
        }

        return false;
    }

    public static Location getLastLocation(Context context)
    {
        return DataUpdateService.getBestLocation();
    }
}
