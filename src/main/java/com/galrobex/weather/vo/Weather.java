package com.galrobex.weather.vo;

/**
 * One row of a free weather feed: the current conditions or one forecast day. The source tells
 * the feeds apart when rows are stored and read back: 1 is Google, 2 is World Weather Online.
 * Values a feed does not give stay null or 0.
 */
public class Weather {

	public static final int SOURCE_GOOGLE = 1;

	public static final int SOURCE_WORLD_WEATHER = 2;

	private int source;
	/**
	 * The feed's date text, e.g. "2026-12-16". Google gives it only for the current conditions.
	 */
	private String date;
	/**
	 * The weekday text of a Google forecast day, e.g. "Wed".
	 */
	private String day;
	private String condition;
	/**
	 * The key IconHolder looks up: the Google image path, or the World Weather Online icon name
	 * such as "wsymbol_0001_sunny".
	 */
	private String icon;
	private int tempC;
	private int tempF;
	/**
	 * Low and high of a forecast day in the feed's unit: Google gives them in the unit system of
	 * its answer, World Weather Online rows hold Celsius.
	 */
	private int low;
	private int high;
	/**
	 * Display text, e.g. "Humidity: 72%".
	 */
	private String humidity;
	/**
	 * Display text, e.g. "Wind: SW at 9 mph".
	 */
	private String wind;

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getTempC() {
		return tempC;
	}

	public void setTempC(int tempC) {
		this.tempC = tempC;
	}

	public int getTempF() {
		return tempF;
	}

	public void setTempF(int tempF) {
		this.tempF = tempF;
	}

	public int getLow() {
		return low;
	}

	public void setLow(int low) {
		this.low = low;
	}

	public int getHigh() {
		return high;
	}

	public void setHigh(int high) {
		this.high = high;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}
}
