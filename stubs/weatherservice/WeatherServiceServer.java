/*
 * WeatherServiceServer: a small local replacement for the weather web services the app calls
 * (WorldWeatherOnline premium/free/search, OpenWeatherMap current/daily/3-hourly, Wunderground
 * conditions and radar, Google weather and geocoding). It is reached through the JVM proxy settings
 * (http.proxyHost/http.proxyPort), dispatches on host + path and computes every answer
 * deterministically from the places table (CSV file, system property "weatherservice.places",
 * default stubs/weatherservice/places.csv). JDK only.
 */
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import javax.imageio.ImageIO;

public class WeatherServiceServer {

	/** One row of the places table. */
	record Place(String name, String region, String country, String code, double lat, double lon,
			int tempC, int lowC, int highC, String cond, int humidity, int windKmph, String windDir,
			int windDeg, int pressure, int cloud, double visKm, double precipMM, int illum) {
		String state() { return STATES.getOrDefault(region, region); }
		boolean us() { return "US".equals(code); }
	}

	record Reply(int status, String type, byte[] body) {}

	private static final String XML = "text/xml; charset=utf-8";
	/** US state and territory -> the two-letter code the service uses in its paths. */
	private static final Map<String, String> STATES = Map.ofEntries(
			Map.entry("Alabama", "AL"), Map.entry("Alaska", "AK"), Map.entry("Arizona", "AZ"),
			Map.entry("Arkansas", "AR"), Map.entry("California", "CA"), Map.entry("Colorado", "CO"),
			Map.entry("Connecticut", "CT"), Map.entry("Delaware", "DE"), Map.entry("Florida", "FL"),
			Map.entry("Georgia", "GA"), Map.entry("Hawaii", "HI"), Map.entry("Idaho", "ID"),
			Map.entry("Illinois", "IL"), Map.entry("Indiana", "IN"), Map.entry("Iowa", "IA"),
			Map.entry("Kansas", "KS"), Map.entry("Kentucky", "KY"), Map.entry("Louisiana", "LA"),
			Map.entry("Maine", "ME"), Map.entry("Maryland", "MD"), Map.entry("Massachusetts", "MA"),
			Map.entry("Michigan", "MI"), Map.entry("Minnesota", "MN"), Map.entry("Mississippi", "MS"),
			Map.entry("Missouri", "MO"), Map.entry("Montana", "MT"), Map.entry("Nebraska", "NE"),
			Map.entry("Nevada", "NV"), Map.entry("New Hampshire", "NH"), Map.entry("New Jersey", "NJ"),
			Map.entry("New Mexico", "NM"), Map.entry("New York", "NY"), Map.entry("North Carolina", "NC"),
			Map.entry("North Dakota", "ND"), Map.entry("Ohio", "OH"), Map.entry("Oklahoma", "OK"),
			Map.entry("Oregon", "OR"), Map.entry("Pennsylvania", "PA"), Map.entry("Rhode Island", "RI"),
			Map.entry("South Carolina", "SC"), Map.entry("South Dakota", "SD"), Map.entry("Tennessee", "TN"),
			Map.entry("Texas", "TX"), Map.entry("Utah", "UT"), Map.entry("Vermont", "VT"),
			Map.entry("Virginia", "VA"), Map.entry("Washington", "WA"), Map.entry("West Virginia", "WV"),
			Map.entry("Wisconsin", "WI"), Map.entry("Wyoming", "WY"), Map.entry("District Of Columbia", "DC"),
			Map.entry("American Samoa", "AS"), Map.entry("Guam", "GU"), Map.entry("Northern Mariana Islands", "MP"),
			Map.entry("Puerto Rico", "PR"), Map.entry("Virgin Islands", "VI"));
	/** condition -> wwoCode, wwoIcon, wwoDesc, owmNumber, owmIcon, owmDesc, wuIcon, wuDesc, googleGif, googleDesc */
	private static final Map<String, String[]> COND = Map.of(
			"sunny", new String[] {"113", "wsymbol_0001_sunny", "Sunny", "800", "01d", "clear sky", "sunny", "Clear", "sunny", "Sunny"},
			"partlycloudy", new String[] {"116", "wsymbol_0002_sunny_intervals", "Partly Cloudy", "802", "03d", "scattered clouds", "partlycloudy", "Partly Cloudy", "partly_cloudy", "Partly Cloudy"},
			"cloudy", new String[] {"119", "wsymbol_0003_white_cloud", "Cloudy", "804", "04d", "overcast clouds", "cloudy", "Cloudy", "cloudy", "Cloudy"},
			"rain", new String[] {"296", "wsymbol_0017_cloudy_with_light_rain", "Light rain", "500", "10d", "light rain", "rain", "Rain", "rain", "Rain"},
			"snow", new String[] {"338", "wsymbol_0020_cloudy_with_heavy_snow", "Heavy snow", "601", "13d", "snow", "snow", "Snow", "snow", "Snow"},
			"fog", new String[] {"248", "wsymbol_0007_fog", "Fog", "741", "50d", "fog", "fog", "Fog", "fog", "Fog"},
			"tstorms", new String[] {"389", "wsymbol_0024_thunderstorms", "Thunderstorm", "211", "11d", "thunderstorm", "tstorms", "Thunderstorm", "thunderstorm", "Thunderstorm"});
	private static final String[] POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
	private static final String[] POINT_NAMES = {"North", "North-northeast", "Northeast", "East-northeast", "East",
			"East-southeast", "Southeast", "South-southeast", "South", "South-southwest", "Southwest", "West-southwest",
			"West", "West-northwest", "Northwest", "North-northwest"};
	private static final String WWO_ERROR = "<data><error><msg>Unable to find any matching weather location to the query submitted!</msg></error></data>";
	private static final String OWM_ERROR = "<ClientError><cod>404</cod><message>city not found</message></ClientError>";
	private static final String GOOGLE_HEAD = "<xml_api_reply version=\"1\"><weather module_id=\"0\" tab_id=\"0\" mobile_row=\"0\" mobile_zipped=\"1\" row=\"0\" section=\"0\">";
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	private static final DateTimeFormatter AMPM = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

