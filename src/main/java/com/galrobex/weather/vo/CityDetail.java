package com.galrobex.weather.vo;

/**
 * One result of the city search: the city and its country ("CA, United States Of America" for a
 * US city).
 */
public class CityDetail {
	public String cityName;
	public String countryName;
}
