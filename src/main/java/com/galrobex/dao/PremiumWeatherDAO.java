/*
 * Saves a weather snapshot into four local tables and rebuilds it from them. The two save entry
 * points write the current condition and each daily forecast. One then writes hourly rows tagged
 * with their forecast's date, the other writes standalone forecast summaries. getPremiumWeather
 * reads the current condition first and, only if a row exists, loads the forecasts and then either
 * summaries or per-date hourly rows, depending on the service code. Each public method opens the
 * DatabaseFacade and closes it in a finally block, and the private save helpers reach it through
 * instance() only between that open and close.
 */
package com.galrobex.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.galrobex.db.DatabaseFacade;
import com.galrobex.weather.vo.PremiumWeather;
import com.galrobex.weather.vo.PremiumWeather.Astronomy;
import com.galrobex.weather.vo.PremiumWeather.CurrentCondition;
import com.galrobex.weather.vo.PremiumWeather.ForecastSummary;
import com.galrobex.weather.vo.PremiumWeather.Hourly;
import com.galrobex.weather.vo.PremiumWeather.Weather;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members and no fields, so all state lives in the tables behind DatabaseFacade.
 */
public class PremiumWeatherDAO {
	
	/**
	 * Returns null when table_current_condition has no rows; otherwise the result always gets a
	 * weather list and a summary list, either of which may be empty. weatherService must be
	 * non-null because equals is called on it. "102" reads the summary table, and any other value
	 * attaches hourly rows to each forecast day instead.
	 */
	public static PremiumWeather getPremiumWeather (String weatherService) {
		
		Cursor cursor = null;
		PremiumWeather theResult = null;
		// Opened before the try, so the finally block only runs once the facade is open.
		DatabaseFacade dbFacade = DatabaseFacade.instance().open();
		
		try {
			cursor = dbFacade.getAllRecords("table_current_condition", null, null);
			
			// Only the first current-condition row is used and any further rows are ignored; if
			// the table is empty, the forecast tables are never queried and null is returned.
			if (cursor.moveToFirst()) {
				// theResult is still null here, so the helper creates the PremiumWeather that the
				// rest of this method fills.
				theResult = getCurrentConditionData(cursor, theResult);
				
				//process forecastWeather;
				List<Weather> weathers = new ArrayList<Weather>();
				// Each cursor is closed and nulled before the variable is reused, so the finally
				// block closes only the cursor still open when a return or exception leaves the
				// try, and never closes one twice.
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				cursor = dbFacade.getAllRecords("table_forecast_weather", null, null);
				
				// A fresh cursor sits before its first row, so moveToNext visits every row; the
				// list keeps the order in which the facade returns them.
				while(cursor.moveToNext()) {
					weathers.add(getForecastData(cursor));
				}
				
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				List<ForecastSummary> fcSummarys =  new ArrayList<ForecastSummary>();
				// Compared as a string constant; the receiver is the argument, so a null
				// weatherService fails here.
				if (weatherService.equals("102")) {
					cursor = dbFacade.getAllRecords("table_forecast_summary", null, null);
					while (cursor.moveToNext()) {
						fcSummarys.add(getForecastSummaryData(cursor));
					}
					
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				} else {
					// Issues one hourly query per forecast day, so three days mean three queries;
					// a day links to its hourly rows only through the forecast_date text written
					// by saveHourlyData, not by a row id.
					for(Weather w : weathers) {
						List<Hourly> hourlies =  new ArrayList<Hourly>();
						// quotes in the date are doubled so the value stays a literal
						String where = "forecast_date = '" + String.valueOf(w.getDate()).replace("'", "''") + "'";
						cursor = dbFacade.getAllRecords("table_hourly", null, where);
						
						while(cursor.moveToNext()) {
							hourlies.add(getHourlyData(cursor));
						}
						
						// Set even when the query matched nothing, so every day in this branch
						// ends up with a non-null, possibly empty, hourly list.
						w.setHourlies(hourlies);
						if (cursor != null) {
							cursor.close();
							cursor = null;
						}
					}
				}
				
				// In the summary branch the days get no hourly list from this method, and in the
				// hourly branch the summary list stays empty.
				theResult.setWeathers(weathers);
				theResult.setForecastSummary(fcSummarys);
				
				
			}
			return theResult;
			
		} finally {
			// Catches the cursor left open if a read throws between an open and its close.
			if (cursor != null) {
				cursor.close();
			}
			dbFacade.close();
		}
	}
	
