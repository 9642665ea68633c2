/*
 * Maps full names of US states, the District of Columbia and five territories to their two-letter
 * postal codes. The constructor fills the map once, and getCityCode then does a plain lookup by
 * exact name.
 */
package com.alvavik.custom.util;

import java.util.HashMap;

public  class UsCityDetail {

	/**
	 * Each instance holds its own map of 56 entries, keyed by name with the code as value.
	 */
	private HashMap<String, String> usCityDetailMap = new HashMap<String, String>();

	public UsCityDetail() {
		AddCityList();
	}

	private void AddCityList() {
		// The map is cleared before filling, so calling this again rebuilds the same 56 entries
		// instead of adding to them.
		usCityDetailMap.clear();
		usCityDetailMap.put("Alabama", "AL");
		usCityDetailMap.put("Alaska", "AK");
		usCityDetailMap.put("Arizona", "AZ");
		usCityDetailMap.put("Arkansas", "AR");
		usCityDetailMap.put("California", "CA");
		usCityDetailMap.put("Colorado", "CO");
		usCityDetailMap.put("Connecticut", "CT");
		usCityDetailMap.put("Delaware", "DE");
		usCityDetailMap.put("Florida", "FL");
		usCityDetailMap.put("Georgia", "GA");
		usCityDetailMap.put("Hawaii", "HI");
		usCityDetailMap.put("Idaho", "ID");
		usCityDetailMap.put("Illinois", "IL");
		usCityDetailMap.put("Indiana", "IN");
		usCityDetailMap.put("Iowa", "IA");
		usCityDetailMap.put("Kansas", "KS");
		usCityDetailMap.put("Kentucky", "KY");
		usCityDetailMap.put("Louisiana", "LA");
		usCityDetailMap.put("Maine", "ME");
		usCityDetailMap.put("Maryland", "MD");
		usCityDetailMap.put("Massachusetts", "MA");
		usCityDetailMap.put("Michigan", "MI");
		usCityDetailMap.put("Minnesota", "MN");
		usCityDetailMap.put("Mississippi", "MS");
		usCityDetailMap.put("Missouri", "MO");
		usCityDetailMap.put("Montana", "MT");
		usCityDetailMap.put("Nebraska", "NE");
		usCityDetailMap.put("Nevada", "NV");
		usCityDetailMap.put("New Hampshire", "NH");
		usCityDetailMap.put("New Jersey", "NJ");
		usCityDetailMap.put("New Mexico", "NM");
		usCityDetailMap.put("New York", "NY");
		usCityDetailMap.put("North Carolina", "NC");
		usCityDetailMap.put("North Dakota", "ND");
		usCityDetailMap.put("Ohio", "OH");
		usCityDetailMap.put("Oklahoma", "OK");
		usCityDetailMap.put("Oregon", "OR");
		usCityDetailMap.put("Pennsylvania", "PA");
		usCityDetailMap.put("Rhode Island", "RI");
		usCityDetailMap.put("South Carolina", "SC");
		usCityDetailMap.put("South Dakota", "SD");
		usCityDetailMap.put("Tennessee", "TN");
		usCityDetailMap.put("Texas", "TX");
		usCityDetailMap.put("Utah", "UT");
		usCityDetailMap.put("Vermont", "VT");
		usCityDetailMap.put("Virginia", "VA");
		usCityDetailMap.put("Washington", "WA");
		usCityDetailMap.put("West Virginia", "WV");
		usCityDetailMap.put("Wisconsin", "WI");
		usCityDetailMap.put("Wyoming", "WY");
		// Keys must match exactly, including case: "District Of Columbia" with a capital O is
		// found, "District of Columbia" is not.
		usCityDetailMap.put("District Of Columbia", "DC");
		usCityDetailMap.put("American Samoa", "AS");
		usCityDetailMap.put("Guam", "GU");
		usCityDetailMap.put("Northern Mariana Islands", "MP");
		usCityDetailMap.put("Puerto Rico", "PR");
		usCityDetailMap.put("Virgin Islands", "VI");
	}

	/**
	 * Returns null for any name not in the map, for example a misspelling, a lower-case name or a
	 * city rather than a state; callers must handle that.
	 */
	public String getCityCode(String cityName) {
		return usCityDetailMap.get(cityName);
	}
}
