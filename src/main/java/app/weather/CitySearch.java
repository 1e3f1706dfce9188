/*
 * Runs city searches against a remote lookup service on a background thread and parses the JSON
 * replies into CityData lists. It also fetches and applies forecast updates for a stored city.
 * search coordinates its work through shared static state. loading marks a fetch in flight,
 * activeQueries holds the query being fetched, and pendingQueries keeps only the latest query
 * typed in the meantime. When a fetch ends, a UI-thread callback either starts the pending query
 * through search, or clears loading, hides the spinner and refreshes the city screen. searchByName
 * and searchNearby parse the same reply shape: a data array of city objects whose string fields
 * are copied into CityData keys.
 */
package app.weather;

import ada.Info.InfoLib;
import app.log.Log2;

import android.content.Context;
import android.location.Location;

import app.AppConstants;
import app.RootActivity;
import app.Screens.ScreenCities;
import app.WeatherApp;
import app.util.DeviceUtils;
import app.util.UrlFetcher;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySearch
{
    /**
     * True from the moment search claims a fetch until the UI-thread callback, or the no-activity
     * branch, clears it. It is volatile so the worker thread and the UI thread see each other's
     * writes.
     */
    public static volatile boolean loading = false;

    /**
     * Holds at most one query, the one the running fetch reads at index 0. It is cleared whenever
     * a new fetch is claimed or a pending query is promoted.
     */
    public static CopyOnWriteArrayList<String> activeQueries = new CopyOnWriteArrayList<>();
    /**
     * Holds at most one query, because each call during a fetch clears it first. For example,
     * typing 'par', 'pari' and then 'paris' during one fetch leaves only 'paris' to run next.
     */
    public static CopyOnWriteArrayList<String> pendingQueries = new CopyOnWriteArrayList<>();

    /**
     * Either claims the fetch slot and starts a worker thread, or, while a fetch is running, only
     * records the query as pending and returns. The worker's completion callback calls search
     * again for the pending query, so queries run one at a time.
     */
    public static void search(String query)
    {
        boolean searching = false;

        if(!loading)
        {
            pendingQueries.clear();
            activeQueries.clear();

            activeQueries.add(query);

            loading = true;
        }
        else
        {
            pendingQueries.clear();

            pendingQueries.add(query);

            // Marks that the query was queued rather than started, so the method returns without
            // creating a thread.
            searching = true;
        }

        if(searching)
        {
            return;
        }

        // loading is set before start, so a second call arriving before the thread runs is queued
        // as pending instead of starting another fetch.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                CitySearch.loading = true;

                // The spinner is turned on from the worker thread. It is turned off only in the
                // callback when nothing is pending, so it stays on across chained queries.
                ScreenCities.setSpinner(true);

                // Reads the query that search claimed. searchByName blocks on the network and
                // returns null on any failure or empty result.
                ArrayList<CityData> results = searchByName(activeQueries.get(0));

                try
                {
                    ScreenCities cities = ScreenCities.get();

                    if(cities != null)
                    {
                        // The field may have changed during the fetch. If it now holds fewer than
                        // three characters, the results are dropped; for example, results for
                        // 'lon' are discarded when the field reads 'lo'.
                        String currentQuery = cities.searchField.getText().toString();

                        if(currentQuery.length() < 3)
                        {
                            results = null;
                        }
                    }
                }
                catch(Exception ignored)
                {

                }

                // Null here covers a failed fetch, no matches, or a field now shorter than three
                // characters, and each of these empties the shared result list.
                if(results == null)
                {
                    ScreenCities.searchResults.clear();
                }
                else
                {
                    // Stores a clone, so the screen holds a different list object from the one
                    // searchByName built.
                    ScreenCities.searchResults = (ArrayList<CityData>)results.clone();
                }

                RootActivity context = WeatherApp.getCurrentActivity();

                // With no current activity, loading is reset directly, so a later call can start a
                // new fetch.
                if(context != null)
                {
                    // The pending check and the reset of loading happen on the UI thread.
                    context.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // If a query arrived during the fetch, loading is cleared just before
                            // calling search. That call then claims the slot and starts a new
                            // worker instead of queuing the query again.
                            if(pendingQueries.size() != 0)
                            {
                                String nextQuery = pendingQueries.get(0);

                                activeQueries.clear();
                                pendingQueries.clear();

                                CitySearch.loading = false;

                                search(nextQuery);
                            }
                            else
                            {
                                CitySearch.loading = false;

                                // The spinner is hidden and the screen refreshed only once no
                                // query is left in the chain.
                                ScreenCities.setSpinner(false);

                                ScreenCities.refreshInfo();
                            }
                        }
                    });
                }
                else
                {
                    CitySearch.loading = false;
                }
            }
        }).start();
    }

    /**
     * Blocks on a network fetch and returns a list of cities. It returns null for any result code
     * other than 1, a null body, an error key, missing or empty data, or any parse failure. There
     * is no retry, unlike searchNearby.
     */
    public static ArrayList<CityData> searchByName(String city)
    {
        try
        {
            // If encoding fails, the raw name is used unchanged.
            city = URLEncoder.encode(city, "utf-8");
        }
        catch (Exception ignored)
        {

        }

        // The language parameter comes from DeviceUtils.getLanguage2.
        String url = "https://www.skyinfo.example/wn/18.0/local_search.php?city=" + city + "&lang=" + DeviceUtils.getLanguage2();

        ArrayList<CityData> cityList;

        org.apache.commons.lang3.mutable.MutableObject code1 = new org.apache.commons.lang3.mutable.MutableObject();

        // fetchUrl reports its outcome through code1, and only code 1 is handled as success below.
        String source = UrlFetcher.fetchUrl(WeatherApp.getCurrentActivity(), AppConstants.longDelayMs, AppConstants.veryLongDelayMs, RequestHeaders.AppType.APP, url, code1);

        int code2 = (Integer)code1.getValue();

        switch(code2)
        {
            case 1:
                {
                    if(source == null)
                    {
                        return null;
                    }

                    try
                    {
                        JSONObject jObj = new JSONObject(source);

                        // Stays null until the first city is parsed, so a returned list always has
                        // at least one entry.
                        cityList = null;

                        if(jObj == null)
                        {
                            return null;
                        }

                        // An error key causes a null return even if a data array is also present.
                        if(jObj.has("error"))
                        {
                            return null;
                        }
                        else if(!jObj.has("data"))
                        {
                            return null;
                        }
                        else
                        {
                            JSONArray jArr = jObj.getJSONArray("data");

                            if(jArr == null || jArr.length() == 0)
                            {
                                return null;
                            }

                            for (int i = 0; i < jArr.length(); i++)
                            {

                                CityData mData = new CityData();

                                JSONObject obj = jArr.getJSONObject(i);

                                // Each field is cast to String, so a numeric JSON value in any of
                                // them throws ClassCastException. That exception is caught below
                                // and makes the whole result null.
                                String id = (String)obj.get("city_id");

                                String locName = (String)obj.get("localized_name");

                                // The name is lowercased first, so toTitleCase starts from all
                                // lower case, for example from 'new york' rather than 'NEW YORK'.
                                locName = locName.toLowerCase();

                                locName = DeviceUtils.toTitleCase(locName);

                                String cntCode = (String)obj.get("country_code");
                                String cntLoc = (String)obj.get("localized_country");
                                String state = (String)obj.get("localized_region");
                                String population = (String)obj.get("population");
                                String latitude = (String)obj.get("latitude");
                                String longitude = (String)obj.get("longitude");

                                mData.setCityId(id);

                                // These are the same keys searchNearby writes; searchNearby also
                                // adds distance.
                                mData.put("name", locName);
                                mData.put("lat", latitude);
                                mData.put("long", longitude);
                                mData.put("country", cntCode);
                                mData.put("country_loc", cntLoc);
                                mData.put("population", population);
                                mData.put("state", state);

                                if(cityList == null)
                                {
                                    cityList = new ArrayList<CityData>();
                                }

                                cityList.add(mData);
                            }
                        }
                    }
                    catch(JSONException e)
                    {
                        return null;
                    }
                    catch(Exception e)
                    {
                        // Any other exception, such as a failed cast, also yields null for the
                        // whole list, so one bad entry discards the others.
                        return null;
                    }

                    return cityList;
                }

            default:
                {
                    return null;
                }
        }
    }

    /**
     * Formats the location as a latitude and longitude query pair and delegates to searchNearby,
     * always with the APP type, passing refresh through unchanged.
     */
    public static ArrayList<CityData> searchByLocation(Context context, Location location, boolean refresh)
    {
        // String.valueOf of each double gives a pair such as 'latitude=51.5&longitude=-0.12'.
        String locationPair = "latitude=" + String.valueOf(location.getLatitude()) + "&longitude=" + String.valueOf(location.getLongitude());

        return searchNearby(locationPair, RequestHeaders.AppType.APP, context, refresh);
    }

    /**
     * Downloads a forecast for a stored city and passes it to WeatherParser.applyForecast. It
     * returns silently if the city is not stored, if the update URL matches one of three InfoLib
     * values, if the body is null or the code is not 1, or if the body starts with a message
     * object. Every exception and OutOfMemoryError is swallowed.
     */
    public static void fetchCityUpdate(String cityID, Context context, RequestHeaders.AppType appType, int connectTimeout, int readTimeout)
    {
        try
        {
            CityData data = CityStore.getCity(cityID, context);

            if(data != null)
            {
                // InfoLib is initialised before getUpdateUrl is called.
                InfoLib.init(context);

                String key = data.getLastUpdateKey();

                // The alerts setting is passed to getUpdateUrl as its fixedResource flag.
                boolean fixedResource = AppSettings.isAlertsEnabled(context);

                String resource = InfoLib.getUpdateUrl(data.getCityId(), key, context, fixedResource);

                if(resource != null)
                {
                    // When the returned value equals InfoLib.upd, sub or cor, compared ignoring
                    // case, no request is made.
                    if(     resource.equalsIgnoreCase(InfoLib.upd()) ||
                            resource.equalsIgnoreCase(InfoLib.sub()) ||
                            resource.equalsIgnoreCase(InfoLib.cor())
                            )
                    {
                        return;
                    }
                }

                org.apache.commons.lang3.mutable.MutableObject code1 = new org.apache.commons.lang3.mutable.MutableObject();

                // A null resource still reaches fetchUrl; only the three matched values stop the
                // request here.
                String source = UrlFetcher.fetchUrl(context, connectTimeout, readTimeout, appType, resource, code1);

                if(source != null)
                {
                    switch ((Integer)code1.getValue())
                    {
                        case 1:
                            // A body starting with {"message": is skipped instead of being parsed
                            // as a forecast.
                            boolean json = source.startsWith("{\"message\":");

                            if(!json)
                            {
                                WeatherParser.applyForecast(cityID, source, context);
                            }

                            break;
                    }
                }
            }
        }
        catch(Exception | OutOfMemoryError ignored)
        {

        }
    }

    /**
     * refresh adds "&single=true" to the request. Every code but 1 counts toward the three-try
     * limit, with a pause between tries, and code 1 always returns, with a list or null.
     */
    public static ArrayList<CityData> searchNearby(String pair, RequestHeaders.AppType appType, Context context, boolean refresh)
    {
        String url;

        if(!refresh)
        {
            url = "https://www.skyinfo.example/wn/18.0/local_geo.php?" + pair + "&lang=" + DeviceUtils.getLanguage2();
        }
        else
        {
            url = "https://www.skyinfo.example/wn/18.0/local_geo.php?" + pair + "&lang=" + DeviceUtils.getLanguage2() + "&single=true";
        }

        // Logs the full request URL, including the coordinates.
        Log2.log(url);

        // Counts only outcomes other than code 1. For example, three fetches returning code 2 end
        // with null after the third fetch, with two pauses in between.
        int retries = 0;

        String source;

        ArrayList<CityData> cityList = null;

        org.apache.commons.lang3.mutable.MutableObject code1 = new org.apache.commons.lang3.mutable.MutableObject();

        while(true)
        {
            // Uses the load and refresh timeouts, not the longer delays that searchByName uses.
            source = UrlFetcher.fetchUrl(context, AppConstants.loadDelayMs, AppConstants.refreshTimeoutMs, appType, url, code1);

            switch ((Integer)code1.getValue())
            {
                case 1:

                    // A null body with code 1 returns null at once, without a retry.
                    if(source == null)
                    {
                        return null;
                    }

                    JSONObject jObj = null;

                    try
                    {
                        jObj = new JSONObject(source);

                        if(jObj.has("error"))
                        {
                            return null;
                        }

                        if(!jObj.has("data"))
                        {
                            return null;
                        }

                        JSONArray jArr  = jObj.getJSONArray("data");

                        if(jArr == null || jArr.length() == 0)
                        {
                            return null;
                        }

                        for(int i=0; i < jArr.length(); i++)
                        {
                            CityData mData = new CityData();

                            JSONObject obj = jArr.getJSONObject(i);
                            String id = (String)obj.get("city_id");
                            String locName = (String)obj.get("localized_name");

                            locName = locName.toLowerCase();

                            locName = DeviceUtils.toTitleCase(locName);

                            String cntCode = (String)obj.get("country_code");
                            String cntLoc = (String)obj.get("localized_country");
                            String state = (String)obj.get("localized_region");
                            String population = (String)obj.get("population");
                            String latitude = (String)obj.get("latitude");
                            String longitude = (String)obj.get("longitude");
                            // distance is joined to an empty string instead of being cast, so a
                            // numeric JSON value is accepted here; for example, 3.2 becomes '3.2'.
                            String distance = obj.get("distance") + "";

                            mData.setCityId(id);

                            mData.put("name", locName);
                            mData.put("lat", latitude);
                            mData.put("long", longitude);
                            mData.put("country", cntCode);
                            mData.put("country_loc", cntLoc);
                            mData.put("population", population);
                            mData.put("state", state);
                            mData.put("distance", distance);

                            if(cityList == null)
                            {
                                cityList = new ArrayList<CityData>();
                            }

                            cityList.add(mData);
                        }

                        return cityList;
                    }
                    catch(JSONException e)
                    {
                        // Only JSONException is caught here. Other exceptions, such as a failed
                        // String cast above, propagate to the caller.
                        return null;
                    }

                // any other code is retried up to three times, with a pause between tries
                default:

                    retries++;
                    break;
            }

            // Reached only after a code other than 1, because case 1 always returns.
            if(retries >= 3)
            {
                return null;
            }
            // Blocks the calling thread between tries.
            android.os.SystemClock.sleep(AppConstants.shortDelayMs);
        }
    }
}