	/**
	 * Clears the same four tables that getPremiumWeather reads, passing null as the second
	 * argument of each delete.
	 */
	public static void removeAll() {
		DatabaseFacade dbFacade = DatabaseFacade.instance().open();
		try {
			dbFacade.delete("table_current_condition", null);
			dbFacade.delete("table_forecast_weather", null);
			dbFacade.delete("table_hourly", null);
			dbFacade.delete("table_forecast_summary", null);
		}finally {
			dbFacade.close();
		}
	}
	
	/**
	 * Writes the current condition, then each day followed by that day's hourly rows, and no
	 * summaries. The returned value is the row id from the current-condition save, and the ids of
	 * the other inserts are discarded. The weather list and every hourly list must be non-null
	 * because they are iterated directly.
	 */
	public static long saveFromWorldWeatherOnline(PremiumWeather premiumWeather) {
		DatabaseFacade dbFacade = DatabaseFacade.instance().open();
		try {
			long result = saveCurrentConditionData(premiumWeather);
			
			List<Weather> weathers = premiumWeather.getWeathers();
			for (Weather w : weathers) {
				saveForecastData(w);
				List<Hourly> hourlies = w.getHourlies();
				for (Hourly h : hourlies) {
					// The day's date is stored on each hourly row so the per-date query in
					// getPremiumWeather can find it again.
					saveHourlyData(h, w.getDate());
				}
			}
			
			return result;
		} finally {
			dbFacade.close();
		}
	}
	
	/**
	 * Writes the current condition, each day without hourly rows, and then every forecast summary.
	 * This is the data the "102" read branch looks for. Both lists must be non-null.
	 */
	public static long saveFromWUnderground(PremiumWeather premiumWeather) {
		DatabaseFacade dbFacade = DatabaseFacade.instance().open();
		try {
			long result = saveCurrentConditionData(premiumWeather);
			
			List<Weather> weathers = premiumWeather.getWeathers();
			for (Weather w : weathers) {
				saveForecastData(w);
			}
			
			List<ForecastSummary> fcSummary = premiumWeather.getForecastSummary();
			for (ForecastSummary s : fcSummary) {
				saveForecastSummaryData(s);
			}
			
			return result;
		} finally {
			dbFacade.close();
		}
	}
	
	/**
	 * Flattens the outer type and query plus the current condition's fields into one row; the
	 * current condition must be non-null. It returns whatever id the facade's save returns.
	 */
	private static long saveCurrentConditionData (PremiumWeather premiumWeather) {
		
		String type = premiumWeather.getType();
		String query = premiumWeather.getQuery();
		CurrentCondition cc = premiumWeather.getCurrentCondition();
		String observation_time = cc.getObservation_time();
		int temp_C = cc.getTemp_C();
		int temp_F = cc.getTemp_F();
		int weatherCode = cc.getWeatherCode();
		String weatherIconURL = cc.getWeatherIconUrl();
		String weatherDesc = cc.getWeatherDesc();
		int windSpeedMiles = cc.getWindspeedMiles();
		int windSpeedKmph = cc.getWindspeedKmph();
		int wingdirDegree = cc.getWinddirDegree();
		String wingdir16Point = cc.getWinddir16Point();
		double precipMM = cc.getPrecipMM();
		int humidity = cc.getHumidity();
		int pressure = cc.getPressure();
		int cloudcover = cc.getCloudcover();
		int visibility = cc.getVisibility();
		int percentIlluminated = cc.getPercentIlluminated();
		int feelsLikeF = cc.getFeelslike_f();
		int feelsLikeC = cc.getFeelslike_c();
		
		// These keys must match the names getCurrentConditionData passes to getColumnIndex.
		// Renaming one side alone makes that lookup return -1 for the column.
		ContentValues cv = new ContentValues();
		
		cv.put("type", type);
		cv.put("query", query);
		cv.put("observation_time", observation_time);
		cv.put("temp_C", temp_C);
		cv.put("temp_F", temp_F);
		cv.put("weatherCode", weatherCode);
		cv.put("weatherIconUrl", weatherIconURL);
		cv.put("weatherDesc", weatherDesc);
		cv.put("windspeedMiles", windSpeedMiles);
		cv.put("windspeedKmph", windSpeedKmph);
		cv.put("winddirDegree", wingdirDegree);
		cv.put("winddir16Point", wingdir16Point);
		cv.put("precipMM", precipMM);
		cv.put("humidity", humidity);
		cv.put("visibility", visibility);
		cv.put("pressure", pressure);
		cv.put("cloudcover", cloudcover);
		cv.put("percentIlluminated", percentIlluminated);
		cv.put("feelslike_c", feelsLikeC);
		cv.put("feelslike_f", feelsLikeF);
		
		// Fetched through instance() rather than passed in, so this helper relies on the caller
		// having opened the facade first.
		long currentConditionId = DatabaseFacade.instance().save("table_current_condition", cv);
		
		return currentConditionId;
		
	}
	
