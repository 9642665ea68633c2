/*
 * Holds the string constants that weather requests and parsers share, with one nested class per
 * service. These are URL prefixes and suffixes to wrap around a location query, plus the XML
 * element names to match while parsing. URLs are built as START + query + END. In the WUnderground
 * group, every prefix already contains a private key constant. Nothing here has state or behavior,
 * so changing a value changes every request or match that uses it.
 */
package com.galrobex.weather.parser;

public class WeatherElements {
	
	/**
	 * URL_END ends with an hl parameter, so the caller appends a language code after it, giving
	 * URL_START + location + URL_END + language.
	 */
	public static class Google{
		
		public static final String URL_START = "http://www.google.com/ig/api?weather=";
		
		/**
		 * Asks for utf-8 in both directions, so the location text should be encoded as UTF-8.
		 */
		public static final String URL_END = "&ie=utf-8&oe=utf-8&hl=";
		
		public static final String DATA = "data";
		
		public static final String FORECAST_INFORMATION = "forecast_information";
		
		public static final String CURRENT_CONDITIONS = "current_conditions";
		
		public static final String CONDITION = "condition";
		
		public static final String FORECAST_CONDITIONS = "forecast_conditions";
		
		public static final String ICON = "icon";
		
		public static final String CITY = "city";
		
		public static final String CURRENT_DATE_TIME = "current_date_time";
		
		public static final String FORECAST_DATE = "forecast_date";
		
		public static final String LOW = "low";
		
		public static final String HIGH = "high";
		
		public static final String DAY_OF_WEEK = "day_of_week";
		
		public static final String TEMP_C = "temp_c";
		
		public static final String TEMP_F = "temp_f";
		
		public static final String PROBLEM_CAUSE = "problem_cause";
		
		public static final String WIND = "wind_condition";
		
		public static final String HUMIDITY = "humidity";
		
		public static final String WHITESPACE = " ";
	}
	
	/**
	 * URL_START + query + URL_END asks for XML output; ADDRESS and LOCALITY_NAME are element names
	 * read from it.
	 */
	public static class Geo{
		
		public static final String URL_START = "http://maps.google.com/maps/geo?q=";
		
		public static final String URL_END = "&output=xml";
		
		public static final String ADDRESS = "address";
		
		public static final String LOCALITY_NAME = "LocalityName";
		
		
	}
	
	/**
	 * WUndergroundHandler imports this group statically and compares with equalsIgnoreCase, so
	 * letter case here does not matter to it. Some names share a value: WEATHER and WEATHER_DESC
	 * are both weather, and WEATHER_ICON_URL and TXT_FORECAST_ELEMENT.ICON are both icon.
	 * Switching between them changes nothing matched.
	 */
	public static class WUnderground{
		/**
		 * Private, so only this class reads it; it is concatenated into all five URL prefixes at
		 * class initialization, so one edit changes every request.
		 */
		private static final String WUNDERGROUND_KEY = "YOUR_WUNDERGROUND_API_KEY";
		
		/**
		 * A location query goes between each START and END pair; every END except the radar one
		 * asks for XML.
		 */
		public static final String CURRENT_CONDITION_URL_START = "http://api.wunderground.com/api/"+WUNDERGROUND_KEY+"/conditions/";
		public static final String CURRENT_CONDITION_URL_END = ".xml";
		
		public static final String FORECAST_URL_START = "http://api.wunderground.com/api/"+WUNDERGROUND_KEY+"/forecast10day/";
		public static final String FORECAST_URL_END = ".xml";
		
		/**
		 * The q/ path segment is part of the prefix, so the caller appends only the location. The
		 * suffix asks for a PNG image, not XML.
		 */
		public static final String RADAR_IMAGE_URL_START = "http://api.wunderground.com/api/"+WUNDERGROUND_KEY+"/radar/satellite/q/";
		public static final String RADAR_IMAGE_URL_END = ".png";
		
		public static final String ASTRONOMY_URL_START = "http://api.wunderground.com/api/"+WUNDERGROUND_KEY+"/astronomy/";
		public static final String ASTRONOMY_URL_END = ".xml";
		
		/**
		 * Combines the conditions, forecast10day and astronomy path segments of the prefixes
		 * above, so one response can carry all three.
		 */
		public static final String ALL_URL_START = "http://api.wunderground.com/api/"+WUNDERGROUND_KEY+"/conditions/forecast10day/astronomy/";
		public static final String ALL_URL_END = ".xml";
		
