package app.DataUpdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Log2;
import app.util.Clock;
import app.util.DeviceUtils;

import java.util.Calendar;

/**
 * Alarm target that rebuilds the repeating alarm and restarts the update service on each firing.
 */
public class MyAlarmReceiver extends BroadcastReceiver
{
	private static int repeatRequestCode = 124;
	private static int refreshRequestCode = 125;
	private static int setupRequestCode = 123;
	private static int baseRequestCode = 0;
	private static int delayedRequestCode = 126;
	
	static volatile long lastAlarmTime = 0;
	static volatile boolean settingAlarms = false;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log2.log("ALARM: onReceive");
		
		if(intent != null)
		{
			// Cancels pending intents matching the received intent under each known request code.
			cancelAlarm(context, intent, baseRequestCode);
			cancelAlarm(context, intent, refreshRequestCode);
			cancelAlarm(context, intent, repeatRequestCode);
			cancelAlarm(context, intent, setupRequestCode);
			cancelAlarm(context, intent, delayedRequestCode);
		}
		
		// Also cancels by explicit component so alarms built in setAlarms and setAlarmAfter are
		// cleared whatever intent arrived.
		cancelAlarmById(context, delayedRequestCode);
		cancelAlarmById(context, setupRequestCode);
		cancelAlarmById(context, refreshRequestCode);
		cancelAlarmById(context,  repeatRequestCode);
		cancelAlarmById(context,  baseRequestCode);
		
		// register alarms again
		setAlarms(context);
		
        // make sure the update service is running
        DeviceUtils.DataUpdateServiceStarter.ensureServiceRunning(context);
	}
	
	public static void cancelAlarm(Context context, Intent args, int beep)
	{
		if(args != null)
		{
			PendingIntent pendingBlah = PendingIntent.getBroadcast(context.getApplicationContext(), beep, args, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingBlah);
			pendingBlah.cancel();
		}
	}
	
	public static void cancelAlarmById(Context context, int id)
	{
		Intent intent = new Intent(context.getApplicationContext(), MyAlarmReceiver.class);
		PendingIntent pendingBlah = PendingIntent.getBroadcast(context.getApplicationContext(), id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingBlah);
		pendingBlah.cancel();
	}
	
	/**
	 * One-shot wake-up alarm; replaces any earlier delayed alarm so only one restart is pending.
	 */
	public static void setAlarmAfter(Context context, long seconds)
	{
		try
		{
			Log2.log("ALARM: set_alarm_start_after");
			
			cancelAlarmById(context, delayedRequestCode);
			
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			
			Intent intent = new Intent(context.getApplicationContext(), MyAlarmReceiver.class);
			
			PendingIntent pendingBlah = PendingIntent.getBroadcast(context.getApplicationContext(), delayedRequestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			Calendar now = Calendar.getInstance();
	        Calendar cal = Calendar.getInstance();
	        cal.set(Calendar.YEAR, now.get(Calendar.YEAR));
	        cal.set(Calendar.MONTH, now.get(Calendar.MONTH));
	        cal.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
	        cal.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
	        cal.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
	        cal.set(Calendar.SECOND, now.get(Calendar.SECOND));
	        cal.set(Calendar.MILLISECOND, now.get(Calendar.MILLISECOND));
	        
	        long t = cal.getTimeInMillis();
	        // seconds becomes milliseconds, so 4 gives a trigger 4,000 ms from now.
	        t += seconds * 1000;
	        alarmManager.set(AlarmManager.RTC_WAKEUP, t, pendingBlah);
		}
		catch(Exception e)
		{
			// fail silently
		}
	}
	
	public static void setAlarms(Context context)
	{
		// check if this method is already running
		if(!settingAlarms)
		{
			settingAlarms = true;
			
			try
			{
				long timer = Clock.currentTimeSeconds();
				
				// avoid excessive alarms
				if(timer - lastAlarmTime < 1200)
				{
					settingAlarms = false;
					return;
				}
				else
					lastAlarmTime = timer;
				
				Log2.log("ALARM: set_alarms");
				
				// cancel alarms first
				cancelAlarmById(context, setupRequestCode);
				cancelAlarmById(context, refreshRequestCode);
				cancelAlarmById(context,  repeatRequestCode);
				cancelAlarmById(context,  baseRequestCode);
				
				AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				
				Intent intent = new Intent(context.getApplicationContext(), MyAlarmReceiver.class);
				
				PendingIntent pendingBlah = PendingIntent.getBroadcast(context.getApplicationContext(), repeatRequestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				
				Calendar now = Calendar.getInstance();
		        Calendar cal = Calendar.getInstance();
		        cal.set(Calendar.YEAR, now.get(Calendar.YEAR));
		        cal.set(Calendar.MONTH, now.get(Calendar.MONTH));
		        cal.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
		        cal.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
		        cal.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
		        cal.set(Calendar.SECOND, now.get(Calendar.SECOND));
		        cal.set(Calendar.MILLISECOND, now.get(Calendar.MILLISECOND));
				
				// First firing 40 minutes out, then every 40 minutes (2,400,000 ms).
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + (40 * 60 * 1000), 40 * 60 * 1000, pendingBlah);
			}
			catch(Exception e)
			{
				// fail silently
			}
			
			settingAlarms = false;
		}
	}
}
