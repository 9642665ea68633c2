package com.galrobex.weather.parser;

import static com.galrobex.weather.parser.WeatherElements.World.*;

import com.galrobex.weather.vo.Weather;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the free World Weather Online feed into Weather rows of source 2: the current condition
 * first, then one row per forecast day with low and high in Celsius. Humidity and wind are kept
 * as display text in the form the Google feed gives them, e.g. "Humidity: 72%" and
 * "Wind: SW at 9 mph". The error answer gives no rows.
 */
public class WorldWeatherHandler extends FeedTextHandler {

	public enum State {NONE, CURRENT_CONDITION, WEATHER};

	private final List<Weather> weathers = new ArrayList<Weather>();
	private Weather curWeather = null;
	private Weather current = null;

	private State curState = State.NONE;

	/**
	 * Wind direction and speed may come in any order, so the wind text is built at the end tag of
	 * their parent.
	 */
	private String windDir;
	private String windMiles;

	/**
	 * Never null; empty when the feed gave no weather.
	 */
	public List<Weather> getWeather() {
		return weathers;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if(localName.equalsIgnoreCase(CURRENT_CONDITION)){
			curState = State.CURRENT_CONDITION;
			startWeather();
		}else if(localName.equalsIgnoreCase(WEATHER)){
			curState = State.WEATHER;
			startWeather();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = takeText();

		if(curState==State.CURRENT_CONDITION){
			if(localName.equalsIgnoreCase(CURRENT_CONDITION)){
				current = curWeather;
				endWeather();
				// The current row goes first even if a forecast day came before it.
				weathers.add(0, current);
			}else if(localName.equalsIgnoreCase(TEMP_C)){
				curWeather.setTempC(toInt(value));
			}else if(localName.equalsIgnoreCase(TEMP_F)){
				curWeather.setTempF(toInt(value));
			}else if(localName.equalsIgnoreCase(HUMIDITY)){
				if(value.length()>0){
					curWeather.setHumidity("Humidity: " + value + "%");
				}
			}else{
				parseCondition(localName, value);
			}
		}else if(curState==State.WEATHER){
			if(localName.equalsIgnoreCase(WEATHER)){
				endWeather();
				weathers.add(curWeather);
				// The current condition has no date of its own: it gets the first day's.
				if(current!=null && current.getDate()==null){
					current.setDate(curWeather.getDate());
				}
			}else if(localName.equalsIgnoreCase(DATE)){
				curWeather.setDate(value);
			}else if(localName.equalsIgnoreCase(TEMP_MIN_C)){
				curWeather.setLow(toInt(value));
			}else if(localName.equalsIgnoreCase(TEMP_MAX_C)){
				curWeather.setHigh(toInt(value));
			}else{
				parseCondition(localName, value);
			}
		}
	}

	private void startWeather(){
		curWeather = new Weather();
		curWeather.setSource(Weather.SOURCE_WORLD_WEATHER);
		windDir = null;
		windMiles = null;
	}

	/**
	 * Sets the wind text from what the row gave: "Wind: SW at 9 mph", or less when a part is
	 * missing.
	 */
	private void endWeather(){
		StringBuilder wind = new StringBuilder("Wind:");
		if(windDir!=null && windDir.length()>0){
			wind.append(" ").append(windDir);
		}
		if(windMiles!=null && windMiles.length()>0){
			wind.append(" at ").append(windMiles).append(" mph");
		}
		if(wind.length()>"Wind:".length()){
			curWeather.setWind(wind.toString());
		}
		curState = State.NONE;
	}

	/**
	 * Values current_condition and the days share. The icon URL is kept as its icon name.
	 */
	private void parseCondition(String localName, String value){
		if(localName.equalsIgnoreCase(WEATHER_DESC)){
			curWeather.setCondition(value);
		}else if(localName.equalsIgnoreCase(WEATHER_ICON_URL)){
			curWeather.setIcon(toIconName(value));
		}else if(localName.equalsIgnoreCase(WIND_DIR_16_POINT)){
			windDir = value;
		}else if(localName.equalsIgnoreCase(WIND_SPEED_MILES)){
			windMiles = value;
		}
	}
}