	/**
	 * Writes one forecast day with its astronomy flattened into the same row; getAstronomy must
	 * return non-null. The returned id is discarded by both callers.
	 */
	private static long saveForecastData(Weather weather) {
		Astronomy a = weather.getAstronomy();
		String forectastDate = weather.getDate();
		String sunrise = a.getSunrise();
		String sunset = a.getSunset();
		String moonrise = a.getMoonrise();
		String moonset = a.getMoonset();
		int maxtempC = weather.getMaxtempC();
		int maxtempF = weather.getMaxtempF();
		int mintempC = weather.getMintempC();
		int mintempF = weather.getMintempF();
		
		ContentValues cv = new ContentValues();
		// This date text is read back by getForecastData and later used as the hourly filter, so
		// it must be written in the same form as the forecast_date passed to saveHourlyData.
		cv.put("date", forectastDate);
		cv.put("sunrise", sunrise);
		cv.put("sunset", sunset);
		cv.put("moonrise", moonrise);
		cv.put("moonset", moonset);
		cv.put("maxtempC", maxtempC);
		cv.put("maxtempF", maxtempF);
		cv.put("mintempC", mintempC);
		cv.put("mintempF", mintempF);
		
		long forecastId = DatabaseFacade.instance().save("table_forecast_weather", cv);
		
		return forecastId;
	}
	
	/**
	 * Writes one summary row with four text columns; nothing links it to a particular forecast
	 * day.
	 */
	private static long saveForecastSummaryData (ForecastSummary forecastSummary) {
		String icon = forecastSummary.getIcon();
		String title = forecastSummary.getTitle();
		String fctText = forecastSummary.getFcttext();
		String fctText_metric = forecastSummary.getFcttext_metrix();
		ContentValues cv = new ContentValues();
		cv.put("icon", icon);
		cv.put("title", title);
		cv.put("fcttext", fctText);
		cv.put("fcttext_metric", fctText_metric);
		
		long forecastSummaryId = DatabaseFacade.instance().save("table_forecast_summary", cv);
		return forecastSummaryId;
	}
	