		/**
		 * Names of the current observation section and its children; the handler rounds numeric
		 * ones such as wind_kph, visibility_km and pressure_mb to int.
		 */
		public static final String CURRENT_OBSERVATION = "current_observation";
		public static final String DISPLAY_LOCATION = "display_location";
		public static final String FULL = "full";
		public static final String WEATHER = "weather";
		public static final String WEATHER_ICON_URL = "icon";
		public static final String WEATHER_DESC = "weather";
		public static final String WIND_SPEED_MILES = "wind_mph";
		public static final String WIND_SPEED_KMPH = "wind_kph";
		public static final String WIND_DIRDEGREE = "wind_degrees";
		public static final String WIND_DIR_16_POINT = "wind_dir";
		public static final String PRECIP_MM = "precip_today_in";
		public static final String HUMIDITY = "relative_humidity";
		public static final String VISIBILITY = "visibility_km";
		public static final String PRESSURE = "pressure_mb";
		public static final String WEATHER_CODE = "station_id";
		public static final String OBSERVATION_TIME = "observation_time";
		
		/**
		 * Read through parseCondition and rounded, so a text parsing to 18.6 gives 19.
		 */
		public static final String FEELSLIKE_C = "feelslike_c";
		public static final String FEELSLIKE_F = "feelslike_f";
		
		public static final String TEMP_C = "temp_c";
		public static final String TEMP_F = "temp_f";
		
		// forecast
		public static final String SIMPLEFORECAST = "simpleforecast";
		public static final String FORECASTDAYS = "forecastdays";
		/**
		 * Used in both txt_forecast and simpleforecast; the handler's MainState decides which
		 * record it starts.
		 */
		public static final String FORECASTDAY = "forecastday";
		/**
		 * high and low each wrap a celsius and a fahrenheit child; the handler tracks which one is
		 * open to choose max or min.
		 */
		public static final String HIGH = "high";
		public static final String LOW = "low";
		public static final String CELSIUS = "celsius";
		public static final String FAHRENHEIT = "fahrenheit";
		/**
		 * Children of date in simpleforecast; the handler joins them as year-month-day when date
		 * closes.
		 */
		public static final String DAY = "day";
		public static final String MONTH = "month";
		public static final String YEAR = "year";
		public static final String DATE = "date";
		/**
		 * Section holding the text forecast entries whose children are named in
		 * TXT_FORECAST_ELEMENT.
		 */
		public static final String TXT_FORECAST = "txt_forecast";
		
		/**
		 * Child names of each txt_forecast forecastday; the handler copies TITLE, FCTTEXT and
		 * FCTTEXT_METRIC as text.
		 */
		public static class TXT_FORECAST_ELEMENT{
			public static final String ICON = "icon";
			public static final String TITLE = "title";
			public static final String FCTTEXT = "fcttext";
			public static final String FCTTEXT_METRIC = "fcttext_metric";
		}
		public static final String FORECAST = "forecast";
		
		// Astronomy
		public static final String MOON_PHASE = "moon_phase";
		/**
		 * Mixed case unlike the other names here; the handler's case-insensitive compare still
		 * matches it.
		 */
		public static final String PERCENT_ILLUMINATED = "percentIlluminated";
		public static final String SUNRISE = "sunrise";
		public static final String SUNSET = "sunset";
		/**
		 * Shared by sunrise and sunset; the handler uses its State to tell which time they belong
		 * to.
		 */
		public static final String HOUR_ASTRONOMY = "hour";
		public static final String MINUTE_ASTRONOMY = "minute";

		
	}
	
	/**
	 * Two feeds: URL_START + query + URL_END, and PEMIUM_URL_START + query + PEMIUM_URL_END. The
	 * names below use this feed's own casing, such as temp_C and weatherIconUrl.
	 */
	public static class World{
		public static final String URL_START = "http://free.worldweatheronline.com/feed/weather.ashx?q=";
		
		/**
		 * Fixes the free feed to XML and num_of_days=4.
		 */
		public static final String URL_END = "&format=xml&num_of_days=4&key=YOUR_WWO_FREE_API_KEY";
		
		public static final String DATE = "date";
		
		public static final String PEMIUM_URL_START = "http://www.worldweatheronline.com/feed/premium-weather-v2.ashx?q=";
		
		/**
		 * Asks for XML like the free feed; this suffix sets no day count.
		 */
		public static final String PEMIUM_URL_END = "&key=YOUR_WWO_PREMIUM_API_KEY&feedkey=YOUR_WWO_FEED_KEY&format=xml";
		
		public static final String REQUEST = "request";
		
		public static final String QUERY = "query";
		
		public static final String TYPE = "type";
		
		public static final String ASTRONOMY = "astronomy";
		
		public static final String TIME = "time";
		
		public static final String TEMP_F = "temp_F";
		
		public static final String WEATHER_CODE = "weatherCode";
		
		public static final String WEATHER_ICON_URL = "weatherIconUrl";
		
		public static final String WEATHER_DESC = "weatherDesc";
		
		public static final String WIND_SPEED_MILES = "windspeedMiles";
		
