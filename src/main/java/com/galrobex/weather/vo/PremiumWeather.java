/*
 * Plain data for the premium weather of one place. WorldWeatherPremiumHandler fills it while
 * parsing: it sets type, query and the current condition, and it appends forecast days to the live
 * list that getWeathers returns. Each day gets an Astronomy and its own live list of hourly
 * entries. BaseCondition holds the values that current conditions and hourly entries share, and
 * each subclass adds its time text and the temperature in both units. Setters store values
 * unchecked; numbers arrive already rounded and text is kept as the feed gave it.
 */
package com.galrobex.weather.vo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Weather of one place from a premium feed: the current condition, the forecast days with their
 * hourly entries, and the day/night forecast summaries of Weather Underground.
 */
public class PremiumWeather {

	private String type;
	/**
	 * The location text of the request; getCity cuts the city out of it.
	 */
	private String query;
	private CurrentCondition currentCondition;
	/**
	 * Starts empty and is handed out as is, so the parser appends days through the getter.
	 * setWeathers may replace it, even with null, and isEmpty allows for that.
	 */
	private List<Weather> weathers = new ArrayList<Weather>();
	/**
	 * Starts empty and is handed out live, like weathers.
	 */
	private List<ForecastSummary> forecastSummary = new ArrayList<ForecastSummary>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * The city is the part of the stored query before the first comma: "London, GB" gives
	 * "London". No query gives an empty text.
	 */
	public String getCity() {
		if (query == null) {
			return "";
		}
		// Example: " Paris , FR" gives "Paris", and "Paris" with no comma is returned whole.
		int comma = query.indexOf(',');
		return (comma < 0 ? query : query.substring(0, comma)).trim();
	}

	public CurrentCondition getCurrentCondition() {
		return currentCondition;
	}

	public void setCurrentCondition(CurrentCondition currentCondition) {
		this.currentCondition = currentCondition;
	}

	public List<Weather> getWeathers() {
		return weathers;
	}

	/**
	 * Replaces the list object, so a list fetched earlier through getWeathers no longer belongs to
	 * this weather.
	 */
	public void setWeathers(List<Weather> weathers) {
		this.weathers = weathers;
	}

	public List<ForecastSummary> getForecastSummary() {
		return forecastSummary;
	}

	public void setForecastSummary(List<ForecastSummary> forecastSummary) {
		this.forecastSummary = forecastSummary;
	}

	/**
	 * True when no current condition or no forecast day was parsed; such weather is not saved.
	 */
	public boolean isEmpty() {
		// The null check on weathers comes before isEmpty, so a list set to null counts as empty
		// instead of throwing.
		return currentCondition == null || weathers == null || weathers.isEmpty();
	}

	/**
	 * Rise and set times are kept as the feed's text and are not parsed.
	 */
	public static class Astronomy {
		private String sunrise;
		private String sunset;
		private String moonrise;
		private String moonset;

		public String getSunrise() {
			return sunrise;
		}

		public void setSunrise(String sunrise) {
			this.sunrise = sunrise;
		}

		public String getSunset() {
			return sunset;
		}

		public void setSunset(String sunset) {
			this.sunset = sunset;
		}

		public String getMoonrise() {
			return moonrise;
		}

		public void setMoonrise(String moonrise) {
			this.moonrise = moonrise;
		}

		public String getMoonset() {
			return moonset;
		}

		public void setMoonset(String moonset) {
			this.moonset = moonset;
		}
	}

	/**
	 * The values that current conditions and hourly entries share.
	 */
	public static class BaseCondition {
		/**
		 * The feed's numeric weather code, stored as parsed and not mapped to anything here.
		 */
		private int weatherCode;
		/**
		 * Holds the icon name the parser cut from the URL, e.g. "wsymbol_0001_sunny", not the URL
		 * itself.
		 */
		private String weatherIconUrl;
		private String weatherDesc;
		/**
		 * Wind speed in both units and direction in degrees, each rounded; winddir16Point keeps
		 * the compass text.
		 */
		private int windspeedMiles;
		private int windspeedKmph;
		private int winddirDegree;
		private String winddir16Point;
		/**
		 * A double, unlike the other numbers, so a fractional amount such as 0.2 mm is kept.
		 */
		private double precipMM;
		/**
		 * The parser rounds these ints, and 0 stands both for a real zero and for text that was no
		 * number.
		 */
		private int humidity;
		private int visibility;
		private int pressure;
		private int cloudcover;
		private int feelslike_c;
		private int feelslike_f;

		public int getWeatherCode() {
			return weatherCode;
		}

		public void setWeatherCode(int weatherCode) {
			this.weatherCode = weatherCode;
		}

		public String getWeatherIconUrl() {
			return weatherIconUrl;
		}

		public void setWeatherIconUrl(String weatherIconUrl) {
			this.weatherIconUrl = weatherIconUrl;
		}

		public String getWeatherDesc() {
			return weatherDesc;
		}

		public void setWeatherDesc(String weatherDesc) {
			this.weatherDesc = weatherDesc;
		}

		public int getWindspeedMiles() {
			return windspeedMiles;
		}

		public void setWindspeedMiles(int windspeedMiles) {
			this.windspeedMiles = windspeedMiles;
		}

		public int getWindspeedKmph() {
			return windspeedKmph;
		}

		public void setWindspeedKmph(int windspeedKmph) {
			this.windspeedKmph = windspeedKmph;
		}

		public int getWinddirDegree() {
			return winddirDegree;
		}

		public void setWinddirDegree(int winddirDegree) {
			this.winddirDegree = winddirDegree;
		}

		public String getWinddir16Point() {
			return winddir16Point;
		}

		public void setWinddir16Point(String winddir16Point) {
			this.winddir16Point = winddir16Point;
		}