	/**
	 * date is the parent day's date and becomes forecast_date, the only link to that day.
	 * Temperatures use the tempC and tempF keys here, unlike the temp_C and temp_F keys of the
	 * current-condition table, and getHourlyData reads the same keys.
	 */
	private static long saveHourlyData (Hourly hourly, String date){
		String time = hourly.getTime();
		int temp_C = hourly.getTemp_C();
		int temp_F = hourly.getTemp_F();
		int weatherCode = hourly.getWeatherCode();
		String weatherIconURL = hourly.getWeatherIconUrl();
		String weatherDesc = hourly.getWeatherDesc();
		int windspeedMiles = hourly.getWindspeedMiles();
		int windspeedKmph = hourly.getWindspeedKmph();
		int windddirDegree = hourly.getWinddirDegree();
		String windddir16Point = hourly.getWinddir16Point();
		double precipMM = hourly.getPrecipMM();
		int humidity = hourly.getHumidity();
		int pressure = hourly.getPressure();
		int cloudcover = hourly.getCloudcover();
		int visibility = hourly.getVisibility();
		
		ContentValues cv = new ContentValues();
		cv.put("forecast_date", date);
		cv.put("time", time);
		cv.put("tempC", temp_C);
		cv.put("tempF", temp_F);
		cv.put("weatherCode", weatherCode);
		cv.put("weatherIconUrl", weatherIconURL);
		cv.put("weatherDesc", weatherDesc);
		cv.put("windspeedMiles", windspeedMiles);
		cv.put("windspeedKmph", windspeedKmph);
		cv.put("winddirDegree", windddirDegree);
		cv.put("winddir16Point", windddir16Point);
		cv.put("precipMM", precipMM);
		cv.put("humidity", humidity);
		cv.put("visibility", visibility);
		cv.put("pressure", pressure);
		cv.put("cloudcover", cloudcover);
		
		
		long currentConditionId = DatabaseFacade.instance().save("table_hourly", cv);
		
		return currentConditionId;
	}
	
	/**
	 * Reads the row the cursor already points at and does not move it. The caller must position
	 * the cursor first, as moveToFirst does in getPremiumWeather.
	 */
	private static PremiumWeather getCurrentConditionData(Cursor cursor, PremiumWeather theResult) {
	
			// Column positions are looked up by name, so column order in the table does not
			// matter, but each name must exist.
			int indexWeatherType = cursor.getColumnIndex("type");
			int indexQuery = cursor.getColumnIndex("query");
			int indexObservationTime = cursor.getColumnIndex("observation_time");
			int indexTempC = cursor.getColumnIndex("temp_C");
			int indexTempF = cursor.getColumnIndex("temp_F");
			int indexWeatherCode = cursor.getColumnIndex("weatherCode");
			int indexWeatherIconURL = cursor.getColumnIndex("weatherIconUrl");
			int indexWeatherDesc = cursor.getColumnIndex("weatherDesc");
			int indexWindspeedMiles = cursor.getColumnIndex("windspeedMiles");
			int indexWindspeedKmph = cursor.getColumnIndex("windspeedKmph");
			int indexWinddirDegree = cursor.getColumnIndex("winddirDegree");
			int indexWinddirPoint = cursor.getColumnIndex("winddir16Point");
			int indexPrecipMM = cursor.getColumnIndex("precipMM");
			int indexHumidity = cursor.getColumnIndex("humidity");
			int indexVisibility = cursor.getColumnIndex("visibility");
			int indexPressure = cursor.getColumnIndex("pressure");
			int indexCloudcover = cursor.getColumnIndex("cloudcover");
			int indexPercentIlluminated = cursor.getColumnIndex("percentIlluminated");
			int indexFeelslikeF = cursor.getColumnIndex("feelslike_f");
			int indexFeelslikeC = cursor.getColumnIndex("feelslike_c");
			
			String query = cursor.getString(indexQuery);
			String type = cursor.getString(indexWeatherType); 
			String observation_time = cursor.getString(indexObservationTime);
			int temp_C = cursor.getInt(indexTempC);
			int temp_F =  cursor.getInt(indexTempF);
			int weatherCode = cursor.getInt(indexWeatherCode);
			String weatherIconURL = cursor.getString(indexWeatherIconURL);
			String weatherDesc = cursor.getString(indexWeatherDesc);
			int windspeedMiles = cursor.getInt(indexWindspeedMiles);
			int windspeedKmph = cursor.getInt(indexWindspeedKmph);
			int winddirDegree = cursor.getInt(indexWinddirDegree);
			String windir16Point = cursor.getString(indexWinddirPoint);
			double precipMM = cursor.getDouble(indexPrecipMM);
			int humidtiy = cursor.getInt(indexHumidity);
			int pressure = cursor.getInt(indexPressure);
			int cloudcover = cursor.getInt(indexCloudcover);
			int visibility = cursor.getInt(indexVisibility);
			int percentIlluminated = cursor.getInt(indexPercentIlluminated);
			int feelsLike_C = cursor.getInt(indexFeelslikeC);
			int feelsLike_F = cursor.getInt(indexFeelslikeF);
		
		
			// Creates the object only when none was passed; otherwise query, type and current
			// condition are overwritten on the given instance.
			if (theResult == null) {
				theResult = new PremiumWeather();
			}
			
			CurrentCondition condition = new CurrentCondition();
			condition.setObservation_time(observation_time);
			condition.setTemp_C(temp_C);
			condition.setTemp_F(temp_F);
			condition.setWeatherCode(weatherCode);
			condition.setWeatherIconUrl(weatherIconURL);
			condition.setWeatherDesc(weatherDesc);
			condition.setWindspeedMiles(windspeedMiles);
			condition.setWindspeedKmph(windspeedKmph);
			condition.setWinddirDegree(winddirDegree);
			condition.setWinddir16Point(windir16Point);
			condition.setPrecipMM(precipMM);
			condition.setHumidity(humidtiy);
			condition.setPressure(pressure);
			condition.setCloudcover(cloudcover);
			condition.setVisibility(visibility);
			condition.setPercentIlluminated(percentIlluminated);
			condition.setFeelslike_c(feelsLike_C);
			condition.setFeelslike_f(feelsLike_F);
			
			theResult.setQuery(query);
			theResult.setType(type);
			theResult.setCurrentCondition(condition);
		
		
		return theResult;
	}
	
