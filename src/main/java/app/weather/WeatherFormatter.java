/*
 * Turns raw weather strings from city data and forecasts into display text in the units chosen in
 * AppSettings, and supplies the matching unit labels and colour levels. Pressure goes from
 * formatDayPressure or formatCurrentPressure into formatPressure. That method picks a sensor
 * reading or an elevation value, may reduce it to sea level, then passes it to the
 * PressureConverter method that the pressure setting selects. Distance, wind and temperature
 * values follow the same pattern: a setting index picks a converter from the nested classes, and
 * the result is rounded to an integer or to fixed decimals. Each formatter switches on the same
 * setting indices as its unit-label method, so a value and its label agree.
 */
package app.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import app.AppConstants;
import app.ResourceLookup;
import app.util.DeviceUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherFormatter {

    // Forecast day pressure
	public static String formatDayPressure(CityData cityData, Context context, int index) {
		// Reads the forecast entry at index, which must be in range of getForecast15(); the
		// barometric value is the pressure passed on, and the elevation value is passed
		// separately.
		HashMap<String, String> dayForecast = cityData.getForecast15().get(index);
		String elevation = cityData.getCurrentElevation();
		String pressure;
        // Stays "0" if either temperature is missing or unparsable, because Float.parseFloat
        // throws on null and the catch swallows it.
        String temp = "0";
        String elevation_pressure = null;
		String baro_pressure = dayForecast.get("baro_pressure");
		pressure = baro_pressure;
		try {
            elevation_pressure = dayForecast.get("elevation_pressure");
            float temp_hi = Float.parseFloat(dayForecast.get("high_temp"));
            float temp_lo = Float.parseFloat(dayForecast.get("low_temp"));
            // Mean of high and low, e.g. 70 and 50 give "60.0", used as the temperature for
            // sea-level reduction.
            temp = "" + ((temp_hi + temp_lo) / 2);
		} catch (Exception e) { }
        return formatPressure(pressure, context, false, temp, elevation, elevation_pressure);
	}

    // Format current pressure
    public static String formatCurrentPressure(CityData cityData, Context context) {
        // An elevation pressure of "0" counts as absent. A null from the getter throws on
        // equalsIgnoreCase and also leaves this null.
        String elevation_pressure = null;
        try {
            elevation_pressure = cityData.getElevationPressure();
            if (elevation_pressure.equalsIgnoreCase("0")) {
                elevation_pressure = null;
            }
        } catch (Exception e) {
        }
        // The location flag decides whether a device sensor reading may replace the stored
        // barometric value.
        return formatPressure(
                cityData.getBaroPressure(),
                context,
                CityStore.isLocationFlagged(cityData),
                WeatherFormatter2.WeatherDisplay.temperatureFormatted(context, cityData, false),
                cityData.getCurrentElevation(),
                elevation_pressure);
    }

    // Format pressure in the configured unit
    public static String formatPressure(
            String pressureValue, Context context, boolean direct_pressure, String temp, String elevation, String elevation_pressure) {
        String result = "";
        int pressure = 0;
        // The sensor path is taken only when the device check and the caller's flag both hold.
        if (DeviceUtils.shouldUsePressureSensor(context) && direct_pressure) {
            float fValue = AppSettings.getSensorValue(context);
            // -1 means no sensor reading, so the stored value is used instead, with direct
            // conversion off and no sea-level reduction.
            if (fValue != -1) {
                pressureValue = "" + fValue;
            } else {
                direct_pressure = false;
            }
        } else {
            // When altitude setting 0 is active and an elevation pressure exists, it replaces the
            // value and elevation is set to "0" so the reduction below is skipped.
            if (elevation_pressure != null && (AppSettings.getAltitude(context) == 0) && !elevation_pressure.equalsIgnoreCase("-")) {
                elevation = "0";
                pressureValue = elevation_pressure;
            }
            // Reduction needs altitude setting 0, a known non-zero elevation and a temperature;
            // any parse failure inside leaves pressureValue as it was.
            if ((AppSettings.getAltitude(context) == 0) && elevation != null && temp != null) {
                try {
                    if (!elevation.equalsIgnoreCase("0")) {
                        pressureValue = reducePressureToSeaLevel(pressureValue, elevation, temp);
                    }
                } catch (Exception e) {
                }
            }
            // Only sensor readings are converted as direct values
            direct_pressure = false;
        }
        // Missing, empty or "-" values display as "--"; with a null context the result stays the
        // empty string.
        if (pressureValue == null || pressureValue.equalsIgnoreCase("") || pressureValue.equalsIgnoreCase("-")) {
            result = "--";
        } else {
            if (context != null) {
                boolean add_decimal = false;
                // Setting indices match getPressureUnitLabel; an unknown index yields 0.
                switch (AppSettings.getPressure(context)) {
                    case 0:
                        pressure = PressureConverter.toTorr(pressureValue, direct_pressure);
                        break;
                    case 1:
                        pressure = PressureConverter.toHectopascals(pressureValue, direct_pressure);
                        break;
                    case 2:
                        pressure = PressureConverter.toKilopascals(pressureValue, direct_pressure);
                        break;
                    case 3:
                        add_decimal = true;
                        pressure = PressureConverter.toKilogramsForce(pressureValue, direct_pressure);
                        break;
                    case 4:
                        add_decimal = true;
                        pressure = PressureConverter.toAtmospheres(pressureValue, direct_pressure);
                        break;
                    case 5:
                        add_decimal = true;
                        pressure = PressureConverter.toPsi(pressureValue, direct_pressure);
                        break;
                    case 6:
                        add_decimal = true;
                        pressure = PressureConverter.toInchesOfMercury(pressureValue, direct_pressure);
                        break;
                    case 7:
                        pressure = PressureConverter.toMillibars(pressureValue, direct_pressure);
                        break;
                    default:
                        pressure = 0;
                        break;
                }
                // Cases 3 to 6 return hundredths, so a point is inserted: 2992 becomes "29.92" and
                // 1005 becomes "10.05", because a remainder below 10 gets a leading zero.
                if (add_decimal) {
                    if (pressure % 100 < 10) {
                        result = (pressure / 100) + ".0" + (pressure % 100);
                    } else {
                        result = (pressure / 100) + "." + (pressure % 100);
                    }
                } else {
                    result = "" + pressure;
                }
            }
        }
        return result;
    }

    // Change 24 hour format to 12 hour
    public static String formatTime(String time2, boolean timeToDate5, String mainLocationTimezone, Context context) {
        // With time format 0 the input comes back unchanged, except that the marker-only request
        // (timeToDate5) returns an empty string.
        String result = time2;
        Locale thisLocale = new Locale(DeviceUtils.getLanguage2());
        DateFormat sdf_1h = new SimpleDateFormat("HH:mm", thisLocale);
        SimpleDateFormat sdf_time = null;
        int tf = AppSettings.getTimeFormat(context);
        if (tf != 0) {
            if (tf == 1) {
                // Format 1 gives either just the AM/PM marker or 12-hour "h:mm", e.g. "14:30"
                // becomes "2:30".
                if (timeToDate5) {
                    sdf_time = new SimpleDateFormat("a", thisLocale);
                } else {
                    sdf_time = new SimpleDateFormat("h:mm", thisLocale);
                }
            }
            // The offset is appended to "GMT", e.g. "+3" becomes "GMT+3". Both formats get the
            // same zone, so parsing and formatting keep the same time of day.
            if (mainLocationTimezone != null) {
                sdf_1h.setTimeZone(TimeZone.getTimeZone("GMT" + mainLocationTimezone));
                assert sdf_time != null;
                sdf_time.setTimeZone(TimeZone.getTimeZone("GMT" + mainLocationTimezone));
            } else {
                sdf_1h.setTimeZone(TimeZone.getDefault());
                assert sdf_time != null;
                sdf_time.setTimeZone(TimeZone.getDefault());
            }
            Date dt = new Date();
            // On a parse failure dt keeps the current time, so the current time is formatted
            // instead of the input.
            try {
                dt = sdf_1h.parse(time2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            result = sdf_time.format(dt);
        } else if (timeToDate5) {
            result = "";
        }
        return result;
    }

    // Format distance in the configured unit
	public static String formatDistance(String distance, Context context) {
		// Setting 0 takes the value as kilometres, setting 1 converts to miles, and any other
		// index gives 0.0.
		String result = "";
		if (distance == null || distance.equalsIgnoreCase("")
				|| distance.equalsIgnoreCase("-")) {
			result = "--";
		} else {
			float visibilityAsFloat = 0;
			switch (AppSettings.getDist(context)) {
			case 0:
				visibilityAsFloat = DistanceConverter.asKilometres(distance);
				break;
			case 1:
				visibilityAsFloat = DistanceConverter.toMiles(distance);
				break;
			}
			// Locale.US keeps a dot as decimal separator, e.g. "10" in setting 1 gives 6.213712
			// and then "6.2".
			result = "" + String.format(Locale.US, "%.1f", visibilityAsFloat);

		}
		return result;
	}

    // Format distance in metres
    public static String formatDistanceInMetres(String distance, Context context) {
        // The value is always converted as miles to metres, whatever the distance setting.
        String result = "--";
        if (distance != null && !distance.equalsIgnoreCase("")
                && !distance.equalsIgnoreCase("-")) {
            if (context == null) {
                result = "--";
            } else {
                float distanceAsFloat = 0;
                // Unparsable text throws NumberFormatException here, because nothing catches it.
                distanceAsFloat = Float.valueOf(distance);
                distanceAsFloat = distanceAsFloat * 1.609f;
                distanceAsFloat = distanceAsFloat * 1000;
                // Truncates toward zero, e.g. "2" gives 2 * 1.609 * 1000 = 3218.
                int distanceInM = (int) distanceAsFloat;
                result = "" + distanceInM;
            }
        }
        return result;
    }

    // Format distance compact
	public static String formatDistanceCompact(String distance, Context context) {
		String result = "";
		if (distance == null || distance.equalsIgnoreCase("")
				|| distance.equalsIgnoreCase("-")) {
			result = "--";
		} else {
			if (context == null) {
				result = "--";
			} else {
				float distanceAsFloat = 0;
				int distanceAsInt = 0;
				// Setting 0 converts miles to kilometres, setting 1 keeps miles; both round values
				// of 1 or more and cut smaller values to one decimal.
				switch (AppSettings.getDist(context)) {
				case 0:
					distanceAsFloat = DistanceConverter.toKilometres(distance);
					break;
				case 1:
					distanceAsFloat = DistanceConverter.roundDistance(distance);
					break;
				}
				// Values of 1 or more print without decimals, e.g. 3.2 miles gives 5.1488 km and
				// then "5"; 0.5 miles gives 0.8045 and then "0.8".
				if (distanceAsFloat >= 1) {
					distanceAsInt = (int) distanceAsFloat;
					result = "" + distanceAsInt;
				} else {
					result = "" + distanceAsFloat;
				}
			}
		}
		return result;
	}
	
    // Get distance unit label
	public static String getDistanceUnitLabel(Context context) {
		// Returns an empty string on a null context, null resources or an unknown setting index.
		String result = "";
		if (context == null)
			return result;
		Resources res = context.getResources();
		if (res == null)
			return result;
		switch (AppSettings.getDist(context)) {
		case 0:
			result = res.getString(ResourceLookup.getStringId(context,
					"key_km"));
			break;
		case 1:
			result = res.getString(ResourceLookup.getStringId(context,
					"key_ml"));
			break;
		}
		return result;
	}


    // Reduce pressure to sea level
    public static String reducePressureToSeaLevel(String stationPressure, String stationAltitude, String stationTemperature) {
        // Any parse failure, including a null temperature, returns stationPressure unchanged.
        String result = stationPressure;
        if (stationAltitude != null) {
            try {
                double P0 = Double.parseDouble(stationPressure);
                double h = Double.parseDouble(stationAltitude);
                double T = Double.parseDouble(stationTemperature);
                // The temperature is taken as Fahrenheit and converted to Celsius before use.
                T = (T - 32) * 5 / 9;
                double P;
                double z;
                P = P0 * 25.4;
                // The exponential factor depends on altitude h and temperature in kelvin. At h = 0
                // it is 1, so the value comes back unchanged.
                z = Math.exp(h * -0.28449 / ((T + 273) * 8.31));
                P = P * z;
                P = P / 25.4;
                // The result is an unrounded double string; rounding happens later in the
                // PressureConverter methods.
                result = "" + P;
            } catch (Exception e) {

            }
        }
        return result;
    }

	/*
	 * All the possible conversions
	 */

	public static class TemperatureFormatter {
		/**
		 * Returns "--" when temp is null or unparsable. With conversion, "50" gives (50 - 32) * 5
		 * / 9 = 10 and then "10"; without it, the value is only rounded.
		 */
		public static String formatTemperatureValue(String temp, boolean convertFromFahrenheit) {
			String corrected = "--";
			try {
                corrected = convertFromFahrenheit ? "" + Math.round((Float.valueOf(temp) - 32.0f) * 5.0f / 9.0f)
                        : "" + Math.round(Float.valueOf(temp));
                    } catch (Exception e) {
            }
			return corrected;
		}

		public static String formatTemperature(String temp, Context context) {
			// Temperature setting 0 means the stored value is converted from Fahrenheit; any other
			// index shows it only rounded.
			return formatTemperatureValue(temp, AppSettings.getTemp(context) == 0);
		}

		public static int toDisplayTemperature(float temp, Context context) {
            return roundTemperature(temp, AppSettings.getTemp(context) == 0);
		}

		/**
		 * Math.round rounds halves up, e.g. 33.8 F gives 1.0 and then 1, and 32.9 F gives 0.5 and
		 * then 1.
		 */
		public static int roundTemperature(float temp, boolean convertFromFahrenheit) {
			int temperature;
			if (convertFromFahrenheit != true) {
				temperature = Math.round(temp);
			} else {
				temperature = Math.round(((temp - 32.0f) * 5.0f) / 9.0f);
			}
			return temperature;
		}

		/**
		 * An unparsable string falls back to colorWhite instead of throwing.
		 */
		public static int getTemperatureLevel(String temp, Context context) {
			int color;
			try {
				color = getTemperatureLevel(Float.parseFloat(temp), context);
			} catch (Exception e) {
				color = AppConstants.colorWhite;
			}
			return color;
		}

		/**
		 * Temperature setting 1 compares against 32 and every other index compares against 0. A
		 * value exactly at the threshold stays white.
		 */
		public static int getTemperatureLevel(float temp, Context context) {
			int color;
			color = AppConstants.colorWhite;
			if (AppSettings.getTemp(context) != 1) {
				if (temp > 0)
					color = AppConstants.colorAmber;
				if (temp < 0)
					color = AppConstants.colorSkyBlue;
			} else {
			    // If the tempature is exactly 32 F the colour stays white
				if (temp > 32)
					color = AppConstants.colorAmber;
				if (temp < 32)
					color = AppConstants.colorSkyBlue;
			}
			return color;
		}
	}

	public static class PressureConverter {
		/**
		 * Indices match formatPressure's switch. Index 6 uses a literal double-quote mark, and an
		 * unknown index gives an empty string.
		 */
		public static String getPressureUnitLabel(Context context) {
			String result = "";
			if (context == null)
				return result;
			Resources res = context.getResources();
			if (res == null)
				return result;
			switch (AppSettings.getPressure(context)) {
			case 0:
				result = res.getString(ResourceLookup.getStringId(context,
						"key_torr"));
				break;
			case 1:
				result = res.getString(ResourceLookup.getStringId(context,
						"key_mb"));
				break;
			case 2:
				result = res.getString(ResourceLookup.getStringId(context,
						"key_kpa"));
				break;
			case 3:
				result = res.getString(ResourceLookup.getStringId(context,
						"settings_pressure_at"));
				break;
			case 4:
				result = res.getString(ResourceLookup.getStringId(context,
						"settings_pressure_atm"));
				break;
			case 5:
				result = res.getString(ResourceLookup.getStringId(context,
						"settings_pressure_psi"));
				break;
			case 6:
				result = "\"";
				break;
            case 7:
                result = res.getString(ResourceLookup.getStringId(context,
                        "settings_pressure_hpa"));
                break;
			}
			return result;
		}

		/**
		 * All converters return integers; the flag chooses which of two factors applies to the
		 * parsed value.
		 */
		public static int toHectopascals(String pressureInMillibars, boolean convert_from_torr) {
			return convert_from_torr ? Math.round(Float.valueOf(pressureInMillibars)) :
				(int) Math.round(Float.valueOf(pressureInMillibars) * 33.86378);
		}

        public static int toTorr(String pressureInMillibars, boolean convert_from_torr) {
            return convert_from_torr ? (int) Math.round(Float.valueOf(pressureInMillibars) * 0.75) :
                    (int) Math.round(Float.valueOf(pressureInMillibars) * 25.4);
        }

        public static int toKilopascals(String pressureInMillibars, boolean convert_from_torr) {
            // The cast binds to Math.round, so the division by 10 is integer division. For
            // example, 29.92 gives 1013.2, rounded to 1013 and divided to 101.
            return convert_from_torr ? Math.round(Float.valueOf(pressureInMillibars) / 10) :
                    (int) Math.round((Float.valueOf(pressureInMillibars) * 3.38638) * 10) / 10;
        }

        /**
         * Built on toTorr, so the value is rounded first and then truncated, e.g. 1000 with the
         * flag set gives 750 and then 999.
         */
        public static int toMillibars(String pressureInMillibars, boolean convert_from_torr) {
            return (int)(toTorr(pressureInMillibars, convert_from_torr) * 1.33322f);
        }

		/**
		 * Returns hundredths for the decimal insertion in formatPressure. Without the flag the
		 * input is only scaled by 100, e.g. 29.92 gives 2992.
		 */
		public static int toInchesOfMercury(String pressureInMillibars, boolean convert_from_torr) {
			return convert_from_torr ? (int) Math.round((Float.valueOf(pressureInMillibars) * 0.02953007) * 100) :
                    (int) Math.round(Float.valueOf(pressureInMillibars) * 100);
		}

		/**
		 * Like toAtmospheres and toKilogramsForce, returns hundredths, which formatPressure turns
		 * into two decimals.
		 */
		public static int toPsi(String pressureInMillibars, boolean direct_pressure) {
			return direct_pressure ? (int) Math.round((Float.valueOf(pressureInMillibars) * 0.014503773801)* 100) :
                    (int) Math.round((Float.valueOf(pressureInMillibars) * 0.49115415223)* 100);
		}

		public static int toAtmospheres(String pressureInMillibars, boolean direct_pressure) {
			return direct_pressure ? (int) Math.round((Float.valueOf(pressureInMillibars) * 0.00098692316931)* 100) :
                    (int) Math.round((Float.valueOf(pressureInMillibars) * 0.033421054355)* 100);
		}

		public static int toKilogramsForce(String pressureInMillibars, boolean direct_pressure) {
			return direct_pressure ? (int) Math.round((Float.valueOf(pressureInMillibars) * 0.001019716213)* 100) :
                    (int) Math.round((Float.valueOf(pressureInMillibars) * 0.034531554269) * 100);
		}
	}

	public static class DistanceConverter {
		/**
		 * Values of 1 km or more are rounded to whole numbers, and smaller ones are cut to one
		 * decimal toward zero, e.g. 0.3 miles gives 0.4827 and then 0.4.
		 */
		public static float toKilometres(String distanceInMiles) {
			float distance = Float.valueOf(distanceInMiles);
			distance = distance * 1.609f;
			if (distance >= 1) {
				return Math.round(distance);
			}
			return (float) ((int) (distance * 10)) / 10;
		}

		/**
		 * Multiplies the parsed value with no rounding; formatDistance later formats it to one
		 * decimal.
		 */
		public static float toMiles(String distanceInMiles) {
			return Float.valueOf(distanceInMiles) * 0.6213712f;
		}

		/**
		 * Only parses the value; unparsable text throws NumberFormatException.
		 */
		public static float asKilometres(String distanceInKilometres) {
			return Float.valueOf(distanceInKilometres);
		}

		/**
		 * Same rounding rule as toKilometres, without unit conversion.
		 */
		public static float roundDistance(String distanceInMiles) {
			float roundedDistance = Float.valueOf(distanceInMiles).floatValue();
			if (roundedDistance >= 1) {
				return Math.round(roundedDistance);
			}
			return (float) ((int) (roundedDistance * 10)) / 10;
		}
	}

	public static class WindFormatter {

		/**
		 * Always returns the label in brackets, e.g. "(" + label + ")".
		 */
		public static String getWindSpeedUnit(Context context) {
			return getWindSpeedUnitLabel(context, true);
		}

		/**
		 * Expects a Beaufort level from 0 to 12 as produced by toBeaufortScale; any other value
		 * returns the white default.
		 */
		public static int getWindColor(int speed) {
			int color;
			color = Color.parseColor("#ffffff");
			switch(speed){
			case 0:
				color = Color.parseColor("#8FB3B3");
				break;
			case 1:
				color = Color.parseColor("#8FB3B3");
				break;
			case 2:
				color = Color.parseColor("#75C49D");
				break;
			case 3:
				color = Color.parseColor("#76C576");
				break;
			case 4:
				color = Color.parseColor("#70B94B");
				break;
			case 5:
				color = Color.parseColor("#78C800");
				break;
			case 6:
				color = Color.parseColor("#7FA901");
				break;
			case 7:
				color = Color.parseColor("#9D9D01");
				break;
			case 8:
				color = Color.parseColor("#E0B300");
				break;
			case 9:
				color = Color.parseColor("#FF9900");
				break;
			case 10:
				color = Color.parseColor("#FF6600");
				break;
			case 11:
				color = Color.parseColor("#FF3300");
				break;
			case 12:
				color = Color.parseColor("#FE0000");
				break;
			}
			return color;
		}

		/**
		 * Level 0 and out-of-range values keep the white default.
		 */
		public static int getWindColorBright(int speed){
			int color;
			color = Color.parseColor("#ffffff");
			switch(speed){
				case 0:
					break;
				case 1:
					color = Color.parseColor("#cdffff");
					break;
				case 2:
					color = Color.parseColor("#99ffcd");
					break;
				case 3:
					color = Color.parseColor("#99ff99");
					break;
				case 4:
					color = Color.parseColor("#9afe66");
					break;
				case 5:
					color = Color.parseColor("#99fe00");
					break;
				case 6:
					color = Color.parseColor("#99cc01");
					break;
				case 7:
					color = Color.parseColor("#cdcc00");
					break;
				case 8:
					color = Color.parseColor("#ffcc00");
					break;
				case 9:
					color = Color.parseColor("#ff9900");
					break;
				case 10:
					color = Color.parseColor("#ff6600");
					break;
				case 11:
					color = Color.parseColor("#ff3300");
					break;
				case 12:
					color = Color.parseColor("#fe0000");
					break;
			}
			return color;
		}

		/**
		 * Setting indices match getWindSpeedUnitLabel. An unknown index leaves speed at 0 and
		 * shows "0", and unparsable text throws from the converters.
		 */
		public static String formatWindSpeed(String windSpeed, Context context) {
			String result = "";
			int speed = 0;
			if (windSpeed == null || windSpeed.equalsIgnoreCase("")
					|| windSpeed.equalsIgnoreCase("-")) {
				result = "--";
			} else {
				if (context == null) {
					result = "--";
				} else {
					switch (AppSettings.getWindSpeed(context)) {
					case 0:
						speed = WindSpeedConverter.toMetresPerSecond(windSpeed);
						break;
					case 1:
						speed = WindSpeedConverter.toKilometresPerHour(windSpeed);
						break;
					case 2:
						speed = WindSpeedConverter.roundWindSpeed(windSpeed);
						break;
					case 3:
						speed = WindSpeedConverter.toKnots(windSpeed);
						break;
					case 4:
						speed = WindSpeedConverter.toBeaufortScale(windSpeed);
						break;
					default:
						break;
					}
					result = "" + speed;

				}
			}
			return result;
		}

		/**
		 * Only for a default language of "ru", maps a compass abbreviation to its full adjective,
		 * e.g. "СВ" to "Северо-Восточный". Other languages or unmatched input return null, and a
		 * null direction throws under "ru".
		 */
		public static String getLocalizedWindDirection(Context context, String direction){
			String localized_direction = null;
			String locale = java.util.Locale.getDefault().getLanguage();
			if (locale.equalsIgnoreCase("ru")){
				if (direction.equalsIgnoreCase("С")){
					localized_direction = "Северный";
				} else if (direction.equalsIgnoreCase("ССВ")) {
					localized_direction = "Северо-Северо-Восточный";
				} else if (direction.equalsIgnoreCase("СВ")) {
					localized_direction = "Северо-Восточный";
				} else if (direction.equalsIgnoreCase("ВСВ")) {
					localized_direction = "Восточно-Северо-Восточный";
				} else if (direction.equalsIgnoreCase("В")) {
					localized_direction = "Восточный";
				} else if (direction.equalsIgnoreCase("ВЮВ")) {
					localized_direction = "Восточно-Юго-Восточный";
				} else if (direction.equalsIgnoreCase("ЮВ")) {
					localized_direction = "Юго-Восточный";
				} else if (direction.equalsIgnoreCase("ЮЮВ")) {
					localized_direction = "Юго-Юго-Восточный";
				} else if (direction.equalsIgnoreCase("Ю")) {
					localized_direction = "Южный";
				} else if (direction.equalsIgnoreCase("ЮЮЗ")) {
					localized_direction = "Юго-Юго-Западный";
				} else if (direction.equalsIgnoreCase("ЮЗ")) {
					localized_direction = "Юго-Западный";
                } else if (direction.equalsIgnoreCase("ЗЮЗ")) {
                    localized_direction = "Западно-Юго-Западный";
				} else if (direction.equalsIgnoreCase("З")) {
					localized_direction = "Западный";
				} else if (direction.equalsIgnoreCase("ЗСЗ")) {
					localized_direction = "Западно-Северо-Западный";
				} else if (direction.equalsIgnoreCase("СЗ")) {
					localized_direction = "Северо-Западный";
				} else if (direction.equalsIgnoreCase("ССЗ")) {
					localized_direction = "Северо-Северо-Западный";
				}
			}
			return localized_direction;
		}
		
		/**
		 * An unknown setting index gives an empty label, which still becomes "()" when brackets
		 * are requested.
		 */
		public static String getWindSpeedUnitLabel(Context context, boolean addBrackets) {
			String result = "";
			if (context == null)
				return result;
			Resources res = context.getResources();
			if (res == null)
				return result;
			switch (AppSettings.getWindSpeed(context)) {
			case 0:
				result = res.getString(ResourceLookup.getStringId(context,
						"key_ms"));
				break;
				
			case 1:
				result = res.getString(ResourceLookup.getStringId(context,
						"key_kmh"));
				break;
				
			case 2:
				result = res.getString(ResourceLookup.getStringId(context,
						"key_mph"));
				break;
				
			case 3:
				result = res.getString(ResourceLookup.getStringId(context,
						"key_knots"));
				break;
				
			case 4:
				result = res.getString(ResourceLookup.getStringId(context,
						"key_beaufort"));
				break;
			}
			if (addBrackets)
				result = "(" + result + ")";
			return result;
		}
	}

	public static class WindSpeedConverter {
		/**
		 * Each converter scales the parsed value by a fixed factor and rounds to the nearest
		 * integer; unparsable text throws NumberFormatException.
		 */
		public static int toMetresPerSecond(String aFloat){
			return (int) Math.round((Float.valueOf(aFloat) * 0.4444));
		}
		public static int toKilometresPerHour(String aFloat) {
			return (int) Math.round((Float.valueOf(aFloat) * 1.6));
		}
		public static int roundWindSpeed(String aFloat){
			return Math.round(Float.valueOf(aFloat));
		}
		public static int toKnots(String aFloat){
			return (int) Math.round((Float.valueOf(aFloat) * 0.868976242));
		}
		/**
		 * Rounds first, then looks up the band: e.g. 20 falls in 19 to 24 and gives 5. Zero,
		 * negative values and anything below 1 after rounding give 0, and 76 or more gives 12.
		 */
		public static int toBeaufortScale(String speed) {
			int result = 0;
            int intSpeed;
            intSpeed = Math.round(Float.valueOf(speed));
			if (intSpeed >= 1 && intSpeed <= 3) {
				result = 1;
            } else if (intSpeed >= 4 && intSpeed <= 7) {
                result = 2;
            } else if (intSpeed >= 8 && intSpeed <= 12) {
                result = 3;
            } else if (intSpeed >= 13 && intSpeed <= 18) {
                result = 4;
            } else if (intSpeed >= 19 && intSpeed <= 24) {
                result = 5;
			} else if (intSpeed >= 25 && intSpeed <= 31) {
				result = 6;
			} else if (intSpeed >= 32 && intSpeed <= 38) {
				result = 7;
			} else if (intSpeed >= 39 && intSpeed <= 46) {
				result = 8;
			} else if (intSpeed >= 47 && intSpeed <= 54) {
				result = 9;
		    } else if (intSpeed >= 55 && intSpeed <= 63) {
			    result = 10;
		    } else if (intSpeed >= 64 && intSpeed <= 75) {
			    result = 11;
		    } else if (intSpeed >= 76) {
			    result = 12;
		    }
			return result;
		}
	}

}
