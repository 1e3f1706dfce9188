/*
 * Wraps Android SharedPreferences with static getters and setters for string, float, long and int
 * values, plus key listing and removal, each addressed by a preferences file name and a key. Every
 * method is synchronized on the class, so calls from different threads run one at a time. Errors
 * are swallowed: writers return false, readers return a fixed fallback, and getAllKeys returns an
 * empty list.
 */
package ada.Addons;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PreferenceStore {
	/**
	 * Null is the fallback for getString2, so a missing key and a failed read both come back as
	 * null.
	 */
	public static final String defaultValue = null;
	
	/**
	 * Returns a new list that the caller owns; an empty or missing file gives an empty list, never
	 * null.
	 */
	public static synchronized ArrayList<String> getAllKeys(Context context, String filePath){
		ArrayList<String> keys = new ArrayList<String>();
		
		try{
			SharedPreferences pref = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
			Map<String,?> map = pref.getAll();
			
			if(map != null && !map.isEmpty()){
				Set<String> entries = map.keySet();
				
				if(entries != null){
					Iterator<String> it = entries.iterator();
					
					while(it.hasNext()){
						String key = it.next();
						keys.add(key);
					}
				}
			}
		}catch(Exception e){
			
		}

		return keys;
	}

	/**
	 * A null value is rejected with false before the file is opened. commit writes synchronously
	 * on the calling thread. True means only that no exception was thrown, since commit's own
	 * return value is not checked.
	 */
	public static synchronized boolean putString(Context context, String filePath, String key, String value){
		boolean result = false;
		
		if(value != null){
			try{
				SharedPreferences pref = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
				Editor editor = pref.edit();
				editor.putString(key, value);
				editor.commit();
				result = true;
			}catch(Exception e){
				
			}
		}
		
		return result;
	}
	
	public static synchronized boolean putFloat(Context context, String filePath, String key, float value){
		boolean result = false;
		
		try{
			SharedPreferences pref = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.putFloat(key, value);
			editor.commit();
			result = true;
		}catch(Exception e){}
		
		return result;
	}
	
	public static synchronized boolean putLong(Context context, String filePath, String key, long value){
		boolean result = false;
		
		try{
			SharedPreferences pref = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.putLong(key, value);
			editor.commit();
			result = true;
		}catch(Exception e){}
		
		return result;
	}
	
	/**
	 * Returns false when the key is absent, so callers can tell "nothing to remove" from a
	 * completed removal.
	 */
	public static synchronized boolean removeKey(Context context, String filePath, String key){
		boolean result = false;
		
		try{
			SharedPreferences pref = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
			
			if(pref.contains(key)){
				Editor editor = pref.edit();
				editor.remove(key);
				editor.commit();
				result = true;
			}
			
		}catch(Exception e){}
		
		return result;
	}
	
	public static synchronized boolean putInt(Context context, String filePath, String key, int value){
		boolean result = false;
		
		try{
			SharedPreferences pref = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.putInt(key, value);
			editor.commit();
			result = true;
		}catch(Exception e){}
		
		return result;
	}
	
	public static synchronized String getString2(Context context, String filePath, String key){
		String result = defaultValue;
		
		try{
			SharedPreferences prefs = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
			String value = prefs.getString(key, defaultValue);
			
			if(value != null){
				result = value;
			}
		}catch(Exception e){}
		
		return result;
	}
	
	/**
	 * 0.0f is returned both for a missing key and for a stored zero.
	 */
	public static synchronized float getFloat2(Context context, String filePath, String key){
		float result = 0.0f;
		
		try{
			SharedPreferences prefs = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
			float v = prefs.getFloat(key, 0.0f);
			result = v;
		}catch(Exception e){}
		
		return result;
	}
	
	/**
	 * -1 is returned for a missing key, a failed read or a stored -1, so -1 should not be used as
	 * a real value.
	 */
	public static synchronized long getLong2(Context context, String filePath, String key){
		long result = -1;
		
		try{
			SharedPreferences prefs = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
			long value = prefs.getLong(key, -1);
			result = value;
		}catch(Exception e){}
		
		return result;
	}
	
	/**
	 * Uses the same -1 fallback as getLong2, with the same ambiguity for a stored -1.
	 */
	public static synchronized int getInt2(Context context, String filePath, String key){
		int result = -1;
		
		try{
			SharedPreferences prefs = context.getSharedPreferences(filePath, Context.MODE_PRIVATE);
			int value = prefs.getInt(key, -1);
			result = value;
		}catch(Exception e){}
		
		return result;
	}
}