	/**
	 * Builds one day from the current cursor row, with astronomy rebuilt as a separate object. The
	 * hourly list is not set here; getPremiumWeather attaches it afterwards when that branch runs.
	 */
	private static Weather getForecastData(Cursor cursor) {
		
		int indexListDate = cursor.getColumnIndex("date");
		int indexListSunrise = cursor.getColumnIndex("sunrise");
		int indexListSunset = cursor.getColumnIndex("sunset");
		int indexListMoonrise = cursor.getColumnIndex("moonrise");
		int indexListMoonset = cursor.getColumnIndex("moonset");
		int indexMaxtempC = cursor.getColumnIndex("maxtempC");
		int indexMaxtempF = cursor.getColumnIndex("maxtempF");
		int indexMintempC = cursor.getColumnIndex("mintempC");
		int indexMintempF = cursor.getColumnIndex("mintempF");

		
		String date = cursor.getString(indexListDate);
		String sunrise = cursor.getString(indexListSunrise);
		String sunset = cursor.getString(indexListSunset);
		String moonrise = cursor.getString(indexListMoonrise);
		String moonset = cursor.getString(indexListMoonset);
		int maxtempC = cursor.getInt(indexMaxtempC);
		int maxtempF = cursor.getInt(indexMaxtempF);
		int mintempC = cursor.getInt(indexMintempC);
		int mintempF = cursor.getInt(indexMintempF);
		
		Weather weather = new Weather();
		Astronomy a = new Astronomy();
		
		weather.setDate(date);
		a.setSunrise(sunrise);
		a.setSunset(sunset);
		a.setMoonrise(moonrise);
		a.setMoonset(moonset);
		weather.setAstronomy(a);
		weather.setMaxtempC(maxtempC);
		weather.setMaxtempF(maxtempF);
		weather.setMintempC(mintempC);
		weather.setMintempF(mintempF);
		
		return weather;
	}
	
