/*
 * Exercises WeatherFacade against the weather service that TestSupport.startWeatherService sets up
 * before each test. It covers premium loads, which PremiumWeatherDAO saves under service ids
 * "101", "102" and "103", as well as city search, radar images and the free feeds that WeatherDAO
 * keeps per source. Each premium case compares the loaded object with the one read back, so a test
 * proves that the load and the save agree. Failed lookups, such as an unknown city or a point at
 * sea, must return null or empty and leave the row saved earlier in place. One test replaces the
 * JVM-wide ProxySelector and restores it in a finally block.
 */
package com.galrobex.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;

import com.galrobex.TestSupport;
import com.galrobex.weather.parser.WUndergroundHandler;
import com.galrobex.weather.vo.CityDetail;
import com.galrobex.weather.vo.PremiumWeather;
import com.galrobex.weather.vo.Weather;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

/** The weather data layer against the weather-service replacement: load, save, read back. */
@RunWith(RobolectricTestRunner.class)
public class WeatherFacadeTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.startWeatherService();
	}

	/**
	 * Builds a bare Location holding only a position, for the location-driven loads.
	 */
	private static Location at(double lat, double lon) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	/** Checks the loaded weather and the saved one read back for the service; returns the saved. */
	private static PremiumWeather check(PremiumWeather loaded, String service, String city, String desc, int tempC) {
		// Reads the saved row before the loop, so the same checks run against both the loaded
		// object and the saved one.
		PremiumWeather saved = PremiumWeatherDAO.getPremiumWeather(service);
		for (PremiumWeather w : new PremiumWeather[] {loaded, saved}) {
			assertEquals(city, w.getCity());
			assertEquals(desc, w.getCurrentCondition().getWeatherDesc());
			assertEquals(tempC, w.getCurrentCondition().getTemp_C());
		}
		return saved;
	}

	@Test
	public void worldWeatherOnlinePremiumIsSavedWithTheHourliesOfEachDay() {
		check(WeatherFacade.loadPremiumWorldWeather("London", "United Kingdom"), "101", "London", "Partly Cloudy", 14);
		// A second load for the same service overwrites the first row, so afterwards "101" holds
		// Paris rather than London.
		PremiumWeather saved = check(WeatherFacade.loadPremiumWorldWeather("Paris", null), "101", "Paris", "Light rain", 11);
		// The saved forecast has 7 days; the last one, at index 6, keeps its 8 hourly entries.
		assertEquals(7, saved.getWeathers().size());
		assertEquals(12, saved.getWeathers().get(6).getMaxtempC());
		assertEquals(8, saved.getWeathers().get(6).getHourlies().size());
		assertEquals("Light rain", saved.getWeathers().get(6).getHourlies().get(0).getWeatherDesc());
		// An unknown city returns null, and the next line shows that the earlier Paris row
		// survives.
		assertNull(WeatherFacade.loadPremiumWorldWeather("Atlantis", "Nowhere"));
		assertEquals("Paris", PremiumWeatherDAO.getPremiumWeather("101").getCity());
	}

	@Test
	public void openWeatherMapIsSavedWithTheVisibilityOfWorldWeatherOnline() {
		check(WeatherFacade.loadOpenWeatherMap("London", "United Kingdom", "EN"), "103", "London", "scattered clouds", 14);
		PremiumWeather saved = check(WeatherFacade.loadOpenWeatherMap("Paris", "France", "EN"), "103", "Paris", "light rain", 11);
		// The visibility of 8 comes from World Weather Online, although the rest of the weather
		// comes from OpenWeatherMap.
		assertEquals(8, saved.getCurrentCondition().getVisibility());
		assertEquals(10, saved.getWeathers().size());
		assertEquals("light rain", saved.getWeathers().get(9).getHourlies().get(0).getWeatherDesc());
		// Here a failed load returns an empty PremiumWeather rather than null.
		assertTrue(WeatherFacade.loadOpenWeatherMap("Atlantis", null, "EN").isEmpty());
		assertEquals("Paris", PremiumWeatherDAO.getPremiumWeather("103").getCity());
	}

	@Test
	public void openWeatherMapKeepsItsForecastsWhenTheVisibilityRequestFails() {
		final ProxySelector proxies = ProxySelector.getDefault();
		// The default ProxySelector is JVM-wide, so the previous one is kept and restored in
		// finally; any other host still goes through it.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// World Weather Online is out of reach: a closed port of this machine
				return uri.getHost().equals("www.worldweatheronline.com")
						? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)))
						: proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			PremiumWeather saved = check(WeatherFacade.loadOpenWeatherMap("Paris", "France", "EN"), "103", "Paris", "light rain", 11);
			assertEquals(10, saved.getWeathers().size());
			// When the visibility request fails, visibility stays 0 while all 10 forecast days are
			// still saved.
			assertEquals(0, saved.getCurrentCondition().getVisibility());
		} finally {
			ProxySelector.setDefault(proxies);
		}
	}

	@Test
	public void wundergroundIsSavedWithSummariesAndFindsAUsCityByItsState() {
		PremiumWeather saved = check(WeatherFacade.loadWUnderground("London", "United Kingdom", "EN"), "102", "London", "Partly Cloudy", 14);
		// A Wunderground load also carries the moon's percent illuminated, 81 for London.
		assertEquals(81, saved.getCurrentCondition().getPercentIlluminated());
		List<CityDetail> found = WeatherFacade.loadCitiesFromWorldWeather("San", null);
		// City search gives a US place its state as the country part; passing that part to
		// loadWUnderground finds the city through its state.
		assertEquals("CA, United States Of America", found.get(0).countryName);
		saved = check(WeatherFacade.loadWUnderground(found.get(0).cityName, found.get(0).countryName, "EN"), "102", "San Francisco", "Fog", 16);
		assertEquals(10, saved.getWeathers().size());
		// Twenty forecast summaries are kept next to the 10 days.
		assertEquals(20, saved.getForecastSummary().size());
		assertEquals("Fog. High of 17C.", saved.getForecastSummary().get(0).getFcttext_metrix());
		found = WeatherFacade.loadCitiesFromWorldWeather("Denver", null);
		assertEquals("CO, United States Of America", found.get(0).countryName);
		check(WeatherFacade.loadWUnderground(found.get(0).cityName, found.get(0).countryName, "EN"), "102", "Denver", "Clear", 23);
		assertNull(WeatherFacade.loadWUnderground("Atlantis", "Nowhere", "EN"));
		// The failed Atlantis load leaves the Denver row in place.
		assertEquals("Denver", PremiumWeatherDAO.getPremiumWeather("102").getCity());
	}

	@Test
	public void wundergroundTextIsWholeAndAnEmptyElementIsEmpty() throws Exception {
		// Parses directly with WUndergroundHandler, without the network: SAX may deliver "Rain
		// &amp; Fog" in several character chunks, and the handler must join them; the empty
		// feelslike_c element must give 0.
		PremiumWeather w = new PremiumWeather();
		String xml = "<response><current_observation><weather>Rain &amp; Fog</weather><temp_c>11</temp_c>"
				+ "<feelslike_c></feelslike_c></current_observation></response>";
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new WUndergroundHandler(w));
		assertEquals("Rain & Fog", w.getCurrentCondition().getWeatherDesc());
		assertEquals(0, w.getCurrentCondition().getFeelslike_c());
	}

	@Test
	public void citySearchGivesEachPlaceItsCountry() {
		// An empty region is accepted; "Lo" matches exactly two places, London and Long Beach.
		List<CityDetail> found = WeatherFacade.loadCitiesFromWorldWeather("Lo", "");
		assertEquals(2, found.size());
		assertEquals("London", found.get(0).cityName);
		assertEquals("United Kingdom", found.get(0).countryName);
		assertEquals("Long Beach", found.get(1).cityName);
		assertEquals("CA, United States Of America", found.get(1).countryName);
		assertTrue(WeatherFacade.loadCitiesFromWorldWeather("Atlantis", "Nowhere").isEmpty());
	}

	@Test
	public void radarImageIsThePlacesImage() {
		// The pixel at (25, 25) tells the places' images apart; an unknown place gives null.
		assertEquals(Color.rgb(160, 190, 220), WeatherFacade.loadRadarImage("London", "United Kingdom").getPixel(25, 25));
		assertEquals(Color.rgb(70, 100, 150), WeatherFacade.loadRadarImage("Paris", "France").getPixel(25, 25));
		assertEquals(Color.rgb(195, 195, 195), WeatherFacade.loadRadarImage("San Francisco", "CA, United States Of America").getPixel(25, 25));
		assertNull(WeatherFacade.loadRadarImage("Atlantis", ""));
	}

	/**
	 * Each free feed replaces only the rows of its own source, and a failed load leaves the stored
	 * rows untouched.
	 */
	@Test
	public void freeFeedsReplaceTheRowsOfTheirOwnSourceOnly() {
		WeatherFacade.loadWorldWeather("London");
		assertEquals(5, WeatherFacade.loadWorldWeather("Tokyo").size());
		// getWeather returns the World Weather rows, which after the second load belong to Tokyo;
		// row 0 holds the current conditions and row 1 the first forecast day.
		List<Weather> world = WeatherFacade.getWeather(context);
		assertEquals(5, world.size());
		Weather now = world.get(0);
		assertEquals("Cloudy", now.getCondition());
		assertEquals(9, now.getTempC());
		assertEquals("Humidity: 60%", now.getHumidity());
		assertEquals("Wind: N at 7 mph", now.getWind());
		// The current row has the same date as the first forecast day.
		assertEquals(world.get(1).getDate(), now.getDate());
		assertEquals(11, world.get(1).getHigh());
		List<Weather> google = WeatherFacade.loadGoogleWeather("Paris");
		assertEquals("Rain", google.get(0).getCondition());
		assertEquals(11, google.get(0).getTempC());
		assertEquals(5, WeatherDAO.get(Weather.SOURCE_GOOGLE).size());
		// Both free feeds return an empty list for an unknown city, and the next two checks show
		// that the Tokyo and Paris rows are still stored.
		assertTrue(WeatherFacade.loadWorldWeather("Atlantis").isEmpty());
		assertTrue(WeatherFacade.loadGoogleWeather("Atlantis").isEmpty());
		assertEquals("Cloudy", WeatherFacade.getWeather(context).get(0).getCondition());
		assertEquals("Rain", WeatherDAO.get(Weather.SOURCE_GOOGLE).get(0).getCondition());
	}

	@Test
	public void theCityOfALocationDrivesTheLoads() {
		// A location is first resolved to a city name, which then drives each load.
		assertEquals("London", WeatherFacade.loadCityFromLocation(at(51.5, -0.1)));
		assertEquals("Sunny", WeatherFacade.loadPremiumWorldWeather(at(-33.87, 151.2)).getCurrentCondition().getWeatherDesc());
		assertEquals("Sydney", PremiumWeatherDAO.getPremiumWeather("101").getCity());
		assertEquals("Heavy snow", WeatherFacade.loadWorldWeather(at(55.75, 37.6)).get(0).getCondition());
		assertEquals("Cloudy", WeatherFacade.loadGoogleWeather(at(35.69, 139.7)).get(0).getCondition());
		Location sea = at(0, -30);
		// A point at sea resolves to an empty name, so the premium load returns null and the
		// Sydney row stays.
		assertEquals("", WeatherFacade.loadCityFromLocation(sea));
		assertNull(WeatherFacade.loadPremiumWorldWeather(sea));
		assertEquals("Sydney", PremiumWeatherDAO.getPremiumWeather("101").getCity());
	}
}
