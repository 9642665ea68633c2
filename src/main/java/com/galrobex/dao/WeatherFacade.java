/*
 * Fetches weather forecasts, city-search results, reverse-geocoded city names and radar images
 * over HTTP from several web services, and stores the forecasts through WeatherDAO and
 * PremiumWeatherDAO. Each loader builds a query URL and hands it to a SAX parser, which fetches
 * and parses the XML in one step into a handler that collects the values. The Location-based
 * overloads first resolve a city name with loadCityFromLocation and then take the same path as the
 * String overloads. Parse and network exceptions are caught, so callers get whatever the handler
 * gathered before the failure, possibly nothing. Only a non-empty result replaces the stored data,
 * so a failed fetch keeps the previous forecast.
 */
package com.galrobex.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Log;
import android.util.Xml;

import com.galrobex.base.L;
import com.galrobex.weather.parser.GeoHandler;
import com.galrobex.weather.parser.GoogleWeatherHandler;
import com.galrobex.weather.parser.OWMCurrentWeatherHandler;
import com.galrobex.weather.parser.OWMForecastWeatherHandler;
import com.galrobex.weather.parser.OWMHourlyWeatherHandler;
import com.galrobex.weather.parser.SearchCityWorldWeatherHandler;
import com.galrobex.weather.parser.WUndergroundHandler;
import com.galrobex.weather.parser.WWOVisbilityHandler;
import com.galrobex.weather.parser.WorldWeatherHandler;
import com.galrobex.weather.parser.WorldWeatherPremiumHandler;
import com.galrobex.weather.vo.CityDetail;
import com.galrobex.weather.vo.PremiumWeather;
import com.galrobex.weather.vo.Weather;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public final class WeatherFacade {
	
	

	/**
	 * Reads stored data only, with no network access; the value 2 is the same one loadWW passes to
	 * WeatherDAO.remove before saving its results.
	 */
	public static List<Weather> getWeather(Context context) {
		List<Weather> weathers = new ArrayList<Weather>();
		weathers = WeatherDAO.get(2);
		return weathers;
	}
	
    /**
     * If geocoding yields nothing, loadCityFromLocation returns an empty string, and the request
     * is still made with an empty city.
     */
    public static List<Weather> loadGoogleWeather(Location location) {
        String city = loadCityFromLocation(location);
        return loadGoogleWeather(city);
    }

    public static List<Weather> loadGoogleWeather(String city) {
        // The city is URL-encoded, so "New York" becomes "New+York"; hl takes the default locale's
        // language code, such as "en".
        String url = "http://www.google.com/ig/api?weather=" +
                encodeString(city) +
                "&ie=utf-8&oe=utf-8&hl=" + Locale.getDefault().getLanguage();
        return loadGW(url);
    }
    

    /**
     * SAXParser.parse(String, handler) opens the URI itself, so fetching and parsing happen in one
     * call; after a caught exception the handler still holds any elements parsed before the error.
     */
    public static List<Weather> loadGW(String url) {
        L.i("Loading weather: " + url);
        SAXParserFactory spf = SAXParserFactory.newInstance();
        GoogleWeatherHandler gwh = new GoogleWeatherHandler();
        try {
            SAXParser sp = spf.newSAXParser();
            sp.parse(url, gwh);
        } catch (ParserConfigurationException e) {
            L.e(e.toString());
        } catch (SAXException e) {
            L.e(e.toString());
        } catch (IOException e) {
            L.e(e.toString());
        }
        List<Weather> weatherList = gwh.getWeather();
        // Rows under 1 are removed only when the fetch produced at least one element, so an empty
        // or failed fetch leaves the earlier rows in place.
        if (weatherList.size() != 0) {
            if (weatherList.size()>0)
            	WeatherDAO.remove(1L);
            L.i("Saving google weather elements: " + weatherList.size());
            for (final Weather weather : weatherList) {
            	WeatherDAO.save(weather);
            }
        }
        return weatherList;
    }
    
    public static List<Weather> loadWorldWeather(Location location) {
        String city = loadCityFromLocation(location);
        return loadWorldWeather(city);
    }

    public static List<Weather> loadWorldWeather(String city) {
        String url = "http://free.worldweatheronline.com/feed/weather.ashx?q=" +
                encodeString(city) +
                "&format=xml&num_of_days=4&key=YOUR_WWO_FREE_KEY";
        return loadWW(url);
    }

    public static List<Weather> loadWW(String url) {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        WorldWeatherHandler wwh = new WorldWeatherHandler();
        try {
            SAXParser sp = spf.newSAXParser();
            sp.parse(url, wwh);
        } catch (ParserConfigurationException e) {
            L.e(e.toString());
        } catch (SAXException e) {
            L.e(e.toString());
        } catch (IOException e) {
            L.e(e.toString());
        }
        List<Weather> weatherList = wwh.getWeather();
        // Same replacement rule as loadGW, under 2, the value getWeather reads.
        if (weatherList.size() != 0) {
            if (weatherList.size()>0)
            	WeatherDAO.remove(2L);
            L.i("Saving world weather elements: " + weatherList.size());
            for (final Weather weather : weatherList) {
            	WeatherDAO.save(weather);
            }
        }
        return weatherList;
    }
    
    
    public static PremiumWeather loadPremiumWorldWeather(Location location) {
        String city = loadCityFromLocation(location);
        
        
        // An unresolved location returns null instead of querying the service with an empty city.
        if(city == null || city.equals("")) {
        	return null;
        }
        return loadPremiumWorldWeather(city,null);
    }
    
    public static PremiumWeather loadPremiumWorldWeather(String city, String country) {
    	
    	// The country becomes a ",country" suffix that is encoded with the city: "Paris" and
    	// "France" give q=Paris%2CFrance, because URLEncoder turns the comma into %2C.
    	if(country != null && !country.equals("")) {
    		country = ","+country;
    	} else {
    		country = "";
    	}

        String url = "http://www.worldweatheronline.com/feed/premium-weather-v2.ashx?q=" +
                encodeString(city)+encodeString(country) +
                "&key=YOUR_WWO_PREMIUM_KEY&feedkey=YOUR_WWO_FEED_KEY&format=xml";
        return loadPWW(url);
    }
    
    /**
     * Same ",country" rule as the premium loader; the encoded lang is appended as its own
     * parameter, and the whole string becomes the query for all four requests made by
     * loadOpenWeatherMap(String).
     */
    public static PremiumWeather loadOpenWeatherMap(String city, String country , String lang) {
    	if(country != null && !country.equals("")) {
    		country = ","+country;
    	} else {
    		country = "";
    	}
    	String query = encodeString(city)+encodeString(country)+"&lang="+encodeString(lang);
    	return loadOpenWeatherMap(query);
    }

    
    /**
     * Spaces become "+" and reserved characters become %XX escapes. Java requires every platform
     * to support UTF-8, so the catch is not expected to run; if it did, the input would be
     * returned unencoded.
     */
    public static String encodeString(String string) {
    	try {
			string = URLEncoder.encode(string, Xml.Encoding.UTF_8.toString());
		} catch (UnsupportedEncodingException e) {
			L.w(e.toString());
		}
		return string;
    }
    
    public static ArrayList<CityDetail> loadCitiesFromWorldWeather(String city, String country) {
    	StringBuilder url = new StringBuilder("http://www.worldweatheronline.com/feed/search.ashx?key=YOUR_WWO_PREMIUM_KEY&query=");
    	
    	url.append(encodeString(city));
    	
    	// Unlike the premium loader, the comma is appended raw and only the country itself is
    	// encoded, giving query=Paris,France.
    	if(country != null && !country.equals("")) {
    		url.append(",");
    		url.append(encodeString(country));
    	} 
    	
    	url.append("&num_of_results=15&format=xml");
    	
    	// API keys are masked before logging
    	Log.e("log_tag", "search city full url: " + url.toString().replaceAll("key=[^&]*", "key=***"));
    	
        L.i(url.toString().replaceAll("key=[^&]*", "key=***"));
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SearchCityWorldWeatherHandler scwwh = new SearchCityWorldWeatherHandler();
        try {
            SAXParser sp = spf.newSAXParser();
            sp.parse(url.toString(), scwwh);
        } catch (ParserConfigurationException e) {
            L.e(e.toString());
        } catch (SAXException e) {
            L.e(e.toString());
        } catch (IOException e) {
            L.e(e.toString());
        }
        
        
        // The handler's result is returned even after a caught parse error.
        return scwwh.getResult();
    }

    public static PremiumWeather loadPWW(String url) {
        L.i("Loading weather: " + url.replaceAll("key=[^&]*", "key=***"));
        SAXParserFactory spf = SAXParserFactory.newInstance();
        WorldWeatherPremiumHandler wwph = new WorldWeatherPremiumHandler();
        try {
            SAXParser sp = spf.newSAXParser();
            sp.parse(url, wwph);
        } catch (ParserConfigurationException e) {
            L.e(e.toString());
        } catch (SAXException e) {
            L.e(e.toString());
        } catch (IOException e) {
            L.e(e.toString());
        }
        PremiumWeather premiumWeather = wwph.getWeather();
        
        // A non-null result replaces all stored premium weather; a null result leaves storage
        // untouched.
        if (premiumWeather != null) {

        	PremiumWeatherDAO.removeAll();
            Log.i("log_tag","Saving premium world weather elements");
            PremiumWeatherDAO.saveFromWorldWeatherOnline(premiumWeather);
        }
        
        return premiumWeather;
    }
    
    // Current, daily and hourly data come from OpenWeatherMap; visibility from WorldWeatherOnline.
    public static PremiumWeather loadOpenWeatherMap(String query) {
        
        SAXParserFactory spf = SAXParserFactory.newInstance();

        // One PremiumWeather is filled in place by four handlers in a fixed order: current
        // conditions, visibility, daily forecast, hourly forecast. An exception in the current,
        // daily or hourly step jumps to the outer catch and skips the later steps, but the partly
        // filled object is still returned.
        PremiumWeather weather = new PremiumWeather();

        try {
            String url = "http://api.openweathermap.org/data/2.5/weather?q=" +
                            query+
                            "&mode=xml&units=metric";
        	
        	Log.e("log_tag","fullUrl: " + url);
            OWMCurrentWeatherHandler owmcwh = new OWMCurrentWeatherHandler(weather);
            SAXParser sp = spf.newSAXParser();
            sp.parse(url, owmcwh);

            
            WWOVisbilityHandler wwovh = new WWOVisbilityHandler(weather);
            url = "http://www.worldweatheronline.com/feed/premium-weather-v2.ashx?q=" +
            						query+
            						"&key=YOUR_WWO_PREMIUM_KEY&feedkey=YOUR_WWO_FEED_KEY&format=xml";
            // A fresh parser is made for the visibility request and then reused for the daily and
            // hourly requests.
            sp = spf.newSAXParser();
            // Visibility is an extra: without it the forecasts below still load.
            try {
                sp.parse(url, wwovh);
            } catch (SAXException e) {
                L.e(e.toString());
            } catch (IOException e) {
                L.e(e.toString());
            }
            
            // cnt=10 asks for ten daily entries; units=metric applies to all three OpenWeatherMap
            // requests.
            url = "http://api.openweathermap.org/data/2.5/forecast/daily?q=" +
            						query+
            						"&mode=xml&units=metric&cnt=10";
            OWMForecastWeatherHandler owmfch = new OWMForecastWeatherHandler(weather);
            sp.parse(url, owmfch);
            
            url = "http://api.openweathermap.org/data/2.5/forecast?q=" +
    						query+
    						"&mode=xml&units=metric";
            
            OWMHourlyWeatherHandler owmhwh = new OWMHourlyWeatherHandler(weather);
            sp.parse(url, owmhwh);
            
                        
        } catch (ParserConfigurationException e) {
            L.e(e.toString());
        } catch (SAXException e) {
            L.e(e.toString());
        } catch (IOException e) {
            L.e(e.toString());
        }

        // tempWeathers is static, so it is shared across calls; clearing it after every run,
        // including failed ones, keeps entries from this load out of the next.
        if(OWMForecastWeatherHandler.tempWeathers != null) {
        	OWMForecastWeatherHandler.tempWeathers.clear();
        }
        
        // Unlike loadWUnderground, an empty result is still returned rather than null; only
        // storage is skipped.
        if (!weather.isEmpty()) {
        	PremiumWeatherDAO.removeAll();
            Log.i("log_tag","Saving premium world weather elements: " + weather.getCurrentCondition().getWeatherCode());
            PremiumWeatherDAO.saveFromWorldWeatherOnline(weather);
        }
        
        return weather;
        
    }
    
    public static Bitmap loadRadarImage(String location, String country) {
    	
    	// Both parts are trimmed and their spaces turned into underscores so they can serve as URL
    	// path segments.
    	if(country != null && !country.equals("")) {
    		country = ","+country;
    	} else {
    		country = "";
    	}
    	
    	country = country.trim();
    	location = location.trim();
    	country = country.replaceAll(" ", "_");
    	location = location.replaceAll(" ", "_");
    	
    	// The country (the state of a US city) is a path segment of its own, without the comma of
    	// the "city,country" form.
    	String query;
    	// The leading comma makes split give an empty first element, so array[1] is the first
    	// comma-separated part of the original country: "NY,United States Of America" gives
    	// ",NY,United_States_Of_America" and the query NY/New_York. For other countries the single
    	// leading comma is dropped, so "France" and "Paris" give France/Paris.
    	if(country.contains("United_States_Of_America")) {
    		String [] array = country.split(",");
    		query = encodeString(array[1].trim())+"/"+location;
    	} else {
    		query = encodeString(country.replaceFirst(",", ""))+"/"+encodeString(location);
    	}
    	
    	Log.e("log_tag","query: " + query);
    	
    	String urlString = "http://api.wunderground.com/api/YOUR_WUNDERGROUND_KEY/radar/satellite/q/" +
                query +
                ".png";

	    try {
	       URL url = new URL(urlString);
	
	
	       URLConnection conn=url.openConnection();
	       conn.connect();
	       InputStream is = conn.getInputStream();
	       BufferedInputStream bis = new BufferedInputStream(is);
	       // BitmapFactory.decodeStream returns null when the bytes are not a decodable image, so
	       // callers must handle a null bitmap here as well as after an IOException.
	       Bitmap bitmap = BitmapFactory.decodeStream(bis);
	       bis.close();
	       is.close();
	       
	       return bitmap;
	    } catch (IOException e) {
        	L.e(e.toString());
        }
	    
	    return null;
	}
    
    /**
     * Builds the same country/location path as loadRadarImage, prefixed with "lang:<lang>/q/", for
     * example "lang:EN/q/France/Paris".
     */
    public static PremiumWeather loadWUnderground(String location, String country, String lang) {
    	
    	if(country != null && !country.equals("")) {
    		country = ","+country;
    	} else {
    		country = "";
    	}
    	
    	country = country.trim();
    	location = location.trim();
    	country = country.replaceAll(" ", "_");
    	location = location.replaceAll(" ", "_");
    	
    	Log.e("log_tag","country: " + country);
    	String queryWUnderground = "lang:"+lang+"/q/";
    	
    	if(country.contains("United_States_Of_America")) {
    		String [] array = country.split(",");
    		Log.e("log_tag","regionArr: " + array.length);
    		queryWUnderground += encodeString(array[1].trim())+"/"+location;
    	} else {
    		queryWUnderground += encodeString(country.replaceFirst(",", ""))+"/"+encodeString(location);
    	}

    	Log.e("log_tag","queryWUnderground: " + queryWUnderground);
    	
    	PremiumWeather premiumWeather = new PremiumWeather();
    	
    	getWUnderground(queryWUnderground, premiumWeather);


        
        // When the handler filled nothing, null is returned and stored data is kept; otherwise all
        // stored premium weather is replaced.
        if (premiumWeather.isEmpty()) {
        	return null;
        }
        PremiumWeatherDAO.removeAll();
        Log.i("log_tag", "Saving premium world weather elements");
        PremiumWeatherDAO.saveFromWUnderground(premiumWeather);
        
        return premiumWeather;
    }
    
    
    /**
     * A single request asks for current conditions, a ten-day forecast and astronomy data, and the
     * handler writes them into the caller's object.
     */
    private static void getWUnderground(String query, PremiumWeather premiumWeather) {
    	String url = "http://api.wunderground.com/api/YOUR_WUNDERGROUND_KEY/conditions/forecast10day/astronomy/" +
                query +
                ".xml";
    	SAXParserFactory spf = SAXParserFactory.newInstance();
        WUndergroundHandler wuh = new WUndergroundHandler(premiumWeather);
        try {
            SAXParser sp = spf.newSAXParser();
            sp.parse(url, wuh);
        } catch (ParserConfigurationException e) {
            L.e(e.toString());
        } catch (SAXException e) {
            L.e(e.toString());
        } catch (IOException e) {
            L.e(e.toString());
        }
    }

    public static String loadCityFromLocation(Location location) {
        // The coordinates are appended as decimal values, for example q=52.52,13.405&output=xml.
        StringBuilder url = new StringBuilder("http://maps.google.com/maps/geo?q=");
        url.append(location.getLatitude());
        url.append(",");
        url.append(location.getLongitude());
        url.append("&output=xml");
        L.i(url.toString());
        SAXParserFactory spf = SAXParserFactory.newInstance();
        GeoHandler gh = new GeoHandler();
        try {
            SAXParser sp = spf.newSAXParser();
            sp.parse(url.toString(), gh);
        } catch (ParserConfigurationException e) {
            L.e(e.toString());
        } catch (SAXException e) {
            L.e(e.toString());
        } catch (IOException e) {
            L.e(e.toString());
        }
        String city = gh.getResult();
        L.i("Got city from location: " + city);
        // A null result is turned into "", which loadPremiumWorldWeather(Location) checks to skip
        // the forecast request.
        return city != null ? city : "";
    }

    
}