	/**
	 * Rebuilds one summary from the current row; the metric text goes through the setter spelled
	 * setFcttext_metrix, matching the getter used when saving.
	 */
	private static ForecastSummary getForecastSummaryData(Cursor cursor) {
		int indexFCSummaryIcon = cursor.getColumnIndex("icon");
		int indexFCSummaryTitle = cursor.getColumnIndex("title");
		int indexFCTText = cursor.getColumnIndex("fcttext");
		int indexFCTText_Metric = cursor.getColumnIndex("fcttext_metric");
		
		String icon = cursor.getString(indexFCSummaryIcon);
		String title = cursor.getString(indexFCSummaryTitle);
		String fctText = cursor.getString(indexFCTText);
		String fctText_metric = cursor.getString(indexFCTText_Metric);
		
		ForecastSummary forectsSummary = new ForecastSummary();
		forectsSummary.setIcon(icon);
		forectsSummary.setTitle(title);
		forectsSummary.setFcttext(fctText);
		forectsSummary.setFcttext_metrix(fctText_metric);
		return forectsSummary;
	}
	
	/**
	 * Rebuilds one hourly entry from the current row. forecast_date is not read back because the
	 * caller already filtered on it and attaches the result to the matching day.
	 */
	private static Hourly getHourlyData(Cursor cursor) {
		
		int indexHourlyTime = cursor.getColumnIndex("time");
		int indexHourlyTempC = cursor.getColumnIndex("tempC");
		int indexHourlyTempF = cursor.getColumnIndex("tempF");
		int indexHourlyWeatherCode = cursor.getColumnIndex("weatherCode");
		int indexHourlyWeatherIconURL = cursor.getColumnIndex("weatherIconUrl");
		int indexHourlyWeatherDesc = cursor.getColumnIndex("weatherDesc");
		int indexHourlyWindSpeedMiles = cursor.getColumnIndex("windspeedMiles");
		int indexHourlyWindSpeedKmph = cursor.getColumnIndex("windspeedKmph");
		int indexHourlyWinddirDegree = cursor.getColumnIndex("winddirDegree");
		int indexHourlyWinddir16Point = cursor.getColumnIndex("winddir16Point");
		int indexHourlyPrecipMM = cursor.getColumnIndex("precipMM");
		int indexHourlyHumidity = cursor.getColumnIndex("humidity");
		int indexHourlyPrecure = cursor.getColumnIndex("pressure");
		int indexHourlyCloudcover = cursor.getColumnIndex("cloudcover");
		int indexHourlyVisibility = cursor.getColumnIndex("visibility");
		
		String time = cursor.getString(indexHourlyTime); 
		int temp_C = cursor.getInt(indexHourlyTempC);
		int temp_F =  cursor.getInt(indexHourlyTempF);
		int weatherCode = cursor.getInt(indexHourlyWeatherCode);
		String weatherIconURL = cursor.getString(indexHourlyWeatherIconURL);
		String weatherDesc = cursor.getString(indexHourlyWeatherDesc);
		int windspeedMiles = cursor.getInt(indexHourlyWindSpeedMiles);
		int windspeedKmph = cursor.getInt(indexHourlyWindSpeedKmph);
		int winddirDegree = cursor.getInt(indexHourlyWinddirDegree);
		String windir16Point = cursor.getString(indexHourlyWinddir16Point);
		double precipMM = cursor.getDouble(indexHourlyPrecipMM);
		int humidtiy = cursor.getInt(indexHourlyHumidity);
		int pressure = cursor.getInt(indexHourlyPrecure);
		int cloudcover = cursor.getInt(indexHourlyCloudcover);
		int visibility = cursor.getInt(indexHourlyVisibility);
		
		Hourly hourly = new Hourly();
		hourly.setTime(time);
		hourly.setTemp_C(temp_C);
		hourly.setTemp_F(temp_F);
		hourly.setWeatherCode(weatherCode);
		hourly.setWeatherIconUrl(weatherIconURL);
		hourly.setWeatherDesc(weatherDesc);
		hourly.setWindspeedMiles(windspeedMiles);
		hourly.setWindspeedKmph(windspeedKmph);
		hourly.setWinddirDegree(winddirDegree);
		hourly.setWinddir16Point(windir16Point);
		hourly.setPrecipMM(precipMM);
		hourly.setHumidity(humidtiy);
		hourly.setPressure(pressure);
		hourly.setCloudcover(cloudcover);
		hourly.setVisibility(visibility);
		
		
		return hourly;
	}
	

}