	private final HttpServer server;
	private final ExecutorService executor;
	private final List<Place> places;

	private WeatherServiceServer(HttpServer server, ExecutorService executor, List<Place> places) {
		this.server = server;
		this.executor = executor;
		this.places = places;
	}

	public static WeatherServiceServer start(int port) {
		try {
			List<Place> places = load(Path.of(System.getProperty("weatherservice.places", "stubs/weatherservice/places.csv")));
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			ExecutorService executor = Executors.newFixedThreadPool(4);
			WeatherServiceServer s = new WeatherServiceServer(server, executor, places);
			server.createContext("/", s::handle);
			server.setExecutor(executor);
			server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() { return server.getAddress().getPort(); }

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		if (System.getProperty("java.awt.headless") == null)
			System.setProperty("java.awt.headless", "true");
		WeatherServiceServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Weather service replacement on 127.0.0.1:" + s.getPort());
	}

	// ---------------------------------------------------------------- table

	static List<Place> load(Path file) throws IOException {
		List<Place> list = new ArrayList<>();
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		for (String line : lines.subList(1, lines.size())) {
			if (line.isBlank())
				continue;
			List<String> c = splitCsv(line);
			list.add(new Place(c.get(0), c.get(1), c.get(2), c.get(3), dbl(c.get(4)), dbl(c.get(5)), num(c.get(6)),
					num(c.get(7)), num(c.get(8)), c.get(9).toLowerCase(Locale.ROOT), num(c.get(10)), num(c.get(11)), c.get(12),
					num(c.get(13)), num(c.get(14)), num(c.get(15)), dbl(c.get(16)), dbl(c.get(17)), num(c.get(18))));
		}
		return list;
	}

	private static List<String> splitCsv(String line) {
		List<String> out = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char ch = line.charAt(i);
			if (ch == '"') {
				if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"')
					cur.append(line.charAt(++i));
				else
					quoted = !quoted;
			} else if (ch == ',' && !quoted) {
				out.add(cur.toString().trim());
				cur.setLength(0);
			} else
				cur.append(ch);
		}
		out.add(cur.toString().trim());
		return out;
	}

	private static int num(String s) { return Integer.parseInt(s.trim()); }
	private static double dbl(String s) { return Double.parseDouble(s.trim()); }