		public double getPrecipMM() {
			return precipMM;
		}

		public void setPrecipMM(double precipMM) {
			this.precipMM = precipMM;
		}

		public int getHumidity() {
			return humidity;
		}

		public void setHumidity(int humidity) {
			this.humidity = humidity;
		}

		public int getVisibility() {
			return visibility;
		}

		public void setVisibility(int visibility) {
			this.visibility = visibility;
		}

		public int getPressure() {
			return pressure;
		}

		public void setPressure(int pressure) {
			this.pressure = pressure;
		}

		public int getCloudcover() {
			return cloudcover;
		}

		public void setCloudcover(int cloudcover) {
			this.cloudcover = cloudcover;
		}

		public int getFeelslike_c() {
			return feelslike_c;
		}

		public void setFeelslike_c(int feelslike_c) {
			this.feelslike_c = feelslike_c;
		}

		public int getFeelslike_f() {
			return feelslike_f;
		}

		public void setFeelslike_f(int feelslike_f) {
			this.feelslike_f = feelslike_f;
		}
	}

	/**
	 * Adds the observation time text and the current temperature in both units to the shared
	 * values.
	 */
	public static class CurrentCondition extends BaseCondition {
		private String observation_time;
		private int temp_C;
		private int temp_F;
		/**
		 * Negative until a feed gives the moon's illumination; the main screen then hides the
		 * moon row.
		 */
		private int percentIlluminated = -1;

		public String getObservation_time() {
			return observation_time;
		}

		public void setObservation_time(String observation_time) {
			this.observation_time = observation_time;
		}

		public int getTemp_C() {
			return temp_C;
		}

		public void setTemp_C(int temp_C) {
			this.temp_C = temp_C;
		}

		public int getTemp_F() {
			return temp_F;
		}

		public void setTemp_F(int temp_F) {
			this.temp_F = temp_F;
		}

		/**
		 * Returns -1 until setPercentIlluminated is called.
		 */
		public int getPercentIlluminated() {
			return percentIlluminated;
		}

		public void setPercentIlluminated(int percentIlluminated) {
			this.percentIlluminated = percentIlluminated;
		}
	}

	/**
	 * Adds the entry's time text and its temperature in both units; entries stay in their day's
	 * hourlies list in feed order.
	 */
	public static class Hourly extends BaseCondition {
		private String time;
		private int temp_C;
		private int temp_F;

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public int getTemp_C() {
			return temp_C;
		}

		public void setTemp_C(int temp_C) {
			this.temp_C = temp_C;
		}

		public int getTemp_F() {
			return temp_F;
		}

		public void setTemp_F(int temp_F) {
			this.temp_F = temp_F;
		}
	}

	/**
	 * One half-day text forecast of Weather Underground; day and night alternate in the list.
	 */
	public static class ForecastSummary {
		private String icon;
		private String title;
		private String fcttext;
		private String fcttext_metrix;

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getFcttext() {
			return fcttext;
		}

		public void setFcttext(String fcttext) {
			this.fcttext = fcttext;
		}

		public String getFcttext_metrix() {
			return fcttext_metrix;
		}

		public void setFcttext_metrix(String fcttext_metrix) {
			this.fcttext_metrix = fcttext_metrix;
		}
	}

	/**
	 * One forecast day. Its date is the key its hourly entries are stored under.
	 */
	public static class Weather {
		/**
		 * Date text such as "2026-12-16"; getDay needs this year-month-day form.
		 */
		private String date;
		/**
		 * Null until it is set; the parser gives each day one at the day's start tag.
		 */
		private Astronomy astronomy;
		/**
		 * The day's maximum and minimum, rounded to whole degrees.
		 */
		private int maxtempC;
		private int maxtempF;
		private int mintempC;
		private int mintempF;
		/**
		 * Starts empty and is returned live; the parser appends each hourly entry through
		 * getHourlies.
		 */
		private List<Hourly> hourlies = new ArrayList<Hourly>();

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		/**
		 * The weekday name of the date ("2026-12-16" gives "Wednesday"); a date that does not
		 * parse is shown as it is.
		 */
		public String getDay() {
			// A missing date gives an empty text rather than an exception.
			if (date == null) {
				return "";
			}
			try {
				// Single-letter M and d accept one or two digits, so "2026-1-5" parses like
				// "2026-01-05". Non-lenient parsing rejects out-of-range fields such as month 13,
				// which falls to the catch.
				SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d");
				in.setLenient(false);
				// The weekday name follows the default locale. parse reads from the start and
				// ignores trailing text, so "2026-12-16 10:00" still gives the weekday. Both
				// formatters are created on each call.
				return new SimpleDateFormat("EEEE").format(in.parse(date.trim()));
			} catch (ParseException e) {
				// The original text comes back untrimmed when parsing fails.
				return date;
			}
		}

		public Astronomy getAstronomy() {
			return astronomy;
		}

		public void setAstronomy(Astronomy astronomy) {
			this.astronomy = astronomy;
		}

		public int getMaxtempC() {
			return maxtempC;
		}

		public void setMaxtempC(int maxtempC) {
			this.maxtempC = maxtempC;
		}

		public int getMaxtempF() {
			return maxtempF;
		}

		public void setMaxtempF(int maxtempF) {
			this.maxtempF = maxtempF;
		}

		public int getMintempC() {
			return mintempC;
		}

		public void setMintempC(int mintempC) {
			this.mintempC = mintempC;
		}

		public int getMintempF() {
			return mintempF;
		}

		public void setMintempF(int mintempF) {
			this.mintempF = mintempF;
		}

		public List<Hourly> getHourlies() {
			return hourlies;
		}

		public void setHourlies(List<Hourly> hourlies) {
			this.hourlies = hourlies;
		}
	}
}
