/*
 * Merges a downloaded JSON forecast into a stored city record and saves it. It first deep-copies
 * the stored record as a snapshot. It then parses current conditions, the 48-hour list and alerts
 * into string maps, using "-" for any absent field. Next it derives a corrected UTC offset from
 * the server clock, rounded to quarter hours. It then repairs the record's daily list against the
 * snapshot so days the new data drops are put back. The snapshot and the updated record both go to
 * the temperature alert check, which runs before the save.
 */
package app.weather;

import ada.Info.InfoLib;
import app.log.Log2;

import android.content.Context;

import app.ActivityLayout;
import app.notification.WeatherNotifier;
import app.util.Clock;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang3.SerializationUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherParser {

    /**
     * Merges a downloaded forecast (JSON text in result) into the stored city and saves it.
     * Returns the server's "error" string when the response carries one, a short reason when the
     * city is unknown or the JSON is bad, otherwise null. Every
     * exit clears the city's updated flag through ActivityLayout.clearUpdated.
     */
    public static String applyForecast(String city, String result, Context context) {
        // A city with no stored record is never created here; the caller just gets "unknown city".
        CityData data = CityStore.getCity(city, context);
        if (data == null) {
            ActivityLayout.clearUpdated(city);
            return "unknown city";
        }

        // The snapshot is taken before any field changes. The day repair and the temperature alert
        // check read it later. If cloning fails it stays null.
        CityData copy = null;
        try {
            copy = (CityData) SerializationUtils.clone(data);
        } catch(Exception e) {
            // failed to clone
        }

        JSONObject jChannel;
        String local_time_offset;
        String server_time;
        try {
            jChannel = new JSONObject(result);

            // An "error" key returns before data is touched, and nothing is saved.
            if (jChannel.has("error")) {
                ActivityLayout.clearUpdated(city);
                return jChannel.getString("error");
            } else {
                // Runs before the required fields below are read. If one of them is missing, data
                // may already be changed, but the JSONException path returns without saving.
                InfoLib.decodeUpdate15(data, result);
            }

            // These five fields, "current" and "hourly_48" are required: any that is absent throws
            // JSONException and the method returns "bad data".
            String reporting_city = jChannel.getString("reporting_city");
            String reporting_state = jChannel.getString("reporting_state");
            String reporting_country = jChannel.getString("reporting_country");
            local_time_offset = jChannel.getString("local_time_offset");
            server_time = jChannel.getString("server_time");

            JSONObject current = jChannel.getJSONObject("current");
            // Every optional current field becomes a string, with "-" when absent. Some keys are
            // renamed on the way in, e.g. elevation becomes current_elevation and sky becomes
            // description_sky.
            HashMap<String,String> values = new HashMap<String,String>();
            values.put("air_quality", !current.has("air_quality") ? "-" : current.getString("air_quality"));
            values.put("current_elevation", !current.has("elevation") ? "-" : current.getString("elevation"));
            values.put("icon_name", !current.has("icon_name") ? "-" : current.getString("icon_name"));
            values.put("temperature", !current.has("temperature") ? "-" : current.getString("temperature"));
            values.put("comfort", !current.has("comfort") ? "-" : current.getString("comfort"));
            values.put("description", !current.has("description") ? "-" : current.getString("description"));
            values.put("description_sky", !current.has("sky") ? "-" : current.getString("sky"));
            values.put("description_precip", !current.has("precip") ? "-" : current.getString("precip"));
            values.put("description_temp", !current.has("temp") ? "-" : current.getString("temp"));
            values.put("description_air", !current.has("air") ? "-" : current.getString("air"));
            values.put("wind_speed", !current.has("wind_speed") ? "-" : current.getString("wind_speed"));
            values.put("wind_short", !current.has("wind_short") ? "-" : current.getString("wind_short"));
            values.put("wind_long", !current.has("wind_long") ? "-" : current.getString("wind_long"));
            values.put("humidity", !current.has("humidity") ? "-" : current.getString("humidity"));
            values.put("dew_point", !current.has("dew_point") ? "-" : current.getString("dew_point"));
            values.put("wind_dir", !current.has("wind_dir") ? "-" : current.getString("wind_dir"));
            values.put("geomag", !current.has("geomag") ? "-" : current.getString("geomag"));
            values.put("uv", !current.has("uv") ? "-" : current.getString("uv"));
            values.put("uv_index", !current.has("uv_index") ? "-" : current.getString("uv_index"));
            values.put("elevation_pressure", !current.has("elevation_pressure") ? "-" : current.getString("elevation_pressure"));
            values.put("baro_pressure", !current.has("baro_pressure") ? "-" : current.getString("baro_pressure"));
            values.put("visibility", !current.has("visibility") ? "-" : current.getString("visibility"));

            // One map per hourly entry, in server order. The hourly "air" field is stored as
            // description_air, matching the current map.
            JSONArray hourly = jChannel.getJSONArray("hourly_48");
            ArrayList<HashMap<String,String>> hours = new ArrayList<HashMap<String,String>>();
            for (int j = 0; j < hourly.length(); j++) {
                JSONObject hour = hourly.getJSONObject(j);
                HashMap<String,String> values18 = new HashMap<String,String>();
                values18.put("iso8601", !hour.has("iso8601") ? "-" : hour.getString("iso8601"));
                values18.put("day_of_week", !hour.has("day_of_week") ? "-" : hour.getString("day_of_week"));
                values18.put("segment", !hour.has("segment") ? "-" : hour.getString("segment"));
                values18.put("icon_name", !hour.has("icon_name") ? "-" : hour.getString("icon_name"));
                values18.put("description", !hour.has("description") ? "-" : hour.getString("description"));
                values18.put("temperature", !hour.has("temperature") ? "-" : hour.getString("temperature"));
                values18.put("precip_prob", !hour.has("precip_prob") ? "-" : hour.getString("precip_prob"));
                values18.put("visibility", !hour.has("visibility") ? "-" : hour.getString("visibility"));
                values18.put("wind_speed", !hour.has("wind_speed") ? "-" : hour.getString("wind_speed"));
                values18.put("wind_short", !hour.has("wind_short") ? "-" : hour.getString("wind_short"));
                values18.put("wind_long", !hour.has("wind_long") ? "-" : hour.getString("wind_long"));
                values18.put("wind_dir", !hour.has("wind_dir") ? "-" : hour.getString("wind_dir"));
                values18.put("comfort", !hour.has("comfort") ? "-" : hour.getString("comfort"));
                values18.put("humidity", !hour.has("humidity") ? "-" : hour.getString("humidity"));
                values18.put("dew_point", !hour.has("dew_point") ? "-" : hour.getString("dew_point"));
                values18.put("geomag", !hour.has("geomag") ? "-" : hour.getString("geomag"));
                values18.put("uv", !hour.has("uv") ? "-" : hour.getString("uv"));
                values18.put("uv_index", !hour.has("uv_index") ? "-" : hour.getString("uv_index"));
                values18.put("elevation_pressure", !hour.has("elevation_pressure") ? "-" : hour.getString("elevation_pressure"));
                values18.put("baro_pressure", !hour.has("baro_pressure") ? "-" : hour.getString("baro_pressure"));
                values18.put("description_air", !hour.has("air") ? "-" : hour.getString("air"));

                // The clone is shallow; the next pass of the loop builds a fresh map anyway.
                hours.add((HashMap<String,String>) values18.clone()); // clone hashmap to 1-hour data store
            }

            // When the response has no alerts, stored alerts are removed, so earlier alerts do not
            // survive an update that lacks them.
            if (jChannel.has("alerts")) {
                JSONArray alerts = jChannel.getJSONArray("alerts");
                ArrayList<HashMap<String,String>> all_alerts = new ArrayList<HashMap<String,String>>();
                for (int j = 0; j < alerts.length(); j++) {
                    JSONObject alert = alerts.getJSONObject(j);
                    HashMap<String,String> map = new HashMap<String,String>();
                    map.put("issued_by", !alert.has("issued_by") ? "-" : alert.getString("issued_by"));
                    map.put("issuing_time", !alert.has("issuing_time") ? "-" : alert.getString("issuing_time"));
                    map.put("broadcast_time", !alert.has("broadcast_time") ? "-" : alert.getString("broadcast_time"));
                    map.put("valid_until", !alert.has("valid_until") ? "-" : alert.getString("valid_until"));
                    map.put("description", !alert.has("description") ? "-" : alert.getString("description"));
                    map.put("message", !alert.has("message") ? "-" : alert.getString("message"));
                    all_alerts.add((HashMap<String,String>) map.clone());
                }
                data.setAlerts((ArrayList<HashMap<String,String>>) all_alerts.clone());
            } else {
                data.removeAlerts();
            }

            // One timestamp string in seconds is written both to the app-wide setting and to the
            // city's update key, so the two always match.
            String lastUpdate = String.valueOf(Clock.currentTimeSeconds());
            AppSettings.setLastAllUpdateTime(context, lastUpdate);
            data.setLastUpdateKey(lastUpdate);
            data.setReportingCity(reporting_city);
            data.setReportingState(reporting_state);
            data.setReportingCountry(reporting_country);
            data.setLocalTimeOffset(local_time_offset);
            data.setCurrent((HashMap<String,String>) values.clone());
            data.setForecast48((ArrayList<HashMap<String,String>>) hours.clone());

        } catch (JSONException e) {
            ActivityLayout.clearUpdated(city);
            return "bad data";
        }

        // derive a corrected local offset from the server time, rounded to quarter hours
        if (server_time != null && !server_time.isEmpty() && !server_time.equalsIgnoreCase("")) {
            try {
                String now = String.valueOf(Calendar.getInstance().getTimeInMillis());

                // Results are discarded. These calls only make a non-numeric local_time_offset
                // throw into the catch.
                Integer.parseInt(Clock.formatHourOffset(now, local_time_offset));
                Integer.parseInt(Clock.formatMinuteOffset(now, local_time_offset));
                // Hour and minute that Clock gives for now against offset "+0000", combined into
                // minutes.
                int system_offset_hrs =Integer.parseInt(Clock.formatHourOffset(now, "+0000"));
                int system_offset_min = Integer.parseInt(Clock.formatMinuteOffset(now, "+0000"));

                int total_system_offset = system_offset_min + system_offset_hrs * 60; // in minutes

                // Expects a date, "T", then a time starting "HH:MM". A value without "T" throws
                // and skips the correction.
                String server_time_split = jChannel.getString("server_time").split("T")[1];

                String[] split_offset = server_time_split.split(":");
                int server_time_h = Integer.parseInt(split_offset[0]);
                int server_time_m = Integer.parseInt(split_offset[1]);

                int total_server_time = server_time_h *60 + server_time_m;
                // Minutes between the server clock and the system value, wrapped into -660..780.
                // Example: server 01:30 (90) against 23:00 (1380) gives -1290, then +1440 = 150.
                int delta = total_server_time - total_system_offset;

                if (delta > 780) delta = delta - 1440; // maximum UTC+13
                if (delta < -660) delta = delta + 1440; // minimum UTC-11

                int diff_h = delta / 60;
                int diff_m = (delta % 60);


                // local_time_offset is read as a signed HHMM number. "-0530" gives -530, so hrs -5
                // and min -30 (Java's % keeps the sign). delta2 is then 330, negated to -330.
                int offset_hrs_min = Integer.parseInt(local_time_offset);
                int offset_hrs = offset_hrs_min / 100;
                int offset_min = offset_hrs_min % 100;

                int delta2 = Math.abs(offset_hrs) * 60 + Math.abs(offset_min);
                if (offset_hrs < 0) delta2 = -delta2;


                // The combined offset is wrapped into the same -11h..+13h window. Example: 150 +
                // (-330) = -180.
                int total = delta + delta2;
                if (total > 780) total = total - 1440; // maximum UTC+13
                if (total < -660) total = total + 1440; // minimum UTC-11

                int total_h = total / 60;
                int total_m = (total % 60);

                // The sign stays in total, which alone decides the "+" or "-" prefix below.
                total_h = Math.abs(total_h);
                total_m = Math.abs(total_m);

                // Minutes snap to the nearest quarter: 0..7 to 0, 8..22 to 15, 23..36 to 30,
                // 37..52 to 45, and 53 or more to the next full hour. Example: total -187 gives h
                // 3 and m 7, so 0, and the result is "-0300".
                if (total_m < 8) total_m = 0;
                if (total_m >= 8 && total_m < 23) total_m = 15;
                if (total_m >= 23 && total_m < 37) total_m = 30;
                if (total_m >= 37 && total_m < 53) total_m = 45;
                if (total_m >= 53) {
                    if (total >= 0) {
                        total_h = total_h + 1;
                        total_m = 0;
                    } else {
                        total_h = total_h + 1;
                        total_m = 0;
                    }
                }

                // Builds sign + two-digit hour + two-digit minute, e.g. total 345 gives "+0545".
                String final_time = "";
                if (total < 0) final_time = final_time + "" + "-";
                else final_time = final_time + "" + "+";

                if (total_h < 10) final_time = final_time + "" + "0" + total_h;
                else final_time = final_time + "" + total_h;

                if (total_m < 10) final_time = final_time + "" + "0" + total_m;
                else final_time = final_time + "" + total_m;

                // Stored under its own key; local_time_offset keeps the server's value.
                data.put("local_time_offset_correct", final_time);

            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
        }

        try {
            // lastKey is the dayLabel of entry 0, matched against dayDate keys. If a new entry's
            // date equals it, every entry before that one is removed so it moves to index 0. For
            // example, a match at i=2 drops two entries. With no match the list is unchanged.
            String lastKey = WeatherFormatter2.WeatherDisplay.dayLabel(context, data, 0);
            ArrayList<HashMap<String, String>> old14 = copy.getForecast15();
            ArrayList<HashMap<String, String>> new14 = data.getForecast15();

            for (int i = 0; i < new14.size(); i++) {
                String key = WeatherFormatter2.WeatherDisplay.dayDate(context, data, i);
                if (key.equalsIgnoreCase(lastKey)) {
                    while (i > 0) {
                        new14.remove(0);
                        i--;
                    }
                    break;
                }
            }

            // diff mode
            String latestKey = WeatherFormatter2.WeatherDisplay.dayDate(context, data, 0);
            int startPos = -1;
            if (!latestKey.equalsIgnoreCase(lastKey)) {
                for (int i = 0; i < old14.size(); i++) {
                    String key = WeatherFormatter2.WeatherDisplay.dayDate(context, copy, i);
                    if (key.equalsIgnoreCase(lastKey)) {
                        startPos = i;
                        break;
                    }
                }
                if(startPos != -1) {
                    int pos = 0;
                    while (startPos < old14.size()) {
                        String key = WeatherFormatter2.WeatherDisplay.dayDate(context, copy, startPos);
                        if (key.equalsIgnoreCase(latestKey)) break;
                        new14.add(pos, (HashMap<String, String>) SerializationUtils.clone(old14.get(startPos)));
                        pos++;
                        startPos++;
                    }
                }
                // Only this branch caps the list at 16 entries, dropping from the end.
                while (new14.size() > 16) {
                    new14.remove(new14.size() - 1);
                }
            }
        } catch(Exception ex) {
            // Any failure here, including a null snapshot, is only logged. Removals or inserts
            // already made stay in the list.
            Log2.log("report e:1 "+ex.getMessage());
        }

        try {
            ArrayList<HashMap<String, String>> old14 = copy.getForecast15();
            ArrayList<HashMap<String, String>> new14 = data.getForecast15();

            // If no new entry has the dayDate for index -1, every snapshot entry with that date is
            // inserted at index 0. Several matches therefore end up in reverse order.
            String firstKey = WeatherFormatter2.WeatherDisplay.dayDate(context, data, -1);
            boolean newToken = true;
            for (int i = 0; i < new14.size(); i++) {
                String key = WeatherFormatter2.WeatherDisplay.dayDate(context, data, i);
                if (key.equalsIgnoreCase(firstKey)) {
                    newToken = false;
                    break;
                }
            }
            if (newToken) {
                for (int i = 0; i < old14.size(); i++) {
                    String key = WeatherFormatter2.WeatherDisplay.dayDate(context, copy, i);
                    if (key.equalsIgnoreCase(firstKey)) {
                        new14.add(0, (HashMap<String, String>) SerializationUtils.clone(old14.get(i)));
                    }
                }
            }

        } catch(Exception ex) {
            Log2.log("report e:2 "+ex.getMessage());
        }

        // Runs after the day repairs, so it sees the final list, and before the save.
        WeatherNotifier.checkTemperatureAlerts(context, copy, data);

        // Only this path saves; the earlier returns leave the stored city as it was.
        CityStore.saveCity(data, context);
        ActivityLayout.clearUpdated(city);
        return null;
    }

}
