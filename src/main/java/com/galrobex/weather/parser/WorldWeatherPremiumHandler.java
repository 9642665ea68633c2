/*
 * SAX events drive a small state machine. startElement creates the object a container opens (the
 * current condition, a forecast day with an empty Astronomy, or an hourly entry) and sets
 * curState. endElement takes the element's trimmed text and uses curState to choose which object a
 * child fills. A container's end tag attaches its object, so an hourly entry joins its day before
 * the day joins result, and the current condition reaches result only at its end tag. result is
 * created once and never reset, so one handler reads one document.
 */
package com.galrobex.weather.parser;

import static com.galrobex.weather.parser.WeatherElements.World.*;

import com.galrobex.utils.ParseUtils;
import com.galrobex.weather.vo.PremiumWeather;
import com.galrobex.weather.vo.PremiumWeather.Astronomy;
import com.galrobex.weather.vo.PremiumWeather.BaseCondition;
import com.galrobex.weather.vo.PremiumWeather.CurrentCondition;
import com.galrobex.weather.vo.PremiumWeather.Hourly;
import com.galrobex.weather.vo.PremiumWeather.Weather;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the World Weather Online premium feed into a new PremiumWeather: the request's type and
 * query, the current condition, and the forecast days with their astronomy and hourly entries.
 * current_condition and hourly share most child names, so curState tells which one a child
 * belongs to.
 */
public class WorldWeatherPremiumHandler extends FeedTextHandler {

	/**
	 * HOURLY is entered only from WEATHER and leads back to it, because hourly entries sit inside
	 * a forecast day; the other containers return to NONE at their end tags.
	 */
	public enum State {NONE, REQUEST, CURRENT_CONDITION, WEATHER, HOURLY};

	private PremiumWeather result = new PremiumWeather();
	private CurrentCondition curCondition = null;
	/**
	 * Still read after an hourly entry ends, because that end tag adds the entry to this day.
	 */
	private Weather curWeather = null;
	private Hourly curHourly = null;

	private State curState = State.NONE;