	/** City before the first comma ('_' = space), disambiguated by country/region/code/state in the rest. */
	Place find(String query) {
		if (query == null)
			return null;
		int comma = query.indexOf(',');
		String city = (comma < 0 ? query : query.substring(0, comma)).replace('_', ' ').trim();
		String rest = comma < 0 ? "" : query.substring(comma + 1).replace('_', ' ');
		// Only an exact, case-insensitive match on the city name counts, so coordinate or postcode
		// queries that the real services resolve find nothing here; for "Paris,_France" the city
		// is "Paris", and "France" then picks among rows of that name, falling back to the first
		// such row.
		List<Place> found = places.stream().filter(p -> p.name().equalsIgnoreCase(city)).toList();
		if (found.size() <= 1)
			return found.isEmpty() ? null : found.get(0);
		for (String token : rest.split(",")) {
			for (Place p : found) {
				List<String> keys = new ArrayList<>(List.of(p.country(), p.code(), p.state(), p.region()));
				keys.addAll(List.of(p.region().split(",")));
				for (String k : keys)
					if (!token.isBlank() && k.trim().equalsIgnoreCase(token.trim()))
						return p;
			}
		}
		return found.get(0);
	}

	// ---------------------------------------------------------------- http

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			URI u = ex.getRequestURI();
			String host = u.getHost() != null ? u.getHost() : ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
			String path = u.getRawPath() == null ? "/" : u.getRawPath();
			r = route(host, path, params(u.getRawQuery()));
		} catch (RuntimeException e) {
			r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		try (ex) {
			ex.getResponseHeaders().set("Content-Type", r.type());
			ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
			if (r.body().length > 0)
				ex.getResponseBody().write(r.body());
		}
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				map.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	private Reply route(String host, String path, Map<String, String> q) {
		switch (host + path) {
		case "www.worldweatheronline.com/feed/premium-weather-v2.ashx":
			return xml(wwo(find(q.get("q")), true));
		case "www.worldweatheronline.com/feed/search.ashx":
			return xml(wwoSearch(q.get("query")));
		case "free.worldweatheronline.com/feed/weather.ashx":
			return xml(wwo(find(q.get("q")), false));
		case "api.openweathermap.org/data/2.5/weather":
			return owm(find(q.get("q")), 0, 0);
		case "api.openweathermap.org/data/2.5/forecast/daily":
			return owm(find(q.get("q")), 1, q.containsKey("cnt") ? Integer.parseInt(q.get("cnt").trim()) : 10);
		case "api.openweathermap.org/data/2.5/forecast":
			return owm(find(q.get("q")), 2, 40);
		case "www.google.com/ig/api":
			return xml(google(find(q.get("weather"))));
		case "maps.google.com/maps/geo":
			return xml(geo(q.getOrDefault("q", "")));
		default:
		}
		if (host.equals("api.wunderground.com") && path.startsWith("/api/") && path.contains("/q/")) {
			String[] seg = path.substring(path.indexOf("/q/") + 3).split("/");
			if (seg.length == 2) {
				String seg1 = URLDecoder.decode(seg[0], StandardCharsets.UTF_8).replace('_', ' ').trim();
				String seg2 = URLDecoder.decode(seg[1], StandardCharsets.UTF_8);
				int dot = seg2.lastIndexOf('.');
				Place p = find((dot < 0 ? seg2 : seg2.substring(0, dot)) + "," + seg1);
				// the first segment names the place's country, or the state of a US city
				if (p != null && !seg1.isEmpty() && !seg1.equalsIgnoreCase(p.country()) && !seg1.equalsIgnoreCase(p.state()))
					p = null;
				if (seg2.endsWith(".xml"))
					return xml(wunderground(p));
				if (seg2.endsWith(".png") && path.contains("/radar"))
					return p == null ? notFound() : new Reply(200, "image/png", radar(p));
			}
		}
		return notFound();
	}

	private static Reply xml(String body) { return new Reply(200, XML, body.getBytes(StandardCharsets.UTF_8)); }

	private static Reply notFound() {
		return new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- computed values

	private static String e(String name, Object value) {
		return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
	}

	private static String cd(String name, String text) { return "<" + name + "><![CDATA[" + text + "]]></" + name + ">"; }

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String f1(double v) { return String.format(Locale.ROOT, "%.1f", v); }
	private static long fahr(double c) { return Math.round(c * 9 / 5 + 32); }
	private static long mph(Place p) { return Math.round(p.windKmph() / 1.609); }
	private static String mps(Place p) { return f1(p.windKmph() / 3.6); }

	private static String beaufort(Place p) {
		double v = p.windKmph() / 3.6;
		return v < 0.3 ? "Calm" : v < 1.6 ? "Light air" : v < 3.4 ? "Light breeze" : v < 5.5 ? "Gentle Breeze"
				: v < 8 ? "Moderate breeze" : v < 10.8 ? "Fresh Breeze" : v < 13.9 ? "Strong breeze" : "Gale";
	}

	private static String dirName(Place p) {
		for (int i = 0; i < POINTS.length; i++)
			if (POINTS[i].equalsIgnoreCase(p.windDir()))
				return POINT_NAMES[i];
		return POINT_NAMES[(int) Math.round(p.windDeg() / 22.5) % 16];
	}

	private static String[] cond(Place p) { return COND.getOrDefault(p.cond(), COND.get("cloudy")); }
	/**
	 * Forecast temperatures follow no real forecast: they repeat every three days, with day 0 one
	 * degree below the table's value, day 1 equal to it and day 2 one above (lowC 5 gives 4, 5, 6,
	 * 4, ...), and high below shifts the same way.
	 */
	private static int low(Place p, int day) { return p.lowC() + day % 3 - 1; }
	private static int high(Place p, int day) { return p.highC() + day % 3 - 1; }

	/** Temperature at a local hour of a day: coolest at 04:00, warmest at 15:00. */
	private static double hourTemp(Place p, int day, double hour) {
		double lo = low(p, day), hi = high(p, day), h = hour < 4 ? hour + 24 : hour;
		return h <= 15 ? lo + (hi - lo) * (h - 4) / 11 : hi - (hi - lo) * (h - 15) / 13;
	}

	/** Local sunrise/sunset in minutes after midnight: 07:00 / 17:00 shifted by the latitude. */
	private static int sunrise(Place p) { return 420 + (int) Math.round(p.lat()); }
	private static int sunset(Place p) { return 1020 - (int) Math.round(p.lat()); }

	private static String ampm(int minutes) {
		minutes = Math.floorMod(minutes, 1440);
		return AMPM.format(java.time.LocalTime.of(minutes / 60, minutes % 60));
	}

	/** A local time of the place today, in GMT (offset = longitude / 15 hours). */
	private static String gmt(Place p, int minutes) {
		// The place's offset from GMT is its longitude over 15, rounded to whole hours (lon 139.7
		// gives 9, lon -0.13 gives 0), so the time-zone borders and daylight saving that real sun
		// times reflect are ignored.
		return ISO.format(LocalDate.now().atStartOfDay().plusMinutes(minutes).minusHours(Math.round(p.lon() / 15)));
	}

	private static LocalDateTime nowGmt() { return LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS); }
	private static String wwoName(Place p) { return p.name() + ", " + (p.us() ? p.region() + ", " : "") + p.country(); }
	private static String shortName(Place p) { return p.name() + ", " + (p.us() ? p.state() : p.country()); }

	// ---------------------------------------------------------------- WorldWeatherOnline

	private static String wwoIcon(Place p) {
		return cd("weatherIconUrl", "http://www.worldweatheronline.com/images/wsymbols01_png_64/" + cond(p)[1] + ".png");
	}

	private static String wwoWind(Place p) {
		return e("windspeedMiles", mph(p)) + e("windspeedKmph", p.windKmph()) + e("winddirDegree", p.windDeg())
				+ e("winddir16Point", p.windDir());
	}

	private static String wwoRest(Place p) {
		return e("precipMM", f1(p.precipMM())) + e("humidity", p.humidity()) + e("visibility", Math.round(p.visKm()))
				+ e("pressure", p.pressure()) + e("cloudcover", p.cloud());
	}

	private static String wwo(Place p, boolean premium) {
		if (p == null)
			return WWO_ERROR;
		String[] c = cond(p);
		StringBuilder b = new StringBuilder("<data><request><type>City</type>").append(e("query", wwoName(p)))
				.append("</request><current_condition>").append(e("observation_time", AMPM.format(nowGmt())))
				.append(e("temp_C", p.tempC())).append(e("temp_F", fahr(p.tempC()))).append(e("weatherCode", c[0]))
				.append(wwoIcon(p)).append(cd("weatherDesc", c[2])).append(wwoWind(p)).append(wwoRest(p))
				.append("</current_condition>");
		LocalDate today = LocalDate.now();
		for (int i = 0; i < (premium ? 7 : 4); i++) {
			b.append("<weather>").append(e("date", today.plusDays(i)));
			if (!premium) {
				b.append(e("tempMaxC", high(p, i))).append(e("tempMaxF", fahr(high(p, i)))).append(e("tempMinC", low(p, i)))
						.append(e("tempMinF", fahr(low(p, i)))).append(e("windspeedMiles", mph(p)))
						.append(e("windspeedKmph", p.windKmph())).append(e("winddirection", p.windDir()))
						.append(e("winddir16Point", p.windDir())).append(e("winddirDegree", p.windDeg()))
						.append(e("weatherCode", c[0])).append(wwoIcon(p)).append(cd("weatherDesc", c[2]))
						.append(e("precipMM", f1(p.precipMM()))).append("</weather>");
				continue;
			}
			// Moon times here are not lunar: moonrise is 325 minutes after sunrise and 50 minutes
			// later each day, and moonset is 740 minutes after that, wrapped past midnight by ampm
			// (sunrise 472 gives moonrise 797, 01:17 PM, and moonset 1537, shown as 01:37 AM).
			int moonrise = sunrise(p) + 325 + 50 * i;
			b.append("<astronomy>").append(e("sunrise", ampm(sunrise(p)))).append(e("sunset", ampm(sunset(p))))
					.append(e("moonrise", ampm(moonrise))).append(e("moonset", ampm(moonrise + 740))).append("</astronomy>")
					.append(e("maxtempC", high(p, i))).append(e("maxtempF", fahr(high(p, i)))).append(e("mintempC", low(p, i)))
					.append(e("mintempF", fahr(low(p, i))));
			for (int h = 0; h < 24; h += 3) {
				long t = Math.round(hourTemp(p, i, h));
				b.append("<hourly>").append(e("time", h * 100)).append(e("tempC", t)).append(e("tempF", fahr(t)))
						.append(wwoWind(p)).append(e("weatherCode", c[0])).append(wwoIcon(p)).append(cd("weatherDesc", c[2]))
						.append(wwoRest(p)).append("</hourly>");
			}
			b.append("</weather>");
		}
		return b.append("</data>").toString();
	}

	private String wwoSearch(String query) {
		String text = query == null ? "" : query.split(",", -1)[0].replace('_', ' ').trim().toLowerCase(Locale.ROOT);
		StringBuilder b = new StringBuilder("<search_api>");
		int n = 0;
		for (Place p : places)
			if (!text.isEmpty() && p.name().toLowerCase(Locale.ROOT).startsWith(text)) {
				n++;
				b.append("<result>").append(cd("areaName", p.name())).append(cd("country", p.country()))
						.append(cd("region", p.region())).append(e("latitude", p.lat())).append(e("longitude", p.lon()))
						.append("</result>");
			}
		return n == 0 ? WWO_ERROR : b.append("</search_api>").toString();
	}

	// ---------------------------------------------------------------- OpenWeatherMap

	/** kind 0 = current, 1 = daily, 2 = 3-hourly. */
	private static Reply owm(Place p, int kind, int count) {
		if (p == null)
			return new Reply(404, XML, OWM_ERROR.getBytes(StandardCharsets.UTF_8));
		String[] c = cond(p);
		String precipType = "snow".equals(p.cond()) ? "snow" : "rain";
		String wind = "<windDirection deg=\"" + p.windDeg() + "\" code=\"" + p.windDir() + "\" name=\"" + dirName(p)
				+ "\"/><windSpeed mps=\"" + mps(p) + "\" name=\"" + beaufort(p) + "\"/>";
		String symbol = "<symbol number=\"" + c[3] + "\" name=\"" + c[5] + "\" var=\"" + c[4] + "\"/>";
		String common = "<pressure unit=\"hPa\" value=\"" + p.pressure() + "\"/><humidity value=\"" + p.humidity()
				+ "\" unit=\"%\"/>";
		String location = "<weatherdata><location>" + e("name", p.name()) + e("country", p.code()) + "</location>";
		StringBuilder b = new StringBuilder();
		if (kind == 0) {
			// The city id is the name's hash folded into 1000000 to 9999999 rather than a
			// catalogue id of the real service, so it stays stable for a given name but names no
			// real city.
			b.append("<current><city id=\"").append(Math.floorMod(p.name().hashCode(), 9000000) + 1000000)
					.append("\" name=\"").append(esc(p.name())).append("\"><coord lon=\"").append(p.lon()).append("\" lat=\"")
					.append(p.lat()).append("\"/>").append(e("country", p.code())).append("<sun rise=\"")
					.append(gmt(p, sunrise(p))).append("\" set=\"").append(gmt(p, sunset(p))).append("\"/></city>")
					.append("<temperature value=\"").append(f1(p.tempC())).append("\" min=\"").append(p.lowC())
					.append("\" max=\"").append(p.highC()).append("\" unit=\"metric\"/><humidity value=\"").append(p.humidity())
					.append("\" unit=\"%\"/><pressure value=\"").append(p.pressure()).append("\" unit=\"hPa\"/><wind><speed value=\"")
					.append(mps(p)).append("\" name=\"").append(beaufort(p)).append("\"/><direction value=\"").append(p.windDeg())
					.append("\" code=\"").append(p.windDir()).append("\" name=\"").append(dirName(p)).append("\"/></wind>")
					.append("<clouds value=\"").append(p.cloud()).append("\" name=\"").append(c[5]).append("\"/>")
					.append("<visibility value=\"").append(Math.round(p.visKm() * 1000)).append("\"/><precipitation value=\"")
					.append(f1(p.precipMM())).append("\" mode=\"").append(precipType).append("\"/><weather number=\"")
					.append(c[3]).append("\" value=\"").append(c[5]).append("\" icon=\"").append(c[4])
					.append("\"/><lastupdate value=\"").append(ISO.format(nowGmt())).append("\"/></current>");
		} else if (kind == 1) {
			b.append(location).append("<forecast>");
			LocalDate today = LocalDate.now();
			for (int i = 0; i < count; i++)
				b.append("<time day=\"").append(today.plusDays(i)).append("\">").append(symbol)
						.append("<precipitation value=\"").append(f1(p.precipMM())).append("\" type=\"").append(precipType)
						.append("\"/>").append(wind).append("<temperature day=\"").append(Math.round(hourTemp(p, i, 13)))
						.append("\" min=\"").append(low(p, i)).append("\" max=\"").append(high(p, i)).append("\" night=\"")
						.append(Math.round(hourTemp(p, i, 0))).append("\" eve=\"").append(Math.round(hourTemp(p, i, 18)))
						.append("\" morn=\"").append(Math.round(hourTemp(p, i, 6))).append("\"/>").append(common)
						.append("<clouds value=\"").append(c[5]).append("\" all=\"").append(p.cloud())
						.append("\" unit=\"%\"/></time>");
		} else {
			b.append(location).append("<sun rise=\"").append(gmt(p, sunrise(p))).append("\" set=\"")
					.append(gmt(p, sunset(p))).append("\"/><forecast>");
			LocalDateTime slot = nowGmt().truncatedTo(ChronoUnit.HOURS);
			slot = slot.minusHours(slot.getHour() % 3);
			long offset = Math.round(p.lon() / 15);
			for (int i = 0; i < count; i++, slot = slot.plusHours(3)) {
				LocalDateTime local = slot.plusHours(offset);
				int day = (int) Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), local.toLocalDate()));
				double t = hourTemp(p, day, local.getHour());
				b.append("<time from=\"").append(ISO.format(slot)).append("\" to=\"").append(ISO.format(slot.plusHours(3)))
						.append("\">").append(symbol).append("<precipitation value=\"").append(f1(p.precipMM() / 8))
						.append("\" type=\"").append(precipType).append("\" unit=\"3h\"/>").append(wind)
						.append("<temperature unit=\"celsius\" value=\"").append(f1(t)).append("\" min=\"")
						.append((long) Math.floor(t)).append("\" max=\"").append((long) Math.floor(t) + 1).append("\"/>")
						.append(common).append("<clouds value=\"\" all=\"").append(p.cloud()).append("\" unit=\"%\"/></time>");
			}
		}
		if (kind != 0)
			b.append("</forecast></weatherdata>");
		return xml(b.toString());
	}

	// ---------------------------------------------------------------- Wunderground

	private static String wunderground(Place p) {
		if (p == null)
			return "<response><version>0.1</version><error><type>querynotfound</type><description>No cities match your search query</description></error></response>";
		String[] c = cond(p);
		LocalDate today = LocalDate.now();
		// Unlike the real service, the station id is just the first four letters of "X" + country
		// code + name without spaces (GB and London give XGBL), and feels-like is always one
		// degree under the air temperature rather than derived from wind and humidity.
		StringBuilder b = new StringBuilder("<response><version>0.1</version><current_observation><display_location>")
				.append(e("full", shortName(p))).append(e("city", p.name())).append(e("country", "GB".equals(p.code()) ? "UK" : p.code()))
				.append("</display_location>").append(e("station_id", ("X" + p.code() + p.name().replace(" ", "")).substring(0, 4).toUpperCase(Locale.ROOT)))
				.append(e("observation_time", "Last Updated on " + DateTimeFormatter.ofPattern("MMMM d, hh:mm a", Locale.US).format(nowGmt()) + " GMT"))
				.append(e("weather", c[7])).append(e("temp_f", f1(p.tempC() * 9.0 / 5 + 32))).append(e("temp_c", f1(p.tempC())))
				.append(e("relative_humidity", p.humidity() + "%")).append(e("wind_dir", p.windDir()))
				.append(e("wind_degrees", p.windDeg())).append(e("wind_mph", f1(p.windKmph() / 1.609)))
				.append(e("wind_kph", f1(p.windKmph()))).append(e("pressure_mb", p.pressure()))
				.append(e("feelslike_f", fahr(p.tempC() - 1))).append(e("feelslike_c", p.tempC() - 1))
				.append(e("visibility_km", f1(p.visKm()))).append(e("precip_today_in", String.format(Locale.ROOT, "%.2f", p.precipMM() / 25.4)))
				.append(e("icon", c[6])).append("</current_observation><forecast><txt_forecast><forecastdays>");
		for (int period = 0; period < 20; period++) {
			int i = period / 2;
			boolean night = period % 2 == 1;
			String weekday = today.plusDays(i).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
			int t = night ? low(p, i) : high(p, i);
			String what = c[7] + ". " + (night ? "Low" : "High") + " of ";
			b.append("<forecastday>").append(e("period", period)).append(e("icon", c[6]))
					.append(e("title", weekday + (night ? " Night" : ""))).append(cd("fcttext", what + fahr(t) + "F."))
					.append(cd("fcttext_metric", what + t + "C.")).append("</forecastday>");
		}
		b.append("</forecastdays></txt_forecast><simpleforecast><forecastdays>");
		for (int i = 0; i < 10; i++) {
			LocalDate d = today.plusDays(i);
			b.append("<forecastday><date>").append(e("day", d.getDayOfMonth())).append(e("month", d.getMonthValue()))
					.append(e("year", d.getYear())).append(e("weekday", d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US)))
					.append("</date>").append(e("period", i + 1)).append("<high>").append(e("fahrenheit", fahr(high(p, i))))
					.append(e("celsius", high(p, i))).append("</high><low>").append(e("fahrenheit", fahr(low(p, i))))
					.append(e("celsius", low(p, i))).append("</low>").append(e("conditions", c[7])).append(e("icon", c[6]))
					.append("</forecastday>");
		}
		// percentIlluminated comes straight from the table and is the same whichever day is asked,
		// whereas the real moon phase changes daily.
		return b.append("</forecastdays></simpleforecast></forecast><moon_phase>").append(e("percentIlluminated", p.illum()))
				.append("<sunrise>").append(e("hour", sunrise(p) / 60)).append(e("minute", sunrise(p) % 60))
				.append("</sunrise><sunset>").append(e("hour", sunset(p) / 60)).append(e("minute", sunset(p) % 60))
				.append("</sunset></moon_phase></response>").toString();
	}

	private static byte[] radar(Place p) {
		Color bg = switch (p.cond()) {
		case "sunny" -> new Color(135, 206, 250);
		case "partlycloudy" -> new Color(160, 190, 220);
		case "rain" -> new Color(70, 100, 150);
		case "snow" -> new Color(235, 240, 250);
		case "fog" -> new Color(195, 195, 195);
		case "tstorms" -> new Color(60, 50, 90);
		default -> new Color(150, 150, 160);
		};
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(bg);
		g.fillRect(0, 0, 300, 300);
		g.setColor(bg.darker());
		for (int i = 0; i <= 300; i += 50) {
			g.drawLine(i, 0, i, 300);
			g.drawLine(0, i, 300, i);
		}
		// The image shows no radar echoes, only a background tinted by the condition, a grid and a
		// marker placed by a plain longitude/latitude projection onto 300 by 300 pixels (lon
		// -0.13, lat 51.5 gives x 150, y 64).
		int x = (int) Math.round((p.lon() + 180) / 360 * 300), y = (int) Math.round((90 - p.lat()) / 180 * 300);
		g.setColor(Color.RED);
		g.setStroke(new BasicStroke(3));
		g.drawOval(x - 8, y - 8, 16, 16);
		g.fillOval(x - 3, y - 3, 6, 6);
		try {
			g.setColor(bg.getRed() + bg.getGreen() + bg.getBlue() < 384 ? Color.WHITE : Color.BLACK);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
			g.drawString(p.name(), 10, 290);
		} catch (Throwable noFonts) {
			// no fonts available in this JVM: the image stays without its caption
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- Google

	private static String google(Place p) {
		if (p == null)
			return GOOGLE_HEAD + "<problem_cause data=\"\"/></weather></xml_api_reply>";
		String[] c = cond(p);
		LocalDate today = LocalDate.now();
		StringBuilder b = new StringBuilder(GOOGLE_HEAD).append("<forecast_information>").append(a("city", shortName(p)))
				.append(a("postal_code", p.name())).append(a("forecast_date", today))
				.append(a("current_date_time", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(nowGmt()) + " +0000"))
				.append(a("unit_system", "US")).append("</forecast_information><current_conditions>").append(a("condition", c[9]))
				.append(a("temp_f", fahr(p.tempC()))).append(a("temp_c", p.tempC())).append(a("humidity", "Humidity: " + p.humidity() + "%"))
				.append(a("icon", "/ig/images/weather/" + c[8] + ".gif")).append(a("wind_condition", "Wind: " + p.windDir() + " at " + mph(p) + " mph"))
				.append("</current_conditions>");
		for (int i = 0; i < 4; i++)
			b.append("<forecast_conditions>").append(a("day_of_week", today.plusDays(i).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US)))
					.append(a("low", fahr(low(p, i)))).append(a("high", fahr(high(p, i)))).append(a("icon", "/ig/images/weather/" + c[8] + ".gif"))
					.append(a("condition", c[9])).append("</forecast_conditions>");
		return b.append("</weather></xml_api_reply>").toString();
	}

	private static String a(String name, Object data) { return "<" + name + " data=\"" + esc(String.valueOf(data)) + "\"/>"; }

	private String geo(String q) {
		Place best = null;
		// Unlike the real geocoder, which also resolves addresses, this reads only a "lat,lon"
		// query and answers with the nearest place within 100 km; a point farther away, or any
		// other query, gives status 602 with no Placemark.
		double lat = 0, lon = 0, bestKm = 100;
		try {
			String[] ll = q.split(",");
			lat = Double.parseDouble(ll[0].trim());
			lon = Double.parseDouble(ll[1].trim());
			for (Place p : places) {
				double km = distanceKm(lat, lon, p.lat(), p.lon());
				if (km <= bestKm) {
					bestKm = km;
					best = p;
				}
			}
		} catch (RuntimeException badQuery) {
			best = null;
		}
		StringBuilder b = new StringBuilder("<kml xmlns=\"http://earth.google.com/kml/2.0\"><Response>").append(e("name", q))
				.append("<Status>").append(e("code", best == null ? 602 : 200)).append("<request>geocode</request></Status>");
		if (best != null) {
			String area = best.us() ? best.state() : "GB".equals(best.code()) ? "England" : best.region();
			b.append("<Placemark id=\"p1\">").append(e("address", best.name() + ", " + best.country()))
					.append("<AddressDetails Accuracy=\"4\" xmlns=\"urn:oasis:names:tc:ciq:xsdschema:xAL:2.0\"><Country>")
					.append(e("CountryNameCode", best.code())).append(e("CountryName", best.country())).append("<AdministrativeArea>")
					.append(e("AdministrativeAreaName", area)).append("<Locality>").append(e("LocalityName", best.name()))
					.append("</Locality></AdministrativeArea></Country></AddressDetails><Point>")
					.append(e("coordinates", best.lon() + "," + best.lat() + ",0")).append("</Point></Placemark>");
		}
		return b.append("</Response></kml>").toString();
	}

	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
