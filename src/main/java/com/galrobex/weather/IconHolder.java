/*
 * Translates weather condition keys from several naming schemes (image paths, wsymbol names, plain
 * words, short codes ending in d or n) into drawable ids for day or night display. The enum's
 * single INSTANCE fills two HashMaps once in its constructor, and the three lookup methods only
 * read them afterwards. Each method decides night or day from the clock, a flag or a time string,
 * tries nightIconMap first at night and falls back to dayIconMap, then ends with icon_n_clear or
 * icon_clear when neither map has the key, so a drawable id is always returned.
 */
package com.galrobex.weather;

import android.util.Log;

import com.galrobex.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public enum IconHolder {
	INSTANCE;
	
	/**
	 * Every night lookup falls back to this map, so a key stored only here resolves at any hour.
	 */
	private final Map<String, Integer> dayIconMap =  new HashMap<String, Integer>();
	/**
	 * Consulted only when night is chosen; a key stored only here is never found by day, e.g.
	 * "wsymbol_0003_white_cloud_night" looked up at noon misses dayIconMap and yields icon_clear.
	 */
	private final Map<String, Integer> nightIconMap =  new HashMap<String, Integer>();
	
	/**
	 * Runs once when the enum class is initialised; the order of put calls matters only where a
	 * key repeats, since the later put replaces the earlier value.
	 */
	private IconHolder() {
		//	OLD DAY ICONS
		dayIconMap.put("/ig/images/weather/chance_of_snow.gif", R.drawable.icon_snow);
		dayIconMap.put("/ig/images/weather/flurries.gif", R.drawable.icon_flurry);
		dayIconMap.put("/ig/images/weather/snow.gif", R.drawable.icon_snow);
		dayIconMap.put("/ig/images/weather/sleet.gif", R.drawable.icon_rainandsnow);
		dayIconMap.put("/ig/images/weather/chance_of_rain.gif", R.drawable.icon_rain);
		dayIconMap.put("/ig/images/weather/chance_of_storm.gif", R.drawable.icon_storm);
		dayIconMap.put("/ig/images/weather/mist.gif", R.drawable.icon_showers);
		dayIconMap.put("/ig/images/weather/showers.gif", R.drawable.icon_showers);
		dayIconMap.put("/ig/images/weather/rain.gif", R.drawable.icon_rain);
		dayIconMap.put("/ig/images/weather/storm.gif", R.drawable.icon_storm);
		dayIconMap.put("/ig/images/weather/thunderstorm.gif", R.drawable.icon_thunderstorm);
		dayIconMap.put("/ig/images/weather/rain_snow.gif", R.drawable.icon_rainandsnow);
		dayIconMap.put("/ig/images/weather/sunny.gif", R.drawable.icon_clear);
		dayIconMap.put("/ig/images/weather/mostly_sunny.gif", R.drawable.icon_mostlysunny);
		dayIconMap.put("/ig/images/weather/partly_cloudy.gif", R.drawable.icon_partlycloudy);
		dayIconMap.put("/ig/images/weather/mostly_cloudy.gif", R.drawable.icon_partlysunny);
		dayIconMap.put("/ig/images/weather/cloudy.gif", R.drawable.icon_cloudy);
		dayIconMap.put("/ig/images/weather/fog.gif", R.drawable.icon_fog);
		dayIconMap.put("/ig/images/weather/smoke.gif", R.drawable.icon_fog);
		dayIconMap.put("/ig/images/weather/haze.gif", R.drawable.icon_haze);
		dayIconMap.put("/ig/images/weather/dust.gif", R.drawable.icon_wind);
		dayIconMap.put("/ig/images/weather/icy.gif", R.drawable.icon_ice);
		
		dayIconMap.put("wsymbol_0012_heavy_snow_showers", R.drawable.icon_showers);
		dayIconMap.put("wsymbol_0016_thundery_showers", R.drawable.icon_showers);
		dayIconMap.put("wsymbol_0024_thunderstorms", R.drawable.icon_thunderstorm);
		dayIconMap.put("wsymbol_0021_cloudy_with_sleet", R.drawable.icon_hail);
		dayIconMap.put("wsymbol_0013_sleet_showers", R.drawable.icon_rain);
		// Same key as the first wsymbol put above; this later put wins, so
		// "wsymbol_0012_heavy_snow_showers" resolves to icon_flurry, not icon_showers.
		dayIconMap.put("wsymbol_0012_heavy_snow_showers", R.drawable.icon_flurry);
		dayIconMap.put("wsymbol_0011_light_snow_showers", R.drawable.icon_flurry);
		dayIconMap.put("wsymbol_0018_cloudy_with_heavy_rain", R.drawable.icon_rain);
		dayIconMap.put("wsymbol_0010_heavy_rain_showers", R.drawable.icon_rain);
		dayIconMap.put("wsymbol_0009_light_rain_showers", R.drawable.icon_showers);
		dayIconMap.put("wsymbol_0020_cloudy_with_heavy_snow", R.drawable.icon_snow);
		dayIconMap.put("wsymbol_0019_cloudy_with_light_snow", R.drawable.icon_snow);
		dayIconMap.put("wsymbol_0017_cloudy_with_light_rain", R.drawable.icon_light_rain);
		dayIconMap.put("wsymbol_0007_fog", R.drawable.icon_fog);
		dayIconMap.put("wsymbol_0006_mist", R.drawable.icon_fog);
		dayIconMap.put("wsymbol_0004_black_low_cloud", R.drawable.icon_overcast);
		dayIconMap.put("wsymbol_0003_white_cloud", R.drawable.icon_partlysunny);
		dayIconMap.put("wsymbol_0002_sunny_intervals", R.drawable.icon_partlycloudy);
		dayIconMap.put("wsymbol_0001_sunny", R.drawable.icon_clear);
		
		////////////// OLD NIGHT ICONS
		dayIconMap.put("wsymbol_0028_heavy_snow_showers_night", R.drawable.icon_n_scatteredshowers);
		// Night-suffixed keys stored in the day map resolve even when the day branch is taken,
		// e.g. "wsymbol_0008_clear_sky_night" at noon gives icon_n_clear.
		dayIconMap.put("wsymbol_0032_thundery_showers_night", R.drawable.icon_n_scatteredthunderstorms);
		dayIconMap.put("wsymbol_0040_thunderstorms_night", R.drawable.icon_n_scatteredthunderstorms);
		dayIconMap.put("wsymbol_0037_cloudy_with_sleet_night", R.drawable.icon_hail);
		dayIconMap.put("wsymbol_0029_sleet_showers_night", R.drawable.icon_n_scatteredshowers);
		// Repeats the first key of this group, so its icon_n_scatteredshowers value is replaced
		// and the key ends as icon_flurry in dayIconMap.
		dayIconMap.put("wsymbol_0028_heavy_snow_showers_night", R.drawable.icon_flurry);
		dayIconMap.put("wsymbol_0027_light_snow_showers_night", R.drawable.icon_flurry);
		dayIconMap.put("wsymbol_0026_heavy_rain_showers_night", R.drawable.icon_n_scatteredshowers);
		dayIconMap.put("wsymbol_0025_light_rain_showers_night", R.drawable.icon_n_scatteredshowers);
		dayIconMap.put("wsymbol_0034_cloudy_with_heavy_rain_night", R.drawable.icon_rain);
		dayIconMap.put("wsymbol_0036_cloudy_with_heavy_snow_night", R.drawable.icon_n_scatteredsnow);
		dayIconMap.put("wsymbol_0035_cloudy_with_light_snow_night", R.drawable.icon_n_scatteredsnow);
		dayIconMap.put("wsymbol_0033_cloudy_with_light_rain_night", R.drawable.icon_light_rain);
		dayIconMap.put("wsymbol_0002_sunny_intervals_night", R.drawable.icon_n_mostlysunny);
		dayIconMap.put("wsymbol_0008_clear_sky_night", R.drawable.icon_n_clear);
		
		
		//	NEW DAY ICONS
		dayIconMap.put("clear", R.drawable.icon_clear);
		// Plain condition words; the same words also appear in nightIconMap, which supplies the
		// night variant, e.g. "clear" gives icon_clear by day and icon_n_clear at night.
		dayIconMap.put("cloudy", R.drawable.icon_cloudy);
		dayIconMap.put("flurries", R.drawable.icon_flurry);
		dayIconMap.put("fog", R.drawable.icon_fog);
		dayIconMap.put("sleet", R.drawable.icon_hail);
		dayIconMap.put("mostlysunny", R.drawable.icon_mostlysunny);
		dayIconMap.put("rain", R.drawable.icon_rain);
		dayIconMap.put("partlysunny", R.drawable.icon_partlysunny);
		dayIconMap.put("tstorms", R.drawable.icon_thunderstorm);
		
		dayIconMap.put("chanceflurries", R.drawable.icon_flurry);
		dayIconMap.put("chancerain", R.drawable.icon_light_rain);
		dayIconMap.put("chancesleet", R.drawable.icon_scatteredsnow);
		dayIconMap.put("chancesnow", R.drawable.icon_scatteredsnow);
		dayIconMap.put("chancetstorms", R.drawable.icon_scatteredthunderstorms);
		dayIconMap.put("hazy", R.drawable.icon_haze);
		dayIconMap.put("mostlycloudy", R.drawable.icon_cloudy);
		dayIconMap.put("partlycloudy", R.drawable.icon_cloudy);
		dayIconMap.put("snow", R.drawable.icon_snow);
		dayIconMap.put("sunny", R.drawable.icon_clear);
		// "unknown" lands on the clear icons in both maps, the same result as the default for an
		// absent key.
		dayIconMap.put("unknown", R.drawable.icon_clear);
		
		/*************************************************************NIGHT ICONS******************************************************************/
	
		nightIconMap.put("chanceflurries", R.drawable.icon_flurry);
		// Night variants of the plain words; "chanceflurries", "flurries" and "fog" map to the
		// same drawables as by day.
		nightIconMap.put("chancerain", R.drawable.icon_n_scatteredshowers);
		nightIconMap.put("chancesleet", R.drawable.icon_n_scatteredsnow);
		nightIconMap.put("chancesnow", R.drawable.icon_n_scatteredsnow);
		nightIconMap.put("chancetstorms", R.drawable.icon_n_scatteredthunderstorms);
		nightIconMap.put("clear", R.drawable.icon_n_clear);
		nightIconMap.put("cloudy", R.drawable.icon_n_partlycloudy);
		nightIconMap.put("flurries", R.drawable.icon_flurry);
		nightIconMap.put("fog", R.drawable.icon_fog);
		nightIconMap.put("hazy", R.drawable.icon_n_haze);
		nightIconMap.put("mostlycloudy", R.drawable.icon_n_partlycloudy);
		nightIconMap.put("mostlysunny", R.drawable.icon_n_partlysunny);
		nightIconMap.put("partlycloudy", R.drawable.icon_n_partlycloudy);
		nightIconMap.put("partlysunny", R.drawable.icon_n_partlysunny);
		nightIconMap.put("rain", R.drawable.icon_n_scatteredshowers);
		nightIconMap.put("sleet", R.drawable.icon_n_scatteredsnow);
		nightIconMap.put("snow", R.drawable.icon_n_scatteredsnow);
		nightIconMap.put("sunny", R.drawable.icon_n_clear);
		nightIconMap.put("tstorms", R.drawable.icon_n_scatteredthunderstorms);
		nightIconMap.put("unknown", R.drawable.icon_n_clear);
		
		//	OLD NIGHT ICONS
		nightIconMap.put("/ig/images/weather/cloudy.gif", R.drawable.icon_n_partlysunny);
		nightIconMap.put("/ig/images/weather/sunny.gif", R.drawable.icon_n_clear);
		nightIconMap.put("/ig/images/weather/haze.gif", R.drawable.icon_n_haze);
		nightIconMap.put("/ig/images/weather/mostly_sunny.gif", R.drawable.icon_n_mostlysunny);
		nightIconMap.put("/ig/images/weather/partly_cloudy.gif", R.drawable.icon_n_partlycloudy);
		nightIconMap.put("/ig/images/weather/mostly_cloudy.gif", R.drawable.icon_n_partlysunny);
		nightIconMap.put("/ig/images/weather/showers.gif", R.drawable.icon_n_scatteredshowers);
		nightIconMap.put("/ig/images/weather/snow.gif", R.drawable.icon_n_scatteredsnow);
		nightIconMap.put("/ig/images/weather/thunderstorm.gif", R.drawable.icon_n_scatteredthunderstorms);
		
		nightIconMap.put("wsymbol_0028_heavy_snow_showers_night", R.drawable.icon_n_scatteredshowers);
		nightIconMap.put("wsymbol_0032_thundery_showers_night", R.drawable.icon_n_scatteredthunderstorms);
		nightIconMap.put("wsymbol_0040_thunderstorms_night", R.drawable.icon_n_scatteredthunderstorms);
		nightIconMap.put("wsymbol_0037_cloudy_with_sleet_night", R.drawable.icon_hail);
		nightIconMap.put("wsymbol_0029_sleet_showers_night", R.drawable.icon_n_scatteredshowers);
		// As in dayIconMap, this repeated key overwrites the put above it and ends as icon_flurry.
		nightIconMap.put("wsymbol_0028_heavy_snow_showers_night", R.drawable.icon_flurry);
		nightIconMap.put("wsymbol_0027_light_snow_showers_night", R.drawable.icon_flurry);
		nightIconMap.put("wsymbol_0026_heavy_rain_showers_night", R.drawable.icon_n_scatteredshowers);
		nightIconMap.put("wsymbol_0025_light_rain_showers_night", R.drawable.icon_n_scatteredshowers);
		nightIconMap.put("wsymbol_0034_cloudy_with_heavy_rain_night", R.drawable.icon_rain);
		nightIconMap.put("wsymbol_0036_cloudy_with_heavy_snow_night", R.drawable.icon_n_scatteredsnow);
		nightIconMap.put("wsymbol_0035_cloudy_with_light_snow_night", R.drawable.icon_n_scatteredsnow);
		// This key lacks the _night suffix, so a night lookup of
		// "wsymbol_0033_cloudy_with_light_rain_night" misses here and falls back to the dayIconMap
		// entry, which gives the same icon_light_rain.
		nightIconMap.put("wsymbol_0033_cloudy_with_light_rain", R.drawable.icon_light_rain);
		nightIconMap.put("wsymbol_0007_fog", R.drawable.icon_fog);
		nightIconMap.put("wsymbol_0006_mist", R.drawable.icon_fog);
		nightIconMap.put("wsymbol_0004_black_low_cloud", R.drawable.icon_overcast);
		nightIconMap.put("wsymbol_0003_white_cloud_night", R.drawable.icon_n_partlycloudy);
		nightIconMap.put("wsymbol_0002_sunny_intervals_night", R.drawable.icon_n_mostlysunny);
		nightIconMap.put("wsymbol_0008_clear_sky_night", R.drawable.icon_n_clear);
		
		/////////////// OPENWEATHERAPIORG ICONS BELOW ////////////////
		//daytime
		dayIconMap.put("01d", R.drawable.icon_clear); //sky is clear
		dayIconMap.put("02d", R.drawable.icon_cloudy); //few clouds
		dayIconMap.put("03d", R.drawable.icon_cloudy); //scattered clouds
		dayIconMap.put("04d", R.drawable.icon_overcast); //broken clouds
		dayIconMap.put("09d", R.drawable.icon_light_rain); //shower rain
		dayIconMap.put("10d", R.drawable.icon_scatteredthunderstorms); //rainy
		dayIconMap.put("11d", R.drawable.icon_thunderstorm); //thunderstorm
		dayIconMap.put("13d", R.drawable.icon_snow); //snow
		dayIconMap.put("50d", R.drawable.icon_fog); //mist
		
		//nighttime
		dayIconMap.put("01n", R.drawable.icon_n_clear); //sky is clear
		dayIconMap.put("02n", R.drawable.icon_n_partlycloudy); //few clouds
		dayIconMap.put("03n", R.drawable.icon_n_partlycloudy); //scattered clouds
		dayIconMap.put("04n", R.drawable.icon_overcast); //broken clouds
		dayIconMap.put("09n", R.drawable.icon_n_scatteredshowers); //shower rain
		dayIconMap.put("10n", R.drawable.icon_n_scatteredthunderstorms); //rain
		dayIconMap.put("11n", R.drawable.icon_n_scatteredthunderstorms); //thunderstorm
		dayIconMap.put("13n", R.drawable.icon_n_scatteredsnow); //snow
		dayIconMap.put("50n", R.drawable.icon_fog); //mist
	}
	
	/**
	 * Night or day comes from the device clock at call time, so the same key can give different
	 * drawables across calls, e.g. "sunny" gives icon_n_clear at 21:00 and icon_clear at 12:00.
	 */
	public int getWeatherIcon(String icon) {
		Integer result;
		
		Calendar c = Calendar.getInstance();
		int currHour = c.get(Calendar.HOUR_OF_DAY);
		
		result = 0;
		// HOUR_OF_DAY runs 0 to 23, so night means hours 20 to 23 and 0 to 6; at 06:59 the hour is
		// 6 (night), at 07:00 it is 7 (day).
		if((currHour >= 20 && currHour <= 24) || currHour <= 6 ) { // from 8PM until 7AM
			result = nightIconMap.get(icon);
			if(result == null) {
				// On a night miss, dayIconMap is tried, e.g. "01d" at 22:00 is absent from
				// nightIconMap and yields icon_clear from dayIconMap.
				result = dayIconMap.get(icon);
			}
		} else {
			result = dayIconMap.get(icon);
		}
		
		//make sure we don't have null result
		if(result == null) {
			if((currHour >= 20 && currHour <= 24) || currHour <= 6 ) { // from 8PM until 7AM
				// The same hour test is repeated on the same currHour, so the default matches the
				// branch taken above.
				result = R.drawable.icon_n_clear;
			} else {
				result = R.drawable.icon_clear;
			}
		}
		
		return result.intValue();
	}
	
	/**
	 * Same lookup as getWeatherIcon, but the caller's isNight flag replaces the clock, so the
	 * result depends only on icon and isNight.
	 */
	public int getWeatherIconForForecastSummary(String icon,boolean isNight) {
		Integer result;
		result = 0;
		if(isNight) {
			result = nightIconMap.get(icon);
			if(result == null) {
				result = dayIconMap.get(icon);
			}
		} else {
			result = dayIconMap.get(icon);
		}
		
		//make sure we don't have null result
		if(result == null) {
			if(isNight) {
				result = R.drawable.icon_n_clear;
			} else {
				result = R.drawable.icon_clear;
			}
		}
		 
		
		return result.intValue();
	}
	
	//key: wsymbol_0025_light_rain_showers; time: 07:00
	public int getWeatherIconForHourlyList(String icon,String time) {
		// Every call is logged at error level with the key and time.
		Log.e("log_tag", "key: " + icon + " time: " + time);
		
		Integer result;
		
		// time is expected as "HH:mm" and only the part before the first colon is used, e.g.
		// "07:00" gives hour 7 (day) and "21:30" gives 21 (night); a string without a colon is
		// parsed whole, and a non-numeric hour makes Integer.valueOf throw NumberFormatException.
		String arr[] = time.split(":");
		
		int currHour = Integer.valueOf(arr[0].trim());
		
		result = 0;
		// Unlike a clock hour, a parsed hour can be 24, which this test counts as night, while a
		// value above 24 such as 25 falls to the day branch.
		if((currHour >= 20 && currHour <= 24) || currHour <= 6 ) { // from 8PM until 7AM
			result = nightIconMap.get(icon);
			if(result == null) {
				result = dayIconMap.get(icon);
			}
		} else {
			result = dayIconMap.get(icon);
		}
		
		//make sure we don't have null result
		if(result == null) {
			if((currHour >= 20 && currHour <= 24) || currHour <= 6 ) { // from 8PM until 7AM
				result = R.drawable.icon_n_clear;
			} else {
				result = R.drawable.icon_clear;
			}
		}
		
		return result.intValue();
	}
}