	/**
	 * Null when the document held no current condition, e.g. the service's error answer.
	 */
	public PremiumWeather getWeather() {
		// Days parsed without a current condition are not returned; a condition without days is
		// returned, and isEmpty tells that case apart.
		return result.getCurrentCondition() == null ? null : result;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// The super call clears the text buffer, so each element's text begins at its own start
		// tag.
		super.startElement(namespaceURI, localName, qName, atts);
		if(localName.equalsIgnoreCase(REQUEST)){
			curState = State.REQUEST;
		}else if(localName.equalsIgnoreCase(CURRENT_CONDITION)){
			curState = State.CURRENT_CONDITION;
			curCondition = new CurrentCondition();
		}else if(localName.equalsIgnoreCase(WEATHER)){
			curState = State.WEATHER;
			curWeather = new Weather();
			curWeather.setAstronomy(new Astronomy());
		}else if(curState==State.WEATHER && localName.equalsIgnoreCase(HOURLY)){
			curState = State.HOURLY;
			curHourly = new Hourly();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Taken at every end tag, containers included; a container's text is only what follows its
		// last child, usually whitespace that trims to "".
		String value = takeText();

		// Children that no branch names, and every end tag seen in state NONE, are dropped.
		if(curState==State.REQUEST){
			if(localName.equalsIgnoreCase(REQUEST)){
				curState = State.NONE;
			}else if(localName.equalsIgnoreCase(TYPE)){
				result.setType(value);
			}else if(localName.equalsIgnoreCase(QUERY)){
				result.setQuery(value);
			}
		}else if(curState==State.CURRENT_CONDITION){
			if(localName.equalsIgnoreCase(CURRENT_CONDITION)){
				result.setCurrentCondition(curCondition);
				curState = State.NONE;
			}else if(localName.equalsIgnoreCase(OBSERVATION_TIME)){
				curCondition.setObservation_time(value);
			}else if(localName.equalsIgnoreCase(TEMP_C)){
				// toInt rounds, so "-2.5" gives -2 and "abc" gives 0.
				curCondition.setTemp_C(toInt(value));
			}else if(localName.equalsIgnoreCase(TEMP_F)){
				curCondition.setTemp_F(toInt(value));
			}else{
				parseCondition(localName, value, curCondition);
			}
		}else if(curState==State.HOURLY){
			if(localName.equalsIgnoreCase(HOURLY)){
				// Going back to WEATHER keeps the day's later children and its own end tag routed
				// to curWeather.
				curWeather.getHourlies().add(curHourly);
				curState = State.WEATHER;
			}else if(localName.equalsIgnoreCase(TIME)){
				curHourly.setTime(value);
			}else if(localName.equalsIgnoreCase(TEMPC)){
				curHourly.setTemp_C(toInt(value));
			}else if(localName.equalsIgnoreCase(TEMPF)){
				curHourly.setTemp_F(toInt(value));
			}else{
				parseCondition(localName, value, curHourly);
			}
		}else if(curState==State.WEATHER){
			// This is non-null for every day, because the WEATHER start tag gave the day an
			// Astronomy. The astronomy element is no state, so sunrise and the other times arrive
			// here as children of the day.
			Astronomy astronomy = curWeather.getAstronomy();
			if(localName.equalsIgnoreCase(WEATHER)){
				// A day is added only at its end tag, after all its hourly entries, in document
				// order.
				result.getWeathers().add(curWeather);
				curState = State.NONE;
			}else if(localName.equalsIgnoreCase(DATE)){
				curWeather.setDate(value);
			}else if(localName.equalsIgnoreCase(SUNRISE)){
				astronomy.setSunrise(value);
			}else if(localName.equalsIgnoreCase(SUNSET)){
				astronomy.setSunset(value);
			}else if(localName.equalsIgnoreCase(MOONRISE)){
				astronomy.setMoonrise(value);
			}else if(localName.equalsIgnoreCase(MOONSET)){
				astronomy.setMoonset(value);
			}else if(localName.equalsIgnoreCase(MAX_TEMP_C)){
				curWeather.setMaxtempC(toInt(value));
			}else if(localName.equalsIgnoreCase(MAX_TEMP_F)){
				curWeather.setMaxtempF(toInt(value));
			}else if(localName.equalsIgnoreCase(MIN_TEMP_C)){
				curWeather.setMintempC(toInt(value));
			}else if(localName.equalsIgnoreCase(MIN_TEMP_F)){
				curWeather.setMintempF(toInt(value));
			}
		}
	}

	/**
	 * Fills the values current_condition and hourly share. The icon URL is kept as its icon name.
	 */
	private void parseCondition(String localName, String value, BaseCondition condition){
		if(localName.equalsIgnoreCase(WEATHER_CODE)){
			condition.setWeatherCode(toInt(value));
		}else if(localName.equalsIgnoreCase(WEATHER_ICON_URL)){
			condition.setWeatherIconUrl(toIconName(value));
		}else if(localName.equalsIgnoreCase(WEATHER_DESC)){
			condition.setWeatherDesc(value);
		}else if(localName.equalsIgnoreCase(WIND_SPEED_MILES)){
			condition.setWindspeedMiles(toInt(value));
		}else if(localName.equalsIgnoreCase(WIND_SPEED_KMPH)){
			condition.setWindspeedKmph(toInt(value));
		}else if(localName.equalsIgnoreCase(WIND_DIRDEGREE)){
			condition.setWinddirDegree(toInt(value));
		}else if(localName.equalsIgnoreCase(WIND_DIR_16_POINT)){
			condition.setWinddir16Point(value);
		}else if(localName.equalsIgnoreCase(PRECIP_MM)){
			// Parsed as a double, so "0.2" stays 0.2 where toInt would give 0.
			condition.setPrecipMM(ParseUtils.parseDouble(value));
		}else if(localName.equalsIgnoreCase(HUMIDITY)){
			condition.setHumidity(toInt(value));
		}else if(localName.equalsIgnoreCase(VISIBILITY)){
			condition.setVisibility(toInt(value));
		}else if(localName.equalsIgnoreCase(PRESSURE)){
			condition.setPressure(toInt(value));
		}else if(localName.equalsIgnoreCase(CLOUDCOVER)){
			condition.setCloudcover(toInt(value));
		}
	}
}