		public static final String WIND_SPEED_KMPH = "windspeedKmph";
		
		public static final String WIND_DIRDEGREE = "winddirDegree";
		
		public static final String WIND_DIR_16_POINT = "winddir16Point";
		
		public static final String CLOUDCOVER = "cloudcover";
		
		public static final String HUMIDITY = "humidity";
		
		public static final String PRESSURE = "pressure";
		
		public static final String TEMP_C = "temp_C";
		
		public static final String PRECIP_MM = "precipMM";
		
		public static final String WEATHER = "weather";
		
		public static final String HOURLY = "hourly";
		
		public static final String VISIBILITY = "visibility";
		
		public static final String SUNSET = "sunset";
		
		public static final String SUNRISE = "sunrise";
		
		public static final String MOONSET = "moonset";
		
		public static final String MOONRISE = "moonrise";
		
		public static final String OBSERVATION_TIME = "observation_time";
		
		public static final String CURRENT_CONDITION = "current_condition";
		
		/**
		 * maxtempF and similar names differ from TEMP_MAX_C and its kin only in word order, for
		 * example maxtempC versus tempMaxC, so each spelling needs its own constant.
		 */
		public static final String MAX_TEMP_F = "maxtempF";
		
		public static final String MIN_TEMP_F = "mintempF";
		
		public static final String MAX_TEMP_C = "maxtempC";
		
		public static final String MIN_TEMP_C = "mintempC";
		
		public static final String TEMP_MAX_C = "tempMaxC";
		public static final String TEMP_MAX_F = "tempMaxF";
		public static final String TEMP_MIN_C = "tempMinC";
		public static final String TEMP_MIN_F = "tempMinF";
		
		/**
		 * Differ from TEMP_F and TEMP_C (temp_F, temp_C) only by the underscore.
		 */
		public static final String TEMPF = "tempF";
		public static final String TEMPC = "tempC";
		
		
		
	}
	
	/**
	 * URL_START ends with query=, so the search text is appended, then URL_END asks for up to 15
	 * results as XML; RESULT and the names below are elements of each result.
	 */
	public static class SearchWorld{
		public static final String URL_START = "http://www.worldweatheronline.com/feed/search.ashx?key=YOUR_WWO_PREMIUM_API_KEY&query=";
		public static final String URL_END = "&num_of_results=15&format=xml";
		public static final String RESULT = "result";
		public static final String COUNTRY = "country";
		public static final String AREANAME = "areaName";
		public static final String REGION = "region";
		
	}
	
	/**
	 * Three requests, each built as START + location query + END and each asking for XML with
	 * metric units: daily forecast, current weather, and forecast without a count.
	 */
	public static class OpenWeatherMap {
		public static final String FORECAST_WEATHER_URL_START = "http://api.openweathermap.org/data/2.5/forecast/daily?q=";
		/**
		 * cnt=10 asks the daily forecast for ten entries.
		 */
		public static final String FORECAST_WEATHER_URL_END = "&mode=xml&units=metric&cnt=10";
		
		public static final String CURRENT_WEATHER_URL_START = "http://api.openweathermap.org/data/2.5/weather?q=";
		public static final String CURRENT_WEATHER_URL_END = "&mode=xml&units=metric";
		
		public static final String HOURLY_WEATHER_URL_START = "http://api.openweathermap.org/data/2.5/forecast?q=";
		public static final String HOURLY_WEATHER_URL_END = "&mode=xml&units=metric";
		
		public static final String ALL = "all";
		
		public static final String TIME = "time";
		
		public static final String FROM = "from";
		
		
		public static final String WEATHER = "weather";
		public static final String MIN = "min";
		public static final String MAX = "max";
		public static final String VALUE = "value";
		
		public static final String ICON = "icon";
		
		public static final String VAR = "var";
		public static final String NUMBER = "number";
		public static final String CODE = "code";
		
		public static final String SUN = "sun";
		public static final String RISE = "rise";
		public static final String SET = "set";
		
		public static final String HUMIDITY = "humidity";
		
		public static final String WINDDIRECTION = "windDirection";
		public static final String WINDSPEED = "windSpeed";
		public static final String NAME = "name";
		public static final String MPS = "mps";
		public static final String DEG = "deg";
		
		public static final String DIRECTION="direction";
		
		public static final String CURRENT = "current";
		public static final String SPEED = "speed";
		
		public static final String CITY = "city";
		public static final String COUNTRY = "country";
		
		public static final String LASTUPDATE = "lastupdate";
		
		public static final String PRECIPITATION = "precipitation";
		
		public static final String TEMPERATURE = "temperature";
		
		public static final String DAY = "day";
		
		public static final String PRESSURE = "pressure";
		
		public static final String CLOUDS = "clouds";
		
		public static final String SYMBOL="symbol";
		
		
		
	}
}
