/*
 * Keeps the user's city list and each city's saved data in PreferenceStore as Gson JSON. The list
 * is an ordered array of CityEntry maps, each holding a city id and a location flag, stored under
 * a single key. Each city's full CityData is stored under its own id, or under a shared 'location'
 * key for the device-location city. Reads check DataUpdateService's in-memory tasks before the
 * stored JSON, and saves register the city there as well. The active city is a one-based index
 * kept in AppSettings. getCurrentCityIndex clamps it against the list size and the tracking
 * setting, and moveCity keeps it pointing at the same city.
 */
package app.weather;

import ada.Addons.AddonsHelper;
import ada.Addons.AddonsTrace;
import ada.Addons.PreferenceStore;

import android.content.Context;
import android.graphics.PointF;

import app.AppConstants;
import app.DataUpdate.DataUpdateHelper;
import app.DataUpdate.DataUpdateService;
import app.RootActivity;
import app.ScreenNavigator;
import app.ScreenState;
import app.Screens.Items.BarInfo;
import app.Screens.ScreenMap;
import app.WeatherApp;
import app.globe.MapViewHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class CityStore
{
    /**
     * Preference file holding each city's CityData JSON, with one key per city id plus the shared
     * location key.
     */
    private static final String DATA_PATH = "com.deluxeware.weathernow.datascitysv3";
    /**
     * Preference file and key that together hold the whole ordered CityEntry list as one JSON
     * array.
     */
    private static final String DATA_PATH_ALL = "com.deluxeware.weathernow.datasallcitysv3";

    private static final String DATA_KEY_ALL = "com.deluxeware.weathernow.datasallcitysKv3";

    /**
     * Keys inside a CityEntry. loadCities copies only these two keys when it rebuilds entries.
     */
    private static final String KEY_LOCATION = "key_location";
    private static final String KEY_CITY_ID = "key_cityID";

    /**
     * Flag stored inside the CityData itself. saveCity reads it to choose the storage key.
     */
    private static final String KEY_CITY_LOC = "key_city_loc";

    /**
     * Storage key used for the location city's data in place of its id, so saving a new location
     * city overwrites the previous one's data.
     */
    private static final String CURRENT_LOCATION = "location";

    /**
     * One entry in the city list. Values are strings, with the flag stored as '1' or '0'. A
     * missing or null flag reads as false, and a missing id reads as null.
     */
    public static class CityEntry extends HashMap<String, String>
    {
        public void setLocation(boolean location)
        {
            put(KEY_LOCATION, location ? "1" : "0");
        }

        public boolean isLocation()
        {
            if(!containsKey(KEY_LOCATION))
            {
                return false;
            }

            String string = get(KEY_LOCATION);

            if(string == null)
            {
                return false;
            }

            return string.equalsIgnoreCase("1");
        }

        public void setCityId(String id)
        {
            put(KEY_CITY_ID, id);
        }

        public String getCityId()
        {
            if(!containsKey(KEY_CITY_ID))
            {
                return null;
            }

            String string = get(KEY_CITY_ID);

            if(string == null)
            {
                return null;
            }

            return string;
        }
    }

    /**
     * Returns the new list size on success, and -1 for a null context, a duplicate city or a full
     * list. A location city replaces the existing location entry in place, or is inserted at index
     * 0 if there is none, and skips both the duplicate check and the limit. Every success saves
     * the city data first, then the list, then requests an update.
     */
    public static int addCity(CityData city, boolean isLocation, Context context)
    {
        if(context == null)
        {
            return -1;
        }

        // loadCities returns null after an internal failure, and that case continues with an empty
        // list.
        ArrayList<CityEntry> cities = loadCities(context);

        if(cities == null)
        {
            cities = new ArrayList<CityEntry>();
        }

        // The flag is written into the CityData before saveCity runs, because saveCity chooses the
        // storage key from it.
        setLocationFlag(city, isLocation);

        if(isLocation)
        {
            CityEntry entry = null;

            for(CityEntry e : cities)
            {
                if(e.isLocation())
                {
                    entry = e;
                    break;
                }
            }

            if(entry == null)
            {
                entry = new CityEntry();

                cities.add(0, entry);
            }
            else
            {
                // The existing entry is cleared and refilled, so it keeps its position in the
                // list.
                entry.clear();
            }

            entry.setLocation(isLocation);

            entry.setCityId(city.getCityId());

            saveCity(city, context);

            saveCities(context, cities);

            DataUpdateHelper.requestUpdate(context, city.getCityId(), isLocation);

            return cities.size();
        }

        // The limit counts the location entry too. For example, with nine entries a tenth is
        // accepted; with ten, the limit message is shown and -1 returned.
        if(cities.size() < 10)
        {
            String currentID = city.getCityId();

            for(CityEntry entry : cities)
            {
                if(!entry.isLocation())
                {
                    // Only non-location entries are compared, ignoring case, so a city with the
                    // same id as the location entry can still be added.
                    if(currentID.equalsIgnoreCase(entry.getCityId()))
                    {
                        AddonsHelper.showCityExists();

                        return -1;
                    }
                }
            }

            setLocationFlag(city, isLocation);

            CityEntry entry = new CityEntry();

            entry.setLocation(isLocation);

            entry.setCityId(city.getCityId());

            cities.add(entry);

            saveCity(city, context);

            saveCities(context, cities);

            DataUpdateHelper.requestUpdate(context, city.getCityId(), isLocation);

            return cities.size();
        }

        AddonsHelper.showCityLimit();

        return -1;
    }

    /**
     * Redraws parts of the current screen after data changes. On the home and forecast screens,
     * AddonsTrace.update runs only when animation is off, while the maps screen always runs it.
     * Any other screen does nothing.
     */
    public static void refreshScreen()
    {
        switch(ScreenState.currentScreen)
        {
            case SCREEN_HOME:

                if(!AppSettings.isAnimationEnabled())
                {
                    AddonsTrace.update();
                }

                BarInfo.setInfo(true);

                MapViewHost.updateWeather();

                break;

            case SCREEN_FORECAST:

                if(!AppSettings.isAnimationEnabled())
                {
                    AddonsTrace.update();
                }

                BarInfo.setInfo(true);

                break;

            case SCREEN_MAPS:

                AddonsTrace.update();

                ScreenMap.refreshWindy();

                break;
        }
    }

    /**
     * Moves the entry at zero-based src to zero-based dst. It does nothing if there is no current
     * activity, the load fails, there are fewer than two cities, or either index is out of range.
     * A copy is inserted before the original is removed, so both indices stay valid during the
     * move.
     */
    public static void moveCity(int src, int dst)
    {
        RootActivity context = WeatherApp.getCurrentActivity();

        if(context == null)
        {
            return;
        }

        ArrayList<CityEntry> cities = loadCities(context);

        if(cities == null)
        {
            return;
        }

        if(cities.size() < 2)
        {
            return;
        }

        if(src < 0 || src >= cities.size())
        {
            return;
        }

        if(dst < 0 || dst >= cities.size())
        {
            return;
        }

        CityStore.CityEntry entry = cities.get(src);

        CityStore.CityEntry copy = new CityStore.CityEntry();

        copy.setCityId(entry.getCityId());

        copy.setLocation(entry.isLocation());

        if(src > dst)
        {
            // Inserting at dst shifts the original one place right, so it is removed at src + 1.
            // For example, src 3 and dst 1 on [A,B,C,D] give [A,D,B,C].
            cities.add(dst, copy);

            cities.remove(src + 1);
        }
        else
        {
            // The copy goes after dst, and the original is removed at src, which has not shifted.
            // For example, src 0 and dst 2 on [A,B,C,D] give [A,B,C,A,D] after the add, then
            // [B,C,A,D].
            cities.add(dst + 1, copy);

            cities.remove(src);
        }

        // the active city index is one-based
        int index = CityStore.getCurrentCityIndex(context);

        // The active city stays the same city: the moved one goes to dst, and the cities between
        // the two places shift by one toward src.
        if(index == src + 1)
        {
            AppSettings.setActiveCity(context, dst + 1);
        }
        else if(src > dst && index > dst && index <= src)
        {
            // For example, with src 3 and dst 1, B and C at one-based 2 and 3 move to 3 and 4.
            AppSettings.setActiveCity(context, index + 1);
        }
        else if(src < dst && index > src + 1 && index <= dst + 1)
        {
            // For example, with src 0 and dst 2, B and C at one-based 2 and 3 move to 1 and 2.
            AppSettings.setActiveCity(context, index - 1);
        }

        saveCities(context, cities);
    }

    public static void setLocationFlag(CityData city, boolean val)
    {
        // Writes '1' or '0' into the city's own data. isLocationFlagged treats a missing key as
        // false.
        city.put(KEY_CITY_LOC, val ? "1" : "0");
    }

    public static boolean isLocationFlagged(CityData city)
    {
        if(!city.containsKey(KEY_CITY_LOC))
        {
            return false;
        }

        String string = (String)city.get(KEY_CITY_LOC);

        boolean val = string.equalsIgnoreCase("1");

        return val;
    }

    static boolean anyLocation(ArrayList<CityEntry> cities)
    {
        for(CityEntry entry : cities)
        {
            if(entry.isLocation())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the one-based active city, or 0 when the list is missing or empty, no city counts,
     * or any error occurs. While ScreenNavigator is navigating, its cached list is used instead of
     * storage. If a location entry exists but tracking is off, the count drops by one. A stored
     * index above the count is reset to 1 and saved, and a stored 0 becomes 1 without being saved.
     * For example, three entries including a location entry, with tracking off, give a size of 2,
     * so a stored 3 becomes 1.
     */
    public static int getCurrentCityIndex(Context context)
    {
        int activeCity = 0;

        try
        {
            ArrayList<CityEntry> cityList;

            if(ScreenNavigator.navigating)
            {
                cityList = ScreenNavigator.cachedItems;
            }
            else
            {
                cityList = loadCities(context);
            }

            if(cityList == null || cityList.size() == 0)
            {
                return activeCity;
            }

            int size = cityList.size();

            int tracking = AppSettings.getTracking(context);

            boolean active = tracking == 1;

            boolean anyLocation = anyLocation(cityList);

            if(anyLocation)
            {
                if(!active)
                {
                    size--;
                }
            }

            if(size <= 0)
            {
                return activeCity;
            }

            Integer city = AppSettings.getActiveCity(context);

            if(city > size)
            {
                if(size > 0)
                {
                    city = 1;
                }

                AppSettings.setActiveCity(context, city);
            }
            else
            {
                if(city == 0)
                {
                    city = 1;
                }
            }

            return city;
        }
        catch(Exception | OutOfMemoryError come)
        {

        }

        return activeCity;
    }

    /**
     * Maps the active index to a list entry and loads its data, using the location key for a
     * location entry. It returns null when there is no active city, when no data is found, or on
     * any error.
     */
    public static CityData getCurrentCity(Context context)
    {
        CityData returnData = null;

        if(context == null)
        {
            return null;
        }

        try
        {
            int activeCity = getCurrentCityIndex(context);

            if(activeCity == 0)
            {
                return null;
            }

            ArrayList<CityEntry> cityList;

            if(ScreenNavigator.navigating)
            {
                cityList = ScreenNavigator.cachedItems;
            }
            else
            {
                cityList = loadCities(context);
            }

            // The index is one-based, so index 1 reads the first entry.
            CityEntry entry = cityList.get(activeCity - 1);

            String key = entry.getCityId();

            String cityID = key;

            if(entry.isLocation())
            {
                cityID = CityStore.CURRENT_LOCATION;
            }

            CityData data = getCity(cityID, context);

            if(data != null)
            {
                returnData = data;
            }
        }
        catch(Exception | OutOfMemoryError come)
        {

        }

        return returnData;
    }

    /**
     * Looks up data by storage key through loadCity with local set to false, returning its result
     * or null.
     */
    public static CityData getCity(String key, Context context)
    {
        CityData data = loadCity(key, context, false);

        if(data != null)
        {
            return data;
        }

        return null;
    }

    /**
     * Returns the current city's latitude as x and longitude as y. It returns AppConstants.ORIGIN
     * if there is no city or either coordinate is missing. Float.valueOf throws on a non-numeric
     * string, and this method does not catch that.
     */
    public static PointF getCurrentPoint(Context context)
    {
        PointF returnVal = AppConstants.ORIGIN;

        CityData data = getCurrentCity(context);

        if(data == null)
        {
            return returnVal;
        }

        String lat = data.getLatitude();
        String longitude = data.getLongitude();

        if(lat == null || longitude == null)
        {
            return returnVal;
        }

        float flat = Float.valueOf(lat);
        float flon = Float.valueOf(longitude);

        return new PointF(flat, flon);
    }

    /**
     * Removes an entry by zero-based position. It cancels the city's update task and deletes its
     * stored data under the city id or the location key, then saves the shortened list. The
     * active-city index is left unchanged here.
     */
    public static void removeCity(int index, Context context)
    {
        ArrayList<CityEntry> cities = loadCities(context);

        CityEntry entry = cities.get(index);

        String cityID = entry.getCityId();

        String key = cityID;

        if(entry.isLocation())
        {
            key = CURRENT_LOCATION;
        }

        DataUpdateService.removeTask(key);

        PreferenceStore.removeKey(context, DATA_PATH, key);

        cities.remove(index);

        saveCities(context, cities);
    }

    /**
     * Matches cityID against each entry's storage key, ignoring case, so passing the location key
     * removes the location entry. Only the first match is removed, and the loop breaks right after
     * removal, so the list is not iterated after it changes.
     */
    public static void removeCityByName(String cityID, Context context)
    {
        try
        {
            ArrayList<CityEntry> cities = loadCities(context);

            for(CityEntry entry : cities)
            {
                String id = entry.getCityId();

                String key = id;

                if(entry.isLocation())
                {
                    key = CURRENT_LOCATION;
                }

                if(cityID.equalsIgnoreCase(key))
                {
                    DataUpdateService.removeTask(key);

                    cities.remove(entry);

                    PreferenceStore.removeKey(context, DATA_PATH, cityID);

                    break;
                }
            }

            saveCities(context, cities);
        }
        catch(Exception | OutOfMemoryError come)
        {

        }
    }

    /**
     * Registers the city with DataUpdateService before cloning it, then stores the clone as JSON
     * under its id, or under the location key when it is flagged. Failures are swallowed, so a
     * save that did not happen is not reported.
     */
    public static void saveCity(CityData city, Context context)
    {
        try
        {
            DataUpdateService.addTask(city);

            city = (CityData)city.clone();

            String cityID = city.getCityId();

            String key = cityID;

            if(isLocationFlagged(city))
            {
                key = CURRENT_LOCATION;
            }

            com.google.gson.Gson gson = new com.google.gson.Gson();

            String string = gson.toJson(city, CityData.class);

            PreferenceStore.putString(context, DATA_PATH, key, string);
        }
        catch(Exception | OutOfMemoryError come)
        {

        }
    }

    /**
     * Looks up data by storage key, and an in-memory task takes priority. Otherwise, stored keys
     * are scanned ignoring case, and the first matching JSON is parsed and run through the process
     * methods. It is then added as a task so later lookups are served from memory. Returns null if
     * nothing matches or on any error.
     */
    public static CityData loadCity(String key, Context context, boolean local)
    {
        try
        {
            CityData cityData = DataUpdateService.findTask(key);

            if(cityData != null)
            {
                return cityData;
            }

            ArrayList<String> set = PreferenceStore.getAllKeys(context, DATA_PATH);

            for(String k : set)
            {
                if(k.equalsIgnoreCase(key))
                {
                    com.google.gson.Gson gson = new com.google.gson.Gson();

                    String source = PreferenceStore.getString2(context, DATA_PATH, k);

                    cityData = gson.fromJson(source, CityData.class);

                    if(cityData != null)
                    {
                        cityData.processCurrent();
                        cityData.processForecast15();
                        cityData.processForecast48();
                        cityData.processAlerts();

                        DataUpdateService.addTask(cityData);

                        return cityData;
                    }
                }
            }
        }
        catch(Exception | OutOfMemoryError come)
        {

        }

        return null;
    }

    /**
     * Writes the whole list as one JSON array, storing an empty array for a null list. Nothing is
     * written for a null context.
     */
    public static void saveCities(Context context, ArrayList<CityEntry> cities)
    {
        if(context == null)
        {
            return;
        }

        if(cities == null)
        {
            cities = new ArrayList<CityEntry>();
        }

        try
        {
            cities = (ArrayList<CityEntry>)cities.clone();

            com.google.gson.Gson gson = new com.google.gson.Gson();

            String value = gson.toJson(cities, ArrayList.class);

            PreferenceStore.putString(context, DATA_PATH_ALL, DATA_KEY_ALL, value);
        }
        catch(Exception | OutOfMemoryError come)
        {

        }
    }

    /**
     * Parses the stored array into plain maps with Gson and rebuilds each as a CityEntry holding
     * only the location flag and city id. It returns an empty list when nothing is stored, and
     * null on any error. As a side effect, if tracking is on but the list has no location entry,
     * tracking is switched off.
     */
    public static ArrayList<CityEntry> loadCities(Context context)
    {
        if(context == null)
        {
            return null;
        }

        try
        {
            com.google.gson.Gson gson = new com.google.gson.Gson();

            String string = PreferenceStore.getString2(context, DATA_PATH_ALL, DATA_KEY_ALL);

            ArrayList node = gson.fromJson(string, ArrayList.class);

            if(node != null)
            {
                ArrayList<java.util.Map> source = (ArrayList<java.util.Map>)node.clone();

                // node is reused as the result. Its maps are copied to source first, then node is
                // refilled with CityEntry objects in the same order.
                node.clear();

                int listLoc = -1;

                for(int i=0; i < source.size(); i++)
                {
                    java.util.Map entry = source.get(i);

                    CityEntry addition = new CityEntry();

                    if(entry.containsKey(KEY_LOCATION))
                    {
                        String location = (String)entry.get(KEY_LOCATION);

                        addition.put(KEY_LOCATION, location);
                    }

                    if(entry.containsKey(KEY_CITY_ID))
                    {
                        String cityID = (String)entry.get(KEY_CITY_ID);

                        addition.put(KEY_CITY_ID, cityID);
                    }

                    node.add(addition);

                    if(addition.isLocation())
                    {
                        // Records the position of the last location entry; -1 means the list has
                        // none.
                        listLoc = i;
                    }
                }

                int tracking = AppSettings.getTracking(context);

                boolean active = tracking == 1;

                if(active)
                {
                    if(listLoc == -1)
                    {
                        AppSettings.setTracking(context, false);
                    }
                }

                if(AppSettings.getTracking(context) == 0)
                {
                    if(listLoc != -1)
                    {
                    }
                }

                return node;
            }
            else
            {
                return new ArrayList<CityEntry>();
            }
        }
        catch(Exception | OutOfMemoryError come)
        {

        }

        return null;
    }
}
