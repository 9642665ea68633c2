package com.galrobex.weather.parser;

import static com.galrobex.weather.parser.WeatherElements.Google.*;

import com.galrobex.utils.ParseUtils;
import com.galrobex.weather.vo.Weather;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the Google weather feed, whose values are all in "data" attributes, into Weather rows of
 * source 1: the current conditions first, then one row per forecast day. The current row's date
 * is the forecast_date of the forecast_information before it. The error answer, a lone
 * problem_cause, gives no rows.
 */
public class GoogleWeatherHandler extends DefaultHandler {

	public enum State {NONE, FORECAST_INFORMATION, CURRENT_CONDITIONS, FORECAST_CONDITIONS};

	private final List<Weather> weathers = new ArrayList<Weather>();
	private Weather curWeather = null;
	private String forecastDate = null;

	private State curState = State.NONE;

	/**
	 * Never null; empty when the feed gave no weather.
	 */
	public List<Weather> getWeather() {
		return weathers;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if(localName.equalsIgnoreCase(FORECAST_INFORMATION)){
			curState = State.FORECAST_INFORMATION;
			return;
		}else if(localName.equalsIgnoreCase(CURRENT_CONDITIONS)){
			curState = State.CURRENT_CONDITIONS;
			curWeather = newWeather();
			curWeather.setDate(forecastDate);
			return;
		}else if(localName.equalsIgnoreCase(FORECAST_CONDITIONS)){
			curState = State.FORECAST_CONDITIONS;
			curWeather = newWeather();
			return;
		}

		String value = atts.getValue(DATA);
		if(value==null){
			return;
		}
		value = value.trim();

		if(curState==State.FORECAST_INFORMATION){
			if(localName.equalsIgnoreCase(FORECAST_DATE)){
				forecastDate = value;
			}
		}else if(curState==State.CURRENT_CONDITIONS){
			if(localName.equalsIgnoreCase(CONDITION)){
				curWeather.setCondition(value);
			}else if(localName.equalsIgnoreCase(TEMP_F)){
				curWeather.setTempF(ParseUtils.parseInteger(value));
			}else if(localName.equalsIgnoreCase(TEMP_C)){
				curWeather.setTempC(ParseUtils.parseInteger(value));
			}else if(localName.equalsIgnoreCase(HUMIDITY)){
				curWeather.setHumidity(value);
			}else if(localName.equalsIgnoreCase(ICON)){
				curWeather.setIcon(value);
			}else if(localName.equalsIgnoreCase(WIND)){
				curWeather.setWind(value);
			}
		}else if(curState==State.FORECAST_CONDITIONS){
			if(localName.equalsIgnoreCase(DAY_OF_WEEK)){
				curWeather.setDay(value);
			}else if(localName.equalsIgnoreCase(LOW)){
				curWeather.setLow(ParseUtils.parseInteger(value));
			}else if(localName.equalsIgnoreCase(HIGH)){
				curWeather.setHigh(ParseUtils.parseInteger(value));
			}else if(localName.equalsIgnoreCase(ICON)){
				curWeather.setIcon(value);
			}else if(localName.equalsIgnoreCase(CONDITION)){
				curWeather.setCondition(value);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(localName.equalsIgnoreCase(CURRENT_CONDITIONS)){
			// The current row goes first even if a forecast day came before it.
			if(curWeather!=null){
				weathers.add(0, curWeather);
				curWeather = null;
			}
			curState = State.NONE;
		}else if(localName.equalsIgnoreCase(FORECAST_CONDITIONS)){
			if(curWeather!=null){
				weathers.add(curWeather);
				curWeather = null;
			}
			curState = State.NONE;
		}else if(localName.equalsIgnoreCase(FORECAST_INFORMATION)){
			curState = State.NONE;
		}
	}

	private Weather newWeather(){
		Weather weather = new Weather();
		weather.setSource(Weather.SOURCE_GOOGLE);
		return weather;
	}
}
