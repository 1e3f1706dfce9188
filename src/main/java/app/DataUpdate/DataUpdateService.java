package app.DataUpdate;

import ada.Addons.AddonsHelper;
import ada.Addons.PlayServices;
import ada.Info.InfoLib;
import app.log.Log2;

import android.Manifest;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import app.WeatherApp;
import app.util.DeviceUtils;
import app.weather.CityData;
import app.weather.CityStore;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Background service that keeps weather data current: it owns the time/update broadcast receiver,
 * the fused location client and a per-city task list, and re-arms itself through alarms when
 * destroyed or swiped away.
 */
public class DataUpdateService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
	public DataUpdateReceiver receiver;
	/**
	 * Shared key/value ints reachable through the static accessors; they live only as long as the
	 * service instance does.
	 */
	ConcurrentHashMap<String, Integer> intValues = new ConcurrentHashMap<String, Integer>();
	/**
	 * Copy-on-write so the static task helpers can iterate while other threads add or remove
	 * without locking.
	 */
	CopyOnWriteArrayList<CityData> tasks = new CopyOnWriteArrayList<CityData>();
	
	public static volatile boolean running = false;
	public static volatile long lastUpdateTime = 0;
	
	static GoogleApiClient apiClient = null;
	/**
	 * Weak so a stopped service can be collected; every static helper must cope with getInstance()
	 * returning null.
	 */
	private static WeakReference<DataUpdateService> serviceRef = null;
	
	/**
	 * forceUpdate is not used here; a restart is always a stop followed by a fresh start.
	 */
	public static void restart(final Context context, boolean forceUpdate)
	{
		DataUpdateService svc = getInstance();
		
		if(svc != null)
		{
			svc.stopSelf();
		}
		
		context.startService(new Intent(context, DataUpdateService.class));
	}
	
	public static void setInstance(DataUpdateService svc)
	{
		serviceRef = new WeakReference<DataUpdateService>(svc);
	}
	
	public static DataUpdateService getInstance()
	{
		return serviceRef == null ? null : serviceRef.get();
	}
	
	/**
	 * Returns -1234 when the service is gone or the key is absent, so callers cannot tell a stored
	 * -1234 from a missing value.
	 */
	public static int getIntValue(String key)
	{
		int result = -1234;
		
		DataUpdateService svc = getInstance();
		
		if(svc == null || !svc.intValues.containsKey(key))
			return result;
		
		return svc.intValues.get(key);
	}
	
	public static void removeIntValue(String key)
	{
		DataUpdateService svc = getInstance();
		if(svc == null)
			return;
		if(svc.intValues.containsKey(key))
			svc.intValues.remove(key);
	}
	
	/**
	 * Silently drops the value when no service instance exists.
	 */
	public static void putIntValue(String key, int value)
	{
		DataUpdateService svc = getInstance();
		if(svc == null)
			return;
		removeIntValue(key);
		svc.intValues.put(key, value);
	}
	
	/**
	 * The task for the current location is matched by the id "location" rather than its own city
	 * id, case-insensitively.
	 */
	public static CityData findTask(String cityId)
	{
		CityData result = null;
		DataUpdateService svc = getInstance();
		if(svc == null)
			return result;
		if(cityId == null)
			return result;
		for(int i=0, n=svc.tasks.size(); i<n; i++)
		{
			result = svc.tasks.get(i);
			String currentCityId = result.getCityId();
			// Location-flagged cities are stored under the shared key "location", so at most one
			// of them is matched.
			if(CityStore.isLocationFlagged(result))
				currentCityId = "location";
			if(currentCityId.equalsIgnoreCase(cityId))
			{
				return result;
			}
		}
		
		return null;
	}
	
	/**
	 * Removes only the first match; addTask keeps the list at one entry per key, so that is
	 * enough.
	 */
	public static void removeTask(String cityId)
	{
		DataUpdateService svc = getInstance();
		if(svc == null)
			return;
		if(cityId == null)
			return;
		for(int i=0, n=svc.tasks.size(); i<n; i++)
		{
			CityData city = svc.tasks.get(i);
			String currentCityId = city.getCityId();
			if(CityStore.isLocationFlagged(city))
				currentCityId = "location";
			if(currentCityId.equalsIgnoreCase(cityId))
			{
				svc.tasks.remove(i);
				return;
			}
		}
	}
	
	public static void addTask(CityData city)
	{
		DataUpdateService svc = getInstance();
		if(svc == null)
			return;
		if(city == null)
			return;
		String cityId = city.getCityId();
		// remove existing
		removeTask(CityStore.isLocationFlagged(city) ? "location" : cityId);
		// add to end of list
		svc.tasks.add(city);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	public void handleIntent(Intent intent)
	{
		DataUpdateReceiver.UpdateHandler.handleIntent(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flag, int startId)
	{
		// Sticky so the system recreates the service after killing it; intents carry no work here.
		return START_STICKY;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		setInstance(this);
		if(apiClient != null)
		{
			try
			{
				apiClient.disconnect();
			}
			catch(Exception e)
			{
				// fail silently
			}
		}
		apiClient = null;
		running = false;
		// Counts as an update at creation time, so work is measured from service start.
		lastUpdateTime = System.currentTimeMillis();
		
		// The client and receiver must exist before the broadcast below, which they handle.
		connectApiClient(this);
		registerTimeReceiver(this);
		
		try
		{
			MyAlarmReceiver.setAlarms(this);
			InfoLib.startService(this);
		}
		catch(Exception e)
		{
			// fail silently
		}
		
		// automatically handle updates
		DataUpdateService.sendUpdateBroadcast(this, null, false);
		
		ForegroundNotificationService.startIfNeeded(this);
	}
	
	/**
	 * Builds and connects the client only once; a failed build leaves it null so the next call
	 * retries.
	 */
	static void connectApiClient(DataUpdateService svc)
	{
		if(apiClient == null)
		{
			try
			{
				apiClient = new GoogleApiClient.Builder(svc)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(svc)
				.addOnConnectionFailedListener(svc)
				.build();
				
				apiClient.connect();
			}
			catch(Exception e)
			{
				apiClient = null;
			}
		}
	}
	
	public static void startUpdates()
	{
		DataUpdateService svc = getInstance();
		if(svc != null)
		{
			registerTimeReceiver(svc);
			connectApiClient(svc);
			
			try
			{
				MyAlarmReceiver.setAlarms(svc);
				InfoLib.startService(svc);
			}
			catch(Exception e)
			{
				// fail silently
			}
			ForegroundNotificationService.startIfNeeded(svc);
		}
	}
	
	/**
	 * Unregisters any earlier receiver first so repeated calls never register it twice.
	 */
	public static void registerTimeReceiver(DataUpdateService svc)
	{
		if(svc.receiver != null)
		{
			try
			{
				svc.unregisterReceiver(svc.receiver);
			}
			catch(Exception e)
			{
				// fail silently
			}
			
			svc.receiver = null;
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
	    filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
	    filter.addAction(Intent.ACTION_TIME_CHANGED);
	    filter.addAction(Intent.ACTION_SCREEN_ON);
	    filter.addAction(Intent.ACTION_BOOT_COMPLETED);
	    filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
	    filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
	    // The two custom actions are the ones sendUpdateBroadcast sends, so this receiver also
	    // handles app-requested updates.
	    filter.addAction("dataupdateserviceWNA07action_update_all");
	    filter.addAction("dataupdateserviceWNA07action_update_once");
		svc.receiver = new DataUpdateReceiver();
		svc.registerReceiver(svc.receiver, filter);
	}
	
	@Override
	public void onDestroy()
	{
		// remove foreground notification if active
		try
		{
			ForegroundNotificationService fgsvc = ForegroundNotificationService.getInstance();
			if(fgsvc != null)
			{
				NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				// Id 1 is cancelled here while the foreground services post under id 2.
				manager.cancel(1);
				fgsvc.stopForeground(true);
				fgsvc.stopSelf();
				setInstance(null);
			}
		}
		catch(Exception e)
		{
			// fail silently
		}
		ForegroundNotificationService.stopService(this);
		
		running = false;
		
		// schedule a restart alarm shortly after
		try
		{
			// Restart alarm 4 seconds out so the service comes back after being stopped.
			MyAlarmReceiver.setAlarmAfter(this, 4);
		}
		catch(Exception e)
		{
			// fail silently
		}
		
		// deregister time receiver
		try
		{
			unregisterReceiver(receiver);
		}
		catch(Exception e)
		{
			// fail silently
		}
		
		// remove any location updates
		try
		{
			// Passes this service, the listener registered in onConnected, to stop its updates.
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
		}
		catch(Exception e)
		{
			// fail silently
		}
		
		super.onDestroy();
	}
	
	/**
	 * Runs when the user swipes the app away; does the same cleanup and restart scheduling as
	 * onDestroy.
	 */
	@Override
	public void onTaskRemoved(Intent intent)
	{
		// no longer running
		running = false;
		
		// schedule a restart alarm shortly after
		try
		{
			MyAlarmReceiver.setAlarmAfter(this, 4);
		}
		catch(Exception e)
		{
			// fail silently
		}
		
		// deregister time receiver
		try
		{
			unregisterReceiver(receiver);
		}
		catch(Exception e)
		{
			// fail silently
		}
		
		// remove any location updates
		try
		{
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, getInstance());
		}
		catch(Exception e)
		{
			// fail silently
		}
		
		super.onTaskRemoved(intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// automatically handle updates when configuration changes
		try
		{
			sendUpdateBroadcast(getInstance(), null, false);
		}
		catch(Exception e)
		{
			// fail silently
		}
	}
	
	/**
	 * A null city id asks for every city; otherwise one city, with "loc"="1" added only when a
	 * location is needed.
	 */
	public static void sendUpdateBroadcast(final Context context, final String idavalue, final boolean needLocation)
    {
		// make sure receiver, location client and alarms are set up
		startUpdates();
		
		Intent intent = new Intent();
		if(idavalue == null)
		{
			intent.setAction("dataupdateserviceWNA07action_update_all");
		}
		else
		{
			intent.setAction("dataupdateserviceWNA07action_update_once");
			intent.putExtra("cityID", idavalue);
			if(needLocation)
				intent.putExtra("loc", "1");
		}
		context.sendBroadcast(intent);
    }
	
	// expensive case provider location
	public static Location getProviderLocation()
	{
		Location loc = null;
		
		if (PlayServices.isPlayServicesAvailable())
		{
			return loc;
		}
		
		try
		{
			final LocationManager manager = (LocationManager)getInstance().getSystemService(Context.LOCATION_SERVICE);
			
			final LocationCallback listener = new LocationCallback();
			
			try
			{
				// Single-update requests warm the providers; their results are not awaited, so the
				// last-known scan below may still see older fixes.
				manager.requestSingleUpdate(LocationManager.PASSIVE_PROVIDER, listener, Looper.getMainLooper());
			}
			catch(Exception e)
			{
				Log2.log(e.getMessage());
			}
			
			try
			{
				manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, Looper.getMainLooper());
			}
			catch(Exception e)
			{
				Log2.log(e.getMessage());
			}
			
			try
			{
				manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, listener, Looper.getMainLooper());
			}
			catch(Exception e)
			{
				Log2.log(e.getMessage());
			}
			
			List<String> providers = manager.getProviders(true);
			for(String provider : providers)
			{
				Location tmp = manager.getLastKnownLocation(provider);
				if(tmp != null)
				{
					// Lower accuracy value means a tighter fix, so the smallest radius wins.
					if(loc == null || (loc != null && tmp.getAccuracy() < loc.getAccuracy()))
					{
						loc = tmp;
					}
				}
			}
		}
		catch(Exception e)
		{
			// fail silently
		}
		
		return loc;
	}
	
	public static Location getBestLocation()
	{
		// choose best location
		Location loc = null;
		
		try
		{
			// A failed call is treated as a broken client: it is dropped and rebuilt, then the
			// provider path is tried.
			loc = LocationServices.FusedLocationApi.getLastLocation(apiClient);
		}
		catch(Exception e)
		{
			try
			{
				Log2.log("report Service getLocation e" + e.getMessage());
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, getInstance());
				apiClient = null;
				connectApiClient(getInstance());
			}
			catch(Exception g)
			{
				// fail silently
			}
		}
		
		if(loc == null)
		{
			// perform lookup using providers directly
			loc = getProviderLocation();
		}
		
		return loc;
	}
	
	@Override
	public void onConnected(Bundle connectionHint)
	{
		boolean fineLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		boolean coarseLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		// Updates are requested only with fine or coarse permission; without it the service runs
		// with no location stream.
		if(fineLocationPermission || coarseLocationPermission)
		{
			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
		}
	}
	
	@Override
	public void onConnectionSuspended(int cause)
	{
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		if(WeatherApp.getCurrentActivity() != null)
		{
			if(!PlayServices.isAmazonServicesAvailable())
			{
				// Resolution UI needs an activity and is skipped on devices with Amazon services.
				AddonsHelper.showGooglePlayError(result, null, WeatherApp.getCurrentActivity());
			}
		}
	}
	
    // got a fix
 	@Override
 	public void onLocationChanged(Location arg0)
 	{
 		// Any fix is used only as a cue to keep the service alive.
 		DeviceUtils.DataUpdateServiceStarter.ensureServiceRunning(this);
 	}
    
    private static final LocationRequest locationRequest = LocationRequest.create()
			.setInterval(15 * 60 * 1000)
			.setFastestInterval(15 * 30 * 1000)
			.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
}
